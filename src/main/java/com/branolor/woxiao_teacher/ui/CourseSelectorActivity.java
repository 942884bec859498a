/*
 * Lists the courses passed in the "COURSE" extra and, on a tap, returns that course's name and ID
 * to the caller under result code SELECTOR_COURSE, then finishes. The back button finishes without
 * setting a result.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.CourseAdapter;
import com.branolor.woxiao_teacher.entity.CourseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择科目
 *
 */
public class CourseSelectorActivity extends BaseActivity {

    ImageButton btn_back;
    TextView title;

    /**
     * Passed to setResult, so the caller compares its resultCode against this value rather than
     * RESULT_OK.
     */
    public final static int SELECTOR_COURSE = 100;


    ListView mListView;
    CourseAdapter adapter;
    MyApp myApp;

    /**
     * The empty list is replaced by the intent extra in onCreate.
     */
    List<CourseEntity> courseList = new ArrayList<>();

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_course_selector;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = MyApp.getInstance();

        View v = findViewById(R.id.id_course_seletor_include);
        btn_back = (ImageButton) v.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title = (TextView) v.findViewById(R.id.id_action_bar_title);
        title.setText("选择科目");

        // The caller has to put a serializable List of CourseEntity under "COURSE"; the cast is
        // unchecked.
        courseList = (List<CourseEntity>) getIntent().getSerializableExtra("COURSE");

        mListView = (ListView)findViewById(R.id.id_course_seletor_listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CourseEntity entity = (CourseEntity) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.putExtra("COURSENAME",entity.getCourseName());
                intent.putExtra("COURSEID",entity.getCourseID());
                // The caller reads the name and ID from the extras "COURSENAME" and "COURSEID".
                setResult(SELECTOR_COURSE,intent);
                CourseSelectorActivity.this.finish();
            }
        });
        adapter = new CourseAdapter(this,courseList);
        mListView.setAdapter(adapter);
    }

}
