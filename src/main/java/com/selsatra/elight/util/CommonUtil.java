/*
 * Static helpers for formatting, parameter handling and launching. They convert dp to pixels,
 * format relative times and file sizes, compare version strings and derive avatar text. Other
 * helpers open an app by type code, building H5 URLs with URL-encoded query strings, or turn
 * "k=v&k=v" strings into maps. Some map builders replace ${username}, ${password} and ${auth}
 * placeholders with values from UserInfo and Config, and some Base64 the result. The rest check
 * installed packages, route push taps through MainActivity and convert drawables to bitmaps. No
 * state is kept here; shared data is read from AppInfo, UserInfo and Config.
 */
package com.selsatra.elight.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.application.App;
import com.selsatra.elight.base.BaseActivity;
import com.selsatra.elight.base.OnCallback;
import com.selsatra.elight.cache.AppInfo;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.cache.UserInfo;
import com.selsatra.elight.main.MainActivity;
import com.selsatra.elight.news.NewsDetailActivity;
import com.selsatra.elight.worktable.Html5Activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class CommonUtil {
    /**
     * 屏幕适配dp转px公式
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel before the int cast truncates; e.g. 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 时间戳转换为日期
     */
    public static String getTimeStr(long timestamp) {
        Date date = new Date();
        // Elapsed milliseconds; a timestamp in the future gives a negative value and takes the
        // first branch.
        long that = date.getTime() - timestamp;
        if (that < 60 * 1000) {//1min
            return "刚刚";
        } else if (that < 60 * 60 * 1000) {//1h
            // Long division already truncates, so floor changes nothing; e.g. 150000 ms gives
            // 150000/60/1000 = 2 minutes.
            return (int) Math.floor(((that / 60 / 1000))) + "分钟前";
        } else if (that < 24 * 60 * 60 * 1000){//24h
            return (int) Math.floor(((that / 60 / 60 / 1000))) + "小时前";
        } else {
            Date before = new Date(timestamp);
            // Calendar years are compared in the default time zone, so dates from this year omit
            // the year.
            if (date.getYear() == before.getYear()) {
                return new SimpleDateFormat("MM-dd HH:mm").format(before);
            } else {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(before);
            }
        }
    }


    /**
     * 文件大小
     */
    public static String getSizeStr(long size) {
        // Sizes are truncated, not rounded, to two decimals; e.g. 1536 gives 1.5KB, 1048576 gives
        // 1.0MB, and anything below 1024 (including negatives) prints raw bytes.
        if(size >= 1024 && size < 1024*1024){
            return Math.floor(size / 1024D * 100) / 100 + "KB";
        }else if(size >= 1024*1024){
            return Math.floor(size / 1024D / 1024D * 100) / 100 + "MB";
        }else{
            return size + "B";
        }
    }

    /**
     * 对比app版本大小
     * @return 1表示v2比v1新比大，0表示一样，-1表示v1比v2大或者无效
     */
    public static int compareVersion(String v1, String v2) {
        int result = 0;

        // Letters are stripped so "v1.2.3" compares as "1.2.3"; any other non-digit left in a
        // segment makes parseInt fail.
        v1 = v1.replaceAll("[a-zA-Z]", "");
        v2 = v2.replaceAll("[a-zA-Z]", "");

        String[] v1Arr = v1.split("\\.");
        String[] v2Arr = v2.split("\\.");

        // Only the shared leading segments are compared; the first unequal pair decides the
        // result.
        int arrSize = v1Arr.length <= v2Arr.length ? v1Arr.length : v2Arr.length;

        for (int i = 0; i < arrSize; i++) {
            int v1Bit;
            int v2Bit;
            try {
                v1Bit = Integer.parseInt(v1Arr[i]);
                v2Bit = Integer.parseInt(v2Arr[i]);
            } catch (NumberFormatException e) {
                // A non-numeric or empty segment, e.g. from "1..2", returns -1, the same value as
                // v1 being newer.
                return -1;
            }

            if (v1Bit < v2Bit) {
                result = 1;
                break;
            }else if(v1Bit == v2Bit){
                continue;
            }else{
                result = -1;
                break;
            }
        }

        // When all shared segments are equal, the longer version counts as newer; e.g. v1 "1.2"
        // and v2 "1.2.1" give 1.
        if(result == 0){
            if(v1Arr.length < v2Arr.length) {
                result = 1;
            }else if(v1Arr.length > v2Arr.length){
                result = -1;
            }
        }

        return result;

    }

    /**
     * 跳转到应用
     * @param appType 应用类型 //01 环信 02 H5 03 android本地应用
     * @param code 应用id、地址或包名
     * @param name 应用名称或包名.包名.ActivityName
     * @param param 应用参数
     */
    public static void openApp(BaseActivity context, String appType, String code, String name, HashMap<String, String> param, OnCallback errorCallback){
        // Unknown type codes fall through every branch and nothing happens.
        if ("01".equals(appType)) {//环信内应用
            MCActivityUtil.openApp(context, code, param);
        } else if ("02".equals(appType)) {//h5
            Intent webViewPage = new Intent();
            webViewPage.setClass(context, Html5Activity.class);
            Bundle webViewParam = new Bundle();

            String extra = getParamStr(param);

            if (code.indexOf("?") >= 0) {
                if (!"".equals(extra)) code += "&" + extra;
            } else {
                if (!"".equals(extra)) code += "?" + extra;
            }

            webViewParam.putString("url", code);
            webViewParam.putString("title", name);
            webViewPage.putExtras(webViewParam);
            context.startActivity(webViewPage);
        } else if ("03".equals(appType)) {//android本地应用
            // Here code is the package and name the full activity class; param must not be null,
            // unlike the H5 branch, where getParamStr accepts null.
            if (isApkInstalled(context, code)) {
                Intent intent = new Intent();
                ComponentName cn = new ComponentName(code, name);
                intent.setComponent(cn);
                // NEW_TASK starts the other app's activity in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
                context.startActivity(intent);
            } else {
                context.showToast("该应用已被卸载");
                // The scan runs over the whole list, so if several entries share the code, only
                // the last one is removed. errorCallback runs only when an entry was found and
                // deleted.
                int findApp = -1;
                for(int i = 0; i < AppInfo.appList.size(); i++){
                    if(code.equals(AppInfo.appList.getJSONObject(i).getString("code"))){
                        findApp = i;
                    }
                }
                if(findApp != -1){
                    AppInfo.delApp(AppInfo.appList.getJSONObject(findApp).getString("id"));
                    if(errorCallback != null) errorCallback.callback();
                }
            }
        }
    }


    /**
     * 参数生成字符串
     * 将HashMap中的参数转换为k1=v1&k2=v2的字符串（值经URL编码）
     */
    public static String getParamStr(HashMap<String, String> param) {

        String extra = "";

        // Pairs follow HashMap iteration order, which is unspecified; only values are URL-encoded,
        // keys are inserted as they are.
        if (param != null && param.entrySet().size() > 0) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                if ("".equals(extra)) {
                    extra += entry.getKey() + "=" + Uri.encode(entry.getValue());
                } else {
                    extra += "&" + entry.getKey() + "=" + Uri.encode(entry.getValue());
                }
            }
        }

        return extra;
    }


    /**
     * 参数生成键值对
     * 将字符串k1=v1&k2=v2的字符串转换为HashMap<String,String>
     */
    public static HashMap<String, String> getParam(String params){
        HashMap<String, String> result = new HashMap<String, String>();

        if (!TextUtils.isEmpty(params)){
            // Pieces without "=" are skipped; the split limit of 2 keeps later "=" in the value,
            // so "t=a=b" maps t to "a=b". Values are not URL-decoded, and a repeated key keeps its
            // last value.
            String[] str = params.split("&");
            for(int i = 0; i < str.length; i++){
                if(str[i].contains("=")){
                    result.put(str[i].split("=", 2)[0], str[i].split("=", 2)[1]);
                }
            }
        }

        return result;
    }


    /**
     * 参数生成键值对（替换模板参数）
     * 将字符串k1=v1&k2=v2的字符串转换为HashMap<String,String>
     * username、password和auth的模板参数替换为真实数据,并对value进行base64转码
     */
    public static HashMap<String,String> getSSOParam(String params){
        HashMap<String, String> result = new HashMap<String, String>();

        if (!TextUtils.isEmpty(params)){
            String[] str = params.split("&");
            for(int i = 0; i < str.length; i++){
                if(str[i].contains("=")){
                    // Same parsing as getParam, but each value passes through getParamByTemplate,
                    // so placeholders and empty values come back Base64-encoded.
                    result.put(str[i].split("=", 2)[0], getParamByTemplate(str[i].split("=", 2)[1]));
                }
            }
        }

        return result;
    }


    /**
     * 参数生成键值对（替换模板参数）
     * 将字符串k1=v1&k2=v2的字符串转换为HashMap<String,String>
     * username的模板参数替换为真实数据,并对value进行base64转码
     */
    public static HashMap<String,String> getStrictSSOParam(String params){
        HashMap<String, String> result = new HashMap<String, String>();

        if (!TextUtils.isEmpty(params)){
            String[] str = params.split("&");
            for(int i = 0; i < str.length; i++){
                if(str[i].contains("=")){
                    // Only ${username} is substituted here; ${password} and ${auth} stay as
                    // literal text and are not encoded.
                    result.put(str[i].split("=", 2)[0], getStrictParamByTemplate(str[i].split("=", 2)[1]));
                }
            }
        }

        return result;
    }

    /**
     * 参数生成键值对（替换模板参数）
     * 将字符串k1=v1&k2=v2的字符串转换为HashMap<String,String>
     * username、password和auth的模板参数替换为真实数据（不对value进行base64转码）
     */
    public static HashMap<String,String> getH5SSOParam(String params){
        HashMap<String, String> result = new HashMap<String, String>();

        if (!TextUtils.isEmpty(params)){
            String[] str = params.split("&");
            for(int i = 0; i < str.length; i++){
                if(str[i].contains("=")){
                    // Placeholders are substituted but never Base64-encoded, for use directly in
                    // H5 query strings.
                    result.put(str[i].split("=", 2)[0], getH5ParamByTemplate(str[i].split("=", 2)[1]));
                }
            }
        }

        return result;
    }


    /**
     * 替换模板参数（不对value进行base64转码）
     * username、password和auth的模板参数替换为真实数据
     */
    public static String getH5ParamByTemplate(String str){
        String result = "";

        if(!TextUtils.isEmpty(str)) {
            // Only a value equal to the whole placeholder is replaced; "x${username}" stays
            // literal, and empty or null input gives "".
            if ("${username}".equals(str)) {
                result = UserInfo.loginId;
            } else if ("${password}".equals(str)) {
                result = UserInfo.pwd;
            } else if ("${auth}".equals(str)) {
                result = Config.auth;
            } else {
                result = str;
            }
        }

        return result;
    }


    /**
     * 替换模板参数
     * username模板参数替换为真实数据（空值同样进行base64转码）
     */
    public static String getStrictParamByTemplate(String str){
        String value = "";
        // The flag starts true, so an empty value is also encoded; only a non-placeholder literal
        // is returned as it is.
        boolean templateFlag = true;

        if(!TextUtils.isEmpty(str)) {
            if ("${username}".equals(str)) {
                value = UserInfo.loginId;
                templateFlag = true;
            } else {
                value = str;
                templateFlag = false;
            }
        }

        if (templateFlag) value = Base64Util.encodeToString(value);

        return value;
    }


    /**
     * 替换模板参数
     * username、password和auth的模板参数替换为真实数据（空值同样进行base64转码）
     */
    public static String getParamByTemplate(String str){
        String value = "";
        // Same rule as getStrictParamByTemplate, extended to the password and auth placeholders.
        boolean templateFlag = true;

        if(!TextUtils.isEmpty(str)) {
            if ("${username}".equals(str)) {
                value = UserInfo.loginId;
                templateFlag = true;
            } else if ("${password}".equals(str)) {
                value = UserInfo.pwd;
                templateFlag = true;
            } else if ("${auth}".equals(str)) {
                value = Config.auth;
                templateFlag = true;
            } else {
                value = str;
                templateFlag = false;
            }
        }

        if (templateFlag) value = Base64Util.encodeToString(value);

        return value;
    }


    /**
     * 判断包名代表的app是否已安装在设备
     */
    public static boolean isApkInstalled(Context context, String packageName) {
        // An empty or null name returns false without querying; a miss prints the stack trace,
        // unlike the otherwise identical checkApkExist.
        if (TextUtils.isEmpty(packageName)) return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 根据用户名取回头像文字
     * 字母-取前两位  汉字-取后两位
     */
    public static String getAvatarTextByName(String name){
        String avatarText = "";

        if(!TextUtils.isEmpty(name)) {
            // matches needs the whole name to be letters or whitespace: "Ann Lee" gives its first
            // two characters "An", while "ab12" gives its last two, "12".
            if(Pattern.matches("^[a-zA-Z\\s]*", name)){
                avatarText = name.substring(0, Math.min(2, name.length()));
            }else{
                avatarText = name.substring(Math.max(0, name.length()-2));
            }
        }

        return avatarText;
    }

    /**
     * 将Drawable转化为Bitmap
     */
    public static final Bitmap drawableToBitmap(Drawable drawable) {

        // Drawables without an intrinsic size report -1, and createBitmap throws for non-positive
        // sizes, so the drawable needs a real size.
        int width = drawable.getIntrinsicWidth();

        int height = drawable.getIntrinsicHeight();
        // Drawables with transparency keep alpha in ARGB_8888; fully opaque ones use the smaller
        // RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;

    }



    /**
     * 解析接收到的推送，根据点击推送的类型直接跳转页面
     */
    public static void resolvePushData(JSONObject data, Context context) {
        // Type "01" calls turnToRemind(1) and "03" calls turnToRemind(0) on the MainActivity found
        // through App, which must exist. "02" opens NewsDetailActivity with params.id under
        // "TAD_ID", and other types are ignored.
        if ("01".equals(data.getString("type"))) {
            ((MainActivity) App.getInstance().getActivity(MainActivity.class)).turnToRemind(1);
        } else if ("02".equals(data.getString("type"))) {
            Intent intent = new Intent();
            intent.setClass(context, NewsDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("TAD_ID", data.getJSONObject("params").getString("id"));
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if ("03".equals(data.getString("type"))) {
            ((MainActivity) App.getInstance().getActivity(MainActivity.class)).turnToRemind(0);
        }
    }

    /**
     * 判断包名代表的app是否已安装在设备上
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // Same lookup as isApkInstalled, but a missing package returns false silently.
        if (TextUtils.isEmpty(packageName)) return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     *  获取包名代表的app版本
     */
    public static String getAppVersion(Context context, String pkg){
        PackageManager manager = context.getPackageManager();
        String code = "";
        try {
            // If the package is not installed, the exception is printed and the empty string is
            // returned.
            PackageInfo info = manager.getPackageInfo(pkg, 0);
            code = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    

    // 旋转动画（旋转中心由view的宽高决定）
    public static void rotateAnimation(View v, int fromDegrees, int toDegrees, int duration){
        // 设置旋转
        RotateAnimation ra = null;
        // 设置旋转参数
        ra = new RotateAnimation(fromDegrees, toDegrees, v.getWidth()/2f, v.getHeight()/2f);
        // 设置动画执行时间
        ra.setDuration(duration);
        // 设置动画保持
        ra.setFillAfter(true);
        // 开启动画
        v.startAnimation(ra);
    }

    // 旋转动画（需要设置旋转中心）
    public static void rotateAnimationByXY(float x, float y, View v, int fromDegrees, int toDegrees, int duration){
        // 设置旋转
        RotateAnimation ra = null;
        // 设置旋转参数
        ra = new RotateAnimation(fromDegrees, toDegrees, x, y);
        // 设置动画执行时间
        ra.setDuration(duration);
        // 设置动画保持
        ra.setFillAfter(true);
        // 开启动画
        v.startAnimation(ra);
    }

    // 平移动画
    public static void translateAnimation(float fromXDelta,float toXDelta,float fromYDelta,float toYDelta, View view, int duration){
        // 设置平移
        TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta,toXDelta,fromYDelta,toYDelta);
        // 设置动画执行时间
        translateAnimation.setDuration(duration);
        // 设置动画保持
        translateAnimation.setFillAfter(true);
        // 开启动画
        view.startAnimation(translateAnimation);
    }

    // 缩放动画
    public static void scaleAnimation(float fromX, float toX,float fromY , float toY, View view, int duration){
        // 设置缩放
        ScaleAnimation scale = new ScaleAnimation(fromX, toX, fromY, toY);
        // 设置动画执行时间
        scale.setDuration(duration);
        // 设置动画保持
        scale.setFillAfter(true);
        // 开启动画
        view.startAnimation(scale);
    }
}
