package com.branolor.woxiao_teacher.event;

/**
 * Lets MainActivity tell the contacts tab to reload its lists or that it was shown.
 */
public interface ContactsFragmentListener {
    void onRefresh();

    void onActivityView();
}
