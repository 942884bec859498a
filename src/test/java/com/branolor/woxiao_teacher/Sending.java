package com.branolor.woxiao_teacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.branolor.woxiao_teacher.entity.AddImageItemEntity;
import com.branolor.woxiao_teacher.view.LoadingDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.SchoolData;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the send-screen tests: answer dialogs and pickers, read what the server stored. */
final class Sending {
    private Sending() {
    }

    /** Picks item `which` of the latest choice dialog and presses its positive button, if any. */
    static void choose(int which) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(which);
        if (d.isShowing() && d.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String alertMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Waits for the screen to start another one and returns its intent. */
    static Intent started(final Activity from) throws Exception {
        TestSupport.waitFor("a started screen", () -> shadowOf(from).peekNextStartedActivityForResult() != null);
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    /** Starts the picker the screen asked for, lets `act` work it, and hands its result back. */
    static <T extends Activity> T pick(Activity from, Class<T> type, Act<T> act) throws Exception {
        Intent intent = started(from);
        T picker = Robolectric.buildActivity(type, intent).setup().get();
        act.on(picker);
        shadowOf(from).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    interface Act<T> {
        void on(T picker) throws Exception;
    }

    /** A row of a list, laid out afresh. */
    static View row(AbsListView list, int position) {
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Answers the picture picker the screen opened with these new picture files. */
    static void pickPictures(Activity from, int count) throws Exception {
        Intent intent = started(from);
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            File f = new File(from.getCacheDir(), "pic" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(f);
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            paths.add(f.getPath());
        }
        shadowOf(from).receiveResult(intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
    }

    /**
     * Sends with two new pictures, the second one unreadable (BitmapFactory answers null for it, as on a
     * phone): the send fails with its toast and closes its dialog. Then sends one new picture with the grid
     * in edit mode (no add tile).
     */
    static void unreadablePictureThenOneInEditMode(Activity a, GridView grid) throws Exception {
        View send = a.findViewById(R.id.id_action_bar_right_tvbutton);
        shadowOf(grid).performItemClick(0);
        pickPictures(a, 2);
        new FileOutputStream(new File(a.getCacheDir(), "pic1.jpg")).close();
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        send.performClick();
        TestSupport.waitFor("the failed picture", () -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(LoadingDialog.mDialog);

        shadowOf(grid).performItemClick(2);                   // the add tile
        pickPictures(a, 1);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        send.performClick();
        TestSupport.waitFor("the ack", () -> "发送成功".equals(alertMessage()));
    }

    /** The grid holds the add tile alone. */
    static void onlyTheAddTile(GridView grid) {
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(0, ((AddImageItemEntity) grid.getAdapter().getItem(0)).getImageType());
    }

    /** The messages of a kind the server stored. */
    static List<SchoolData.Msg> stored(Server s, String kind) {
        List<SchoolData.Msg> out = new ArrayList<SchoolData.Msg>();
        synchronized (s.getData()) {
            for (SchoolData.Msg m : s.getData().messages) if (kind.equals(m.kind)) out.add(m);
        }
        return out;
    }

    static List<Integer> recipients(SchoolData.Msg m) {
        List<Integer> out = new ArrayList<Integer>();
        for (SchoolData.Rcpt r : m.rcpts) out.add(r.id);
        return out;
    }
}
