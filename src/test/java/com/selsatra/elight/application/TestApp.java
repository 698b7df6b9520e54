package com.selsatra.elight.application;

import java.io.File;

/**
 * Robolectric uses "Test" + the manifest's application class name, in the same package, when such a
 * class exists on the test class path: it gives SoLoader the nativeLibraryDir that a phone sets and
 * Robolectric leaves null, then starts the app as it is.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = new File(System.getProperty("java.io.tmpdir")).getAbsolutePath();
        super.onCreate();
    }
}
