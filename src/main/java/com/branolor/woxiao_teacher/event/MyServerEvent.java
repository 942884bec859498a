package com.branolor.woxiao_teacher.event;

/**
 * Base of the events posted on the app's EventBuses; what tells the kind inside each subclass.
 */
public class MyServerEvent {
    public int what;

    public MyServerEvent(int what) {
        this.what = what;
    }

    public int getWhat() {
        return what;
    }
}
