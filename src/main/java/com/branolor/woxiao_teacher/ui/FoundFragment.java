/*
 * Menu fragment whose rows each open another screen. The homework, class notice, teaching notice,
 * status report and video rows start their own activities, while the usage and leave rows open
 * WebAppActivity with a URL and a title passed as extras. onCreateView only inflates the layout;
 * rows and title are found through the host activity in onActivityCreated, once the fragment's
 * views are attached.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;

public class FoundFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout btn_send_notice;
    private RelativeLayout btn_send_teacher_notice;
    private RelativeLayout btn_send_homework;
    private RelativeLayout btn_webapp;
    private RelativeLayout btn_wkb;
    private RelativeLayout btn_status_report;
    private RelativeLayout btn_qingjia;
    private TextView tv_Title ;
    MyApp myApp;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the session key that the usage row puts into its URL.
        myApp = MyApp.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_found, container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        btn_send_homework = (RelativeLayout) getActivity().findViewById(R.id.id_found_btn_homework);
        btn_send_homework.setOnClickListener(this);

        btn_send_notice = (RelativeLayout) getActivity().findViewById(R.id.id_found_btn_notice);
        btn_send_notice.setOnClickListener(this);

        btn_send_teacher_notice = (RelativeLayout) getActivity().findViewById(R.id.id_found_btn_teacher_notice);
        btn_send_teacher_notice.setOnClickListener(this);

        btn_webapp = (RelativeLayout) getActivity().findViewById(R.id.id_found_btn_webapp);
        btn_webapp.setOnClickListener(this);

        // The title view is looked up inside the included top bar, not anywhere in the whole
        // layout.
        tv_Title = (TextView)getActivity().findViewById(R.id.id_top_bar_include_found).findViewById(R.id.id_action_bar_title);
        tv_Title.setText(R.string.found);

        btn_status_report = (RelativeLayout)getActivity().findViewById(R.id.id_found_btn_status_report);
        btn_status_report.setOnClickListener(this);
        btn_wkb = (RelativeLayout)getActivity().findViewById(R.id.id_found_btn_wkb);
        // This row and the leave row have their own listeners, so the shared onClick switch has no
        // case for them.
        btn_wkb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(),VodActivity.class);
                startActivity(it);
            }
        });
        btn_qingjia = (RelativeLayout)getActivity().findViewById(R.id.id_found_btn_qj);
        btn_qingjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(),WebAppActivity.class);
                // The leave page takes a fixed URL and a page title.
                it.putExtra("OPEN_URL","https://leave.school.example/activiti/mng?f=th");
                it.putExtra("TITLE","请假管理");
                getActivity().startActivity(it);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view ID for the rows that registered this fragment as their listener.
        switch (v.getId()){
            case R.id.id_found_btn_homework:
                //布置作业
                Intent it2 = new Intent(getActivity(),SendHomeWork.class);
                getActivity().startActivity(it2);
                break;
            case R.id.id_found_btn_notice:
                //发布班级通知
                Intent it =new Intent(getActivity(),SendNotice.class);
                getActivity().startActivity(it);
                break;
            case R.id.id_found_btn_teacher_notice:
                //发布教研通知
                Intent it3 = new Intent(getActivity(),SendTeacherNotice.class);
                getActivity().startActivity(it3);
                break;
            //webapp
            case R.id.id_found_btn_webapp:
                Intent it4 = new Intent(getActivity(),WebAppActivity.class);
                // The trimmed session key becomes a path segment followed by a fixed trailing
                // segment, so the page opened depends on the logged-in session.
                it4.putExtra("OPEN_URL", "https://webapi.school.example/yunsiku_webapp/app/teacher/setup_report/"+myApp.getMySharedPreference().getSessionKey().trim()+"/1");
                it4.putExtra("TITLE","应用情况");
                getActivity().startActivity(it4);
                break;
            case R.id.id_found_btn_status_report:
                //学情报告
                Intent it5 = new Intent(getActivity(),StatusReportActivity.class);
                getActivity().startActivity(it5);
                break;
            default:break;
        }
    }
}
