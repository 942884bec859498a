/*
 * Stand-in for the MultiImageSelector library (me.nereo.multi_image_selector, not served): lists
 * the pictures on the device (MediaStore), newest first, with an optional camera tile first; the
 * user picks one (single mode) or up to max_select_count (multi mode) and the paths come back as
 * the select_result string list. Its view is built in code. Needs a manifest entry.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads the mode, the limit, the camera flag and, in multi mode only, the preselected paths from
 * the launching intent. It then loads the path of each existing image from MediaStore and builds
 * the bar and a three-column grid in code. When the camera tile is shown, the adapter shifts
 * positions by one, and getItem gives null at 0. Taps in multi mode toggle a path in resultList,
 * up to mMaxCount. In single mode the first tap returns at once. A successful camera shot returns
 * at once in either mode. A cancelled shot has its pre-inserted MediaStore row deleted.
 */
public class MultiImageSelectorActivity extends Activity {

    /** 最大图片选择数，int，默认 9 */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /** 选择模式，int，单选 MODE_SINGLE / 多选 MODE_MULTI，默认多选 */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    /** 是否显示相机，boolean，默认显示 */
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    /** 选择结果，ArrayList&lt;String&gt; */
    public static final String EXTRA_RESULT = "select_result";
    /** 默认已选中的图片路径，ArrayList&lt;String&gt; */
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";

    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private static final int REQUEST_CAMERA = 100;

    private int mMode;
    private int mMaxCount;
    private boolean mShowCamera;
    private ArrayList<String> resultList = new ArrayList<String>();
    private ArrayList<String> images = new ArrayList<String>();
    private Uri mCameraUri;
    private Button mSubmitButton;
    private BaseAdapter mAdapter;
    private int mItemSize;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        mMaxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        mShowCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        if (mMode == MODE_MULTI && intent.getSerializableExtra(EXTRA_DEFAULT_SELECTED_LIST) != null) {
            resultList.addAll((ArrayList<String>) intent.getSerializableExtra(EXTRA_DEFAULT_SELECTED_LIST));
        }
        loadImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.parseColor("#21282C"));
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        bar.addView(back);
        TextView title = new TextView(this);
        title.setText("图片");
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mSubmitButton = new Button(this);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultList.size() > 0) {
                    returnResult();
                }
            }
        });
        if (mMode == MODE_MULTI) {
            bar.addView(mSubmitButton);
        }
        updateDoneText();
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mItemSize = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setBackgroundColor(Color.BLACK);
        mAdapter = new ImageGridAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mShowCamera && position == 0) {
                    showCameraAction();
                } else {
                    selectImage((String) mAdapter.getItem(position));
                }
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            if (path != null && new File(path).exists()) {
                images.add(path);
            }
        }
        cursor.close();
    }

    private void selectImage(String path) {
        if (mMode == MODE_SINGLE) {
            resultList.add(path);
            returnResult();
            return;
        }
        if (resultList.contains(path)) {
            resultList.remove(path);
        } else {
            if (resultList.size() >= mMaxCount) {
                Toast.makeText(this, "已经达到最高选择数量", Toast.LENGTH_SHORT).show();
                return;
            }
            resultList.add(path);
        }
        updateDoneText();
        mAdapter.notifyDataSetChanged();
    }

    private void updateDoneText() {
        mSubmitButton.setText("完成(" + resultList.size() + "/" + mMaxCount + ")");
        mSubmitButton.setEnabled(resultList.size() > 0);
    }

    /** 拍照：照片先登记到相册，拍好后按它的路径返回 */
    private void showCameraAction() {
        if (mMode == MODE_MULTI && resultList.size() >= mMaxCount) {
            Toast.makeText(this, "已经达到最高选择数量", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有系统相机", Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || mCameraUri == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            Cursor cursor = getContentResolver().query(mCameraUri,
                    new String[] { MediaStore.Images.Media.DATA }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    resultList.add(cursor.getString(0));
                    returnResult();
                }
                cursor.close();
            }
        } else {
            getContentResolver().delete(mCameraUri, null, null);
        }
        mCameraUri = null;
    }

    private void returnResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, resultList);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mShowCamera ? images.size() + 1 : images.size();
        }

        @Override
        public Object getItem(int position) {
            if (mShowCamera) {
                return position == 0 ? null : images.get(position - 1);
            }
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mShowCamera && position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                TextView camera = (TextView) convertView;
                if (camera == null) {
                    camera = new TextView(MultiImageSelectorActivity.this);
                    camera.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
                    camera.setGravity(Gravity.CENTER);
                    camera.setBackgroundColor(Color.parseColor("#555555"));
                    camera.setTextColor(Color.WHITE);
                    camera.setText("拍摄照片");
                }
                return camera;
            }
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(MultiImageSelectorActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            String path = (String) getItem(position);
            // 选中的图片加蓝框
            if (resultList.contains(path)) {
                int border = mItemSize / 16;
                imageView.setPadding(border, border, border, border);
                imageView.setBackgroundColor(Color.parseColor("#3399FF"));
            } else {
                imageView.setPadding(1, 1, 1, 1);
                imageView.setBackgroundColor(Color.BLACK);
            }
            Picasso.with(MultiImageSelectorActivity.this).load(new File(path))
                    .resize(mItemSize, mItemSize).centerCrop().into(imageView);
            return imageView;
        }
    }
}
