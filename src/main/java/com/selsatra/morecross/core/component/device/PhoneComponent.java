/*
 * Opens the system dialer with a number sent from JS. The result is reported through the success,
 * fail and complete callbacks named in the request. Success means only that the dialer activity
 * was started; whether the user actually places the call is never reported.
 */
package com.selsatra.morecross.core.component.device;

import android.content.Intent;
import android.net.Uri;

import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;
import com.selsatra.morecross.core.component.SingleComponent;
import com.selsatra.morecross.core.entity.callback.CallBackObject;
import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.js.JsObject;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.json.JSONUtils;
import com.selsatra.morecross.core.utils.MLog;

import org.apache.commons.lang3.StringUtils;

/**
 * 拨打电话组件：打开系统拨号界面，由用户确认后拨出
 */
@JsModuleNote(moduleName = "__phone__")
public class PhoneComponent extends SingleComponent {

    String tag = "__phone__";

    public PhoneComponent(String appId) {
        super(appId);
    }

    /**
     * objects[0] is the request JSON text with phoneNumber and the callback ids; with no argument
     * "{}" is parsed.
     */
    @JsMethodNote(isApi = true, methodName = "makePhoneCall")
    public void makePhoneCall(Object[] objects) {
        JSONObject jsonObject = JSONUtils.parseObject(objects.length > 0 ? objects[0].toString() : "{}");
        MLog.verbose(tag, "request===" + jsonObject.toString());
        CallbackReq req = new CallbackReq(jsonObject);
        // 需要拨打的电话号码
        String phoneNumber = jsonObject.getString("phoneNumber");
        String success = req.getSuccess();
        String fail = req.getFail();
        String complete = req.getComplete();
        try {
            // ACTION_DIAL only fills the dialer, so no CALL_PHONE permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            // If no app can handle ACTION_DIAL, startActivity throws ActivityNotFoundException,
            // which is reported to fail with its message.
            app.getCurrentActivity().startActivity(intent);
            if (!StringUtils.isEmpty(success))
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("makePhoneCall:ok"))));
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail))
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("makePhoneCall:fail " + e.getMessage()))));
        } finally {
            // In finally, so complete follows both the success and the fail path.
            if (!StringUtils.isEmpty(complete))
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("makePhoneCall:complete"))));
        }
    }
}
