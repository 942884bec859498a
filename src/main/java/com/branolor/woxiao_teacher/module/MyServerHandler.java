/*
 * Keeps one TCP connection to the messaging server. It owns a SocketClient and handles its
 * connect, disconnect, error and packet callbacks, turning them into EventBus events or
 * ProtocolHandler calls. Outgoing requests are built as protocol objects and written with
 * socketClient.send; these cover login, session connect, exit, chat, homework, notices, push
 * token, read receipts and heartbeats. Reconnection is started from three places that share the
 * onUse flag and the client's isOnLine state: the connectivity receiver, the disconnect callback
 * with its retry counter, and the heartbeat method. Each event passes through onEventBusHelper,
 * which chooses the UI bus, the service bus or a system notification based on which screen is
 * showing.
 */
package com.branolor.woxiao_teacher.module;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.MyBroadcastReceiver;
import com.branolor.woxiao_teacher.TaskService;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.emoji.FaceConversionUtil;
import com.branolor.woxiao_teacher.entity.Chat_HistoryEntity;
import com.branolor.woxiao_teacher.entity.HomeWorkEntity;
import com.branolor.woxiao_teacher.entity.NoticeEntity;
import com.branolor.woxiao_teacher.entity.Notice_ExtensionEntity;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.NetworkEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.event.SocketEvent;
import com.branolor.woxiao_teacher.net.SocketClient;
import com.branolor.woxiao_teacher.protocol.Connect;
import com.branolor.woxiao_teacher.protocol.Connect_Resp;
import com.branolor.woxiao_teacher.protocol.Exit;
import com.branolor.woxiao_teacher.protocol.Exit_Resp;
import com.branolor.woxiao_teacher.protocol.HomeWork;
import com.branolor.woxiao_teacher.protocol.HomeWrok_TeacherToFamily;
import com.branolor.woxiao_teacher.protocol.HomeWrok_TeacherToFamily_Resp;
import com.branolor.woxiao_teacher.protocol.IM_Deliver;
import com.branolor.woxiao_teacher.protocol.IM_Submit;
import com.branolor.woxiao_teacher.protocol.Login;
import com.branolor.woxiao_teacher.protocol.Login_Resp;
import com.branolor.woxiao_teacher.protocol.Message_Readed;
import com.branolor.woxiao_teacher.protocol.MsgFMTdeclare;
import com.branolor.woxiao_teacher.protocol.Notice_TeacherRecvFromSchool;
import com.branolor.woxiao_teacher.protocol.Notice_TeacherToFamily;
import com.branolor.woxiao_teacher.protocol.Notice_TeacherToFamily_Resp;
import com.branolor.woxiao_teacher.protocol.Notice_TeacherToTeacher;
import com.branolor.woxiao_teacher.protocol.Notice_TeacherToTeacher_Resp;
import com.branolor.woxiao_teacher.protocol.PacketHead;
import com.branolor.woxiao_teacher.protocol.Push_Token;
import com.branolor.woxiao_teacher.protocol.Push_Token_Resp;
import com.branolor.woxiao_teacher.protocol.Sequence;
import com.branolor.woxiao_teacher.protocol.TerminalReadied;
import com.branolor.woxiao_teacher.util.ActivityManagerUtils;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.ExtendInfoUtils;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.NetworkUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.Notifier;

import java.util.Date;

/**
 * Registered as the listener of its own SocketClient, so every socket callback below runs against
 * this instance's fields.
 */
public class MyServerHandler implements SocketClient.SocketClientListener {

    private final String TAG = "MyServerHandler";
    
    /**
     * Created lazily by getInstance. The Context passed on the first call is the one kept for the
     * rest of the process.
     */
    public static MyServerHandler self = null ; // 单例
    /**
     * Used as a monitor in onSocketClientDisconnect so that clearing mThread and calling
     * connectToServer happen as one block.
     */
    public static byte threadLock[] = new byte[0]; // 同步锁

    /**
     * The single client for the connection. Other members read and write its socket, isOnLine,
     * isAuth and isReConn fields directly.
     */
    public SocketClient socketClient;
    
    /**
     * Receives the parsed response packets that need more than forwarding an event, such as login,
     * connect, exit, chat delivery, homework and school notices.
     */
    public ProtocolHandler protocolHandler ;
    
