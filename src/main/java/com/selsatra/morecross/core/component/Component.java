/*
 * Base for native objects exposed to JavaScript. Each instance gets a hyphen-free UUID as its
 * comId and renders itself, by reflection, as a JS object literal. Public fields marked
 * JsAttributeNote become properties, and public methods marked JsMethodNote become stubs that call
 * back with the comId and method name. Rendering also records those methods for getMethod, so
 * getScriptString must run before getMethod can resolve any call.
 */
package com.selsatra.morecross.core.component;

import com.selsatra.morecross.core.app.App;
import com.selsatra.morecross.core.app.AppManager;
import com.selsatra.morecross.core.utils.MLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class Component {
    public final String appId;
    @JsAttributeNote(attributeName = "comId")
    public final String comId;
    protected boolean isGlobal = false;
    private HashMap<String, Method> methodHashMap;

    protected App app;

    public Component(String appId) {
        this.appId = appId;
        // A 36-character UUID string minus its four hyphens, which leaves 32 hex characters.
        this.comId =  StringUtils.replace(UUID.randomUUID().toString(),"-","");
        methodHashMap = new HashMap<>();
        app = AppManager.getApp(appId);

    }

    public String getModuleName() {
        Class<?> cls = this.getClass();
        JsModuleNote jsModuleNote = cls.getAnnotation(JsModuleNote.class);
        // The runtime class must carry JsModuleNote; otherwise getAnnotation gives null.
        return jsModuleNote.moduleName();
    }

    public String getScriptString() {
        Class<?> cls = this.getClass();
        Method[] methods = cls.getMethods();
        Field[] fields = cls.getFields();

        StringBuilder jsString = new StringBuilder();
        jsString.append("{\r\n");
        boolean hasField = false;
        for (int i = 0; i < fields.length; i++) {

            Field field = fields[i];
            JsAttributeNote propNote = field.getAnnotation(JsAttributeNote.class);
            if(propNote != null) {
                // A comma goes before each property after the first.
                if(hasField) jsString.append(",\r\n");
                jsString.append(propNote.attributeName());
                jsString.append(":");
                jsString.append(getFieldValue(field));
                hasField = true;
            }
        }

        Method method;
        for (int i = 0; i < methods.length; i++) {
            method = methods[i];
            JsMethodNote methodNote = method.getAnnotation(JsMethodNote.class);
            if (methodNote != null) {
                if(hasField) jsString.append(",\r\n");
                jsString.append(methodNote.methodName());
                jsString.append(": function(){ ");
                // Void methods get a call without return; all others return the callback's result.
                if (method.getReturnType().equals(Void.TYPE)){
                    jsString.append("__VoidCallBack__");
                }
                else {
                    jsString.append("return __CallBack__");
                }
                jsString.append("(");
                jsString.append("'");
                jsString.append(comId);
                jsString.append("',");
                jsString.append("'");
                jsString.append(methodNote.methodName());
                jsString.append("',this,");
                // For example, a non-void method with methodName "get" and the default convertFunc
                // gives get: function(){ return
                // __CallBack__('<comId>','get',this,true,arguments);}.
                jsString.append(methodNote.convertFunc() ? "true" :"false");
                jsString.append(",");
                jsString.append("arguments");
                jsString.append(");");
                jsString.append("}");
                // If two methods share a name, the later one in getMethods order replaces the
                // earlier in the map.
                methodHashMap.put(methodNote.methodName(), method);
            }
        }

        jsString.append("\r\n}");
        return jsString.toString();
    }

    public Method getMethod(String name){
        if(methodHashMap.containsKey(name)){
            return methodHashMap.get(name);
        }
        return null;
    }

    public String getComId(){
        return comId;
    }

    private String getFieldValue(Field field) {
        // null gives JS null and Float and Integer values go out bare. Every other value goes
        // through toString and is wrapped in single quotes, so "abc" renders as 'abc'.
        String value = "null";
        try {
            Object objValue = field.get(this);
            if (objValue == null) {
                return value;
            } else if (objValue instanceof Float) {
                value = objValue.toString();
            } else if (objValue instanceof Integer) {
                value = objValue.toString();
            } else {
                value = "'" + objValue.toString() + "'";
            }

        }catch (IllegalAccessException e){
            // A field that cannot be read is logged and rendered as null.
            MLog.error(e);
        }
       return value;
    }
}
