/*
 * Connects script-side file calls to java.io on the local disk. Each callback-style method parses
 * its single JSON argument into a request object. It works on a path resolved against the app's
 * project directory, then reports through named script callbacks: success or fail first, then
 * complete. Each Sync twin takes positional arguments and returns its outcome as text: quoted
 * 'success' or 'fail …' literals, JSON for data results, or hand-built object literals for stat.
 * Reads and writes pass text through one shared encoding table. saveFile's default target and
 * getSavedFileList both use the "file" folder inside the current activity's cache directory.
 */
package com.selsatra.morecross.core.component.file;

import com.selsatra.morecross.core.component.Component;
import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;
import com.selsatra.morecross.core.entity.callback.CallBackObject;
import com.selsatra.morecross.core.entity.file.AccessReq;
import com.selsatra.morecross.core.entity.file.AppendFileReq;
import com.selsatra.morecross.core.entity.file.CopyFileReq;
import com.selsatra.morecross.core.entity.file.FileItem;
import com.selsatra.morecross.core.entity.file.GetFileInfoBack;
import com.selsatra.morecross.core.entity.file.GetFileInfoReq;
import com.selsatra.morecross.core.entity.file.GetSavedFileListBack;
import com.selsatra.morecross.core.entity.file.MkdirReq;
import com.selsatra.morecross.core.entity.file.ReadFileBack;
import com.selsatra.morecross.core.entity.file.ReadFileReq;
import com.selsatra.morecross.core.entity.file.ReaddirBack;
import com.selsatra.morecross.core.entity.file.ReaddirReq;
import com.selsatra.morecross.core.entity.file.RemoveSavedFileReq;
import com.selsatra.morecross.core.entity.file.RenameReq;
import com.selsatra.morecross.core.entity.file.RmdirReq;
import com.selsatra.morecross.core.entity.file.SaveFileBack;
import com.selsatra.morecross.core.entity.file.SaveFileReq;
import com.selsatra.morecross.core.entity.file.StatReq;
import com.selsatra.morecross.core.entity.file.UnlinkReq;
import com.selsatra.morecross.core.entity.file.UnzipReq;
import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.js.JsObject;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.json.JSONUtils;
import com.selsatra.morecross.core.utils.CharsetUtil;
import com.selsatra.morecross.core.utils.FileUtils;
import com.selsatra.morecross.core.utils.MLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 文件系统管理组件
 */
@JsModuleNote(moduleName = "__fileSystemManager__")
public class FileSystemManagerComponent extends Component {
    /**
     * Log tag for the verbose request dumps in every callback-style method; it holds the same text
     * as the module name on the class annotation.
     */
    String tag = "__fileSystemManager__";
    /**
     * Only forwards the id to Component; every method below reaches settings, the activity and the
     * script bridge through the inherited app field.
     */
    public FileSystemManagerComponent(String id) {
        super(id);
    }

