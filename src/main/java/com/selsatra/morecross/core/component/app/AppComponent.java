package com.selsatra.morecross.core.component.app;

import com.selsatra.morecross.core.app.Page;
import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;
import com.selsatra.morecross.core.component.SingleComponent;
import com.selsatra.morecross.core.json.JSONArray;
import com.selsatra.morecross.core.json.JSONObject;

/**
 * App-level module: what the script side needs to know about the app's open pages.
 */
@JsModuleNote(moduleName = "__app__")
public class AppComponent extends SingleComponent {

    public AppComponent(String appId) {
        super(appId);
    }

    /**
     * The open pages from the first opened to the current one, as a JSON array of
     * {"id":"<page instance id>","route":"/pages/x/x"}. Ids are those of the JS page instances.
     */
    @JsMethodNote(methodName = "getCurrentPages")
    public JSONArray getCurrentPages(Object[] args) {
        JSONArray pages = new JSONArray();
        for (String pageId : app.pageStack) {
            Page page = app.getPage(pageId);
            if (page != null) {
                JSONObject item = new JSONObject();
                item.put("id", page.id);
                item.put("route", page.getRoute());
                pages.add(item);
            }
        }
        return pages;
    }
}
