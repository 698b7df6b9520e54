package com.selsatra.elight;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.selsatra.elight.H5.ELH5Activity;
import com.selsatra.elight.cache.AppInfo;
import com.selsatra.elight.cache.CallbackMap;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.cache.DeviceInfo;
import com.selsatra.elight.cache.UserInfo;
import com.selsatra.elight.discovery.DiscoveryActivity;
import com.selsatra.elight.main.MainActivity;
import com.selsatra.elight.util.ZipUtils;
import com.selsatra.elight.welcome.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import server.ELightServer;

/** Test helpers for the work table: a logged-in main screen on its work-table tab, waiting, finding views. */
public final class WorkTables {
    private WorkTables() {
    }

    /** A device as Splash leaves it: config, app store and device info read from this test's fresh files. */
    public static void reset() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Config.init(ctx);
        AppInfo.init(ctx);
        DeviceInfo.init(ctx);
        AppInfo.updateAppMap.clear();
        CallbackMap.callbackMap.clear();
        // public folders (Download...) inside the external storage, as on a phone
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /**
     * The device already has these apps of the stand-in for zhangsan, as the store leaves them: a
     * record each, a mini-program's package unpacked under files/mcapps/<id>/, an Android app's
     * package registered with the package manager.
     */
    public static void installed(ELightServer server, String... ids) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        UserInfo.loginId = "zhangsan";
        for (String id : ids) {
            JSONObject app = storeApp(server, id);
            AppInfo.addApp(app);
            if ("01".equals(app.getString("TAI_TYPE"))) {
                URL url = new URL(Config.protocol + "://" + Config.server + ":" + Config.port + "/getfile?fileId=" + app.getString("FILE_ID"));
                ZipUtils.unZip(url.openStream(), ctx.getFilesDir() + "/mcapps/" + id + "/");
            } else if ("03".equals(app.getString("TAI_TYPE"))) {
                installPackage(app.getString("TAI_CODE"), app.getString("TAI_ENTRY_NAME"), app.getString("TAI_VERSION"));
            }
        }
    }

    /** A copy of the stand-in's store record of the app. */
    public static JSONObject storeApp(ELightServer server, String id) {
        for (Object o : server.data().getJSONArray("apps")) {
            if (id.equals(((JSONObject) o).getString("TAI_ID"))) {
                return ((JSONObject) o).clone();
            }
        }
        throw new IllegalArgumentException(id);
    }

    /** The system installs an Android package with one activity. */
    public static void installPackage(String pkg, String activity, String version) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(pm).installPackage(info);
        shadowOf(pm).addActivityIfNotPresent(new ComponentName(pkg, activity));
    }

    /** Types zhangsan's account and password into the login screen and taps login. */
    public static WelcomeActivity logIn() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppStart.typeAndLogin(welcome, "zhangsan", "123456");
        return welcome;
    }

    /** Logs zhangsan in through the login screen and opens the main screen's work-table tab. */
    public static MainActivity workTable() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(logIn())).setup().visible().get();
        BottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar);
        tabs(bar).getChildAt(2).performClick();
        waitFor(() -> grid(main).getAdapter() != null && grid(main).getChildCount() > 0 ? true : null);
        return main;
    }

    private static ViewGroup tabs(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View c = v.getChildAt(i);
            if (c instanceof ViewGroup && ((ViewGroup) c).getChildCount() == 5) {
                return (ViewGroup) c;
            }
            if (c instanceof ViewGroup) {
                ViewGroup found = tabs((ViewGroup) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The work table's grid of app cells. */
    public static RecyclerView grid(Activity a) {
        return a.findViewById(R.id.worktable);
    }

    /** The grid cell whose name is name, or null. */
    public static View cell(Activity a, String name) {
        RecyclerView grid = grid(a);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View c = grid.getChildAt(i);
            if (name.equals(((TextView) c.findViewById(R.id.appName)).getText().toString())) {
                return c;
            }
        }
        return null;
    }

    /** The activity the screen started next. */
    public static Intent started(Activity a) {
        return waitFor(() -> shadowOf(a).getNextStartedActivity());
    }

    /** Long-presses the app's cell and picks the pop menu's item. */
    public static void menu(MainActivity main, String app, String item) {
        cell(main, app).performLongClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (item.equals(((TextView) v).getText().toString())) {
                list.performItemClick(v, i, i);
            }
        }
    }

    /** Taps the work table's add cell and shows the app store it opens, with its first page. */
    public static DiscoveryActivity openStore(MainActivity main) {
        cell(main, "新增").performClick();
        DiscoveryActivity store = Robolectric.buildActivity(DiscoveryActivity.class, started(main)).setup().visible().get();
        RecyclerView list = store.findViewById(R.id.discoveryList);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0 ? true : null);
        return store;
    }

    /** The store row whose name is name, or null. */
    public static View row(DiscoveryActivity store, String name) {
        RecyclerView list = store.findViewById(R.id.discoveryList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.discoveryName)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** Taps the installed H5 app's cell and shows the container it opens, its page loaded with the bridge. */
    public static ActivityController<ELH5Activity> h5App(MainActivity main, String name) {
        cell(main, name).performClick();
        ActivityController<ELH5Activity> h5 = Robolectric.buildActivity(ELH5Activity.class, started(main)).setup();
        WebView web = h5.get().findViewById(R.id.newsDetailWebView);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return h5;
    }

    /** Posts a message to the container as the bridge script does: {method, params: [JSON text of the options]}. */
    public static void post(ELH5Activity h5, String method, JSONObject options) throws Exception {
        Object bridge = shadowOf((WebView) h5.findViewById(R.id.newsDetailWebView)).getJavascriptInterface("_elightJSBridge_");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        JSONObject message = new JSONObject().fluentPut("method", method)
                .fluentPut("params", new JSONArray().fluentAdd(options.toJSONString()));
        postMessage.invoke(bridge, message.toJSONString());
        ShadowLooper.idleMainLooper();
    }

    /** Every script the container evaluated in its page, in order. */
    public static List<String> scripts(ELH5Activity h5) {
        return ((Scripts) Shadow.extract(h5.findViewById(R.id.newsDetailWebView))).scripts;
    }

    /**
     * The result the page's callback id receives (__triggerElightCallbackFunction(id, result)), or
     * null when none came.
     */
    public static JSONObject callback(ELH5Activity h5, String id) {
        String call = "__triggerElightCallbackFunction(" + JSON.toJSONString(id) + ", ";
        for (String s : scripts(h5)) {
            if (s.startsWith(call)) {
                return JSON.parseObject(s.substring(call.length(), s.length() - 1));
            }
        }
        return null;
    }

    /** A WebView that keeps every script evaluated in it (use with @Config(shadows = Scripts.class)). */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /** Polls (idling the main looper) until value answers non-null; fails after 10 s. */
    public static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            T v = value.get();
            if (v != null || System.currentTimeMillis() > end) {
                assertNotNull("waited 10 s", v);
                return v;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
