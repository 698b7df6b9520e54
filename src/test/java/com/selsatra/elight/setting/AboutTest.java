package com.selsatra.elight.setting;

import static com.selsatra.elight.LoggedIn.tap;
import static com.selsatra.elight.LoggedIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.selsatra.elight.LoggedIn;
import com.selsatra.elight.R;
import com.selsatra.elight.ServerRule;
import com.selsatra.elight.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

/** The about screen, reached from the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void showsVersionAndCopyrightChecksUpdateAndReportsCrashLog() throws Exception {
        MainActivity main = LoggedIn.main();
        LoggedIn.tab(main, 4);
        tap(main.findViewById(R.id.mineAboutBlock));
        AboutActivity about = LoggedIn.next(main, AboutActivity.class);
        assertEquals("1.0.2", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        assertEquals("Copyright © 2024 示例集团", ((TextView) about.findViewById(R.id.copyright)).getText().toString());

        tap(about.findViewById(R.id.updateBlock));
        // The server's client version is no newer than 1.0.2 in the default data, so the check
        // reports that the client is up to date.
        assertTrue(until(() -> "已经是最新版".equals(ShadowToast.getTextOfLatestToast())));

        File log = new File(about.getFilesDir(), "error.log");
        // The crash log the upload reads is error.log in the screen's files directory, written
        // here with a known last word.
        Files.write(log.toPath(), "2024-06-01 10:00:00\n\njava.lang.RuntimeException: boom".getBytes("UTF-8"));
        for (int i = 0; i < 6; i++) tap(about.findViewById(R.id.about_logo));
        assertTrue("six taps only count", server.server.crashReports().isEmpty());
        tap(about.findViewById(R.id.about_logo));
        assertTrue(until(() -> "上报crash信息成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, server.server.crashReports().size());
        // The report's DATA field holds the zip as a byte array, whose first entry must be
        // error.log and end with the log's text.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream((byte[]) server.server.crashReports().getJSONObject(0).get("DATA")));
        assertEquals("error.log", zip.getNextEntry().getName());
        assertTrue(new String(zip.readAllBytes(), "UTF-8").endsWith("boom"));
        assertFalse("the reported log is removed", log.exists());
    }
}
