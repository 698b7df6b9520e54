/*
 * Base whose toString renders the instance as a JSON string through JSONUtils.
 */
package com.selsatra.morecross.core.entity.callback;

import com.selsatra.morecross.core.json.JSONUtils;

public class JSONCallBack {

    @Override
    public String toString() {
        return JSONUtils.getJSONString(this);
    }

}
