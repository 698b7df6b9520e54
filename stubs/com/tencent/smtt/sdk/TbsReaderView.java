/*
 * Stand-in for the Tencent X5/TBS browser SDK (com.tencent.smtt.sdk). Its browser core is a
 * renderer that the SDK fetches at run time from its maker's servers; that is never reached from
 * here, so this device has no X5 core and the SDK reports so. TbsReaderView is the X5 document reader: a plain FrameLayout that, with no core,
 * supports no file type and opens nothing (preOpen answers false).
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class TbsReaderView extends FrameLayout {

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    /** The callback hears the reader's actions; with nothing opened there are none. */
    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    /** Whether the reader can show files of this extension; none without the core. */
    public static boolean isSupportExt(Context context, String fileExt) {
        return false;
    }

    /** Prepares the reader for a file type; false: there is no core to show it. */
    public boolean preOpen(String fileExt, boolean isDownload) {
        return false;
    }

    /** Shows the file named by "filePath"; nothing to show it with. */
    public void openFile(Bundle bundle) {
    }

    public void onStop() {
    }
}
