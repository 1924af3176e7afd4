/*
 * Holds shared string values that name the outcomes of a permission request.
 */
package com.tortetec.LuckyCam;

public interface PermissionConstant {
    String PERMISSION_FAIL ="permission fail";
    String PERMISSION_SUCCESS = "permission success";
    /**
     * 禁止弹出权限请求框
     */
    String PERMANENTLY_REFUSE = "permanently refuse";
}
