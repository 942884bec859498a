package com.branolor.woxiao_teacher.entity;

/**
 * The "extension" of a custom notice: its type, the type's display name and icon, and the page it opens.
 */
public class Notice_ExtensionEntity {
    private String type;
    private String typeName;
    private String iconUrl;
    private String toUrl;

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getToUrl() {
        return toUrl;
    }
}
