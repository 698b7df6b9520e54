/*
 * Marker base: defineModule exports one shared instance for these classes instead of a factory.
 */
package com.selsatra.morecross.core.component;

public class SingleComponent extends Component {

    public SingleComponent(String appId) {
        super(appId);
    }
}
