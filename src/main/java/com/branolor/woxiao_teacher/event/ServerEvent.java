package com.branolor.woxiao_teacher.event;

/**
 * A result from the IM server: 0 login reply, 1 connect result, 2 logged out, 3 homework,
 * 4 school notice, 5/6/7 send results, 8 chat message, 9 contact downloaded, 10 status report,
 * 11 subscriptions refreshed, 12 custom notice. obj carries the payload.
 */
public class ServerEvent extends MyServerEvent {
    private Object obj;

    public ServerEvent(int what) {
        super(what);
    }

    public ServerEvent(int what, Object obj) {
        super(what);
        this.obj = obj;
    }

    public Object getObj() {
        return obj;
    }
}
