package com.selsatra.elight.cache;

/**
 * 登录后的临时数据（仅内存）
 */
public class TempCache {
    // 所在部门 TDI_ID、TDI_NAME
    public static String deptId;
    public static String deptName;
    // 版权信息 CopyRight
    public static String copyright;
}
