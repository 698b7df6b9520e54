/*
 * Drives the H5 file manager through the bridge: the demo page posts downloadFile for files from
 * the local server, then openFileList starts the list activity, which is built from the started
 * intent. Rows are found by title after idling the main looper, and their option dialogs are
 * worked by item text and by the removal dialog's checkbox. Downloads are grouped by app id plus
 * user, and the two tests use fm1 and fm2, so their task lists do not overlap. The second test
 * pauses a download while holding the server's lock, then clears the in-memory managers to act as
 * a restart.
 */
package com.selsatra.elight.H5;

import static com.selsatra.elight.WorkTables.h5App;
import static com.selsatra.elight.WorkTables.installed;
import static com.selsatra.elight.WorkTables.post;
import static com.selsatra.elight.WorkTables.reset;
import static com.selsatra.elight.WorkTables.started;
import static com.selsatra.elight.WorkTables.waitFor;
import static com.selsatra.elight.WorkTables.workTable;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.R;
import com.selsatra.elight.ServerRule;
import com.selsatra.elight.WorkTables;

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
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** The H5 app's file manager: download, pause, resume (Range), open, share, delete, restart. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WorkTables.Scripts.class)
public class FileManagerTest {
    /**
     * Each test gets a running local server; its port goes into every download URL, and the second
     * test locks on server.server itself.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private ELH5Activity h5;
    private String base;

    @Before
    public void setUp() throws Exception {
        reset();
        installed(server.server, "APP02");
        h5 = h5App(workTable(), "H5演示").get();
        // URLs end with the file name, so the download and the later checks against
        // stubs/server/files name the same file.
        base = "http://127.0.0.1:" + server.server.port() + "/getfile?fileId=";
    }

    /**
     * The unique key is the file name, so a task is later found with
     * getTaskInfoWithUniqueid(group, file); name is only the title the list shows.
     */
    private void download(String file, String name, String user) throws Exception {
        post(h5, "downloadFile", new JSONObject().fluentPut("url", base + file).fluentPut("name", name).fluentPut("unique", file).fluentPut("user", user));
    }

    private ELH5FileManagerActivity openList(JSONObject options) throws Exception {
        post(h5, "openFileList", options);
        // Built with setup and visible from the intent the page started, so the list's rows get
        // laid out.
        return Robolectric.buildActivity(ELH5FileManagerActivity.class, started(h5)).setup().visible().get();
    }

