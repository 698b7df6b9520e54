package com.selsatra.elight.constant;

import android.Manifest;

/**
 * 常量
 */
public class Constant {
    // 启动时申请的权限（安装包下载到外部存储 ELightData）
    public static String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
