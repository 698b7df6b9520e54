package com.selsatra.morecross.core.component.device;

import com.selsatra.morecross.core.app.ListenerManager;
import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;
import com.selsatra.morecross.core.component.SingleComponent;
import com.selsatra.morecross.core.entity.callback.OnCallback;
import com.selsatra.morecross.core.js.JsObject;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.utils.MLog;

/**
 * 内存告警组件：登记内存不足告警的回调。回调存放在 ListenerManager.memoryCallBackHashMap 中，
 * 由 PageActivity.onTrimMemory 以告警等级调用。
 */
@JsModuleNote(moduleName = "__memory__")
public class MemoryComponent extends SingleComponent {

    String tag = "__memory__";

    public MemoryComponent(String appId) {
        super(appId);
    }

    /**
     * objects[0] is the id of the JS function; it is called with {level} for every warning.
     */
    @JsMethodNote(isApi = true, methodName = "onMemoryWarning")
    public void onMemoryWarning(Object[] objects) {
        if (objects.length <= 0) {
            MLog.error("'fail: param callback is needed'");
            return;
        }
        final String callback = objects[0].toString();
        // The map is shared by every app, so the key carries this component's id.
        ListenerManager.memoryCallBackHashMap.put(comId + callback, new OnCallback() {
            @Override
            public Object onCallback(Object... value) {
                JSONObject back = new JSONObject();
                // 内存告警等级（onTrimMemory 的 level）
                back.put("level", value.length > 0 ? value[0] : null);
                app.executeJsCallBack(callback, new JsObject(back.toString()));
                return null;
            }
        });
    }
}
