package com.selsatra.morecross.core.event;

/**
 * Base of a touch point; serialised as "identifier" in the event JSON.
 */
public class BaseTouch {

    private int identifier;

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }
}