    /**
     * Checks only whether the resolved path exists, for files and directories alike, and reports
     * it through callbacks. No readability or writability check is made.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "access"
    )
    public void access(Object[] params){
        // request
        String item = params.length>0?params[0].toString():"{}";
         // Parsing and building the request happen before the try block, so an exception here
         // leaves the method without firing any callback. With no argument, the text "{}" is
         // parsed, and every callback name comes from an empty object.
         JSONObject jsonObject = JSONUtils.parseObject(item);
        MLog.verbose(tag,"request===" + jsonObject.toString());
        AccessReq accessReq = new AccessReq(jsonObject);
        String path = accessReq.getPath();
        String success = accessReq.getSuccess();
        String fail = accessReq.getFail();
        String complete = accessReq.getComplete();
        try {
            // Relative script paths are turned into disk paths by FileUtils.getPathWithPrefix with
            // the project directory, as in every method of this component that takes a script
            // path.
            File file = new File(FileUtils.getPathWithPrefix(path, app.getSettingInfo().projectDir));
            if(file.exists()){
                // Each callback fires only when its name is non-empty, and success is sent before
                // complete. The JS side therefore sees the outcome before the completion notice.
                if(!StringUtils.isEmpty(success)) app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("access:ok"))));
                if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("access:complete"))));
            }else{
                // The fail text carries the path as the script passed it, not the resolved disk
                // path. The message therefore matches what the caller wrote.
                if(!StringUtils.isEmpty(fail)) app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("access:fail no such file or directory " + path))));
                if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("access:complete"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from resolving the path or from the existence check ends here. Its
            // message is appended to "access:fail ", and complete still follows.
            if(!StringUtils.isEmpty(fail)) app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("access:fail " + e.getMessage()))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("access:complete"))));
        }
    }

    /**
     * Synchronous form of access. The single positional argument is the path, and the result is
     * returned instead of called back.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "accessSync"
    )
    public String accessSync(Object[] params){
        // Without a path argument, no disk access happens, and the caller gets the fixed "param
        // path is needed" failure text.
        if(params.length>0){
            // param
            String path = params[0].toString();
            try {
                File file = new File(FileUtils.getPathWithPrefix(path, app.getSettingInfo().projectDir));
                if(file.exists()){
                    // The single quotes are part of the returned text, so the caller receives a
                    // quoted string literal rather than bare words. Every other Sync method in
                    // this component follows the same convention.
                    return "'success'";
                }else{
                    return "'fail no such file or directory'";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "'fail " + e.getMessage() + "'";
            }
        }else{
            return "'fail param path is needed'";
        }
    }

    /**
     * Appends text to a file, with the positional arguments path, data and an optional encoding
     * name. The outcome is returned as quoted 'success' or 'fail …' text.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "appendFileSync"
    )
    public String appendFileSync(Object[] params){
        if(params.length>0){
            // param
            String filePath = params[0].toString();
            String data = params[1].toString();
            // The encoding is the optional third argument. An absent one becomes an empty string
            // here and is then turned into "utf-8" below.
            String encoding = params.length>2?params[2].toString():"";
            OutputStreamWriter writer = null;
            try {
                File file = new File(FileUtils.getPathWithPrefix(filePath, app.getSettingInfo().projectDir));
                // An empty encoding falls back to "utf-8", which goes through the
                // CharsetUtil.toUTF_8 branch.
                encoding = StringUtils.isEmpty(encoding)?"utf-8":encoding;
                data = StringUtils.isEmpty(data)?"":data;
                // The true flag opens the file in append mode, so existing content is kept.
                // OutputStreamWriter built without a charset encodes the converted text with the
                // platform default charset.
                writer = new OutputStreamWriter(new FileOutputStream(file, true));
                String str = "";
                // The encoding name selects one CharsetUtil conversion by exact, case-sensitive
                // match, so "UTF-8" matches no branch. A name that matches no branch leaves str as
                // "", which writes nothing, yet 'success' is still returned.
                if("ascii".equals(encoding)){
                    str = CharsetUtil.toASCII(data);
                }else if("base64".equals(encoding)){
                    str = CharsetUtil.base64Encode(data);
                }else if("binary".equals(encoding)){
                    str = CharsetUtil.toBinary(data);
                }else if("hex".equals(encoding)){
                    // Hex takes the raw bytes of data in the platform default charset and hands
                    // them to CharsetUtil.bytesToHex. This is the only branch that works on bytes
                    // instead of the string.
                    str = CharsetUtil.bytesToHex(data.getBytes());
                }else if("ucs2".equals(encoding) || "ucs-2".equals(encoding) || "utf16le".equals(encoding) || "utf-16le".equals(encoding)){
                    // Four spellings share the UTF-16LE conversion: "ucs2", "ucs-2", "utf16le" and
                    // "utf-16le".
                    str = CharsetUtil.toUTF_16LE(data);
                }else if("utf-8".equals(encoding) || "utf8".equals(encoding)){
                    str = CharsetUtil.toUTF_8(data);
                }else if("latin1".equals(encoding)){
                    str = CharsetUtil.toISO_8859_1(data);
                }
                // Writing, flushing and closing all sit inside the try block. An I/O error from
                // any of them, including a failure at close, turns into the fail text instead of
                // 'success'.
                writer.write(str);
                writer.flush();
                writer.close();
                return "'success'";
            } catch (Exception e) {
                e.printStackTrace();
                return "'fail " + e.getMessage() + "'";
            } finally {
                // Runs on every exit path. After the normal close above, a second close has no
                // effect, and on an error path it releases the stream the try block never closed.
                closeQuietly(writer);
            }
        }else{
            return "'fail param is needed'";
        }
    }

    /**
     * Callback flavour of appendFileSync. It uses the same append mode and encoding table, and
     * reports appendFile:ok or appendFile:fail plus the exception message.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "appendFile"
    )
    public void appendFile(Object[] params){
        // request
        String item = params.length>0?params[0].toString():"{}";
        JSONObject jsonObject = JSONUtils.parseObject(item);
        MLog.verbose(tag,"request===" + jsonObject.toString());
        // AppendFileReq supplies the file path, data, encoding and the three callback names. Any
        // of them may come back empty and is defaulted or skipped below.
        AppendFileReq appendFileReq = new AppendFileReq(jsonObject);
        String filePath = appendFileReq.getFilePath();
        String data = appendFileReq.getData();
        String encoding = appendFileReq.getEncoding();
        String success = appendFileReq.getSuccess();
        String fail = appendFileReq.getFail();
        String complete = appendFileReq.getComplete();
        OutputStreamWriter writer = null;
        try {
            // param
            File file = new File(FileUtils.getPathWithPrefix(filePath, app.getSettingInfo().projectDir));
            encoding = StringUtils.isEmpty(encoding)?"utf-8":encoding;
            data = StringUtils.isEmpty(data)?"":data;
            // The second argument, true, keeps existing content and adds the new text at the end
            // of the file.
            writer = new OutputStreamWriter(new FileOutputStream(file, true));
            String str = "";
            if("ascii".equals(encoding)){
                str = CharsetUtil.toASCII(data);
            }else if("base64".equals(encoding)){
                str = CharsetUtil.base64Encode(data);
            }else if("binary".equals(encoding)){
                str = CharsetUtil.toBinary(data);
            }else if("hex".equals(encoding)){
                str = CharsetUtil.bytesToHex(data.getBytes());
            }else if("ucs2".equals(encoding) || "ucs-2".equals(encoding) || "utf16le".equals(encoding) || "utf-16le".equals(encoding)){
                str = CharsetUtil.toUTF_16LE(data);
            }else if("utf-8".equals(encoding) || "utf8".equals(encoding)){
                str = CharsetUtil.toUTF_8(data);
            }else if("latin1".equals(encoding)){
                str = CharsetUtil.toISO_8859_1(data);
            }
            // The callbacks are reached only after write, flush and close have all returned.
            // success therefore means the bytes were handed to the file, and any error goes to
            // fail instead.
            writer.write(str);
            writer.flush();
            writer.close();
            if(!StringUtils.isEmpty(success)) app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("appendFile:ok"))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("appendFile:complete"))));
        } catch (Exception e) {
            e.printStackTrace();
            if(!StringUtils.isEmpty(fail)) app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("appendFile:fail " + e.getMessage()))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("appendFile:complete"))));
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Copies one file. It takes the positional arguments source path and destination path, and
     * returns quoted 'success' or 'fail …' text.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "copyFileSync"
    )
    public String copyFileSync(Object[] params){
        if(params.length>0){
            // param
            String srcPath = params[0].toString();
            String destPath = params[1].toString();
            try {
                File src = new File(FileUtils.getPathWithPrefix(srcPath, app.getSettingInfo().projectDir));
                // Unlike the source, which is only wrapped in a File, the destination is produced
                // by FileUtils.makeFile before the copy. Both paths are resolved against the
                // project directory.
                File dest = FileUtils.makeFile(FileUtils.getPathWithPrefix(destPath, app.getSettingInfo().projectDir));
                // Any exception from the copy, for example a missing source, is caught below and
                // returned as 'fail ' plus its message.
                FileUtils.copyFile(src,dest);
                return "'success'";
            } catch (Exception e) {
                e.printStackTrace();
                return "'fail " + e.getMessage() + "'";
            }
        }else{
            return "'fail param is needed'";
        }
    }

    /**
     * Callback flavour of copyFileSync. It reads srcPath and destPath from the request and reports
     * copyFile:ok or copyFile:fail plus the exception message.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "copyFile"
    )
    public void copyFile(Object[] params){
        // request
        String item = params.length>0?params[0].toString():"{}";
        JSONObject jsonObject = JSONUtils.parseObject(item);
        MLog.verbose(tag,"request===" + jsonObject.toString());
        CopyFileReq copyFileReq = new CopyFileReq(jsonObject);
        String srcPath = copyFileReq.getSrcPath();
        String destPath = copyFileReq.getDestPath();
        String success = copyFileReq.getSuccess();
        String fail = copyFileReq.getFail();
        String complete = copyFileReq.getComplete();
        try {
            // The source and destination are resolved in the same way as in copyFileSync, so both
            // calls reach the same files for the same script paths.
            File src = new File(FileUtils.getPathWithPrefix(srcPath, app.getSettingInfo().projectDir));
            File dest = FileUtils.makeFile(FileUtils.getPathWithPrefix(destPath, app.getSettingInfo().projectDir));
            FileUtils.copyFile(src,dest);
            if(!StringUtils.isEmpty(success)) app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("copyFile:ok"))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("copyFile:complete"))));
        } catch (Exception e) {
            e.printStackTrace();
            if(!StringUtils.isEmpty(fail)) app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("copyFile:fail " + e.getMessage()))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("copyFile:complete"))));
        }
    }

    /**
     * Reports a file's size in bytes and a digest computed with the requested algorithm. Both are
     * delivered in a GetFileInfoBack payload rather than an ":ok" message.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "getFileInfo"
    )
    public void getFileInfo(Object[] params){
        // request
        String item = params.length>0?params[0].toString():"{}";
        JSONObject jsonObject = JSONUtils.parseObject(item);
        MLog.verbose(tag,"request===" + jsonObject.toString());
        GetFileInfoReq getFileInfoReq = new GetFileInfoReq(jsonObject);
        String filePath = getFileInfoReq.getFilePath();
        String digestAlgorithm = getFileInfoReq.getDigestAlgorithm();
        String success = getFileInfoReq.getSuccess();
        String fail = getFileInfoReq.getFail();
        String complete = getFileInfoReq.getComplete();
        try {
            File file = new File(FileUtils.getPathWithPrefix(filePath, app.getSettingInfo().projectDir));
            // File.length returns 0 for a missing file rather than failing. This explicit check
            // makes a missing path end in getFileInfo:fail, with the absolute disk path as the
            // message.
            if(!file.exists()) throw new FileNotFoundException(file.getAbsolutePath());
            long size = file.length();
            // 摘要方式
            String digest = FileUtils.calculateDigest(file.getAbsolutePath(), digestAlgorithm);
            // A null or empty digest is reported as "", so the payload always carries a string
            // digest next to the size.
            digest = StringUtils.isEmpty(digest)?"":digest;
            // The success payload is the size and digest object, not a CallBackObject message.
            // complete still carries the plain "getFileInfo:complete" text.
            if(!StringUtils.isEmpty(success)) app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new GetFileInfoBack(size, digest))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getFileInfo:complete"))));
        } catch (Exception e) {
            e.printStackTrace();
            if(!StringUtils.isEmpty(fail)) app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("getFileInfo:fail " + e.getMessage()))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getFileInfo:complete"))));
        }
    }

    /**
     * Lists the files kept in the "file" folder of the activity's cache directory. This is the
     * same folder saveFile uses when no target path is given.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "getSavedFileList"
    )
    public void getSavedFileList(Object[] params){
        // request
        String item = params.length>0?params[0].toString():"{}";
        JSONObject jsonObject = JSONUtils.parseObject(item);
        MLog.verbose(tag,"request===" + jsonObject.toString());
        CallbackReq callbackReq = new CallbackReq(jsonObject);
        String success = callbackReq.getSuccess();
        String fail = callbackReq.getFail();
        String complete = callbackReq.getComplete();
        try {
            // param
            String path = app.getCurrentActivity().getCacheDir().getAbsolutePath() + "/file/";
            File file = new File(path);
            String[] subFiles = file.list();
            // File.list returns null when the folder does not exist or cannot be read. That case
            // is treated as an empty folder, so success fires with an empty list instead of fail.
            if(subFiles == null) subFiles = new String[0];
            List<FileItem> fileItems = new ArrayList<>();
            for (int i = 0; i < subFiles.length; i++) {
                //file.getAbsolutePath()+"/"+fileName 获取文件绝对路径
                File subFile = new File(path+subFiles[i]);
                // 判断提供的路径是不是一个目录
                if (!subFile.isDirectory()) {
                    // The path is reported through FileUtils.getFileWithPrefix, the same form
                    // saveFile returns. lastModified is in milliseconds, and integer division
                    // turns it into whole seconds; for example, 5999 ms becomes 5.
                    FileItem fileItem = new FileItem(FileUtils.getFileWithPrefix(subFile.getAbsolutePath()), subFile.length(), subFile.lastModified()/1000);
                    fileItems.add(fileItem);
                }
            }
            // The list order follows File.list, which Java does not guarantee to be sorted.
            if(!StringUtils.isEmpty(success)) app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new GetSavedFileListBack(fileItems))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getSavedFileList:complete"))));
        } catch (Exception e) {
            e.printStackTrace();
            if(!StringUtils.isEmpty(fail)) app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("getSavedFileList:fail " + e.getMessage()))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getSavedFileList:complete"))));
        }
    }

    /**
     * Creates a directory, either just the last path element or every missing ancestor as well,
     * depending on the request's recursive flag.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "mkdir"
    )
    public void mkdir(Object[] params){
        // request
        String item = params.length>0?params[0].toString():"{}";
        JSONObject jsonObject = JSONUtils.parseObject(item);
        MLog.verbose(tag,"request===" + jsonObject.toString());
        MkdirReq mkdirReq = new MkdirReq(jsonObject);
        String dirPath = mkdirReq.getDirPath();
        boolean recursive = mkdirReq.isRecursive();
        String success = mkdirReq.getSuccess();
        String fail = mkdirReq.getFail();
        String complete = mkdirReq.getComplete();
        try {
            // param
            String path = FileUtils.getPathWithPrefix(dirPath, app.getSettingInfo().projectDir);
            // mkdirs creates every missing parent. Its boolean result is not consulted, so in
            // recursive mode an existing directory still ends in mkdir:ok.
            if(recursive){
                new File(path).mkdirs();
            }else{
                // File.mkdir returns false when the directory already exists, the parent is
                // missing, or creation is refused. Any of these becomes mkdir:fail with the path
                // as the script gave it.
                if(!new File(path).mkdir()) throw new Exception("create directory failed " + dirPath);
            }
            if(!StringUtils.isEmpty(success)) app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("mkdir:ok"))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("mkdir:complete"))));
        } catch (Exception e) {
            e.printStackTrace();
            if(!StringUtils.isEmpty(fail)) app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("mkdir:fail " + e.getMessage()))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("mkdir:complete"))));
        }
    }

    /**
     * Synchronous mkdir. The first argument is the path, and the optional second argument selects
     * recursive creation.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "mkdirSync"
    )
    public String mkdirSync(Object[] params){
        if(params.length>0){
            // param
            String dirPath = params[0].toString();
            // Only the exact text "true" turns recursion on. "True", "1" or a missing second
            // argument all give non-recursive creation.
            boolean recursive = params.length>1 && params[1].toString().equals("true");
            try {
                String path = FileUtils.getPathWithPrefix(dirPath, app.getSettingInfo().projectDir);
                if(recursive){
                    new File(path).mkdirs();
                }else{
                    if(!new File(path).mkdir()) throw new Exception("create directory failed " + dirPath);
                }
                return "'success'";
            } catch (Exception e) {
                e.printStackTrace();
                return "'fail " + e.getMessage() + "'";
            }
        }else{
            return "'fail param is needed'";
        }
    }

    /**
     * Lists the names of a directory's direct children and passes them to success inside a
     * ReaddirBack.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "readdir"
    )
    public void readdir(Object[] params){
        // request
        String item = params.length>0?params[0].toString():"{}";
        JSONObject jsonObject = JSONUtils.parseObject(item);
        MLog.verbose(tag,"request===" + jsonObject.toString());
        ReaddirReq readdirReq = new ReaddirReq(jsonObject);
        String dirPath = readdirReq.getDirPath();
        String success = readdirReq.getSuccess();
        String fail = readdirReq.getFail();
        String complete = readdirReq.getComplete();
        try {
            // param
            String path = FileUtils.getPathWithPrefix(dirPath, app.getSettingInfo().projectDir);
            // Appends a trailing slash when it is missing. java.io.File drops it again when
            // normalising, so the listed directory is the same either way.
            if(!path.endsWith("/")) path += "/";
            File file = new File(path);
            // File.list returns bare entry names, not paths, and it returns null when the path is
            // missing or is not a directory.
            String[] subFiles = file.list();
            // A null listing is turned into an exception, so a missing directory or a plain file
            // reaches fail with "no such file or directory" and the script-side path.
            if(subFiles == null) throw new Exception("no such file or directory " + dirPath);
            // An empty but existing directory still goes to success, with an empty names array.
            if(!StringUtils.isEmpty(success)) app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new ReaddirBack(subFiles))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("readdir:complete"))));
        } catch (Exception e) {
            e.printStackTrace();
            if(!StringUtils.isEmpty(fail)) app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("readdir:fail " + e.getMessage()))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("readdir:complete"))));
        }
    }

    /**
     * Synchronous readdir. On success it returns the names as JSON text; on failure it returns
     * quoted 'fail …' text.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "readdirSync"
    )
    public String readdirSync(Object[] params){
        if(params.length>0){
            // param
            String dirPath = params[0].toString();
            try {
                String path = FileUtils.getPathWithPrefix(dirPath, app.getSettingInfo().projectDir);
                if(!path.endsWith("/")) path += "/";
                File file = new File(path);
                String[] subFiles = file.list();
                if(subFiles == null) throw new Exception("no such file or directory " + dirPath);
                JSONUtils.getJSONString(subFiles);
                JSONUtils.getJSONString(subFiles);
                // The result is the JSON form of the names array; for example, a folder holding
                // a.txt and img gives ["a.txt","img"], in whatever order File.list produced.
                return JSONUtils.getJSONString(subFiles);
            } catch (Exception e) {
                e.printStackTrace();
                return "'fail " + e.getMessage() + "'";
            }
        }else{
            return "'fail param is needed'";
        }
    }

    /**
     * Reads a whole file through FileUtils.readFile as a string. It then converts that string with
     * the same encoding table used for writing and delivers it in a ReadFileBack.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "readFile"
    )
    public void readFile(Object[] params){
        // request
        String item = params.length>0?params[0].toString():"{}";
        JSONObject jsonObject = JSONUtils.parseObject(item);
        MLog.verbose(tag,"request===" + jsonObject.toString());
        ReadFileReq readFileReq = new ReadFileReq(jsonObject);
        String filePath = readFileReq.getFilePath();
        String encoding = readFileReq.getEncoding();
        String success = readFileReq.getSuccess();
        String fail = readFileReq.getFail();
        String complete = readFileReq.getComplete();
        try {
            // param
            String path = FileUtils.getPathWithPrefix(filePath, app.getSettingInfo().projectDir);
            // As with the write methods, an empty encoding means "utf-8".
            encoding = StringUtils.isEmpty(encoding)?"utf-8":encoding;
            String str = "";
            // The file is read before the encoding is examined. A read error therefore fails the
            // call whatever encoding was asked for.
            String source = FileUtils.readFile(path);
            // The conversion is applied to text that has already been read. An encoding name that
            // matches no branch leaves str as "", and an empty result is delivered through
            // success.
            if("ascii".equals(encoding)){
                str = CharsetUtil.toASCII(source);
            }else if("base64".equals(encoding)){
                str = CharsetUtil.base64Encode(source);
            }else if("binary".equals(encoding)){
                str = CharsetUtil.toBinary(source);
            }else if("hex".equals(encoding)){
                // Hex is computed from the bytes of the read string in the platform default
                // charset, not from the file's raw bytes directly.
                str = CharsetUtil.bytesToHex(source.getBytes());
            }else if("ucs2".equals(encoding) || "ucs-2".equals(encoding) || "utf16le".equals(encoding) || "utf-16le".equals(encoding)){
                str = CharsetUtil.toUTF_16LE(source);
            }else if("utf-8".equals(encoding) || "utf8".equals(encoding)){
                str = CharsetUtil.toUTF_8(source);
            }else if("latin1".equals(encoding)){
                str = CharsetUtil.toISO_8859_1(source);
            }
            // The converted text goes out wrapped in ReadFileBack, not as a status message.
            if(!StringUtils.isEmpty(success)) app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new ReadFileBack(str))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("readFile:complete"))));
        } catch (Exception e) {
            e.printStackTrace();
            if(!StringUtils.isEmpty(fail)) app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("readFile:fail " + e.getMessage()))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("readFile:complete"))));
        }
    }

    /**
     * Synchronous readFile. It takes the path and an optional encoding, and returns the converted
     * content as JSON text.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "readFileSync"
    )
    public String readFileSync(Object[] params){
        if(params.length>0){
            // param
            String filePath = params[0].toString();
            // The encoding is the optional second argument. When it is absent, the empty string
            // here becomes "utf-8" below.
            String encoding = params.length>1?params[1].toString():"";
            try {
                String path = FileUtils.getPathWithPrefix(filePath, app.getSettingInfo().projectDir);
                encoding = StringUtils.isEmpty(encoding)?"utf-8":encoding;
                String str = "";
                String source = FileUtils.readFile(path);
                if("ascii".equals(encoding)){
                    str = CharsetUtil.toASCII(source);
                }else if("base64".equals(encoding)){
                    str = CharsetUtil.base64Encode(source);
                }else if("binary".equals(encoding)){
                    str = CharsetUtil.toBinary(source);
                }else if("hex".equals(encoding)){
                    str = CharsetUtil.bytesToHex(source.getBytes());
                }else if("ucs2".equals(encoding) || "ucs-2".equals(encoding) || "utf16le".equals(encoding) || "utf-16le".equals(encoding)){
                    str = CharsetUtil.toUTF_16LE(source);
                }else if("utf-8".equals(encoding) || "utf8".equals(encoding)){
                    str = CharsetUtil.toUTF_8(source);
                }else if("latin1".equals(encoding)){
                    str = CharsetUtil.toISO_8859_1(source);
                }
                // The content is returned as a JSON string, so quotes and control characters come
                // back escaped. Failures are instead single-quoted 'fail …' text.
                return JSONUtils.getJSONString(str);
            } catch (Exception e) {
                e.printStackTrace();
                return "'fail " + e.getMessage() + "'";
            }
        }else{
            return "'fail param is needed'";
        }
    }

    /**
     * Deletes the file at the resolved path through FileUtils.deleteFile. The path goes through
     * the same project-directory resolution as every other path, not through the saved-file
     * folder.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "removeSavedFile"
    )
    public void removeSavedFile(Object[] params){
        // request
        String item = params.length>0?params[0].toString():"{}";
        JSONObject jsonObject = JSONUtils.parseObject(item);
        MLog.verbose(tag,"request===" + jsonObject.toString());
        RemoveSavedFileReq removeSavedFileReq = new RemoveSavedFileReq(jsonObject);
        String filePath = removeSavedFileReq.getFilePath();
        String success = removeSavedFileReq.getSuccess();
        String fail = removeSavedFileReq.getFail();
        String complete = removeSavedFileReq.getComplete();
        try {
            // param
            String path = FileUtils.getPathWithPrefix(filePath, app.getSettingInfo().projectDir);
            // An exception from the delete lands in fail, with the exception message appended to
            // "removeSavedFile:fail ".
            FileUtils.deleteFile(path);
            if(!StringUtils.isEmpty(success)) app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("removeSavedFile:ok"))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject( "removeSavedFile:complete"))));
        } catch (Exception e) {
            e.printStackTrace();
            if(!StringUtils.isEmpty(fail)) app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("removeSavedFile:fail " + e.getMessage()))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("removeSavedFile:complete"))));
        }
    }

    /**
     * Moves oldPath to newPath, both resolved against the project directory. It reports rename:ok
     * or rename:fail with the exception message.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "rename"
    )
    public void rename(Object[] params){
        // request
        String item = params.length>0?params[0].toString():"{}";
        JSONObject jsonObject = JSONUtils.parseObject(item);
        MLog.verbose(tag,"request===" + jsonObject.toString());
        RenameReq renameReq = new RenameReq(jsonObject);
        String oldPath = renameReq.getOldPath();
        String newPath = renameReq.getNewPath();
        String success = renameReq.getSuccess();
        String fail = renameReq.getFail();
        String complete = renameReq.getComplete();
        try {
            // param
            String pathOld = FileUtils.getPathWithPrefix(oldPath, app.getSettingInfo().projectDir);
            String pathNew = FileUtils.getPathWithPrefix(newPath, app.getSettingInfo().projectDir);
            // The target is produced by FileUtils.makeFile before FileUtils.changeDirectory moves
            // the source onto it, the same pairing saveFile uses.
            FileUtils.changeDirectory(new File(pathOld), FileUtils.makeFile(pathNew));
            if(!StringUtils.isEmpty(success)) app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("rename:ok"))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("rename:complete"))));
        } catch (Exception e) {
            e.printStackTrace();
            if(!StringUtils.isEmpty(fail)) app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("rename:fail " + e.getMessage()))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("rename:complete"))));
        }
    }

    /**
     * Synchronous rename. It takes the positional arguments old path and new path, and returns
     * quoted status text.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "renameSync"
    )
    public String renameSync(Object[] params){
        if(params.length>0){
            // param
            String oldPath = params[0].toString();
            String newPath = params[1].toString();
            try {
                String pathOld = FileUtils.getPathWithPrefix(oldPath, app.getSettingInfo().projectDir);
                String pathNew = FileUtils.getPathWithPrefix(newPath, app.getSettingInfo().projectDir);
                // This is the same move as in rename. Any exception becomes 'fail ' plus its
                // message.
                FileUtils.changeDirectory(new File(pathOld), FileUtils.makeFile(pathNew));
                return "'success'";
            } catch (Exception e) {
                e.printStackTrace();
                return "'fail " + e.getMessage() + "'";
            }
        }else{
            return "'fail param is needed'";
        }
    }

    /**
     * Removes a directory. FileUtils.deleteDirRecursive is used when the request's recursive flag
     * is set, and FileUtils.deleteDir otherwise.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "rmdir"
    )
    public void rmdir(Object[] params){
        // request
        String item = params.length>0?params[0].toString():"{}";
        JSONObject jsonObject = JSONUtils.parseObject(item);
        MLog.verbose(tag,"request===" + jsonObject.toString());
        RmdirReq rmdirReq = new RmdirReq(jsonObject);
        String dirPath = rmdirReq.getDirPath();
        boolean recursive = rmdirReq.isRecursive();
        String success = rmdirReq.getSuccess();
        String fail = rmdirReq.getFail();
        String complete = rmdirReq.getComplete();
        try {
            // param
            File file = new File(FileUtils.getPathWithPrefix(dirPath, app.getSettingInfo().projectDir));
            // The choice between the two helpers depends only on the flag. This method does not
            // inspect whether the directory has contents.
            if(recursive){
                FileUtils.deleteDirRecursive(file);
            }else{
                FileUtils.deleteDir(file);
            }
            if(!StringUtils.isEmpty(success)) app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("rmdir:ok"))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("rmdir:complete"))));
        } catch (Exception e) {
            e.printStackTrace();
            if(!StringUtils.isEmpty(fail)) app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("rmdir:fail " + e.getMessage()))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("rmdir:complete"))));
        }
    }

    /**
     * Synchronous rmdir. The optional second argument must be exactly "true" to select recursive
     * removal.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "rmdirSync"
    )
    public String rmdirSync(Object[] params){
        if(params.length>0){
            // param
            String dirPath = params[0].toString();
            boolean recursive = params.length>1 && params[1].toString().equals("true");
            try {
                File file = new File(FileUtils.getPathWithPrefix(dirPath, app.getSettingInfo().projectDir));
                if(recursive){
                    FileUtils.deleteDirRecursive(file);
                }else{
                    FileUtils.deleteDir(file);
                }
                return "'success'";
            } catch (Exception e) {
                e.printStackTrace();
                return "'fail " + e.getMessage() + "'";
            }
        }else{
            return "'fail param is needed'";
        }
    }

    // A given filePath is the target; without one the file goes to the cache folder.
    private String getSavedPath(File file, String filePath) {
        // For example, with an empty filePath and a temp file tmp_1.png, the result is the cache
        // directory plus "/file/tmp_1.png". getName drops the temp file's own directories, so two
        // temp files with the same name map to the same saved path.
        return StringUtils.isEmpty(filePath) ? app.getCurrentActivity().getCacheDir().getAbsolutePath() + "/file/" + file.getName()
                : FileUtils.getPathWithPrefix(filePath, app.getSettingInfo().projectDir);
    }

    /**
     * Moves a temporary file to a lasting location: the given filePath if there is one, or the
     * cache "file" folder otherwise. It returns the new location through SaveFileBack.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "saveFile"
    )
    public void saveFile(Object[] params){
        // request
        String item = params.length>0?params[0].toString():"{}";
        JSONObject jsonObject = JSONUtils.parseObject(item);
        MLog.verbose(tag,"request===" + jsonObject.toString());
        SaveFileReq saveFileReq = new SaveFileReq(jsonObject);
        String tempFilePath = saveFileReq.getTempFilePath();
        // filePath is read straight from the raw JSON, not from SaveFileReq. A missing or empty
        // key makes getSavedPath choose the cache folder, because StringUtils.isEmpty treats null
        // and "" alike.
        String filePath = jsonObject.getString("filePath");
        String success = saveFileReq.getSuccess();
        String fail = saveFileReq.getFail();
        String complete = saveFileReq.getComplete();
        try {
            File file = new File(FileUtils.getPathWithPrefix(tempFilePath, app.getSettingInfo().projectDir));
            String savedPath = getSavedPath(file, filePath);
            // The temp file is moved onto the file produced by FileUtils.makeFile for the saved
            // path, through the same helper that rename uses.
            FileUtils.changeDirectory(file,FileUtils.makeFile(savedPath));
            // The saved path is reported through FileUtils.getFileWithPrefix, the same form
            // getSavedFileList lists. A path returned here can therefore be matched against that
            // list.
            if(!StringUtils.isEmpty(success)) app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new SaveFileBack(FileUtils.getFileWithPrefix(savedPath)))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("saveFile:complete"))));
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike most fail messages in this component, this one carries no exception text,
            // only "saveFile:fail".
            if(!StringUtils.isEmpty(fail)) app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("saveFile:fail"))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("saveFile:complete"))));
        }
    }

    /**
     * Synchronous saveFile. It takes the temp path and an optional target path, and returns the
     * saved path as JSON text.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "saveFileSync"
    )
    public String saveFileSync(Object[] params){
        if(params.length>0){
            // param
            String tempFilePath = params[0].toString();
            // When the second argument is absent, the empty string sends the file to the cache
            // "file" folder through getSavedPath.
            String filePath = params.length>1?params[1].toString():"";
            try {
                File file = new File(FileUtils.getPathWithPrefix(tempFilePath, app.getSettingInfo().projectDir));
                String savedPath = getSavedPath(file, filePath);
                FileUtils.changeDirectory(file,FileUtils.makeFile(savedPath));
                // The result is a JSON string of the prefixed saved path, so on success the caller
                // gets a double-quoted value rather than 'success'.
                return JSONUtils.getJSONString(FileUtils.getFileWithPrefix(savedPath));
            } catch (Exception e) {
                e.printStackTrace();
                return "'fail " + e.getMessage() + "'";
            }
        }else{
            return "'fail param is needed'";
        }
    }

    /**
     * Deletes a single file at the resolved path through FileUtils.deleteFile, the same helper
     * removeSavedFile uses.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "unlink"
    )
    public void unlink(Object[] params){
        // request
        String item = params.length>0?params[0].toString():"{}";
        JSONObject jsonObject = JSONUtils.parseObject(item);
        MLog.verbose(tag,"request===" + jsonObject.toString());
        UnlinkReq unlinkReq = new UnlinkReq(jsonObject);
        String filePath = unlinkReq.getFilePath();
        String success = unlinkReq.getSuccess();
        String fail = unlinkReq.getFail();
        String complete = unlinkReq.getComplete();
        try {
            String path = FileUtils.getPathWithPrefix(filePath, app.getSettingInfo().projectDir);
            FileUtils.deleteFile(path);
            if(!StringUtils.isEmpty(success)) app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("unlink:ok"))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("unlink:complete"))));
        } catch (Exception e) {
            e.printStackTrace();
            // The fail message is the bare "unlink:fail", with no exception message attached.
            if(!StringUtils.isEmpty(fail)) app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("unlink:fail"))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("unlink:complete"))));
        }
    }

    /**
     * Synchronous unlink. It returns 'success', or 'fail ' plus the exception message.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "unlinkSync"
    )
    public String unlinkSync(Object[] params){
        if(params.length>0){
            // param
            String filePath = params[0].toString();
            try {
                String path = FileUtils.getPathWithPrefix(filePath, app.getSettingInfo().projectDir);
                FileUtils.deleteFile(path);
                return "'success'";
            } catch (Exception e) {
                e.printStackTrace();
                return "'fail " + e.getMessage() + "'";
            }
        }else{
            return "'fail param is needed'";
        }
    }

    /**
     * Extracts a zip archive into a target directory through FileUtils.unZip. It reports unzip:ok,
     * or a bare unzip:fail on any exception.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "unzip"
    )
    public void unzip(Object[] params){
        // request
        String item = params.length>0?params[0].toString():"{}";
        JSONObject jsonObject = JSONUtils.parseObject(item);
        MLog.verbose(tag,"request===" + jsonObject.toString());
        UnzipReq unzipReq = new UnzipReq(jsonObject);
        String zipFilePath = unzipReq.getZipFilePath();
        String targetPath = unzipReq.getTargetPath();
        String success = unzipReq.getSuccess();
        String fail = unzipReq.getFail();
        String complete = unzipReq.getComplete();
        try {
            String path = FileUtils.getPathWithPrefix(zipFilePath, app.getSettingInfo().projectDir);
            File file = new File(path);
            // The archive path and the target directory are both resolved against the project
            // directory before FileUtils.unZip receives them.
            FileUtils.unZip(file,FileUtils.getPathWithPrefix(targetPath, app.getSettingInfo().projectDir));
            if(!StringUtils.isEmpty(success)) app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("unzip:ok"))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("unzip:complete"))));
        } catch (Exception e) {
            e.printStackTrace();
            // As with saveFile and unlink, the fail text omits the exception message.
            if(!StringUtils.isEmpty(fail)) app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("unzip:fail"))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("unzip:complete"))));
        }
    }

    /**
     * Writes text to a file, replacing what was there. It takes the positional arguments path,
     * data and optional encoding, with the same conversion table as appendFileSync.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "writeFileSync"
    )
    public String writeFileSync(Object[] params){
        if(params.length>0){
            // param
            String filePath = params[0].toString();
            String data = params[1].toString();
            String encoding = params.length>2?params[2].toString():"";
            OutputStreamWriter writer = null;
            try {
                File file = new File(FileUtils.getPathWithPrefix(filePath, app.getSettingInfo().projectDir));
                encoding = StringUtils.isEmpty(encoding)?"utf-8":encoding;
                data = StringUtils.isEmpty(data)?"":data;
                // FileOutputStream without the append flag creates the file or truncates an
                // existing one to zero length before anything is written. This is the only
                // difference from appendFileSync.
                writer = new OutputStreamWriter(new FileOutputStream(file));
                String str = "";
                // An encoding name matching no branch leaves str as "". Because the file was
                // already truncated when the stream opened, it ends up empty while 'success' is
                // returned.
                if("ascii".equals(encoding)){
                    str = CharsetUtil.toASCII(data);
                }else if("base64".equals(encoding)){
                    str = CharsetUtil.base64Encode(data);
                }else if("binary".equals(encoding)){
                    str = CharsetUtil.toBinary(data);
                }else if("hex".equals(encoding)){
                    str = CharsetUtil.bytesToHex(data.getBytes());
                }else if("ucs2".equals(encoding) || "ucs-2".equals(encoding) || "utf16le".equals(encoding) || "utf-16le".equals(encoding)){
                    str = CharsetUtil.toUTF_16LE(data);
                }else if("utf-8".equals(encoding) || "utf8".equals(encoding)){
                    str = CharsetUtil.toUTF_8(data);
                }else if("latin1".equals(encoding)){
                    str = CharsetUtil.toISO_8859_1(data);
                }
                writer.write(str);
                writer.flush();
                writer.close();
                return "'success'";
            } catch (Exception e) {
                e.printStackTrace();
                return "'fail " + e.getMessage() + "'";
            } finally {
                // Releases the writer on error paths. After the normal close, the extra close has
                // no effect.
                closeQuietly(writer);
            }
        }else{
            return "'fail param is needed'";
        }
    }

    /**
     * Callback flavour of writeFileSync. It reuses AppendFileReq because the request fields are
     * the same, and reports writeFile:ok or writeFile:fail plus the exception message.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "writeFile"
    )
    public void writeFile(Object[] params){
        // request
        String item = params.length>0?params[0].toString():"{}";
        JSONObject jsonObject = JSONUtils.parseObject(item);
        MLog.verbose(tag,"request===" + jsonObject.toString());
        AppendFileReq appendFileReq = new AppendFileReq(jsonObject);
        String filePath = appendFileReq.getFilePath();
        String data = appendFileReq.getData();
        String encoding = appendFileReq.getEncoding();
        String success = appendFileReq.getSuccess();
        String fail = appendFileReq.getFail();
        String complete = appendFileReq.getComplete();
        OutputStreamWriter writer = null;
        try {
            // param
            File file = new File(FileUtils.getPathWithPrefix(filePath, app.getSettingInfo().projectDir));
            encoding = StringUtils.isEmpty(encoding)?"utf-8":encoding;
            data = StringUtils.isEmpty(data)?"":data;
            // The stream opens without the append flag, so existing content is discarded. This is
            // what separates writeFile from appendFile.
            writer = new OutputStreamWriter(new FileOutputStream(file));
            String str = "";
            if("ascii".equals(encoding)){
                str = CharsetUtil.toASCII(data);
            }else if("base64".equals(encoding)){
                str = CharsetUtil.base64Encode(data);
            }else if("binary".equals(encoding)){
                str = CharsetUtil.toBinary(data);
            }else if("hex".equals(encoding)){
                str = CharsetUtil.bytesToHex(data.getBytes());
            }else if("ucs2".equals(encoding) || "ucs-2".equals(encoding) || "utf16le".equals(encoding) || "utf-16le".equals(encoding)){
                str = CharsetUtil.toUTF_16LE(data);
            }else if("utf-8".equals(encoding) || "utf8".equals(encoding)){
                str = CharsetUtil.toUTF_8(data);
            }else if("latin1".equals(encoding)){
                str = CharsetUtil.toISO_8859_1(data);
            }
            // The callbacks run only after the write, flush and close have returned. Any failure
            // in them is reported through fail instead.
            writer.write(str);
            writer.flush();
            writer.close();
            if(!StringUtils.isEmpty(success)) app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("writeFile:ok"))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("writeFile:complete"))));
        } catch (Exception e) {
            e.printStackTrace();
            if(!StringUtils.isEmpty(fail)) app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("writeFile:fail " + e.getMessage()))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("writeFile:complete"))));
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Reports file metadata through StatComponent objects. In recursive mode it lists the direct
     * children of a directory instead of the path itself. Results are built as script object
     * literal text rather than through JSONUtils.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "stat"
    )
    public void stat(Object[] params){
        // request
        String item = params.length>0?params[0].toString():"{}";
        JSONObject jsonObject = JSONUtils.parseObject(item);
        MLog.verbose(tag,"request===" + jsonObject.toString());
        StatReq statReq = new StatReq(jsonObject);
        String path = statReq.getPath();
        // In recursive mode, only one level is read: the entries of the given directory, without
        // descending into subdirectories.
        boolean recursive = statReq.isRecursive();
        String success = statReq.getSuccess();
        String fail = statReq.getFail();
        String complete = statReq.getComplete();
        try {
            if (!recursive){
                File file = new File(FileUtils.getPathWithPrefix(path, app.getSettingInfo().projectDir));
                // A fresh StatComponent is requested from the component manager under "__stat__"
                // for every stat. If the returned object is not a StatComponent, the cast throws
                // and the call ends in fail.
                StatComponent statComponent = (StatComponent)app.comManager.createComponet("__stat__");
                // Mode is descriptive text, not a numeric mode, for example "r:true w:false
                // x:false".
                statComponent.setMode("r:" + file.canRead() + " w:" +  file.canWrite() + " x:" + file.canExecute());
                // No existence check precedes this, so a missing path is reported with size 0,
                // time 0 and false permissions. That follows from what java.io.File returns for
                // paths that do not exist.
                statComponent.setSize(file.length());
                statComponent.setLastModifiedTime(file.lastModified());
                // java.io.File offers no access time, so the last-accessed field repeats the
                // last-modified time in milliseconds.
                statComponent.setLastAccessedTime(file.lastModified());
                // isFile is set as the complement of isDirectory. Anything that is not a
                // directory, including a missing path, is reported as a file.
                if(file.isDirectory()){
                    statComponent.setDirectory(true);
                    statComponent.setFile(false);
                }else {
                    statComponent.setDirectory(false);
                    statComponent.setFile(true);
                }
                // The payload is concatenated by hand as {stats:<script string>}. The unquoted key
                // makes it a script object literal, not strict JSON.
                if(!StringUtils.isEmpty(success)) app.executeJsCallBack(success, new JsObject("{stats:" + statComponent.getScriptString()+"}"));
            }else{
                // listFiles returns full File objects for the direct children.
                File[] subFiles = new File(FileUtils.getPathWithPrefix(path, app.getSettingInfo().projectDir)).listFiles();
                // An empty directory skips the loop and produces a plain "{}" payload, without a
                // stats key.
                if(subFiles.length>0){
                    Map<String,StatComponent> statMap = new HashMap<>();
                    String str = "";
                    // Each child adds its single-quoted name, a colon, its script string and a
                    // comma. For children a.txt and d, the text becomes "'a.txt':<s1>,'d':<s2>,"
                    // before it is wrapped below.
                    for (int i = 0; i < subFiles.length; i++) {
                        File file = subFiles[i];
                        str +="'" + file.getName() + "':";
                        StatComponent statComponent = (StatComponent)app.comManager.createComponet("__stat__");
                        // Only the per-child entries get a name. The non-recursive result carries
                        // none, because the caller already knows the path.
                        statComponent.setName(file.getName());
                        statComponent.setMode("r:" + file.canRead() + " w:" +  file.canWrite() + " x:" + file.canExecute());
                        statComponent.setSize(file.length());
                        statComponent.setLastModifiedTime(file.lastModified());
                        statComponent.setLastAccessedTime(file.lastModified());
                        if(file.isDirectory()){
                            statComponent.setDirectory(true);
                            statComponent.setFile(false);
                        }else {
                            statComponent.setDirectory(false);
                            statComponent.setFile(true);
                        }
                        str += statComponent.getScriptString() + ",";
                    }
                    // Wrapping gives "{stats:{'a.txt':<s1>,'d':<s2>,}}". The trailing comma is
                    // accepted by script object literals but would be rejected by a strict JSON
                    // parser.
                    str = "{stats:{" + str +"}}";
                    if(!StringUtils.isEmpty(success)) app.executeJsCallBack(success, new JsObject(str));
                }else{
                    // The empty-directory case sends "{}" to success. Callers must therefore
                    // handle a missing stats key.
                    if(!StringUtils.isEmpty(success)) app.executeJsCallBack(success, new JsObject("{}"));
                }
            }
            // complete fires after either branch has finished, whether or not success was named.
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("stat:complete"))));
        } catch (Exception e) {
            e.printStackTrace();
            if(!StringUtils.isEmpty(fail)) app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("stat:fail " + e.getMessage()))));
            if(!StringUtils.isEmpty(complete)) app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("stat:complete"))));
        }
    }

    /**
     * Synchronous stat. It returns the same object literal text that stat passes to success, or
     * quoted 'fail …' text.
     */
    @JsMethodNote(
            isApi = true,
            methodName = "statSync"
    )
    public String statSync(Object[] params){
        if(params.length>0){
            // param
            String path = params[0].toString();
            // Recursive listing needs the exact second argument "true". Anything else stats the
            // path itself.
            boolean recursive = params.length>1 && params[1].toString().equals("true");
            try {
                if (!recursive){
                    File file = new File(FileUtils.getPathWithPrefix(path, app.getSettingInfo().projectDir));
                    StatComponent statComponent = (StatComponent)app.comManager.createComponet("__stat__");
                    statComponent.setMode("r:" + file.canRead() + " w:" +  file.canWrite() + " x:" + file.canExecute());
                    statComponent.setSize(file.length());
                    statComponent.setLastModifiedTime(file.lastModified());
                    statComponent.setLastAccessedTime(file.lastModified());
                    if(file.isDirectory()){
                        statComponent.setDirectory(true);
                        statComponent.setFile(false);
                    }else {
                        statComponent.setDirectory(false);
                        statComponent.setFile(true);
                    }
                    // The non-recursive result is the literal {stats:<script string>} for the path
                    // itself.
                    return "{stats:" + statComponent.getScriptString()+"}";
                }else{
                    File[] subFiles = new File(FileUtils.getPathWithPrefix(path, app.getSettingInfo().projectDir)).listFiles();
                    if(subFiles.length>0){
                        Map<String,StatComponent> statMap = new HashMap<>();
                        String str = "";
                        for (int i = 0; i < subFiles.length; i++) {
                            File file = subFiles[i];
                            str +="'" + file.getName() + "':";
                            StatComponent statComponent = (StatComponent)app.comManager.createComponet("__stat__");
                            statComponent.setName(file.getName());
                            statComponent.setMode("r:" + file.canRead() + " w:" +  file.canWrite() + " x:" + file.canExecute());
                            statComponent.setSize(file.length());
                            statComponent.setLastModifiedTime(file.lastModified());
                            statComponent.setLastAccessedTime(file.lastModified());
                            if(file.isDirectory()){
                                statComponent.setDirectory(true);
                                statComponent.setFile(false);
                            }else {
                                statComponent.setDirectory(false);
                                statComponent.setFile(true);
                            }
                            str += statComponent.getScriptString() + ",";
                        }
                        // Each child entry sits under its single-quoted name inside stats, with
                        // the trailing comma left from the loop.
                        str = "{stats:{" + str +"}}";
                        return str;
                    }else{
                        // An empty directory returns "{}", the same shape as the empty case of
                        // stat.
                        return "{}";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "'fail " + e.getMessage() + "'";
            }
        }else{
            return "'fail param is needed'";
        }
    }

    /**
     * Closes a writer without letting a close error escape the finally blocks. An exception there
     * would otherwise replace the method's returned text or skip its callbacks.
     */
    private static void closeQuietly(OutputStreamWriter writer){
        // The writer is still null when opening the FileOutputStream failed, for example when the
        // path names a directory. In that case there is nothing to close.
        if(writer == null) return;
        try {
            writer.close();
        } catch (Exception e) {
            // Close errors are only printed. By this point, the calling method's result has
            // already been decided.
            e.printStackTrace();
        }
    }

}
