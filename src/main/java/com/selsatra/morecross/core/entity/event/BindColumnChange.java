package com.selsatra.morecross.core.entity.event;

/**
 * Detail of a picker column change: the column index and the newly selected row in it.
 */
public class BindColumnChange {
    int column;
    int value;

    public BindColumnChange(int column, int value) {
        this.column = column;
        this.value = value;
    }

    public int getColumn() {
        return column;
    }

    public int getValue() {
        return value;
    }
}
