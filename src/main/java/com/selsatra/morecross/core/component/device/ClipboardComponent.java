/*
 * Two api methods, one to write and one to read the system clipboard, for the current activity.
 * Each reads its first argument as a JSON request and takes the names of its success, fail and
 * complete callbacks from CallbackReq. A callback runs through app.executeJsCallBack only when its
 * name is non-empty. complete runs in finally, after success or fail.
 */
package com.selsatra.morecross.core.component.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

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
 * 剪贴板组件：设置和读取系统剪贴板的文本
 */
@JsModuleNote(moduleName = "__clipboard__")
public class ClipboardComponent extends SingleComponent {

    /**
     * Used only to tag the verbose request logs.
     */
    String tag = "__clipboard__";

    public ClipboardComponent(String appId) {
        super(appId);
    }

    @JsMethodNote(isApi = true, methodName = "setClipboardData")
    public void setClipboardData(Object[] objects) {
        // With no arguments, the request is "{}", which carries no callback names and no "data".
        JSONObject jsonObject = JSONUtils.parseObject(objects.length > 0 ? objects[0].toString() : "{}");
        MLog.verbose(tag, "request===" + jsonObject.toString());
        CallbackReq req = new CallbackReq(jsonObject);
        // 剪贴板的内容
        String data = jsonObject.getString("data");
        String success = req.getSuccess();
        String fail = req.getFail();
        String complete = req.getComplete();
        try {
            // Any exception from the service lookup on writes the message to the fail callback
            // instead of throwing to the script.
            ClipboardManager clipboard = (ClipboardManager) app.getCurrentActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", data);
            clipboard.setPrimaryClip(clip);
            // success gets a CallBackObject carrying "setClipboardData:ok".
            if (!StringUtils.isEmpty(success))
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("setClipboardData:ok"))));
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail))
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("setClipboardData:fail " + e.getMessage()))));
        } finally {
            // complete runs whether success or fail was reported.
            if (!StringUtils.isEmpty(complete))
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("setClipboardData:complete"))));
        }
    }

    @JsMethodNote(isApi = true, methodName = "getClipboardData")
    public void getClipboardData(Object[] objects) {
        // With no arguments the read still happens, but with no callback names its result reaches
        // nobody.
        JSONObject jsonObject = JSONUtils.parseObject(objects.length > 0 ? objects[0].toString() : "{}");
        MLog.verbose(tag, "request===" + jsonObject.toString());
        CallbackReq req = new CallbackReq(jsonObject);
        String success = req.getSuccess();
        String fail = req.getFail();
        String complete = req.getComplete();
        try {
            ClipboardManager clipboard = (ClipboardManager) app.getCurrentActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // An empty clipboard reads as "".
            String data = "";
            ClipData clip = clipboard.getPrimaryClip();
            // Only the first clip item is read. coerceToText turns a non-text item into text,
            // using the activity as context.
            if (clip != null && clip.getItemCount() > 0) {
                CharSequence text = clip.getItemAt(0).coerceToText(app.getCurrentActivity());
                data = text == null ? "" : text.toString();
            }
            JSONObject back = new JSONObject();
            back.put("data", data);
            // success receives {"data":"..."}, which holds "" when the clipboard is empty or the
            // item has no text.
            if (!StringUtils.isEmpty(success))
                app.executeJsCallBack(success, new JsObject(back.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail))
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("getClipboardData:fail " + e.getMessage()))));
        } finally {
            if (!StringUtils.isEmpty(complete))
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getClipboardData:complete"))));
        }
    }
}
