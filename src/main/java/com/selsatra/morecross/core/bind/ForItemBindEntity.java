/*
 * Plain holder for a loop item binding: watcher id, id, loop path, item index and enclosing loop
 * ids are all set from outside. Unlike BindEntity it makes no id of its own, and its kind is fixed
 * to FORITEM with no setter.
 */
package com.selsatra.morecross.core.bind;

public class ForItemBindEntity {
    private String watcherId;
    private String id;
    private BindType bindType = BindType.FORITEM;
    private String forPath;
    private String itemIndex;
    private String[] forIds;
    public ForItemBindEntity() {

    }

    public BindType getBindType() {
        return bindType;
    }

    public void setForPath(String path) {
        this.forPath = path;
    }

    public String getForPath() {
        return forPath;
    }

    public void setWatcherId(String watcherId) {
        this.watcherId = watcherId;
    }

    public String getWatcherId() {
        return watcherId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getItemIndex(){
        return itemIndex;
    }

    public void setItemIndex(String itemIndex){
        this.itemIndex = itemIndex;
    }


    public String[] getForIds() {
        return forIds;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through getForIds.
     */
    public void setForIds(String[] forIds) {
        this.forIds = forIds;
    }
}
