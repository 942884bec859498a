package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

/**
 * One section (grade) of the school; cu_SectName is its custom name and may be null.
 */
public class SectEntity implements Serializable {
    private int sectID;
    private int appSectID;
    private String sectName;
    private String cu_SectName;

    public int getSectID() {
        return sectID;
    }

    public int getAppSectID() {
        return appSectID;
    }

    public String getSectName() {
        return sectName;
    }

    public String getCu_SectName() {
        return cu_SectName;
    }
}
