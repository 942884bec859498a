package com.branolor.woxiao_teacher.event;

/**
 * Result of a web API call posted by MyHttpHandler; what is the request kind, obj the parsed data
 * (null on error).
 */
public class HttpEvent extends MyServerEvent {
    private Object obj;

    public HttpEvent(int what, Object obj) {
        super(what);
        this.obj = obj;
    }

    public Object getObj() {
        return obj;
    }
}
