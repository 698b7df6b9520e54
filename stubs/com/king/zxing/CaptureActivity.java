/*
 * Stand-in for the zxing-lite scanner screen (com.king.zxing.CaptureActivity), which no registry
 * serves and which scans through the device camera. Here the "camera" takes its picture from an
 * image file instead:
 *
 *   system property "capture.image" = path of the image file (PNG, JPEG, ...), read each time the
 *   screen resumes (the moment a camera would start its preview).
 *
 * The picture is shown in the preview view when that view is an ImageView, and decoded with zxing
 * core (every format zxing's MultiFormatReader knows). A code found goes to onResult on the main
 * thread; when the property is unset, the file is missing or holds no code, nothing is found and
 * the screen keeps "previewing", as a camera would. Decoding needs the picture's real pixels: under
 * Robolectric that means native graphics (@GraphicsMode(NATIVE)).
 */
package com.king.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public abstract class CaptureActivity extends Activity {
    private static final String TAG = "CaptureActivity";
    /** The system property naming the image file the camera takes its picture from. */
    private static final String CAPTURE_IMAGE_PROPERTY = "capture.image";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable captureAndDecode = new Runnable() {
        @Override
        public void run() {
            Result result = capture();
            if (result != null) {
                onResult(result);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        restartPreviewAndDecode();
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(captureAndDecode);
        super.onPause();
    }

    /** The screen's layout; it holds the preview view and the viewfinder view. */
    public abstract int getLayoutId();

    /** The view that frames the scan area; this camera draws no frame into it. */
    public int getViewFinderViewId() {
        return 0;
    }

    /** The view that shows the camera's picture (0 = none). */
    public int getPreviewViewId() {
        return 0;
    }

    /** Called on the main thread with each code found. */
    public abstract void onResult(Result result);

    /** Whether scanning goes on after a code is found; this screen stops after one. */
    public boolean isContinuousScan() {
        return false;
    }

    /** Whether continuous scanning takes the next picture by itself. */
    public boolean isAutoRestartPreviewAndDecode() {
        return true;
    }

    /** Takes a new picture and decodes it, after the events already queued on the main thread. */
    public void restartPreviewAndDecode() {
        handler.removeCallbacks(captureAndDecode);
        handler.post(captureAndDecode);
    }

    /** Takes the picture, shows it and decodes it; null when there is no picture or no code in it. */
    private Result capture() {
        String path = System.getProperty(CAPTURE_IMAGE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            Log.w(TAG, "no picture: system property " + CAPTURE_IMAGE_PROPERTY + " names no image file (" + path + ")");
            return null;
        }
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            Log.w(TAG, "no picture: " + path + " is not an image");
            return null;
        }
        View preview = getPreviewViewId() != 0 ? findViewById(getPreviewViewId()) : null;
        if (preview instanceof ImageView) {
            ((ImageView) preview).setImageBitmap(bitmap);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(binaryBitmap, hints);
        } catch (NotFoundException e) {
            Log.i(TAG, "no code found in " + path);
            return null;
        }
    }
}
