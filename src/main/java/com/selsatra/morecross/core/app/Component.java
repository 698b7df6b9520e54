/*
 * Concrete component created either directly under the App or as a child of another component, in
 * which case it takes the parent's App and page root. Child creation looks up a route first in
 * this component's config and then in the App, registers the child both here and on the root page,
 * and returns null when neither lookup names it. The document comes from the App's DOM manager
 * using a DOMComponent stamped with this id, and render() drives binding, data initialisation and
 * lifecycle hooks on the JS side in a fixed order.
 */
package com.selsatra.morecross.core.app;

import android.content.Context;
import android.view.View;

import com.selsatra.morecross.core.bind.BindEntity;
import com.selsatra.morecross.core.bind.ForItemBindEntity;
import com.selsatra.morecross.core.css.CSSStyle;
import com.selsatra.morecross.core.dom.DOMComponent;
import com.selsatra.morecross.core.dom.DOMDocument;
import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.entity.app.ComponentInfo;
import com.selsatra.morecross.core.entity.app.Config;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.utils.MLog;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Component extends BaseComponent {

    private String componentName;

    protected Component parent = null;

    private ComponentInfo componentInfo;

    /**
     * Children keyed by their own random id, not by component name.
     */
    private HashMap<String, Component> components = new HashMap<>();

    public Component(String componentName, App app, String route) {
        super(app, route);
        this.componentName = componentName;
    }

    public Component(String componentName, Component parent, String route) {
        // The route-only super constructor leaves the App null, so the App and the root are copied
        // from the parent right after.
        super(route);
        this.parent = parent;
        this.app = parent.app;
        this.root = parent.root;
        this.componentName = componentName;
    }

    @Override
    public void setConfig(JSONObject config) {
        super.setConfig(config);
    }

    public Context getContext() {
        if (root != null)
            return root.getContext();
        return null;
    }

    /**
     * 创建子组件
     */
    public Component createComponent(String componentName) {
        String route = this.getComponentRoute(componentName);
        if (StringUtils.isEmpty(route))
            route = this.app.getComponentRoute(componentName);

        if (!StringUtils.isEmpty(route)) {
            Component childComponent = new Component(componentName, this, route);
            this.components.put(childComponent.id, childComponent);

            // Needs a non-null root, so a child can only be created under a component that has a
            // page root.
            this.root.putComponent(childComponent);

            return childComponent;
        }

        return null;
    }


    public void addView(View view) {

    }

    public void removeView(View view) {

    }

    public DOMElement getElementByUid(String id) {
        // Valid only after load() has set domComponent.
        return this.domComponent.getElementByUid(id, false);
    }

    @Override
    protected Config parseJSON(String path) {
       // With an empty path the previous componentInfo is kept, which is null on first load.
       if(!StringUtils.isEmpty(path)) {
          // ToEntity
           componentInfo = new ComponentInfo(path);
       }
        return componentInfo;
    }

    @Override
    protected DOMDocument getDocument(String filePath) {
        DOMComponent domComponent = new DOMComponent(this.componentName, this);
        // Stamping the DOM root with this id lets elements be matched to the same id used in JS
        // calls.
        domComponent.setUid(this.id);
        return this.app.domManager.getDocument(filePath, domComponent);
    }


    /**
     * Meant to run after a successful load(). Order: register watches, initialise bound data, the
     * created hook, DOM render, the ready hook. An exception is logged, returns false and skips
     * the remaining steps.
     */
    protected boolean render() {
        try {
            List<BindEntity> binds = this.domComponent.getBinds();
            this.watchComponentData(binds);
            this.initComponentData();
            this.onLoad();
            this.domComponent.render();
            this.onReady();

            return true;
        } catch (Exception ex) {
            MLog.error(ex);
            return false;
        }
    }

    public HashMap<String, CSSStyle> getStyles(String target, String id, String pseudoName, String... arguments) {
        return super.getStyles(target, id, pseudoName, arguments);
    }

    public HashMap<String, HashMap<String, CSSStyle>> getPseudoStyles(String target, String id, String... arguments) {
        HashMap<String, HashMap<String, CSSStyle>> styles = new HashMap<String, HashMap<String, CSSStyle>>();

        // App pseudo styles go in first; the super call then adds its merge on top, so this
        // component's own entries win for the same key.
        HashMap<String, HashMap<String, CSSStyle>> tempStyle = this.app.getPseudoStyles(target, id, arguments);
        styles.putAll(tempStyle);

        tempStyle = super.getPseudoStyles(target, id, arguments);
        styles.putAll(tempStyle);

        return styles;
    }

    protected boolean checkRoute() {
        return true;
    }

    @Override
    protected void onCreated() {
        super.onCreated();
    }

    protected void onLoad() {
        // The JS created hook fires here, after data initialisation and before the DOM is
        // rendered.
        this.exectueFunction("lifetimes.created");
    }

    protected void onReady() {
        this.exectueFunction("lifetimes.ready");
    }

    protected void onUnload() {
        this.exectueFunction("lifetimes.detached");
    }

    protected final void onAttached() {
        this.exectueFunction("lifetimes.attached");
    }

    protected final void onMoved() {
        this.exectueFunction("lifetimes.moved");
    }

    protected void initComponentData() {
        this.exectueFunction("__bindInit__");
    }

    protected void watchComponentData(List<BindEntity> binds) {
        // An empty list sends nothing to JS.
        if (binds.size() > 0) {
            this.exectueFunction("__bindWatchBatch__", binds);
        }
    }

    public void watchForItemData(List<ForItemBindEntity> binds) {
        if (binds.size() > 0) {
            this.exectueFunction("__bindWatchBatch__", binds);
        }
    }

    public void removeWatchData(List<String> watchKeys) {
        if (watchKeys.size() > 0) {
            this.exectueFunction("__bindRemoveWatch__", watchKeys);
        }
    }

    public void setToPageFixedDomIdMap(String domId) {
        // Requires a non-null root page.
        this.root.fixedDomIds.add(domId);
    }

}
