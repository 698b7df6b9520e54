/*
 * Renders text, icon, image and progress tags on one page and checks them through view properties
 * and through pixels drawn into bitmaps; native graphics mode makes drawing produce real pixels.
 * Before launch, the test writes an 8×8 red PNG into the mini program's images folder. One image
 * then has a file to load, and the other points at a file that does not exist. Each icon is built
 * from TYPES and is checked for its text from a string resource, its scaled size, its font and,
 * for some types, its colour.
 */
package com.selsatra.morecross.core.view;

import static com.selsatra.morecross.core.MiniPrograms.launch;
import static com.selsatra.morecross.core.MiniPrograms.onePage;
import static com.selsatra.morecross.core.MiniPrograms.text;
import static com.selsatra.morecross.core.MiniPrograms.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.selsatra.morecross.core.app.PageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/** Content tags: text, icon, image and progress show what the page's markup asks for (drawn pixels are read). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentTagsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each entry serves as both the icon's id and its type, and "icon_" plus the entry names the
     * string resource the icon's text must equal.
     */
    private static final String[] TYPES = {"success", "success_no_circle", "info", "warn", "waiting", "cancel",
            "download", "search", "clear"};

    private static Bitmap draw(View v) {
        // The bitmap takes the view's laid-out size, so the view must already be measured; a zero
        // width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void textIconImageAndProgressShowTheirAttributes() throws Exception {
        StringBuilder icons = new StringBuilder();
        for (String type : TYPES) {
            icons.append("<icon id=\"").append(type).append("\" type=\"").append(type).append("\" size=\"30\"/>");
        }
        File dir = onePage(tmp.newFolder("mp"), "<view><text decode=\"true\" space=\"emsp\">a&amp;lt;b c</text>"
                        + "<text>plain  text</text>" + icons
                        + "<icon id=\"red\" type=\"info\" color=\"#ff0000\"/>"
                        + "<image id=\"pic\" src=\"/images/red.png\" mode=\"aspectFit\" style=\"width:40px;height:40px\"/>"
                        + "<image id=\"none\" src=\"/images/none.png\" style=\"width:40px;height:40px\"/>"
                        + "<progress id=\"bar\" percent=\"50\" stroke-width=\"10\" activeColor=\"#0000ff\""
                        + " backgroundColor=\"#00ff00\" style=\"width:100px\"/></view>", "", "Page({});");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The file is written before launch so it is on disk when the page loads it; mkdirs first
        // creates the images folder.
        new File(dir, "images").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "images/red.png"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PageActivity activity = launch(dir, new HashMap<>());

        assertNotNull("decode resolves entities, space=emsp widens spaces", text(activity, "a<b\u3000c"));
        assertNotNull(text(activity, "plain text"));
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        for (String type : TYPES) {
            TextView icon = view(activity, type);
            assertEquals(type, activity.getResources().getString(activity.getResources().getIdentifier(
                    "icon_" + type, "string", activity.getPackageName())), icon.getText().toString());
            // Size 30 is scaled by the display width over 375 and truncated: on a 750 px display
            // that gives 60, and on a 320 px display 25.6 becomes 25.
            assertEquals("size is in px of a 375-wide screen", (int) (30 * width / 375f), icon.getTextSize(), 0f);
            assertTrue(icon.isShown() && icon.getHeight() >= icon.getTextSize());
            assertNotEquals("the icon font", text(activity, "plain text").getTypeface(), icon.getTypeface());
        }
        assertEquals(0xff10aeff, ((TextView) view(activity, "info")).getCurrentTextColor());
        assertEquals(0xff09bb07, ((TextView) view(activity, "success")).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) view(activity, "red")).getCurrentTextColor());

        View pic = view(activity, "pic");
        draw(pic);
        draw(view(activity, "none"));
        // The loop redraws the image and polls its centre pixel every 20 ms, for up to about 2 s,
        // running the looper in between so a load that finishes later is picked up.
        for (int i = 0; i < 100 && draw(pic).getPixel(20, 20) != Color.RED; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The source is square, so aspectFit scales it to cover the whole square view, and the
        // centre pixel (20, 20) is red.
        assertEquals("the file's red fills the image", Color.RED, draw(pic).getPixel(20, 20));
        // A pixel value of 0 is fully transparent, meaning nothing was drawn for the missing file.
        assertEquals("a missing file leaves the image empty", 0, draw(view(activity, "none")).getPixel(20, 20));

        Bitmap bar = draw(view(activity, "bar"));
        // Both samples are on the middle row, so they hit the 10 px stroke; x = 25 and x = 75 lie
        // a quarter of the way in from each end of a 100 px bar, on either side of the 50 percent
        // split.
        int mid = bar.getHeight() / 2;
        assertEquals("left half is the active colour", Color.BLUE, bar.getPixel(25, mid));
        assertEquals("right half is the background colour", Color.GREEN, bar.getPixel(75, mid));
    }
}
