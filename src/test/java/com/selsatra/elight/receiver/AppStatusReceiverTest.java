/*
 * Checks that an Android app from the store is recorded on the work table only when the system
 * reports it installed, and removed only when the system reports it gone. The store's install
 * button starts the system installer intent; the test then puts the package into Robolectric's
 * package manager and sends ACTION_PACKAGE_ADDED, which must add the app as type "03". Deleting
 * from the cell's menu starts ACTION_DELETE, and the cell stays until ACTION_PACKAGE_REMOVED
 * arrives.
 */
package com.selsatra.elight.receiver;

import static com.selsatra.elight.WorkTables.cell;
import static com.selsatra.elight.WorkTables.installPackage;
import static com.selsatra.elight.WorkTables.menu;
import static com.selsatra.elight.WorkTables.openStore;
import static com.selsatra.elight.WorkTables.reset;
import static com.selsatra.elight.WorkTables.row;
import static com.selsatra.elight.WorkTables.started;
import static com.selsatra.elight.WorkTables.waitFor;
import static com.selsatra.elight.WorkTables.workTable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.selsatra.elight.R;
import com.selsatra.elight.ServerRule;
import com.selsatra.elight.cache.AppInfo;
import com.selsatra.elight.discovery.DiscoveryActivity;
import com.selsatra.elight.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The system's package broadcasts finish an Android app's install and uninstall. */
@RunWith(RobolectricTestRunner.class)
public class AppStatusReceiverTest {
    /**
     * The same package name is used for the installed package, both broadcasts' package: URIs and
     * the removal.
     */
    private static final String PKG = "com.example.androiddemo";

    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, since the assert below reads index 0 of the static
        // AppInfo.appList.
        reset();
    }

    @Test
    public void packageAddedAndRemovedRecordTheApp() {
        MainActivity main = workTable();
        // Grants the permission to install packages, so the store goes on to start the installer
        // intent.
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        DiscoveryActivity store = openStore(main);
        row(store, "安卓演示").findViewById(R.id.discoveryBtn).performClick();
        Intent install = started(store);
        assertEquals("application/vnd.android.package-archive", install.getType());

        // the system installer puts the package on the device and tells the apps
        installPackage(PKG, PKG + ".MainActivity", "1.0.0");
        // The package name travels in the intent's data as a package: URI.
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        waitFor(() -> cell(main, "安卓演示"));
        assertEquals("03", AppInfo.appList.getJSONObject(0).getString("type"));

        menu(main, "安卓演示", "删除");
        Intent uninstall = started(main);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertNotNull("kept until the package is gone", cell(main, "安卓演示"));
        // The package is removed from the package manager before the removal broadcast, in the
        // same order as the install.
        shadowOf(main.getPackageManager()).removePackage(PKG);
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        waitFor(() -> cell(main, "安卓演示") == null ? true : null);
        // The app was the only entry, so the list ends empty.
        assertEquals(0, AppInfo.appList.size());
    }
}
