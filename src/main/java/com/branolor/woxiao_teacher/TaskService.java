/*
 * Handles one background request per intent: it fetches a user's pending subscription-account
 * packages from the server and saves each one locally. For each subscription that has no stored
 * record yet, it also starts a separate asynchronous fetch of that subscription's base info. After
 * the loop it asks the server to delete the fetched messages, writes or refreshes the subscription
 * row in the chat list, and posts a UI event. Every network call is asynchronous, so parsing runs
 * inside the OkHttp callbacks. Those callbacks read the gson field that onHandleIntent sets first.
 */
package com.branolor.woxiao_teacher;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Chat_ListEntity;
import com.branolor.woxiao_teacher.entity.subscription.SubScriptionEntity;
import com.branolor.woxiao_teacher.entity.subscription.SubscriptionPackageEntity;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.okhttp.OkHttpClientManager;

import java.util.Date;
import java.util.List;

/**
 * 任务调度，加载更新订阅号的内容
 */
public class TaskService extends IntentService {


    /**
     * IntentService needs a name; it is used for the worker thread that runs onHandleIntent.
     */
    public TaskService() {
        super("TaskService");
    }

    /**
     * Set in onHandleIntent and read by formateEntity and formateBaseEntity, which assume it is
     * already set when the responses arrive.
     */
    private Gson gson;

    @Override
    public void onCreate() {
        super.onCreate();

    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // The system may pass a null intent, in which case nothing is done. A missing "userId"
        // extra defaults to 0, which getMpInfo then rejects.
        if (intent == null) {
            return;
        }
        gson = new Gson();
        int userId = intent.getIntExtra("userId", 0);
        Log.i("LoginMan", userId + "");

        getMpInfo(userId);
    }


