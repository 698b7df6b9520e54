/*
 * Carries a scan result back to the caller: the decoded text, the kind of code scanned and the
 * character set, all changeable through setters.
 */
package com.selsatra.morecross.core.entity.scan;

public class ScanCodeCallBack {

    String result;
    String scanType;
    String charSet;

    /**
     * Arguments are result, scanType and charSet in that order, all strings, so a call with them
     * swapped still compiles.
     */
    public ScanCodeCallBack(String result, String scanType, String charSet) {
        this.result = result;
        this.scanType = scanType;
        this.charSet = charSet;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getScanType() {
        return scanType;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public String getCharSet() {
        return charSet;
    }

    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }
}
