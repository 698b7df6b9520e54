/*
 * Sets up Robolectric's connectivity state, then launches a page whose onLoad calls several device
 * APIs. It checks the texts the page shows, and also the intent, clipboard content and callbacks
 * those calls cause on the Android side. The test then triggers a network change and a memory
 * warning itself. Each trigger is followed by an idle of the main looper, so the registered script
 * callbacks have run before their texts are read.
 */
package com.selsatra.morecross.core.component;

import static com.selsatra.morecross.core.MiniPrograms.launch;
import static com.selsatra.morecross.core.MiniPrograms.miniProgram;
import static com.selsatra.morecross.core.MiniPrograms.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;

/** System info, the dialer, the clipboard, the network type and its changes, memory warnings. */
@RunWith(RobolectricTestRunner.class)
public class DeviceApiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deviceApisAnswerFromTheHost() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made active before launch, so getNetworkType answers wifi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The info text joins the platform and window size with a check that the sync and async
        // answers agree on model and that the pixel ratio is positive. The clipboard is read only
        // inside setClipboardData's success callback, so it sees the value just written.
        Activity page = launch(miniProgram(tmp.newFolder("mp"), "{\"pages\":[\"pages/index/index\"]}", "App({});",
                "pages/index/index.mcml", "<view><text>info {{info}}</text><text>clip {{clip}}</text>"
                        + "<text>net {{net}}</text><text>change {{change}}</text><text>memory {{memory}}</text></view>",
                "pages/index/index.js", "Page({ data: { info: '', clip: '', net: '', change: '', memory: '' }, onLoad: function () {"
                        + " var p = this, s = mc.getSystemInfoSync();"
                        + " mc.getSystemInfo({ success: function (r) { p.setData({ info: r.platform + ' '"
                        + "  + r.windowWidth + 'x' + r.windowHeight + ' ' + (r.model === s.model && s.pixelRatio > 0) }); } });"
                        + " mc.makePhoneCall({ phoneNumber: '10086' });"
                        + " mc.setClipboardData({ data: 'copied', success: function () {"
                        + "  mc.getClipboardData({ success: function (r) { p.setData({ clip: r.data }); } }); } });"
                        + " mc.getNetworkType({ success: function (r) { p.setData({ net: r.networkType }); } });"
                        + " mc.onNetworkStatusChange(function (r) { p.setData({ change: r.networkType + ' ' + r.isConnected }); });"
                        + " mc.onMemoryWarning(function (r) { p.setData({ memory: r.level }); });"
                        + " } });",
                "pages/index/index.json", "{}"), new HashMap<>());

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The window width and height are expected to equal the display's full pixel size as
        // Robolectric reports it.
        assertNotNull(text(page, "info Android " + dm.widthPixels + "x" + dm.heightPixels + " true"));
        // makePhoneCall opens the dialer with the number as a tel URI, rather than placing the
        // call.
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertNotNull(text(page, "clip copied"));
        assertEquals("copied", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertNotNull(text(page, "net wifi"));

        // Removing the active network and then sending the connectivity broadcast fires the status
        // callback, which reports type none and not connected.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertNotNull("the status-change callback", text(page, "change none false"));

        // TRIM_MEMORY_RUNNING_LOW has the value 10, and the callback receives that level
        // unchanged.
        page.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        ShadowLooper.idleMainLooper();
        assertNotNull("the memory warning with its level", text(page, "memory 10"));
    }
}
