/*
 * Runs the app from launch to the main screen against the local server that ServerRule starts. It
 * builds the launcher activity named in the manifest and follows each started intent through the
 * login screen to MainActivity. It waits for the news list to fill and then renders the main
 * window into target/start.png. Native graphics mode and the fixed screen qualifiers make the
 * drawing hold real pixels at a known size.
 */
package com.selsatra.elight;

import static com.selsatra.elight.AppStart.next;
import static com.selsatra.elight.AppStart.typeAndLogin;
import static com.selsatra.elight.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selsatra.elight.main.MainActivity;
import com.selsatra.elight.welcome.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the server stand-in runs, the app opens from its manifest's launcher entry
 * as a phone opens it, the splash counts down to the login screen, the seed account logs in, and
 * the main screen reached is drawn to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void startLogInAndShowMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The storage permissions are held before the launcher activity is created, so the launch
        // path already finds them granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent's component rather than being named here, so the
        // test starts whatever activity the manifest marks as the launcher.
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        WelcomeActivity welcome = next(splash, WelcomeActivity.class);
        typeAndLogin(welcome, "zhangsan", "123456");
        MainActivity main = next(welcome, MainActivity.class);
        RecyclerView news = main.findViewById(R.id.newsList);
        waitFor(() -> news.getAdapter() != null && news.getAdapter().getItemCount() > 0);
        // The deadline is taken once, outside the lambda, so the wait below keeps idling the main
        // looper for a further 1.5 s and lets posted work finish before drawing.
        long settle = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > settle);

        View decor = main.getWindow().getDecorView();
        // At xhdpi (2 px per dp), the 360dp by 640dp screen gives a decor view of about 720 by
        // 1280 pixels, which sizes the bitmap.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + main.getClass().getSimpleName() + ", drawn to " + png.getAbsolutePath());
        assertEquals(decor.getWidth(), shot.getWidth());
    }
}
