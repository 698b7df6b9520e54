package com.selsatra.morecross.core;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsatra.morecross.core.app.App;
import com.selsatra.morecross.core.app.PageActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Test helpers: write a small mini-program folder, launch it as the work table does, find and tap views. */
public final class MiniPrograms {
    private MiniPrograms() {
    }

    public static void write(File dir, String path, String text) throws Exception {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes project.config.json and app.json; pages are given as path → text. */
    public static File miniProgram(File dir, String appJson, String appJs, String... pageFiles) throws Exception {
        write(dir, "project.config.json", "{\"version\":\"1.0\",\"projectname\":\"t\",\"appid\":\"test-app\","
                + "\"ext\":{\"page\":\"mcml\",\"css\":\"mcss\",\"js\":\"js\",\"json\":\"json\"},\"apiPrefix\":\"mc\"}");
        write(dir, "app.json", appJson);
        write(dir, "app.js", appJs);
        write(dir, "app.mcss", "");
        for (int i = 0; i < pageFiles.length; i += 2) {
            write(dir, pageFiles[i], pageFiles[i + 1]);
        }
        return dir;
    }

    /** A mini-program of one page, pages/index/index, with the given markup, style and script. */
    public static File onePage(File dir, String mcml, String mcss, String js) throws Exception {
        return miniProgram(dir, "{\"pages\":[\"pages/index/index\"]}", "App({});",
                "pages/index/index.mcml", mcml, "pages/index/index.mcss", mcss,
                "pages/index/index.js", js, "pages/index/index.json", "{}");
    }

    /** The native view of the page's element with the given id. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(PageActivity activity, String id) {
        return (T) activity.getPage().getDomComponent().getElementById(id).getUiView().getView();
    }

    /** Launches the folder from a host activity as the work table does, and starts the page's activity. */
    public static PageActivity launch(File dir, HashMap<String, String> params) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new App(dir.getAbsolutePath()).launch(host, params);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("Page.open starts a PageActivity", intent);
        ActivityController<PageActivity> page = Robolectric.buildActivity(PageActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return page.get();
    }

    /** A finger's tap on the middle of the view, sent through the window as the screen would. */
    public static void tap(Activity activity, View view) {
        tap(activity, view, 0.5f);
    }

    /** A tap at a fraction of the view's width, on its middle line. */
    public static void tap(Activity activity, View view, float fx) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * fx;
        float y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    public static List<TextView> texts(View v, List<TextView> out) {
        if (v instanceof TextView && v.isShown()) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The shown TextView whose text is s; a text's spaces show as en spaces by default. */
    public static TextView text(Activity a, String s) {
        for (TextView t : texts(a.getWindow().getDecorView(), new ArrayList<>())) {
            if (s.equals(t.getText().toString().replace('\u2002', ' '))) {
                return t;
            }
        }
        return null;
    }
}
