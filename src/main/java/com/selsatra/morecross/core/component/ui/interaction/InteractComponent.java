/*
 * Connects script calls for toasts, loading indicators, modal dialogs and action sheets to native
 * UI code and reports results back through named JS callbacks. Each method parses its first
 * argument as a JSON object, or "{}" when absent, wraps it in a request type and reads success,
 * fail and complete callback ids from it. Toast and loading calls choose success or fail by
 * whether the native call threw, and run complete in finally. Modal and action-sheet calls check
 * their input first, then pass an OnCallback to the native UI. Success and complete fire later
 * from that callback, while a check or launch error fires fail and complete at once. A callback
 * whose id is empty is skipped.
 */
package com.selsatra.morecross.core.component.ui.interaction;

import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;
import com.selsatra.morecross.core.component.SingleComponent;
import com.selsatra.morecross.core.entity.callback.CallBackObject;
import com.selsatra.morecross.core.entity.callback.OnCallback;
import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.entity.ui.ActionSheetCallBack;
import com.selsatra.morecross.core.entity.ui.ConfirmCallBack;
import com.selsatra.morecross.core.entity.ui.ShowActionSheetReq;
import com.selsatra.morecross.core.entity.ui.ShowLoadingReq;
import com.selsatra.morecross.core.entity.ui.ShowModalReq;
import com.selsatra.morecross.core.entity.ui.ShowToastReq;
import com.selsatra.morecross.core.impl.ui.interaction.ActionSheetImpl;
import com.selsatra.morecross.core.impl.ui.interaction.LoadingImpl;
import com.selsatra.morecross.core.impl.ui.interaction.ModalImpl;
import com.selsatra.morecross.core.impl.ui.interaction.ToastImpl;
import com.selsatra.morecross.core.js.JsObject;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.json.JSONUtils;
import com.selsatra.morecross.core.utils.FileUtils;
import com.selsatra.morecross.core.utils.MLog;

import java.nio.charset.Charset;

import org.apache.commons.lang3.StringUtils;

@JsModuleNote(moduleName = "__toast__")
public class InteractComponent extends SingleComponent {
    String tag = "__toast__";

    public InteractComponent(String app) {
        super(app);
    }

