package com.branolor.woxiao_teacher.event;

/**
 * Socket state: 0 connected, 1 disconnected (reconnecting), 2 connect error (msg holds the text).
 */
public class SocketEvent extends MyServerEvent {
    private String msg;

    public SocketEvent(int what) {
        super(what);
    }

    public SocketEvent(int what, String msg) {
        super(what);
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
