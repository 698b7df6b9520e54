/*
 * Tests form controls by building a one-page mini program around a markup snippet and driving it
 * with taps, text committed through an input connection, and a simulated keyboard height. page
 * adds a "got" text and a show handler that writes the event detail as JSON, so most checks look
 * for one exact "got ..." string. The tests cover buttons, text fields, checkboxes, radios, labels
 * and switches, and form submit and reset with sliders and pickers. The last test checks how
 * toggles are drawn, with helpers that read checked state and count pixels after drawing over
 * white.
 */
package com.selsatra.morecross.core.view;

import static com.selsatra.morecross.core.MiniPrograms.launch;
import static com.selsatra.morecross.core.MiniPrograms.onePage;
import static com.selsatra.morecross.core.MiniPrograms.tap;
import static com.selsatra.morecross.core.MiniPrograms.text;
import static com.selsatra.morecross.core.MiniPrograms.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Checkable;
import android.widget.EditText;

import com.selsatra.morecross.core.app.PageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;

/** Form controls: what the user does with each control reaches the page's handlers. */
@RunWith(RobolectricTestRunner.class)
public class FormTagsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The page shows what its handlers received in a text "got ...". */
    private static final String SHOW = "show: function (e) { this.setData({ got: JSON.stringify(e.detail) }); },";

    /**
     * Each call takes a new temporary folder, so a test could launch several pages without them
     * sharing files. methods follows SHOW, so an empty string leaves show as the only handler.
     */
    private PageActivity page(String mcml, String mcss, String methods) throws Exception {
        return launch(onePage(tmp.newFolder("mp"), "<view>" + mcml + "<text>got {{got}}</text></view>", mcss,
                "Page({ data: { got: '' }, " + SHOW + methods + " });"), new HashMap<>());
    }

    /** The soft keyboard types text into the focused field as an input method does. */
    private static void type(EditText field, String s) {
        // commitText with position 1 leaves the cursor after the new text and replaces any
        // selected text; the looper run then delivers the events the edit causes.
        field.onCreateInputConnection(new EditorInfo()).commitText(s, 1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void buttonTapsUnlessDisabled() throws Exception {
        PageActivity activity = page("<button type=\"primary\" bindtap=\"hit\">On</button>"
                        + "<button type=\"primary\" disabled=\"true\" bindtap=\"hit\">Off</button>",
                ".__form__tag__disabled { color: #999999; }",
                "hit: function () { this.setData({ got: 'hit' }); }");

        assertEquals("primary text", 0xffffffff, text(activity, "On").getCurrentTextColor());
        // The disabled colour is expected to be the #999999 from the stylesheet rule passed above,
        // made opaque.
        assertEquals("disabled look", 0xff999999, text(activity, "Off").getCurrentTextColor());
        // Tapping the disabled button must leave got empty, so "got " with its trailing space is
        // still the text before the enabled button is tapped.
        tap(activity, text(activity, "Off"));
        assertNotNull(text(activity, "got "));
        tap(activity, text(activity, "On"));
        assertNotNull(text(activity, "got hit"));
    }

    @Test
    public void typedTextReachesInputFocusAndBlurHandlers() throws Exception {
        PageActivity activity = page("<input id=\"in\" maxlength=\"5\" bindinput=\"show\" bindblur=\"show\"/>"
                + "<textarea id=\"area\" bindfocus=\"show\" bindinput=\"show\"/>", "", "");
        EditText in = view(activity, "in");
        EditText area = view(activity, "area");

        tap(activity, in);
        assertTrue(in.isFocused());
        // Seven characters are committed, and maxlength 5 keeps only the first five.
        type(in, "abcdefg");
        assertEquals("maxlength cuts the text", "abcde", in.getText().toString());
        // The input event is expected to carry the cut value, not the seven characters that were
        // sent.
        assertNotNull(text(activity, "got {\"cursor\":0,\"keyCode\":0,\"value\":\"abcde\"}"));

        // Tapping the textarea takes focus away from the input, which triggers the input's blur
        // handler with its text.
        tap(activity, area);
        assertNotNull("blur reports the typed text", text(activity, "got {\"value\":\"abcde\"}"));
        // keyboard shrinks the display so the visible frame is 250 px shorter, and the focus event
        // is expected only after that, with height 250.
        keyboard(activity, 250);
        assertNotNull("focus waits for the keyboard's height", text(activity, "got {\"height\":250,\"value\":\"\"}"));
        type(area, "line1\nline2");
        // The committed newline is kept in the text, so the textarea shows it on two lines.
        assertEquals(2, area.getLineCount());
        assertNotNull(text(activity, "got {\"cursor\":0,\"keyCode\":0,\"value\":\"line1\\nline2\"}"));
    }

    @Test
    public void togglesAndGroupsReportCheckedValues() throws Exception {
        PageActivity activity = page("<checkbox-group bindchange=\"show\"><checkbox id=\"a\" value=\"a\"/>"
                        + "<checkbox id=\"b\" value=\"b\"/></checkbox-group>"
                        + "<radio-group bindchange=\"show\"><radio id=\"r1\" value=\"x\"/><radio id=\"r2\" value=\"y\"/></radio-group>"
                        + "<radio-group><radio id=\"q1\" value=\"p\" checked=\"true\"/><radio id=\"q2\" value=\"q\"/></radio-group>"
                        + "<label><checkbox id=\"c\"/><text>Tick</text></label>"
                        + "<label for=\"sw\"><text>Switch it</text></label><switch id=\"sw\"/>"
                        + "<label for=\"nothing\"><text>Nowhere</text></label>", "", "");

        tap(activity, view(activity, "a"));
        // A checkbox-group reports every checked value in its change event, so the second tap
        // gives both "a" and "b".
        assertNotNull(text(activity, "got {\"value\":[\"a\"]}"));
        tap(activity, view(activity, "b"));
        assertNotNull(text(activity, "got {\"value\":[\"a\",\"b\"]}"));
        tap(activity, view(activity, "r1"));
        assertNotNull(text(activity, "got {\"value\":\"x\"}"));
        tap(activity, view(activity, "r2"));
        assertNotNull(text(activity, "got {\"value\":\"y\"}"));
        // Radios within one group exclude each other: r2's tap unchecks r1, while q1, in a
        // different group, stays checked.
        assertFalse(checked(activity, "r1"));
        assertTrue("another group keeps its radio", checked(activity, "q1"));
        tap(activity, view(activity, "q2"));
        assertTrue(checked(activity, "q2") && !checked(activity, "q1") && checked(activity, "r2"));

        tap(activity, text(activity, "Tick"));
        assertTrue("a label toggles the control inside it", checked(activity, "c"));
        tap(activity, text(activity, "Switch it"));
        assertTrue("and the one its for names", checked(activity, "sw"));
        // A label whose for names no id is tapped with no assertion; the test only needs the tap
        // to complete without throwing.
        tap(activity, text(activity, "Nowhere"));
    }

    @Test
    public void formSubmitsNamedControlsAndResetRestoresThem() throws Exception {
        PageActivity activity = page("<form bindsubmit=\"sent\" bindreset=\"cleared\">"
                        + "<input id=\"who\" name=\"who\" value=\"Ann\"/><switch id=\"on\" name=\"on\"/>"
                        + "<slider id=\"level\" name=\"level\" value=\"500\" step=\"5\"/>"
                        + "<checkbox-group name=\"fruit\"><checkbox id=\"apple\" value=\"apple\"/>"
                        + "<checkbox value=\"pear\"/></checkbox-group>"
                        + "<radio-group name=\"size\"><radio value=\"big\"/><radio id=\"small\" value=\"small\"/></radio-group>"
                        + "<picker name=\"pick\" range='[\"x\",\"y\"]' value=\"1\"><text>Pick</text></picker>"
                        + "<button form-type=\"submit\">Send</button><button form-type=\"reset\">Clear</button></form>", "",
                "sent: function (e) { var v = e.detail.value;"
                        + " this.setData({ got: JSON.stringify([v.who, v.on, v.level, v.fruit, v.size, v.pick]) }); },"
                        + "cleared: function () { this.setData({ got: 'cleared' }); }");

        EditText who = view(activity, "who");
        // The tap focuses the field and selectAll selects "Ann", so the committed "Bob" replaces
        // it instead of being appended.
        tap(activity, who);
        who.selectAll();
        type(who, "Bob");
        tap(activity, view(activity, "on"));
        View level = view(activity, "level");
        level.draw(new Canvas(Bitmap.createBitmap(level.getWidth(), level.getHeight(), Bitmap.Config.ARGB_8888)));
        // The slider is tapped 0.374 of the way along, and the submitted level is expected to be
        // 35, a multiple of step 5.
        tap(activity, level, 0.374f);
        tap(activity, view(activity, "apple"));
        tap(activity, view(activity, "small"));
        tap(activity, text(activity, "Send"));
        // The picker was never opened, so its preset value 1 is what is submitted.
        assertNotNull("the slider snaps to its step", text(activity, "got [\"Bob\",true,35,[\"apple\"],\"small\",1]"));

        tap(activity, text(activity, "Clear"));
        assertNotNull(text(activity, "got cleared"));
        // Reset puts the input back to its markup value "Ann", discarding the typed "Bob".
        assertEquals("Ann", who.getText().toString());
        assertFalse(checked(activity, "on") || checked(activity, "apple") || checked(activity, "small"));
        tap(activity, text(activity, "Send"));
        // After reset, the slider takes its markup value 500 again, which is expected to be
        // submitted as 100. No radio is left checked, so size is null and fruit is an empty array.
        assertNotNull("a value above max stays at max", text(activity, "got [\"Ann\",false,100,[],null,1]"));
    }

    @Test
    public void pickersSubmitTheirPresetValueUnopened() throws Exception {
        PageActivity activity = page("<form bindsubmit=\"sent\"><picker name=\"d\" mode=\"date\" value=\"2024-05-06\"><text>D</text></picker>"
                        + "<picker name=\"t\" mode=\"time\" value=\"07:30\"><text>T</text></picker>"
                        + "<picker name=\"r\" mode=\"region\" value='[\"广东省\",\"广州市\",\"海珠区\"]'><text>R</text></picker>"
                        + "<button form-type=\"submit\">Send</button></form>", "",
                "sent: function (e) { var v = e.detail.value; this.setData({ got: JSON.stringify([v.d, v.t, v.r]) }); }");
        tap(activity, text(activity, "Send"));
        // Date, time and region pickers that were never opened submit their value attributes
        // unchanged, the region as a three-element array.
        assertNotNull(text(activity, "got [\"2024-05-06\",\"07:30\",[\"广东省\",\"广州市\",\"海珠区\"]]"));
    }

    @Test
    public void resetRestoresControlsCheckedInTheMarkup() throws Exception {
        PageActivity activity = page("<form><checkbox-group><checkbox id=\"c\" checked=\"true\"/></checkbox-group><switch id=\"s\" checked=\"true\"/>"
                + "<radio-group><radio id=\"r\" checked=\"true\"/></radio-group>"
                + "<button form-type=\"reset\">Clear</button></form>", "", "");
        tap(activity, view(activity, "c"));
        tap(activity, view(activity, "s"));
        assertFalse(checked(activity, "c") || checked(activity, "s"));
        tap(activity, text(activity, "Clear"));
        // r was never tapped but is checked in the markup, so reset must leave it checked while
        // bringing c and s back to checked.
        assertTrue(checked(activity, "c") && checked(activity, "s") && checked(activity, "r"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void togglesShowBothStatesInTheirColour() throws Exception {
        PageActivity activity = page("<checkbox id=\"c0\"/><checkbox id=\"c1\" checked=\"true\"/><radio id=\"r0\"/>"
                + "<radio id=\"r1\" checked=\"true\" color=\"#ff0000\"/><switch id=\"s0\"/>"
                + "<switch id=\"s1\" checked=\"true\" color=\"#ff0000\"/>", "", "");
        for (String tag : new String[]{"c", "r", "s"}) {
            // For each tag, the "0" view is unchecked and the "1" view is checked, and both are
            // drawn over white.
            Bitmap off = draw(view(activity, tag + "0")), on = draw(view(activity, tag + "1"));
            // shown needs at least one pixel that is not white, and sameAs returning false shows
            // that the two states draw differently.
            assertTrue(tag + " shows on the page in both states", shown(off) && shown(on) && !off.sameAs(on));
        }
        // Only r1 and s1 set color to #ff0000, and count compares exact ARGB values, so at least
        // one pixel of each must be pure opaque red.
        assertTrue("in its color", count(draw(view(activity, "r1")), Color.RED) > 0 && count(draw(view(activity, "s1")), Color.RED) > 0);
    }

    /** The view drawn over the page's white background. */
    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // Filling with white first reproduces the page background, so shown and count can treat
        // exact white as nothing drawn.
        b.eraseColor(Color.WHITE);
        v.draw(new Canvas(b));
        return b;
    }

    private static boolean shown(Bitmap b) {
        // A bitmap counts as shown only when some pixel is not exactly opaque white; an all-white
        // bitmap means nothing was drawn.
        return count(b, Color.WHITE) < b.getWidth() * b.getHeight();
    }

    private static long count(Bitmap b, int color) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        // Copies every pixel into px row by row, using the bitmap width as the stride, before
        // exact matches are counted.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return Arrays.stream(px).filter(p -> p == color).count();
    }

    private static boolean checked(PageActivity activity, String id) {
        // The cast needs the view with that id to implement Checkable; any other view type throws
        // ClassCastException here.
        return ((Checkable) view(activity, id)).isChecked();
    }

    /** The soft keyboard opens: the window's visible frame shrinks by its height. */
    private static void keyboard(PageActivity activity, int height) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The default display's height becomes the visible frame's height minus the keyboard
        // height; for example, an 800 px frame and height 250 give 550. requestLayout and the
        // looper run then let the page see the smaller frame.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(frame.height() - height);
        activity.getWindow().getDecorView().requestLayout();
        ShadowLooper.idleMainLooper();
    }
}
