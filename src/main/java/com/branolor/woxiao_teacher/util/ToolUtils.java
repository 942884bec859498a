/*
 * Static helpers used across the app. They cover storage folders and recursive deletion, avatar
 * file naming with a fallback to a bundled resource, and bitmap decoding, scaling, EXIF rotation
 * and JPEG saving. They also cover screen unit conversion, app version lookup, class names built
 * from a numeric key, and small dialog, clipboard, sound, password and empty-list helpers. The
 * only state is the constant tables. getMipMap_RID reaches resources through MyApp instead of a
 * passed Context.
 */
package com.branolor.woxiao_teacher.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * 工具类
 */
public class ToolUtils {
    private static final String TAG = "ToolUtils";

    /** 学段(年级) names by appSectID, 1 = 一年级 ... 12 = 高三. */
    private static final String[] SECT_NAMES = {"", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
            "七年级", "八年级", "九年级", "高一", "高二", "高三"};

    private static final Pattern URL_PATTERN = Pattern.compile("^(https?|ftp)://[^\\s]+$", Pattern.CASE_INSENSITIVE);

    // ---------------------------------------------------------------- 存储

    public static boolean existSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** True when the folder exists now (made here or before). */
    public static boolean createFolder(String path) {
        File dir = new File(path);
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists. A plain file at the path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void delteFile(String path) {
        // The result of delete is not returned; a missing path does nothing.
        new File(path).delete();
    }

    public static void deletePhotoAtPathAndName(String dir, String fileName) {
        new File(dir, fileName).delete();
    }

    /** 删除目录下所有图片, and the folder. */
    public static void deleteAllPhoto(String dir) {
        deleteTree(new File(dir));
    }

    /**
     * Depth-first, because File.delete cannot remove a non-empty directory. listFiles returns null
     * for a plain file or an unreadable folder, which ends the recursion and just deletes that
     * entry.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    // ---------------------------------------------------------------- 头像

    /** The avatar file of a user: <dir>/icon_<userType>_<userId>.jpg (0 = 家长, 1 = 教师). */
    public static File getIconToFile(Context context, String iconDir, int userType, int userId) {
        // The context is not used; the name depends only on type and id, so type 1 with id 42
        // gives icon_1_42.jpg.
        return new File(iconDir, "icon_" + userType + "_" + userId + ".jpg");
    }

    /** The avatar file's Uri, or the default avatar while there is no file. */
    public static Uri getIconToUri(Context context, String iconDir, int userType, int userId) {
        File file = getIconToFile(context, iconDir, userType, userId);
        if (file.exists()) {
            return Uri.fromFile(file);
        }
        // The fallback is an android.resource Uri naming the default avatar by resource id, so
        // callers get a Uri in both cases.
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.mipmap.no_body_icon);
    }

