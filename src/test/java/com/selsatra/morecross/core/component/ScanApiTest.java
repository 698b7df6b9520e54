/*
 * Tests mc.scanCode through the real scanner activity, whose camera reads its picture from the
 * image file named by the capture.image system property. scanPage() launches a page whose tapped
 * text calls scanCode and shows the result or the error message. scan() builds the
 * ScanCodeActivity the page started for a result and passes its result code and intent back.
 * Native graphics mode makes Bitmap pixels and PNG encoding real, so a generated QR code can be
 * decoded.
 */
package com.selsatra.morecross.core.component;

import static com.selsatra.morecross.core.MiniPrograms.launch;
import static com.selsatra.morecross.core.MiniPrograms.miniProgram;
import static com.selsatra.morecross.core.MiniPrograms.tap;
import static com.selsatra.morecross.core.MiniPrograms.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.app.PageActivity;
import com.selsatra.morecross.core.impl.scan.ScanCodeActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;

/** scanCode through the scanner screen, whose camera takes its picture from an image file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanApiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void noPicture() {
        // Cleared after each test so a picture path set by one test can't reach another.
        System.clearProperty("capture.image");
    }

    private PageActivity scanPage() throws Exception {
        // One page: tapping "scan" calls scanCode. Success shows result, scanType and charSet;
        // fail shows errMsg; both appear between brackets.
        return launch(miniProgram(tmp.newFolder("mp"), "{\"pages\":[\"pages/index/index\"]}", "App({});",
                "pages/index/index.mcml", "<view><text bindtap=\"scan\">scan</text><text>[{{msg}}]</text></view>",
                "pages/index/index.js", "Page({ data: { msg: '' }, scan: function () { var p = this;"
                        + " mc.scanCode({ success: function (r) { p.setData({ msg: r.result + ' ' + r.scanType + ' ' + r.charSet }); },"
                        + "  fail: function (r) { p.setData({ msg: r.errMsg }); } }); } });",
                "pages/index/index.json", "{}"), new HashMap<>());
    }

    /** Runs the scanner screen the page started until it finishes, and hands its result back. */
    private ScanCodeActivity scan(PageActivity page, boolean back) {
        // The page started the scanner for a result, and this is that request.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // Set up from the page's own intent, so the scanner gets the same extras.
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class, started.intent).setup().get();
        // Lets the scanner's posted main-thread work run.
        ShadowLooper.idleMainLooper();
        if (back) {
            // The back button ends the scan without a result.
            scanner.findViewById(R.id.scan_back).performClick();
        }
        // Hands the scanner's result code and intent to the page, as the system would on return.
        shadowOf(page).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        ShadowLooper.idleMainLooper();
        return scanner;
    }

    @Test
    public void aQrCodeInThePictureReachesThePage() throws Exception {
        // Encodes the text as a 200 by 200 matrix, with UTF-8 declared as its character set.
        BitMatrix matrix = new QRCodeWriter().encode("扫码 OK", BarcodeFormat.QR_CODE, 200, 200,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Each set module becomes a black pixel and the rest become white.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File png = tmp.newFile("qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument changes nothing.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner's camera will read this file.
        System.setProperty("capture.image", png.getAbsolutePath());
        // Granted first, so scanCode opens the scanner without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PageActivity page = scanPage();

        tap(page, text(page, "scan"));
        // The scanner finishing on its own shows that it decoded the picture.
        assertTrue("the picture was decoded", scan(page, false).isFinishing());
        // The text comes back intact, with type QR_CODE and the charset the scanner reports, GBK.
        assertNotNull(text(page, "[扫码 OK QR_CODE GBK]"));
    }

    @Test
    public void cameraPermissionAskedFirstAndBackIsAFail() throws Exception {
        PageActivity page = scanPage();
        tap(page, text(page, "scan"));
        // The camera isn't granted yet, so the tap asks for it first.
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // 0 is PERMISSION_GRANTED; the page then starts the scanner.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});

        // No picture is set in this test; pressing back ends the scan, and the page's fail
        // callback shows this errMsg.
        scan(page, true);
        assertNotNull(text(page, "[scanCode:fail]"));
    }
}
