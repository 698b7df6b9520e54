/*
 * Loads a component's JSON config; it adds no fields, so parse keeps only the usingComponents map
 * that Config reads.
 */
package com.selsatra.morecross.core.entity.app;

import com.selsatra.morecross.core.json.JSONObject;

public class ComponentInfo extends Config {

    public ComponentInfo(String jsonPath) {
        super(jsonPath);
        this.parse();
    }

    @Override
    protected JSONObject parse() {
        JSONObject object = super.parse();
        return object;
    }

}
