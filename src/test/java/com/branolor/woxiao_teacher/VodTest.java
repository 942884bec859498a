/*
 * Drives the video screens through Robolectric against the in-process server, which each test
 * starts in setUp and stops in tearDown. A test writes a fake video into the cache folder and
 * hands it to Vod_WKBCallbackActivity as a recorder app would, which stores a row under the given
 * keyID. The row is then worked on through VodActivity's local list and the details screen.
 * Details are filled by pick, which runs Vod_SelectorActivity, takes its row 0 and feeds the
 * result back. Uploads are checked by running the main looper until rows leave the list, then
 * reading the bytes the server stored under the keyID.
 */
package com.branolor.woxiao_teacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.CourseEntity;
import com.branolor.woxiao_teacher.entity.wkb.WKBEntity;
import com.branolor.woxiao_teacher.ui.VodActivity;
import com.branolor.woxiao_teacher.ui.vod.Vod_SelectorActivity;
import com.branolor.woxiao_teacher.ui.vod.Vod_WKBCallbackActivity;
import com.branolor.woxiao_teacher.util.DesUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import server.Server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video hub, the local list, details, play, delete, upload and the web manager. */
@RunWith(RobolectricTestRunner.class)
public class VodTest {
    /**
     * Started again for every test; its data holds the uploaded videos, keyed by their storage
     * path.
     */
    private Server server;
    private WoXiaoDbHelper db;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Taken after startServer, because startServer clears WoXiaoDbHelper's static instance;
        // fetching it afterwards gives the helper built for this test's Application.
        db = WoXiaoDbHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Closes the app's socket before stopping the server, then clears the singletons, so the
        // next test does not inherit a reconnecting client.
        TestSupport.stop(server);
    }

    /**
     * Each byte holds its index cut to a byte, so 300 becomes 44. A long upload can then be
     * compared byte for byte with what the server received.
     */
    private static File video(String name, int size) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".mp4");
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) i;
        FileOutputStream out = new FileOutputStream(f);
        out.write(b);
        out.close();
        return f;
    }

    /** A recorder app hands a video over: path, keyID, title. */
    private static Vod_WKBCallbackActivity handOver(File f, String keyID, String title) {
        // The keyID is the row's key: tests later look the row up with db.getWKB(user, keyID), and
        // the server stores the upload as keyID + ".mp4".
        Intent it = new Intent(RuntimeEnvironment.getApplication(), Vod_WKBCallbackActivity.class)
                .putExtra("path", f.getPath()).putExtra("keyID", keyID).putExtra("title", title);
        // setup() runs the screen up to resumed, so the handed-over video is already stored when
        // this returns.
        return Robolectric.buildActivity(Vod_WKBCallbackActivity.class, it).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void save(Activity a) {
        // The save button is the right-hand button of the action bar included in the details
        // layout, not a view of its own.
        a.findViewById(R.id.id_vod_wkbcallback_include).findViewById(R.id.id_action_bar_btn_right).performClick();
    }

    /** Opens a picker of the details screen, picks its first row and hands the choice back. */
    private static void pick(Vod_WKBCallbackActivity a, int row) throws Exception {
        final ShadowActivity sa = shadowOf(a);
        a.findViewById(row).performClick();
        // peek waits without taking the request; the get on the next line takes it, so a later get
        // sees only newer requests.
        TestSupport.waitFor("selector", () -> sa.peekNextStartedActivityForResult() != null);
        Intent it = sa.getNextStartedActivityForResult().intent;
        Vod_SelectorActivity sel = Robolectric.buildActivity(Vod_SelectorActivity.class, it).setup().get();
        ListView list = (ListView) sel.findViewById(R.id.id_vod_selector_listview);
        // Clicking position 0 sets the selector's result; the result code and intent are passed
        // back to the details screen's onActivityResult.
        list.performItemClick(null, 0, 0);
        sa.receiveResult(it, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
    }

    private static ListView localList(Activity hub) {
        return (ListView) hub.findViewById(R.id.id_vod_localmanager_listview);
    }

    private static void tapUpload(ListView list, int position) {
        // The row view is built fresh from the adapter with no recycled view, so the click does
        // not depend on the list having laid out its children.
        list.getAdapter().getView(position, null, list).findViewById(R.id.id_item_vod_local_btn_upload).performClick();
    }

    /** A handed video whose details are complete (grade from the server, course from the database). */
    private Vod_WKBCallbackActivity withDetails(File f, String keyID, String title) throws Exception {
        // The grade and the course are picked before saving; with a title and an author already
        // set, the save then succeeds with RESULT_OK, as the details test shows.
        Vod_WKBCallbackActivity a = handOver(f, keyID, title);
        pick(a, R.id.id_vod_wkbcallback_sectid);
        pick(a, R.id.id_vod_wkbcallback_courseid);
        save(a);
        return a;
    }

    @Test
    public void hubListsAHandedVideoAndLoadsTheWebManagerWithTheSessionHeaders() throws Exception {
        TestSupport.login();
        // finish() closes the details screen; the row it stored stays in the database for the hub.
        handOver(video("a", 10), UUID.randomUUID().toString(), "分数的认识").finish();

        VodActivity hub = Robolectric.buildActivity(VodActivity.class).setup().get();
        ListAdapter rows = localList(hub).getAdapter();
        assertEquals(1, rows.getCount());
        assertEquals("分数的认识", ((WKBEntity) rows.getItem(0)).getTitle());

        ShadowWebView web = shadowOf((android.webkit.WebView) hub.findViewById(R.id.id_vod_webmanager_webview));
        assertEquals("http://v.schoolvod.example/myvod", web.getLastLoadedUrl());
        String key = MyApp.getInstance().getMySharedPreference().getSessionKey();
        // The header carries the session key DES-encrypted, never the plain key.
        assertEquals(DesUtils.encryptDES(key), web.getLastAdditionalHttpHeaders().get("sessionkey"));

        hub.findViewById(R.id.id_vod_rb_web).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With a history in the web view, the Back key goes back a page instead of closing the
        // hub.
        web.setCanGoBack(true);
        hub.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(hub.isFinishing());
    }

    @Test
    public void detailsAreSavedWithTheirPickersAndMissingOnesAreRefused() throws Exception {
        TestSupport.login();
        String key = UUID.randomUUID().toString();
        Vod_WKBCallbackActivity a = handOver(video("b", 10), key, "认识钟表");
        assertEquals("王芳", text(a, R.id.id_vod_wkbcallback_et_auther));

        String[] refusals = {"请输入标题！", "请输入作者！", "请选择年级！", "请选择科目！"};
        // Traced per pass: 0 has a title of one space, so blank titles count as missing; 1 has an
        // empty author; 2 has no grade picked; 3 picks the grade but no course. Each save is
        // refused with its toast and the screen stays open.
        for (int i = 0; i < refusals.length; i++) {
            ((EditText) a.findViewById(R.id.id_vod_wkbcallback_et_title)).setText(i == 0 ? " " : "认识钟表（二）");
            ((EditText) a.findViewById(R.id.id_vod_wkbcallback_et_auther)).setText(i == 1 ? "" : "王老师");
            if (i == 3) pick(a, R.id.id_vod_wkbcallback_sectid);
            save(a);
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
        }
        ((EditText) a.findViewById(R.id.id_vod_wkbcallback_et_description)).setText("整点和半点");
        ((EditText) a.findViewById(R.id.id_vod_wkbcallback_et_price)).setText("2.5");
        pick(a, R.id.id_vod_wkbcallback_courseid);
        // Row 0 of the course picker is the first course in the database, which is why its name is
        // expected on the screen.
        CourseEntity course = db.getCourseList().get(0);
        assertEquals(course.getCourseName(), text(a, R.id.id_vod_wkbcallback_tv_courseid));
        ((EditText) a.findViewById(R.id.id_vod_wkbcallback_et_price)).setText(".");
        save(a);
        assertEquals("请输入价格！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.id_vod_wkbcallback_et_price)).setText("2.5");
        save(a);

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // 101 is the id of the logged-in teacher, so the saved row is filed under that user.
        WKBEntity row = db.getWKB(101, key);
        assertEquals(Arrays.asList("认识钟表（二）", "王老师", "整点和半点", "三年级"),
                Arrays.asList(row.getTitle(), row.getAuther(), row.getDescription(), row.getSectName()));
        // Row 0 of the grade picker gave 三年级 with grade id 3.
        assertEquals(3, row.getSectID());
        assertEquals(course.getCourseID(), row.getCourseID());
        assertEquals(2.5, row.getPrice(), 0);
    }

    @Test
    public void playOpensTheSystemPlayerAndDeleteRemovesTheFileAndTheRow() throws Exception {
        File f = video("c", 10);
        String key = UUID.randomUUID().toString();
        Vod_WKBCallbackActivity a = handOver(f, key, "古诗两首");
        a.findViewById(R.id.id_vod_wkbcallback_video).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(f.getPath(), play.getDataString());

        a.findViewById(R.id.id_vod_wkbcallback_btn_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("是否要删除此信息", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(f.exists());
        // No one has logged in in this test, so rows are stored and looked up under user 0.
        assertNull(db.getWKB(0, key));
        assertTrue(a.isFinishing());

        // a long press on a row of the list asks the same and removes the row
        File g = video("d", 10);
        handOver(g, UUID.randomUUID().toString(), "春晓").finish();
        VodActivity hub = Robolectric.buildActivity(VodActivity.class).setup().get();
        ListView list = localList(hub);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Forgets what the hub started while loading, so the next check sees only what the long
        // press starts.
        shadowOf(hub).clearNextStartedActivities();
        TestSupport.longPressAndLift(list.getChildAt(0).findViewById(R.id.id_item_vod_local_item));
        // The message is shown on failure: it names the case where the long press also opened the
        // video screen.
        assertNull("the video screen opens over the dialog", shadowOf(hub).getNextStartedActivity());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(g.exists());
        assertTrue(db.getWKBList(0).isEmpty());
    }

    @Test
    public void uploadSendsTheVideoWithTheServersTokenAndShowsItsProgress() throws Exception {
        TestSupport.login();
        // At 300000 bytes the file is large enough for the progress to be reported before the
        // upload completes.
        File f = video("e", 300000);
        byte[] bytes = Files.readAllBytes(f.toPath());
        String key = UUID.randomUUID().toString();
        withDetails(f, key, "圆的面积");

        ActivityController<VodActivity> c = Robolectric.buildActivity(VodActivity.class).setup();
        final ListView list = localList(c.get());
        WKBEntity row = (WKBEntity) list.getAdapter().getItem(0);
        tapUpload(list, 0);
        // The row leaves the list once its upload completes; the row object read earlier keeps its
        // final progress.
        TestSupport.waitFor("upload", () -> list.getAdapter().getCount() == 0);

        assertEquals(100, row.getProgress());
        assertEquals("圆的面积上传完毕", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(bytes, server.getData().videos.get("/demo-vod-in/weikebi_in/" + key + ".mp4"));
        // A finished upload deletes both the local file and the database row.
        assertFalse(f.exists());
        assertNull(db.getWKB(101, key));
    }

    @Test
    public void aRefusedTokenDropsTheQueuedVideoAndTheNextUploadAsksForANewOne() throws Exception {
        TestSupport.login();
        String key = UUID.randomUUID().toString();
        withDetails(video("h", 1000), key, "分数");
        final ListView list = localList(Robolectric.buildActivity(VodActivity.class).setup().get());

        // The answering server replies with status 500 to every web request, including the token
        // request; what it was asked is not checked here.
        HttpServer sts = TestSupport.webAnswering("{\"status\":\"500\"}", new ArrayList<String>());
        tapUpload(list, 0);
        TestSupport.waitFor("refusal", () -> "请求STS服务失败".equals(ShadowToast.getTextOfLatestToast()));
        // The second tap goes to the replacement server again, which hands out a new token, so the
        // same video uploads.
        TestSupport.stopAnswering(sts);
        tapUpload(list, 0);
        TestSupport.waitFor("upload", () -> list.getAdapter().getCount() == 0);
        assertTrue(server.getData().videos.containsKey("/demo-vod-in/weikebi_in/" + key + ".mp4"));
    }

    @Test
    public void uploadRefusesAVideoWithoutDetailsAndASecondWhileOneRuns() throws Exception {
        TestSupport.login();
        String first = UUID.randomUUID().toString();
        withDetails(video("f", 200000), first, "第一课");
        String second = UUID.randomUUID().toString();
        handOver(video("g", 10), second, "第二课").finish();

        VodActivity hub = Robolectric.buildActivity(VodActivity.class).setup().get();
        final ListView list = localList(hub);
        // The video without details is at row 0, so the first tap reaches the refusal path.
        assertEquals("第二课", ((WKBEntity) list.getAdapter().getItem(0)).getTitle());
        tapUpload(list, 0);
        assertEquals("完善视频详细内容后再尝试上传", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult editor = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(second, editor.intent.getStringExtra("keyID"));

        // the details completed from the prompt come back to the list
        Vod_WKBCallbackActivity details = withDetails(new File(editor.intent.getStringExtra("path")), second, "第二课");
        // The editor is given back only the result code, with no data; the hub reloads the row
        // itself.
        shadowOf(hub).receiveResult(editor.intent, shadowOf(details).getResultCode(), null);
        assertEquals("王芳", ((WKBEntity) localList(hub).getAdapter().getItem(0)).getAuther());

        final ListView rows = localList(hub);
        // Row 1 holds the video with details, so its upload starts; tapping row 0 while it runs is
        // refused.
        tapUpload(rows, 1);
        tapUpload(rows, 0);
        assertEquals("只支持一个文件上传，请待上传中的文件上完毕再重试", ShadowToast.getTextOfLatestToast());
        // When the first upload finishes, one row remains, and it can then be uploaded in turn.
        TestSupport.waitFor("first upload", () -> rows.getAdapter().getCount() == 1);
        tapUpload(rows, 0);
        TestSupport.waitFor("second upload", () -> rows.getAdapter().getCount() == 0);
        assertTrue(server.getData().videos.containsKey("/demo-vod-in/weikebi_in/" + second + ".mp4"));
    }
}
