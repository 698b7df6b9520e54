/*
 * Exposes key-value storage to script callers under the module name "__storage__", with two forms
 * of each operation. The sync forms take positional arguments, call LocalCache directly, and
 * either return a value or swallow errors. The async forms parse a JSON request, run the same
 * LocalCache call, and report through callbacks named in that request. In the async forms either
 * success or fail fires first and complete fires after it in both cases. Any callback whose name
 * is empty is skipped. getStorageInfo builds its result by calling getStorageInfoSync.
 */
package com.selsatra.morecross.core.component.storage;

import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;
import com.selsatra.morecross.core.component.SingleComponent;
import com.selsatra.morecross.core.entity.callback.CallBackObject;
import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.entity.storage.GetStorageCallBack;
import com.selsatra.morecross.core.entity.storage.GetStorageInfoCallBack;
import com.selsatra.morecross.core.entity.storage.GetStorageReq;
import com.selsatra.morecross.core.entity.storage.RemoveStorageReq;
import com.selsatra.morecross.core.entity.storage.SetStorageReq;
import com.selsatra.morecross.core.impl.storage.LocalCache;
import com.selsatra.morecross.core.js.JsObject;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.json.JSONUtils;
import com.selsatra.morecross.core.utils.MLog;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

@JsModuleNote(moduleName = "__storage__")
public class StorageComponent extends SingleComponent {

    String tag="__storage__";

    public StorageComponent(String componentName) {
        super(componentName);
    }

