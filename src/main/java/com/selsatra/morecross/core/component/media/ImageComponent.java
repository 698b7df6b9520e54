/*
 * Exposes image operations to the JavaScript side: picking images, compressing one image, saving a
 * copy to the public pictures folder, opening a full-screen preview and reading size, type and
 * orientation. Each API method parses its first argument as JSON into a request object and reads
 * the success, fail and complete callback names from it. It then hands off to an
 * applyPermissionAnd… method, whose work runs inside the callback given to
 * PermisionUtils.verifyPermissions. Results reach JavaScript through app.executeJsCallBack, with
 * success or fail first and complete after it. Picking is asynchronous: listeners are left in the
 * global ListenerManager.callbackHashMap under fixed keys that AlbumActivity is told to invoke.
 */
package com.selsatra.morecross.core.component.media;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;

import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.app.ListenerManager;
import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;
import com.selsatra.morecross.core.component.SingleComponent;
import com.selsatra.morecross.core.entity.callback.CallBackObject;
import com.selsatra.morecross.core.entity.callback.OnCallback;
import com.selsatra.morecross.core.entity.media.ChooseImageCallBack;
import com.selsatra.morecross.core.entity.media.ChooseImageReq;
import com.selsatra.morecross.core.entity.media.CompressImageCallBack;
import com.selsatra.morecross.core.entity.media.CompressImageReq;
import com.selsatra.morecross.core.entity.media.GetImageInfoCallBack;
import com.selsatra.morecross.core.entity.media.GetImageInfoReq;
import com.selsatra.morecross.core.entity.media.MediaInfo;
import com.selsatra.morecross.core.entity.media.PreviewImageReq;
import com.selsatra.morecross.core.entity.media.SaveImageToPhotosAlbumReq;
import com.selsatra.morecross.core.entity.media.TempFile;
import com.selsatra.morecross.core.impl.media.AlbumActivity;
import com.selsatra.morecross.core.impl.media.PhotoViewActivity;
import com.selsatra.morecross.core.js.JsObject;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.json.JSONUtils;
import com.selsatra.morecross.core.utils.FileUtils;
import com.selsatra.morecross.core.utils.MLog;
import com.selsatra.morecross.core.utils.PermisionUtils;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * 处理图片相关业务
 *
 * @see SingleComponent
 */
@JsModuleNote(moduleName = "__image__")
public class ImageComponent extends SingleComponent {
    /**
     * Request code passed to startActivityForResult when AlbumActivity is opened; the picked
     * result comes back through the listeners registered in the map, not through this class.
     */
    static final int OPEN_ALBUM = 1;

    /**
     * 日志标识
     */
    String tag = "__image__";

    /**
     * 构造方法
     */
    public ImageComponent(String source) {
        // The source string is passed unchanged to SingleComponent.
        super(source);
    }

