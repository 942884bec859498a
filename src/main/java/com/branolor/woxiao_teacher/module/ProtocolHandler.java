/*
 * Applies decoded server packets to local state for the signed-in account. Login, connect and exit
 * replies set the socket's auth flag, the session key and user ID in shared preferences, the
 * stored user row and the alarm. Incoming chats, homework and school notices are checked for
 * duplicates by message ID, saved with a list row, answered over the socket with a result code (0
 * or 1), and announced as a ServerEvent. A chat from a sender not yet stored as a contact is not
 * saved: the contact is downloaded first and the reply is sent from the download callback.
 * MyServerHandler and WoXiaoDbHelper are reached as singletons through ctx on every call.
 */
package com.branolor.woxiao_teacher.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Chat_HistoryEntity;
import com.branolor.woxiao_teacher.entity.Chat_ListEntity;
import com.branolor.woxiao_teacher.entity.Custom_NoticeEntity;
import com.branolor.woxiao_teacher.entity.Custom_Notice_ListEntity;
import com.branolor.woxiao_teacher.entity.HomeWorkEntity;
import com.branolor.woxiao_teacher.entity.NoticeEntity;
import com.branolor.woxiao_teacher.entity.Notice_ExtensionEntity;
import com.branolor.woxiao_teacher.entity.UserEntity;
import com.branolor.woxiao_teacher.event.NetworkEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.protocol.Connect_Resp;
import com.branolor.woxiao_teacher.protocol.Exit_Resp;
import com.branolor.woxiao_teacher.protocol.HomeWork;
import com.branolor.woxiao_teacher.protocol.HomeWork_Resp;
import com.branolor.woxiao_teacher.protocol.IM_Deliver;
import com.branolor.woxiao_teacher.protocol.IM_Deliver_Resp;
import com.branolor.woxiao_teacher.protocol.Login_Resp;
import com.branolor.woxiao_teacher.protocol.Notice_TeacherRecvFromSchool;
import com.branolor.woxiao_teacher.protocol.Notice_TeacherRecvFromSchool_Resp;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.util.okhttp.OkHttpClientManager;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * ServerEvent codes posted here: 0 login, 1 connect, 2 exit, 3 homework, 4 plain notice, 8 chat, 9
 * contact downloaded, 10 status report row, 12 notice with extension.
 */
public class ProtocolHandler {
    private final String TAG = "ProtocolHandler";
    /**
     * Passed to every MyServerHandler, WoXiaoDbHelper and MyHttpHandler lookup made here.
     */
    private Context ctx;
    private MyApp myApp;

    public ProtocolHandler(Context ctx) {
        this.ctx = ctx;
        myApp = MyApp.getInstance();
    }

