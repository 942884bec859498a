/*
 * Talks to the school web service for the teacher app: it builds GET query URLs, fetches JSON
 * replies, replaces or extends local course and contact tables, and downloads profile icons into
 * the app's icon folder. Startup sync runs as a chain. initData sends a request whose CommandID
 * doubles as the Message.what, and the reply goes to mInitDataHandler on the main thread. Each
 * case there stores its data and requests the next step: courses, then user info, then teacher
 * contacts, then family contacts, and finally icons. Other fetches report back in three ways:
 * getHttpJson, downloadFile, postFile and postHttp deliver to a caller's Handler; getCourse and
 * getUserInfo write straight to the database; and the selector and admin queries post HttpEvent
 * objects on the app's UI event bus. Contact rows are tied to the signed-in user through the user
 * ID read from the app's shared preferences.
 */
package com.branolor.woxiao_teacher.module;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Contacts_FamilyEntity;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;
import com.branolor.woxiao_teacher.entity.CourseEntity;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;
import com.branolor.woxiao_teacher.entity.SelectorItemsEntity;
import com.branolor.woxiao_teacher.event.HttpEvent;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.util.okhttp.OkHttpClientManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns one mInitDataHandler, so a sync chain started through initData continues on
 * that same instance.
 */
public class MyHttpHandler {
    /**
     * Shared database helper from WoXiaoDbHelper.getInstance; every init and add method writes
     * through it.
     */
    private WoXiaoDbHelper db;
    private MyApp myApp;
    private Context mContext;
    /**
     * One Gson instance is reused for all list parsing; the anonymous TypeToken subclasses carry
     * the generic List element type that Gson cannot see at run time.
     */
    private Gson gson;
    /**
     * Empty arrays used only as monitor objects. HttpFileLock guards each getIcon call, and
     * HttpLock wraps the getIcon calls made from the icon download methods. Where both are held,
     * HttpLock is always taken first, so the two are never locked in opposite order.
     */
    private byte[] HttpFileLock = new byte[0];
    private byte[] HttpLock = new byte[0];

    /**
     * Request codes for the different endpoints. The same number recurs across endpoints (1 is
     * used for course, verify code, icon and others), so read each value together with the URL
     * builder it is passed to. The values 1, 6, 2 and 3 are also the Message.what codes that
     * mInitDataHandler switches on.
     */
    public static final int HTTP_JSON_COURSE = 1;                         // 课程
    public static final int HTTP_JSON_MYUSER_INFO = 6;                    // 用户信息
    public static final int HTTP_VALIDDATEACCOUNT = 1;                    // 验证账户
    public static final int HTTP_GET_VERIFYCODE = 1;                      // 获取验证码

    public static final int HTTP_PUT_VERIFYCODE = 2;                      // 上传验证码
    public static final int HTTP_PUT_ICON = 1;                            // 上传头像
    public static final int HTTP_PUT_CHATIMAGE = 2;                       // 上传图像
    public static final int HTTP_IMAGE_CHATIMAGE = 2;                     // 获取对话图像
    public static final int HTTP_IMAGE_ICON = 1;                          // 获取头像

    public static final int HTTP_UPDATEINFO = 13;                          // 更新信息
    public static final int HTTP_CHANGEPASSWORD = 12;                     // 修改密码
    public static final int HTTP_GET_CHANGEMOBILE_VERIFYCODE = 3;         // 获取修改手机短信验证码
    public static final int HTTP_PUT_CHANGEMOBILE_VERIFYCODE = 4;         // 上传修改手机短信验证码
    public static final int HTTP_IMPORTANCEMSGRAEMAIN_COUNT = 1;          // 拉取通知通告消息
    public static final int HTTP_IMPORTANCEMSGRAEMAIN_EMPOWER = 2;        // 拉取通知通告授权消息
    public static final int HTTP_JSON_CONTACTS_FAMILY = 3;                // 联系人(家长)
    public static final int HTTP_JSON_CONTACTS_TEACHER = 2;               // 联系人(老师)
    public static final int HTTP_JSON_CONTACTS_SINGLE_TEACHER = 4;        // 正常账号联系人信息（每一个老师）
    public static final int HTTP_JSON_CONTACTS_SINGLE_FAMILY = 5;         // 正常账号联系人信息（每一个家长）
    public static final int HTTP_JSON_CRSCLASS = 7;                       // 课堂
    public static final int HTTP_JSON_SCHSECT = 14;                       // 校级通知通告
    public static final int HTTP_JSON_SCHCLSCLSS = 15;                    // 校级通知通告班级

