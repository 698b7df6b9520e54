/*
 * Loads the demo app's page in the H5 container, posts bridge calls as the page would, and reads
 * the answers from the scripts the container evaluates and the intents it starts. Calls carrying
 * success and fail names are answered under those names, read here with callback(h5, name). The
 * local server serves the page and files, and one test stops it to get a failed request. The
 * activity controller is kept so a test can pause and resume the container.
 */
package com.selsatra.elight.H5;

import static com.selsatra.elight.WorkTables.callback;
import static com.selsatra.elight.WorkTables.h5App;
import static com.selsatra.elight.WorkTables.installed;
import static com.selsatra.elight.WorkTables.post;
import static com.selsatra.elight.WorkTables.reset;
import static com.selsatra.elight.WorkTables.scripts;
import static com.selsatra.elight.WorkTables.started;
import static com.selsatra.elight.WorkTables.waitFor;
import static com.selsatra.elight.WorkTables.workTable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.R;
import com.selsatra.elight.ServerRule;
import com.selsatra.elight.WorkTables;
import com.selsatra.morecross.core.utils.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** An H5 app's page in the container and every method of its bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WorkTables.Scripts.class)
public class H5BridgeTest {
    @Rule
    public ServerRule server = new ServerRule();

    private ActivityController<ELH5Activity> controller;
    private ELH5Activity h5;
    private String base;

    @Before
    public void setUp() throws Exception {
        reset();
        installed(server.server, "APP02");
        controller = h5App(workTable(), "H5演示");
        h5 = controller.get();
        // Origin of the local server, from which the app's own pages are loaded.
        base = "http://127.0.0.1:" + server.server.port();
    }

    @Test
    public void pageGetsBridgeScriptAndOnShow() {
        String bridge = FileUtils.readFile(h5.getResources().openRawResource(R.raw.elightjsbrige));
        // The bridge script from R.raw.elightjsbrige must be the last script evaluated once the
        // page is up.
        assertEquals(bridge, scripts(h5).get(scripts(h5).size() - 1));
        // another screen comes over the container and goes again
        controller.pause().resume();
        // Coming back to the foreground makes the container tell the page through the onShow
        // lifecycle call.
        assertEquals("__triggerElightlifetimes('onShow')", scripts(h5).get(scripts(h5).size() - 1));
    }

    @Test
    public void navigateToOpensPageWithAppVersion() throws Exception {
        post(h5, "navigateTo", new JSONObject().fluentPut("url", base + "/getfile?fileId=article2.html").fluentPut("title", "详情"));
        Intent intent = started(h5);
        assertEquals(ELH5Activity.class.getName(), intent.getComponent().getClassName());
        // The URL already has a query, so the version is added with & as _ver_=1.0.0; the new page
        // keeps the app id.
        assertEquals(base + "/getfile?fileId=article2.html&_ver_=1.0.0", intent.getStringExtra("url"));
        assertEquals("详情", intent.getStringExtra("title"));
        assertEquals("com.example.h5demo", intent.getStringExtra("appId"));
    }

