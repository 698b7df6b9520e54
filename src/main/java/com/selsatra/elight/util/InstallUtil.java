/*
 * Installs an APK through the system installer or uninstalls a package through a root shell.
 * checkInstallPermissionAndInstall is the entry point for installing. From Android 8.0 it first
 * needs the unknown-sources permission; without it, it opens the settings page and runs
 * hookCallback instead of installing. unInstall needs su on the device; it runs pm uninstall and
 * reports true once the shell output contains "success".
 */
package com.selsatra.elight.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.selsatra.elight.base.BaseActivity;
import com.selsatra.elight.base.OnCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InstallUtil {
    // 安装应用
    private static void installApk(Context context, String apkPath){
        File apkFile = new File(apkPath);
        // The toast goes through a BaseActivity cast, so context must be a BaseActivity on this
        // path.
        if(!apkFile.exists()){
            ((BaseActivity)context).showToast("安装文件不存在或被删除");
            return;
        }
        Uri uriForFile = null;
        // 创建不同的URI解析器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 第二个参数需要和清单文件中provider的属性一致
            uriForFile = FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".FileProvider",   apkFile);
        } else {
            // Below Android 7.0 a plain file URI is used; from 7.0 the FileProvider authority must
            // match the provider declared in the manifest.
            uriForFile = Uri.fromFile(apkFile);
        }
        // 创建Intent
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 授予临时读取URI的权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 非activity切勿忘了这行
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 设置文件的类型
        intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        // 启动Intent
        context.startActivity(intent);
    }

    // 判断是否有安装应用的权限
    public static void checkInstallPermissionAndInstall(Context context, String apkPath, OnCallback hookCallback){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Only API 26 and up gate installs on this per-app permission; older versions go
            // straight to installApk.
            if(context.getPackageManager().canRequestPackageInstalls()){
                installApk(context, apkPath);
            }else{
                Uri uri = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
                ((Activity)context).startActivityForResult(intent, 101);
                hookCallback.callback();
            }
        }else{
            installApk(context, apkPath);
        }
    }

    // 卸载app
    public static boolean unInstall(String packageName) {
        // Stays false for a rejected name, any exception, or output that never contains "success".
        boolean result = false;
        // 包名会拼接进root shell命令，只接受合法的包名字符
        if (packageName == null || !packageName.matches("[A-Za-z0-9_.]+")) {
            return result;
        }
        OutputStream os = null;
        InputStream is = null;
        try {
            Process process = Runtime.getRuntime().exec("su");
            os = process.getOutputStream();
            // The pattern check above admits only letters, digits, dots and underscores into this
            // command; the trailing "exit" ends the shell so its output closes and read returns
            // -1.
            String command = "pm uninstall  "+ packageName + "\n";
            os.write(command.getBytes());
            os.write("exit\n".getBytes());
            os.flush();
            is = process.getInputStream();
            byte[] buffer = new byte[256];
            while (true) {
                int readCount = is.read(buffer);
                if (readCount == -1) {
                    break;
                }
                String content = new String(buffer, 0, readCount);
                // Each 256-byte chunk is checked for "success" ignoring case, and reading stops at
                // the first match.
                if (content.trim().toLowerCase().contains("success")) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("Utils.unInstall(): ", e.getMessage());
        } finally {
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Log.e("Utils.unInstall(): ", e.getMessage());
            }
        }

        return result;
    }
}
