/*
 * Registers component classes by module name, creates component instances on request and routes
 * JavaScript calls to them by comId. init first fills classMap, then creates the global and API
 * components, runs their object scripts and loads three bundled scripts. define turns a module
 * name into a JS define(...) call, either by wrapping a project file or by emitting an object or a
 * factory for a registered class. defineMap records what has been defined, so unforced repeats are
 * skipped. callFunction then invokes a recorded method on a live instance through reflection.
 */
package com.selsatra.morecross.core.component;

import android.content.Context;

import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.app.AppManager;
import com.selsatra.morecross.core.component.app.AppComponent;
import com.selsatra.morecross.core.component.bind.BindComponent;
import com.selsatra.morecross.core.component.debug.ConsoleComponent;
import com.selsatra.morecross.core.component.debug.LogComponent;
import com.selsatra.morecross.core.component.debug.LogManagerComponent;
import com.selsatra.morecross.core.component.device.ClipboardComponent;
import com.selsatra.morecross.core.component.device.MemoryComponent;
import com.selsatra.morecross.core.component.device.NetComponent;
import com.selsatra.morecross.core.component.device.PhoneComponent;
import com.selsatra.morecross.core.component.device.SystemInfoComponent;
import com.selsatra.morecross.core.component.file.FileComponent;
import com.selsatra.morecross.core.component.file.FileSystemManagerComponent;
import com.selsatra.morecross.core.component.file.StatComponent;
import com.selsatra.morecross.core.component.location.LocationComponent;
import com.selsatra.morecross.core.component.media.ImageComponent;
import com.selsatra.morecross.core.component.network.DownloadTaskComponent;
import com.selsatra.morecross.core.component.network.NetworkComponent;
import com.selsatra.morecross.core.component.network.RequestTaskComponent;
import com.selsatra.morecross.core.component.network.UploadTaskComponent;
import com.selsatra.morecross.core.component.route.RouteComponent;
import com.selsatra.morecross.core.component.scan.ScanComponent;
import com.selsatra.morecross.core.component.sqlite.DBComponent;
import com.selsatra.morecross.core.component.sqlite.SQLiteComponent;
import com.selsatra.morecross.core.component.storage.StorageComponent;
import com.selsatra.morecross.core.component.timer.TimerComponent;
import com.selsatra.morecross.core.component.ui.interaction.InteractComponent;
import com.selsatra.morecross.core.js.IJsProvider;
import com.selsatra.morecross.core.utils.FileUtils;
import com.selsatra.morecross.core.utils.MLog;

import java.lang.reflect.Method;
import java.util.HashMap;

public class ComponetManager implements IComponentProvider {
    /**
     * Runs every generated script.
     */
    IJsProvider jsProvider;
    Context context;
    /**
     * Maps a module name to its component class; initComponent fills it.
     */
    HashMap<String, Class<?>> classMap;
    /**
     * Names already defined; the code only ever stores true here.
     */
    HashMap<String, Boolean> defineMap;
    /**
     * Maps a comId to a live instance; callFunction can reach only the instances stored here.
     */
    public HashMap<String, Component> componentMap = new HashMap<String, Component>();
    String appId;

    public ComponetManager(String appId, Context context, IJsProvider jsProvider) {
        this.jsProvider = jsProvider;
        this.context = context;
        this.classMap = new HashMap<String, Class<?>>();
        this.defineMap = new HashMap<>();
        this.appId = appId;
    }

    public void init() {
        // classMap is filled first, so it is complete before any script runs.
        initComponent();
        initGlobalComponent();
    }

