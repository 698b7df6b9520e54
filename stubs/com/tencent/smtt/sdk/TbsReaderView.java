/*
 * Stand-in for the Tencent X5/TBS browser SDK (com.tencent.smtt.sdk). Its browser core is a
 * renderer that the SDK fetches at run time from its maker's servers; that is never reached from
 * here, so this device has no X5 core and the SDK reports so. TbsReaderView is the X5 document
 * reader: a plain FrameLayout that, with no core, reads only plain text documents (txt), shown in a
 * scrolling text view; it supports no other file type (preOpen answers false).
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TbsReaderView extends FrameLayout {

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    /** The callback hears the reader's actions; with nothing opened there are none. */
    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    /** Whether the reader can show files of this extension: plain text only, without the core. */
    public static boolean isSupportExt(Context context, String fileExt) {
        return "txt".equalsIgnoreCase(fileExt);
    }

    /** Prepares the reader for a file type; false when it can't show that type. */
    public boolean preOpen(String fileExt, boolean isDownload) {
        return isSupportExt(getContext(), fileExt);
    }

    /** Shows the file named by "filePath" ("tempPath" is the core's scratch folder, unused here). */
    public void openFile(Bundle bundle) {
        removeAllViews();
        TextView text = new TextView(getContext());
        try {
            text.setText(new String(Files.readAllBytes(new File(bundle.getString("filePath")).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            text.setText("");
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(text);
        addView(scroll);
    }

    public void onStop() {
    }
}