    /**
     * 从本地相册选择图片或使用相机拍照
     */
    @JsMethodNote(isApi = true, methodName = "chooseImage")
    public void chooseImage(Object[] args) {
        // Only args[0] is read, through toString, so a null first element throws
        // NullPointerException here, before the try below. With no arguments "{}" is parsed and
        // the request getters fall back to their own defaults.
        JSONObject json = JSONUtils.parseObject(args.length > 0 ? args[0].toString() : "{}");
        MLog.verbose(tag, "request===" + json.toString());
        final ChooseImageReq req = new ChooseImageReq(json);
        // These three values are JavaScript callback names, not functions. Each dispatch below is
        // skipped when its name is null or empty, because StringUtils.isEmpty treats both as
        // empty.
        final String success = req.getSuccess();
        final String fail = req.getFail();
        final String complete = req.getComplete();
        // This catch only sees exceptions thrown synchronously out of applyPermissionAndGetImage.
        // Errors raised later in the album listeners do not come back through here.
        try {
            applyPermissionAndGetImage(req, success, fail, complete);
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail)) {
                // Unlike the other APIs, this fail payload carries no exception text, only
                // "chooseImage:fail". Complete is always sent after fail.
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("chooseImage:fail"))));
            }
            if (!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("chooseImage:complete"))));
            }
        }
    }

    /**
     * 申请权限并打开相册选择图片
     */
    public void applyPermissionAndGetImage(final ChooseImageReq req, final String success, final String fail, final String complete) {
        // Unlike the other permission sets in this class, CAMERA is requested here along with the
        // two storage permissions.
        String[] perms = {
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        // Nothing below runs unless verifyPermissions invokes this callback. The listeners and the
        // album launch all happen inside it.
        PermisionUtils.verifyPermissions(app.getCurrentActivity(), perms, new OnCallback() {
            @Override
            public Object onCallback(Object... data) {
                /**
                 * 选择图片回调成功
                 */
                ListenerManager.callbackHashMap.put("chooseImageSucc", new OnCallback() {
                    @Override
                    public Object onCallback(Object... data) {
                        // data[0] must be an Intent whose "checkList" extra is a List of selected
                        // file paths. If that extra is missing, checkList is null and the size()
                        // call in the loop throws.
                        Intent intent = (Intent) data[0];
                        List<String> checkList = (List<String>) intent.getSerializableExtra("checkList");
                        // When the activity sets no "isCompressed" extra, compression is assumed.
                        boolean isCompressed = intent.getBooleanExtra("isCompressed", true);
                        //准备回调的数据
                        List<TempFile> tempFilePaths = new ArrayList<TempFile>();
                        // Each entry of checkList is overwritten in place with its prefixed path,
                        // and one TempFile is appended per entry. The two lists therefore stay
                        // index-aligned: picking 3 images gives 3 paths and 3 TempFiles.
                        for (int i = 0; i < checkList.size(); i++) {
                            if(isCompressed){
                                //如果要压缩,则获得压缩后的图片保存到tempFile下
                                File file = new File(checkList.get(i));
                                File newFile = null;
                                // Compressed copies go to <cacheDir>/tempFile, the same folder
                                // downloadToCache uses. mkdir creates only this last level, which
                                // the cache dir itself must already hold.
                                String destinationDirectoryPath = app.getCurrentActivity().getCacheDir() + "/tempFile";
                                File destinationDirectory = new File(destinationDirectoryPath);
                                if (!destinationDirectory.exists()) {
                                    destinationDirectory.mkdir();
                                }
                                try {
                                    // Compressor writes a new file into the destination folder
                                    // using the request's quality. The size reported is that of
                                    // the new file, not the original.
                                    newFile = new Compressor(app.getCurrentActivity())
                                            .setQuality(req.getCompressQuality())
                                            .setDestinationDirectoryPath(destinationDirectoryPath)
                                            .compressToFile(file);
                                    checkList.set(i, FileUtils.getFileWithPrefix(newFile.getAbsolutePath()));
                                    tempFilePaths.add(new TempFile(checkList.get(i), newFile.length()));
                                } catch (IOException e) {
                                    checkList.set(i, FileUtils.getFileWithPrefix(checkList.get(i)));
                                    tempFilePaths.add(new TempFile(checkList.get(i), file.length()));
                                }
                            }else{
                                //不压缩直接返回选中的图片
                                File file = new File(checkList.get(i));
                                // Without compression the original path is returned, prefixed.
                                // File.length gives 0 when the file does not exist, so no error is
                                // raised for a missing path.
                                checkList.set(i, FileUtils.getFileWithPrefix(checkList.get(i)));
                                tempFilePaths.add(new TempFile(checkList.get(i), file.length()));
                            }
                        }
                        //回调给前台成功的数据
                        if (!StringUtils.isEmpty(success)) {
                            // The success payload carries both the prefixed path list and the
                            // TempFile list built above.
                            app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new ChooseImageCallBack(checkList, tempFilePaths))));
                        }
                        if (!StringUtils.isEmpty(complete)) {
                            app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("chooseImage:complete"))));
                        }
                        //回调成功后，移除回调监听
                        ListenerManager.callbackHashMap.remove("chooseImageSucc");
                        ListenerManager.callbackHashMap.remove("chooseImageFail");
                        return null;
                    }
                });
                /**
                 * 选择图片回调失败
                 */
                ListenerManager.callbackHashMap.put("chooseImageFail", new OnCallback() {
                    @Override
                    public Object onCallback(Object... data) {
                        //回调给前台失败的数据
                        if (!StringUtils.isEmpty(fail)) {
                            app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("chooseImage:fail"))));
                        }
                        if (!StringUtils.isEmpty(complete)) {
                            app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("chooseImage:complete"))));
                        }
                        //回调失败后，移除回调监听
                        ListenerManager.callbackHashMap.remove("chooseImageSucc");
                        ListenerManager.callbackHashMap.remove("chooseImageFail");
                        return null;
                    }
                });

                //开启相册进行选择图片
                Intent intent = new Intent(app.getCurrentActivity(), AlbumActivity.class);
                // These bundle keys are what AlbumActivity receives. count, sizeType and
                // sourceType pass through from the request, rootDir is the project directory, and
                // the two funcName values are the map keys it should invoke.
                Bundle bundle = new Bundle();
                bundle.putInt("count", req.getCount());
                bundle.putString("rootDir", app.getSettingInfo().projectDir);
                bundle.putString("succfuncName", "chooseImageSucc");
                bundle.putString("failfuncName", "chooseImageFail");
                bundle.putStringArray("sizeType", req.getSizeType());
                bundle.putStringArray("sourceType", req.getSourceType());
                intent.putExtras(bundle);

                // Returns as soon as the album is launched. The JavaScript callbacks fire later,
                // from the listeners above.
                app.getCurrentActivity().startActivityForResult(intent, OPEN_ALBUM);
                return null;
            }
        });
    }

    /**
     * 压缩图片
     */
    @JsMethodNote(isApi = true, methodName = "compressImage")
    public void compressImage(Object[] args) {
        // Same parsing and fallback as chooseImage: the first argument only, or "{}" when absent.
        JSONObject json = JSONUtils.parseObject(args.length > 0 ? args[0].toString() : "{}");
        MLog.verbose(tag, "request===" + json.toString());
        CompressImageReq compressImageReq = new CompressImageReq(json);
        final String success = compressImageReq.getSuccess();
        final String fail = compressImageReq.getFail();
        final String complete = compressImageReq.getComplete();
        try {
            // Only synchronous exceptions land here. Their message is appended after "--", for
            // example "compressImage:fail--" followed by the exception message.
            applyPermissionAndCompressImage(compressImageReq, success, fail, complete);
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail)) {
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("compressImage:fail--" + e.getMessage()))));
            }
            if (!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("compressImage:complete"))));
            }
        }

    }

    /**
     * 申请权限并压缩图片
     */
    public void applyPermissionAndCompressImage(final CompressImageReq compressImageReq, final String success, final String fail, final String complete) {
        // Storage permissions only; compression needs no camera.
        String[] perms = {
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        PermisionUtils.verifyPermissions(app.getCurrentActivity(), perms, new OnCallback() {
            @Override
            public Object onCallback(Object... data) {
                // getPathWithPrefix resolves the request's src against the project directory,
                // giving a plain file path that File can open.
                String oldImagePath = FileUtils.getPathWithPrefix(compressImageReq.getSrc(), app.getSettingInfo().projectDir);
                File oldImageFile = new File(oldImagePath);

                // A missing source file reports a bare "compressImage:fail" with no exception
                // text, then complete.
                if (oldImageFile.exists()) {
                    // Compressed output uses its own cache folder, tempCompressedFile, kept apart
                    // from the tempFile folder used by chooseImage.
                    String destinationDirectoryPath = app.getCurrentActivity().getCacheDir() + "/tempCompressedFile";
                    File destinationDirectory = new File(destinationDirectoryPath);
                    if (!destinationDirectory.exists()) {
                        destinationDirectory.mkdir();
                    }
                    try {
                        // The quality comes from CompressImageReq.getQuality, not from the
                        // compressQuality field used when picking.
                        File newFile = new Compressor(app.getCurrentActivity())
                                .setQuality(compressImageReq.getQuality())
                                .setDestinationDirectoryPath(destinationDirectoryPath)
                                .compressToFile(oldImageFile);
                        MLog.verbose("==============" + newFile.getAbsolutePath());
                        // The absolute path of the compressed file is converted to the prefixed
                        // form JavaScript expects before it is placed in CompressImageCallBack.
                        String newPath = FileUtils.getFileWithPrefix(newFile.getAbsolutePath());
                        if (!StringUtils.isEmpty(success)) {
                            app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CompressImageCallBack(newPath))));
                        }
                        if (!StringUtils.isEmpty(complete)) {
                            app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("compressImage:complete"))));
                        }
                    } catch (Exception e) {
                        // Covers failures from compression and from the success dispatch. The fail
                        // payload includes the exception message after "--".
                        e.printStackTrace();
                        if (!StringUtils.isEmpty(fail)) {
                            app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("compressImage:fail--" + e.getMessage()))));
                        }
                        if (!StringUtils.isEmpty(complete)) {
                            app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("compressImage:complete"))));
                        }
                    }
                } else {
                    if (!StringUtils.isEmpty(fail)) {
                        app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("compressImage:fail"))));
                    }
                    if (!StringUtils.isEmpty(complete)) {
                        app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("compressImage:complete"))));
                    }
                }
                return null;
            }
        });
    }

    /**
     * 保存图片到系统相册
     */
    @JsMethodNote(isApi = true, methodName = "saveImageToPhotosAlbum")
    public void saveImageToPhotosAlbum(Object[] args) {
        JSONObject json = JSONUtils.parseObject(args.length > 0 ? args[0].toString() : "{}");
        MLog.verbose(tag, "request===" + json.toString());
        SaveImageToPhotosAlbumReq saveImageToPhotosAlbumReq = new SaveImageToPhotosAlbumReq(json);
        final String success = saveImageToPhotosAlbumReq.getSuccess();
        final String fail = saveImageToPhotosAlbumReq.getFail();
        final String complete = saveImageToPhotosAlbumReq.getComplete();
        try {
            applyPermissionAndSaveImageToPhotosAlbum(saveImageToPhotosAlbumReq, success, fail, complete);
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail)) {
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("saveImageToPhotosAlbum:fail--" + e.getMessage()))));
            }
            if (!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("saveImageToPhotosAlbum:complete"))));
            }
        }
    }

    /**
     * 申请权限并保存到系统相册
     */
    public void applyPermissionAndSaveImageToPhotosAlbum(final SaveImageToPhotosAlbumReq saveImageToPhotosAlbumReq, final String success, final String fail, final String complete) {
        // The same two storage permissions as compressImage, since the image is read and a copy is
        // written.
        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        PermisionUtils.verifyPermissions(app.getCurrentActivity(), perms, new OnCallback() {
            @Override
            public Object onCallback(Object... data) {
                // filePath is resolved against the project directory, the same way compressImage
                // resolves src.
                String imagePath = FileUtils.getPathWithPrefix(saveImageToPhotosAlbumReq.getFilePath(), app.getSettingInfo().projectDir);
                File imageFile = new File(imagePath);

                // A missing source reports a bare "saveImageToPhotosAlbum:fail" and then complete,
                // without touching the album folder.
                if (imageFile.exists()) {
                    try {
                        // Target folder is <public Pictures>/<app_name>, named after the app's
                        // string resource.
                        String albumPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + app.getCurrentActivity().getResources().getString(R.string.app_name);
                        // mkdirs creates any missing parents. Its boolean result is not checked,
                        // so a folder that already exists is fine.
                        new File(albumPath).mkdirs();
                        // The copy is named "export" plus the original name; for example photo.jpg
                        // is saved as exportphoto.jpg.
                        FileUtils.copyFile(imageFile, new File(albumPath, "export" + imageFile.getName()));
                        if (!StringUtils.isEmpty(success)) {
                            // Success is reported only after copyFile returns without throwing.
                            app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("saveImageToPhotosAlbum:ok"))));
                        }
                        if (!StringUtils.isEmpty(complete)) {
                            app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("saveImageToPhotosAlbum:complete"))));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (!StringUtils.isEmpty(fail)) {
                            app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("saveImageToPhotosAlbum:fail--" + e.getMessage()))));
                        }
                        if (!StringUtils.isEmpty(complete)) {
                            app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("saveImageToPhotosAlbum:complete"))));
                        }
                    }
                } else {
                    // Same missing-file branch as compressImage: fail without detail, then
                    // complete.
                    if (!StringUtils.isEmpty(fail)) {
                        app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("saveImageToPhotosAlbum:fail"))));
                    }
                    if (!StringUtils.isEmpty(complete)) {
                        app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("saveImageToPhotosAlbum:complete"))));
                    }
                }
                return null;
            }
        });
    }

    /**
     * 预览图片
     */
    @JsMethodNote(isApi = true, methodName = "previewImage")
    public void previewImage(Object[] args) {
        // Same JSON parsing and callback extraction as the other API entry points.
        JSONObject json = JSONUtils.parseObject(args.length > 0 ? args[0].toString() : "{}");
        MLog.verbose(tag, "request===" + json.toString());
        PreviewImageReq previewImageReq = new PreviewImageReq(json);
        final String success = previewImageReq.getSuccess();
        final String fail = previewImageReq.getFail();
        final String complete = previewImageReq.getComplete();
        try {
            applyPermissionAndPreviewImage(previewImageReq, success, fail, complete);
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail)) {
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("previewImage:fail--" + e.getMessage()))));
            }
            if (!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("previewImage:complete"))));
            }
        }
        // Nothing is returned; results reach JavaScript only through the callbacks.
        return;
    }

    /**
     * 申请权限并预览图片
     */
    public void applyPermissionAndPreviewImage(final PreviewImageReq previewImageReq, final String success, final String fail, final String complete) {
        // Storage permissions are requested even though only a viewer is opened, presumably so
        // local paths can be displayed.
        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        PermisionUtils.verifyPermissions(app.getCurrentActivity(), perms, new OnCallback() {
            @Override
            public Object onCallback(Object... data) {
                try {
                    // Everything, including reading the URL list, is inside this try. A bad
                    // request therefore ends in "previewImage:fail--" rather than an uncaught
                    // exception.
                    Intent intent = new Intent(app.getCurrentActivity(), PhotoViewActivity.class);
                    Bundle bundle = new Bundle();
                    // If getUrls returns null, the for-each throws NullPointerException, which the
                    // catch reports as fail.
                    String[] urls = previewImageReq.getUrls();
                    List<String> checkListUrl = new ArrayList<>();
                    List<MediaInfo> list = new ArrayList<>();
                    MediaInfo mediaInfo = null;
                    // checkListUrl keeps the raw URLs as given, so the index lookup below compares
                    // the raw current value, not resolved paths.
                    for (String url : urls) {
                        checkListUrl.add(url);
                        // Each image gets a random id and its resolved path. The remaining fields
                        // are null or 0, since preview needs only the location.
                        mediaInfo = new MediaInfo(UUID.randomUUID().toString(), null, FileUtils.getPathWithPrefix(url, app.getSettingInfo().projectDir), null, 0l, 0l);
                        list.add(mediaInfo);
                    }
                    //传入要预览的图片列表
                    bundle.putSerializable("list", (Serializable) list);
                    // An empty checkList means nothing starts out selected in the viewer.
                    bundle.putSerializable("checkList", (Serializable) new ArrayList<String>());
                    intent.putExtras(bundle);

                    String current = previewImageReq.getCurrent();
                    // The start index is the position of current in urls, or 0 when current is
                    // empty. For example, urls [a, b, c] with current b gives 1, and a current not
                    // in the list gives -1. With empty urls and no current, urls[0] throws, which
                    // ends in fail.
                    intent.putExtra("currentPosition", checkListUrl.indexOf(StringUtils.isEmpty(current) ? urls[0] : current));
                    intent.putExtra("isChecked", false);
                    // Fixed extras for preview mode: at most 9, nothing checked, and isPreviewOnly
                    // true so the viewer does not act as a picker.
                    intent.putExtra("maxNum", 9);
                    intent.putExtra("sizeType", 0);//图片的尺寸类
                    intent.putExtra("sourceType", 0);//图片的来源类型
                    intent.putExtra("isCompressed", true);//是否压缩
                    intent.putExtra("isPreviewOnly", true);//只是预览

                    // Success and complete are sent right after startActivity returns, not when
                    // the user closes the viewer.
                    app.getCurrentActivity().startActivity(intent);

                    if (!StringUtils.isEmpty(success)) {
                        app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("previewImage:ok"))));
                    }
                    if (!StringUtils.isEmpty(complete)) {
                        app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("previewImage:complete"))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!StringUtils.isEmpty(fail)) {
                        app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("previewImage:fail--" + e.getMessage()))));
                    }
                    if (!StringUtils.isEmpty(complete)) {
                        app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("previewImage:complete"))));
                    }
                }

                return null;
            }
        });
    }

    /**
     * 获取图片信息
     */
    @JsMethodNote(isApi = true, methodName = "getImageInfo")
    public void getImageInfo(Object[] args) {
        // Same parsing pattern as the other APIs: first argument only, "{}" when absent.
        JSONObject json = JSONUtils.parseObject(args.length > 0 ? args[0].toString() : "{}");
        MLog.verbose(tag, "request===" + json.toString());
        GetImageInfoReq getImageInfoReq = new GetImageInfoReq(json);
        final String success = getImageInfoReq.getSuccess();
        final String fail = getImageInfoReq.getFail();
        final String complete = getImageInfoReq.getComplete();
        try {
            // Synchronous failures are reported with the exception message after
            // "getImageInfo:fail--".
            applyPermissionAndGetImageInfo(getImageInfoReq, success, fail, complete);
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail)) {
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("getImageInfo:fail--" + e.getMessage()))));
            }
            if (!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getImageInfo:complete"))));
            }
        }
        return;
    }

    /**
     * 申请权限并获取图片信息
     */
    public void applyPermissionAndGetImageInfo(final GetImageInfoReq getImageInfoReq, final String success, final String fail, final String complete) {
        // Storage permissions cover both reading local images and writing downloads into the
        // cache.
        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        PermisionUtils.verifyPermissions(app.getCurrentActivity(), perms, new OnCallback() {
            @Override
            public Object onCallback(Object... data) {
                // The whole lookup is wrapped in a Runnable so it can run either inline or on a
                // worker thread, depending on the source.
                Runnable readInfo = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The path is resolved against the project directory first. If the
                            // result is a URL, it is downloaded so ExifInterface and BitmapFactory
                            // get a local file.
                            String src = FileUtils.getPathWithPrefix(getImageInfoReq.getSrc(), app.getSettingInfo().projectDir);
                            if (FileUtils.isUrl(src)) {
                                src = downloadToCache(src).getAbsolutePath();
                            }
                            ExifInterface exif = new ExifInterface(src);
                            // getAttribute returns null when the image has no orientation tag;
                            // getOrientation maps that to "up".
                            String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // inJustDecodeBounds makes decodeFile read only the header. It fills
                            // width, height and MIME type without allocating pixels. If the file
                            // cannot be decoded, width and height come back as -1 and the type as
                            // null, rather than an exception being thrown.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(src, options);
                            String type = options.outMimeType;
                            int width = options.outWidth;
                            int height = options.outHeight;
                            if (!StringUtils.isEmpty(success)) {
                                // The returned path is the local one, which for a network image is
                                // the downloaded cache file, not the original URL.
                                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new GetImageInfoCallBack(width, height, FileUtils.getFileWithPrefix(src), getOrientation(orientation), type))));
                            }
                            if (!StringUtils.isEmpty(complete)) {
                                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getImageInfo:complete"))));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (!StringUtils.isEmpty(fail)) {
                                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("getImageInfo:fail--" + e.getMessage()))));
                            }
                            if (!StringUtils.isEmpty(complete)) {
                                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getImageInfo:complete"))));
                            }
                        }
                    }
                };
                // 网络图片要先下载，不在主线程进行
                if (FileUtils.isUrl(getImageInfoReq.getSrc())) {
                    // The check uses the raw src, while the Runnable checks the resolved path. For
                    // URLs the callbacks are dispatched from this new worker thread; for local
                    // files they run on the calling thread.
                    new Thread(readInfo).start();
                } else {
                    readInfo.run();
                }

                return null;
            }
        });
    }

    /**
     * 将网络图片下载到缓存目录
     */
    private File downloadToCache(String address) throws IOException {
        // Downloads share <cacheDir>/tempFile with the compressed picks from chooseImage. Each
        // file gets a random UUID name with no extension.
        File dir = new File(app.getCurrentActivity().getCacheDir() + "/tempFile");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File target = new File(dir, UUID.randomUUID().toString());
        // openStream can throw before any file is opened. The bytes are then copied in 8 KB chunks
        // until read returns -1, the end of the stream.
        InputStream in = new URL(address).openStream();
        try {
            OutputStream out = new FileOutputStream(target);
            // The nested finally blocks close the output and then the input, even when a read or
            // write throws. The exception still propagates to the caller, which reports it as
            // fail.
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return target;
    }

    /**
     * @param exifOrientation 1: 图像0度旋转，水平朝上
     *                        2: 水平翻转 图像0度旋转
     *                        3: 180度旋转图像
     *                        4: 垂直翻转 图像0度旋转
     *                        5: 顺时针90度旋转图像 水平翻转
     *                        6: 顺时针90度旋转图像
     *                        7: 逆时针90度旋转图像 水平翻转
     *                        8: 图像逆时针90度旋转 图像垂直水平
     */
    public static String getOrientation(String exifOrientation) {
        // "up" is the result for null and for any value outside "1" to "8", since the switch has
        // no default branch.
        String orientation = "up";
        //没有方向信息时按默认方向处理
        if (exifOrientation == null) {
            return orientation;
        }
        // The switch compares strings, so the raw text of the EXIF tag must match exactly; for
        // example "6" gives "right" and "3" gives "down".
        switch (exifOrientation) {
            case "1":
                orientation = "up";
                //图像0度旋转，水平朝上
                break;
            case "2":
                orientation = "up-mirrored";
                //水平翻转 图像0度旋转
                break;
            case "3":
                orientation = "down";
                //180度旋转图像
                break;
            case "4":
                orientation = "down-mirrored";
                //垂直翻转 图像0度旋转
                break;
            case "5":
                orientation = "left-mirrored";
                //顺时针90度旋转图像 水平翻转
                break;
            case "6":
                orientation = "right";
                //顺时针90度旋转图像
                break;
            case "7":
                orientation = "right-mirrored";
                //逆时针90度旋转图像 水平翻转
                break;
            case "8":
                orientation = "left";
                //图像逆时针90度旋转 图像垂直水平
                break;
        }
        return orientation;
    }
}
