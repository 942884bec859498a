package com.branolor.woxiao_teacher.event;

/**
 * Lets MainActivity tell the messages tab to reload or to show the network state.
 */
public interface MessagesFragmentListener {
    void onRefresh();

    void onNetWorkStatus(int status);
}
