/*
 * Builds one JavaScript object whose functions forward to methods of other component classes that
 * are marked as API methods. Classes are added with regsiterApi. getScriptString then walks their
 * public annotated methods and emits a __CallApi__ stub for each, passing the module name, the
 * method name, this and arguments.
 */
package com.selsatra.morecross.core.component;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsModuleNote(moduleName = "mc")
public class ApiComponent extends SingleComponent {
    private List<Class<?>> apiList;

    public ApiComponent(String appId) {
        super(appId);
        apiList = new ArrayList<Class<?>>();
    }

    public void regsiterApi(Class<?> cls){
        // A class that does not extend Component is ignored without notice.
        if(Component.class.isAssignableFrom(cls)){
            apiList.add(cls);
        }
    }

    @Override
    public String getScriptString() {
        // The returned text is discarded, but the call still fills the method map that getMethod
        // reads.
        super.getScriptString();
        StringBuilder jsString = new StringBuilder();
        jsString.append("{\r\n");
        jsString.append("comId: '");
        jsString.append(comId);
        jsString.append("'");

        Class<?> cls;
        JsModuleNote moduleNote;
        Method[] methods;
        for (int i = 0; i< apiList.size(); i++) {
            cls = apiList.get(i);
            // A registered class with API methods must carry JsModuleNote, because its moduleName
            // is read for each stub.
            moduleNote = cls.getAnnotation(JsModuleNote.class);
            methods = cls.getMethods();
            for (int j = 0; j<methods.length; j++) {
                JsMethodNote method = methods[j].getAnnotation(JsMethodNote.class);
                if(method != null && method.isApi()) {
                    jsString.append(",\r\n");
                    // apiName wins when it is set, otherwise methodName is used. For example,
                    // apiName "show", module "ui" and methodName "showMsg" give show: function(){
                    // return __CallApi__('ui','showMsg', this, arguments);}.
                    jsString.append( StringUtils.isEmpty(method.apiName()) ? method.methodName() : method.apiName());
                    jsString.append(": function(){ ");
                    jsString.append("return __CallApi__");
                    jsString.append("('");
                    jsString.append(moduleNote.moduleName());
                    jsString.append("','");
                    jsString.append(method.methodName());
                    jsString.append("', this, arguments);");
                    jsString.append("}");
                }


            }
        }

        jsString.append("}");
        return jsString.toString();
    }
}