    /**
     * Asks for pending packages (t=3, ut=1) for uid. A uid of zero or below sends no request.
     * Errors are only printed.
     */
    private void getMpInfo(final int uid) {
        if (uid <= 0) {
            return;
        }
        OkHttpClientManager.getAsyn("https://mp.campus.example/GetJSON?t=3&uid=" + uid + "&ut=1", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                // An empty body or the literal text "null" in any letter case (for example "NULL")
                // means there is nothing to process.
                if (response == null || "".equals(response) || TextUtils.isEmpty(response) || "null".equals(response.toLowerCase())) {
                    return;
                }
                formateEntity(response, uid);
            }

        });
    }


    /**
     * Parses the body as a JSON array of packages. With an empty array the loop does nothing, the
     * delete request is still sent, and list.get(0) then throws into the catch, so no chat-list
     * row is written.
     */
    private void formateEntity(String data, int uid) {
        try {
            List<SubscriptionPackageEntity> list = gson.fromJson(data, new TypeToken<List<SubscriptionPackageEntity>>() {
            }.getType());
            for (SubscriptionPackageEntity entity : list) {
                // getBaseSubInfo only starts a request. Its record may not be stored yet when
                // addChatList looks it up, so the preview can fall back to the bare title.
                if (WoXiaoDbHelper.getInstance(MyApp.getInstance()).getSubscription(uid, 1, entity.getSubscriptionID()) == null) {
                    getBaseSubInfo(entity.getSubscriptionID());
                }

                saveSubMessages(entity);
            }
            //将获取到的消息从服务器端删除
            delSubInfo();

            //刷新聊天列表
            addChatList(uid, list.get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try, so the raw data is logged even when parsing failed.
        Log.i("LoginMan", data);
    }


    /**
     * Builds one chat-list row whose owner and target are both uid, with type 5. The preview uses
     * the first article title of the last package, and the dates use the first package's publish
     * time. For example, the name "News" and the title " Exam " give "News:Exam", because only the
     * title is trimmed.
     */
    private void addChatList(int uid, SubscriptionPackageEntity entity) {
        Chat_ListEntity chat_listEntity = new Chat_ListEntity();
        chat_listEntity.setHaveNew(1);
        chat_listEntity.setOwn_User_ID(uid);
        chat_listEntity.setTarget_User_ID(uid);
        chat_listEntity.setTargetType(5);
        SubScriptionEntity subScriptionEntity = WoXiaoDbHelper.getInstance(MyApp.getInstance()).getSubscription(uid, 1, entity.getSubscriptionID());
        if (subScriptionEntity != null) {
            chat_listEntity.setPreviewMSG(subScriptionEntity.getName() + ":" + entity.getPackages().get(entity.getPackages().size() - 1).getArticles().get(0).getTitle().trim());
        } else {
            chat_listEntity.setPreviewMSG(entity.getPackages().get(entity.getPackages().size() - 1).getArticles().get(0).getTitle().trim());
        }
        chat_listEntity.setLastDateTime(entity.getPackages().get(0).getPublishTime());
        // The time string must match "yyyy-MM-dd HH:mm:ss". It is stored as epoch milliseconds.
        Date publishDate = DateUtils.getStringToDate(entity.getPackages().get(0).getPublishTime(), "yyyy-MM-dd HH:mm:ss");
        chat_listEntity.setsDate2(publishDate.getTime());

        // A count above 0 updates the existing row, otherwise a new row is inserted. This keeps
        // one row per (uid, uid, 5).
        if (WoXiaoDbHelper.getInstance(MyApp.getInstance()).CheckChat_List(uid, uid, 5) > 0) {
                WoXiaoDbHelper.getInstance(MyApp.getInstance()).updateChat_List(chat_listEntity);
        } else {
            WoXiaoDbHelper.getInstance(MyApp.getInstance()).addChat_List(chat_listEntity);
        }
        MyApp.getInstance().getUiEventBus().post(new ServerEvent(11, null));
    }


    /**
     * Stores the package as the newest one for (preference user id, 1, subscription id). The owner
     * comes from shared preferences, not from the uid passed in. The publish time comes from the
     * last package in the list. The row is inserted or updated depending on whether it already
     * exists.
     */
    private void saveSubMessages(SubscriptionPackageEntity entity) {
        if (entity == null) {
            return;
        }
        int userId = MyApp.getInstance().getMySharedPreference().getUserID();
        entity.setOwn_User_ID(userId);
        entity.setTarget_User_ID(1);
        Date publishDate = DateUtils.getStringToDate(entity.getPackages().get(entity.getPackages().size() - 1).getPublishTime(), "yyyy-MM-dd HH:mm:ss");
        entity.setPublishTime(publishDate.getTime());
        if (WoXiaoDbHelper.getInstance(MyApp.getInstance()).getSubscriptionNewPackage(userId, 1, entity.getSubscriptionID()) == null) {
            WoXiaoDbHelper.getInstance(MyApp.getInstance()).addSubscriptionNewPackage(entity);
        } else {
            WoXiaoDbHelper.getInstance(MyApp.getInstance()).setSubscriptionNewPackage(entity);
        }
    }


    /**
     * Fetches one subscription's base info (t=2). A null sid sends nothing, and request errors are
     * silently ignored.
     */
    private void getBaseSubInfo(final String sid) {
        if (sid == null) {
            return;
        }
        OkHttpClientManager.getAsyn("https://mp.campus.example/GetJSON?t=2&sid=" + sid, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                if (response == null || TextUtils.isEmpty(response) || "null".equals(response.toLowerCase())) {
                    return;
                }
                Log.i("LoginMan", "    ddd  " + sid);
                Log.i("LoginMan", "    ddd  " + response);

                formateBaseEntity(response);
            }

        });
    }


    /**
     * Parses a single subscription. Gson returns null for empty input, and then nothing is stored.
     * The record is added or updated depending on whether a row keyed by the preference user id, 1
     * and the subscription id already exists.
     */
    private void formateBaseEntity(String data) {
        SubScriptionEntity entity = gson.fromJson(data, new TypeToken<SubScriptionEntity>() {
        }.getType());
        if (entity == null) {
            return;
        }
        SubScriptionEntity stored = WoXiaoDbHelper.getInstance(MyApp.getInstance()).getSubscription(MyApp.getInstance().getMySharedPreference().getUserID(), 1, entity.getSubscriptionID());
        if (stored == null) {
            addSubScription(entity);
        } else {
            updateSubScription(entity);
        }

        Log.i("LoginMan", "size  " + entity.getName());

    }


    /**
     * Stamps the owner, target 1 and the current time in milliseconds before inserting.
     */
    private void addSubScription(SubScriptionEntity mSubScriptionEntity) {
        if (mSubScriptionEntity == null) {
            return;
        }
        mSubScriptionEntity.setOwn_User_ID(MyApp.getInstance().getMySharedPreference().getUserID());
        mSubScriptionEntity.setTarget_User_ID(1);
        mSubScriptionEntity.setLastUpdateInfo(new Date().getTime());

        WoXiaoDbHelper.getInstance(MyApp.getInstance()).addSubscription(mSubScriptionEntity);
    }


    /**
     * Applies the same stamps as addSubScription, then updates. Any exception is printed and not
     * rethrown.
     */
    private void updateSubScription(final SubScriptionEntity mSubScriptionEntity) {
        if (mSubScriptionEntity == null) {
            return;
        }
        try {
            mSubScriptionEntity.setOwn_User_ID(MyApp.getInstance().getMySharedPreference().getUserID());
            mSubScriptionEntity.setTarget_User_ID(1);
            mSubScriptionEntity.setLastUpdateInfo(new Date().getTime());

            WoXiaoDbHelper.getInstance(MyApp.getInstance()).setSubscription(mSubScriptionEntity);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }


    /**
     * Asks the server (t=5) to remove the messages just fetched, using the session key and user id
     * from preferences. Both the response and any error are ignored.
     */
    private void delSubInfo() {
        OkHttpClientManager.getAsyn("https://mp.campus.example/GetJSON?t=5&sek=" + MyApp.getInstance().getMySharedPreference().getSessionKey() + "&uid=" + MyApp.getInstance().getMySharedPreference().getUserID() + "&ut=1", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {

            }
        });
    }


}
