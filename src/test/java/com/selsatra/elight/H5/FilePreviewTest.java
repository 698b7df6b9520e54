/*
 * Posts previewFile from the demo page and builds the preview activity from the intent it starts,
 * then checks what the screen shows for each kind of file. An image shows at once, a text document
 * only after a download allowed on the mobile-data dialog, and an apk only behind a button whose
 * label moves from download to downloading to open. The size posted is the served file's length,
 * so the screen's size text is checked against it.
 */
package com.selsatra.elight.H5;

import static com.selsatra.elight.WorkTables.h5App;
import static com.selsatra.elight.WorkTables.installed;
import static com.selsatra.elight.WorkTables.post;
import static com.selsatra.elight.WorkTables.reset;
import static com.selsatra.elight.WorkTables.started;
import static com.selsatra.elight.WorkTables.waitFor;
import static com.selsatra.elight.WorkTables.workTable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.github.chrisbanes.photoview.PhotoView;
import com.selsatra.elight.R;
import com.selsatra.elight.ServerRule;
import com.selsatra.elight.WorkTables;
import com.tencent.smtt.sdk.TbsReaderView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Previewing an H5 app's file: an image, a document after its download, a file to download first. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WorkTables.Scripts.class)
public class FilePreviewTest {
    @Rule
    public ServerRule server = new ServerRule();

    private ELH5Activity h5;

    @Before
    public void setUp() throws Exception {
        reset();
        installed(server.server, "APP02");
        h5 = h5App(workTable(), "H5演示").get();
    }

    private ELH5FilePreviewActivity preview(String file, String name) throws Exception {
        // Every preview uses user pv and canShare false; the unique key is the file name and size
        // is the length of the file in stubs/server/files.
        post(h5, "previewFile", new JSONObject().fluentPut("url", "http://127.0.0.1:" + server.server.port() + "/getfile?fileId=" + file)
                .fluentPut("name", name).fluentPut("unique", file).fluentPut("size", new File("stubs/server/files/" + file).length()).fluentPut("user", "pv").fluentPut("canShare", false));
        return Robolectric.buildActivity(ELH5FilePreviewActivity.class, started(h5)).setup().visible().get();
    }

    private static String text(ELH5FilePreviewActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    /** Answers the "not on Wi-Fi, use mobile data?" question with yes. */
    private static void useMobileData() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the download the answer allows get under way.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void imageShowsInImageView() throws Exception {
        ELH5FilePreviewActivity p = preview("banner1.png", "banner1.png");
        ViewGroup content = p.findViewById(R.id.wbh5fileactivity_content);
        // An image is shown as a PhotoView, the first child of the content view.
        assertTrue(content.getChildAt(0) instanceof PhotoView);
        assertEquals("banner1.png", text(p, R.id.tv_title));
    }

    @Test
    public void documentOpensInReaderAfterDownload() throws Exception {
        ELH5FilePreviewActivity p = preview("notice.txt", "notice.txt");
        // The remark says this type must be downloaded before previewing.
        assertEquals("此类型文件需下载后预览", text(p, R.id.wbh5fileactivity_remark));
        useMobileData();
        ViewGroup content = p.findViewById(R.id.wbh5fileactivity_content);
        // The reader is added only after the download, so the supplier gives null while the
        // content is empty.
        TbsReaderView reader = (TbsReaderView) waitFor(() -> content.getChildCount() > 0 ? content.getChildAt(0) : null);
        // The reader's first child is a ScrollView holding the document's text.
        TextView shown = (TextView) ((ScrollView) reader.getChildAt(0)).getChildAt(0);
        assertTrue(shown.getText().toString().startsWith("端午节放假通知"));
        assertEquals("打开", text(p, R.id.wbh5fileactivity_button));
    }

    @Test
    public void fileNotDownloadedShowsDownloadButtonAndProgress() throws Exception {
        ELH5FilePreviewActivity p = preview("app03.apk", "demo.apk");
        // An apk gets the remark that it cannot be previewed; its 68 bytes show as 68B.
        assertEquals("此文件类型不支持预览\n请下载后使用第三方应用打开", text(p, R.id.wbh5fileactivity_remark));
        assertEquals("68B", text(p, R.id.wbh5fileactivity_size));
        Button button = p.findViewById(R.id.wbh5fileactivity_button);
        assertEquals("下载", button.getText().toString());
        // Holding the server's lock keeps the download from finishing, so the downloading label
        // and the second tap are seen mid-download.
        synchronized (server.server) {
            button.performClick();
            useMobileData();
            assertEquals("下载中...", button.getText().toString());
            button.performClick();
            assertFalse("the page's canShare reaches the list", started(p).getBooleanExtra("canShare", true));
        }
        // Once the lock is released the download finishes and the label turns to open.
        waitFor(() -> "打开".equals(button.getText().toString()) ? true : null);
        button.performClick();
        // Tapping open then starts ACTION_VIEW for the file.
        assertEquals(Intent.ACTION_VIEW, started(p).getAction());
    }
}
