/*
 * Result holding the path a saved file ended up at, set in the constructor and exposed by a getter
 * and setter.
 */
package com.selsatra.morecross.core.entity.file;

public class SaveFileBack {
    String savedFilePath;

    public SaveFileBack(String savedFilePath) {
        this.savedFilePath = savedFilePath;
    }

    public String getSavedFilePath() {
        return savedFilePath;
    }

    public void setSavedFilePath(String savedFilePath) {
        this.savedFilePath = savedFilePath;
    }
}
