/*
 * Robolectric tests that drive a one-page mini-program whose script calls the image APIs, then
 * check the text the page ends up showing. The page's show() appends each value plus ';' to msg,
 * which is rendered inside brackets, so each assertion matches the whole run of results in the
 * order they arrived. Helpers write solid-colour JPEGs and insert pictures into the media store.
 * They also act out the system's handoff between activities: start() builds the activity the
 * caller last asked for, from a parcelled copy of the intent, and records the original intent in
 * startedWith. finished() later looks that intent up to deliver the callee's result, so start()
 * must run for a callee before finished() is called for it.
 */
package com.selsatra.morecross.core.component;

import static com.selsatra.morecross.core.MiniPrograms.launch;
import static com.selsatra.morecross.core.MiniPrograms.miniProgram;
import static com.selsatra.morecross.core.MiniPrograms.tap;
import static com.selsatra.morecross.core.MiniPrograms.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.app.PageActivity;
import com.selsatra.morecross.core.impl.media.AlbumActivity;
import com.selsatra.morecross.core.impl.media.PhotoViewActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/** The image APIs, with the album screen, its preview and the camera app of the host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageApiTest {
    /**
     * Each test gets a fresh folder, so the mini-program files and cached outputs of one test
     * cannot leak into another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The caller owns and closes out. JPEG size depends on content and quality, so the tests
     * compare file lengths rather than fixed byte counts.
     */
    private static void jpeg(OutputStream out, int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    private static File jpeg(File file, int width, int height, int color) throws Exception {
        // Creates missing parent folders, so nested paths such as img/a.jpg inside the
        // mini-program folder can be written directly.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            jpeg(out, width, height, color);
        }
        return file;
    }

    /** A picture another app saved to the host's media store, in Pictures/Camera; the newest has the largest `modified`. */
    private static File picture(String name, long modified) throws Exception {
        // The picture is written through the content resolver, not as a plain file, so the album
        // screen finds it with a media store query.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Camera");
        // The album lists pictures by this value, largest first: in the choosing test, 200 puts
        // newer.jpg ahead of older.jpg at 100.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        // The insert returns a content Uri; the bytes are only written through openOutputStream
        // below.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            jpeg(out, 320, 240, Color.RED);
        }
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return new File(cursor.getString(0));
        }
    }

    /** Launches the mini-program in `dir`, whose page runs `body` when "go" is tapped; show(text) adds to its message. */
    private PageActivity imagePage(File dir, String body) throws Exception {
        // The storage and camera permissions are granted before launch, so the APIs find them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // as on a device, the public folders (Pictures) lie in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // In the page script, fail shows errMsg with everything from the first "--" onward removed
        // by the regex, so "x:fail--y" is shown as "x:fail;". The caller's body runs inside go,
        // where p is the page.
        return launch(miniProgram(dir, "{\"pages\":[\"pages/index/index\"]}", "App({});",
                "pages/index/index.mcml", "<view><text bindtap=\"go\">go</text><text>[{{msg}}]</text></view>",
                "pages/index/index.js", "Page({ data: { msg: '' }, show: function (s) { this.setData({ msg: this.data.msg + s + ';' }); },"
                        + " go: function () { var p = this, fail = function (r) { p.show(r.errMsg.replace(/--.*/, '')); }; " + body + " } });",
                "pages/index/index.json", "{}"), new HashMap<>());
    }

    /** The intent as another activity receives it: the system hands over a parcelled copy. */
    private static Intent delivered(Intent intent) {
        // A callee that set no result intent hands on null, and null is passed through as is.
        if (intent == null) return null;
        // Writing the intent into a Parcel and reading it back means the receiver sees only what
        // survives parcelling, as when the system delivers it. setDataPosition(0) rewinds before
        // reading, and recycle returns the parcel to the pool.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    // the intent each activity was started for result with
    private final Map<Activity, Intent> startedWith = new HashMap<>();

    /** Starts the activity `from` asked for last, as the system would. */
    private <T extends Activity> T start(Activity from, Class<T> type) {
        // Each call takes the next queued start-for-result request, so successive start() calls
        // consume requests in the order they were made.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        T activity = Robolectric.buildActivity(type, delivered(intent)).setup().get();
        startedWith.put(activity, intent);
        // Runs work posted during setup, such as loading the grid, before the test taps anything.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Hands the finished activity's result to the one that started it. */
    private void finished(Activity caller, Activity callee) {
        // The result intent is parcelled like the request was. A missing result intent stays null.
        shadowOf(caller).receiveResult(startedWith.get(callee), shadowOf(callee).getResultCode(), delivered(shadowOf(callee).getResultIntent()));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Needs the grid already laid out, so that a view holder exists at position. As the test below
     * relies on, position 0 is the camera tile and the pictures follow from position 1.
     */
    private static View cell(AlbumActivity album, int position, int id) {
        RecyclerView grid = album.findViewById(R.id.rcv);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void chooseFromTheAlbumPickingInTheGridAndThePreviewOriginals() throws Exception {
        // count 2 lets both pictures be chosen. success shows the paths joined by commas, then the
        // sizes joined by commas.
        PageActivity page = imagePage(tmp.newFolder("mp"), "mc.chooseImage({ count: 2, fail: fail,"
                + " success: function (r) { p.show(r.tempFilePaths.join(',')); p.show(r.tempFiles.map(function (f) { return f.size; }).join(',')); } });");
        File newer = picture("newer.jpg", 200);
        File older = picture("older.jpg", 100);

        tap(page, text(page, "go"));
        AlbumActivity album = start(page, AlbumActivity.class);
        // the camera tile, then the pictures newest first
        tap(album, cell(album, 1, R.id.cb_item));
        // Tapping the image of older.jpg, rather than its checkbox, opens the preview.
        tap(album, cell(album, 2, R.id.imgv_item));
        PhotoViewActivity preview = start(album, PhotoViewActivity.class);
        // "2/2" shows the preview opened at the second of the two pictures.
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.tv_image_count)).getText().toString());
        // In the preview, older.jpg is ticked and the original option turned on, before exiting
        // back to the album.
        tap(preview, preview.findViewById(R.id.tv_checkbox));
        tap(preview, preview.findViewById(R.id.tv_isorigin));
        tap(preview, preview.findViewById(R.id.tv_exit));
        finished(album, preview);
        tap(album, album.findViewById(R.id.send));
        finished(page, album);

        // Paths come in grid order, newer first. Each reported size equals the length of the
        // picture's file.
        assertNotNull(text(page, "[file://" + newer + ",file://" + older + ";" + newer.length() + "," + older.length() + ";]"));
    }

    @Test
    public void theCameraTileTakesAShotThatIsSentCompressed() throws Exception {
        // With sourceType camera, the album screen asks for a shot itself, before any tile is
        // tapped.
        PageActivity page = imagePage(tmp.newFolder("mp"), "mc.chooseImage({ sourceType: ['camera'], sizeType: ['compressed'],"
                + " fail: fail, success: function (r) { p.show(r.tempFilePaths[0]); mc.getImageInfo({ src: r.tempFilePaths[0],"
                + "  fail: fail, success: function (i) { p.show([i.width, i.height, i.type].join(' ')); } }); } });");

        tap(page, text(page, "go"));
        AlbumActivity album = start(page, AlbumActivity.class);
        // The capture request was made by the album, not the page, so it is read from the album's
        // shadow instead of going through start().
        Intent camera = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes its shot where it was told and answers OK without data
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            jpeg(out, 1300, 1700, Color.GRAY);
        }
        // Answers RESULT_OK with no data intent. The shot is found only through the EXTRA_OUTPUT
        // Uri written above.
        shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        tap(album, album.findViewById(R.id.send));
        finished(page, album);

        // The sent copy lies in the cache's tempFile folder, named after the last segment of the
        // output Uri.
        File sent = new File(page.getCacheDir(), "tempFile/" + output.getLastPathSegment());
        // 1300×1700 halved gives 650×850. getImageInfo on the returned path reads that size and
        // the JPEG type.
        assertNotNull("the shot was chosen and sent compressed, at half size", text(page, "[file://" + sent + ";650 850 image/jpeg;]"));
    }

    @Test
    public void previewCompressSaveAndInfo() throws Exception {
        File dir = tmp.newFolder("mp");
        // A 640×480 picture for preview, compression and saving; its length is the baseline for
        // both file checks.
        File a = jpeg(new File(dir, "img/a.jpg"), 640, 480, Color.BLUE);
        File r = jpeg(new File(dir, "img/r.jpg"), 64, 48, Color.GREEN);
        // Marking r.jpg as rotated 90° leads getImageInfo to report orientation "right", while
        // width and height stay 64 and 48.
        ExifInterface exif = new ExifInterface(r.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        PageActivity page = imagePage(dir, "var ok = function (r) { p.show(r.tempFilePath || r.errMsg); };"
                + " mc.previewImage({ urls: ['img/a.jpg', 'file://" + r + "'], current: 'file://" + r + "', success: ok, fail: fail });"
                + " mc.compressImage({ src: 'img/a.jpg', quality: 50, success: ok, fail: fail });"
                + " mc.saveImageToPhotosAlbum({ filePath: 'img/a.jpg', success: ok, fail: fail });"
                + " mc.getImageInfo({ src: 'img/r.jpg', fail: fail, success: function (i) {"
                + "  p.show([i.width, i.height, i.orientation, i.type, i.path].join(' ')); } });");

        tap(page, text(page, "go"));
        // previewImage starts the preview with a plain start, not for result, so the intent comes
        // from getNextStartedActivity.
        PhotoViewActivity preview = Robolectric.buildActivity(PhotoViewActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("opens at the current picture", "2/2", ((TextView) preview.findViewById(R.id.tv_image_count)).getText().toString());
        // A preview of given URLs hides the selection checkbox.
        assertFalse("previewing selects nothing", preview.findViewById(R.id.tv_checkbox).isShown());

        File compressed = new File(page.getCacheDir(), "tempCompressedFile/a.jpg");
        assertNotNull(text(page, "[previewImage:ok;file://" + compressed + ";saveImageToPhotosAlbum:ok;64 48 right image/jpeg file://" + r + ";]"));
        // Quality 50 must yield a file that is not empty and is smaller than the quality-90
        // original.
        assertTrue(compressed.length() > 0 && compressed.length() < a.length());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "eLight/exporta.jpg");
        // The saved copy, under Pictures/eLight with an "export" prefix, has exactly the
        // original's length.
        assertEquals(a.length(), saved.length());
    }

    @Test
    public void infoOfANetworkImage() throws Exception {
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        jpeg(picture, 64, 48, Color.GREEN);
        // Port 0 lets the system pick a free port, read back below for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Every request gets the same JPEG bytes with status 200 and an exact content length.
            ex.sendResponseHeaders(200, picture.size());
            ex.getResponseBody().write(picture.toByteArray());
            ex.close();
        });
        server.start();
        try {
            PageActivity page = imagePage(tmp.newFolder("mp"), "mc.getImageInfo({ src: 'http://127.0.0.1:" + server.getAddress().getPort()
                    + "/a.jpg', fail: fail, success: function (i) { p.show([i.width, i.height, i.type].join(' ')); } });");
            tap(page, text(page, "go"));
            // The download ends off the main thread. The loop polls for up to ten seconds, idling
            // the main looper so the posted success callback can update the page.
            for (long end = System.currentTimeMillis() + 10000; text(page, "[64 48 image/jpeg;]") == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertNotNull(text(page, "[64 48 image/jpeg;]"));
        } finally {
            // Stopping the server in finally frees the port even when the assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void aCancelledChoiceAndMissingFilesFail() throws Exception {
        // Every call gets only fail. The three file calls point at a path that does not exist.
        PageActivity page = imagePage(tmp.newFolder("mp"), "mc.chooseImage({ fail: fail });"
                + " mc.compressImage({ src: 'img/none.jpg', fail: fail });"
                + " mc.getImageInfo({ src: 'img/none.jpg', fail: fail });"
                + " mc.saveImageToPhotosAlbum({ filePath: 'img/none.jpg', fail: fail });");

        tap(page, text(page, "go"));
        AlbumActivity album = start(page, AlbumActivity.class);
        // Leaving the album by back cancels the choice.
        tap(album, album.findViewById(R.id.back));
        finished(page, album);
        // chooseImage was called first but fails last. Its failure waits for the album to close,
        // while the missing-file calls fail before that.
        assertNotNull(text(page, "[compressImage:fail;getImageInfo:fail;saveImageToPhotosAlbum:fail;chooseImage:fail;]"));
    }
}
