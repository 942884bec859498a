/*
 * Robolectric tests of the "me" tab and the MyInfos profile screen, run against a server each test
 * starts, logged in as teacher 101. The server's record for that teacher, kept in me, shows what
 * the app sent. WoXiaoDbHelper shows what the app stored locally. Screens started for a result are
 * built by hand from the recorded intent, and their results are fed back with receiveResult.
 * ShadowFileImageDecoder is registered for every test.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CloudPushService;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.ShadowFileImageDecoder;
import com.branolor.woxiao_teacher.TestSupport;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.nereo.multi_image_selector.ClipImageActivity;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import server.SchoolData;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab and the profile: summary, avatar, sex, fields, log-out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class ProfileTest {
    private Server server;
    private MyApp app;
    /**
     * The server's record of the logged-in teacher. Tests set fields on it to serve, or read it to
     * check what was saved.
     */
    private SchoolData.Teacher me;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login();
        // The app singleton, which gives the shared preferences and is the context for the
        // database helper.
        app = MyApp.getInstance();
        me = server.getData().teacher(101);
    }

    @After
    public void tearDown() {
        TestSupport.stop(server);
    }

    private WoXiaoDbHelper db() {
        return WoXiaoDbHelper.getInstance(app);
    }

    @Test
    public void meTabFetchesAnUnknownNameFromTheServer() throws Exception {
        // Blanking the local name makes the tab ask the server, whose name is set to differ from
        // the seeded "王芳".
        db().setUsers(101, "teacherName", "");
        me.teacherName = "王芳芳";
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).setAction("LOGIN_ACTIVITY")).setup().get();
        main.findViewById(R.id.id_tab_settings).performClick();

        // The name view can be null until the settings fragment is attached, hence the null check.
        TestSupport.waitFor("the name from GetJSON 6", () -> {
            TextView name = (TextView) main.findViewById(R.id.id_fragment_settings_tv_name);
            return name != null && "王芳芳".equals(name.getText().toString());
        });
        // The fetched name is also written to the local database.
        assertEquals("王芳芳", db().getUserName(101));
        // File.length gives 0 for a missing file, so this waits until icon_1_101.jpg exists in the
        // icon folder and is not empty.
        TestSupport.waitFor("the avatar file", () -> new File(app.getMySharedPreference().getAppIconPath(), "icon_1_101.jpg").length() > 0);
    }

    @Test
    public void pickedAndCroppedAvatarIsUploaded() throws Exception {
        MyInfos infos = Robolectric.buildActivity(MyInfos.class).setup().get();
        // The icon button first opens the image selector for a result; the crop screen follows.
        infos.findViewById(R.id.id_myinfos_btn_icon).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(infos).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());

        File photo = new File(app.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // Writes a real 300 by 200 JPEG so the picked path names a decodable file.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(photo.getAbsolutePath());
        // The selector's result carries the picked paths as a string list under "select_result".
        shadowOf(infos).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));

        ShadowActivity.IntentForResult crop = shadowOf(infos).getNextStartedActivityForResult();
        // The crop screen gets the picked file's path in "path".
        assertEquals(photo.getAbsolutePath(), crop.intent.getStringExtra("path"));
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop.intent).setup().get();
        // The clip screen's confirm button is found by its label through findButton, searching the
        // whole window.
        findButton(clip.getWindow().getDecorView(), "确定").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        shadowOf(infos).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());

        // After the crop result, the icon view shows a bitmap.
        assertTrue(((ImageView) infos.findViewById(R.id.id_myinfos_iv_icon)).getDrawable() instanceof BitmapDrawable);
        // The upload has reached the server once the teacher record has an avatar.
        TestSupport.waitFor("the uploaded avatar", () -> me.avatar != null);
        // Back reports the accepted upload (99) once its reply has arrived.
        TestSupport.waitFor("the upload reply", () -> {
            // Back is pressed again on each poll, so a press made before the reply arrives, which
            // does not give 99, is simply repeated.
            infos.onBackPressed();
            return shadowOf(infos).getResultCode() == 99;
        });
    }

    @Test
    public void sexIsSavedOnTheServerAndLocally() throws Exception {
        final MyInfos infos = Robolectric.buildActivity(MyInfos.class).setup().get();
        // The seeded sex is 女, and item 0 of the dialog is 男.
        assertEquals("女", ((TextView) infos.findViewById(R.id.id_myinfos_tv_sex)).getText().toString());
        infos.findViewById(R.id.id_myinfos_btn_sex).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Once the screen shows the new sex, both the server record and the local database must
        // hold it.
        TestSupport.waitFor("the sex shown", () -> "男".equals(((TextView) infos.findViewById(R.id.id_myinfos_tv_sex)).getText().toString()));
        assertEquals("男", me.sex);
        assertEquals("男", db().getUsers(101).getSex());
    }

    @Test
    public void editorRefusesAnEmptyNameAndSavesTheFields() throws Exception {
        ActivityController<MyInfos> controller = Robolectric.buildActivity(MyInfos.class).setup();
        final MyInfos infos = controller.get();
        infos.findViewById(R.id.id_myinfos_btn_nickname).performClick();
        // The editor is opened with a plain start, not for a result, and gets the current name in
        // "EditContent".
        Intent edit = shadowOf(infos).getNextStartedActivity();
        assertEquals("王芳", edit.getStringExtra("EditContent"));
        final MyInfoEditorActivity editor = Robolectric.buildActivity(MyInfoEditorActivity.class, edit).setup().get();
        EditText value = (EditText) editor.findViewById(R.id.id_myinfoeditor_et_value);
        // Two spaces count as empty: the save is refused with the toast 名字不能为空 and the server name
        // is unchanged.
        value.setText("  ");
        editor.findViewById(R.id.id_action_bar_btn_right).performClick();
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("王芳", me.teacherName);

        // The surrounding spaces are trimmed before saving, so the server gets "王小芳".
        value.setText(" 王小芳 ");
        editor.findViewById(R.id.id_action_bar_btn_right).performClick();
        TestSupport.waitFor("the editor to close", editor::isFinishing);
        assertEquals("王小芳", me.teacherName);

        // The same editor class handles the short mobile number, opened from the button's recorded
        // intent.
        infos.findViewById(R.id.id_myinfos_btn_shortmobile).performClick();
        final MyInfoEditorActivity shortEditor = Robolectric.buildActivity(MyInfoEditorActivity.class,
                shadowOf(infos).getNextStartedActivity()).setup().get();
        ((EditText) shortEditor.findViewById(R.id.id_myinfoeditor_et_value)).setText("6999");
        shortEditor.findViewById(R.id.id_action_bar_btn_right).performClick();
        TestSupport.waitFor("the short number editor to close", shortEditor::isFinishing);
        assertEquals("6999", me.mobileShort);

        // After a pause and resume, the profile shows both edited values, so it rereads them when
        // resumed.
        controller.pause().resume();
        assertEquals("王小芳", ((TextView) infos.findViewById(R.id.id_myinfos_tv_nickname)).getText().toString());
        assertEquals("6999", ((TextView) infos.findViewById(R.id.id_myinfos_tv_schortmobile)).getText().toString());
    }

    @Test
    public void logOutUnbindsPushEndsTheSessionAndOpensLogin() throws Exception {
        final String key = app.getMySharedPreference().getSessionKey();
        // Before logging out, the session is known to the server and the push account is bound to
        // the login mobile.
        assertNotNull(server.getData().bySession(key));
        assertEquals(TestSupport.MOBILE, CloudPushService.getInstance().getAccount());
        MyInfos infos = Robolectric.buildActivity(MyInfos.class).setup().get();
        infos.findViewById(R.id.btn_loginout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's pending work lets the unbind and the start of the login screen
        // happen before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(CloudPushService.getInstance().getAccount());
        // The stored session key is cleared to an empty string, not null.
        assertEquals("", app.getMySharedPreference().getSessionKey());
        assertEquals(LoginActivity.class.getName(), shadowOf(infos).getNextStartedActivity().getComponent().getClassName());
        // The server ends the session only later, so this waits instead of asserting at once.
        TestSupport.waitFor("the session to end on the server", () -> server.getData().bySession(key) == null);
    }

    @Test
    public void profileWithUnsetFieldsShowsThemEmpty() throws Exception {
        // A null stored for the field is read back as an empty string, and the screen shows it
        // empty.
        db().setUsers(101, "Personal_MSG", null);
        assertEquals("", db().getUsers(101).getPersonal_MSG());

        MyInfos infos = Robolectric.buildActivity(MyInfos.class).setup().get();
        assertEquals("", ((TextView) infos.findViewById(R.id.id_myinfos_tv_personal_msg)).getText().toString());
        assertEquals("王芳", ((TextView) infos.findViewById(R.id.id_myinfos_tv_nickname)).getText().toString());
    }

    /**
     * A depth-first search that checks each view before its children. It returns the first Button
     * whose text equals the label, or null if no view matches.
     */
    static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