    @Test
    public void networkTypeAndClipboard() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) h5.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, so the answer is wifi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        post(h5, "getNetworkType", new JSONObject().fluentPut("success", "cb_1").fluentPut("fail", "cb_2"));
        assertEquals("wifi", callback(h5, "cb_1").getString("networkType"));

        post(h5, "setClipboardData", new JSONObject().fluentPut("data", "复制的文字"));
        ClipboardManager clipboard = (ClipboardManager) h5.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("复制的文字", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void bridgeAnswersOnlyTheAppsOwnPages() throws Exception {
        WebView web = h5.findViewById(R.id.newsDetailWebView);
        ClipboardManager clipboard = (ClipboardManager) h5.getSystemService(Context.CLIPBOARD_SERVICE);
        // A page from another origin: its calls are ignored, so the clipboard stays empty.
        web.loadUrl("http://other.example/page.html");
        post(h5, "setClipboardData", new JSONObject().fluentPut("data", "别处的文字"));
        assertFalse(clipboard.hasPrimaryClip());

        // Once a page from the app's server is loaded, the same call sets the clipboard.
        web.loadUrl(base + "/getfile?fileId=article2.html");
        post(h5, "setClipboardData", new JSONObject().fluentPut("data", "本应用的文字"));
        assertEquals("本应用的文字", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void requestReachesServerAndAnswersPage() throws Exception {
        // what the bridge script sends for elight.request({url}) : GET, empty data, no headers
        post(h5, "request", new JSONObject().fluentPut("url", base + "/getfile?fileId=h5demo.html").fluentPut("method", "GET")
                .fluentPut("data", "").fluentPut("header", new JSONObject()).fluentPut("success", "cb_1").fluentPut("fail", "cb_2"));
        // The answer arrives later, hence waitFor; it holds statusCode, errMsg, the body as data
        // and the headers.
        JSONObject got = waitFor(() -> callback(h5, "cb_1"));
        assertEquals(200, got.getIntValue("statusCode"));
        assertEquals("request:success", got.getString("errMsg"));
        assertTrue(got.getString("data").contains("<title>H5演示</title>"));
        // Each header maps to an array of values, so content-type is read at index 0.
        assertEquals("text/html", got.getJSONObject("header").getJSONArray("content-type").getString(0));

        post(h5, "request", new JSONObject().fluentPut("url", base + "/ELightClient/GetAppEntry").fluentPut("method", "POST")
                .fluentPut("data", "{\"TAI_IDS\":\"APP03\"}").fluentPut("header", new JSONObject().fluentPut("Content-Type", "application/json"))
                .fluentPut("success", "cb_3").fluentPut("fail", "cb_4"));
        // The answer's data is the raw body, parsed here as JSON.
        JSONObject posted = JSONObject.parseObject(waitFor(() -> callback(h5, "cb_3")).getString("data"));
        assertEquals("com.example.androiddemo.MainActivity", posted.getJSONArray("list").getJSONObject(0).getString("TAI_ENTRY_NAME"));
        // After answering, the container removes both callbacks of the call from the page.
        assertTrue(scripts(h5).contains("__removeCallbackFunction([\"cb_3\",\"cb_4\"]);"));

        server.server.stop();
        post(h5, "request", new JSONObject().fluentPut("url", base + "/getfile?fileId=h5demo.html").fluentPut("method", "GET")
                .fluentPut("data", "").fluentPut("header", new JSONObject()).fluentPut("success", "cb_5").fluentPut("fail", "cb_6"));
        // With the server stopped the request fails and the fail callback gets statusCode -1.
        assertEquals(-1, waitFor(() -> callback(h5, "cb_6")).getIntValue("statusCode"));
    }

    @Test
    public void fileMethodsDownloadListAndPreview() throws Exception {
        String url = base + "/getfile?fileId=app03.apk";
        post(h5, "openFileList", new JSONObject().fluentPut("user", "bridge").fluentPut("canShare", false));
        Intent list = started(h5);
        assertEquals(ELH5FileManagerActivity.class.getName(), list.getComponent().getClassName());
        // The group is the app id, a dot and the user.
        assertEquals("com.example.h5demo.bridge", list.getStringExtra("group"));
        assertFalse(list.getBooleanExtra("canShare", true));

        post(h5, "previewFile", new JSONObject().fluentPut("url", url).fluentPut("name", "app03.apk").fluentPut("unique", "f1")
                .fluentPut("user", "bridge").fluentPut("size", "68"));
        Intent preview = started(h5);
        assertEquals(ELH5FilePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(url, preview.getStringExtra("url"));
        // size was posted as the string 68 and arrives as a long extra; unique arrives as
        // uniqueid.
        assertEquals(68, preview.getLongExtra("size", 0));
        assertEquals("f1", preview.getStringExtra("uniqueid"));

        post(h5, "downloadFile", new JSONObject().fluentPut("url", url).fluentPut("name", "app03.apk").fluentPut("unique", "f1").fluentPut("user", "bridge"));
        // getFileInfo is asked again each round until it reports status 1; the checked exception
        // is wrapped because Supplier cannot throw one.
        JSONObject info = waitFor(() -> {
            try {
                post(h5, "getFileInfo", new JSONObject().fluentPut("unique", "f1").fluentPut("user", "bridge").fluentPut("success", "ok").fluentPut("fail", "no"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            JSONObject got = callback(h5, "ok");
            // Clearing the recorded scripts after each read keeps an earlier round's answer out of
            // the next.
            scripts(h5).clear();
            return got != null && got.getIntValue("status") == 1 ? got : null;
        });
        assertEquals("app03.apk", info.getString("name"));
        assertEquals(68, info.getLongValue("size"));
        assertEquals(url, info.getString("url"));
        // The path ends with the posted name.
        assertTrue(info.getString("path").endsWith("/app03.apk"));

        post(h5, "getFileInfo", new JSONObject().fluentPut("url", base + "/getfile?fileId=none").fluentPut("user", "bridge")
                .fluentPut("success", "ok2").fluentPut("fail", "no2"));
        // A URL never downloaded gets the fail callback with an empty object.
        assertEquals(new JSONObject(), callback(h5, "no2"));
    }
}
