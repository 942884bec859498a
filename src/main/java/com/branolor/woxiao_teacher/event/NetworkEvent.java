package com.branolor.woxiao_teacher.event;

/**
 * Network state for the UI: 0 no network, 1 connecting, 2 online.
 */
public class NetworkEvent extends MyServerEvent {

    public NetworkEvent(int what) {
        super(what);
    }
}
