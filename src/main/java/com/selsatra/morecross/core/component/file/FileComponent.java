/*
 * Exposes file operations to script callers under the "__file__" module: copying a temporary file
 * into the cache subdirectory "file", deleting a file, opening it in an external viewer, reading
 * size and modification time, listing saved files, computing size and digest, and returning the
 * script of a file-system manager component. Each callback method parses its first argument as a
 * JSON request and resolves script-side paths against the project directory via
 * FileUtils.getPathWithPrefix. On success it calls success and then complete; on any exception it
 * calls fail and then complete. Each callback is skipped when its name is empty. saveFile writes
 * into the same directory that getSavedFileList scans, and returned paths are converted back to
 * prefixed form with FileUtils.getFileWithPrefix.
 */
package com.selsatra.morecross.core.component.file;

import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;
import com.selsatra.morecross.core.component.SingleComponent;
import com.selsatra.morecross.core.entity.callback.CallBackObject;
import com.selsatra.morecross.core.entity.file.FileItem;
import com.selsatra.morecross.core.entity.file.GetFileInfoBack;
import com.selsatra.morecross.core.entity.file.GetFileInfoReq;
import com.selsatra.morecross.core.entity.file.GetSavedFileInfoBack;
import com.selsatra.morecross.core.entity.file.GetSavedFileInfoReq;
import com.selsatra.morecross.core.entity.file.GetSavedFileListBack;
import com.selsatra.morecross.core.entity.file.OpenDocumentReq;
import com.selsatra.morecross.core.entity.file.RemoveSavedFileReq;
import com.selsatra.morecross.core.entity.file.SaveFileBack;
import com.selsatra.morecross.core.entity.file.SaveFileReq;
import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.js.JsObject;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.json.JSONUtils;
import com.selsatra.morecross.core.utils.FileUtils;
import com.selsatra.morecross.core.utils.MLog;
import com.selsatra.morecross.core.utils.OpenFileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 统一文件组件类
 */
@JsModuleNote(moduleName = "__file__")
public class FileComponent extends SingleComponent {

    public FileComponent(String appId) {
        super(appId);
    }

    /**
     * Log tag for request tracing, matching the module name.
     */
    String tag = "__file__";

