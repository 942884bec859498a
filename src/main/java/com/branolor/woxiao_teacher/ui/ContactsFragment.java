/*
 * Shows two contact lists, teachers and families, as the two pages of a ViewPager, switched by a
 * radio group in the activity's top bar, and loads both from the local database for the current
 * user ID. A search box filters whichever list is checked by matching the typed text against
 * pinyin plus name, and a side bar jumps to the first row for a touched letter. The right button
 * fetches teacher JSON and then family JSON through the chain in handler, passes each result to
 * MyHttpHandler, and reloads both lists from the database. A separate family-only download through
 * familyHandler runs when a shared-preference flag is set. Detail screens return edited entities
 * through onActivityResult, which patches the in-memory lists.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.Contacts_FamilyAdapter;
import com.branolor.woxiao_teacher.adapter.Contacts_TeacherAdapter;
import com.branolor.woxiao_teacher.adapter.MyPagerAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Contacts_FamilyEntity;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;
import com.branolor.woxiao_teacher.event.ContactsFragmentListener;
import com.branolor.woxiao_teacher.event.MyFragmentTouchListener;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.view.ClearEditText;
import com.branolor.woxiao_teacher.view.LoadingDialog;
import com.branolor.woxiao_teacher.view.SideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人fragment 上面一个Radio切换 teacher和family
 */
public class ContactsFragment extends Fragment implements ContactsFragmentListener,View.OnTouchListener{


    //----控件---
    private RadioGroup mRadionGroup;
    /**
     * Which of these is checked decides which list filterData and the side bar act on.
     */
    private RadioButton rb_Family,rb_Teacher;
    private Button btn_right;
    private ViewPager viewPager;

    //---数据
    /**
     *viewPager的数据
     */
    private List<View> listViews;

    private MyApp myApp;
    WoXiaoDbHelper db;//数据库
    //字母的触摸
    private SideBar mSideBar;
    private TextView mDialog;
    //过滤
    private ClearEditText mClearEditText;
    //listview
    private ListView mListView_Teacher,mListView_Family;
    /**
     * Footer text views, created once per list and rewritten with the count on every reload.
     */
    private TextView tv_TeacherTotal,tv_FamilyTotal;//列表底部的人数

    //ADAPTER
    private Contacts_TeacherAdapter teacherAdapter;
    private Contacts_FamilyAdapter familyAdapter;
    //联系人数据
    private List<Contacts_TeacherEntity> teachers;
    /**
     * Full lists as read from the database; filtering hands subsets to the adapters but leaves
     * these lists whole.
     */
    private List<Contacts_FamilyEntity> familys;

    // 选中与未选中的RadioButton颜色
    int nColor, pColor;

    /**
     * Created in onActivityCreated; its responses arrive on handler or familyHandler.
     */
    private MyHttpHandler myHttpHandler;//网络查询

    /**
     * onTouch calls this directly, so it has to be set before either list receives a touch.
     */
    public MyFragmentTouchListener myFragmentTouchListener;
    public void setMyFragmentTouchListener(MyFragmentTouchListener myFragmentTouchListener) {
        this.myFragmentTouchListener = myFragmentTouchListener;
    }

