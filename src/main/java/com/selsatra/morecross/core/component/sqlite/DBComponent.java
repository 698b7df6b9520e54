/*
 * Exposes SQL operations on a single named database to script callers under the module name "db".
 * Each operation reads its input from the first argument, passes it together with the stored
 * dbName and the current activity to SQLiteUtil, and turns any exception into false or an empty
 * array. All operations depend on dbName, which SQLiteComponent.opendb sets right after it creates
 * this component.
 */
package com.selsatra.morecross.core.component.sqlite;

import com.selsatra.morecross.core.component.Component;
import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;
import com.selsatra.morecross.core.impl.sqlite.SQLiteUtil;
import com.selsatra.morecross.core.json.JSONArray;
import com.selsatra.morecross.core.utils.MLog;

@JsModuleNote(moduleName = "db")
public class DBComponent extends Component {

    /**
     * Shared by every operation below. It stays null until setDbName is called.
     */
    String dbName;

    public DBComponent(String componentName) {
        super(componentName);
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    /**
     * Only writes the stored name to the log; the script caller gets nothing back.
     */
    @JsMethodNote(methodName = "getname")
    public void getname(Object[] array) {
        MLog.verbose("DBName : " + this.dbName);
    }

    @JsMethodNote(methodName = "execute")
    public boolean execute(Object[] array) {
        // The statement is the first argument, sent to SQLiteUtil as its toString form.
        String sql = array[0].toString();
        try {
            return SQLiteUtil.execSQL(app.getCurrentActivity(), dbName, sql);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @JsMethodNote(methodName = "query")
    public JSONArray query(Object[] array) {
        String sql = array[0].toString();
        JSONArray jsonArray;
        try {
            jsonArray = SQLiteUtil.query(app.getCurrentActivity(), dbName, sql);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the caller gets an empty array, so an error looks the same as a query
            // with no rows.
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    @JsMethodNote(methodName = "transaction")
    public boolean transaction(Object[] array) {
        // The first argument is JSON array text holding the statements to run together.
        String rootString = array[0].toString();
        JSONArray sqlCommands = new JSONArray(rootString);
        // An empty batch such as "[]" returns false without touching the database.
        if (sqlCommands.size()==0){
            return false;
        }
        try {
            return SQLiteUtil.transaction(app.getCurrentActivity(), dbName, sqlCommands);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @JsMethodNote(methodName = "isTableExist")
    public boolean isTableExist(Object[] array) {
        String tName = array[0].toString();
        try {
            return SQLiteUtil.isTableExist(app.getCurrentActivity(), dbName, tName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the check threw; the error is reported the same way as a missing
        // table.
        return false;
    }
}
