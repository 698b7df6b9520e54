/*
 * Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push), which no registry serves:
 * the push service answers on this device itself, without a push server. HuaWeiRegister would add
 * the Huawei vendor channel; this device has no vendor push service, so there is nothing to join.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class HuaWeiRegister {
    public static void register(Context context) {
    }
}
