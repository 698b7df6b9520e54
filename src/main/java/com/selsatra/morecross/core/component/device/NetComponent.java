/*
 * Bridges the device's connection state to JS. The getNetworkType API parses the request, asks the
 * static getNetworkType(Context) for a type name and reports it through the success, fail and
 * complete callbacks. onNetworkStatusChange registers an OnCallback with the NetWorkStateReceiver
 * singleton. Each time the receiver calls that OnCallback with a connected flag, the type is
 * looked up again and both values are sent to the JS function.
 */
package com.selsatra.morecross.core.component.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;
import com.selsatra.morecross.core.component.SingleComponent;
import com.selsatra.morecross.core.entity.callback.CallBackObject;
import com.selsatra.morecross.core.entity.callback.OnCallback;
import com.selsatra.morecross.core.entity.device.OnNetworkStatusChangeBack;
import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.impl.net.NetWorkStateReceiver;
import com.selsatra.morecross.core.js.JsObject;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.json.JSONUtils;
import com.selsatra.morecross.core.utils.MLog;

import org.apache.commons.lang3.StringUtils;

/**
 * 网络状态组件：获取网络类型，监听网络状态变化
 */
@JsModuleNote(moduleName = "__net__")
public class NetComponent extends SingleComponent {

    /**
     * Log tag for the verbose request logging.
     */
    String tag = "__net__";

    public NetComponent(String appId) {
        super(appId);
    }

    /**
     * objects[0], when present, is the request JSON text with the callback ids; with no argument
     * "{}" is parsed, so the lookup still runs.
     */
    @JsMethodNote(isApi = true, methodName = "getNetworkType")
    public void getNetworkType(Object[] objects) {
        JSONObject jsonObject = JSONUtils.parseObject(objects.length > 0 ? objects[0].toString() : "{}");
        MLog.verbose(tag, "request===" + jsonObject.toString());
        CallbackReq req = new CallbackReq(jsonObject);
        String success = req.getSuccess();
        String fail = req.getFail();
        String complete = req.getComplete();
        try {
            // The success payload has one key, e.g. {"networkType":"wifi"} on Wi-Fi or
            // {"networkType":"none"} offline.
            JSONObject back = new JSONObject();
            // Any exception while reading the type goes to fail, including a NullPointerException
            // from getSystemService when there is no current activity.
            back.put("networkType", getNetworkType(app.getCurrentActivity()));
            // StringUtils.isEmpty is true for both null and "", so a missing callback id is simply
            // skipped.
            if (!StringUtils.isEmpty(success))
                app.executeJsCallBack(success, new JsObject(back.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail))
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("getNetworkType:fail " + e.getMessage()))));
        } finally {
            // Runs in finally, so complete is called after success and after fail alike.
            if (!StringUtils.isEmpty(complete))
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getNetworkType:complete"))));
        }
    }

    /**
     * objects[0] is the id of the JS function. Every change of connectivity calls it with the
     * network type and whether a connection exists, until the app is destroyed.
     */
    @JsMethodNote(isApi = true, methodName = "onNetworkStatusChange")
    public void onNetworkStatusChange(Object[] objects) {
        // Without a callback id nothing is registered; only an error is logged.
        if (objects.length <= 0) {
            MLog.error("'fail: param callback is needed'");
            return;
        }
        final String callback = objects[0].toString();
        // The application context outlives the current activity, so the receiver and the lookups
        // inside the callback do not hold on to the activity.
        final Context context = app.getCurrentActivity().getApplicationContext();
        // The receiver's map is shared by every app, so the key carries this component's id.
        NetWorkStateReceiver.getInstance(context).addReceiver(comId + callback, new OnCallback() {
            @Override
            public Object onCallback(Object... value) {
                // The receiver must pass the connected flag as a Boolean in value[0]; the cast
                // fails on any other type.
                boolean isConnected = (boolean) value[0];
                // The type is not supplied by the receiver but computed again from the context at
                // each change, then serialized with the flag as JSON.
                app.executeJsCallBack(callback, new JsObject(JSONUtils.getJSONString(
                        new OnNetworkStatusChangeBack(getNetworkType(context), isConnected))));
                return null;
            }
        });
    }

    /**
     * 网络类型：wifi、2g、3g、4g、5g、unknown（其他网络），没有网络时为 none
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager or no active network both end in "none" below.
        NetworkInfo info = connMgr == null ? null : connMgr.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Wi-Fi is tested before the mobile subtypes, so a Wi-Fi connection is never reported as a
        // cellular generation.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Other transports, such as TYPE_ETHERNET, fall into "unknown".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "unknown";
        }
        // Maps the mobile subtype to a generation, e.g. NETWORK_TYPE_HSPA gives "3g" and
        // NETWORK_TYPE_LTE gives "4g"; IWLAN is grouped with 4g.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            // NETWORK_TYPE_UNKNOWN and any subtype not listed also give "unknown".
            default:
                return "unknown";
        }
    }
}
