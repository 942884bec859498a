/*
 * Tests the Found tab's entries and the in-app web screen under Robolectric, with a local server
 * for the tests that log in. The web screen is opened by an intent carrying a URL and a title. The
 * shadow WebView records loads, headers, back and reload calls, and the JavaScript interface the
 * screen registers is invoked by reflection, as page script would call it. Tests cover which
 * screens the tab starts, session headers per host, the popup menu, the file chooser, the bridge's
 * answers and the payment call's signature check.
 */
package com.branolor.woxiao_teacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.branolor.woxiao_teacher.entity.Contacts_FamilyEntity;
import com.branolor.woxiao_teacher.ui.FamilyDetail_Activity;
import com.branolor.woxiao_teacher.ui.MainActivity;
import com.branolor.woxiao_teacher.ui.SacnQRCodeActivity;
import com.branolor.woxiao_teacher.ui.SendHomeWork;
import com.branolor.woxiao_teacher.ui.SendNotice;
import com.branolor.woxiao_teacher.ui.SendTeacherNotice;
import com.branolor.woxiao_teacher.ui.StatusReportActivity;
import com.branolor.woxiao_teacher.ui.TeacherDetail_Activity;
import com.branolor.woxiao_teacher.ui.ViewPegerZomeImageActivity;
import com.branolor.woxiao_teacher.ui.VodActivity;
import com.branolor.woxiao_teacher.ui.WebAppActivity;
import com.branolor.woxiao_teacher.util.DesUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.MyImageTextButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import server.Server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Found tab and the web screen with its JavaScript bridge. */
@RunWith(RobolectricTestRunner.class)
public class FoundWebAppTest {
    /**
     * A school host that gets session headers, unlike the two other hosts tried below.
     */
    private static final String PORTAL = "https://school-portal.example/app/index";
    private Server server;

    @Before
    public void setUp() throws Exception {
        // Only the server is started here; the tests that need a session log in themselves.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop(server);
    }

