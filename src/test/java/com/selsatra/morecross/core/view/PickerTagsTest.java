/*
 * Opens each picker mode on one page, turns one wheel column in the picker's sheet with a
 * synthetic drag, and checks the value sent to the change handler. choose taps the picker's label
 * and takes the newest dialog as the sheet. It uses the first child of the sheet's picker
 * container as the wheel, drags the chosen column upwards a given number of steps, and presses OK.
 * The multiSelector case also checks the column-change event, and that the range its handler
 * replaces is used when the picker opens again.
 */
package com.selsatra.morecross.core.view;

import static com.selsatra.morecross.core.MiniPrograms.launch;
import static com.selsatra.morecross.core.MiniPrograms.onePage;
import static com.selsatra.morecross.core.MiniPrograms.tap;
import static com.selsatra.morecross.core.MiniPrograms.text;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.app.PageActivity;
import com.selsatra.morecross.core.widget.Picker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

/** Pickers: each mode opens its sheet, the wheels turn, and OK sends the chosen value. */
@RunWith(RobolectricTestRunner.class)
public class PickerTagsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Taps the picker showing label, turns its column (of columns) by steps rows and presses OK. */
    private static void choose(PageActivity activity, String label, int columns, int column, int steps) {
        tap(activity, text(activity, label));
        // The sheet is taken as the latest dialog Robolectric has recorded, so each call relies on
        // its own tap having just opened a new one.
        Dialog sheet = ShadowDialog.getLatestDialog();
        Picker wheel = (Picker) ((ViewGroup) sheet.findViewById(R.id.pickerView)).getChildAt(0);
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        // The wheel is treated as equal-width columns, and the touch lands in the middle of the
        // chosen one: with 3 columns and column 1, x is at 1.5/3 of the width, the wheel's centre.
        float x = at[0] + wheel.getWidth() * (column + 0.5f) / columns;
        float y = at[1] + wheel.getHeight() / 2f;
        View window = sheet.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            // Each step moves the finger up by 3.1 text sizes; the expected values below count one
            // row forward per step.
            y -= 3.1f * wheel.getTextSize();
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        // Pressing OK is what sends the chosen value, and the looper run lets the page handle the
        // resulting events before the caller checks the text.
        sheet.findViewById(R.id.pickerOk).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachModeSendsTheChosenValue() throws Exception {
        PageActivity activity = launch(onePage(tmp.newFolder("mp"), "<view>"
                        + "<picker range='[\"a\",\"b\",\"c\"]' value=\"none\" bindchange=\"show\"><text>Selector</text></picker>"
                        + "<picker mode=\"multiSelector\" range=\"{{cols}}\" bindchange=\"show\""
                        + " bindcolumnchange=\"column\"><text>Multi</text></picker>"
                        + "<picker mode=\"time\" value=\"08:30\" bindchange=\"show\"><text>Time</text></picker>"
                        + "<picker mode=\"date\" fields=\"year\" value=\"2020\" bindchange=\"show\"><text>Year</text></picker>"
                        + "<picker mode=\"region\" value='[\"广东省\",\"广州市\",\"天河区\"]' bindchange=\"show\">"
                        + "<text>Region</text></picker>"
                        + "<text>got {{got}}</text><text>column {{col}}</text></view>", "",
                "Page({ data: { got: '', col: '', cols: [['a', 'b'], ['x', 'y']] },"
                        + " show: function (e) { this.setData({ got: JSON.stringify(e.detail.value) }); },"
                        + " column: function (e) { this.setData({ col: JSON.stringify(e.detail),"
                        + " cols: [['a', 'b'], ['x', 'y', 'z']] }); } });"),
                new HashMap<>());

        choose(activity, "Selector", 1, 0, 2);
        // "none" is not an index, so the wheel starts at row 0, and two steps send index 2.
        assertNotNull("a value that is no index starts at the first row", text(activity, "got 2"));
        choose(activity, "Multi", 2, 1, 1);
        // With no value, the columns start at 0 and 0; one step in column 1 reports column 1 at
        // row 1, and OK then sends [0,1].
        assertNotNull("a missing value starts each column at 0", text(activity, "column {\"column\":1,\"value\":1}"));
        assertNotNull(text(activity, "got [0,1]"));
        choose(activity, "Multi", 2, 1, 1);
        // Reaching 2 in one step implies the second opening starts at the last chosen row, 1;
        // index 2 exists only in the three-entry column the column handler set.
        assertNotNull("the handler's new range shows next time", text(activity, "got [0,2]"));
        choose(activity, "Time", 2, 0, 2);
        // Two steps in the hour column take the hour from 08 to 10, and the minutes stay 30.
        assertNotNull(text(activity, "got \"10:30\""));
        choose(activity, "Year", 1, 0, 1);
        // fields="year" leaves a single column, so one step moves 2020 to 2021.
        assertNotNull(text(activity, "got \"2021\""));
        choose(activity, "Region", 3, 1, 1);
        // One step in the city column changes the city, and the area is expected to follow the new
        // city instead of keeping the old one.
        assertNotNull("a new city lists its own areas", text(activity, "got [\"广东省\",\"深圳市\",\"罗湖区\"]"));
    }
}
