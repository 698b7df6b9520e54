/*
 * Tests for the location APIs, run from a page with get, open and choose buttons whose done(f, o)
 * helper builds options: success shows f(r) and fail shows errMsg. getLocation reads the last
 * known position set on the shadowed LocationManager. openLocation starts the map screen with a
 * plain start. chooseLocation starts it for result, and map() confirms or backs out and then hands
 * the result back to the page. HostGeocoder supplies the address a confirmed choice reports. The
 * second test checks a refused permission, a missing position and a cancelled choice.
 */
package com.selsatra.morecross.core.component;

import static com.selsatra.morecross.core.MiniPrograms.launch;
import static com.selsatra.morecross.core.MiniPrograms.miniProgram;
import static com.selsatra.morecross.core.MiniPrograms.tap;
import static com.selsatra.morecross.core.MiniPrograms.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.app.PageActivity;
import com.selsatra.morecross.core.impl.location.BaiduMapActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** getLocation through the location stand-in, openLocation and chooseLocation through the map screen. */
@RunWith(RobolectricTestRunner.class)
public class LocationApiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The host's geocoder, which knows one address for every point. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Reporting a geocoder as present lets the code look addresses up.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "上海市黄浦区人民大道" + (int) latitude);
            return Collections.singletonList(address);
        }
    }

    /**
     * Five permissions, matching the five denials the refusal test answers with.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Page results accumulate as "value;" inside brackets, so each check matches the full history
     * of taps.
     */
    private PageActivity locationPage() throws Exception {
        return launch(miniProgram(tmp.newFolder("mp"), "{\"pages\":[\"pages/index/index\"]}", "App({});",
                "pages/index/index.mcml", "<view><text bindtap=\"get\">get</text><text bindtap=\"open\">open</text>"
                        + "<text bindtap=\"choose\">choose</text><text>[{{msg}}]</text></view>",
                "pages/index/index.js", "Page({ data: { msg: '' },"
                        + " show: function (s) { this.setData({ msg: this.data.msg + s + ';' }); },"
                        + " done: function (f, o) { var p = this; o = o || {};"
                        + "  o.success = function (r) { p.show(f(r)); }; o.fail = function (r) { p.show(r.errMsg); }; return o; },"
                        + " get: function () { mc.getLocation(this.done(function (r) {"
                        + "  return [r.latitude, r.longitude, r.speed, r.horizontalAccuracy, r.accuracy].join(' '); })); },"
                        + " open: function () { mc.openLocation(this.done(function (r) { return r.errMsg; },"
                        + "  { latitude: 39.9, longitude: 116.4, scale: 15 })); },"
                        + " choose: function () { mc.chooseLocation(this.done(function (r) {"
                        + "  return [r.address, typeof r.latitude, r.latitude, r.longitude].join(' '); })); } });",
                "pages/index/index.json", "{}"), new HashMap<>());
    }

    /**
     * Speed 1.5 and accuracy 12 appear as "1.5 12" in the page's getLocation result.
     */
    private static void setPosition(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(1.5f);
        location.setAccuracy(12f);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the given provider gets this position, so the refusal test's network position is
        // the only one set there.
        shadowOf(manager).setLastKnownLocation(provider, location);
    }

    /** Runs the map screen the page started; `choose` taps its confirm, otherwise back; hands its result back. */
    private BaiduMapActivity map(PageActivity page, boolean choose) {
        // Reads the map request from the page's shadow, then builds the map screen from that same
        // intent.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, started.intent).setup().get();
        if (choose) {
            map.findViewById(R.id.mc_api_map_confirm).performClick();
        } else {
            map.onBackPressed();
        }
        // The map's result code and intent go back to the page under the request intent, so the
        // page can match them to its chooseLocation call.
        shadowOf(page).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        ShadowLooper.idleMainLooper();
        return map;
    }

    @Test
    @Config(shadows = HostGeocoder.class)
    public void getOpenAndChooseAPosition() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The GPS provider is given a position, so getLocation succeeds.
        setPosition(LocationManager.GPS_PROVIDER, 31.2304, 121.4737);
        PageActivity page = locationPage();

        tap(page, text(page, "get"));
        assertNotNull(text(page, "[31.2304 121.4737 1.5 12 GPS;]"));

        tap(page, text(page, "open"));
        Intent open = shadowOf(page).getNextStartedActivity();
        // openLocation uses a plain start, so this intent comes from getNextStartedActivity. The
        // screen shows the point and scale the page passed.
        BaiduMapActivity shown = Robolectric.buildActivity(BaiduMapActivity.class, open).setup().get();
        assertEquals("纬度 39.9，经度 116.4", ((TextView) shown.findViewById(R.id.mc_api_map_point)).getText().toString());
        assertEquals("缩放级别 15", ((TextView) shown.findViewById(R.id.mc_api_map_scale)).getText().toString());
        // openLocation answers ok once the screen is started, without waiting for it to close.
        assertNotNull(text(page, "[31.2304 121.4737 1.5 12 GPS;openLocation:ok;]"));

        tap(page, text(page, "choose"));
        map(page, true);
        // The chosen place reports its coordinates: typeof latitude yields "string", and the
        // values equal the GPS position set above.
        assertNotNull("the chosen place, its coordinates as text",
                text(page, "[31.2304 121.4737 1.5 12 GPS;openLocation:ok;上海市黄浦区人民大道31 string 31.2304 121.4737;]"));
    }

    @Test
    public void refusedUnknownAndCancelled() throws Exception {
        PageActivity page = locationPage();
        tap(page, text(page, "get"));
        // No permissions are granted yet, so the get tap asks for them.
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        // The denial is handed to the page directly. -1 is PackageManager.PERMISSION_DENIED for
        // each of the five permissions.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1, -1, -1, -1});
        ShadowLooper.idleMainLooper();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("a refusal is told to the user", "用户取消授权", toast.getText().toString());
        // The refusal shows a toast to the user, and the page stays empty.
        assertNotNull("and reaches no callback", text(page, "[]"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        tap(page, text(page, "get"));
        // Neither provider has a last known position yet, so getLocation fails with this message.
        assertNotNull(text(page, "[getLocation:fail neither the GPS nor the network provider knows a position;]"));

        setPosition(LocationManager.NETWORK_PROVIDER, 30.5, 114.3);
        tap(page, text(page, "choose"));
        // Backing out of the map makes chooseLocation fail, even though a network position is
        // known by now.
        map(page, false);
        assertNotNull(text(page, "[getLocation:fail neither the GPS nor the network provider knows a position;chooseLocation:fail;]"));
    }
}
