/*
 * Robolectric tests of MainActivity against the in-process server. They check which screen each
 * kind of message-list row opens, long-press delete that survives refreshes, and the network
 * banner following connectivity and server loss. They also cover QR scanning from a camera
 * picture, service start-up with the unread badge and launcher-badge broadcast, tab switching, and
 * list updates from arriving notices and homework. Each test sets the fields main and list, often
 * through arrivals, before shown and opens use them. scan walks the activity-result chain from
 * main to the scanner to the camera and back.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.CoreService;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.TaskService;
import com.branolor.woxiao_teacher.TestSupport;
import com.branolor.woxiao_teacher.entity.Chat_ListEntity;
import com.branolor.woxiao_teacher.ui.subscription.SubscriptionsActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends MainTestBase {
    /**
     * Set by each test itself, since shown, opens and the row lookups all read these two fields.
     */
    private MainActivity main;
    private ListView list;

    /**
     * Opens the main screen and sends a parent message, a school notice and a custom notice, plus
     * a colleague's message when fromTeacher is true. It then waits until every expected row title
     * is in the list.
     */
    private void arrivals(boolean fromTeacher) throws Exception {
        main = main();
        list = (ListView) main.findViewById(R.id.id_message_listView);
        im(201, "hi");
        admin("do", "notice", "text", "n");
        customNotice();
        if (fromTeacher) {
            im(102, "hi");
        }
        TestSupport.waitFor("arrivals", () -> row(list, "食堂") != null && row(list, "通知") != null
                && row(list, "刘洋") != null && (!fromTeacher || row(list, "李明") != null));
    }

    @Test
    public void rowsOfEachKindOpenTheirScreens() throws Exception {
        arrivals(true);
        addRow(2, 3);     // homework of course 2, 数学
        addRow(ME, 5);    // subscriptions
        // Rows written straight to the database appear only after the fragment reloads them.
        main.messagesFragment.onRefresh();

        Intent chat = opens("刘洋", ChatActivity.class);
        assertEquals(201, chat.getIntExtra("TargetID", 0));
        // The two chat rows show the type split: a parent chat starts with TargetType 0, a teacher
        // chat with 1.
        assertEquals(0, chat.getIntExtra("TargetType", -1));
        chat = opens("李明", ChatActivity.class);
        assertEquals(102, chat.getIntExtra("TargetID", 0));
        assertEquals(1, chat.getIntExtra("TargetType", -1));
        opens("通知", MessageDetailForList.class);
        assertEquals(2, opens("数学", HomeworkDetailForList.class).getIntExtra("CourseID", 0));
        opens("已发送", StatusReportActivity.class);
        opens("资讯号", SubscriptionsActivity.class);
        // The custom-notice row passes its type, "menu" as sent by customNotice, on to its screen.
        assertEquals("menu", opens("食堂", CustomNoticeActivity.class).getStringExtra("CUSTOM_TYPE"));
    }

    @Test
    public void longPressDeletesAConversationAndItStaysDeleted() throws Exception {
        arrivals(false);
        shadowOf(main).clearNextStartedActivities();
        for (String title : new String[]{"通知", "食堂", "刘洋"}) {
            // The long press must show the dialog without also firing the row's click, which the
            // null next-activity check confirms.
            TestSupport.longPressAndLift(shown(title));
            assertNull(title + " opens behind the dialog", shadowOf(main).getNextStartedActivity());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("是否要删除此信息", shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling runs the delete posted by the confirm button before the row is looked up.
            shadowOf(main.getMainLooper()).idle();
            assertNull(title + " stays on screen", row(list, title));
            // A refresh reloads from the database, so a row that stays gone shows the delete
            // reached storage.
            main.messagesFragment.onRefresh();
            assertNull(title + " comes back", row(list, title));
        }
        // Deleting the parent's conversation also removes its stored chat history.
        assertEquals(0, db.getChat_History_Count(ME, 201, 0));

        // Clearing the dialogs recorded so far means the null check sees only what this press on
        // sent items produces.
        ShadowAlertDialog.reset();
        shown("已发送").performLongClick();
        assertNull("no delete for sent items", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void networkBannerFollowsTheConnection() throws Exception {
        main = main();
        Robolectric.buildService(CoreService.class).create();
        final View banner = main.findViewById(R.id.id_rl_network);
        final TextView text = (TextView) main.findViewById(R.id.id_rl_network_txt);
        assertEquals(View.GONE, banner.getVisibility());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Setting a null active network and then sending the connectivity broadcast must show the
        // banner with the no-network text.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        TestSupport.waitFor("no network", () -> banner.getVisibility() == View.VISIBLE && "网络不可用...".equals(text.getText().toString()));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // After the connection returns, the banner is polled until it hides.
        TestSupport.waitFor("authenticated again", () -> banner.getVisibility() == View.GONE);

        // Stopping the server drops the client's connection and shows the connecting text; a new
        // server is started afterwards so the @After stop has one to stop.
        server.stop();
        TestSupport.waitFor("connecting", () -> banner.getVisibility() == View.VISIBLE && "正在连接中...".equals(text.getText().toString()));
        server = Server.start(0, 0);
    }

    /**
     * Inserts a list row owned by ME with the given target and type, preview "new" and a fixed
     * last time; the tests use type 3 for homework and type 5 for subscriptions.
     */
    private void addRow(int target, int type) {
        Chat_ListEntity row = new Chat_ListEntity();
        row.setOwn_User_ID(ME);
        row.setTarget_User_ID(target);
        row.setTargetType(type);
        row.setPreviewMSG("new");
        row.setLastDateTime("2024-05-01 08:00:00");
        db.addChat_List(row);
    }

    /**
     * Idles so the list lays itself out, then returns the on-screen child for the title;
     * getChildAt gives null when the index falls outside the laid-out children.
     */
    private View shown(String title) {
        shadowOf(main.getMainLooper()).idle();
        return list.getChildAt(position(list, title) - list.getFirstVisiblePosition());
    }

    /**
     * Clearing first makes sure the intent checked is the one started by this click on the
     * adapter-built row view.
     */
    private Intent opens(String title, Class<?> screen) {
        shadowOf(main).clearNextStartedActivities();
        list.getAdapter().getView(position(list, title), null, list).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void scannedUrlOpensTheWebScreenAndTextShowsAsText() throws Exception {
        main = main();
        Intent web = scan(picture("http://127.0.0.1/apps/news"));
        assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/apps/news", web.getStringExtra("OPEN_URL"));

        Intent text = scan(picture("class 3-2"));
        ActivityQRCodeValue value = Robolectric.buildActivity(ActivityQRCodeValue.class, text).setup().get();
        assertEquals("class 3-2", ((EditText) value.findViewById(R.id.id_qrcode_value_et)).getText().toString());

        // A white page holds no code, so main starts nothing and shows the not-recognized toast.
        assertNull(scan(picture(null)));
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicking scan starts the scanner for a result, and the scanner starts image capture for a
     * result. The capture result carries the bitmap, the scanner then finishes with its own
     * result, and that result is passed back to main. Whatever main starts next is returned, or
     * null if nothing.
     */
    private Intent scan(Bitmap picture) {
        main.findViewById(R.id.id_action_bar_scanqr).performClick();
        ShadowActivity.IntentForResult toScanner = shadowOf(main).getNextStartedActivityForResult();
        Activity scanner = Robolectric.buildActivity(SacnQRCodeActivity.class, toScanner.intent).setup().get();
        ShadowActivity.IntentForResult toCamera = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.intent.getAction());

        // The bitmap is passed under the "data" extra, the same place an image-capture result puts
        // its thumbnail.
        shadowOf(scanner).receiveResult(toCamera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertTrue(scanner.isFinishing());
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(toScanner.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return shadowOf(main).getNextStartedActivity();
    }

    /** A camera picture of a QR code holding the text, or of a white page. */
    private static Bitmap picture(String text) throws Exception {
        // A null text gives a blank 200 by 200 matrix, with every bit false and so all white;
        // otherwise the text is encoded as a 200 by 200 QR matrix.
        BitMatrix matrix = text == null ? new BitMatrix(200) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Set bits are painted black and clear bits white, turning the matrix into the
                // picture the scanner decodes.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Test
    public void mainScreenStartsServicesShowsUnreadBadgeAndSwitchesTabs() throws Exception {
        Intent badgeUpdate = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // Adds a resolver for the badge-update action before the screen starts, so a query for its
        // receivers finds one; the broadcast with the count is checked further down.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "BadgeReceiver";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(badgeUpdate, launcher);
        main = main();

        List<String> services = new ArrayList<>();
        int userId = -1;
        // Drains every service main started; userId keeps the last "userId" extra found and stays
        // -1 if no service carries one.
        for (Intent i; (i = shadowOf(main).getNextStartedService()) != null; ) {
            services.add(i.getComponent().getClassName());
            userId = i.getIntExtra("userId", userId);
        }
        assertTrue(services.contains(CoreService.class.getName()) && services.contains(TaskService.class.getName()));
        assertEquals(ME, userId);

        final TextView badge = (TextView) main.findViewById(R.id.id_tab_messages_notify);
        assertEquals(View.GONE, badge.getVisibility());
        im(201, "hello");
        TestSupport.waitFor("badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        assertEquals("hello", row((ListView) main.findViewById(R.id.id_message_listView), "刘洋").getContent());
        int launcherBadge = -1;
        // Scans every broadcast sent; the last badge-update action wins, and -1 remains if none
        // was sent.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (badgeUpdate.getAction().equals(i.getAction())) {
                launcherBadge = i.getIntExtra("badge_count", -1);
            }
        }
        assertEquals(1, launcherBadge);

        assertTrue(main.messagesFragment.isVisible());
        // The tabs are clicked in this order, and after each click only the clicked tab's fragment
        // may be visible. The settings and contacts fragments can still be null before their first
        // showing, hence the null checks.
        int[] tabs = {R.id.id_tab_found, R.id.id_tab_settings, R.id.id_tab_contacts, R.id.id_tab_messages};
        for (int tab : tabs) {
            main.findViewById(tab).performClick();
            shadowOf(main.getMainLooper()).idle();
            assertEquals(tab == R.id.id_tab_found, main.foundFragment.isVisible());
            assertEquals(tab == R.id.id_tab_settings, main.settingsFragment != null && main.settingsFragment.isVisible());
            assertEquals(tab == R.id.id_tab_contacts, main.contactsFragment != null && main.contactsFragment.isVisible());
            assertEquals(tab == R.id.id_tab_messages, main.messagesFragment.isVisible());
        }
    }

    @Test
    public void arrivingNoticesAndHomeworkRefreshTheListAndBadge() throws Exception {
        main = main();
        final TextView badge = (TextView) main.findViewById(R.id.id_tab_messages_notify);
        list = (ListView) main.findViewById(R.id.id_message_listView);

        admin("do", "notice", "text", "n1");
        // A school notice, with no sender given, counts as one unread; the colleague's notice
        // raises the badge to 2 and replaces the row's text.
        TestSupport.waitFor("school notice", () -> "1".equals(badge.getText().toString()));
        assertEquals("n1", row(list, "通知").getContent());

        admin("do", "notice", "from", "102", "text", "n2");
        TestSupport.waitFor("colleague's notice", () -> "2".equals(badge.getText().toString()));
        assertEquals("n2", row(list, "通知").getContent());

        customNotice();
        TestSupport.waitFor("custom notice", () -> row(list, "食堂") != null);
        assertEquals(1, row(list, "食堂").getNoticeNum());
        // Homework from 102 for course 2 and class 301 appears under the course's row with its
        // text.
        admin("do", "homework", "from", "102", "course", "2", "class", "301", "stud", "赵子轩", "text", "h1");
        TestSupport.waitFor("homework", () -> row(list, "数学") != null);
        assertEquals("h1", row(list, "数学").getContent());
    }
}
