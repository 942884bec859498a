/*
 * Shows one subscription's articles in a pull-to-refresh list, under a bottom bar of up to three
 * function buttons; each button either runs its action or toggles a submenu of up to five entries.
 * onCreate runs initView, initData and getMenu in that order. initData loads the subscription and
 * its stored articles from the local database, and asks for fresh subscription info when the
 * stored copy is at least three hours old. Network replies reach mHandler by request code: older
 * history is put at the top, new info is saved and the menu rebuilt, and an article fetched from a
 * menu entry is added at the end and stored. getMenu passes the subscription to handler, whose
 * initMenu, initSubMenu and subMenu build the bar and tag each button with its menu entry for
 * onClick.
 */
package com.branolor.woxiao_teacher.ui.subscription;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.SubscriptionsMessageAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.subscription.ArticlePackageEntity;
import com.branolor.woxiao_teacher.entity.subscription.FunctionMenuEntity;
import com.branolor.woxiao_teacher.entity.subscription.SubScriptionEntity;
import com.branolor.woxiao_teacher.entity.subscription.SubscriptionPackageEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.ui.WebAppActivity;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.DialogUitls;

import java.util.Date;
import java.util.List;

public class SubscriptionsMessagesActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private LinearLayout popLayout1, popLayout2, popLayout3, bottomLayout, bottomMenuLayout1, bottomMenuLayout2;
    private RelativeLayout btn1, btn2, btn3, l1, l2, l3, l4, l5;
    private ImageView img, img2, img3;
    private TextView text1, text2, text3, title;
    private boolean open = true;
    /**
     * flag, flag2 and flag3 record whether the submenu of button 1, 2 or 3 is open; they only
     * matter while the matching childLayout is non-null.
     */
    private boolean flag = false, flag2 = false, flag3 = false, bind = false;
    /**
     * A null child layout means that button has no submenu, so clicking it runs its own action
     * instead of toggling a submenu.
     */
    private LinearLayout childLayout, childLayout2, childLayout3;
    private View view, view2, view3;
    private ListView lv;
    private SwipeRefreshLayout refreshLayout;
    private SubscriptionsMessageAdapter adapter;
    /**
     * Ordered oldest first: history from onRefresh goes in at index 0, and articles fetched from a
     * menu entry go at the end.
     */
    private List<ArticlePackageEntity> listData;
    private int myID;
    private LayoutInflater inflater;
    private ImageButton btn_back, btn_info;

    private static final int GETMENU = 0;
    /**
     * Used in mHandler case 0 to cap the list position that is restored after older articles are
     * put at the top.
     */
    private final int HISTORY_LIMIT = 10;

    /**
     * Set in initData from the database and replaced in mHandler case 1 when fresh info arrives;
     * getMenu sends whichever object it holds at the time.
     */
    SubScriptionEntity subScription;
    Gson gson;
    MyHttpHandler httpHandler;
    /**
     * Asks for older articles using the key of the oldest loaded one (index 0). initData disables
     * this layout when the stored list is empty, so index 0 is present whenever a swipe can reach
     * here. The reply is handled under request code 0.
     */
    @Override
    public void onRefresh() {
        String url = "https://mp.schoolapp.example/GetJSON?t=4&sid=" + subScription.getSubscriptionID() + "&ckid=" + listData.get(0).getKeyID();
        System.out.println(url);

        // Shows the spinner until mHandler case 0 clears it, whether or not more history came
        // back.
        refreshLayout.setRefreshing(true);
        httpHandler.getHttpJson(url, mHandler, 0);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both objects must exist before init(), because initData can start a request at once and
        // mHandler parses the replies with gson.
        httpHandler = new MyHttpHandler(MyApp.getInstance());
        gson = new Gson();
        init();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_subscriptions_messages;
    }

    /**
     * Created on the thread that builds the activity, so the menu is always built on that UI
     * thread even though getMenu posts from a background thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GETMENU) {

                SubScriptionEntity subScr = (SubScriptionEntity) msg.obj;
                initMenu(subScr);
            }
        }

    };

    /**
     * The order matters: initData needs the views found by initView, and getMenu sends the
     * subscription that initData loads. If initData finishes early, getMenu still runs with a null
     * subscription, and initMenu then hides the bottom bar.
     */
    private void init() {
        initView();
        initData();
        getMenu();

    }

    /**
     * 检查数据的过期时间，如果过期则刷新
     */
    private void checkLastUpdateData(long lastUpdateTime)
    {
        Date now  = new Date();
        // The hour count is truncated. For example, 10,799,000 ms elapsed gives 2 hours (no
        // request), while 10,800,000 ms gives 3 and triggers a refresh.
        int hour = (int)((now.getTime() - lastUpdateTime)/1000/60/60);
        if (hour>=3)
        {
            //订阅信息超过3小时则会刷新
            String url = "https://mp.schoolapp.example/GetJSON?t=2&sid=" + subScription.getSubscriptionID();
            // The reply goes to mHandler case 1, which saves it with a new timestamp, so the next
            // check counts from that moment.
            httpHandler.getHttpJson(url, mHandler, 1);
        }
    }
    /**
     * Reads the SubscriptionID extra and finishes when it is empty or when no stored subscription
     * matches this user with target user 1. Otherwise it sets the title, the info button, the list
     * of stored articles and clears the unread count.
     */
    private void initData()
    {
        String subscriptionID = getIntent().getStringExtra("SubscriptionID");
        if (TextUtils.isEmpty(subscriptionID))
        {
            finish();
            return;
        }
        // This lookup and the others below always pass 1 as the target user id, the same value
        // mHandler case 1 stores.
        subScription = WoXiaoDbHelper.getInstance(this).getSubscription(MyApp.getInstance().getMySharedPreference().getUserID(),1, subscriptionID);
        if (subScription ==null)
        {
            finish();
            return;
        }

        checkLastUpdateData(subScription.getLastUpdateInfo());

        title.setText(subScription.getName());
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubscriptionsMessagesActivity.this,SubscriptionInfoDetail.class);
                intent.putExtra("SubscriptionID",subScription.getSubscriptionID());
                startActivity(intent);
            }
        });

        //通过DB来读取新的订阅简介
        SubscriptionPackageEntity packageEntity = WoXiaoDbHelper.getInstance(this).getSubscriptionNewPackage(MyApp.getInstance().getMySharedPreference().getUserID(),1,subscriptionID);

        listData = packageEntity.getPackages();
        // With no stored articles the refresh gesture is turned off, because onRefresh needs an
        // oldest article to send as ckid.
        if (listData.size()<=0)
        {
            refreshLayout.setEnabled(false);
        }
        adapter = new SubscriptionsMessageAdapter(this, listData);
        lv.setAdapter(adapter);
        // Selecting the position one past the last item scrolls to the bottom, where the newest
        // article sits.
        lv.setSelection(adapter.getCount());

        //清除最新消息标志
        WoXiaoDbHelper.getInstance(this).updateSubscriptionNewPackage_news(MyApp.getInstance().getMySharedPreference().getUserID(),1,subscriptionID,0);
    }

    /**
     * Builds no views itself. It sends the current subscription as a GETMENU message, so initMenu
     * runs later on the UI thread.
     */
    private void getMenu() {
        new Thread() {

            @Override
            public void run() {
                super.run();
                Message msg = handler.obtainMessage();
                msg.obj = subScription;
                msg.what = GETMENU;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Finds the bar, button and title views and sets their listeners; it must run before initData,
     * which writes into title, btn_info, lv and refreshLayout.
     */
    @TargetApi(android.os.Build.VERSION_CODES.M)
    private void initView() {
        inflater = getLayoutInflater();
        popLayout1 = (LinearLayout) findViewById(R.id.pop_layout1);
        popLayout2 = (LinearLayout) findViewById(R.id.pop_layout2);
        popLayout3 = (LinearLayout) findViewById(R.id.pop_layout3);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        bottomMenuLayout1 = (LinearLayout) findViewById(R.id.bottom_menu_layout1);
        btn1 = (RelativeLayout) findViewById(R.id.btn1);
        btn2 = (RelativeLayout) findViewById(R.id.btn2);
        btn3 = (RelativeLayout) findViewById(R.id.btn3);
        lv = (ListView) findViewById(R.id.message_lv);

        // Any touch on the list closes an open submenu. Returning false lets the list still scroll
        // and handle taps normally.
        lv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (flag || flag2 || flag3) {
                    closeAllMenu();
                }

                return false;
            }
        });
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);

        text1 = (TextView) findViewById(R.id.maintext1);
        text2 = (TextView) findViewById(R.id.maintext2);
        text3 = (TextView) findViewById(R.id.maintext3);
        View include = findViewById(R.id.id_subscription_message_include);
        title = (TextView) include.findViewById(R.id.id_action_bar_title);
        btn_back = (ImageButton) include.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_info =(ImageButton) include.findViewById(R.id.id_action_bar_right_imgbutton);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_id_subscription_message_refresh);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Every view wired to this listener is a RelativeLayout whose tag is the FunctionMenuEntity
     * set in initMenu or subMenu. The cast and the tag read rely on that.
     */
    @Override
    public void onClick(View v) {
        RelativeLayout layout = (RelativeLayout) v;
        final FunctionMenuEntity function = (FunctionMenuEntity) layout.getTag();

        switch (v.getId()) {
            case R.id.btn1:
                btn1Click(function);
                break;
            case R.id.btn2:
                btn2Click(function);

                break;
            case R.id.btn3:

                btn3Click(function);
                break;
            // Each inflated submenu reuses the ids l1 to l5, so a row matches here whichever of
            // the three submenus it belongs to; its own tag supplies the action.
            case R.id.l1:
                menuClick(function.getType(), function.getTargetValue());
                break;
            case R.id.l2:
                menuClick(function.getType(), function.getTargetValue());
                break;
            case R.id.l3:
                menuClick(function.getType(), function.getTargetValue());
                break;
            case R.id.l4:
                menuClick(function.getType(), function.getTargetValue());
                break;
            case R.id.l5:
                menuClick(function.getType(), function.getTargetValue());
                break;
        }
    }

    /**
     * Toggles button 1's submenu if it has one, otherwise runs the button's action. Either way it
     * then closes the other two submenus, so at most one is open. btn2Click and btn3Click follow
     * the same pattern for their own index.
     */
    public void btn1Click(FunctionMenuEntity function) {
        if (childLayout != null) {
            if (!flag) {
                flag = true;
                childLayout.setVisibility(View.VISIBLE);

            } else {
                flag = false;
                childLayout.setVisibility(View.GONE);

            }
        } else {
            menuClick(function.getType(), function.getTargetValue());
        }

        // These close steps run even after a direct action, because menuClick's own closeAllMenu
        // has already reset them and repeating it does no harm.
        if (childLayout2 != null) {
            flag2 = false;
            childLayout2.setVisibility(View.GONE);
        }
        if (childLayout3 != null) {
            flag3 = false;
            childLayout3.setVisibility(View.GONE);
        }

    }

    /**
     * Same toggle-or-act logic as btn1Click, applied to the second button, then submenus 1 and 3
     * are closed.
     */
    public void btn2Click(FunctionMenuEntity function) {
        if (childLayout2 != null) {
            if (!flag2) {
                flag2 = true;
                childLayout2.setVisibility(View.VISIBLE);

            } else {
                flag2 = false;
                childLayout2.setVisibility(View.GONE);
            }
        } else {

            menuClick(function.getType(), function.getTargetValue());
        }
        if (childLayout != null) {
            flag = false;
            childLayout.setVisibility(View.GONE);
        }
        if (childLayout3 != null) {
            flag3 = false;
            childLayout3.setVisibility(View.GONE);
        }

    }

    /**
     * Same toggle-or-act logic as btn1Click, applied to the third button, then submenus 1 and 2
     * are closed.
     */
    public void btn3Click(FunctionMenuEntity function) {

        if (childLayout3 != null) {
            if (!flag3) {
                flag3 = true;
                childLayout3.setVisibility(View.VISIBLE);

            } else {
                flag3 = false;
                childLayout3.setVisibility(View.GONE);
            }
        } else {
            menuClick(function.getType(), function.getTargetValue());
        }
        if (childLayout2 != null) {
            flag2 = false;
            childLayout2.setVisibility(View.GONE);
        }
        if (childLayout != null) {
            flag = false;
            childLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Hides each existing submenu and clears its flag; submenus that were never built stay null
     * and are skipped.
     */
    public void closeAllMenu() {
        if (childLayout != null) {
            flag = false;
            childLayout.setVisibility(View.GONE);
        }
        if (childLayout2 != null) {
            flag2 = false;
            childLayout2.setVisibility(View.GONE);
        }
        if (childLayout3 != null) {
            flag3 = false;
            childLayout3.setVisibility(View.GONE);
        }
    }

    /**
     * A null subscription hides the whole bottom bar. Otherwise the bar is rebuilt from the
     * function menu list.
     */
    private void initMenu(SubScriptionEntity subScr) {
        if (subScr == null) {
            bottomLayout.setVisibility(View.GONE);
            return;
        }
        // A rebuild after the info refresh starts from the bare bar: the earlier menu's buttons,
        // indicators and submenus go first.
        popLayout1.removeAllViews();
        popLayout2.removeAllViews();
        popLayout3.removeAllViews();
        childLayout = childLayout2 = childLayout3 = null;
        flag = flag2 = flag3 = false;
        for (View old : new View[]{btn1, btn2, btn3, findViewById(R.id.img1), findViewById(R.id.img2), findViewById(R.id.img3)}) {
            old.setVisibility(View.GONE);
        }
        // Only the first three function entries get a button, since there are no cases past 2.
        // Buttons with no entry stay hidden from the reset above. For example, a two-entry menu
        // shows btn1 and btn2 only.
        for (int i = 0; i < subScr.getFunctionMenu().size(); i++) {
            switch (i) {
                case 0:
                    text1.setText(subScr.getFunctionMenu().get(i).getTitle());
                    btn1.setVisibility(View.VISIBLE);
                    btn1.setTag(subScr.getFunctionMenu().get(i));
                    initSubMenu(subScr, 0);
                    break;
                case 1:
                    text2.setText(subScr.getFunctionMenu().get(i).getTitle());
                    btn2.setVisibility(View.VISIBLE);
                    btn2.setTag(subScr.getFunctionMenu().get(i));
                    initSubMenu(subScr, 1);

                    break;
                case 2:
                    text3.setText(subScr.getFunctionMenu().get(i).getTitle());
                    btn3.setVisibility(View.VISIBLE);
                    btn3.setTag(subScr.getFunctionMenu().get(i));
                    initSubMenu(subScr, 2);

                    break;
            }
        }
    }

    /**
     * An entry with an empty submenu returns before inflating, so its child layout stays null and
     * its button acts directly when clicked.
     */
    private void initSubMenu(SubScriptionEntity subScr, int index) {
        if(subScr.getFunctionMenu().get(index).getSubMenu().size()<=0) {
            return;
        }
        switch (index) {
            case 0:
                // With attachToRoot true, inflate returns popLayout1 itself, so the lookups search
                // the whole pop layout. Clearing it in initMenu keeps a single child_layout there
                // to find.
                view = inflater.inflate(R.layout.subscriptions_message_child_menu, popLayout1, true);
                childLayout = (LinearLayout) view.findViewById(R.id.child_layout);
                childLayout.setVisibility(View.GONE);
                subMenu(subScr, view, 0);
                // The indicator image is shown only for buttons that have a submenu.
                img = (ImageView) findViewById(R.id.img1);
                img.setVisibility(View.VISIBLE);
                break;

            case 1:
                view2 = inflater.inflate(R.layout.subscriptions_message_child_menu, popLayout2, true);
                childLayout2 = (LinearLayout) view2.findViewById(R.id.child_layout);
                childLayout2.setVisibility(View.GONE);
                img2 = (ImageView) findViewById(R.id.img2);
                img2.setVisibility(View.VISIBLE);
                subMenu(subScr, view2, 1);
                break;
            case 2:
                view3 = inflater.inflate(R.layout.subscriptions_message_child_menu, popLayout3, true);
                childLayout3 = (LinearLayout) view3.findViewById(R.id.child_layout);
                childLayout3.setVisibility(View.GONE);
                img3 = (ImageView) findViewById(R.id.img3);
                img3.setVisibility(View.VISIBLE);
                subMenu(subScr, view3, 2);
                break;
        }
    }

    /**
     * Fills the rows of one inflated submenu from entry index of the function menu. Each row gets
     * its title, its tag and this activity as its click listener.
     */
    private void subMenu(SubScriptionEntity subScr, View v, int index) {
        // At most five submenu entries are shown, rows l1 to l5; any extra entries have no case.
        // The l fields are overwritten by each submenu in turn, so after building they point at
        // the last submenu's rows.
        for (int i = 0; i < subScr.getFunctionMenu().get(index).getSubMenu().size(); i++) {
            switch (i) {
                case 0:
                    l1 = (RelativeLayout) v.findViewById(R.id.l1);
                    TextView text2 = (TextView) v.findViewById(R.id.test1);
                    text2.setText(subScr.getFunctionMenu().get(index).getSubMenu().get(i).getTitle());
                    l1.setTag(subScr.getFunctionMenu().get(index).getSubMenu().get(i));
                    l1.setVisibility(View.VISIBLE);
                    l1.setOnClickListener(this);
                    break;
                case 1:
                    l2 = (RelativeLayout) v.findViewById(R.id.l2);
                    TextView text3 = (TextView) v.findViewById(R.id.test2);
                    text3.setText(subScr.getFunctionMenu().get(index).getSubMenu().get(i).getTitle());
                    l2.setTag(subScr.getFunctionMenu().get(index).getSubMenu().get(i));
                    l2.setVisibility(View.VISIBLE);
                    l2.setOnClickListener(this);
                    break;
                case 2:
                    l3 = (RelativeLayout) v.findViewById(R.id.l3);
                    TextView text4 = (TextView) v.findViewById(R.id.test3);
                    text4.setText(subScr.getFunctionMenu().get(index).getSubMenu().get(i).getTitle());
                    l3.setTag(subScr.getFunctionMenu().get(index).getSubMenu().get(i));
                    l3.setVisibility(View.VISIBLE);
                    l3.setOnClickListener(this);
                    break;
                case 3:
                    l4 = (RelativeLayout) v.findViewById(R.id.l4);
                    TextView text5 = (TextView) v.findViewById(R.id.test4);
                    text5.setText(subScr.getFunctionMenu().get(index).getSubMenu().get(i).getTitle());
                    l4.setTag(subScr.getFunctionMenu().get(index).getSubMenu().get(i));
                    l4.setVisibility(View.VISIBLE);
                    l4.setOnClickListener(this);
                    break;
                case 4:
                    l5 = (RelativeLayout) v.findViewById(R.id.l5);
                    TextView text6 = (TextView) v.findViewById(R.id.test5);
                    text6.setText(subScr.getFunctionMenu().get(index).getSubMenu().get(i).getTitle());
                    l5.setTag(subScr.getFunctionMenu().get(index).getSubMenu().get(i));
                    l5.setVisibility(View.VISIBLE);
                    l5.setOnClickListener(this);
                    break;
            }
        }
    }

    /**
     * Type 1 fetches an article whose id is the trimmed target. Type 2 opens the target as a web
     * page. Any other type does nothing but still closes the menus.
     */
    private void menuClick(int type, String target) {

        if (type == 1) {
            // The reply is handled by mHandler case 2, and the toast tells the user the fetch is
            // in progress.
            String url = "https://mp.schoolapp.example/GetJSON?t=6&pid=" + target.trim();
            System.out.println(url);
            httpHandler.getHttpJson(url, mHandler, 2);
            DialogUitls.showToast(this, "正在获取中...");
        } else if (type == 2) {
            IntentWebView(target);
        }
        closeAllMenu();

    }

    /**
     * Opens WebAppActivity with the URL under OPEN_URL and a fixed title under TITLE.
     */
    private void IntentWebView(String url) {

        Intent intent = new Intent(this, WebAppActivity.class);
        intent.putExtra("OPEN_URL", url);
        intent.putExtra("TITLE", "校园");
        startActivity(intent);
    }

    // 0: 历史文章, 1: 订阅信息, 2: 菜单获取的文章
    Handler mHandler = new Handler() {
        // Each branch treats a body of NULL, in any letter case, as an empty reply and keeps the
        // current state.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // An empty reply means there is no older history. It shows a "no more content"
                    // toast and turns off pull-to-refresh.
                    if (!"NULL".equals(msg.getData().getString("JSON").toUpperCase()))
                    {
                        List<ArticlePackageEntity> list_new = gson.fromJson(msg.getData().getString("JSON"), new TypeToken<List<ArticlePackageEntity>>() {
                        }.getType());

                        // Stores the pixel offset of the first visible row before the insert, so
                        // the scroll position can be put back afterwards.
                        View v = lv.getChildAt(0);
                        int top = (v == null) ? 0 : v.getTop();
                        listData.addAll(0, list_new);
                        adapter.notifyDataSetChanged();
                        // Picks the last newly inserted row, capped at index 9. For example, 4
                        // older articles give position 3, while 12 give position 9. That row is
                        // placed at the saved offset.
                        int size = HISTORY_LIMIT > list_new.size() ? list_new.size() - 1 : HISTORY_LIMIT - 1;
                        lv.setSelectionFromTop(size, top);
                    }
                    else
                    {
                        DialogUitls.showToast(SubscriptionsMessagesActivity.this,"没有更多的内容了");
                        refreshLayout.setEnabled(false);
                    }
                    // Runs in both branches, so the spinner started in onRefresh always stops.
                    refreshLayout.setRefreshing(false);
                    break;
                case 1:
                    if (!"NULL".equals(msg.getData().getString("JSON").toUpperCase())) {
                        // The parsed info replaces the in-memory subscription, and is stamped with
                        // the owner, target user 1 and the current time before it is stored.
                        subScription = gson.fromJson(msg.getData().getString("JSON"), SubScriptionEntity.class);

                        subScription.setOwn_User_ID(MyApp.getInstance().getMySharedPreference().getUserID());
                        subScription.setTarget_User_ID(1);
                        subScription.setLastUpdateInfo(new Date().getTime());
                        WoXiaoDbHelper.getInstance(MyApp.getInstance()).setSubscription(subScription);
                        title.setText(subScription.getName().trim());
                        // Rebuilds the bottom bar from the new function menu; initMenu clears the
                        // old one first.
                        getMenu();
                    }

                    break;

                case 2:

                    if (!"NULL".equals(msg.getData().getString("JSON").toUpperCase())) {
                        // The fetched article is given the current local time as its publish time,
                        // added at the end of the list, and the list scrolls to it.
                        ArticlePackageEntity entity = gson.fromJson(msg.getData().getString("JSON"), ArticlePackageEntity.class);
                        System.out.println(entity.getKeyID());

                        entity.setPublishTime(DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
                        listData.add(entity);
                        adapter.notifyDataSetChanged();
                        lv.setSelection(lv.getCount() - 1);

                        //更新到历史记录
                        SubscriptionPackageEntity packageEntity = WoXiaoDbHelper.getInstance(MyApp.getInstance()).getSubscriptionNewPackage(MyApp.getInstance().getMySharedPreference().getUserID(),1,subScription.getSubscriptionID());
                        // Adds the same article to the stored package so it is still there the
                        // next time the activity opens.
                        packageEntity.getPackages().add(entity);
                        // setSubscriptionNewPackage adds news to the stored count; nothing is added here.
                        packageEntity.setNews(0);
                        WoXiaoDbHelper.getInstance(MyApp.getInstance()).setSubscriptionNewPackage(packageEntity);
                    }

                    break;
            }
        }

    };



}
