package com.branolor.woxiao_teacher.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.EditText;

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.TestSupport;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class QrScanTest {
    private Server server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        main = MainTestSupport.main();
    }

    @After
    public void tearDown() {
        TestSupport.stop(server);
    }

    @Test
    public void scannedUrlOpensTheWebScreenAndTextShowsAsText() throws Exception {
        Intent web = scan(qrCode("http://127.0.0.1/apps/news"));
        assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/apps/news", web.getStringExtra("OPEN_URL"));

        Intent text = scan(qrCode("班级口令：三年级二班"));
        assertEquals(ActivityQRCodeValue.class.getName(), text.getComponent().getClassName());
        ActivityQRCodeValue value = Robolectric.buildActivity(ActivityQRCodeValue.class, text).setup().get();
        assertEquals("班级口令：三年级二班", ((EditText) value.findViewById(R.id.id_qrcode_value_et)).getText().toString());
    }

    @Test
    public void pictureWithoutACodeIsRefused() throws Exception {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertNull(scan(blank));
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the scan button, lets the camera app return the picture, and returns what the main screen opens. */
    private Intent scan(Bitmap picture) {
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.id_action_bar_scanqr).performClick();
        ShadowActivity.IntentForResult toScanner = shadowOf(main).getNextStartedActivityForResult();
        Activity scanner = Robolectric.buildActivity(SacnQRCodeActivity.class, toScanner.intent).setup().get();
        ShadowActivity.IntentForResult toCamera = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.intent.getAction());

        shadowOf(scanner).receiveResult(toCamera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertTrue(scanner.isFinishing());
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(toScanner.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return shadowOf(main).getNextStartedActivity();
    }

    private static Bitmap qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