    private static WebAppActivity open(String url, String title) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), WebAppActivity.class);
        it.putExtra("OPEN_URL", url);
        it.putExtra("TITLE", title);
        return Robolectric.buildActivity(WebAppActivity.class, it).setup().get();
    }

    private static ShadowWebView web(Activity a) {
        return shadowOf((android.webkit.WebView) a.findViewById(R.id.id_webapp_webview));
    }

    /** Calls a bridge method as the page would. */
    private static Object js(Activity a, String name, Object... args) throws Exception {
        // Looks up the object registered under jYunsiku and calls the first public method with the
        // given name and argument count; overloads of equal arity are not told apart. Reflection
        // unboxes Integer and Float arguments for int and float parameters.
        Object bridge = web(a).getJavascriptInterface("jYunsiku");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                // If the bridge's class is not public, reflection refuses to call even its public
                // methods unless setAccessible is set.
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void foundTabEntriesOpenTheirScreens() throws Exception {
        TestSupport.login();
        // The session key that the web-app entry must put at the end of its URL.
        String key = MyApp.getInstance().getMySharedPreference().getSessionKey();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction("LOGIN_ACTIVITY");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, it).setup().get();
        main.findViewById(R.id.id_tab_found).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) ;

        // Buttons and the screens they must start are matched by index; two entries open the web
        // screen with different titles.
        int[] ids = {R.id.id_found_btn_homework, R.id.id_found_btn_notice, R.id.id_found_btn_teacher_notice,
                R.id.id_found_btn_webapp, R.id.id_found_btn_status_report, R.id.id_found_btn_wkb, R.id.id_found_btn_qj};
        Class<?>[] screens = {SendHomeWork.class, SendNotice.class, SendTeacherNotice.class, WebAppActivity.class,
                StatusReportActivity.class, VodActivity.class, WebAppActivity.class};
        Intent[] opened = new Intent[ids.length];
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            opened[i] = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
        }
        assertTrue(opened[3].getStringExtra("OPEN_URL").endsWith("/setup_report/" + key + "/1"));
        assertEquals("应用情况", opened[3].getStringExtra("TITLE"));
        assertEquals("请假管理", opened[6].getStringExtra("TITLE"));
    }

    @Test
    public void webScreenLoadsWithTheSessionHeadersOnSchoolHostsAndGoesBack() throws Exception {
        MyApp.getInstance().getMySharedPreference().setSessionKey("KEY-1");
        WebAppActivity a = open(PORTAL, "校园");
        assertEquals("校园", ((TextView) a.findViewById(R.id.id_action_bar_title)).getText().toString());
        assertEquals(PORTAL, web(a).getLastLoadedUrl());
        // The session key travels DES-encrypted in a sessionkey header, together with usertype 1.
        assertEquals(DesUtils.encryptDES("KEY-1"), web(a).getLastAdditionalHttpHeaders().get("sessionkey"));
        assertEquals("1", web(a).getLastAdditionalHttpHeaders().get("usertype"));

        // Other hosts get no extra headers, even when the school host appears in the query string,
        // as it does in the article URL.
        WebAppActivity other = open("https://leave.school.example/activiti/mng?f=th", "请假管理");
        assertNull(web(other).getLastAdditionalHttpHeaders());
        WebAppActivity article = open("https://mp.app-host.example/article/7?from=school-portal.example", "文章");
        assertNull(web(article).getLastAdditionalHttpHeaders());

        // With history, back steps the page back and shows a close button; without history, back
        // finishes the screen with RESULT_OK.
        web(a).setCanGoBack(true);
        a.findViewById(R.id.id_action_bar_imagetextbutton_back).performClick();
        assertEquals(1, web(a).getGoBackInvocations());
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_action_bar_btn_close).getVisibility());
        web(a).setCanGoBack(false);
        a.findViewById(R.id.id_action_bar_imagetextbutton_back).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // A button made in code rather than from a layout still inflates its own text view.
        MyImageTextButton madeInCode = new MyImageTextButton(a);
        madeInCode.setText("返回");
        assertEquals("返回", ((TextView) madeInCode.findViewById(R.id.textview)).getText().toString());
    }

    @Test
    public void popupReloadsOpensTheBrowserAndShares() {
        WebAppActivity a = open(PORTAL, "校园");
        int[] buttons = {R.id.id_popview_btn_rf, R.id.id_popview_btn_llq, R.id.id_popview_btn_wx};
        // Each pass reopens the menu because every button dismisses it; the order is reload, open
        // in the browser, then share.
        for (int id : buttons) {
            a.findViewById(R.id.id_action_bar_right_imgbtn_more).performClick();
            Dialog pop = ShadowDialog.getLatestDialog();
            assertTrue(pop.isShowing());
            pop.findViewById(id).performClick();
            assertTrue(!pop.isShowing());
        }
        assertEquals(1, web(a).getReloadInvocations());
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PORTAL, browser.getDataString());
        // Sharing when the messaging app is not installed ends in this toast.
        assertEquals("未安装微信，无法分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileChooserAnswersThePickedFileOrNothingWhenCancelled() {
        WebAppActivity a = open(PORTAL, "校园");
        WebChromeClient chrome = web(a).getWebChromeClient();
        // One-element arrays let the anonymous callback record the value and the call count.
        final Uri[][] got = new Uri[1][];
        final int[] calls = {0};
        ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                got[0] = value;
                calls[0]++;
            }
        };
        // Registers MediaScanner under the media authority so the chooser's camera intent can get
        // its file URI.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        chrome.onShowFileChooser(null, page, null);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // OK with data answers the page with that single URI.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got[0]);

        chrome.onShowFileChooser(null, page, null);
        // A cancel still answers, with null, so the page's callback runs once for each chooser.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, calls[0]);
        assertNull(got[0]);
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        TestSupport.login();
        WebAppActivity a = open(PORTAL, "校园");

        // avatar: the placeholder, then the contact's cached avatar
        String placeholder = (String) js(a, "getContactIconDataAndUserTypeSize", 201, 0, 40f);
        assertTrue(placeholder.startsWith("data:image/PNG;base64,"));
        // A JPEG named by user type and id in the icon folder becomes parent 201's cached avatar,
        // so the bridge must then return different data.
        File dir = new File(a.getCacheDir(), "icon");
        dir.mkdirs();
        MyApp.getInstance().getMySharedPreference().setAppIconPath(dir.getAbsolutePath());
        Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(new File(dir, "icon_0_201.jpg"));
        red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        String avatar = (String) js(a, "getContactIconDataAndUserTypeSize", 201, 0, 40f);
        assertTrue(avatar.startsWith("data:image/PNG;base64,"));
        assertNotEquals(placeholder, avatar);

        // User type 0 opens the parent screen with the stored entity; type 1 opens the teacher
        // screen.
        js(a, "showContactDetailAndUserType", 201, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(FamilyDetail_Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals("刘洋", ((Contacts_FamilyEntity) detail.getSerializableExtra("Entity")).getUserName());
        js(a, "showContactDetailAndUserType", 102, 1);
        assertEquals(TeacherDetail_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        js(a, "setupShareLink", "运动会", "周五举行", "https://school-portal.example/news/1", "");
        // The share details land in the screen's wxShare field, which is read by reflection.
        Object share = field(a, "wxShare");
        assertEquals("运动会", field(share, "title"));
        assertEquals("https://school-portal.example/news/1", field(share, "pageUrl"));

        // The scan starts for a result; the code comes back to the page as a javascript: URL that
        // calls the named callback with the code as a JSON string.
        js(a, "scanQRCode", "扫一扫", new String[0], true, "onScan");
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SacnQRCodeActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("CODE_RESULT", "ABC-12"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("javascript:onScan(\"ABC-12\");", web(a).getLastLoadedUrl());

        // The preview gets all URLs and the index of the current one, 1 here.
        js(a, "imagePreview", "http://img/2.jpg", new String[]{"http://img/1.jpg", "http://img/2.jpg"});
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewPegerZomeImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(Arrays.asList("http://img/1.jpg", "http://img/2.jpg"), preview.getSerializableExtra("IMAGES_URI"));
        assertEquals(1, preview.getIntExtra("IMAGE_INDEX", -1));

        js(a, "closeWindow");
        assertTrue(a.isFinishing());
    }

    @Test
    public void payWithABadSignatureClosesAndWithAGoodOneAnswersUnpaid() throws Exception {
        // Payment JSON whose signature is compared against the fourth bridge argument.
        String payInfo = "{\"prepayid\":\"wx201\",\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"S\",\"partnerid\":\"p1\",\"packageValue\":\"Sign=WXPay\"}";
        String query = "https://school-portal.example/pay/query?order=201";
        WebAppActivity bad = open(PORTAL, "缴费");
        // A wrong signature shows the illegal-request toast and closes the screen.
        js(bad, "yPayJsApi", "WXPay", payInfo, query, "BADSIGN");
        assertEquals("非法请求", ShadowToast.getTextOfLatestToast());
        assertTrue(bad.isFinishing());

        WebAppActivity a = open(PORTAL, "缴费");
        // A signature computed by ToolUtils.getSign over the same JSON passes the check.
        js(a, "yPayJsApi", "WXPay", payInfo, query, ToolUtils.getSign(payInfo, "YOUR_WX_APP_ID"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Here the valid call ends with a failure toast and a load of the query URL, and the
        // screen stays open.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(query, web(a).getLastLoadedUrl());
        assertTrue(!a.isFinishing());
    }

    /** The phone's media store, as far as the camera intent needs it (targetSdk 28 has its file: URI scanned). */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Reads a field declared on the object's own class only, so inherited fields are not found.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
