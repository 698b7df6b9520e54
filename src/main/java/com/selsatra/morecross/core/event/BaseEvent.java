/*
 * A base event that fixes its type and creation time when built and carries changeable target and
 * currentTarget objects.
 */
package com.selsatra.morecross.core.event;

public class BaseEvent {

    private String type;
    private Long timeStamp;
    private Target target;
    private Target currentTarget;

    public BaseEvent(String type) {
        this.type = type;
        // timeStamp is wall-clock milliseconds from System.currentTimeMillis, and neither it nor
        // type has a setter. Both Targets start as fresh objects, so callers can fill them without
        // a null check.
        this.timeStamp = System.currentTimeMillis();
        this.target = new Target();
        this.currentTarget = new Target();
    }

    public String getType() {
        return type;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public Target getCurrentTarget() {
        return currentTarget;
    }

    public void setCurrentTarget(Target currentTarget) {
        this.currentTarget = currentTarget;
    }
}
