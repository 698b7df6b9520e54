/*
 * Reads project settings from a JSON file: the constructor sets defaults and derives projectDir
 * from the file's location. parse then overwrites fields from the file's top-level keys and its
 * ext object.
 */
package com.selsatra.morecross.core.entity.app;

import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.json.JSONUtils;
import com.selsatra.morecross.core.utils.MD5Utils;

import org.apache.commons.lang3.StringUtils;

public class SettingInfo {
    public String version;
    public String appid;
    public String projectname;
    public String projectDir;
    public String xmlSuffix;
    public String cssSuffix;
    public String jsSuffix;
    public String jsonSuffix;
    public String apiPrefix;

    public SettingInfo(String jsonPath) {
        this.projectDir = "";
        this.version = "";
        this.appid = "";
        this.projectname = "";
        this.xmlSuffix = "mcml";
        this.cssSuffix = "mcss";
        this.jsSuffix = "js";
        this.jsonSuffix = "json";
        this.apiPrefix = "mc";
        // jsonPath must contain a slash; projectDir is everything before the last one, so
        // /work/demo/project.json gives /work/demo.
        this.projectDir = jsonPath.substring(0, jsonPath.lastIndexOf("/"));
        this.parse(JSONUtils.parseObjectFromFile(jsonPath));
    }

    protected void parse(JSONObject object) {
        this.version = object.getString("version");
        this.projectname = object.getString("projectname");
        this.appid = object.getString("appid");
        // An empty or missing appid is replaced by MD5Utils.encodeMD5 of projectDir.
        if (StringUtils.isEmpty(this.appid)) this.appid = MD5Utils.encodeMD5(this.projectDir);
        // Suffixes come from the nested ext object under the keys page, css, js and json, with the
        // constructor's defaults as fallbacks.
        this.xmlSuffix = JSONUtils.getString("mcml", object, "ext", "page");
        this.cssSuffix = JSONUtils.getString("mcss", object, "ext", "css");
        this.jsSuffix = JSONUtils.getString("js", object, "ext", "js");
        this.jsonSuffix = JSONUtils.getString("json", object, "ext", "json");
        this.apiPrefix = JSONUtils.getString("mc", object, "apiPrefix");
    }

}