    @JsMethodNote(isApi = true, methodName = "showToast")
    public void showToast(Object[] objects) {
        // A missing argument becomes "{}", so the request has no callback ids and nothing is
        // reported back.
        JSONObject jsonObject = JSONUtils.parseObject(objects.length > 0 ? objects[0].toString() : "{}");
        MLog.verbose(tag, "showToast===" + jsonObject.toString());
        ShowToastReq req = new ShowToastReq(jsonObject);
        // Only a non-empty image is rewritten, into an absolute path built from the project
        // directory and the current page's route.
        if (!StringUtils.isEmpty(req.getImage())) {
            String root = app.getSettingInfo().projectDir;
            String base = app.getCurrentPage().getRoute();
            String image = req.getImage();
            req.setImage(FileUtils.getAbsolutePathByDirectory(root, base, image));
        }
        // The ids are read before the try so that the catch and finally blocks can still use them.
        final String success = req.getSuccess();
        final String fail = req.getFail();
        final String complete = req.getComplete();
        try {
            ToastImpl.startToast(req, app.getCurrentActivity());
            // Success fires only if startToast returned without throwing; an exception skips it
            // and goes to the fail callback.
            if (!StringUtils.isEmpty(success))
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("showToast:ok"))));
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail))
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("showToast:fail"))));
        } finally {
            // Complete runs last on both paths, e.g. "showToast:ok" then "showToast:complete", or
            // "showToast:fail" then "showToast:complete".
            if (!StringUtils.isEmpty(complete))
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("showToast:complete"))));
        }
    }

    @JsMethodNote(isApi = true, methodName = "hideToast")
    public void hideToast(Object[] objects) {
        JSONObject jsonObject = JSONUtils.parseObject(objects.length > 0 ? objects[0].toString() : "{}");
        MLog.verbose(tag, "hideToast===" + jsonObject.toString());
        // Hiding needs no options, so only the callback fields are read.
        CallbackReq req = new CallbackReq(jsonObject);
        final String success = req.getSuccess();
        final String fail = req.getFail();
        final String complete = req.getComplete();
        try {
            ToastImpl.stopToast();
            if (!StringUtils.isEmpty(success))
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("hideToast:ok"))));
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail))
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("hideToast:fail"))));
        } finally {
            if (!StringUtils.isEmpty(complete))
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("hideToast:complete"))));
        }
    }

    @JsMethodNote(isApi = true, methodName = "showLoading")
    public void showLoading(Object[] objects) {
        JSONObject jsonObject = JSONUtils.parseObject(objects.length > 0 ? objects[0].toString() : "{}");
        MLog.verbose(tag, "showLoading===" + jsonObject.toString());
        // Same flow as showToast, but the loading request gets no image path resolution.
        ShowLoadingReq req = new ShowLoadingReq(jsonObject);
        final String success = req.getSuccess();
        final String fail = req.getFail();
        final String complete = req.getComplete();
        try {
            LoadingImpl.startLoading(req, app.getCurrentActivity());
            if (!StringUtils.isEmpty(success))
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("showLoading:ok"))));
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail))
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("showLoading:fail"))));
        } finally {
            if (!StringUtils.isEmpty(complete))
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("showLoading:complete"))));
        }
    }

    @JsMethodNote(isApi = true, methodName = "hideLoading")
    public void hideLoading(Object[] objects) {
        JSONObject jsonObject = JSONUtils.parseObject(objects.length > 0 ? objects[0].toString() : "{}");
        MLog.verbose(tag, "hideToast===" + jsonObject.toString());
        CallbackReq req = new CallbackReq(jsonObject);
        final String success = req.getSuccess();
        final String fail = req.getFail();
        final String complete = req.getComplete();
        try {
            // Success, fail and complete follow the same try, catch and finally order as
            // hideToast.
            LoadingImpl.stopLoading();
            if (!StringUtils.isEmpty(success))
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("hideLoading:ok"))));
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail))
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("hideLoading:fail"))));
        } finally {
            if (!StringUtils.isEmpty(complete))
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("hideLoading:complete"))));
        }
    }

    @JsMethodNote(isApi = true, methodName = "showModal")
    public void showModal(Object[] objects) {
        JSONObject paramObj = JSONUtils.parseObject(objects.length > 0 ? objects[0].toString() : "{}");
        MLog.verbose(tag, "showToast===" + paramObj.toString());
        ShowModalReq req = new ShowModalReq(paramObj);
        final String success = req.getSuccess();
        final String fail = req.getFail();
        final String complete = req.getComplete();
        try {
            // The limits count GBK bytes, which is 2 per Chinese character and 1 per ASCII
            // character. So "取消" (4 bytes) passes, while "确定取消删除" (12 bytes) or a 9-letter English
            // word fails with the thrown message.
            if (req.getCancelText().getBytes(Charset.forName("GBK")).length > 8) {
                throw new Exception("cancelText length should not larger than 4 Chinese characters");
            }
            if (req.getConfirmText().getBytes(Charset.forName("GBK")).length > 8) {
                throw new Exception("confirmText length should not larger than 4 Chinese characters");
            }
            // Success and complete are not fired here because they must wait for the user's
            // answer, which arrives through this callback.
            ModalImpl.startDialog(req, app.getCurrentActivity(), new OnCallback() {
                @Override
                public Object onCallback(Object... objects) {
                    // The native dialog passes "confirm" or "cancel" as its first value; any other
                    // value reports both flags as false.
                    String content = objects[0].toString();
                    boolean confirm = false;
                    boolean cancel = false;
                    if ("confirm".equals(content)) {
                        confirm = true;
                    } else if ("cancel".equals(content)) {
                        cancel = true;
                    }
                    if (!StringUtils.isEmpty(success))
                        app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new ConfirmCallBack(confirm, cancel))));
                    if (!StringUtils.isEmpty(complete))
                        app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("showModal:complete"))));
                    return null;
                }
            });
        } catch (Exception e) {
            // Complete is fired here too because on this path the dialog callback never runs.
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail))
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("showModal:fail " + e.getMessage()))));
            if (!StringUtils.isEmpty(complete))
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("showModal:complete"))));
        }
    }

    @JsMethodNote(isApi = true, methodName = "showActionSheet")
    public void showActionSheet(Object[] objects) {
        JSONObject jsonObject = JSONUtils.parseObject(objects.length > 0 ? objects[0].toString() : "{}");
        MLog.verbose(tag, "showActionSheet===" + jsonObject.toString());
        ShowActionSheetReq req = new ShowActionSheetReq(jsonObject);
        final String success = req.getSuccess();
        final String fail = req.getFail();
        final String complete = req.getComplete();
        try {
            // Between 1 and 6 items are allowed, e.g. 7 items fail with "itemList should not be
            // large than 6" and 0 items with the at-least-one message.
            if (req.getItemList().length > 6)
                throw new Exception("itemList should not be large than 6");
            if (req.getItemList().length < 1)
                throw new Exception("itemList should have at least 1 item");
            // The first callback handles a selection and the second a cancellation; each ends by
            // firing complete.
            ActionSheetImpl.startActionSheet(req.getItemList(), req.getItemColor(), app.getCurrentActivity(), new OnCallback() {
                @Override
                public Object onCallback(Object... objects) {
                    // The chosen index arrives as text and is parsed, so a non-numeric value would
                    // throw inside the callback, not in the outer try.
                    int selected = Integer.parseInt(objects[0].toString());
                    if (!StringUtils.isEmpty(success))
                        app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new ActionSheetCallBack(selected))));
                    if (!StringUtils.isEmpty(complete))
                        app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("showActionSheet:complete"))));
                    return null;
                }
            }, new OnCallback() {
                @Override
                public Object onCallback(Object... objects) {
                    // A dismissed sheet is reported as a fail with the message
                    // "showActionSheet:fail cancel", not as a success.
                    if (!StringUtils.isEmpty(fail))
                        app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("showActionSheet:fail cancel"))));
                    if (!StringUtils.isEmpty(complete))
                        app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("showActionSheet:complete"))));
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The exception text is appended, e.g. "showActionSheet:fail itemList should have at
            // least 1 item".
            if (!StringUtils.isEmpty(fail))
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("showActionSheet:fail " + e.getMessage()))));
            if (!StringUtils.isEmpty(complete))
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("showActionSheet:complete"))));
        }

    }
}
