package com.branolor.woxiao_teacher.entity.subscription;

import java.util.ArrayList;
import java.util.List;

/**
 * One menu item of a subscription: type 1 fetches the article package targetValue, type 2 opens the URL targetValue. A top item may hold sub-items.
 */
public class FunctionMenuEntity {
    private String title;
    private int type;
    private String targetValue;
    private List<FunctionMenuEntity> subMenu;

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public List<FunctionMenuEntity> getSubMenu() {
        if (subMenu == null) {
            subMenu = new ArrayList<FunctionMenuEntity>();
        }
        return subMenu;
    }
}
