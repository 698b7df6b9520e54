package com.selsatra.morecross.core.component.file;

import com.selsatra.morecross.core.component.Component;
import com.selsatra.morecross.core.component.JsAttributeNote;
import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;

/**
 * 文件状态（Stats）对象，由 FileSystemManagerComponent 的 stat/statSync 创建并填写。
 * The script object carries mode, size, lastModifiedTime, lastAccessedTime and name, plus
 * isDirectory() and isFile(). Component writes only Integer and Float values as bare numbers, so
 * size is kept as an Integer and the times as Integer seconds (like createTime elsewhere).
 */
@JsModuleNote(moduleName = "__stat__")
public class StatComponent extends Component {

    @JsAttributeNote(attributeName = "mode")
    public String mode; // 文件的类型和存取的权限

    @JsAttributeNote(attributeName = "size")
    public Integer size; // 文件大小，单位：B

    @JsAttributeNote(attributeName = "lastModifiedTime")
    public Integer lastModifiedTime; // 文件最近一次被修改的时间，UNIX 时间戳（秒）

    @JsAttributeNote(attributeName = "lastAccessedTime")
    public Integer lastAccessedTime; // 文件最近一次被存取或被执行的时间，UNIX 时间戳（秒）

    @JsAttributeNote(attributeName = "name")
    public String name; // 文件名（递归获取时）

    private boolean directory;
    private boolean file;

    public StatComponent(String appId) {
        super(appId);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setSize(long size) {
        this.size = (int) Math.min(size, Integer.MAX_VALUE);
    }

    /**
     * @param lastModifiedTime 毫秒
     */
    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = (int) (lastModifiedTime / 1000);
    }

    /**
     * @param lastAccessedTime 毫秒
     */
    public void setLastAccessedTime(long lastAccessedTime) {
        this.lastAccessedTime = (int) (lastAccessedTime / 1000);
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public void setFile(boolean file) {
        this.file = file;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsMethodNote(methodName = "isDirectory")
    public boolean isDirectory(Object[] objects) {
        return directory;
    }

    @JsMethodNote(methodName = "isFile")
    public boolean isFile(Object[] objects) {
        return file;
    }
}