    public static final int HTTP_UPDATECLSCLASS = 16;

    /**
     * Takes the app and database singletons once; the context is also used for the screen width in
     * getIcon and for MyServerHandler in the startup chain.
     */
    public MyHttpHandler(Context ctx){
        mContext = ctx;
        myApp = MyApp.getInstance();
        db = WoXiaoDbHelper.getInstance(mContext);
        gson = new Gson();
    }

    /**
     * Percent-encodes a query value in UTF-8, so "a b&c" becomes "a+b%26c" and cannot split the
     * query string. Null is passed through, and string concatenation in the callers then writes
     * the text null into the URL.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; it is rethrown unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a GetJSON query; for CommandID 1 and key "k" the result ends in
     * ?CommandID=1&UserType=1&Session_Key=k. UserType is fixed at 1 here and in the two image
     * URLs.
     */
    public static String  getJSONUrl(int CommandID,String Session_Key){
        return "https://webapi.school-service.example/Woxiao_WebService/GetJSON" +
                "?CommandID=" + CommandID + "&UserType=1&Session_Key=" + encodeParam(Session_Key);
    }
    /**
     * Same query shape as getJSONUrl on the GetImage path; getIcon appends Size and Target_ID to
     * it.
     */
    public static String  getImageUrl(int CommandID,String Session_Key){
        return "https://webapi.school-service.example/Woxiao_WebService/GetImage" +
                "?CommandID=" + CommandID + "&UserType=1&Session_Key=" + encodeParam(Session_Key);
    }
    public static String  getPutImageUrl(int CommandID,String Session_Key){
        return "https://webapi.school-service.example/Woxiao_WebService/PutImage" +
                "?CommandID=" + CommandID + "&UserType=1&Session_Key=" + encodeParam(Session_Key);
    }

    /**
     * TargetType is fixed at 1 here, while getValidateActivityUrl takes it as a parameter; only
     * the mobile number needs encoding.
     */
    public static String  getVerifyCodeUrl(int CommandID,String Mobile){
        return "https://webapi.school-service.example/Woxiao_WebService/VerifyCode" +
                "?CommandID=" + CommandID + "&TargetType=1&Mobile=" + encodeParam(Mobile);
    }

    /**
     * Both Mobile and PWD go through encodeParam, so characters such as & or + in a password reach
     * the server intact.
     */
    public static String  getValidateActivityUrl(int TargetType,String Mobile,String PWD){
        return "https://webapi.school-service.example/Woxiao_WebService/ValidateAccount" +
                "?TargetType=" + TargetType + "&Mobile=" + encodeParam(Mobile) + "&PWD=" + encodeParam(PWD);
    }

    /**
     * Takes no session key; both parameters are ints and need no encoding.
     */
    public static String getImportanceMSGremainUrl(int CommandID,int TID){
        return "https://webapi.school-service.example/Woxiao_WebService/ImportanceMSGremain" +
                "?CommandID=" + CommandID + "&TID=" + TID;
    }


    /**
     * Starts or continues the startup chain. The reply comes back as a message whose what equals
     * CommandID, so only CommandIDs with a case in mInitDataHandler (1, 6, 2, 3) are stored. A
     * failed request sends no message, and the chain stops there. Call with HTTP_JSON_COURSE to
     * run the whole chain.
     */
    public  void initData(String Session_Key,int CommandID){
        getHttpJson(getJSONUrl(CommandID,Session_Key),mInitDataHandler,CommandID);
    }

