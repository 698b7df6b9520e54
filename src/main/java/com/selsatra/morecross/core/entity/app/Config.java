/*
 * Base for JSON-backed configs: it stores the file path, and parse reads the file and replaces
 * components with its usingComponents map. The constructor never parses; each subclass calls parse
 * itself.
 */
package com.selsatra.morecross.core.entity.app;

import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.json.JSONUtils;

import java.util.HashMap;

public abstract class Config {
    protected String jsonPath;
    public HashMap<String, String> components = new HashMap<>();

    public Config(String jsonPath) {
        this.jsonPath = jsonPath;
    }

    protected JSONObject parse() {
        JSONObject object = JSONUtils.parseObjectFromFile(jsonPath);
        components = object.getHashMap("usingComponents");
        return object;
    }

}
