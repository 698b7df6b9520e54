/*
 * Stand-in for the Tencent X5/TBS browser SDK (com.tencent.smtt.sdk). Its browser core is a
 * renderer that the SDK fetches at run time from its maker's servers; that is never reached from
 * here, so this device has no X5 core and the SDK reports so. TbsVideo is the X5 video player, which needs the core: it can't be used here.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;

public class TbsVideo {

    /** Whether the X5 player can play; never without the core. */
    public static boolean canUseTbsPlayer(Context context) {
        return false;
    }

    /** Plays the video in the X5 player; without the core nothing plays (canUseTbsPlayer is false). */
    public static void openVideo(Context context, String videoUrl, Bundle extraData) {
    }
}
