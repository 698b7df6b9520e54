/*
 * Opens a database by name for script callers and hands back a new "db" component bound to that
 * name, which then carries out the actual SQL work.
 */
package com.selsatra.morecross.core.component.sqlite;

import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;
import com.selsatra.morecross.core.component.SingleComponent;
import com.selsatra.morecross.core.impl.sqlite.SQLiteUtil;

@JsModuleNote(moduleName = "sqlite")
public class SQLiteComponent extends SingleComponent {

    String tag = "sqlite";

    public SQLiteComponent(String componentName) {
        super(componentName);
    }

    @JsMethodNote(methodName = "opendb", isApi = true)
    public String opendb(Object[] array) {
        String dbName = array[0].toString();

        try {
            SQLiteUtil.opendb(app.getCurrentActivity(), dbName);
            // A fresh DBComponent is created on every call, so each opened database gets its own
            // bound instance.
            DBComponent db = (DBComponent) app.comManager.createComponet("db");
            // The name must be set before the script text is returned, or later calls would run
            // with a null name.
            db.setDbName(dbName);
            return db.getScriptString();
        }catch (Exception e){
            e.printStackTrace();
            // Errors come back as text starting "opendb:error " rather than as an exception.
            return "opendb:error "+e.getMessage();
        }
    }



}
