/*
 * Registers each app in a static map keyed by app id when it is constructed, so ELH5Activity can
 * later look up its entry URL and version. launch stores the name, version and URL, then starts
 * ELH5Activity with the URL tagged by version.
 */
package com.selsatra.elight.H5;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class ELH5App {
    /**
     * A second instance with the same id replaces the first.
     */
    private static HashMap<String, ELH5App> apps = new HashMap<>();

    private boolean isDestory = false;
    private String version;
    private String appId;
    private String name;
    private String url;

    public ELH5App(String appId) {
        this.appId = appId;
        // Registered before launch, so getUrl and getVersion return null until launch runs.
        apps.put(appId, this);
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public static ELH5App getApp(String appId) {
        return apps.get(appId);
    }

    public void launch(Context context, String name, String version, String url) {
        this.name = name;
        this.version = version;
        this.url = url;

        Intent intent = new Intent(context, ELH5Activity.class);

        String launchUrl;
        if (this.url.indexOf("?") >= 0) {
            launchUrl = this.url + "&_ver_=" + this.version;
        } else {
            launchUrl = this.url + "?_ver_=" + this.version;
        }
        intent.putExtra("appId", this.appId);
        intent.putExtra("url", launchUrl);
        intent.putExtra("title", this.name);
        context.startActivity(intent);
    }

    public void destory() {
        this.isDestory = true;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.destory();
    }
}
