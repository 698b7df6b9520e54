/*
 * Turns device and file facts into the short strings and icons the H5 code shows, and starts other
 * apps on a local file. getFileDrawable reuses getFileType, which sorts an extension into a
 * category using the four lists and an inline archive check. openFile and shareFile share two
 * private steps: getUri builds the URI the other app receives, and getMimeType picks the type from
 * the extension.
 */
package com.selsatra.elight.H5;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.selsatra.elight.R;
import com.selsatra.elight.application.App;
import com.selsatra.elight.util.CommonUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers for the H5 container and its file manager: network type, file categories and icons,
 * size text, and handing a file to other apps.
 */
public class ELH5Utils {
    /**
     * Lower-case extensions without a dot; getFileType lower-cases its input before looking here,
     * so "JPG" and "jpg" both match.
     */
    private static final List<String> IMG = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "m4v", "webm");
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "aac", "m4a", "amr", "ogg", "flac", "wma");
    private static final List<String> DOC = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt");

    /**
     * wifi / 2g / 3g / 4g / 5g / unknown / none. Wi-Fi is always the literal "wifi".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager, no active network, or a network that is not yet connected
        // all give "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // For mobile data the radio subtype decides the generation; for example HSPA+
            // (NETWORK_TYPE_HSPAP) counts as "3g".
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5g";
                // A mobile subtype not listed above, including NETWORK_TYPE_UNKNOWN, gives
                // "unknown".
                default:
                    return "unknown";
            }
        }
        // Any other connected type, such as Ethernet or Bluetooth, also ends here.
        return "unknown";
    }

    /**
     * Category of a file extension (any case): img, video, audio, doc, zip or other.
     */
    public static String getFileType(String type) {
        // null is read as the empty string, which matches nothing and ends as "other"; an
        // extension with a leading dot such as ".pdf" also ends as "other".
        String ext = (type == null) ? "" : type.toLowerCase();
        if (IMG.contains(ext)) {
            return "img";
        } else if (VIDEO.contains(ext)) {
            return "video";
        } else if (AUDIO.contains(ext)) {
            return "audio";
        } else if (DOC.contains(ext)) {
            return "doc";
        } else if ("zip".equals(ext) || "rar".equals(ext) || "7z".equals(ext)) {
            return "zip";
        }
        return "other";
    }

    /**
     * Icon for a category (as getFileType returns) or for a file extension.
     */
    public static Drawable getFileDrawable(String type) {
        String category = type;
        // Category names pass through; anything else, null included, is sorted as an extension. An
        // extension that equals a category name, such as "doc" or "zip", gets the same icon either
        // way.
        if (!Arrays.asList("img", "video", "audio", "doc", "zip", "other").contains(category)) {
            category = getFileType(type);
        }
        int res;
        switch (category) {
            case "img":
                res = R.drawable.h5file_img;
                break;
            case "video":
                res = R.drawable.h5file_video;
                break;
            case "audio":
                res = R.drawable.h5file_audio;
                break;
            case "doc":
                res = R.drawable.h5file_doc;
                break;
            case "zip":
                res = R.drawable.h5file_zip;
                break;
            default:
                res = R.drawable.h5file_other;
                break;
        }
        // Loaded through the application instance, so callers pass no Context but App must already
        // be created.
        return ContextCompat.getDrawable(App.getInstance(), res);
    }

    /**
     * Bytes as B / KB / MB text.
     */
    public static String getSizeString(double size) {
        // The cast drops any fraction: 1536.9 bytes is passed on as 1536.
        return CommonUtil.getSizeStr((long) size);
    }

    /**
     * Opens a local file in another app. Throws ActivityNotFoundException when no app can.
     */
    public static void openFile(Context context, String path, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // On API 24 and up the path must lie inside a directory configured for the FileProvider,
        // or getUriForFile throws IllegalArgumentException.
        intent.setDataAndType(getUri(context, new File(path)), getMimeType(type));
        // Lets the receiving app read the content URI that getUri returns.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Needed when context is not an Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shares a local file, or the text of a URL when pathOrUrl is not a local file.
     */
    public static void shareFile(Context context, String pathOrUrl, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(pathOrUrl);
        // isFile is false for directories and for paths that do not exist, so both are sent as
        // plain text.
        if (file.isFile()) {
            intent.setType(getMimeType(type));
            intent.putExtra(Intent.EXTRA_STREAM, getUri(context, file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, pathOrUrl);
        }
        Intent chooser = Intent.createChooser(intent, "分享到");
        // The chooser is what startActivity launches, so it is the intent that gets the new-task
        // flag for non-Activity contexts.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    private static Uri getUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 需要和清单文件中provider的authorities一致
            return FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".FileProvider", file);
        }
        return Uri.fromFile(file);
    }

    private static String getMimeType(String type) {
        String mime = null;
        if (type != null) {
            // MimeTypeMap looks up bare lower-case extensions: "PDF" becomes "pdf" and maps to
            // application/pdf.
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.toLowerCase());
        }
        return (mime == null) ? "*/*" : mime;
    }
}
