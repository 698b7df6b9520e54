package com.selsatra.morecross.core.event;

import java.util.HashMap;

/**
 * Target or currentTarget of an event: the element's id attribute, its tag, its data-* values and
 * its offset in the parent view.
 */
public class Target {

    private String id;
    private String tagName;
    private HashMap<String, String> dataset = new HashMap<>();
    private int offsetTop;
    private int offsetLeft;

    public void set(String id, String tagName) {
        this.id = id;
        this.tagName = tagName;
    }

    /**
     * Adds to the values already held; a null map adds nothing.
     */
    public void putAllDataSet(HashMap<String, String> dataset) {
        if (dataset != null) {
            this.dataset.putAll(dataset);
        }
    }

    /**
     * Top comes first, as View.getTop then View.getLeft.
     */
    public void setOffset(int offsetTop, int offsetLeft) {
        this.offsetTop = offsetTop;
        this.offsetLeft = offsetLeft;
    }

    public String getId() {
        return id;
    }

    public String getTagName() {
        return tagName;
    }

    public HashMap<String, String> getDataset() {
        return dataset;
    }

    public int getOffsetTop() {
        return offsetTop;
    }

    public int getOffsetLeft() {
        return offsetLeft;
    }
}
