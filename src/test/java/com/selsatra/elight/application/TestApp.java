package com.selsatra.elight.application;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric uses "Test" + the manifest's application class name, in the same package, when such a
 * class exists on the test class path. It gives SoLoader the nativeLibraryDir that a phone sets and
 * Robolectric leaves null, and makes androidx FileProvider and Glide forget what they kept of an
 * earlier test's Application (each test has its own folders, threads and main looper), then starts
 * the app as it is.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = new File(System.getProperty("java.io.tmpdir")).getAbsolutePath();
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Glide.tearDown();
        super.onCreate();
    }
}