    private void initGlobalComponent() {
        //global component
        GlobalComponent globalComponent = new GlobalComponent(appId);
        ApiComponent apiComponent = new ApiComponent(appId);
        // Both components go into componentMap before their scripts run, so calls coming back from
        // JS can find them by comId.
        componentMap.put(globalComponent.comId, globalComponent);
        componentMap.put(apiComponent.comId, apiComponent);
        //__gloabl__
        String scriptContent = "var " + globalComponent.getModuleName() + "=" + globalComponent.getScriptString() + "\r\n";
        // Creates the global object as var <moduleName>={...}; the factories of non-single modules
        // later call createModule on it.
        jsProvider.executeScript(scriptContent);

        //api
        apiComponent.regsiterApi(InteractComponent.class);
        // regsiterApi keeps only classes that extend Component. Each class must also carry
        // JsModuleNote, which is read when the API script is built.
        apiComponent.regsiterApi(NetworkComponent.class);
        apiComponent.regsiterApi(ImageComponent.class);
        apiComponent.regsiterApi(PhoneComponent.class);
        apiComponent.regsiterApi(ClipboardComponent.class);
        apiComponent.regsiterApi(NetComponent.class);
        apiComponent.regsiterApi(SystemInfoComponent.class);
        apiComponent.regsiterApi(MemoryComponent.class);
        apiComponent.regsiterApi(StorageComponent.class);
        apiComponent.regsiterApi(SQLiteComponent.class);
        apiComponent.regsiterApi(DBComponent.class);
        apiComponent.regsiterApi(LogComponent.class);
        apiComponent.regsiterApi(FileComponent.class);
        apiComponent.regsiterApi(ScanComponent.class);
        apiComponent.regsiterApi(LocationComponent.class);
        apiComponent.regsiterApi(RouteComponent.class);
        apiComponent.regsiterApi(TimerComponent.class);
        // Rendered after every registration, because getScriptString reads apiList at that moment;
        // the object is bound with let under the configured apiPrefix.
        scriptContent =  "let " + AppManager.getApp(appId).getSettingInfo().apiPrefix + "=" + apiComponent.getScriptString() + "\r\n";
        jsProvider.executeScript(scriptContent);

        //appservice
        scriptContent = FileUtils.readFile(context.getResources().openRawResource(R.raw.appservice));
        // The three bundled raw resources run next, in this order and after both objects exist,
        // each executed with its file name.
        jsProvider.executeScript(scriptContent, "appservice.js");

        //mvvm
        scriptContent = FileUtils.readFile(context.getResources().openRawResource(R.raw.mvvm));
        jsProvider.executeScript(scriptContent, "mvvm.js");

        //component
        scriptContent = FileUtils.readFile(context.getResources().openRawResource(R.raw.component));
        jsProvider.executeScript(scriptContent, "component.js");
    }

    private void initComponent() {
        initComponent(ConsoleComponent.class);
        initComponent(ApiComponent.class);
        initComponent(AppComponent.class);
        initComponent(InteractComponent.class);
        initComponent(NetworkComponent.class);
        initComponent(RequestTaskComponent.class);
        initComponent(DownloadTaskComponent.class);
        initComponent(UploadTaskComponent.class);
        initComponent(ImageComponent.class);
        initComponent(BindComponent.class);
        initComponent(PhoneComponent.class);
        initComponent(ClipboardComponent.class);
        initComponent(NetComponent.class);
        initComponent(SystemInfoComponent.class);
        initComponent(MemoryComponent.class);
        initComponent(StorageComponent.class);
        initComponent(SQLiteComponent.class);
        initComponent(DBComponent.class);
        initComponent(LogComponent.class);
        initComponent(LogManagerComponent.class);
        initComponent(FileComponent.class);
        initComponent(FileSystemManagerComponent.class);
        initComponent(StatComponent.class);
        initComponent(ScanComponent.class);
        initComponent(LocationComponent.class);
        initComponent(RouteComponent.class);
        initComponent(TimerComponent.class);
    }

    /**
     * cls must carry JsModuleNote; a repeated module name replaces the earlier class.
     */
    private void initComponent(Class<?> cls) {
        JsModuleNote moduleNote = cls.getAnnotation(JsModuleNote.class);
        classMap.put(moduleNote.moduleName(), cls);
    }

    /**
     * Returns the toString of the method's result. It returns the text "null" when the component
     * or method is unknown, when the method returns null, or when the call throws, in which case
     * the exception is logged. Only methods recorded by that component's getScriptString can be
     * found.
     */
    public String callFunction(String comId, String methodName, String[] args) {
        Object objReturn = null;
        try {
            if (componentMap.containsKey(comId)) {
                Component component = componentMap.get(comId);
                Method m = component.getMethod(methodName);
                if (m != null) {
                    m.getTypeParameters();
                    MLog.debug("call component method:"+component.getModuleName()+"." +m.getName());
                    // The array is cast to Object so that invoke passes it as the single String[]
                    // parameter; without the cast, its elements would be spread as separate
                    // arguments.
                    if(args.length == 0) objReturn = m.invoke(component, (Object)(new String[0]));
                    else objReturn = m.invoke(component, (Object)args);
                }
            }
            if (objReturn != null) return objReturn.toString();
        } catch (Exception e) {
            MLog.error(e);
        }
        return "null";
    }

