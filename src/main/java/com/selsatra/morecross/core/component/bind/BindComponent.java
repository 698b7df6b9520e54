package com.selsatra.morecross.core.component.bind;

import com.selsatra.morecross.core.app.Page;
import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;
import com.selsatra.morecross.core.component.SingleComponent;
import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.utils.MLog;

/**
 * Entry of data-binding updates from the script side. When a watched expression changes, the JS
 * calls notify(rootId, watcherId, bindId, value, oldValue):
 * rootId is the id of the page the instance belongs to, watcherId the uid of the element that
 * holds the bind, bindId the id of the BindEntity, value and oldValue the evaluated texts.
 */
@JsModuleNote(moduleName = "__bind__")
public class BindComponent extends SingleComponent {

    public BindComponent(String appId) {
        super(appId);
    }

    /**
     * An unknown page id falls back to the app's current page (App.getPage); an element that is
     * not found is ignored. Runs on the script's thread, which is the main thread.
     */
    @JsMethodNote(methodName = "notify")
    public void bindNotify(Object[] args) {
        if (args.length < 4) {
            MLog.error("bind notify needs rootId, watcherId, bindId and value");
            return;
        }
        String rootId = (String) args[0];
        String watcherId = (String) args[1];
        String bindId = (String) args[2];
        String value = (String) args[3];
        String oldValue = args.length > 4 ? (String) args[4] : null;

        Page page = app.getPage(rootId);
        if (page == null || page.getDomComponent() == null) {
            return;
        }
        // The one-argument lookup also searches inside child components and slot children.
        DOMElement element = page.getDomComponent().getElementByUid(watcherId);
        if (element != null) {
            element.bindNotify(bindId, value, oldValue);
        }
    }
}
