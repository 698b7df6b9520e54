/*
 * Holds client settings as static fields: fixed server and push values, and persisted ones kept in
 * one JSON object mirrored to files/config.json. load replaces that object from disk and copies
 * its values into these fields and UserInfo; writeConfig copies the fields back into the object
 * and rewrites the whole file. Per-account gesture and biometric settings sit under "users", keyed
 * by the current loginId. The methods that touch the store are synchronized on the class.
 */
package com.selsatra.elight.cache;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 客户端配置：服务器地址与推送参数（静态默认值，启动前即可使用），以及保存在
 * files/config.json 中的持久化配置（自动登录、登录账号、广告图片、首次打开标记，
 * 以及按账号保存的手势密码和指纹开关）。
 */
public class Config {
    private static final String TAG = "Config";
    private static final String CONFIG_FILE = "config.json";

    // ===============================服务器================================
    // The server stand-in listens on this machine; its port follows the same setting
    // (elight.server.port) when one is given.
    public static String protocol = "http";
    public static String server = "127.0.0.1";
    /**
     * Read once when the class loads; a later change to the system property does not reach this
     * field.
     */
    public static String port = System.getProperty("elight.server.port", "8080");

    // ===============================推送================================
    // Read by App.onCreate before any init, so they are plain constants.
    public static final String push_key = "elight";
    public static final String push_secret = "elight";
    public static final String mi_push_id = "elight";
    public static final String mi_push_key = "elight";
    public static final String push_channel_id = "elight_push";

    // 开发模式
    public static boolean isDevelop = false;

    // 登录后服务器返回的授权信息（仅内存）
    public static String auth = "";

    // ===============================持久化配置================================
    public static boolean autoLogin = false;
    public static boolean isFirstOpen = true;
    public static String ad_pic_id = "";
    // 当前账号的配置（readUserConfig按UserInfo.loginId读取）
    public static String gesturePass = "";
    public static boolean biometricEnable = false;

    /**
     * The file that store was loaded from; writeConfig reloads when asked to write a different
     * one.
     */
    private static File configFile;
    // The whole file as last read or written; per-account settings live under "users".
    private static JSONObject store;

    /**
     * 读取配置文件，恢复登录账号和密码（UserInfo.loginId/pwd）及当前账号的配置
     */
    public static synchronized void init(Context context) {
        load(getConfigFile(context));
    }

    public static File getConfigFile(Context context) {
        return new File(context.getFilesDir(), CONFIG_FILE);
    }

    /**
     * 读取当前账号（UserInfo.loginId）的手势密码和指纹开关
     */
    public static synchronized void readUserConfig() {
        if (store == null) {
            return;
        }
        JSONObject user = userBlock(false);
        // A missing "users" map, account block or key leaves "" and false; reading never adds a
        // block.
        gesturePass = user == null || user.getString("gesturePass") == null ? "" : user.getString("gesturePass");
        biometricEnable = user != null && user.getBooleanValue("biometricEnable");
    }

    /**
     * 保存配置。Before init has read an existing file (Splash can write while permissions are
     * pending), that file is read first, so that such a write never drops the saved login.
     */
    public static synchronized void writeConfig(File file) {
        // Reloads only when nothing is loaded yet or the target is another file; once the same
        // file is loaded, in-memory values are written as they stand.
        if (store == null || !file.equals(configFile)) {
            if (file.exists()) {
                boolean preInit = store == null;
                // Saved before load, because load overwrites these statics from the file.
                boolean firstOpen = isFirstOpen, auto = autoLogin;
                String adPic = ad_pic_id, tui = UserInfo.tuiId;
                load(file);
                if (preInit) {
                    // Values set before init win over the file; the file fills in the rest.
                    isFirstOpen = isFirstOpen && firstOpen;
                    autoLogin = autoLogin || auto;
                    if (adPic != null && adPic.length() > 0) {
                        ad_pic_id = adPic;
                    }
                    if (tui != null) {
                        UserInfo.tuiId = tui;
                    }
                }
            } else {
                // No file yet: start empty and write the current statics unchanged.
                configFile = file;
                store = new JSONObject();
            }
        }
        store.put("autoLogin", autoLogin);
        store.put("isFirstOpen", isFirstOpen);
        store.put("ad_pic_id", ad_pic_id);
        store.put("loginId", UserInfo.loginId);
        store.put("pwd", UserInfo.pwd);
        store.put("tuiId", UserInfo.tuiId);
        // Without a loginId the gesture and biometric settings are not written anywhere.
        if (UserInfo.loginId != null && UserInfo.loginId.length() > 0) {
            JSONObject user = userBlock(true);
            user.put("gesturePass", gesturePass);
            user.put("biometricEnable", biometricEnable);
        }
        OutputStream out = null;
        try {
            // Rewrites the whole file; a failure is only logged, and store keeps the new values in
            // memory.
            out = new FileOutputStream(file);
            out.write(store.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "write config failed", e);
        } finally {
            close(out);
        }
    }

    private static void load(File file) {
        // Recorded before reading, so even a failed read counts as loaded and writeConfig to the
        // same file will not read it again.
        configFile = file;
        JSONObject saved = null;
        if (file.exists()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                byte[] bytes = new byte[(int) file.length()];
                int off = 0, n;
                // read may return fewer bytes than asked, so the loop runs until the buffer is
                // full or the stream ends; only off bytes are decoded.
                while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) != -1) {
                    off += n;
                }
                saved = JSON.parseObject(new String(bytes, 0, off, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Any read or parse failure leaves saved null, so all persisted settings fall back
                // to defaults.
                Log.e(TAG, "read config failed", e);
            } finally {
                close(in);
            }
        }
        store = saved == null ? new JSONObject() : saved;
        autoLogin = store.getBooleanValue("autoLogin");
        // A missing key counts as a first open.
        isFirstOpen = !store.containsKey("isFirstOpen") || store.getBooleanValue("isFirstOpen");
        ad_pic_id = store.getString("ad_pic_id") == null ? "" : store.getString("ad_pic_id");
        UserInfo.loginId = store.getString("loginId");
        UserInfo.pwd = store.getString("pwd");
        UserInfo.tuiId = store.getString("tuiId");
        readUserConfig();
    }

    private static JSONObject userBlock(boolean create) {
        JSONObject users = store.getJSONObject("users");
        if (users == null) {
            if (!create) {
                return null;
            }
            users = new JSONObject();
            store.put("users", users);
        }
        // String.valueOf turns a null loginId into the key "null".
        String key = String.valueOf(UserInfo.loginId);
        JSONObject user = users.getJSONObject(key);
        if (user == null && create) {
            user = new JSONObject();
            users.put(key, user);
        }
        return user;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
