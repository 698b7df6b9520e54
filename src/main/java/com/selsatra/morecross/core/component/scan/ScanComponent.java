/*
 * Implements the JS "__scan__" scanCode call. The request is parsed and a camera permission check
 * is started. Inside the callback handed to that check, two handlers are stored in the static
 * ListenerManager.callbackHashMap under the fixed keys "scanCodeSucc" and "scanCodeFail".
 * ScanCodeActivity is then launched with those key names as extras. Whichever handler runs reports
 * to JS and removes both keys. Because the keys are fixed, a second scan started before the first
 * ends replaces the first scan's handlers.
 */
package com.selsatra.morecross.core.component.scan;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.selsatra.morecross.core.app.ListenerManager;
import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;
import com.selsatra.morecross.core.component.SingleComponent;
import com.selsatra.morecross.core.entity.callback.CallBackObject;
import com.selsatra.morecross.core.entity.callback.OnCallback;
import com.selsatra.morecross.core.entity.scan.ScanCodeCallBack;
import com.selsatra.morecross.core.entity.scan.ScanCodeReq;
import com.selsatra.morecross.core.impl.scan.ScanCodeActivity;
import com.selsatra.morecross.core.js.JsObject;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.json.JSONUtils;
import com.selsatra.morecross.core.utils.CharsetUtil;
import com.selsatra.morecross.core.utils.MLog;
import com.selsatra.morecross.core.utils.PermisionUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @description 小程序扫码的模块 (扫描条形码、二维码)
 */
@JsModuleNote(moduleName = "__scan__")
public class ScanComponent extends SingleComponent {

    String tag = "__scan__";
    /**
     * Request code passed to startActivityForResult to tag the scan activity's result.
     */
    final static int requestCode = 11;

    public ScanComponent(String appID) {
        super(appID);
    }


    /**
     * @description 扫描条形码、二维码
     * @param args 入参
     */
    @JsMethodNote(isApi = true, methodName = "scanCode")
    public void scanCode(Object[] args) {
        String jsonStr = args.length > 0 ? args[0].toString() : "{}";
        JSONObject reqJson = JSONUtils.parseObject(jsonStr);
        MLog.verbose(tag, "request===" + reqJson.toString());
        ScanCodeReq reqInfo = new ScanCodeReq(reqJson);
        String[] scanType = reqInfo.getScanType();
        boolean onlyFromCamera = reqInfo.isOnlyFromCamera();
        String success = reqInfo.getSuccess();
        String fail = reqInfo.getFail();
        String complete = reqInfo.getComplete();

        try {
            // 动态申请权限
            String[] permisions = new String[] {Manifest.permission.CAMERA};
            // Registration and launch happen inside the callback passed to verifyPermissions, so
            // nothing is stored or started until PermisionUtils invokes it.
            PermisionUtils.verifyPermissions(app.getCurrentActivity(), permisions, new OnCallback() {
                @Override
                public Object onCallback(Object... args) {
                    // 成功回调注册
                    ListenerManager.callbackHashMap.put("scanCodeSucc", new OnCallback() {
                        @Override
                        public Object onCallback(Object... args) {
                            // The first argument is expected to be the result Intent returned by
                            // the scan activity.
                            Intent data = (Intent)args[0];

                            // 结果解析
                            String result = data.getStringExtra("SCAN_RESULT");
                            String scanTypeRes = data.getStringExtra("scan_type");
                            // The charset reported to JS is detected from the decoded text itself
                            // by CharsetUtil.getEncoding.
                            String charset = CharsetUtil.getEncoding(result);

                            // 回调
                            if(!StringUtils.isEmpty(success)) {
                                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new ScanCodeCallBack(result, scanTypeRes, charset))));
                            }
                            if(!StringUtils.isEmpty(complete)) {
                                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("scanCode:complete"))));
                            }

                            // 回调注销
                            ListenerManager.callbackHashMap.remove("scanCodeSucc");
                            ListenerManager.callbackHashMap.remove("scanCodeFail");

                            return null;
                        }
                    });

                    // 失败回调注册
                    ListenerManager.callbackHashMap.put("scanCodeFail", new OnCallback() {
                        @Override
                        public Object onCallback(Object... args) {

                            // 回调
                            if(!StringUtils.isEmpty(fail)) {
                                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("scanCode:fail"))));
                            }
                            if(!StringUtils.isEmpty(complete)) {
                                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("scanCode:complete"))));
                            }

                            // 回调注销
                            ListenerManager.callbackHashMap.remove("scanCodeSucc");
                            ListenerManager.callbackHashMap.remove("scanCodeFail");

                            return null;
                        }
                    });

                    // 启动扫码Activity
                    Intent intent = new Intent(app.getCurrentActivity(), ScanCodeActivity.class);
                    Bundle bundle = new Bundle();
                    // The bundle carries only the map keys, not the handlers, so the scan activity
                    // must look them up by these names.
                    bundle.putString("succfuncName", "scanCodeSucc");
                    bundle.putString("failfuncName", "scanCodeFail");
                    intent.putExtras(bundle);

                    // 启动
                    app.getCurrentActivity().startActivityForResult(intent, requestCode);
                    return null;
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
            if(!StringUtils.isEmpty(fail)) {
                // Only exceptions thrown synchronously while starting the permission check arrive
                // here, and their message is appended to the fail text.
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("scanCode:fail " + e.getMessage()))));
            }
            if(!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("scanCode:complete"))));
            }
        }
    }

}
