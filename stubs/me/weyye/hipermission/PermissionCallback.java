/*
 * Stand-in for the HiPermission library (me.weyye.hipermission, not served): the callback that
 * reports the outcome of a permission request.
 */
package me.weyye.hipermission;

import java.io.Serializable;

public interface PermissionCallback extends Serializable {
    /** 用户没有允许全部权限就关掉了 */
    void onClose();

    /** 全部权限已允许 */
    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
