/*
 * Exercises subscription accounts end to end against a local test server. The flow logs in, lets
 * TaskService fetch new packages into WoXiaoDbHelper, then checks the main-screen row, the
 * accounts list, an account's article list, its menu and the refresh of its info. logIn stores the
 * database helper in the db field that later checks read. fetch logs in and runs TaskService
 * directly, postPackage adds a package through the server's admin route, and runTaskService runs
 * whichever TaskService start the app issued. The remaining helpers read state from the server's
 * data, the database or laid-out views. Many checks poll with TestSupport.waitFor because results
 * are not ready right after the call.
 */
package com.branolor.woxiao_teacher;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.subscription.SubscriptionPackageEntity;
import com.branolor.woxiao_teacher.adapter.SubscriptionsMessageAdapter;
import com.branolor.woxiao_teacher.entity.MessagesEntity;
import com.branolor.woxiao_teacher.entity.subscription.ArticlePackageEntity;
import com.branolor.woxiao_teacher.entity.subscription.SubScriptionEntity;
import com.branolor.woxiao_teacher.ui.MainActivity;
import com.branolor.woxiao_teacher.ui.WebAppActivity;
import com.branolor.woxiao_teacher.ui.subscription.SubscriptionInfoDetail;
import com.branolor.woxiao_teacher.ui.subscription.SubscriptionsActivity;
import com.branolor.woxiao_teacher.ui.subscription.SubscriptionsMessagesActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import server.SchoolData;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subscription accounts (资讯号): fetching new packages, the list, reading an account. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {
    /**
     * Started in setUp and stopped in tearDown, so each test sees the server's initial data.
     */
    private Server server;
    /**
     * Assigned only by logIn, directly or through fetch. A test that never logs in leaves it null.
     */
    private WoXiaoDbHelper db;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop(server);
    }

    /** Start -> login screen -> log in as 王芳 (101); returns the intent that opens the main screen. */
    private Intent logIn() throws Exception {
        Intent main = TestSupport.startAndLogIn();
        // Taken after login from the application context. Every check reads user 101's rows
        // through it.
        db = WoXiaoDbHelper.getInstance(MyApp.getInstance());
        return main;
    }

    /** Waits for the app to start TaskService (other started services are passed over), then runs it. */
    private void runTaskService() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda record the intent it finds, because a lambda may
        // only capture effectively final locals.
        final Intent[] started = {null};
        TestSupport.waitFor("TaskService started", () -> {
            Intent i;
            // Takes started services in order until TaskService turns up. Intents read before it
            // are consumed and dropped. Once it is found the loop stops, so later starts stay
            // queued.
            while (started[0] == null && (i = shadowOf(app).getNextStartedService()) != null)
                if (TaskService.class.getName().equals(i.getComponent().getClassName())) started[0] = i;
            return started[0] != null;
        });
        // Robolectric does not run started services. The found intent is therefore handed to a
        // freshly built TaskService, and onHandleIntent runs on the test thread.
        Robolectric.buildIntentService(TaskService.class, started[0]).create().get().onHandleIntent(started[0]);
    }

    /**
     * True while any package of any subscription still lists the user as pending. It holds the
     * data's lock while walking the lists. The first test waits for it to turn false as the sign
     * that the fetch reached the server.
     */
    private static boolean pendingFor(Server server, int uid) {
        synchronized (server.getData()) {
            for (SchoolData.Subscription s : server.getData().school.subscriptions)
                for (SchoolData.Pack p : s.packages) if (p.pendingFor.contains(uid)) return true;
        }
        return false;
    }

    @Test
    public void theMainScreenFetchesNewPackagesAndShowsTheSubscriptionsRow() throws Exception {
        Intent main = logIn();
        // The intent returned by login is the one MainActivity would really receive.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        runTaskService();

        TestSupport.waitFor("packages fetched and deleted on the server", () -> !pendingFor(server, 101)
                && db.getSubscription(101, 1, "s1") != null && db.getSubscription(101, 1, "s2") != null);
        // Account s1 ends with one unread package, and its newest package has key p3.
        SubscriptionPackageEntity s1 = db.getSubscriptionNewPackage(101, 1, "s1");
        assertEquals(1, s1.getNews());
        assertEquals("p3", s1.getPackages().get(0).getKeyID());
        assertEquals("家校共育", db.getSubscription(101, 1, "s2").getName());

        // The chat list's row titled 资讯号 must show the latest article title and a visible badge.
        final ListView list = (ListView) activity.findViewById(R.id.id_message_listView);
        TestSupport.waitFor("the 资讯号 row", () -> row(list, "资讯号") != null);
        View row = row(list, "资讯号");
        assertEquals("读书节开幕", ((TextView) row.findViewById(R.id.id_item_messages_content)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.id_item_messages_notifly).getVisibility());
    }

    /** Logs in and lets TaskService (started with the user id, as MainActivity does) fetch the packages. */
    private void fetch() throws Exception {
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskService.class);
        intent.putExtra("userId", MyApp.getInstance().getMySharedPreference().getUserID());
        // Runs the service synchronously with the stored user id. The wait that follows is only
        // for storage: both accounts plus s2's new package.
        Robolectric.buildIntentService(TaskService.class, intent).create().get().onHandleIntent(intent);
        TestSupport.waitFor("packages and accounts stored", () -> db.getSubscription(101, 1, "s1") != null
                && db.getSubscription(101, 1, "s2") != null && db.getSubscriptionNewPackage(101, 1, "s2") != null);
    }

    /** Posts a new package of s1 through the admin route (the server then pushes command 66). */
    private void postPackage(String title) throws Exception {
        // Uses sid s1, the URL-encoded title and a fixed summary. Opening and closing the stream
        // sends the GET and ignores the body.
        URL url = new URL("http://127.0.0.1:" + server.getWebPort() + "/admin?do=package&sid=s1&title="
                + URLEncoder.encode(title, "UTF-8") + "&summary=x");
        url.openStream().close();
    }

    private static int unread(WoXiaoDbHelper db) {
        // Type 5 is the chat-list row whose content joins an account name and a package title. -1
        // means no such row exists.
        for (MessagesEntity m : db.getMessageList2(101)) if (m.getMsg_Type() == 5) return m.getNoticeNum();
        return -1;
    }

    @Test
    public void thePushFetchesTheNewPackageAddsToTheCountAndRefreshesTheOpenList() throws Exception {
        fetch();
        // The list is opened before the push, so the wait at the end proves the already-open
        // screen refreshes itself.
        SubscriptionsActivity open = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();
        final ListView list = (ListView) open.findViewById(R.id.id_subscriptions_listview);
        postPackage("期中考试安排");
        runTaskService();
        // Unread for s1 rises from the 1 left by fetch to 2.
        TestSupport.waitFor("the new package stored", () -> db.getSubscriptionNewPackage(101, 1, "s1").getNews() == 2);
        SubscriptionPackageEntity s1 = db.getSubscriptionNewPackage(101, 1, "s1");
        // The fetched package is appended last. The title of its first article is the posted
        // title.
        assertEquals("期中考试安排", s1.getPackages().get(s1.getPackages().size() - 1).getArticles().get(0).getTitle());
        for (MessagesEntity m : db.getMessageList2(101))
            if (m.getMsg_Type() == 5) assertEquals("校园快讯:期中考试安排", m.getContent());
        assertTrue(!pendingFor(server, 101));
        TestSupport.waitFor("the open list refreshed", () -> "期中考试安排".equals(
                ((TextView) row(list, "校园快讯").findViewById(R.id.id_item_messages_content)).getText().toString()));
    }

    @Test
    public void theListShowsEachAccountWithItsUnreadCountAndALongPressDeletesARow() throws Exception {
        fetch();
        // The count is 1 before the list opens and 0 after, so opening the accounts list clears
        // the type-5 count.
        assertEquals(1, unread(db));
        SubscriptionsActivity activity = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();
        assertEquals(0, unread(db));
        ListView list = (ListView) activity.findViewById(R.id.id_subscriptions_listview);
        // Two rows, one for each of accounts s1 and s2.
        assertEquals(2, list.getAdapter().getCount());
        View s1 = row(list, "校园快讯");
        assertEquals("读书节开幕", ((TextView) s1.findViewById(R.id.id_item_messages_content)).getText().toString());
        TextView badge = (TextView) row(list, "家校共育").findViewById(R.id.id_item_messages_notifly);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // s2's badge shows its single unread package.
        assertEquals("1", badge.getText().toString());
        assertEquals("如何陪孩子写作业", ((TextView) row(list, "家校共育").findViewById(R.id.id_item_messages_content)).getText().toString());

        // A short click opens SubscriptionsMessagesActivity with s1's id.
        s1.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionsMessagesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("s1", open.getStringExtra("SubscriptionID"));

        // A long press starts no activity but shows a confirmation dialog. Its positive button
        // removes s1's row and its stored package, while s2's remain.
        TestSupport.longPressAndLift(s1);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the list update posted by the dialog before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, row(list, "校园快讯"));
        assertEquals(null, db.getSubscriptionNewPackage(101, 1, "s1"));
        assertNotNull(db.getSubscriptionNewPackage(101, 1, "s2"));
        assertEquals(1, list.getAdapter().getCount());
    }

    private SubscriptionsMessagesActivity openAccount(String sid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscriptionsMessagesActivity.class);
        intent.putExtra("SubscriptionID", sid);
        return Robolectric.buildActivity(SubscriptionsMessagesActivity.class, intent).setup().get();
    }

    /** The keys of the packages the account's list shows, oldest first. */
    private static String keys(SubscriptionsMessagesActivity activity) {
        StringBuilder sb = new StringBuilder();
        // Reads the adapter's data field directly, so the keys come out in the adapter's order.
        for (ArticlePackageEntity p : ((SubscriptionsMessageAdapter) ((ListView) activity.findViewById(R.id.message_lv)).getAdapter()).data)
            sb.append(p.getKeyID()).append(' ');
        return sb.toString().trim();
    }

    private static String title(SubscriptionsMessagesActivity activity) {
        return ((TextView) activity.findViewById(R.id.id_subscription_message_include).findViewById(R.id.id_action_bar_title)).getText().toString();
    }

    @Test
    public void readingAnAccountShowsItsArticlesLoadsOlderOnesAndRunsItsMenu() throws Exception {
        fetch();
        final SubscriptionsMessagesActivity activity = openAccount("s1");
        assertEquals("校园快讯", title(activity));
        // Only p3 is shown at first, and opening the account resets its unread count to 0.
        assertEquals("p3", keys(activity));
        assertEquals(0, db.getSubscriptionNewPackage(101, 1, "s1").getNews());

        ListView lv = (ListView) activity.findViewById(R.id.message_lv);
        // Measuring and laying out at 720×1200 creates the child views. Without it, getChildAt(0)
        // would be null.
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, 1200);
        assertEquals("读书节开幕", ((TextView) lv.getChildAt(0).findViewById(R.id.id_cardview_tv_title)).getText().toString());
        lv.getChildAt(0).findViewById(R.id.id_card_view).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
        // The article URL is built from the package key and the article key.
        assertEquals("https://mp.app-host.example/article/p3/a4", web.getStringExtra("OPEN_URL"));

        // a pull loads the older packages, the next one finds no more and switches the pull off
        activity.onRefresh();
        // The first pull prepends p1 and p2 ahead of p3.
        TestSupport.waitFor("older packages", () -> "p1 p2 p3".equals(keys(activity)));
        activity.onRefresh();
        TestSupport.waitFor("no more", () -> "没有更多的内容了".equals(ShadowToast.getTextOfLatestToast()));
        // The second pull finds nothing, shows the toast and disables the pull-to-refresh layout.
        assertFalse(activity.findViewById(R.id.id_id_subscription_message_refresh).isEnabled());

        // 最新动态 fetches package p3 and keeps it; 更多 opens its pop-up, whose entry opens a page
        final View btn1 = activity.findViewById(R.id.btn1);
        TestSupport.waitFor("the menu", () -> btn1.getVisibility() == View.VISIBLE);
        assertEquals("最新动态", ((TextView) activity.findViewById(R.id.maintext1)).getText().toString());
        // The first menu entry shows a toast, then appends p3 again to the list and to the stored
        // package list, which grows to two.
        btn1.performClick();
        assertEquals("正在获取中...", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor("the menu's package", () -> "p1 p2 p3 p3".equals(keys(activity)));
        assertEquals(2, db.getSubscriptionNewPackage(101, 1, "s1").getPackages().size());
        activity.findViewById(R.id.btn2).performClick();
        View pop = activity.findViewById(R.id.pop_layout2);
        // btn2 makes the pop-up's child layout visible. Its entry l1 opens article a1 of p1 with
        // its own title.
        assertEquals(View.VISIBLE, pop.findViewById(R.id.child_layout).getVisibility());
        pop.findViewById(R.id.l1).performClick();
        web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://mp.app-host.example/article/p1/a1", web.getStringExtra("OPEN_URL"));
        assertEquals("校园", web.getStringExtra("TITLE"));

        // the info button opens the account's details
        activity.findViewById(R.id.id_subscription_message_include).findViewById(R.id.id_action_bar_right_imgbutton).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionInfoDetail.class.getName(), info.getComponent().getClassName());
        // Building the detail screen from the intent it was given shows the account's name and
        // phone number.
        SubscriptionInfoDetail detail = Robolectric.buildActivity(SubscriptionInfoDetail.class, info).setup().get();
        assertEquals("校园快讯", ((TextView) detail.findViewById(R.id.id_subscription_info_name)).getText().toString());
        assertEquals("010-66000001", ((TextView) detail.findViewById(R.id.id_subscription_info_tel)).getText().toString());
    }

    @Test
    public void aRecycledCardOfAPackageWithoutAPictureShowsNone() throws Exception {
        // Four packages in pictured and picture-less pairs. Index 0 (p1) and 1 (p4) each have one
        // article, and index 2 (p2) and 3 (p5) each have two, so each pair reuses the same card
        // layout.
        List<ArticlePackageEntity> packs = new Gson().fromJson("["
                + "{keyID:'p1',publishTime:'2024-03-01 09:00:00',articles:[{keyID:'a1',title:'学校简介',titleImage:'img_a1'}]},"
                + "{keyID:'p4',publishTime:'2024-03-20 09:00:00',articles:[{keyID:'a5',title:'期中考试安排',titleImage:''}]},"
                + "{keyID:'p2',publishTime:'2024-03-08 09:00:00',articles:[{keyID:'a2',title:'春季运动会通知',titleImage:'img_a2'},{keyID:'a3',title:'运动会项目介绍',titleImage:'img_a3'}]},"
                + "{keyID:'p5',publishTime:'2024-03-22 09:00:00',articles:[{keyID:'a6',title:'家长会',titleImage:''},{keyID:'a7',title:'议程',titleImage:''}]}]",
                new TypeToken<List<ArticlePackageEntity>>() {}.getType());
        SubscriptionsMessageAdapter adapter = new SubscriptionsMessageAdapter(RuntimeEnvironment.getApplication(), packs);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // i takes the values 0 and 2, testing the single-article layout and then the multi-article
        // one.
        for (int i = 0; i < 4; i += 2) {     // a single-article card, then a multi-article one
            View card = adapter.getView(i, null, parent);
            final ImageView img = (ImageView) card.findViewById(R.id.id_cardview_img);
            // Remembers the placeholder and waits until the picture loader replaces it. Each poll
            // idles the main looper for 100 ms so batched deliveries run.
            final Drawable placeholder = img.getDrawable();
            TestSupport.waitFor("the picture", () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // Picasso's batches
                return img.getDrawable() != placeholder;
            });
            // Reuses the same card for the next package, whose titleImage is empty. Its image view
            // must then hold no drawable, so the previous picture must not survive recycling. The
            // package key is the failure message.
            adapter.getView(i + 1, card, parent);
            assertNull(packs.get(i + 1).getKeyID(), img.getDrawable());
        }
    }

    @Test
    public void infoOlderThanThreeHoursIsRefreshedFromTheServer() throws Exception {
        fetch();
        // Renames account s1 and its first submenu entry on the server, under the data's lock.
        synchronized (server.getData()) {
            server.getData().school.subscriptions.get(0).name = "校园快讯周刊";
            server.getData().school.subscriptions.get(0).functionMenu.get(1).subMenu.get(0).title = "学校概况";
        }
        // Opened while the stored info is still fresh, so it keeps the cached name, as the last
        // assertion confirms.
        SubscriptionsMessagesActivity fresh = openAccount("s1");
        SubScriptionEntity stored = db.getSubscription(101, 1, "s1");
        // Three hours plus one minute ago: now minus 10,800,000 ms minus 60,000 ms, just past the
        // three-hour limit.
        long old = System.currentTimeMillis() - 3 * 3600 * 1000L - 60000;
        stored.setLastUpdateInfo(old);
        db.setSubscription(stored);

        // This second screen sees stale info. It refetches the name, stores it with a newer
        // timestamp and rebuilds the menu.
        final SubscriptionsMessagesActivity stale = openAccount("s1");
        TestSupport.waitFor("the refreshed title", () -> "校园快讯周刊".equals(title(stale)));
        assertEquals("校园快讯周刊", db.getSubscription(101, 1, "s1").getName());
        assertTrue(db.getSubscription(101, 1, "s1").getLastUpdateInfo() > old);
        // the refreshed menu replaces the cached one's submenu, it is not added beside it
        final ViewGroup pop = stale.findViewById(R.id.pop_layout2);
        TestSupport.waitFor("the refreshed menu", () -> pop.getChildCount() > 0
                && "学校概况".equals(((TextView) pop.findViewById(R.id.test1)).getText().toString()));
        // Exactly one child, so the refreshed submenu has replaced the cached one.
        assertEquals(1, pop.getChildCount());
        assertEquals("校园快讯", title(fresh));
    }

    @Test
    public void aMenuFetchWhileANewPackageWaitsKeepsItsUnreadCount() throws Exception {
        fetch();
        // Opening the account clears its unread count to 0 before the push. The pushed package
        // then sets it to 1.
        final SubscriptionsMessagesActivity activity = openAccount("s1");
        postPackage("期中考试安排");
        runTaskService();
        TestSupport.waitFor("the pushed package", () -> db.getSubscriptionNewPackage(101, 1, "s1").getNews() == 1);
        final View btn1 = activity.findViewById(R.id.btn1);
        TestSupport.waitFor("the menu", () -> btn1.getVisibility() == View.VISIBLE);
        btn1.performClick();
        // The menu fetch appends p3 again beside the shown p3, but the pushed package's unread
        // count must stay 1.
        TestSupport.waitFor("the menu's package", () -> "p3 p3".equals(keys(activity)));
        assertEquals(1, db.getSubscriptionNewPackage(101, 1, "s1").getNews());
    }

    /** The laid-out row of the message list whose title is the given one. */
    private static View row(ListView list, String title) {
        // Measures and lays out at 720×1280 before every search, so the children exist and reflect
        // adapter changes. Only visible children are searched, so a row below the screen returns
        // null, the same as a missing one.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            TextView t = (TextView) v.findViewById(R.id.id_item_messages_title);
            if (t != null && title.equals(t.getText().toString())) return v;
        }
        return null;
    }
}