    /**
     * JSONStr must not be null. Empty text, or "null" in any case, leaves the table untouched.
     * Parsing happens before deleteCourse, so text that Gson rejects (an error object, say) leaves
     * the old courses in place. "[]" clears them all.
     */
    public void initCourse(String JSONStr){
        if (JSONStr.length()>0) {
            LogUtil.e("HTTP", JSONStr);
            if (!"null".equals(JSONStr.toLowerCase())) {
                try {
                    List<CourseEntity> lstCourse = gson.fromJson(JSONStr, new TypeToken<List<CourseEntity>>() {
                    }.getType());
                    db.deleteCourse();
                    for (int i = 0;i<lstCourse.size();i++){ //写入数据
                        db.addCourse(lstCourse.get(i));
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requires a non-null string. Fields absent from the JSON fall back to optInt's 0 and
     * optString's empty text, so a partial object still passes values for all six setUserInfo
     * arguments.
     */
    public void initUserInfo(String JSONStr){
        if (JSONStr.length()>0 && !"null".equals(JSONStr.toLowerCase())) {
            try {
                JSONObject jsonObject = new JSONObject(JSONStr);
                db.setUserInfo(jsonObject.optInt("teacherID"),jsonObject.optString("mobile"),jsonObject.optString("teacherName"),jsonObject.optString("sex"),jsonObject.optString("personal_msg"),jsonObject.optString("teacherMobileShort"));
                // The saved login name is the trimmed mobile from this reply; a missing mobile
                // passes an empty name.
                myApp.getMySharedPreference().setLoginName(jsonObject.optString("mobile").trim());
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Replaces the signed-in user's teacher contacts. It parses first, then deletes the rows for
     * that user ID, then inserts each entry stamped with it. A reply Gson rejects leaves the old
     * rows; "[]" removes them all.
     */
    public void initContacts_Teacher(String JSONStr){
        if (JSONStr.length()>0 && !"null".equals(JSONStr.toLowerCase())) {
            try {
                List<Contacts_TeacherEntity> lstContacts_TeacherEntity = gson.fromJson(JSONStr, new TypeToken<List<Contacts_TeacherEntity>>(){}.getType());
                db.deleteConteacts_Teacher(myApp.getMySharedPreference().getUserID());
                for (int i=0;i<lstContacts_TeacherEntity.size();i++){
                    // Own_User_ID is not in the reply; it is set here to the same user ID that
                    // downloadTeacherIcon later lists teachers by.
                    lstContacts_TeacherEntity.get(i).setOwn_User_ID(myApp.getMySharedPreference().getUserID());
                    db.addContacts_Teacher(lstContacts_TeacherEntity.get(i));
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Family counterpart of initContacts_Teacher, with the same parse, delete, stamp and insert
     * order, keyed on the signed-in user ID.
     */
    public void initContacts_Family(String JSONStr){
        if (JSONStr.length()>0 && !"null".equals(JSONStr.toLowerCase())) {
            try {
                List<Contacts_FamilyEntity> lstContacts_FamilyEntity = gson.fromJson(JSONStr, new TypeToken<List<Contacts_FamilyEntity>>(){}.getType());
                db.deleteContacts_Family(myApp.getMySharedPreference().getUserID());
                for (int i=0;i<lstContacts_FamilyEntity.size();i++){
                    lstContacts_FamilyEntity.get(i).setOwn_User_ID(myApp.getMySharedPreference().getUserID());
                    db.addContacts_Family(lstContacts_FamilyEntity.get(i));
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges rather than replaces. Each parsed family contact is inserted only when no row exists
     * for the signed-in user and that contact's user ID, so existing rows keep their old values.
     * There is no catch here, so a reply Gson rejects throws JsonSyntaxException to the caller.
     */
    public void addContacts_Family(String JSONStr){
        if (JSONStr.length()>0 && !"null".equals(JSONStr.toLowerCase())) {
            List<Contacts_FamilyEntity> lstContacts_FamilyEntity = gson.fromJson(JSONStr, new TypeToken<List<Contacts_FamilyEntity>>(){}.getType());
            for (int i=0;i<lstContacts_FamilyEntity.size();i++){
                lstContacts_FamilyEntity.get(i).setOwn_User_ID(myApp.getMySharedPreference().getUserID());
                // The owner is stamped before the lookup, so an inserted entity carries the same
                // owner ID the lookup used.
                Contacts_FamilyEntity objContacts_FamilyEntity = db.getContacts_Family(myApp.getMySharedPreference().getUserID(), lstContacts_FamilyEntity.get(i).getUserID());
                if (objContacts_FamilyEntity ==null){
                    db.addContacts_Family(lstContacts_FamilyEntity.get(i));
                }
            }
        }
    }

    /**
     * Teacher counterpart of addContacts_Family, matching existing rows by owner and teacher ID;
     * it also lets JsonSyntaxException reach the caller.
     */
    public void addContacts_Teacher(String JSONStr){
        if (JSONStr.length()>0 && !"null".equals(JSONStr.toLowerCase())) {
            List<Contacts_TeacherEntity> lstContacts_TeacherEntity = gson.fromJson(JSONStr, new TypeToken<List<Contacts_TeacherEntity>>(){}.getType());
            for (int i=0;i<lstContacts_TeacherEntity.size();i++){
                lstContacts_TeacherEntity.get(i).setOwn_User_ID(myApp.getMySharedPreference().getUserID());
                Contacts_TeacherEntity objContacts_TeacherEntity = db.getContacts_Teacher(myApp.getMySharedPreference().getUserID(),lstContacts_TeacherEntity.get(i).getTeacherID());
                if (objContacts_TeacherEntity ==null){
                    db.addContacts_Teacher(lstContacts_TeacherEntity.get(i));
                }
            }
        }
    }

    /**
     * Requests the signed-in user's own icon with user type 1, then one for every stored teacher
     * contact (type 1) and family contact (type 0). The contact lists come from the database, so
     * this must run after the contact tables are filled, which is why the startup chain calls it
     * last.
     */
    public  void downloadIcon(String Session_Key){
        synchronized (HttpLock) {
            getIcon(Session_Key, 1, myApp.getMySharedPreference().getUserID());
        }
        downloadTeacherIcon(Session_Key);
        downloadFamilyIcon(Session_Key);
    }



    /**
     * Reads the teacher list for the signed-in user and requests one icon per teacher; an empty
     * list requests nothing. HttpLock is taken per icon rather than around the loop, so other
     * threads can interleave between requests.
     */
    public void downloadTeacherIcon(String Session_Key){
        //得到所有老师
        List<Contacts_TeacherEntity> lstContacts_TeacherEntity = db.getContacts_TeacherList(myApp.getMySharedPreference().getUserID());
        for (int i=0;i<lstContacts_TeacherEntity.size();i++){
            synchronized (HttpLock) {
                getIcon(Session_Key, 1, lstContacts_TeacherEntity.get(i).getTeacherID());
            }
        }
    }

    /**
     * Uses user type 0 and each contact's user ID, which gives file names of the form
     * icon_0_<userID>.jpg.
     */
    public void downloadFamilyIcon(String Session_Key){
        //得到所有家长
        List<Contacts_FamilyEntity> lstContacts_FamilyEntity = db.getContacts_FamilyList(myApp.getMySharedPreference().getUserID());
        for (int i=0;i<lstContacts_FamilyEntity.size();i++){
            synchronized (HttpLock) {
                getIcon(Session_Key, 0, lstContacts_FamilyEntity.get(i).getUserID());
            }
        }
    }

    /**
     * Builds the icon URL and the file name from the same type and ID, so each user's icon maps to
     * one fixed file. Example: type 1, ID 42 and a 1080-pixel screen width give
     * &Size=1080&Target_ID=1_42 and the file icon_1_42.jpg in the app icon folder; a later
     * download for that user reuses the name. Errors and successes are only logged, and no caller
     * is told.
     */
    public void getIcon(String Session_Key,int UserType,int UserID){
        // The lock covers building the URL and the call to downloadAsyn; any work that call hands
        // off runs outside it.
        synchronized (HttpFileLock) {
            String Url = getImageUrl(HTTP_IMAGE_ICON, Session_Key) + "&Size=" + ToolUtils.getScreenWidth(mContext) + "&Target_ID=" + UserType + "_" + UserID;
            String FileName = "icon_" + UserType + "_" + UserID + ".jpg";
            OkHttpClientManager
                    .getDownloadDelegate()
                    .downloadAsyn(Url,
                            myApp.getMySharedPreference().getAppIconPath(),
                            FileName, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(final String response) {
                            LogUtil.e("MyHttpHandler2", "getIcon:" + response);

                        }
                    });
        }
    }

    /**
     * Fetches a URL and hands the trimmed body to the handler as a message with the given what,
     * with the string under the key "JSON". On error nothing is sent, so a handler waiting on this
     * what never hears back.
     */
    public void getHttpJson(String Url, final Handler handler, final int what){
        OkHttpClientManager.getAsyn(Url,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(final String response) {
                        Message msg = new Message();
                        msg.what = what;
                        Bundle data = new Bundle();
                        data.putString("JSON",response.trim());
                        msg.setData(data);
                        // The message is delivered on the handler's own looper thread; for
                        // mInitDataHandler that is the main thread.
                        handler.sendMessage(msg);
                    }
                });

    }

    /**
     * On success the handler receives an empty message with the given what and no data; failures
     * are only logged, so no message arrives.
     */
    public void downloadFile(String Url,String FileDir,String FileName,final Handler handler,final int what){
        OkHttpClientManager
                .getDownloadDelegate()
                .downloadAsyn(Url,
                        FileDir,
                        FileName,new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(final String response) {
                        handler.sendEmptyMessage(what);
                    }
                },null);
    }

    /**
     * Every outcome reaches the handler with the given what and a "Result" string. It holds the
     * trimmed reply on success, or "-1" when the upload fails in the callback or when postAsyn
     * itself throws IOException.
     */
    public void postFile(String Url, File file, String FileName, final Handler handler, final int what){
        try {
            OkHttpClientManager
                    .getUploadDelegate().postAsyn(Url,FileName,file,new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = what;
                    Bundle data = new Bundle();
                    data.putString("Result", "-1");
                    msg.setData(data);
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(final String response) {
                    Message msg = new Message();
                    msg.what = what;
                    Bundle data = new Bundle();
                    data.putString("Result",response.trim());
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            },null);
        } catch (IOException e) {
            // postAsyn can throw before any callback runs; this branch sends the same -1 message
            // so the caller still gets one reply.
            e.printStackTrace();
            Message msg = new Message();
            msg.what = what;
            Bundle data = new Bundle();
            data.putString("Result", "-1");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts the form parameters and replies to the handler as postFile does: the trimmed body
     * under "Result" on success, "-1" on failure.
     */
    public void postHttp(String Url, OkHttpClientManager.Param[] paramsGet, final Handler handler, final int what){
        OkHttpClientManager
                .postAsyn(Url, paramsGet, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = what;
                        Bundle data = new Bundle();
                        data.putString("Result", "-1");
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(final String response) {
                        Message msg = new Message();
                        msg.what = what;
                        Bundle data = new Bundle();
                        data.putString("Result", response.trim());
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                });
    }


    /**
     * Stores the reply through initCourse, but in the network callback rather than through
     * mInitDataHandler.
     */
    public void getCourse(String Session_Key) {
        String Url = getJSONUrl(HTTP_JSON_COURSE,
                Session_Key);
        OkHttpClientManager.getAsyn(Url,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(final String response) {
                        // Trimmed so that whitespace around a "null" or empty reply still matches
                        // the checks in initCourse.
                        initCourse(response.trim());
                    }
                });
    }
    /**
     * Stores profile fields straight from the callback. Unlike initUserInfo, it calls the
     * five-argument setUserInfo without the mobile and does not change the saved login name.
     */
    public void getUserInfo(String Session_Key) {
        String Url = getJSONUrl(HTTP_JSON_MYUSER_INFO,
                Session_Key);
        OkHttpClientManager.getAsyn(Url,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(final String response) {
                        // Empty replies and "null" in any letter case are ignored after trimming;
                        // a reply that is not a JSON object is logged and dropped.
                        if (response.trim().length()>0) {
                            if ("null".equals(response.trim().toLowerCase()))
                                return;
                            try {
                                JSONObject jsonObject = new JSONObject(response.trim());
                                db.setUserInfo(jsonObject.optInt("teacherID"),jsonObject.optString("teacherName"),jsonObject.optString("sex"),jsonObject.optString("personal_msg"),jsonObject.optString("teacherMobileShort"));
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }
                });
    }

    /**
     * Reports on the UI event bus with an HttpEvent whose first argument is 1. The payload is null
     * on a network error, a "null" reply or unparseable text, and the parsed list otherwise. An
     * empty reply posts nothing.
     */
    public void getCrsClass(String Session_Key){
        String Url = getJSONUrl(HTTP_JSON_CRSCLASS,
                Session_Key);
        OkHttpClientManager.getAsyn(Url,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        myApp.getUiEventBus().post(new HttpEvent(1, null));
                    }

                    @Override
                    public void onResponse(final String response) {
                        if (response.trim().length()>0) {
                            if ("null".equals(response.trim().toLowerCase())) {
                                myApp.getUiEventBus().post(new HttpEvent(1, null));
                                return;
                            }
                            LogUtil.e("JSON", response);
                            // A reply that Gson rejects is reported as an error.
                            List<CrsClassEntity> lstCrsClass = null;
                            try {
                                lstCrsClass = gson.fromJson(response.trim(), new TypeToken<List<CrsClassEntity>>() {
                                }.getType());
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            myApp.getUiEventBus().post(new HttpEvent(1, lstCrsClass));
                        }
                    }
                });
    }

    /**
     * Requests CommandID 8 and turns each array element into a selector item from memberName,
     * memberID and the two pinyin fields, posting the list with first argument 2. "[]" posts an
     * empty list. getString and getInt throw on a missing field, so one incomplete element makes
     * the catch post null for the whole list.
     */
    public void getAllTeacher(String Session_Key){
        String Url = getJSONUrl(8,
                Session_Key);
        OkHttpClientManager.getAsyn(Url,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        myApp.getUiEventBus().post(new HttpEvent(2, null));
                    }

                    @Override
                    public void onResponse(final String response) {
                        if (response.trim().length()>0) {
                            try {
                                if ("null".equals(response.trim().toLowerCase())) {
                                    myApp.getUiEventBus().post(new HttpEvent(2, null));
                                    return;
                                }
                                JSONArray jsonObjects = new JSONArray(response.trim());
                                List<SelectorItemsEntity> itemsEntities = new ArrayList<SelectorItemsEntity>();
                                for (int i=0;i<jsonObjects.length();i++){
                                    JSONObject jsonObject = (JSONObject)jsonObjects.get(i);
                                    SelectorItemsEntity selectorItemsEntity = new SelectorItemsEntity();
                                    selectorItemsEntity.setItemsText(jsonObject.getString("memberName"));
                                    selectorItemsEntity.setItemsValue(jsonObject.getInt("memberID"));
                                    selectorItemsEntity.setItemsPinyin(jsonObject.getString("memberName_PinYin"));
                                    selectorItemsEntity.setItemsPinyinIndex(jsonObject.getString("memberName_PinYin_Index"));
                                    itemsEntities.add(selectorItemsEntity);
                                }
                                myApp.getUiEventBus().post(new HttpEvent(2, itemsEntities));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                myApp.getUiEventBus().post(new HttpEvent(2, null));
                            }
                        }
                    }
                });
    }
    /**
     * Requests CommandID 9 and maps each group to text groupName, value groupID and memo
     * groupMemberCount, posting with first argument 3. Failures post null the same way as in
     * getAllTeacher.
     */
    public void getSchDepts(String Session_Key){
        String Url = getJSONUrl(9,
                Session_Key);
        OkHttpClientManager.getAsyn(Url,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        myApp.getUiEventBus().post(new HttpEvent(3, null));
                    }

                    @Override
                    public void onResponse(final String response) {
                        if (response.trim().length()>0) {
                            try {
                                if ("null".equals(response.trim().toLowerCase())) {
                                    myApp.getUiEventBus().post(new HttpEvent(3, null));
                                    return;
                                }
                                JSONArray jsonObjects = new JSONArray(response.trim());
                                List<SelectorItemsEntity> itemsEntities = new ArrayList<SelectorItemsEntity>();
                                for (int i=0;i<jsonObjects.length();i++){
                                    JSONObject jsonObject = (JSONObject)jsonObjects.get(i);
                                    SelectorItemsEntity selectorItemsEntity = new SelectorItemsEntity();
                                    selectorItemsEntity.setItemsText(jsonObject.getString("groupName"));
                                    selectorItemsEntity.setItemsValue(jsonObject.getInt("groupID"));
                                    // Android's org.json getString returns a numeric value as its
                                    // text, so the memo holds for example "12" whether the server
                                    // sends a number or a string.
                                    selectorItemsEntity.setItemsMemo(jsonObject.getString("groupMemberCount"));
                                    itemsEntities.add(selectorItemsEntity);
                                }
                                myApp.getUiEventBus().post(new HttpEvent(3, itemsEntities));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                myApp.getUiEventBus().post(new HttpEvent(3, null));
                            }
                        }
                    }
                });
    }
    /**
     * Same parsing as getSchDepts but for CommandID 10, posted with first argument 4, so only that
     * argument separates its event from the one getSchDepts posts.
     */
    public void getTeacherGroup(String Session_Key){
        String Url = getJSONUrl(10,
                Session_Key);
        OkHttpClientManager.getAsyn(Url,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        myApp.getUiEventBus().post(new HttpEvent(4, null));
                    }

                    @Override
                    public void onResponse(final String response) {
                        if (response.trim().length()>0) {
                            try {
                                if ("null".equals(response.trim().toLowerCase())) {
                                    myApp.getUiEventBus().post(new HttpEvent(4, null));
                                    return;
                                }
                                JSONArray jsonObjects = new JSONArray(response.trim());
                                List<SelectorItemsEntity> itemsEntities = new ArrayList<SelectorItemsEntity>();
                                for (int i = 0; i < jsonObjects.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) jsonObjects.get(i);
                                    SelectorItemsEntity selectorItemsEntity = new SelectorItemsEntity();
                                    selectorItemsEntity.setItemsText(jsonObject.getString("groupName"));
                                    selectorItemsEntity.setItemsValue(jsonObject.getInt("groupID"));
                                    selectorItemsEntity.setItemsMemo(jsonObject.getString("groupMemberCount"));
                                    itemsEntities.add(selectorItemsEntity);
                                }
                                myApp.getUiEventBus().post(new HttpEvent(4, itemsEntities));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                myApp.getUiEventBus().post(new HttpEvent(4, null));
                            }
                        }
                    }
                });
    }
    /**
     * Requests CommandID 11 and posts a Boolean with first argument 5; network errors and a "null"
     * reply post null instead.
     */
    public void validateSchoolAdmin(String Session_Key){
        String Url = getJSONUrl(11,
                Session_Key);
        OkHttpClientManager.getAsyn(Url,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        myApp.getUiEventBus().post(new HttpEvent(5, null));
                    }

                    @Override
                    public void onResponse(final String response) {
                        if (response.trim().length()>0) {
                            if ("null".equals(response.trim().toLowerCase())) {
                                myApp.getUiEventBus().post(new HttpEvent(5, null));
                                return;
                            }
                            // Boolean.valueOf is true only for "true" in any letter case, so
                            // "TRUE" gives true while "1" or any other text gives false.
                            boolean bResult = Boolean.valueOf(response.trim());
                            myApp.getUiEventBus().post(new HttpEvent(5, bResult));
                        }
                    }
                });
    }

    /**
     * Runs on the main looper, so each store step and the start of the next request happen on the
     * main thread in reply order. Each case stores one reply and then issues the next initData
     * call, giving the fixed order course (1), user info (6), teacher contacts (2), family
     * contacts (3), then icons. A what value without a case is ignored.
     */
    Handler mInitDataHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Example: initData(key, 1) sends GetJSON with CommandID=1; its reply arrives here
                // with what 1 and is stored by initCourse, and then initData(key, 6) fetches user
                // info.
                case MyHttpHandler.HTTP_JSON_COURSE://课程
                    initCourse(msg.getData().getString("JSON"));
                    // The session key is read again at each step, so a key changed mid-chain is
                    // used for the remaining requests.
                    initData(myApp.getMySharedPreference().getSessionKey(), MyHttpHandler.HTTP_JSON_MYUSER_INFO);
                    break;
                case MyHttpHandler.HTTP_JSON_MYUSER_INFO://用户信息
                    initUserInfo(msg.getData().getString("JSON"));
                    initData(myApp.getMySharedPreference().getSessionKey(), MyHttpHandler.HTTP_JSON_CONTACTS_TEACHER);
                    break;
                case MyHttpHandler.HTTP_JSON_CONTACTS_TEACHER://老师
                    initContacts_Teacher(msg.getData().getString("JSON"));
                    initData(myApp.getMySharedPreference().getSessionKey(), MyHttpHandler.HTTP_JSON_CONTACTS_FAMILY);
                    // send_TerminalReadied runs right after the family request is issued, before
                    // its reply is stored.
                    MyServerHandler.getInstance(mContext).send_TerminalReadied();
                    break;
                case MyHttpHandler.HTTP_JSON_CONTACTS_FAMILY://家长
                    initContacts_Family(msg.getData().getString("JSON"));
                    // Last step: icons are requested only after both contact tables have been
                    // refreshed, since the icon methods read their lists from the database.
                    downloadIcon(myApp.getMySharedPreference().getSessionKey());
                    break;
            }
        }
    };
}