    /** A mipmap by name, e.g. "c12" (course 12); 0 when there is none. */
    public static int getMipMap_RID(String name) {
        Context context = MyApp.getInstance();
        // The resource is looked up by name at run time and gives 0, not an exception, for a name
        // with no mipmap.
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    // ---------------------------------------------------------------- 图片

    /** The picture decoded at a size near the screen width (for upload). */
    public static Bitmap cropBitmap(String path, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int reqWidth = getScreenWidth(context);
        int sampleSize = 1;
        // The sample size doubles while the halved width still reaches the screen width, so the
        // decoded width stays at or above reqWidth. For example, 4000 px on a 1080 px screen: 2000
        // ≥ 1080 gives 2, then 1000 < 1080 stops, so the picture decodes 2000 px wide.
        while (reqWidth > 0 && options.outWidth / (sampleSize * 2) >= reqWidth) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // Only powers of two are produced, which BitmapFactory applies directly.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** A received chat picture, scaled down to at most the screen width. */
    public static Bitmap cropChatImageToBitmap(Context context, Bitmap bitmap) {
        int maxWidth = getScreenWidth(context);
        // A narrow picture, or an unknown screen width, returns the same Bitmap instance.
        if (maxWidth <= 0 || bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        // The aspect ratio is kept, and the long cast keeps height × width from overflowing int.
        // For example, 3000×2000 on a 1080 screen gives 2000×1080/3000 = 720.
        int height = (int) ((long) bitmap.getHeight() * maxWidth / bitmap.getWidth());
        // Math.max(1, …) stops a very wide, short picture from rounding to height 0, which
        // createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(bitmap, maxWidth, Math.max(1, height), true);
    }

    /** 照片的旋转角度 from its EXIF orientation: 0, 90, 180 or 270. */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag counts as normal; mirrored and transposed orientations also fall
            // through to 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "readPictureDegree: " + e);
            // An unreadable file is treated as unrotated.
            return 0;
        }
    }

    /** 旋转图片 */
    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new bitmap; for 90 or 270 degrees its width and height are swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        // The aspect ratio is not kept; the caller picks both sizes.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** 保存为 JPEG: <dir>/<fileName>, replacing an older file. */
    public static void SaveImageToJPEG(Bitmap bitmap, String dir, String fileName, int quality) {
        // The folder is made first so the stream can open. Its result is not checked, so a failure
        // shows up as the logged IOException.
        createFolder(dir);
        FileOutputStream out = null;
        try {
            // The file is not opened for append, so an existing file with that name is truncated.
            out = new FileOutputStream(new File(dir, fileName));
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (IOException e) {
            LogUtil.e(TAG, "SaveImageToJPEG: " + e);
        } finally {
            // Closed in finally so the file handle is released even when compress or flush throws.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // ---------------------------------------------------------------- 屏幕

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values, so 7 dp at density
        // 1.5 gives 10.5 + 0.5 = 11 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 11 px at density 1.5 gives 7.33 + 0.5, which is 7
        // dp.
        return (int) (pxValue / scale + 0.5f);
    }

    // ---------------------------------------------------------------- 版本

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /** versionCode */
    public static int getAPPVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Gives 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    /** versionName */
    public static String getAPPVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Looks up this app's own package with no extra flags.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- 班级

    /**
     * 班级名称 from the class key appSectID followed by the two-digit class number
     * (Integer.valueOf(appSectID + classID)), e.g. 301 = 三年级1班.
     */
    public static String convetSectName(int classKey) {
        // The last two digits are the class number and the rest is the grade: 301 gives grade 3,
        // class 1, and 1203 gives 高三3班.
        int sect = classKey / 100;
        // Grades outside 1..12 print as the raw number, so 1301 gives "13" and then "131班".
        String sectName = sect > 0 && sect < SECT_NAMES.length ? SECT_NAMES[sect] : String.valueOf(sect);
        // The class number is not zero-padded, so 305 gives 三年级5班.
        return sectName + (classKey % 100) + "班";
    }

    /** 班级名称, with the custom name in brackets when there is one. */
    public static String convertClassName(int classKey, String customName) {
        // Null, empty or whitespace-only names count as absent. Otherwise the trimmed name is
        // added, so (301, " A ") gives 三年级1班(A).
        if (customName == null || "".equals(customName.trim())) {
            return convetSectName(classKey);
        }
        return convetSectName(classKey) + "(" + customName.trim() + ")";
    }

    // ---------------------------------------------------------------- 其他

    public static Dialog getProgressDialog(Activity activity, String msg) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        // The back key cannot dismiss it, so the caller must dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    public static boolean isUrlString(String text) {
        // null gives false instead of an exception.
        return text != null && URL_PATTERN.matcher(text.trim()).matches();
    }

    /** 复制到粘贴板 */
    public static void copy(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is "text".
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** 新消息提示音 */
    public static void getMsgRingtone(Context context) {
        Ringtone ringtone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            // The Ringtone is null when no default notification sound can be resolved, so nothing
            // plays.
            ringtone.play();
        }
    }

    /** 密码: at least two of digits, letters and symbols. */
    public static boolean checkPwdMatches(String pwd) {
        int kinds = 0;
        // Each kind counts once however often it appears. Any character that is not an ASCII
        // letter or digit, including spaces and Chinese characters, counts as a symbol. "abc123"
        // has two kinds and passes; "abcdef" has one and fails; a null pwd throws.
        if (pwd.matches(".*[0-9].*")) {
            kinds++;
        }
        if (pwd.matches(".*[a-zA-Z].*")) {
            kinds++;
        }
        if (pwd.matches(".*[^0-9a-zA-Z].*")) {
            kinds++;
        }
        return kinds >= 2;
    }

    /** 支付签名: upper-case MD5 of data + "&key=" + key. */
    public static String getSign(String data, String key) {
        // Upper-cases the lower-case hex from MD5Util, so the signature is 32 characters from 0-9
        // and A-F.
        return MD5Util.stringToMD5(data + "&key=" + key).toUpperCase();
    }

    /** 列表无数据时的提示 */
    public static void setEmptyViewHint(Activity activity, ListView listView, String hint) {
        // Inflated with no parent, so the layout's root LayoutParams are not applied; the
        // MATCH_PARENT ones below are used instead.
        View emptyView = activity.getLayoutInflater().inflate(R.layout.item_emptyview, null);
        TextView tvContent = (TextView) emptyView.findViewById(R.id.id_item_emptyview_tv_content);
        tvContent.setText(hint);
        // The view is laid over the activity's whole content area, and setEmptyView then shows or
        // hides it as the adapter empties or fills. Each call adds another such view.
        activity.addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(emptyView);
    }
}