    public void define(String moduleName) {
        define(moduleName, true);
    }

    public void define(String moduleName, boolean force) {
        if(force == false && defineMap.containsKey(moduleName) && defineMap.get(moduleName) == true) return;
        // Names that end with the configured script suffix load a project file, and other names
        // must be registered classes. A name that matches neither runs no script but is still
        // marked defined below, so later unforced calls skip it.
        if (moduleName.endsWith(AppManager.getApp(appId).getSettingInfo().jsSuffix))  defineFile(moduleName);
        else if (classMap.containsKey(moduleName)) defineModule(moduleName);
        defineMap.put(moduleName, true);
    }

    public void defineModule(String moduleName) {
        // moduleName must already be in classMap, because its class is read here before creation.
        boolean isSingle = SingleComponent.class.isAssignableFrom(classMap.get(moduleName));
        // The component is created for both kinds and stored in componentMap; if creation fails,
        // the object text stays "{}".
        Component component = createComponet(moduleName);
        String scriptContent = "{}";
        if (component != null) scriptContent = component.getScriptString();

        StringBuilder strContent = new StringBuilder();
        strContent.append("define('");
        strContent.append(moduleName);
        strContent.append("', function(module, window){\r\n");
        // A single component exports this one shared instance. For example, module "x" yields
        // define('x', function(module, window){ var obj = {...}; module.exports = obj; });.
        if (isSingle) {
            strContent.append("var obj = ");
            strContent.append(scriptContent);
            strContent.append(";\r\n");
            strContent.append("module.exports = obj;");
        } else {
            // Other components export a factory, so each JS call creates a fresh instance through
            // GlobalComponent.createModule.
            strContent.append("module.exports = function(){ return __gloabl__.createModule('");
            strContent.append(moduleName);
            strContent.append("'); };");
        }
        strContent.append("\r\n").append("});");
        jsProvider.executeScript(strContent.toString());
    }

    public void defineFile(String fileName) {
        // The path joins the app's project directory with the given name, and the text read is
        // defined with force, which replaces any earlier definition.
        String defineString = FileUtils.readFile(FileUtils.getAbsolutePath(AppManager.getApp(appId).getSettingInfo().projectDir, fileName));
        defineScript(fileName, defineString);
    }

    public void defineScript(String moduleName, String jsContent) {
        defineScript(moduleName, jsContent, true);
    }

    public boolean hasDefineScript(String moduleName){
        return defineMap.containsKey(moduleName) && defineMap.get(moduleName) == true;
    }

    /**
     * Wraps jsContent as the body of a define callback that receives module and window. For
     * example, ("a","x=1") runs define('a', function(module, window){\r\nx=1\r\n});.
     */
    public void defineScript(String moduleName, String jsContent, boolean force) {
        // With force false, a name that is already defined is left as it is.
        if(force == false && defineMap.containsKey(moduleName) && defineMap.get(moduleName) == true) return;
        StringBuilder strContent = new StringBuilder();
        strContent.append("define('");
        strContent.append(moduleName);
        strContent.append("', function(module, window){\r\n");
        strContent.append(jsContent);
        strContent.append("\r\n");
        strContent.append("});");

        jsProvider.executeScript(strContent.toString());
        // The name is marked only after its script has run.
        defineMap.put(moduleName, true);
    }

    public Component createComponet(String moduleName) {
        Component objReturn = null;
        try {
            // Each component class needs a constructor that takes a single String, the app id; any
            // reflection failure is logged and gives null.
            objReturn = (Component) classMap.get(moduleName).getDeclaredConstructor(String.class).newInstance(appId);
            // Registered by comId so callFunction can reach the new instance.
            componentMap.put(objReturn.comId, objReturn);
        } catch (Exception e) {
            MLog.error(e);
        }
        return objReturn;
    }

    public void removeComponet(String comId) {
        try {
            // An unknown comId leaves the map unchanged.
            componentMap.remove(comId);
        } catch (Exception e) {
            MLog.error(e);
        }
    }

}
