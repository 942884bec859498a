/*
 * Provides the about tab with a logout button. The view is inflated in onCreateView, but the
 * widgets are looked up through the host activity in onActivityCreated, so they must be in the
 * activity's view tree by then. The fragment handles its own clicks. Logout asks for confirmation,
 * tells the server the session ends, then restarts at LoginActivity in a fresh task and closes the
 * current activities.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.module.MyServerHandler;

public class AboutsFragment extends Fragment implements View.OnClickListener
{

    private Button btn_loginout;
    private TextView tv_about;
    private TextView tv_Title;
    MyApp myApp;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_abouts, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here so the confirm handler can read the session key from shared preferences
        // later.
        myApp = MyApp.getInstance();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Found through getActivity() instead of the fragment's own view, which works because the
        // inflated view is already attached at this point in the lifecycle.
        btn_loginout = (Button) getActivity().findViewById(R.id.btn_loginout);
        btn_loginout.setOnClickListener(this);

        tv_about = (TextView) getActivity().findViewById(R.id.id_tv_about);

        View topbar = getActivity().findViewById(R.id.id_top_bar_include_about);
        // The title is searched inside the included top bar, because the same action-bar title id
        // can appear in more than one include.
        tv_Title = (TextView) topbar.findViewById(R.id.id_action_bar_title);
        tv_Title.setText(R.string.about);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_loginout:

                AlertDialog.Builder alter = new AlertDialog.Builder(getActivity());
                alter.setMessage(R.string.logout_tips);
                alter.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The session key is sent before the screens are closed, while
                        // getActivity() still returns the host activity.
                        MyServerHandler.getInstance(getActivity()).login_Exit(myApp.getMySharedPreference().getSessionKey());

                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes every existing activity in the
                        // task, so Back from the login screen cannot return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        // finishAffinity exists only from Jelly Bean (API 16), so older devices
                        // fall back to finishing just this activity.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            getActivity().finish();
                        } else {
                            getActivity().finishAffinity();
                        }

                    }
                });
                alter.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Cancel only dismisses the dialog, and the session is left untouched.
                        dialog.cancel();

                    }
                });
                alter.show();

                break;
        }
    }
}
