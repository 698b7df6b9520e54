/*
 * Exposed to JavaScript as the global object, so scripts can define modules and create new
 * component instances through the app's ComponetManager.
 */
package com.selsatra.morecross.core.component;

import com.selsatra.morecross.core.app.AppManager;

@JsModuleNote(moduleName = "__gloabl__")
public class GlobalComponent extends SingleComponent {
    IComponentProvider iComponentProvider;

    public GlobalComponent(String appId) {
        super(appId);
    }


    @JsMethodNote(methodName = "define")
    public void define(String[] args) {
        ComponetManager componetManager = AppManager.getApp(appId).comManager;
        // Always forced, so the module is redefined even if it was defined before; args[0] is the
        // module name.
        componetManager.define(args[0]);
    }

    @JsMethodNote(methodName = "createModule")
    public String createModule(String[] args) {
        ComponetManager componetManager = AppManager.getApp(appId).comManager;
        Component component =  componetManager.createComponet(args[0]);
        // A failed creation gives "{}".
        if(component != null) return component.getScriptString();
        return "{}";
    }

}
