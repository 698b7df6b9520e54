/*
 * Static fields hold the current user for the whole process; getUserInfo copies all of them except
 * pwd into a new JSON object on each call.
 */
package com.selsatra.elight.cache;

import com.alibaba.fastjson.JSONObject;

/**
 * 当前登录用户。loginId/pwd由Config保存并在Config.init时恢复，其余字段来自登录接口。
 */
public class UserInfo {
    // 登录账号、密码
    public static String loginId;
    public static String pwd;
    // TUI_ID、TUI_NAME、TDI_NAME、TUI_SEX
    public static String tuiId;
    public static String name;
    public static String deptName;
    public static String sex;

    // 个人信息（"我的"页面展示）
    public static JSONObject getUserInfo() {
        // Fields not yet set go in as null.
        JSONObject info = new JSONObject();
        info.put("loginId", loginId);
        info.put("tuiId", tuiId);
        info.put("name", name);
        info.put("deptName", deptName);
        info.put("sex", sex);
        return info;
    }
}