    /**
     * Status 0 takes the success path; any other status closes the connection and clears the
     * alarm. Both paths post ServerEvent 0 carrying the whole response.
     */
    public void login_Resp(Login_Resp login_Resp) {
        LogUtil.d(TAG, "loginstatus:" + login_Resp.getStatus());
        if (login_Resp.getStatus() == 0) {
            MyServerHandler.getInstance(ctx).getSocketClient().isAuth = true;
            WoXiaoDbHelper dbHelper = WoXiaoDbHelper.getInstance(ctx);
            myApp.getMySharedPreference().setSessionKey(login_Resp.getSession_Key());
            // The user ID must be saved before addStatusReport and the folder path below, because
            // both read it back from preferences rather than from login_Resp.
            myApp.getMySharedPreference().setUserID(login_Resp.getUserID());
            UserEntity userEntity = new UserEntity();

            userEntity.setUserID(login_Resp.getUserID());
            userEntity.setSession_Key(login_Resp.getSession_Key());
            userEntity.setLoginStatus(1);
            // Mobile comes from the login name already in preferences, and the password is always
            // stored as an empty string.
            userEntity.setMobile(myApp.getMySharedPreference().getLoginName());
            userEntity.setPassword("");

            // Upsert: a null lookup inserts a new user row, otherwise the existing row is
            // overwritten with login status 1 and the new session key.
            if (dbHelper.getUsers(userEntity.getUserID()) == null) {
                dbHelper.addUsers(userEntity);
            } else {
                dbHelper.setUsers(userEntity);
            }

            this.addStatusReport("");

            //创建APP对应的目录
            if (ToolUtils.existSDcard()) {
                // Example: app path "/a" and user 42 give "/a/42/icon"; nothing is created when no
                // SD card is present.
                String UserIDFilePath = myApp.getMySharedPreference().getAppSDCardPath() + "/" + userEntity.getUserID();
                String IconFilePath = UserIDFilePath + "/icon";
                ToolUtils.createFolder(IconFilePath);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //收集用户的基础资料
                    MyHttpHandler httpHandler = new MyHttpHandler(ctx);
                    httpHandler.initData(myApp.getMySharedPreference().getSessionKey(), MyHttpHandler.HTTP_JSON_COURSE);
                }
            }).start();
            // The alarm is cleared before it is set again, so each successful login starts from a
            // freshly set alarm.
            MyServerHandler.getInstance(ctx).clearAlarm();
            MyServerHandler.getInstance(ctx).setAlarm();
            MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(0, login_Resp));
        } else {
            MyServerHandler.getInstance(ctx).closeConnectServer();
            MyServerHandler.getInstance(ctx).clearAlarm();
            LogUtil.d(TAG, "登录失败断连接");
            MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(0, login_Resp));
        }
    }

    /**
     * Unlike login_Resp, the user ID is not taken from this reply; the one saved by an earlier
     * login is reused. Status 0 also binds the push account and sends the push token. ServerEvent
     * 1 with the status is posted whatever the status is.
     */
    public void connect_Resp(Connect_Resp connect_Resp) {
        LogUtil.d(TAG, "loginstatus:" + connect_Resp.getStatus());
        if (connect_Resp.getStatus() == 0) {
            MyServerHandler.getInstance(ctx).getSocketClient().isAuth = true;
            WoXiaoDbHelper dbHelper = WoXiaoDbHelper.getInstance(ctx);
            myApp.getMySharedPreference().setSessionKey(connect_Resp.getSession_Key());
            myApp.bindAliyunPushAccount(myApp.getMySharedPreference().getLoginName().trim());
            MyServerHandler.getInstance(ctx).send_Push_Token(myApp.getMySharedPreference().getLoginName().trim());

            UserEntity userEntity = new UserEntity();
            userEntity.setUserID(myApp.getMySharedPreference().getUserID());
            userEntity.setSession_Key(connect_Resp.getSession_Key());
            userEntity.setLoginStatus(1);
            userEntity.setMobile(myApp.getMySharedPreference().getLoginName());
            userEntity.setPassword("");

            if (dbHelper.getUsers(userEntity.getUserID()) == null) {
                dbHelper.addUsers(userEntity);
            } else {
                dbHelper.setUsers(userEntity);
            }

            MyServerHandler.getInstance(ctx).clearAlarm();
            MyServerHandler.getInstance(ctx).setAlarm();

            // On success only, NetworkEvent 2 is posted before the ServerEvent at the end of the
            // method.
            MyServerHandler.getInstance(ctx).onEventBusHelper(new NetworkEvent(2));
        } else {
            // A failed connect wipes the session: an empty key and user ID 0, the same values
            // login_Exit_Resp writes.
            myApp.getMySharedPreference().setSessionKey("");
            myApp.getMySharedPreference().setUserID(0);

            MyServerHandler.getInstance(ctx).closeConnectServer();
            MyServerHandler.getInstance(ctx).clearAlarm();
            LogUtil.d(TAG, "登录失败断连接");
        }
        MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(1, Integer.valueOf(connect_Resp.getStatus())));
    }

    /**
     * The exit status is not checked: the push account is unbound, the session cleared, the
     * connection closed and the alarm cleared in every case. The status is only passed on in
     * ServerEvent 2.
     */
    public void login_Exit_Resp(Exit_Resp exit_Resp) {
        myApp.unbindAliyunPushAccount();
        myApp.getMySharedPreference().setSessionKey("");
        myApp.getMySharedPreference().setUserID(0);

        MyServerHandler.getInstance(ctx).closeConnectServer();
        MyServerHandler.getInstance(ctx).clearAlarm();
        MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(2, Integer.valueOf(exit_Resp.getStatus())));
    }

    /**
     * 下载联系人
     */
    public void downloadContacts(final int targetType, final int targetID, final IM_Deliver_Resp im_deliver_resp) {
        // The class-wide lock serializes building and submitting the request across all
        // ProtocolHandler instances; the callbacks below are only registered inside it.
        synchronized (ProtocolHandler.class) {
            final MyHttpHandler httpHandler = new MyHttpHandler(ctx);
            // urlPath stays "" for any targetType other than 0 or 1; im_Deliver_Resp only calls
            // this method with 0 or 1.
            String urlPath = "";
            if (targetType == 0) {
                // Example: targetType 0 and targetID 77 append "&UserID=77" to the family-contact
                // URL; type 1 appends "&TeacherID=77" to the teacher URL instead.
                urlPath = MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_CONTACTS_SINGLE_FAMILY, myApp.getMySharedPreference().getSessionKey()) + "&UserID=" + targetID;
            } else if (targetType == 1) {
                urlPath = MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_CONTACTS_SINGLE_TEACHER, myApp.getMySharedPreference().getSessionKey()) + "&TeacherID=" + targetID;
            }
            OkHttpClientManager.getAsyn(urlPath, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    // A failed request still sends the prepared reply. The contact stays missing,
                    // and the chat message that triggered the download was never stored.
                    MyServerHandler.getInstance(ctx).getSocketClient().send(im_deliver_resp.getBytes());
                }

                @Override
                public void onResponse(String response) {
                    // A real body is stored as a family or teacher contact to match targetType.
                    // Then the icon is fetched and ServerEvent 9 is posted so views can reload
                    // contacts.
                    if (!"null".equals(response)) {
                        if (targetType == 0) {
                            httpHandler.addContacts_Family(response);
                        } else if (targetType == 1) {
                            httpHandler.addContacts_Teacher(response);
                        }
                        httpHandler.getIcon(myApp.getMySharedPreference().getSessionKey(), targetType, targetID);
                        MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(9));
                    }
                    // The deferred reply goes out from onResponse and onError, and it is sent even
                    // when the body is the literal "null". In that case no contact is stored, and
                    // result 1 is reported.
                    MyServerHandler.getInstance(ctx).getSocketClient().send(im_deliver_resp.getBytes());
                }
            });
        }

    }

    /**
     * 解析聊天内容
     */
    public void im_Deliver_Resp(IM_Deliver im_deliver) {
        // Duplicates are detected per receiving user (Target_UserID) and Msg_ID. A duplicate is
        // answered with result 0 and nothing is written or posted.
        WoXiaoDbHelper dbHelper = WoXiaoDbHelper.getInstance(ctx);
        if (dbHelper.checkMsgID_Chat_History(im_deliver.getTarget_UserID(), im_deliver.getMsg_ID())) {
            //消息ID重复
            IM_Deliver_Resp im_deliver_resp = new IM_Deliver_Resp(im_deliver.getMsgIDBytes(), 0, im_deliver.getHead().getSequenceID());
            MyServerHandler.getInstance(ctx).getSocketClient().send(im_deliver_resp.getBytes());
            return;
        } else {
            LogUtil.e("IM_Deliver", "MsgID:" + im_deliver.getMsg_ID() + " SeqID:" + im_deliver.getHead().getSequenceID());
        }
        //消息不重复继续操作
        //先检查是否存在联系人

        if (im_deliver.getSourceType() == 0) {
            if (dbHelper.getContacts_Family(myApp.getMySharedPreference().getUserID(), im_deliver.getFrom_UserID()) == null) {
                //没有联系人
                this.downloadContacts(im_deliver.getSourceType(), im_deliver.getFrom_UserID(), new IM_Deliver_Resp(im_deliver.getMsgIDBytes(), 1, im_deliver.getHead().getSequenceID()));
                return;
            }
        } else if (im_deliver.getSourceType() == 1) {
            if (dbHelper.getContacts_Teacher(myApp.getMySharedPreference().getUserID(), im_deliver.getFrom_UserID()) == null) {
                //没有联系人
                this.downloadContacts(im_deliver.getSourceType(), im_deliver.getFrom_UserID(), new IM_Deliver_Resp(im_deliver.getMsgIDBytes(), 1, im_deliver.getHead().getSequenceID()));
                return;
            }
        }

        // Rows are stored from the receiver's side: own is the message's target user, and target
        // is the sender.
        Chat_HistoryEntity chatHistoryEntity = new Chat_HistoryEntity();
        chatHistoryEntity.setOwn_User_ID(im_deliver.getTarget_UserID());
        chatHistoryEntity.setTarget_User_ID(im_deliver.getFrom_UserID());
        chatHistoryEntity.setTargetType(im_deliver.getSourceType());
        chatHistoryEntity.setMSG_Type(im_deliver.getMsg_SendType());
        chatHistoryEntity.setTarget_UserName("");
        // Type 0 keeps the text itself and type 1 keeps only the image ID. Any other send type
        // leaves MSG unset in the history row.
        if (im_deliver.getMsg_SendType() == 0) {
            chatHistoryEntity.setMSG(im_deliver.getMsg());
        } else if (im_deliver.getMsg_SendType() == 1) {
            // Example: app path "/a", user 42, source type 0 and sender 77 give
            // "/a/42/ChatImg/077", since type and ID are joined with no separator.
            String path = myApp.getMySharedPreference().getAppSDCardPath().trim()
                    + "/" + myApp.getMySharedPreference().getUserID()
                    + "/ChatImg/" + chatHistoryEntity.getTargetType() + chatHistoryEntity.getTarget_User_ID();
            ToolUtils.createFolder(path);
            Bitmap bmp = BitmapFactory.decodeByteArray(im_deliver.getImageMSG(), 0, im_deliver.getImageMSG().length);
            Bitmap croppedBmp = ToolUtils.cropChatImageToBitmap(myApp.getApplicationContext(), bmp);
            String imageFileName = im_deliver.getImageID() + ".jpg";
            // The JPEG is written only if imageID + ".jpg" resolves inside path. For an ID such as
            // "../x" no file is saved, yet the history row still records the ID.
            if (isInsideFolder(path, imageFileName)) {
                ToolUtils.SaveImageToJPEG(croppedBmp, path, imageFileName, 100);
            }
            chatHistoryEntity.setMSG(im_deliver.getImageID());
            // Only the decoded bitmap is recycled here; croppedBmp is the one passed to the save
            // call.
            bmp.recycle();
        }
        // InOut is 1 for every message stored by this method.
        chatHistoryEntity.setInOut(1);
        // The same sDate is stored twice: as text in "yyyy-MM-dd HH:mm:ss" form and as epoch
        // milliseconds from getStringToDate(...).getTime().
        chatHistoryEntity.setSDate(DateUtils.getDateToString(im_deliver.getsDate(), "yyyy-MM-dd HH:mm:ss"));
        chatHistoryEntity.setMsg_ID(im_deliver.getMsg_ID());
        chatHistoryEntity.setsDate2(DateUtils.getStringToDate(im_deliver.getsDate(), "yyyy-MM-dd HH:mm:ss").getTime());
        dbHelper.addChat_History(chatHistoryEntity);

        Chat_ListEntity chat_ListEntity = new Chat_ListEntity();
        chat_ListEntity.setOwn_User_ID(chatHistoryEntity.getOwn_User_ID());
        chat_ListEntity.setTarget_User_ID(chatHistoryEntity.getTarget_User_ID());
        chat_ListEntity.setTargetType(chatHistoryEntity.getTargetType());
        chat_ListEntity.setHaveNew(1);
        // Type 0 previews the text, type 1 shows "[图片]" and type 2 shows "[语音]". Other types leave
        // the preview unset.
        if (chatHistoryEntity.getMSG_Type() == 0) {
            chat_ListEntity.setPreviewMSG(chatHistoryEntity.getMSG());
        } else if (chatHistoryEntity.getMSG_Type() == 1) {
            chat_ListEntity.setPreviewMSG("[图片]");
        } else if (chatHistoryEntity.getMSG_Type() == 2) {
            chat_ListEntity.setPreviewMSG("[语音]");
        }
        chat_ListEntity.setLastDateTime(DateUtils.getDateToString(chatHistoryEntity.getSDate(), "yyyy-MM-dd HH:mm:ss"));
        chat_ListEntity.setsDate2(chatHistoryEntity.getsDate2());

        // Upsert keyed by owner, sender and source type: a positive count updates the existing
        // chat-list row and zero inserts a new one.
        if (dbHelper.CheckChat_List(chatHistoryEntity.getOwn_User_ID(), chatHistoryEntity.getTarget_User_ID(), chatHistoryEntity.getTargetType()) > 0) {
            dbHelper.updateChat_List(chat_ListEntity);
        } else {
            dbHelper.addChat_List(chat_ListEntity);
        }

        // The success reply goes out only after both database writes. ServerEvent 8 then carries
        // the saved history entity.
        IM_Deliver_Resp im_deliver_resp = new IM_Deliver_Resp(im_deliver.getMsgIDBytes(), 0, im_deliver.getHead().getSequenceID());
        MyServerHandler.getInstance(ctx).getSocketClient().send(im_deliver_resp.getBytes());
        MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(8, chatHistoryEntity));
    }

    /**
     * Both paths are made canonical first, so "." and ".." segments and symlinks are resolved
     * before the check. Appending the separator stops a sibling from matching: base "/a/b" does
     * not accept "/a/bc/x". A name that resolves to the base itself, such as "" or ".", also
     * returns false. Any IOException returns false.
     */
    private boolean isInsideFolder(String folder, String fileName) {
        try {
            File base = new File(folder).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Keeps one chat-list row of type 4 whose owner and target are both the current preference
     * user ID. The preview is fixed text and the time is the current time. The event is posted
     * straight to the UI event bus instead of through MyServerHandler.
     */
    public void addStatusReport(String messageID) {
        WoXiaoDbHelper dbHelper = WoXiaoDbHelper.getInstance(ctx);
        Chat_ListEntity chat_ListEntity = new Chat_ListEntity();
        chat_ListEntity.setOwn_User_ID(myApp.getMySharedPreference().getUserID());
        chat_ListEntity.setTarget_User_ID(myApp.getMySharedPreference().getUserID());
        chat_ListEntity.setTargetType(4);
        chat_ListEntity.setHaveNew(1);
        chat_ListEntity.setPreviewMSG("[已发送的通知与状态报告]");
        chat_ListEntity.setLastDateTime(DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
        chat_ListEntity.setsDate2(new Date().getTime());

        if (dbHelper.CheckChat_List(chat_ListEntity.getOwn_User_ID(), chat_ListEntity.getOwn_User_ID(), 4) > 0) {
            dbHelper.updateChat_List(chat_ListEntity);
        } else {
            dbHelper.addChat_List(chat_ListEntity);
        }
        myApp.getUiEventBus().post(new ServerEvent(10));
    }

    /**
     * 处理作业消息
     */
    public void homework_MessageHandler(HomeWork homeWork) {
        // Duplicates are detected per preference user ID and Msg_ID. A duplicate is answered with
        // result 0 and nothing is stored or posted.
        WoXiaoDbHelper dbHelper = WoXiaoDbHelper.getInstance(ctx);
        //检查消息是否重复
        if (dbHelper.checkMsgID_Homework(myApp.getMySharedPreference().getUserID(), homeWork.getMsg_ID())) {
            HomeWork_Resp homeWork_resp = new HomeWork_Resp(homeWork.getMsgIDBytes(), 0, homeWork.getSequenceID());
            MyServerHandler.getInstance(ctx).getSocketClient().send(homeWork_resp.getBytes());
            return;
        }
        //消息不重复继续操作
        HomeWorkEntity homeWorkEntity = new HomeWorkEntity();
        homeWorkEntity.setOwn_User_ID(myApp.getMySharedPreference().getUserID());
        // School and student names are trimmed before they are stored; the message content is
        // stored as received.
        homeWorkEntity.setSchoolName(homeWork.getSchoolName().trim());
        homeWorkEntity.setSectID(homeWork.getSectID());
        homeWorkEntity.setCourseID(homeWork.getCourseID());
        homeWorkEntity.setStudName(homeWork.getStudName().trim());
        homeWorkEntity.setContent(homeWork.getMSG());
        homeWorkEntity.setsDate(DateUtils.getDateToString(homeWork.getsDate(), "yyyy-MM-dd HH:mm:ss"));
        homeWorkEntity.setTeacherID(homeWork.getSend_UserID());
        homeWorkEntity.setReaded(0);
        homeWorkEntity.setMsg_ID(homeWork.getMsg_ID());
        homeWorkEntity.setsDate2(DateUtils.getStringToDate(homeWork.getsDate(), "yyyy-MM-dd HH:mm:ss").getTime());
        //保存作业并更新聊天列表

        boolean state = true;
        int resultCode = 0;
        // Both writes share one try. If addHomeWork succeeds but the chat-list write throws, the
        // homework row stays saved and the reply still carries result 1.
        try {
            dbHelper.addHomeWork(homeWorkEntity);
            Chat_ListEntity chat_ListEntity = new Chat_ListEntity();

            chat_ListEntity.setOwn_User_ID(homeWorkEntity.getOwn_User_ID());
            // Homework rows in the chat list are keyed by course ID with target type 3, so one
            // course keeps a single row that each new homework overwrites.
            chat_ListEntity.setTarget_User_ID(homeWorkEntity.getCourseID());
            chat_ListEntity.setTargetType(3);
            chat_ListEntity.setHaveNew(1);
            chat_ListEntity.setPreviewMSG(homeWorkEntity.getContent());
            chat_ListEntity.setLastDateTime(DateUtils.getDateToString(homeWorkEntity.getsDate(), "yyyy-MM-dd HH:mm:ss"));
            chat_ListEntity.setsDate2(homeWorkEntity.getsDate2());

            if (dbHelper.CheckChat_List(homeWorkEntity.getOwn_User_ID(), homeWorkEntity.getCourseID(), 3) > 0) {
                dbHelper.updateChat_List(chat_ListEntity);
            } else {
                dbHelper.addChat_List(chat_ListEntity);
            }
        } catch (Exception ex) {
            state = false;
        }

        // Any exception caught above maps to result 1; otherwise the result is 0.
        if (state) {
            resultCode = 0;
        } else {
            resultCode = 1;
        }
        HomeWork_Resp homeWork_resp = new HomeWork_Resp(homeWork.getMsgIDBytes(), resultCode, homeWork.getSequenceID());
        MyServerHandler.getInstance(ctx).getSocketClient().send(homeWork_resp.getBytes());//返回解析结果

        // ServerEvent 3 is posted after the reply, even when the result was 1.
        MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(3, homeWorkEntity));
    }

    /**
     * 处理学校通知消息
     */
    public void notice_MessageHandler(Notice_TeacherRecvFromSchool notice_message) {
        // Duplicates are detected per preference user ID and MSG_ID and answered with result 0.
        // Otherwise a positive extension length stores a custom notice and updates its notice
        // list, and zero stores a plain notice and updates the chat list.
        WoXiaoDbHelper dbHelper = WoXiaoDbHelper.getInstance(ctx);
        //检查消息是否重复
        if (dbHelper.checkMsgID_Notice(myApp.getMySharedPreference().getUserID(), notice_message.getMSG_ID())) {
            //重复的返回
            Notice_TeacherRecvFromSchool_Resp notice_teacherRecvFromSchool_resp = new Notice_TeacherRecvFromSchool_Resp(notice_message.getMsgIDBytes(), 0, notice_message.getSequenceID());
            MyServerHandler.getInstance(ctx).getSocketClient().send(notice_teacherRecvFromSchool_resp.getBytes());
            return;
        }

        //消息不重复继续操作
        //判断消息是否带有扩展信息
        if (notice_message.getExtension_length() > 0) {
            Custom_NoticeEntity custom_noticeEntity = new Custom_NoticeEntity();
            custom_noticeEntity.setOwn_User_ID(myApp.getMySharedPreference().getUserID());
            custom_noticeEntity.setSend_UserName(notice_message.getSend_UserName());
            custom_noticeEntity.setContent(notice_message.getMSG());
            custom_noticeEntity.setsDate(DateUtils.getDateToString(notice_message.getsDate(), "yyyy-MM-dd HH:mm:ss"));
            custom_noticeEntity.setReaded(0);
            custom_noticeEntity.setMsg_ID(notice_message.getMSG_ID());
            custom_noticeEntity.setsDate2(DateUtils.getStringToDate(notice_message.getsDate(), "yyyy-MM-dd HH:mm:ss").getTime());
            custom_noticeEntity.setImageIDs(notice_message.getImageIDs());

            Gson gson = new Gson();
            // Parsing sits outside the try below, so an exception from fromJson leaves this method
            // before any reply is sent or event posted.
            Notice_ExtensionEntity notice_extensionEntity = gson.fromJson(notice_message.getExtension(), Notice_ExtensionEntity.class);
            custom_noticeEntity.setType(notice_extensionEntity.getType());
            custom_noticeEntity.setToUrl(notice_extensionEntity.getToUrl());

            boolean state = true;
            int resultCode = 0;
            try {
                dbHelper.addCustomNotice(custom_noticeEntity);

                Custom_Notice_ListEntity custom_notice_listEntity = new Custom_Notice_ListEntity();
                custom_notice_listEntity.setOwn_User_ID(custom_noticeEntity.getOwn_User_ID());
                custom_notice_listEntity.setType(notice_extensionEntity.getType());
                custom_notice_listEntity.setTypeName(notice_extensionEntity.getTypeName());
                custom_notice_listEntity.setIconUrl(notice_extensionEntity.getIconUrl());
                custom_notice_listEntity.setHaveNew(1);
                custom_notice_listEntity.setPreviewMSG(custom_noticeEntity.getContent());
                custom_notice_listEntity.setLastDateTime(DateUtils.getDateToString(custom_noticeEntity.getsDate(), "yyyy-MM-dd HH:mm:ss"));
                custom_notice_listEntity.setsDate2(custom_noticeEntity.getsDate2());

                // Custom notice list rows are keyed by owner and extension type: each type keeps
                // one row, and its preview and time are replaced by the latest notice.
                if (dbHelper.checkCustomNoticeList(custom_noticeEntity.getOwn_User_ID(), custom_noticeEntity.getType()) > 0) {
                    dbHelper.updateCustom_Notice_List(custom_notice_listEntity);
                } else {
                    dbHelper.addCustom_Notice_List(custom_notice_listEntity);
                }
            } catch (Exception ex) {
                state = false;
            }

            if (state) {
                resultCode = 0;
            } else {
                resultCode = 1;
            }
            Notice_TeacherRecvFromSchool_Resp notice_teacherRecvFromSchool_resp = new Notice_TeacherRecvFromSchool_Resp(notice_message.getMsgIDBytes(), resultCode, notice_message.getSequenceID());
            MyServerHandler.getInstance(ctx).getSocketClient().send(notice_teacherRecvFromSchool_resp.getBytes());//返回解析结果
            // ServerEvent 12 carries the raw protocol message rather than the saved entity.
            MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(12, notice_message));
        }
        //正常通知
        else {
            NoticeEntity noticeEntity = new NoticeEntity();
            noticeEntity.setOwn_User_ID(myApp.getMySharedPreference().getUserID());
            noticeEntity.setSend_UserName(notice_message.getSend_UserName());
            noticeEntity.setContent(notice_message.getMSG());
            noticeEntity.setsDate(DateUtils.getDateToString(notice_message.getsDate(), "yyyy-MM-dd HH:mm:ss"));
            noticeEntity.setReaded(0);
            noticeEntity.setMsg_ID(notice_message.getMSG_ID());
            noticeEntity.setsDate2(DateUtils.getStringToDate(notice_message.getsDate(), "yyyy-MM-dd HH:mm:ss").getTime());
            noticeEntity.setImageIDs(notice_message.getImageIDs());

            boolean state = true;
            int resultCode = 0;
            try {
                dbHelper.addNotice(noticeEntity);

                Chat_ListEntity chat_list_entity = new Chat_ListEntity();
                chat_list_entity.setOwn_User_ID(noticeEntity.getOwn_User_ID());
                // Plain notices share one chat-list row of type 2 whose target is the owner
                // itself, as with the status-report row.
                chat_list_entity.setTarget_User_ID(noticeEntity.getOwn_User_ID());
                chat_list_entity.setTargetType(2);
                chat_list_entity.setHaveNew(1);
                chat_list_entity.setPreviewMSG(noticeEntity.getContent());
                chat_list_entity.setLastDateTime(DateUtils.getDateToString(noticeEntity.getsDate(), "yyyy-MM-dd HH:mm:ss"));
                chat_list_entity.setsDate2(noticeEntity.getsDate2());
                if (dbHelper.CheckChat_List(noticeEntity.getOwn_User_ID(), noticeEntity.getOwn_User_ID(), 2) > 0) {
                    dbHelper.updateChat_List(chat_list_entity);
                } else {
                    dbHelper.addChat_List(chat_list_entity);
                }
            } catch (Exception ex) {
                state = false;
            }
            if (state) {
                resultCode = 0;
            } else {
                resultCode = 1;
            }
            // The same result mapping as the custom branch applies: 0 when both writes succeed, 1
            // when either throws. In that case the notice row may already be saved.
            Notice_TeacherRecvFromSchool_Resp notice_teacherRecvFromSchool_resp = new Notice_TeacherRecvFromSchool_Resp(notice_message.getMsgIDBytes(), resultCode, notice_message.getSequenceID());
            MyServerHandler.getInstance(ctx).getSocketClient().send(notice_teacherRecvFromSchool_resp.getBytes());//返回解析结果
            // ServerEvent 4 carries the NoticeEntity and is posted whatever the result code.
            MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(4, noticeEntity));
        }
    }
}