    /**
     * 保存文件到本地缓存目录
     */
    @JsMethodNote(isApi = true, methodName = "saveFile")
    public void saveFile(Object[] objects) {
        // With no arguments an empty request "{}" is parsed, so every field read below comes from
        // an empty object.
        JSONObject jsonObject = JSONUtils.parseObject(objects.length > 0 ? objects[0].toString() : "{}");
        MLog.verbose(tag, "request===" + jsonObject.toString());
        SaveFileReq request = new SaveFileReq(jsonObject);
        String tempFilePath = request.getTempFilePath();
        String success = request.getSuccess();
        String fail = request.getFail();
        String complete = request.getComplete();
        try {
            // The source path is resolved against the project directory, but only its file name is
            // kept for the target; for example, a/photo.jpg and b/photo.jpg both map to
            // <cacheDir>/file/photo.jpg.
            File file = new File(FileUtils.getPathWithPrefix(tempFilePath, app.getSettingInfo().projectDir));
            String cacheFilePath = app.getCurrentActivity().getCacheDir().getAbsolutePath() + "/file/" + file.getName();
            // Hands the resolved source file and the File that FileUtils.makeFile returns for the
            // cache path to FileUtils.changeDirectory; any exception here skips success and goes
            // to fail.
            FileUtils.changeDirectory(file, FileUtils.makeFile(cacheFilePath));
            // 执行成功回调
            if (!StringUtils.isEmpty(success)) {
                // The cache path is turned back into prefixed form so the script side can pass it
                // to removeSavedFile, getSavedFileInfo or getFileInfo, which all resolve prefixed
                // paths.
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new SaveFileBack(FileUtils.getFileWithPrefix(cacheFilePath)))));
            }
            // 执行完成回调
            if (!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("saveFile:complete"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail)) {
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("saveFile:fail"))));
            }
            if (!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("saveFile:complete"))));
            }
        }
    }

    /**
     * 删除已保存的本地缓存文件
     */
    @JsMethodNote(isApi = true, methodName = "removeSavedFile")
    public void removeSavedFile(Object[] objects) {
        JSONObject jsonObject = JSONUtils.parseObject(objects.length > 0 ? objects[0].toString() : "{}");
        MLog.verbose(tag, "request===" + jsonObject.toString());
        RemoveSavedFileReq request = new RemoveSavedFileReq(jsonObject);
        String filePath = request.getFilePath();
        String success = request.getSuccess();
        String fail = request.getFail();
        String complete = request.getComplete();
        try {
            // The path is resolved the same way as in saveFile, so a path returned by saveFile
            // points back to the cached file.
            FileUtils.deleteFile(FileUtils.getPathWithPrefix(filePath, app.getSettingInfo().projectDir));
            // 执行成功回调
            if (!StringUtils.isEmpty(success)) {
                // The success payload holds only a fixed status message and carries no data.
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("removeSavedFile:ok"))));
            }
            // 执行完成回调
            if (!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("removeSavedFile:complete"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail)) {
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("removeSavedFile:fail"))));
            }
            if (!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("removeSavedFile:complete"))));
            }
        }
    }

    /**
     * 打开文档
     */
    @JsMethodNote(isApi = true, methodName = "openDocument")
    public void openDocument(Object[] objects) {
        JSONObject jsonObject = JSONUtils.parseObject(objects.length > 0 ? objects[0].toString() : "{}");
        MLog.verbose(tag, "request===" + jsonObject.toString());
        OpenDocumentReq request = new OpenDocumentReq(jsonObject);
        String filePath = request.getFilePath();
        String fileType = request.getFileType();
        String success = request.getSuccess();
        String fail = request.getFail();
        String complete = request.getComplete();
        try {
            // An empty or missing fileType selects the two-argument overload; otherwise fileType
            // is passed through to OpenFileUtil.
            if (StringUtils.isEmpty(fileType)) {
                OpenFileUtil.openFile(app.getCurrentActivity(), FileUtils.getPathWithPrefix(filePath, app.getSettingInfo().projectDir));
            } else {
                OpenFileUtil.openFile(app.getCurrentActivity(), FileUtils.getPathWithPrefix(filePath, app.getSettingInfo().projectDir), fileType);
            }

            // 执行成功回调
            if (!StringUtils.isEmpty(success)) {
                // Success fires as soon as openFile returns without throwing.
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("openDocument:ok"))));
            }
            // 执行完成回调
            if (!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("openDocument:complete"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail)) {
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("openDocument:fail"))));
            }
            if (!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("openDocument:complete"))));
            }
        }
    }

    /**
     * 获取已保存的本地文件信息
     */
    @JsMethodNote(isApi = true, methodName = "getSavedFileInfo")
    public void getSavedFileInfo(Object[] objects) {
        JSONObject jsonObject = JSONUtils.parseObject(objects.length > 0 ? objects[0].toString() : "{}");
        MLog.verbose(tag, "request===" + jsonObject.toString());
        GetSavedFileInfoReq request = new GetSavedFileInfoReq(jsonObject);
        String filePath = request.getFilePath();
        String success = request.getSuccess();
        String fail = request.getFail();
        String complete = request.getComplete();

        try {
            File file = new File(FileUtils.getPathWithPrefix(filePath, app.getSettingInfo().projectDir));
            // The explicit check sends a missing file to the fail path; without it, File.length
            // and File.lastModified would return 0 and success would report zeros.
            if (!file.exists()) {
                throw new FileNotFoundException(file.getAbsolutePath());
            }
            long length = file.length();
            // Milliseconds are converted to whole seconds by integer division; for example,
            // 12345678 ms becomes 12345.
            long lastModified = file.lastModified() / 1000;
            // 执行成功回调
            if (!StringUtils.isEmpty(success)) {
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new GetSavedFileInfoBack(length, lastModified))));
            }
            // 执行完成回调
            if (!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getSavedFileInfo:complete"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail)) {
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("getSavedFileInfo:fail"))));
            }
            // 执行完成回调
            if (!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getSavedFileInfo:complete"))));
            }
        }
    }

    /**
     * 获取已保存的本地缓存文件列表
     */
    @JsMethodNote(isApi = true, methodName = "getSavedFileList")
    public void getSavedFileList(Object[] objects) {
        JSONObject jsonObject = JSONUtils.parseObject(objects.length > 0 ? objects[0].toString() : "{}");
        MLog.verbose(tag, "request===" + jsonObject.toString());
        CallbackReq request = new CallbackReq(jsonObject);
        String success = request.getSuccess();
        String fail = request.getFail();
        String complete = request.getComplete();

        try {
            // This is the same directory that saveFile writes into.
            String path = app.getCurrentActivity().getCacheDir().getAbsolutePath() + "/file/";
            // File.list returns null when the path is not a directory or cannot be read, which the
            // next check handles.
            String[] fileNames = new File(path).list();
            // 目录尚不存在时视为空列表
            if (fileNames == null) {
                fileNames = new String[0];
            }
            // 文件列表
            List<FileItem> fileList = new ArrayList<>();
            for (int i = 0; i < fileNames.length; i++) {
                File file = new File(path + fileNames[i]);
                // Subdirectories are skipped and not searched, so only plain entries directly
                // inside the directory are listed.
                if (!file.isDirectory()) {
                    // Each entry records a prefixed path, its size in bytes and its modification
                    // time in seconds, computed as in getSavedFileInfo.
                    fileList.add(new FileItem(FileUtils.getFileWithPrefix(file.getAbsolutePath()), file.length(), file.lastModified() / 1000));
                }
            }

            // 执行成功回调
            if (!StringUtils.isEmpty(success)) {
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new GetSavedFileListBack(fileList))));
            }
            // 执行完成回调
            if (!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getSavedFileList:complete"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail)) {
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("getSavedFileList:fail"))));
            }
            // 执行完成回调
            if (!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getSavedFileList:complete"))));
            }
        }
    }

    /**
     * 获取文件信息
     */
    @JsMethodNote(isApi = true, methodName = "getFileInfo")
    public void getFileInfo(Object[] objects) {
        JSONObject jsonObject = JSONUtils.parseObject(objects.length > 0 ? objects[0].toString() : "{}");
        MLog.verbose(tag, "request===" + jsonObject.toString());
        GetFileInfoReq request = new GetFileInfoReq(jsonObject);
        String filePath = request.getFilePath();
        // The requested algorithm name is passed unchanged to FileUtils.calculateDigest.
        String algorithmName = request.getDigestAlgorithm();
        String success = request.getSuccess();
        String fail = request.getFail();
        String complete = request.getComplete();

        try {
            File file = new File(FileUtils.getPathWithPrefix(filePath, app.getSettingInfo().projectDir));
            if (!file.exists()) {
                throw new FileNotFoundException(file.getAbsolutePath());
            }
            long length = file.length();
            String digestedData = FileUtils.calculateDigest(file.getAbsolutePath(), algorithmName);
            // A null or empty digest is replaced with "", so the success payload always holds a
            // string in that field.
            if (StringUtils.isEmpty(digestedData)) {
                digestedData = "";
            }
            // 执行成功回调
            if (!StringUtils.isEmpty(success)) {
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new GetFileInfoBack(length, digestedData))));
            }
            // 执行完成回调
            if (!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getFileInfo:complete"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail)) {
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("getFileInfo:fail"))));
            }
            // 执行完成回调
            if (!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getFileInfo:complete"))));
            }
        }
    }

    /**
     * 获取文件管理器
     */
    @JsMethodNote(isApi = true, methodName = "getFileSystemManager")
    public String getFileSystemManager(Object[] objects) {
        // Instead of using callbacks, this returns the result directly: the script string of a
        // component created by name through the component manager. On any failure, such as a
        // failed cast, the returned string starts with "getFileSystemManager:error " followed by
        // the exception message, and callers can only tell it apart by that prefix.
        try {
            FileSystemManagerComponent fileSystemManagerComponent = (FileSystemManagerComponent) app.comManager.createComponet("__fileSystemManager__");
            return fileSystemManagerComponent.getScriptString();
        } catch (Exception e) {
            e.printStackTrace();
            return "getFileSystemManager:error " + e.getMessage();
        }
    }
}