    public ContactsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_contacts, container, false);

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fetched here because onActivityCreated and the handlers rely on myApp.
        myApp = MyApp.getInstance();
    }

    /**
     * Setup runs here rather than in onCreateView because controls such as the top bar, pager and
     * side bar are looked up through the activity. It also registers this fragment with
     * MainActivity so onRefresh and onActivityView can reach it; the host has to be a MainActivity
     * or the cast throws.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //数据库初始化
        ((MainActivity)getActivity()).setContactsFragmentListener(this);
        db = WoXiaoDbHelper.getInstance(myApp.getApplicationContext());
        myHttpHandler = new MyHttpHandler(myApp.getApplicationContext());
        // nColor is the text colour of the unchecked button, pColor that of the checked one.
        nColor = getResources().getColor(R.color.white);
        pColor = getResources().getColor(R.color.color_bottom_text_press);

        //radioButton
        View v = getActivity().findViewById(R.id.id_top_bar_include_rb);
        // The radio group and the right button sit in the activity's included top bar, not in this
        // fragment's layout.
        mRadionGroup = (RadioGroup) v.findViewById(R.id.id_contacts_rbg);
        rb_Family = (RadioButton)v.findViewById(R.id.id_contacts_rb_family);
        rb_Teacher = (RadioButton)v.findViewById(R.id.id_contacts_rb_teacher);
        btn_right = (Button)v.findViewById(R.id.id_contacts_btn_right);
        btn_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoadingDialog.showLoadingDialog(getActivity(),"数据加载中...");
                // The loading dialog shown here is dismissed only in handler's family case, after
                // the teacher response has started the family request.
                myHttpHandler.getHttpJson(MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_CONTACTS_TEACHER,myApp.getMySharedPreference().getSessionKey()),handler, MyHttpHandler.HTTP_JSON_CONTACTS_TEACHER);
            }
        });

        viewPager = (ViewPager)getActivity().findViewById(R.id.id_contacts_viewpager);
        /**
         * 事件监听
         */
        mRadionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Teacher maps to page 0 and family to page 1, matching the page order built in
                // InitViewPager; onPageSelected checks the buttons back, so swiping and tapping
                // stay in step.
                switch (checkedId){
                    case R.id.id_contacts_rb_family:
                        viewPager.setCurrentItem(1);
                        rb_Family.setTextColor(pColor);
                        rb_Teacher.setTextColor(nColor);
                        break;
                    case R.id.id_contacts_rb_teacher:
                        viewPager.setCurrentItem(0);
                        rb_Family.setTextColor(nColor);
                        rb_Teacher.setTextColor(pColor);
                        break;
                }
            }
        });
        //字母的触摸
        mDialog = (TextView) getActivity().findViewById(R.id.id_contacts_index_dialog);
        mSideBar = (SideBar) getActivity().findViewById(R.id.id_contacts_sidrbar);
        // The side bar shows the letter being touched in mDialog.
        mSideBar.setTextView(mDialog);

        mSideBar.setOnTouchingLetterChangedListener(new MyonTouchingLetterChangedListener());
        //过滤
        mClearEditText = (ClearEditText) getActivity().findViewById(R.id.id_contacts_tv_filter);
		/**
		 * 过滤
		 */
		mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                // Filters on every change; clearing the box sends an empty string, which restores
                // the full list.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // InitViewPager has to run first: it creates the two list views that the init methods
        // attach adapters and footers to.
        InitViewPager();
        initContacts_TeacherData();
        initContacts_FamilyData();


    }

    /**
     * Keeps an entry when the upper-cased filter is a substring of upper-cased pinyin joined to
     * the name. For a teacher with pinyin "ZhangSan" and name "张三", the text searched is
     * "ZHANGSAN张三", so typing "san" matches. A match can also span the join, as "SAN张" does.
     */
    private void filterData(String filterStr) {

        if(rb_Teacher.isChecked()){
            List<Contacts_TeacherEntity> filterDateList = new ArrayList<Contacts_TeacherEntity>();

            if (TextUtils.isEmpty(filterStr)) {
                // An empty filter passes the full list itself to the adapter.
                filterDateList = teachers;
            } else {
                filterDateList.clear();
                for (Contacts_TeacherEntity st : teachers) {
                    String upperName = st.getTeacherName_PinYin().toUpperCase();
                    String orign = st.getTeacherName().toUpperCase();

                    if ((upperName + orign).indexOf(filterStr.toUpperCase()) != -1) {
                        filterDateList.add(st);
                    }
                }
            }
            // Only the adapter gets the subset; teachers keeps every entry for later filters.
            teacherAdapter.updateListView(filterDateList);
        }else{
            List<Contacts_FamilyEntity> filterDateList = new ArrayList<Contacts_FamilyEntity>();

            if (TextUtils.isEmpty(filterStr)) {
                filterDateList = familys;
            } else {
                filterDateList.clear();
                for (Contacts_FamilyEntity st : familys) {
                    // Families match on the pinyin of the user name joined to the student name,
                    // not the user name itself.
                    String upperName = st.getUserName_PinYin().toUpperCase();
                    String orign = st.getStudName().toUpperCase();

                    if ((upperName + orign).indexOf(filterStr.toUpperCase()) != -1) {
                        filterDateList.add(st);
                    }
                }
            }


            familyAdapter.updateListView(filterDateList);
        }
    }
    /**
     * ViewPager 页卡切换监听
     *
     *
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrollStateChanged(int state) {
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Clears a non-blank search and resets both adapters to their full lists, so neither page
         * stays filtered after a swipe.
         */
        @Override
        public void onPageSelected(int position) {
            if(!TextUtils.isEmpty(mClearEditText.getText().toString().trim())){
                mClearEditText.setText("");
                teacherAdapter.updateListView(teachers);
                familyAdapter.updateListView(familys);
            }


            // setChecked fires the radio group listener, which sets the text colours and moves the
            // pager to the page already shown.
            switch (position) {
                case 0:
                    rb_Teacher.setChecked(true);
                    rb_Family.setChecked(false);

                    break;
                case 1:
                    rb_Teacher.setChecked(false);
                    rb_Family.setChecked(true);
                    // updateContactsFamily clears this flag before its request, so a set flag
                    // triggers one download.
                    if(myApp.getMySharedPreference().getUpdateContactsFamily()){
                        updateContactsFamily();
                    }
                    break;
            }
        }
    }

    /**
     * Both pages are inflated from the same layout, so each ListView is found inside its own page
     * view; page 0 holds teachers and page 1 families.
     */
    private void InitViewPager() {
        listViews = new ArrayList<View>();
        // 获取LayoutInflater
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        // 将需要换页显示的View存入ArrayList中
        View view1 = mInflater.inflate(R.layout.listview_contacts, null);
        listViews.add(view1);
        View view2 = mInflater.inflate(R.layout.listview_contacts, null);
        listViews.add(view2);
        // 填充ViewPager的数据适配器
        MyPagerAdapter mPagerAdapter = new MyPagerAdapter(listViews);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        mListView_Teacher = (ListView)view1.findViewById(R.id.id_contacts_listview);
        // Touches on either list go to onTouch and from there to myFragmentTouchListener.
        mListView_Teacher.setOnTouchListener(this);
        mListView_Family = (ListView)view2.findViewById(R.id.id_contacts_listview);
        mListView_Family.setOnTouchListener(this);

        mListView_Family.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Contacts_FamilyEntity item = (Contacts_FamilyEntity)parent.getAdapter().getItem(position);
                if(item != null){
                    Intent intent = new Intent(getActivity(), FamilyDetail_Activity.class);
                    intent.putExtra("Entity", item);
                    // onActivityResult branches on the result code, not this request code, so the
                    // detail screen has to finish with result code 97 to be handled.
                    startActivityForResult(intent, 97);
                }
            }
        });
        mListView_Teacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Contacts_TeacherEntity item = (Contacts_TeacherEntity)parent.getAdapter().getItem(position);
                if(item != null){
                    Intent intent = new Intent(getActivity(), TeacherDetail_Activity.class);
                    intent.putExtra("Entity", item);
                    // Handled in onActivityResult only when the detail screen finishes with result
                    // code 98.
                    startActivityForResult(intent, 98);
                }
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Edits are copied field by field into the existing entry with the same teacher ID, so the
        // list keeps its objects and a new adapter is not needed.
        if(resultCode == 98){
            if(data != null){
                Contacts_TeacherEntity result = (Contacts_TeacherEntity) data.getSerializableExtra("TeacherEntity");
                for(int i=0;i<teachers.size();i++){
                    if(teachers.get(i).getTeacherID() == result.getTeacherID()){

                        teachers.get(i).setTeacherName(result.getTeacherName());
                        teachers.get(i).setTeacherMobile(result.getTeacherMobile());
                        teachers.get(i).setSex(result.getSex());
                        teachers.get(i).setPersonal_MSG(result.getPersonal_MSG());
                        teachers.get(i).setTeacherName_PinYin(result.getTeacherName_PinYin());
                        teachers.get(i).setTeacherName_PinYin_Index(result.getTeacherName_PinYin_Index());
                        teachers.get(i).setSchoolID(result.getSchoolID());
                        teachers.get(i).setSchoolName(result.getSchoolName());
                        teachers.get(i).setTeacherMobileShort(result.getTeacherMobileShort());

                    }
                }

                // Resets the adapter to the full list, which drops any search filter in effect.
                teacherAdapter.updateListView(teachers);
            }
        }else if(resultCode == 97){
            if(data != null){
                Contacts_FamilyEntity result = (Contacts_FamilyEntity) data.getSerializableExtra("FamilyEntity");
                for(int i=0;i<familys.size();i++){
                    // Only mobile, user name, sex and personal message are copied back for a
                    // family entry.
                    if(familys.get(i).getUserID() == result.getUserID()){

                        familys.get(i).setMobile(result.getMobile());
                        familys.get(i).setUserName(result.getUserName());
                        familys.get(i).setSex(result.getSex());
                        familys.get(i).setPersonal_MSG(result.getPersonal_MSG());

                    }
                }

                familyAdapter.updateListView(familys);
            }

        }

    }

    /**
     * 教职工
     */
    private void initContacts_TeacherData() {
        // Each call rereads the database and builds a new adapter, so it serves both first load
        // and refresh.
        teachers = db.getContacts_TeacherList(myApp.getMySharedPreference().getUserID());
        teacherAdapter = new Contacts_TeacherAdapter(myApp.getApplicationContext(),teachers);
        mListView_Teacher.setAdapter(teacherAdapter);

        // The footer is added only on the first call; later reloads update its count.
        if (mListView_Teacher.getFooterViewsCount() == 0) {
            View view = LayoutInflater.from(MyApp.getInstance()).inflate(R.layout.listview_foot, null);
            tv_TeacherTotal = (TextView) view.findViewById(R.id.tv_total);
            mListView_Teacher.addFooterView(view);
        }
        // The footer is not part of teachers, so twelve rows give "共12人".
        tv_TeacherTotal.setText("共" + teachers.size() + "人");


    }
    /**
     * 家长
     */
    private void initContacts_FamilyData() {
        // Same rereading as the teacher list, keyed by the same user ID.
        familys = db.getContacts_FamilyList(myApp.getMySharedPreference().getUserID());
        familyAdapter = new Contacts_FamilyAdapter(myApp.getApplicationContext(),familys);
        mListView_Family.setAdapter(familyAdapter);

        // Guards against adding a second footer when the list is reloaded.
        if (mListView_Family.getFooterViewsCount() == 0) {
            View view = LayoutInflater.from(MyApp.getInstance()).inflate(R.layout.listview_foot, null);
            tv_FamilyTotal = (TextView) view.findViewById(R.id.tv_total);
            mListView_Family.addFooterView(view);
        }
        tv_FamilyTotal.setText("共" + familys.size() + "人");


    }

    /**
     * Jumps the checked list to the first row whose section matches the touched letter.
     */
    private class MyonTouchingLetterChangedListener implements SideBar.OnTouchingLetterChangedListener{

        @Override
        public void onTouchingLetterChanged(String s) {
            if(rb_Teacher.isChecked()){
                // The adapter returns -1 when no row starts with that letter, and the list then
                // stays where it is.
                int position = teacherAdapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                    mListView_Teacher.setSelection(position);
                }
            }else{
                int position = familyAdapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                    mListView_Family.setSelection(position);
                }
            }

        }
    }
    /**
     * Reloads both lists from the database only; no network request is made.
     */
    @Override
    public void onRefresh() {
        initContacts_TeacherData();
        initContacts_FamilyData();
    }

    /**
     * 家长页选中且需要更新时,重新下载家长信息
     */
    @Override
    public void onActivityView() {
        // Downloads only when the family page is showing and the flag asks for it.
        if(rb_Family.isChecked()){
            if(myApp.getMySharedPreference().getUpdateContactsFamily()){
                updateContactsFamily();
            }

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The listener's return value becomes the list's result, so returning true consumes the
        // touch and stops the list handling it.
        return myFragmentTouchListener.onFragmentTouchEvent(event);
    }
    /**
     * 家长信息全部重新下载 并重新下载头像
     */
    void updateContactsFamily(){
        // Dismissed in familyHandler once the family response has been stored and the list
        // reloaded.
        LoadingDialog.showLoadingDialog(getActivity(),"数据加载中...");
        myApp.getMySharedPreference().setUpdateContactsFamily(false);
        myHttpHandler.getHttpJson(MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_CONTACTS_FAMILY, myApp.getMySharedPreference().getSessionKey()), familyHandler, MyHttpHandler.HTTP_JSON_CONTACTS_FAMILY);
    }

    /**
     * Runs the full download in two steps: the teacher response is stored and then triggers the
     * family request on this same handler; the family response is stored, icons are downloaded,
     * both lists reloaded and the dialog dismissed.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // JSON数据处理
                case MyHttpHandler.HTTP_JSON_CONTACTS_TEACHER:
                    Bundle data2 = msg.getData();
                    String val2 = data2.getString("JSON");// 返回服务的结果
                    myHttpHandler.initContacts_Teacher(val2);
                    // Chains the family request so both downloads share one loading dialog.
                    myHttpHandler.getHttpJson(MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_CONTACTS_FAMILY,myApp.getMySharedPreference().getSessionKey()), handler, MyHttpHandler.HTTP_JSON_CONTACTS_FAMILY);
                    break;

                case MyHttpHandler.HTTP_JSON_CONTACTS_FAMILY:
                    Bundle data3 = msg.getData();
                    String val3 = data3.getString("JSON");// 返回服务的结果
                    myHttpHandler.initContacts_Family(val3);
                    myHttpHandler.downloadIcon(myApp.getMySharedPreference().getSessionKey());

                    // Both tables were replaced by the two responses, so both lists are reread.
                    initContacts_TeacherData();
                    initContacts_FamilyData();

                    LoadingDialog.dismissLoadingDialog();

                    break;
                default:break;
            }

        }
    };
    /**
     * Family-only path started by updateContactsFamily; it calls downloadFamilyIcon rather than
     * downloadIcon and reloads just the family list.
     */
    Handler familyHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // JSON数据处理
                case MyHttpHandler.HTTP_JSON_CONTACTS_FAMILY:
                    Bundle data3 = msg.getData();
                    String val3 = data3.getString("JSON");// 返回服务的结果
                    myHttpHandler.initContacts_Family(val3);
                    myHttpHandler.downloadFamilyIcon(myApp.getMySharedPreference().getSessionKey());
                    initContacts_FamilyData();
                    LoadingDialog.dismissLoadingDialog();

                    break;
                default:break;
            }

        }
    };

}