    public Context ctx;
    /**
     * The thread running socketClient. It is replaced with a new Thread each time connectToServer
     * starts a connection and is set to null when the connection is closed.
     */
    private Thread mThread;
    // 网络状态:0 表示无网络
    public int networkType = -1;
     
    /**
     * Gates every automatic reconnection path: the connectivity receiver, the disconnect retry and
     * the heartbeat only reconnect while this is true. closeConnectServer clears it.
     */
    public boolean onUse = false; // 是否启用服务器的连接
    
    private AlarmManager alarmManager; 
    
    /**
     * Set to 1 after a status-1 push token reply triggers a resend, and reset to 0 by the next
     * reply. This prevents back-to-back resends.
     */
    private int sendPushTokenCount = 0;
    
    public MyApp myApp;
    
    /**
     * 构造器
     * @param ctx
     */
    public MyServerHandler(Context ctx){
        // The context is kept for the broadcast receiver, alarms, notifications, database helpers
        // and starting TaskService. All later calls depend on it.
        this.ctx=ctx;
        // The client is created with this handler as listener before anything else, because the
        // receiver registered next may call connectToServer right away.
        socketClient =new SocketClient("203.0.113.10", 9000,this);
        
        // Connectivity changes are delivered to netChangeBroadcastReceicer until finalize
        // unregisters it.
        ctx.registerReceiver(netChangeBroadcastReceicer, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        
        protocolHandler=new ProtocolHandler(ctx);
        myApp = MyApp.getInstance() ;
    }
    
    /**
     * 设置一个定时发送心跳包的定时器
     */
    public void setAlarm(){
        Intent intent =new Intent(ctx,MyBroadcastReceiver.class);
        intent.setAction("com.yimingkeji.xueyou.alarm");
        
        // Request code 0 together with the same component and action lets clearAlarm build an
        // equal PendingIntent. Without that match, cancel would not find this alarm.
        PendingIntent senderIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0); 
        long firstTime = SystemClock.elapsedRealtime();
        alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
       
        // Fires immediately, then every 300000 ms (5 minutes) of elapsed realtime, and wakes the
        // device if it is asleep.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,300000, senderIntent);
    
    }
    public void clearAlarm(){
        Intent intent =new Intent(ctx,MyBroadcastReceiver.class);
        intent.setAction("com.yimingkeji.xueyou.alarm");
        
        // The intent must match setAlarm's exactly in component, action and request code, or the
        // cancel below has no effect.
        PendingIntent senderIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0); 
        alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Called from send_Ative_Test once the stored session key is empty, so the repeating alarm
        // stops after logout.
        alarmManager.cancel(senderIntent);
    }
    
    public SocketClient getSocketClient(){
        return socketClient;
    }
    
    
    /**
     * 采用单例的方式获取MyServerHandler的实例
     * @param context
     * @return
     */
    public static MyServerHandler getInstance(Context context){
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from creating two handlers.
        if (self==null) {
            synchronized (MyServerHandler.class) {
                if (self==null) {
                    self=new MyServerHandler(context);
                }
            }
        }
        return self ;
    }
    
    @Override
    protected void finalize() throws Throwable {
        
        super.finalize();
        // Releases the connectivity receiver registered in the constructor when the handler is
        // collected.
        ctx.unregisterReceiver(netChangeBroadcastReceicer);
    }

    /**
     * 监听网络切换的广播接受者
     */
    private BroadcastReceiver netChangeBroadcastReceicer = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            // Other actions are ignored even though the receiver is only registered for this one.
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                LogUtil.d("BroadcastReceiver", "网络变化"+NetworkUtil.getNetWorkType(context)) ;
                
                LogUtil.e("NetWorkType","a:"+NetworkUtil.getNetWorkType(context));
                LogUtil.e("NetWorkType","b:"+networkType);
                // Acts only when the network type differs from the cached value. Repeated
                // broadcasts for the same network therefore do not trigger another reconnect.
                if( NetworkUtil.getNetWorkType(context) != networkType ){
                    networkType = NetworkUtil.getNetWorkType(context);

                    // This branch reconnects only when a network exists and the connection is
                    // wanted. The else branch covers both losing the network and onUse being
                    // false.
                    if(NetworkUtil.getNetWorkType(context) != NetworkUtil.NETWORK_NONE && onUse){
                         LogUtil.e("BroadcastReceiver","reconnect......");
                         //重连线
                         if(socketClient.socket!=null){//连接不为空  处于断开状态,则需手动关闭
                             LogUtil.e("BroadcastReceiver","socket!=null");
                             socketClient.socketClose();
                         }
                         else{
                             LogUtil.e("BroadcastReceiver","socket==null");   
                                // With no socket object, a fresh connection thread is started
                                // directly.
                                connectToServer();
                         }
                     }
                     else{
                        // Resets the client's state so isOnLine and isAuth no longer report a live
                        // session, then tells listeners with NetworkEvent(0).
                        socketClient.socket =null;
                        socketClient.isOnLine = false;
                        socketClient.isAuth = false;
                        onEventBusHelper(new NetworkEvent(0));
                     }
                }
                
            }
            
        }
    };
    
    /**
     * 当网络断开连接的时候会重连，但如果重连一定的次数后还是没有连接上，则要通知UI界面的变化
     */
    int reConnNum =0 ;

    
    /** 根据当前界面状态分发EventBus事件 */   
    public void onEventBusHelper(MyServerEvent event){
        
        // Routing depends on the foreground screen. On the login screen every event goes to the UI
        // bus. On the main screen each event type and what code has its own route. On any other
        // screen, events with what 3, 4, 8 or 12 raise a system notification, and all events go to
        // both buses.
        switch (ActivityManagerUtils.getActivityStatus(ctx)) {
            case ACTIVITY_LOGIN:
                myApp.getUiEventBus().post(event);
                break;
            // Event types other than SocketEvent, ServerEvent and NetworkEvent are not posted
            // anywhere while the main screen is showing.
            case ACTIVITY_MAIN:
                if(event instanceof SocketEvent){
                    myApp.getServiceEventBus().post(event);
                }else if(event instanceof ServerEvent){
                    // what 1 is the only ServerEvent sent to the service bus on the main screen.
                    // Every other what code goes to the UI bus.
                    if(event.getWhat() ==  1){
                        myApp.getServiceEventBus().post(event);
                    }
                    else if(event.getWhat() ==  3 || event.getWhat() ==  4 || 
                            event.getWhat() ==  12 ){
                        // Homework (3), notice (4) and school notice (12) play the message
                        // ringtone and show no notification while the main screen is up.
                        ToolUtils.getMsgRingtone(ctx);
                        myApp.getUiEventBus().post(event);
                    } else if( event.getWhat() == 8 ){
                        //收到聊天信息
                         ServerEvent tmpEvent = (ServerEvent)event;
                         Chat_HistoryEntity tmpChatEntity = (Chat_HistoryEntity)tmpEvent.getObj();

                         // Chat (8): while a chat screen is open, a message for another
                         // conversation gets a notification. A message for the open conversation
                         // only rings. Example: the open chat has target type 1 and ID 42; an
                         // incoming message with type 1 and ID 7 gets a notification.
                         if(ActivityManagerUtils.isChatActivity(ctx)){//在聊天页面中
                             // The message belongs to the open conversation only if both its
                             // target type and target user ID match the values stored on MyApp.
                             if(tmpChatEntity.getTargetType() != myApp.getCurrent_Chat_TargetType() || tmpChatEntity.getTarget_User_ID()!=myApp.getCurrent_Chat_TargetID()){//当前聊天的不是本人
                                 setNotification(tmpEvent);
                             }else{
                                 ToolUtils.getMsgRingtone(ctx);
                             }
                         }else{
                             ToolUtils.getMsgRingtone(ctx);
                         }
                        
                        myApp.getUiEventBus().post(event);
                    }
                    else
                        myApp.getUiEventBus().post(event);
                }else if(event instanceof NetworkEvent) {
                    myApp.getUiEventBus().post(event);
                }
                break;
            // Notifications are raised before posting, so they appear even if no subscriber on
            // either bus handles the event.
            default:
                if(event instanceof ServerEvent ){
                    
                    // These are exactly the what codes setNotification knows how to unpack. Any
                    // other code would give a notification with an empty title and body.
                    if(event.getWhat() == 3 || event.getWhat() == 4 
                            || event.getWhat() == 8 || event.getWhat() == 12 ){
                        ServerEvent tmpEvent = (ServerEvent)event;
                        setNotification(tmpEvent);
                    }
                    
                }
                
                myApp.getUiEventBus().post(event);
                myApp.getServiceEventBus().post(event);
                break;
        }
    }
    
    /**
     * 通知方法
     * @param tmpEvent
     */
    private void setNotification(ServerEvent tmpEvent){
        
        // Fallback notification ID, used only when the what code matches none of the cases below.
        // Each case replaces it with the message's own ID.
        int messageID = 2329;
        String title = "" ;
        String content = "" ;
        // Each what code carries a different payload type in getObj, so the cast in each case must
        // match the sender's event. A mismatch throws ClassCastException.
        switch (tmpEvent.getWhat()) {
            case 3:
                HomeWorkEntity tmpHomeWorkEntity = (HomeWorkEntity)tmpEvent.getObj();
                title = WoXiaoDbHelper.getInstance(ctx).getCourse(tmpHomeWorkEntity.getCourseID()).getCourseName();
                content = tmpHomeWorkEntity.getContent();
                messageID = (int) tmpHomeWorkEntity.getMsg_ID();
                break;
            case 4:
                NoticeEntity tmpNoticeEntity = (NoticeEntity)tmpEvent.getObj();
                title = "通知";
                content = tmpNoticeEntity.getContent();
                messageID = (int) tmpNoticeEntity.getMsg_ID();
                break;
            case 8:
                Chat_HistoryEntity tmpChatEntity = (Chat_HistoryEntity)tmpEvent.getObj();
                // Chat titles come from the database by target type: 0 looks up a family user
                // name, 1 a teacher name. Any other type leaves the title empty.
                if(tmpChatEntity.getTargetType() ==  0 ){//家长之间的消息
                     title = WoXiaoDbHelper.getInstance(ctx).getFamilyUserName(tmpChatEntity.getOwn_User_ID(),tmpChatEntity.getTarget_User_ID());
                }else if(tmpChatEntity.getTargetType() == 1 ){//老师之间的消息
                    title = WoXiaoDbHelper.getInstance(ctx).getTeacherName(tmpChatEntity.getOwn_User_ID(), tmpChatEntity.getTarget_User_ID());
                }
                content = tmpChatEntity.getMSG();
                messageID = (int) tmpChatEntity.getMsg_ID();
                break;
            case 12:
                Notice_TeacherRecvFromSchool noticeFromSchool = (Notice_TeacherRecvFromSchool)tmpEvent.getObj();
                // The school notice keeps its category in a JSON extension string. Its type name
                // becomes the notification title, and the message text becomes the body.
                Gson gson = new Gson() ;
                Notice_ExtensionEntity noticeExtension = 
                        gson.fromJson(noticeFromSchool.getExtension(), Notice_ExtensionEntity.class);
                
                title = noticeExtension.getTypeName();
                content = noticeFromSchool.getMSG();
                messageID = (int) noticeFromSchool.getMSG_ID();
                break;
            default:
                break;
        }
        
        // The long message ID is narrowed to int for the notification ID. Emoji codes in the
        // content are converted to expression text before display.
        Notifier.setmNotificationManager(ctx, messageID, title, 
                FaceConversionUtil.getInstace().getExpressionString(ctx, content) );
    }
    
    /**
     * 连接服务器的方法
     */
    public void connectToServer(){
        
        // Stores the current network type so the connectivity receiver compares later broadcasts
        // against the state at connect time.
        networkType = NetworkUtil.getNetWorkType(ctx);//记录网络状态
        
        // When offline, a new client thread is started. When already online, the method instead
        // checks whether the server has gone silent too long.
        if( !socketClient.isOnLine ){ //如果未连接
            if(mThread == null ){
                mThread = new Thread(socketClient);
            }
            
            try {
                // Blocks the calling thread for half a second before a new client thread is
                // started.
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtil.e("ConnectToServer", "mThread:"+(mThread==null?"null":"not null") ); 
            LogUtil.e("ConnectToServer", "mThread isAlive:"+(mThread==null?"null":mThread.isAlive()+"") ); 
            if(mThread!=null){
                // A new Thread wrapping the same socketClient Runnable is created and started.
                mThread = new Thread(socketClient) ;
                mThread.start();
            }
                
        }else{
            // The last message time is written in onSocketClientMessageRecv for every packet
            // received. An empty value means nothing has been received yet, so no timeout check is
            // made.
            String lastMessageTime_Str = myApp.getMySharedPreference().getLastMessageTime().trim();
            
            if( !"".equals(lastMessageTime_Str) ){
                //现在时间
                Date date_now = DateUtils.getStringToDate(DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss") ;
                //上次信息时间
                Date date_before = DateUtils.getStringToDate(lastMessageTime_Str, "yyyy-MM-dd HH:mm:ss");
                
                // Difference in whole minutes, using integer division. Example: last packet
                // 10:00:00, now 10:06:30, gives 390000 ms / 60000 = 6.
                long setDiff = (date_now.getTime()-date_before.getTime())/(60*1000); //分钟差
                // Over 5 minutes without any packet (6 minutes or more, after truncation) closes
                // the socket so the disconnect path can reconnect. A gap of 5 minutes 59 seconds
                // gives 5 and keeps the connection.
                if(setDiff > 5){
                    LogUtil.d(TAG, "connectToServer timeout reconnect......");
                    socketClient.socketClose();
                }
            }
        
            
        }
        
    }
    
    /**
     * 断开与服务器连接的方法(通常是在退出系统时用)
     */
    public void closeConnectServer(){
        // onUse is cleared before closing, so the disconnect callback that follows takes its
        // no-reconnect branch and does not reopen the connection.
        onUse = false;
        socketClient.Close();
        LogUtil.i(TAG, "服务器连接已断开"+Thread.currentThread().getId());
        
        // Dropping the thread reference lets the next connectToServer start from a fresh thread.
        mThread=null;
    }

    @Override
    public void onSocketClientException(String errorMessage) {
        // 如果尚未在线,则发送一个错误的消息
        if(!socketClient.isOnLine){
            // Errors are reported only before the connection is up. After that, failures reach
            // listeners through the disconnect path.
            onEventBusHelper(new SocketEvent(2, errorMessage));
        } 
    }

    @Override
    public void onSocketClientConnected() {
        // 如果连接成功,则重连的次数要变回成0
        LogUtil.i(TAG, "socket 连接成功");
        // A successful connect resets the retry budget, so a later drop again gets its full set of
        // reconnect attempts.
        reConnNum=0;
        onEventBusHelper(new SocketEvent(0));     
    }

    @Override
    public void onSocketClientDisconnect() {
        // Reconnects while the connection is wanted, still offline and reConnNum is 0 to 4, so at
        // most five attempts in a row. On the sixth disconnect the else branch gives up and resets
        // the counter.
        if( onUse && reConnNum <=4 &&  !socketClient.isOnLine){
            //重连线
            LogUtil.i(TAG, "socket 断开  重连");
            
            // Marks the client as reconnecting before the new connection thread starts.
            socketClient.isReConn=true;
            // Clearing mThread and reconnecting under the shared lock stops overlapping disconnect
            // callbacks from interleaving the two steps.
            synchronized (threadLock) {
                mThread = null ;
                connectToServer();
            }
            
            // Checked before the increment, so NetworkEvent(1) is posted on the second attempt in
            // a row, when reConnNum is 1.
            if(reConnNum ==1){
                //如果重新连接1次后还是没连接上的话
                //通知UI预示当前连接出现异常
                onEventBusHelper(new NetworkEvent(1));
            }
            reConnNum++;
            //通知UI界面显示该提示
            onEventBusHelper(new SocketEvent(1));
            
        }else{
            //如果在不可重连的情况下，必须通知UI界面
            onEventBusHelper(new NetworkEvent(0));
            // Giving up clears the socket reference, so a later connectivity change takes the
            // connectToServer path rather than closing a dead socket.
            socketClient.socket = null ;
            reConnNum =0;
        }
    }

    @Override
    public void onSocketClientMessageRecv(byte[] inBytes_array) {
        // The header is parsed first to read the command ID. Every packet then updates the stored
        // last-message time that connectToServer uses for its 5-minute silence check.
        PacketHead head = new PacketHead(inBytes_array);
        LogUtil.e(TAG, "onSocketClientMessageRecv commandid:"+head.getCommandID()); 
        
        //记录最后收到信息的时间
        myApp.getMySharedPreference().setLastMessageTime(
                DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
        
        switch (head.getCommandID()) {
            case 2:
                    protocolHandler.login_Resp(new Login_Resp(inBytes_array));
                break;
            case 12:
                    protocolHandler.login_Exit_Resp(new Exit_Resp(inBytes_array));
                    
                break;
            case 15:
                    protocolHandler.im_Deliver_Resp(new IM_Deliver(inBytes_array));
                break;
            case 4:
                    protocolHandler.connect_Resp(new Connect_Resp(inBytes_array));
                 break;
            case 5:
                    LogUtil.d(TAG, "心跳包回应....") ;
                    // The heartbeat reply resets the count of unanswered heartbeats used in
                    // send_Ative_Test.
                    activeNum = 0 ;
                 break;
            case 63:
                    Notice_TeacherToTeacher_Resp notice_TeacherToTeacher_Resp = new Notice_TeacherToTeacher_Resp(inBytes_array);
                    // Send results for teacher notices (7), family notices (6) and homework (5)
                    // are forwarded as ServerEvents carrying the server's status.
                    onEventBusHelper( new ServerEvent( 7, notice_TeacherToTeacher_Resp.getStatus() ) );
                 break;
                 
            case 64:
                protocolHandler.notice_MessageHandler(new Notice_TeacherRecvFromSchool(inBytes_array));
            	break;
            case 23:
                protocolHandler.homework_MessageHandler(new HomeWork(inBytes_array));
                break;
            case 28:
                    Notice_TeacherToFamily_Resp notice_TeacherToFamily_Resp = new Notice_TeacherToFamily_Resp(inBytes_array);
                    onEventBusHelper( new ServerEvent( 6, notice_TeacherToFamily_Resp.getStatus() ) );
                 break;
            case 26:
                    HomeWrok_TeacherToFamily_Resp homeWrok_TeacherToFamily_Resp = new HomeWrok_TeacherToFamily_Resp(inBytes_array);
                    onEventBusHelper( new ServerEvent( 5, homeWrok_TeacherToFamily_Resp.getStatus() ) ); 
                 break;
            case 66:
            		// This command starts TaskService with the stored user ID as the "userId"
            		// extra.
            		Intent intent = new Intent(ctx, TaskService.class);
                    intent.putExtra("userId",MyApp.getInstance().getMySharedPreference().getUserID());
                    ctx.startService(intent); 
            	break ;
            case 30 :
            		Push_Token_Resp push_Token_Resp = new Push_Token_Resp(inBytes_array) ;
            		// A status-1 reply triggers one resend of the push token, and the counter
            		// blocks a second one. Example: first reply status 1 with count 0 resends and
            		// sets count to 1. The next reply, with any status, resets count to 0.
            		if(push_Token_Resp.getStatus() == 1 && sendPushTokenCount <= 0){
            			sendPushTokenCount = 1 ;
            			//发送客户端推送标识
            			send_Push_Token( myApp.getMySharedPreference().getLoginName().trim() );
            		}else{
            			sendPushTokenCount = 0 ;
            		}
            		
            	break ;
                 
            default:
                break;
        }
        
    }

    
   /** 发送登录请求  */
    public void login(String userName, String password ){
            // Login sends the credentials with the OS version, app version, the constant 1 and the
            // extend info. The reply arrives as command 2 and goes to ProtocolHandler.login_Resp.
            Login login = new Login(userName, password, ToolUtils.getOSVersion(), 
                     ToolUtils.getAPPVersion(ctx), 1, ExtendInfoUtils.getInstance(ctx).getExtendInfo());
            socketClient.send(login.getBytes());
        
    }
    
    /** 认证  */
    public void login_Connect(String sessionKey){
            
        LogUtil.e(TAG, "Connect packet send ..." );
        
        // Authenticates an existing session by key instead of by credentials. The reply arrives as
        // command 4 and goes to connect_Resp.
        Connect connect = new Connect(sessionKey, ToolUtils.getOSVersion(), 
                ToolUtils.getAPPVersion(ctx), 1, ExtendInfoUtils.getInstance(ctx).getExtendInfo());
        socketClient.send(connect.getBytes());
        
    }
    
    /** 发送登出请求 */
    public void login_Exit(String sessionKey){
 
        // The exit packet is sent before the connection is closed below, while the socket is still
        // open to carry it.
        Exit exit = new Exit(sessionKey);
        socketClient.send(exit.getBytes());
        
            
        // Clearing the session key also makes the next send_Ative_Test cancel the heartbeat alarm.
        myApp.getMySharedPreference().setSessionKey("");
        myApp.getMySharedPreference().setUserID(0);
        
        // closeConnectServer clears onUse, so the disconnect that follows does not trigger a
        // reconnect.
        closeConnectServer();//关闭与服务器的连接
        onEventBusHelper(new ServerEvent(2));
    }
 
    
    /********************聊天发送SUMMIT**********************/
    /**
     * 发送聊天的消息
     * @param senderID
     * @param receiverID
     * @param messageContent
     */
    public void send_IM_Submit(int senderID,int receiverID,String messageContent){
            LogUtil.e(TAG, ""+senderID + receiverID + " is msg:" + messageContent);
            
            // The session key is read from preferences at send time. This timestamp uses "yyyyMMdd
            // HH:mm:ss", unlike the "yyyy-MM-dd HH:mm:ss" format used elsewhere in this handler.
            IM_Submit im_Submit=new IM_Submit(1,senderID,myApp.getMySharedPreference().getSessionKey(), 
            receiverID, MsgFMTdeclare.MessageFormate.UTF8, messageContent, DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"),"");
            socketClient.send(im_Submit.getBytes());
    }
    

    
    /**
     * 心跳句，以便检测有没有连接断开
     */
    private int activeNum =0 ;
    public void send_Ative_Test(){
    
        LogUtil.i(TAG, "send_Ative_Test");

        // Without a session key there is nothing to keep alive, so the repeating alarm is
        // cancelled and nothing is sent.
        if ("".equals(myApp.getMySharedPreference().getSessionKey().trim())) {
            ///如果SessionKey为空的话,则清除定时器
            clearAlarm();
        }else{
            //心跳超过2次未回应则关闭连接
            if(activeNum>2){
                // Each sent heartbeat adds 1 and each reply resets the count to 0. Example: with
                // no replies, calls send at counts 0, 1 and 2, reaching 3; the next call sees 3 >
                // 2, resets the count and closes the socket.
                activeNum=0;
                socketClient.socketClose();
            }else if( this.onUse && socketClient.isOnLine){
                // A heartbeat is a bare packet header with no body; the server's reply is handled
                // as command 5.
                PacketHead packetHead = new PacketHead(0, 5, 1);
                socketClient.send(packetHead.getBytes());
                LogUtil.i(TAG, "send");
                activeNum++;
             
            }
            else if(this.onUse && !socketClient.isOnLine){
                
                LogUtil.d(TAG, "send_Ative_Test reconnect......");
                // Wanted but offline: the counter is reset and the socket closed so the disconnect
                // path can reconnect.
                activeNum = 0 ;
                socketClient.socketClose();
            }
            else{
                LogUtil.i(TAG, "nothing");
            }
            
        }
        
    }
    
    /**
     * 发送作业
     * @param sessionKey
     * @param courseId
     * @param classId
     * @param destType
     * @param title
     * @param content
     * @param expire
     */
    public void send_HomeWork(String sessionKey, int courseId,int classId,int destType,String title,
            String content,String expire) {
        // Both homework overloads send the content as UTF-8. They differ only in the extra
        // extension string passed to the packet. The result arrives as command 26.
        HomeWrok_TeacherToFamily homeWrok_TeacherToFamily = new HomeWrok_TeacherToFamily(sessionKey,
                MsgFMTdeclare.MessageFormate.UTF8, courseId, classId, destType, title, content, expire);
        socketClient.send(homeWrok_TeacherToFamily.getBytes());
    }
    
    /**
     * 带扩展属性的作业发送
     * @param sessionKey
     * @param courseId
     * @param classId
     * @param destType
     * @param title
     * @param content
     * @param expire
     * @param extension
     */
    public void send_HomeWork(String sessionKey, int courseId, int classId,int destType,String title, 
    		String content, String expire, String extension) {
    	// Same as the overload above, with an extension string added to the homework packet.
    	HomeWrok_TeacherToFamily homeWrok_TeacherToFamily = new HomeWrok_TeacherToFamily(sessionKey,
                MsgFMTdeclare.MessageFormate.UTF8, courseId, classId, destType, title, content, expire, extension);
        socketClient.send(homeWrok_TeacherToFamily.getBytes());
	}
    
    /**
     * 发送通知给家长
     * @param sessionKey
     * @param classId
     * @param title
     * @param content
     * @param expire
     * @param extension1
     * @param extension2
     */
    public void send_Notice( String sessionKey, int classId, String title, String content, String expire, 
            String extension1, String extension2) {
        
            // Family notices are sent as UTF-8, and the server's result comes back as command 28
            // with ServerEvent 6.
            Notice_TeacherToFamily notice_TeacherToFamily = new Notice_TeacherToFamily(sessionKey,
                    MsgFMTdeclare.MessageFormate.UTF8, classId, title, content, expire, 
                    extension1, extension2);
            socketClient.send(notice_TeacherToFamily.getBytes());
    }
    
    /**
     * 发送带类型的通知给家长
     * @param sessionKey
     * @param classId
     * @param title
     * @param content
     * @param expire
     * @param extension1
     * @param extension2
     * @param noticeType
     */
    public void send_Notice( String sessionKey, int classId, String title, String content, String expire, 
            String extension1, String extension2,String noticeType) {
        
            // Same as the overload above, with a notice type added to the packet.
            Notice_TeacherToFamily notice_TeacherToFamily = new Notice_TeacherToFamily(sessionKey,
                    MsgFMTdeclare.MessageFormate.UTF8, classId, title, content, expire, 
                    extension1, extension2,noticeType);
            socketClient.send(notice_TeacherToFamily.getBytes());
    }
    
    /**
     * 发送通知给老师
     * @param sessionKey
     * @param familyId
     * @param title
     * @param groupChat_id
     * @param content
     * @param expire
     * @param timing
     * @param extension
     */
    public void send_TeacherNotice( String sessionKey, int familyId, String title, int groupChat_id,
    		String content, String expire, String timing, String extension) {
  
    	// Teacher notices include a group chat ID and a timing value. The result comes back as
    	// command 63 with ServerEvent 7.
    	Notice_TeacherToTeacher notice_TeacherToTeacher = new Notice_TeacherToTeacher(sessionKey,
                MsgFMTdeclare.MessageFormate.UTF8, familyId, title, groupChat_id, 
                content, expire, timing, extension);
        socketClient.send(notice_TeacherToTeacher.getBytes());
    }
    
    /**
     * 发送带类型的通知给老师
     * @param sessionKey
     * @param familyId
     * @param title
     * @param groupChat_id
     * @param content
     * @param expire
     * @param timing
     * @param extension
     * @param noticeType
     */
    public void send_TeacherNotice( String sessionKey, int familyId, String title, int groupChat_id,
    		String content, String expire, String timing, String extension,String noticeType) {
  
    	// Same as the overload above, with a notice type added to the packet.
    	Notice_TeacherToTeacher notice_TeacherToTeacher = new Notice_TeacherToTeacher(sessionKey,
                MsgFMTdeclare.MessageFormate.UTF8, familyId, title, groupChat_id, 
                content, expire, timing, extension,noticeType);
        socketClient.send(notice_TeacherToTeacher.getBytes());
    }
    
    /**
     * 发送教师准备就绪消息
     */
    public void send_TerminalReadied (){
    	// Uses the session key stored in preferences rather than one passed in, so it must be
    	// called after login has saved a key.
    	TerminalReadied terminalReadied = new TerminalReadied(myApp.getMySharedPreference().getSessionKey()) ; 
        socketClient.send(terminalReadied.getBytes());
    }
    
    /**
     * 添加回执
     * @param client_MSG_ID 消息客户端
     */
    public void addStatusReport(String client_MSG_ID){
        // Hands the client message ID to ProtocolHandler, which manages receipts.
        protocolHandler.addStatusReport(client_MSG_ID);
    }
    
    /**
     * 客户端推送标识上传
     */
    public void send_Push_Token( String loginName ){
       // Sends the current session key, the trimmed login name and the constant 1. Command 30
       // replies may trigger one resend of this packet.
       Push_Token push_Token = new Push_Token( myApp.getMySharedPreference().getSessionKey(),
    		   loginName.trim(),
    		   1
    		);
       socketClient.send(push_Token.getBytes());
   
    }
    
    /**
     * 通知服务器已读了xxx消息
     * @param msg_id
     * @param targetType
     */
    public void send_Message_Readed(long msg_id,int targetType){
    	// Each receipt takes a value from Sequence.getOne() along with the message ID and its
    	// target type.
    	Message_Readed messageReaded = new Message_Readed(msg_id,targetType,Sequence.getOne());
        socketClient.send(messageReaded.getBytes());
    }
}
