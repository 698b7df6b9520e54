/*
 * Holds one registered binding: the watcher id, its kind, the attribute key, the raw expression
 * and the enclosing loop ids, under an id that is unique to each instance.
 */
package com.selsatra.morecross.core.bind;

import java.util.UUID;

public class BindEntity implements Cloneable {
    private String id;
    private String watcherId;
    private BindType bindType;

    private String key;
    private String expression;
    private String[] forIds;


    public BindEntity(){
        // Each instance gets a fresh random UUID, which BindManager uses as the key in its binds
        // map.
        id =  UUID.randomUUID().toString();
    }

    /**
     * Fills every field except id; the forIds array itself is stored, not copied.
     */
    public void set(String watcherId, BindType bindType, String key, String expression, String[] forIds){
        this.watcherId = watcherId;
        this.bindType = bindType;
        this.key = key;
        this.expression = expression;
        this.forIds = forIds;
    }

    public String getId(){
        return id;
    }
    public String getWatcherId() {
        return watcherId;
    }

    public void setWatcherId(String watcherId) {
    }

    public BindType getBindType() {
        return bindType;
    }

    public void setBindType(BindType bindType) {
        this.bindType = bindType;
    }

    public String getKey() {
        return key;
    }

    public String getExpression(){
        return expression;
    }

    public String[] getForIds(){
        return forIds;
    }

    protected BindEntity clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the copy shares forIds with the source, but it
        // then takes a new UUID so the two do not share an id.
        BindEntity target = (BindEntity)super.clone();
        target.id = UUID.randomUUID().toString();
        return target;
    }
}