    @JsMethodNote(methodName = "setStorageSync", isApi = true)
    public void setStorageSync(Object[] array) {
        // The key and the data are the first two positional arguments, and both are stored as
        // their toString form.
        String key = array[0].toString();

        String data = array[1].toString();

        try {
            LocalCache.setStorage(key,data,app.getCurrentActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JsMethodNote(methodName = "setStorage", isApi = true)
    public void setStorage(Object[] array) {
        // With no argument the request becomes "{}", so every callback name is empty but the write
        // is still attempted.
        String strRequest = array.length > 0 ? array[0].toString() : "{}";
        JSONObject jsonObject = JSONUtils.parseObject(strRequest);

        MLog.verbose(tag,"request==="+jsonObject.toString());

        SetStorageReq req = new SetStorageReq(jsonObject);

        // The callback names are read before the try so the catch block can report through them.
        String success = req.getSuccess();
        String fail = req.getFail();
        String complete = req.getComplete();
        try {
            LocalCache.setStorage(req.getKey(), req.getData(), app.getCurrentActivity());
            // On success the callback gets a status object reading "setStorage:ok", and complete
            // follows.
            if (!StringUtils.isEmpty(success)){
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("setStorage:ok"))));
            }

            if (!StringUtils.isEmpty(complete)){
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("setStorage:complete"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If LocalCache throws, fail fires and then complete, so complete runs whichever way
            // the call ends.
            if (!StringUtils.isEmpty(fail)){
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("setStorage:fail"))));
            }
            if (!StringUtils.isEmpty(complete)){
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("setStorage:complete"))));
            }
        }
    }

    @JsMethodNote(methodName = "getStorageSync", isApi = true)
    public String getStorageSync(Object[] array) {
        String key = array[0].toString();

        // Starts as "" so that a failed read returns an empty string instead of null.
        String feedback = "";
        try {
            feedback = LocalCache.getStorage(key, app.getCurrentActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return feedback;
    }

    @JsMethodNote(methodName = "getStorage", isApi = true)
    public void getStorage(Object[] array) {
        String strRequest = array.length > 0 ? array[0].toString() : "{}";
        JSONObject jsonObject = JSONUtils.parseObject(strRequest);

        MLog.verbose(tag,"request==="+jsonObject.toString());

        GetStorageReq req = new GetStorageReq(jsonObject);
        String success = req.getSuccess();
        String fail = req.getFail();
        String complete = req.getComplete();

        try {
            // The value read here is the one later wrapped for the success callback.
            String feedback = LocalCache.getStorage(req.getKey(), app.getCurrentActivity());
            if (!StringUtils.isEmpty(success)){
                // Unlike the other async methods, success receives a GetStorageCallBack that wraps
                // the stored value rather than a status message.
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new GetStorageCallBack(feedback))));
            }
            if (!StringUtils.isEmpty(complete)){
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getStorage:complete"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail)){
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("getStorage:fail"))));
            }
            if (!StringUtils.isEmpty(complete)){
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getStorage:complete"))));
            }
        }
    }

    @JsMethodNote(methodName = "removeStorageSync", isApi = true)
    public void removeStorageSync(Object[] array) {
        String key = array[0].toString();

        try {
            // Errors are printed and dropped, so the caller cannot tell whether the removal
            // happened.
            LocalCache.removeStorage(key, app.getCurrentActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JsMethodNote(methodName = "removeStorage", isApi = true)
    public void removeStorage(Object[] array) {
        // The same "{}" default as setStorage applies, and the removal is still attempted with
        // whatever key the empty request yields.
        String strRequest = array.length > 0 ? array[0].toString() : "{}";
        JSONObject jsonObject = JSONUtils.parseObject(strRequest);

        MLog.verbose(tag,"request==="+jsonObject.toString());

        RemoveStorageReq req = new RemoveStorageReq(jsonObject);

        String success = req.getSuccess();
        String fail = req.getFail();
        String complete = req.getComplete();
        try {
            // The callbacks below follow the same order as setStorage, using "removeStorage:"
            // status texts.
            LocalCache.removeStorage(req.getKey(), app.getCurrentActivity());
            if (!StringUtils.isEmpty(success)){
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("removeStorage:ok"))));
            }

            if (!StringUtils.isEmpty(complete)){
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("removeStorage:complete"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail)){
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("removeStorage:fail"))));
            }
            if (!StringUtils.isEmpty(complete)){
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("removeStorage:complete"))));
            }
        }
    }

    @JsMethodNote(methodName = "clearStorageSync", isApi = true)
    public void clearStorageSync(Object[] array) {

        try {
            // Clears all stored entries; there is no key argument, and any error is swallowed.
            LocalCache.clearStorage(app.getCurrentActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JsMethodNote(methodName = "clearStorage", isApi = true)
    public void clearStorage(Object[] array) {
        String strRequest = array.length > 0 ? array[0].toString() : "{}";
        JSONObject jsonObject = JSONUtils.parseObject(strRequest);

        MLog.verbose(tag,"request==="+jsonObject.toString());

        // A plain CallbackReq is enough here because clearing needs no key, only the callback
        // names.
        CallbackReq req = new CallbackReq(jsonObject);

        String success = req.getSuccess();
        String fail = req.getFail();
        String complete = req.getComplete();
        try {
            // The callbacks below follow the same success-or-fail-then-complete order, using
            // "clearStorage:" status texts.
            LocalCache.clearStorage(app.getCurrentActivity());
            if (!StringUtils.isEmpty(success)){
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("clearStorage:ok"))));
            }

            if (!StringUtils.isEmpty(complete)){
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("clearStorage:complete"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail)){
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("clearStorage:fail"))));
            }
            if (!StringUtils.isEmpty(complete)){
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("clearStorage:complete"))));
            }
        }
    }

    @JsMethodNote(methodName = "getStorageInfoSync", isApi = true)
    public GetStorageInfoCallBack getStorageInfoSync(Object[] array) {
        // Stays null if any step below throws; getStorageInfo relies on this to detect a failed
        // read.
        GetStorageInfoCallBack getStorageInfoCallBack = null;

        try {
            // The size is measured from this file, found under the parent of the app's cache
            // directory.
            String path = app.getCurrentActivity().getCacheDir().getParentFile() + "/shared_prefs/USER_CACHE.xml";


            File file = new File(path);
            file.setReadable(true);
            // java.io.File.length gives 0 for a file that does not exist, so a missing file
            // reports a size of 0 and does not throw.
            long fileSize = file.length();
            String sizeString = fileSize + "";

            // Converts bytes to kilobytes, e.g. 3072 bytes gives 3.0; passing the value through a
            // string does not change it.
            double fileSizeKb = Double.parseDouble(sizeString) / 1024;
            // Combines the current key list with the size in kilobytes; the third value is always
            // 0.
            getStorageInfoCallBack = new GetStorageInfoCallBack(LocalCache.getStorageKeys(app.getCurrentActivity()), fileSizeKb, 0D);

        } catch (Exception e) {
            e.printStackTrace();

        }
        return getStorageInfoCallBack;
    }


    @JsMethodNote(methodName = "getStorageInfo", isApi = true)
    public void getStorageInfo(Object[] array) {
        // The "{}" default leaves every callback name empty, so the info is computed but reported
        // to no one.
        String strRequest = array.length > 0 ? array[0].toString() : "{}";
        JSONObject jsonObject = JSONUtils.parseObject(strRequest);

        MLog.verbose(tag,"request==="+jsonObject.toString());

        CallbackReq req = new CallbackReq(jsonObject);

        String success = req.getSuccess();
        String fail = req.getFail();
        String complete = req.getComplete();

        try {
            // Reuses the sync form with the same arguments. That method returns null instead of
            // throwing, so a null result is treated as a failed read.
            GetStorageInfoCallBack feedback = getStorageInfoSync(array);
            if (feedback == null) {
                throw new IllegalStateException("storage info unavailable");
            }
            if (!StringUtils.isEmpty(success)){
                // Success receives the whole info object in serialized form, not a status message.
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(feedback)));
            }

            if (!StringUtils.isEmpty(complete)){
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getStorageInfo:complete"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail)){
                // Fail fires both when the sync call returned null and when the callbacks above
                // threw.
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("getStorageInfo:fail"))));
            }
            if (!StringUtils.isEmpty(complete)){
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getStorageInfo:complete"))));
            }
        }
    }


}
