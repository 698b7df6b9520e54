package com.selsatra.elight.crash;

import static com.selsatra.elight.PushCrashStart.next;
import static com.selsatra.elight.PushCrashStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Process;
import android.widget.TextView;

import com.selsatra.elight.R;
import com.selsatra.elight.welcome.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

/** An uncaught exception is logged to files/error.log and shown on the crash screen. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @Test
    public void workerThreadCrashIsLoggedAndShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The handler is one per process and keeps the first Application it was given; this JVM
        // runs many tests, each with an Application of its own.
        CrashHandler.getInstance(app).mContext = app;
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom on worker");
        });
        // The handler ends the process with System.exit(1): refused here, so the test JVM lives on.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            worker.start();
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            worker.interrupt();
            worker.join(5000);
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "error.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("java.lang.IllegalStateException: boom on worker"));

        CrashActivity crash = next(CrashActivity.class);
        String shown = ((TextView) crash.findViewById(R.id.crashInfo)).getText().toString();
        assertTrue(shown, shown.startsWith("发生错误:boom on worker\n"));
        crash.findViewById(R.id.crashRestart).performClick();
        assertEquals(Splash.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
