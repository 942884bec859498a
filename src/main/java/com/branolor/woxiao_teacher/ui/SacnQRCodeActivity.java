/*
 * Opens the camera to take a picture, decodes a QR code from the returned bitmap with zxing, and
 * returns its text as CODE_RESULT. The screen finishes after any camera result, whether or not a
 * code was found.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.branolor.woxiao_teacher.util.DialogUitls;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫一扫: 用相机拍下二维码, 用 zxing 识别, 以 CODE_RESULT 返回.
 */
public class SacnQRCodeActivity extends Activity
{
    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The camera starts only on first creation, so a recreated activity does not launch a
        // second capture.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // With no output file given, ACTION_IMAGE_CAPTURE returns a small bitmap under "data",
            // and that is what gets decoded.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                // The stride equals the width, so the pixels fill the array row after row as
                // zxing's luminance source expects.
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                try {
                    String code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                            new RGBLuminanceSource(width, height, pixels)))).getText();
                    Intent result = new Intent();
                    result.putExtra("CODE_RESULT", code);
                    setResult(RESULT_OK, result);
                } catch (Exception e) {
                    DialogUitls.showToast(this, "未识别到二维码");
                }
            }
        }
        // This runs on every path: cancelled capture, missing data, a failed decode or success.
        finish();
    }
}
