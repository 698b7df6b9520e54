/*
 * Loop binding that adds the item name, index name and key expression. They default to "item",
 * "index" and "*this" until BindManager sets them from :for-item, :for-index and :key.
 */
package com.selsatra.morecross.core.bind;

public class ForBindEntity extends BindEntity {
    private String index;
    private String item;
    private String unique;

    public ForBindEntity() {
        this.index = "index";
        this.item = "item";
        this.unique = "*this";
    }

    public String getIndex() {
        return index;
    }

    public String getItem() {
        return item;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getUnique() {
        return unique;
    }

    public void setUnique(String unique) {
        this.unique = unique;
    }


    protected ForBindEntity clone() throws CloneNotSupportedException {
        // Goes through BindEntity.clone, so the copy gets a new id while sharing the three name
        // strings.
        return (ForBindEntity)super.clone();
    }

}