    /** The list's row whose title is name (laid out), or null. */
    private static View row(ELH5FileManagerActivity list, String name) {
        ListView listView = list.findViewById(R.id.wbh5fileactivity_listview);
        // Idling first lets pending list updates run; only rows laid out as children are searched,
        // so a removed row gives null.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < listView.getChildCount(); i++) {
            TextView title = listView.getChildAt(i).findViewById(R.id.wbh5filecell_title);
            if (title != null && name.equals(title.getText().toString())) {
                return listView.getChildAt(i);
            }
        }
        return null;
    }

    private static String subtitle(View row) {
        return ((TextView) row.findViewById(R.id.wbh5filecell_subtitle)).getText().toString();
    }

    private static void tapRow(ELH5FileManagerActivity list, View row) {
        ListView listView = list.findViewById(R.id.wbh5fileactivity_listview);
        int position = listView.getPositionForView(row);
        listView.performItemClick(row, position, position);
    }

    /** Picks item of the row's options dialog. */
    private static void option(View row, String item) {
        row.findViewById(R.id.wbh5filecell_option).performClick();
        // The newest dialog is taken to be the options dialog, so nothing may open another dialog
        // in between.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(items.getAdapter().getItem(i).toString())) {
                // A fresh row view from the adapter is clicked; when no item matches, nothing is
                // picked.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
    }

    /** Confirms the removal dialog, keeping or deleting the local file. */
    private static void confirmRemove(boolean withFile) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        CheckBox withFileBox = checkBox((ViewGroup) dialog.getWindow().getDecorView());
        withFileBox.setChecked(withFile);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the removal reach the list before the caller checks the rows.
        ShadowLooper.idleMainLooper();
    }

    private static CheckBox checkBox(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // Depth-first: a CheckBox child is taken at once, a ViewGroup child is searched
            // through, so the first checkbox in view order wins; null if none.
            CheckBox found = v instanceof CheckBox ? (CheckBox) v : v instanceof ViewGroup ? checkBox((ViewGroup) v) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void downloadsListOpensSharesAndRemoves() throws Exception {
        download("app03.apk", "demo.apk", "fm1");
        download("h5demo.html", "page.html", "fm1");
        // True once both downloads are done, null before; the group is the app id, a dot and the
        // user.
        waitFor(() -> ELH5FileManager.getDownloaded("com.example.h5demo.fm1").length == 2 ? true : null);
        ELH5FileManagerActivity list = openList(new JSONObject().fluentPut("user", "fm1"));
        View apk = row(list, "demo.apk");
        // The subtitle ends with four spaces and the size; the served apk is 68 bytes.
        assertTrue(subtitle(apk).endsWith("    68B"));
        ELH5FileTaskInfo apkTask = ELH5FileManager.getTaskInfoWithUniqueid("com.example.h5demo.fm1", "app03.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/app03.apk").toPath()), Files.readAllBytes(new File(apkTask.path).toPath()));

        tapRow(list, apk);
        Intent preview = started(list);
        assertEquals(ELH5FilePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(apkTask.id, preview.getStringExtra("id"));

        // Open with another app starts ACTION_VIEW with the apk MIME type.
        option(apk, "其他应用打开");
        Intent open = started(list);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.android.package-archive", open.getType());
        option(apk, "分享到");
        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = started(list).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        option(apk, "移除");
        // With the box ticked, removal takes the row and deletes the local file.
        confirmRemove(true);
        assertEquals(null, row(list, "demo.apk"));
        assertFalse(new File(apkTask.path).exists());
        // Read before removal, while the task can still be looked up.
        String page = ELH5FileManager.getTaskInfoWithUniqueid("com.example.h5demo.fm1", "h5demo.html").path;
        option(row(list, "page.html"), "移除");
        // Without the box, the row goes but the file stays; after both removals the group has no
        // downloads.
        confirmRemove(false);
        assertEquals(null, row(list, "page.html"));
        assertTrue(new File(page).exists());
        assertEquals(0, ELH5FileManager.getDownloaded("com.example.h5demo.fm1").length);
    }

    @Test
    public void pausedTaskSurvivesRestartAndResumesWithRange() throws Exception {
        ELH5FileManagerActivity list;
        // the stand-in answers one request at a time: while the test holds it, the download waits
        synchronized (server.server) {
            download("app03.apk", "paused.apk", "fm2");
            list = openList(new JSONObject().fluentPut("user", "fm2").fluentPut("canShare", false));
            // The pause is tapped while the lock still holds the download back.
            row(list, "paused.apk").findViewById(R.id.wbh5filecell_button).performClick();
        }
        // After the lock is released, the sleep gives background work time, so the paused subtitle
        // is checked after any late answer.
        Thread.sleep(300);
        assertTrue(subtitle(row(list, "paused.apk")).endsWith("暂停下载"));

        // the app starts again: the task table is all that is left
        list.finish();
        // Clearing the static groupManager map by reflection drops the managers kept in memory, so
        // the reopened list must build its rows from the stored tasks.
        Field managers = ELH5FileManager.class.getDeclaredField("groupManager");
        managers.setAccessible(true);
        ((Map<?, ?>) managers.get(null)).clear();
        list = openList(new JSONObject().fluentPut("user", "fm2").fluentPut("canShare", false));
        View row = row(list, "paused.apk");
        assertTrue(subtitle(row).endsWith("暂停下载"));

        // the bytes that came before the pause are in the temp file; the rest is asked for with Range
        byte[] whole = Files.readAllBytes(new File("stubs/server/files/app03.apk").toPath());
        // The only download posted for fm2 here, so index 0 is the paused task.
        ELH5FileTaskInfo task = ELH5FileManager.getDownloading("com.example.h5demo.fm2")[0];
        // 20 of the 68 bytes are written, leaving 48 bytes for the resumed download to fetch.
        Files.write(new File(task.path).toPath(), java.util.Arrays.copyOf(whole, 20));
        row.findViewById(R.id.wbh5filecell_button).performClick();
        // A final copy, because the lambda below cannot capture the reassigned list.
        ELH5FileManagerActivity shown = list;
        waitFor(() -> row(shown, "paused.apk") != null && subtitle(row(shown, "paused.apk")).endsWith("68B") ? true : null);
        ELH5FileTaskInfo done = ELH5FileManager.getTaskInfo("com.example.h5demo.fm2", task.id);
        // The finished file joins the 20 written bytes and the fetched rest into the whole served
        // file.
        assertArrayEquals(whole, Files.readAllBytes(new File(done.path).toPath()));

        tapRow(list, row(list, "paused.apk"));
        // The default of true makes a missing extra fail the check.
        assertFalse("the page's canShare reaches the preview", started(list).getBooleanExtra("canShare", true));
    }
}
