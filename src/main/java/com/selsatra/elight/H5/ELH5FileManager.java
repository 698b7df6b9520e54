/*
 * Downloads files over HTTP into a temp file kept in an app-named folder under the public
 * Downloads directory, then moves each finished file to a free name in that folder. Work is split
 * by a caller-chosen group string: each group gets a TaskManager that keeps the unfinished tasks
 * in memory and the registered FileCallBackHandler listeners. FileDB keeps task rows in a SQLite
 * table, and the managers write to it as a task changes state. A paused or failed download can be
 * resumed, and it continues from the bytes already in its temp file by sending a Range header.
 * Results and progress reach the listeners from OkHttp's callback threads.
 */
package com.selsatra.elight.H5;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.selsatra.elight.application.App;
import com.selsatra.morecross.core.utils.FileUtils;
import com.selsatra.morecross.core.utils.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * Static entry point; every public method finds or creates the group's TaskManager and hands the
 * call to it.
 */
public class ELH5FileManager {
    /**
     * One database shared by every group; rows are told apart by their groupName column.
     */
    private static FileDB db;
    /**
     * One HTTP client shared by all downloads, built with the default OkHttp settings.
     */
    private static OkHttpClient client;
    /**
     * Group name to manager; entries are created on first use and are never removed.
     */
    private static Map<String,TaskManager> groupManager = new ConcurrentHashMap<>();

    static{
        // The database file lives in the app's private files directory, while the downloaded files
        // go to external storage.
        db = new FileDB(new File(App.getInstance().getFilesDir(),"filemanager.db"));
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        client = clientBuilder.build();
    }

    /**
     * Starts or reuses a download and returns the task id. A live task is returned as is, a paused
     * task that still holds its call is resumed, and a finished task whose file is still on disk
     * is reported to listeners as complete again. Any other case goes through addTask, which
     * reuses an in-memory task with the same URL or makes a new one, and then starts it.
     */
    public static String download(String group,String sUrl,String sName,String sUniqueid){
        TaskManager taskManager = getTaskManager(group);

        // The uniqueid lookup is tried first; both lookups fall back to the table, but only for
        // finished rows (status 1).
        ELH5FileTaskInfo task = taskManager.getTaskWithUniqueid(sUniqueid);
        if(task == null){
            task = taskManager.getTaskWithURL(sUrl);
        }

        if(task != null){
            if(task.status==3){
                return task.id;
            }else if(task.status==4 && task.call != null){
                taskManager.resume(task.id);
                return task.id;
            }else if(task.status == 1 && new File(task.path).exists()){
                taskManager.triggrComplete(task.id,true,task.path,"");
                return task.id;
            }
        }else if(task != null && task.status != 1){
            taskManager.resume(task.id);
            return task.id;
        }

        // The temp name is the MD5 of URL plus uniqueid, so asking again for the same pair points
        // at the same partial file, and resume can append to it.
        task = taskManager.addTask(sUrl,sName,sUniqueid,new File(getDownloadCacheDir(), MD5Utils.encodeMD5(sUrl+sUniqueid)+".tmp").getPath());
        taskManager.resume(task.id);
        return task.id;
    }

    /**
     * Listeners are kept per group; a handler added to one group hears nothing about tasks in
     * another.
     */
    static void addFileTransListener(String group,FileCallBackHandler listener){
        TaskManager taskManager = getTaskManager(group);
        taskManager.addHandler(listener);
    }

    static void removeFileTransListener(String group,FileCallBackHandler listener){
        TaskManager taskManager = getTaskManager(group);
        taskManager.removeHandler(listener);
    }

    /**
     * Finished downloads are read from the table, newest first; unfinished ones come from memory
     * through getDownloading.
     */
    public static ELH5FileTaskInfo[] getDownloaded(String group){
        return getTaskManager(group).getDownloadList();
    }

    public static ELH5FileTaskInfo[] getDownloading(String group){
        return getTaskManager(group).getDownloadingList();
    }

    public static ELH5FileTaskInfo getTaskInfoWithUrl(String group,String sUrl){
        return getTaskManager(group).getTaskWithURL(sUrl);
    }

    public static ELH5FileTaskInfo getTaskInfoWithUniqueid(String group,String sUniqueid){
        return getTaskManager(group).getTaskWithUniqueid(sUniqueid);
    }

    /**
     * Reads from the table rather than memory, so the result is a fresh object with the last
     * stored status, not the live task.
     */
    public static ELH5FileTaskInfo getTaskInfo(String group,String taskId){
        return getTaskManager(group).getTask(taskId);
    }

    public static void pause(String group,String taskId){
         getTaskManager(group).pause(taskId);
    }

    public static void resume(String group,String taskId){
         getTaskManager(group).resume(taskId);
    }

    public static void remove(String group,String taskId,boolean removeFile){
        getTaskManager(group).remove(taskId,removeFile);
    }

    /**
     * Picks the final path for a finished download, keeping the extension and adding "(n)" before
     * it on a clash; for example, if "a.pdf" and "a(1).pdf" both exist, "a(2).pdf" is returned. It
     * is synchronized on the class, so callers choose names one at a time.
     */
    private static synchronized File getSavePath(String name){
        File dir = getDownloadDir();
        File target = new File(dir,name);
        // Stops names such as "../x" or absolute paths from placing the file outside the download
        // folder.
        if(!isInsideDir(dir,target)){
            throw new IllegalArgumentException("Invalid file name: "+name);
        }
        String fileName = target.getName();
        String fileExt = "";
        // A dot at index 0 does not count as an extension, so ".profile" keeps its whole name and
        // gets "(1)" added at the end.
        int dotpos = fileName.lastIndexOf(".")>0?fileName.lastIndexOf("."):0;
        if(dotpos > 0){
            fileExt = fileName.substring(dotpos);
            fileName = fileName.substring(0,dotpos);
        }

        // Append "(n)" to the name until it no longer collides with an existing file
        if (target.exists()){
            int cnt = 0;
            do {
                cnt++;
                target = new File(target.getParent(), fileName+"("+String.valueOf(cnt)+")"+fileExt);
            }while(target.exists());
        }
        return target;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix check; if either path
     * cannot be resolved, the target is treated as outside.
     */
    private static boolean isInsideDir(File dir, File target){
        try {
            String base = dir.getCanonicalPath();
            String path = target.getCanonicalPath();
            // The trailing separator keeps a sibling such as "pkgX" from matching the folder
            // "pkg", and it makes the folder itself count as outside.
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The folder is created on demand; the mkdirs result is not checked, so later file writes are
     * where a missing folder would show.
     */
    private static File getDownloadDir(){
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),App.getInstance().getPackageName());
        if(!file.isDirectory()){
            file.mkdirs();
        }
        return file;
    }

    /**
     * Temp files sit in a "cache" subfolder of the download folder, so getSavePath's rename stays
     * within the same folder tree.
     */
    private static File getDownloadCacheDir(){
        File file = new File(getDownloadDir(),"cache");
        if(!file.isDirectory()){
            file.mkdirs();
        }
        return file;
    }

    /**
     * Creates and caches a manager the first time a group is seen; that construction loads the
     * group's unfinished rows from the table.
     */
    private static TaskManager getTaskManager(String group){
        if(!groupManager.containsKey(group)){
            groupManager.put(group,new TaskManager(group));
        }
        return groupManager.get(group);
    }

    // Task status: 0 new, 1 downloaded, 2 failed, 3 downloading, 4 paused
    private static class TaskManager{
        /**
         * Id to task for every task still held in memory; resume, pause, remove and the completion
         * callbacks act only on tasks found here.
         */
        private Map<String,ELH5FileTaskInfo> taskDic;
        /**
         * The same tasks as taskDic, kept in order; the URL and uniqueid searches scan it, and
         * getDownloadingList copies it.
         */
        private ArrayList<ELH5FileTaskInfo> taskList;
        /**
         * Guarded by the manager's lock through the synchronized add, remove and trigger methods.
         */
        private ArrayList<FileCallBackHandler> handlers;
        private String group;
        private String downloadDbPath;
        /**
         * Loads every row of this group whose status is not 1, so new, failed and paused tasks
         * from an earlier run can be resumed by id.
         */
        public TaskManager(String groupName){
            taskDic = new ConcurrentHashMap<>();
            taskList = new ArrayList<>();
            handlers = new ArrayList<>();
            group = groupName;
            downloadDbPath = getDownloadDir().getPath();

            taskList.addAll(Arrays.asList(db.getDownloading(group)));

            for(ELH5FileTaskInfo task: taskList){
                taskDic.put(task.id,task);
            }
        }

        /**
         * Adding the same handler twice has no effect, so it is never called twice for one event.
         */
        public synchronized void addHandler(FileCallBackHandler handler){
            if(!handlers.contains(handler)){
                handlers.add(handler);
            }
        }

        public synchronized void removeHandler(FileCallBackHandler handler){
            handlers.remove(handler);
        }

        /**
         * Runs the handlers while the manager's lock is held, so a handler that blocks also holds
         * up the synchronized methods of this manager.
         */
        private synchronized void triggerProgress(String taskId,long total,long complete){
            for(FileCallBackHandler handler:handlers){
                handler.onProgress(taskId,total,complete);
            }
        }

        /**
         * Used both for real completions and for pause and failure, told apart by the success
         * flag; the path is the final file on success and the temp file otherwise.
         */
        private synchronized void triggrComplete(String taskId,Boolean success,String path,String info){
            for(FileCallBackHandler handler:handlers){
                handler.onComplete(taskId,success,path,info);
            }
        }

        /**
         * A task with the same URL already in memory is reset to status 0 and reused with its old
         * id, so the returned id can be one the caller has seen before.
         */
        public synchronized ELH5FileTaskInfo addTask(String sUrl,String sName,String sUniqueid,String cPath){
            ELH5FileTaskInfo task = null;
            // Only the first matching task is reused.
            for(ELH5FileTaskInfo task1:taskList){
                if(task1.url.equals(sUrl)){
                    task1.status = 0;
                    task1.lasttime = 0;
                    task1.name = sName;
                    task1.uniqueid = sUniqueid;
                    // The type is the text after the last dot when that dot is past index 0, so
                    // "report.pdf" gives "pdf" and ".env" or "readme" give an empty type.
                    int dotpos = sName.lastIndexOf(".");
                    if(dotpos > 0) {
                        task1.type = sName.substring(dotpos+1);
                    }else{
                        task1.type = "";
                    }
                    task1.path = cPath;
                    db.update(group,task1);
                    task = task1;
                    break;
                }
            }
            // A new task is put in memory and inserted into the table before it is started, so it
            // survives a restart while still unfinished.
            if(task == null){
                task = new ELH5FileTaskInfo();
                task.name = sName;
                task.url = sUrl;
                int dotpos = sName.lastIndexOf(".");
                if(dotpos > 0) {
                    task.type = sName.substring(dotpos+1);
                }else{
                    task.type = "";
                }
                task.path = cPath;
                task.uniqueid = sUniqueid;
                taskDic.put(task.id,task);
                taskList.add(task);
                db.add(group,task);
                task.status = 0;
            }
            return task;
        }

        /**
         * Only the first in-memory task with this URL is checked; finished tasks are not in
         * memory, so they give false.
         */
        public synchronized boolean isDownloading(String sUrl){
            for(ELH5FileTaskInfo task1:taskList){
                if(task1.url.equals(sUrl)){
                    return task1.status == 3;
                }
            }
            return false;
        }

        /**
         * Returns the live in-memory object when the URL belongs to an unfinished task; otherwise
         * only a finished row in this group can match.
         */
        public synchronized ELH5FileTaskInfo getTaskWithURL(String sUrl){
            for (ELH5FileTaskInfo task1:taskList){
                if(task1.url.equals(sUrl)){
                    return task1;
                }
            }
            // Returns null when no finished row has this URL in this group.
            return db.getByURL(group, sUrl);
        }

        /**
         * Same order as the URL lookup: live unfinished task first, then a finished row from the
         * table.
         */
        public synchronized ELH5FileTaskInfo getTaskWithUniqueid(String sUniqueid){
            for (ELH5FileTaskInfo task1:taskList){
                if(task1.uniqueid.equals(sUniqueid)){
                    return task1;
                }
            }
            return db.getByUniqueid(group,sUniqueid);
        }

        public ELH5FileTaskInfo getTask(String taskId){
            return db.get(group,taskId);
        }

        /**
         * Looks across all groups, unlike the other lookups, and returns null for a null or empty
         * uniqueid.
         */
        public ELH5FileTaskInfo getDownloadedFile(String sUniqueid){
            if(!StringUtils.isEmpty(sUniqueid) ) {
               return db.getByMd5(sUniqueid);
            }
            return null;
        }

        /**
         * Only tasks still in memory can start; an unknown id or a task already downloading
         * (status 3) does nothing.
         */
        public void resume(String taskId){
            if(taskDic.containsKey(taskId)) {
                ELH5FileTaskInfo task = taskDic.get(taskId);
                if(task.status == 3){
                    return;
                }
                task.status = 3;

                final  ELH5FileTaskInfo sTask = task;
                // Resume offset: the length of any temp file already on disk, for example 5000
                // bytes gives the header "bytes=5000-", and a missing file gives "bytes=0-".
                long downloadSize = 0;
                File oldPath = new File(sTask.path);
                if (oldPath.isFile()&&oldPath.exists()) {
                    downloadSize = oldPath.length();
                }

                // Continue from the bytes already in the temp file
                Request newRequest = new Request.Builder()
                        .url(sTask.url)
                        .header("RANGE", "bytes=" + downloadSize + "-")
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build();
                // Copied into a final local so the anonymous callback can read it.
                final long finalDownloadSize = downloadSize;
                // The call is stored on the task so that pause and remove can cancel it.
                sTask.call = client.newCall(newRequest);
                final TaskManager manager = this;
                sTask.call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A call that pause() or remove() cancelled is not a failure of the task
                        if (call.isCanceled()) return;
                        manager.downloadFailed(sTask.id,sTask.path);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any response code outside 200 to 299 goes to the else branch, for
                        // example 416 when the offset is past the end of the file.
                        if(response.isSuccessful()){
                            try {
                                InputStream is = response.body().byteStream();
                                // 206 means the server honoured the range, so append to the temp file
                                boolean isSuccess = false;
                                if (response.code() == 206) {
                                    isSuccess = true;
                                }
                                File file = new File(sTask.path);
                                // The body length is only what remains to be sent; for a 206 the
                                // offset is added, so 5000 bytes on disk plus a 15000-byte body
                                // gives a total of 20000.
                                long totalSize = response.body().contentLength();
                                long readSize = 0;
                                if (isSuccess) {
                                    readSize = finalDownloadSize;
                                    totalSize += finalDownloadSize;
                                    // Seeding lastcomplete with the offset makes the first speed
                                    // sample count only bytes received in this response.
                                    sTask.lastcomplete = readSize;
                                }
                                sTask.size = totalSize;
                                byte[] buffer = new byte[1024 * 20];
                                // A 206 opens the temp file for appending; a plain 200 truncates
                                // it and writes the whole file again from byte 0.
                                FileOutputStream fos = new FileOutputStream(file, isSuccess);
                                try {
                                    int len;
                                    while ((len = is.read(buffer)) != -1) {
                                        fos.write(buffer, 0, len);
                                        readSize += len;
                                        // Called for every buffer read; updateProgress itself
                                        // limits how often the listeners hear about it.
                                        manager.updateProgress(sTask.id,totalSize,readSize);
                                    }
                                } finally {
                                    fos.close();
                                }

                                // Throws IllegalArgumentException for a name that leaves the
                                // download folder; the catch below turns that into a failed task.
                                File savePath = new File(ELH5FileManager.getSavePath(sTask.name).getPath());
                                file.renameTo(savePath);
                                manager.downloadSuccess(sTask.id,savePath.getPath());
                            } catch (Exception e) {
                                // Cancellation by pause or remove can surface here as a read
                                // error; checking isCanceled keeps such a task from being marked
                                // failed.
                                if (!call.isCanceled()) manager.downloadFailed(sTask.id,sTask.path);
                            } finally {
                                response.close();
                            }
                        }else{
                            // The body is closed before the failure is reported, since nothing
                            // reads it.
                            response.close();
                            manager.downloadFailed(sTask.id,sTask.path);
                        }
                    }
                });
            }
        }

        /**
         * Not synchronized, so it can run while the callback thread is reporting progress for the
         * same task.
         */
        public void pause(String taskId){
            if(taskDic.containsKey(taskId)){
                ELH5FileTaskInfo task = taskDic.get(taskId);
                if(task.status == 4){
                   return;
                }
                // Only a running task holds a live call to cancel; the callback then sees
                // isCanceled and leaves the task alone.
                if(task.status == 3){
                    task.call.cancel();
                    task.call = null;
                }

                // Clearing the timing fields makes the next updateProgress after a resume start a
                // new timing window instead of measuring across the pause.
                task.status = 4;
                task.lasttime = 0;
                task.lastcomplete = 0;
                task.speed = 0;

                // Listeners get a complete event with success false and the temp path, the same
                // signal a failure gives.
                triggrComplete(task.id,false,task.path,"");
            }
        }

        /**
         * Removes the task from memory and deletes its row in every case; the file is deleted only
         * when removeFile is set.
         */
        public synchronized void remove(String taskId,boolean removeFile){
            if(taskDic.containsKey(taskId)){
                ELH5FileTaskInfo task = taskDic.get(taskId);
                // A running download is marked failed before its call is cancelled; its partial
                // temp file is not deleted here.
                if(task.status==3){
                    task.status = 2;
                    task.call.cancel();
                    task.call = null;
                }else if(task.status ==1 && !StringUtils.isEmpty(task.path) && removeFile){
                    FileUtils.deleteFile(task.path);
                }

                // Removing the task from the map makes any late callback for it a no-op, since
                // downloadSuccess and downloadFailed look up the id first.
                taskDic.remove(taskId);

                for(int i=taskList.size()-1;i>=0;i--){
                    if(taskList.get(i).id.equals(taskId)){
                        taskList.remove(i);
                        break;
                    }
                }

            }else{
                // Tasks not in memory are finished or unknown; the stored row gives the path of
                // the file to delete.
                ELH5FileTaskInfo task = db.get(group,taskId);
                if(task != null && !StringUtils.isEmpty(task.path) && removeFile){
                    FileUtils.deleteFile(task.path);
                }
            }
            // Runs even when no row matches, and then deletes nothing.
            db.remove(group,taskId);
        }

        /**
         * Returns a copy, so later changes to the list do not show in the array; finished tasks
         * never appear here because downloadSuccess removes them.
         */
        public synchronized ELH5FileTaskInfo[] getDownloadingList(){
            return taskList.toArray(new ELH5FileTaskInfo[0]);
        }

        /**
         * Not synchronized, since it only reads the table.
         */
        public ELH5FileTaskInfo[] getDownloadList(){
            return db.getDownloaded(group);
        }

        /**
         * Makes the task a finished one: the row gets status 1 and the final path, and the
         * in-memory copies are dropped so later lookups find it through the table's status-1
         * queries.
         */
        public synchronized void downloadSuccess(String taskId,String path){
            if(taskDic.containsKey(taskId)){
                ELH5FileTaskInfo task = taskDic.get(taskId);
                // createTime is set only here, so the stored ordering for finished files reflects
                // when each one completed.
                task.status = 1;
                task.path = path;
                task.createTime = new Date().getTime();
                // The name and size come from the file on disk, so a name that got "(1)" in
                // getSavePath is stored with that suffix.
                task.name = new File(path).getName();
                task.size = new File(path).length();

                db.update(group,task);
                // The map entry is removed in the same locked block that updates the row, so a
                // concurrent remove sees either the whole change or none of it.
                taskDic.remove(taskId);

                for(int i=taskList.size()-1;i>=0;i--){
                    if(taskList.get(i).id.equals(taskId)){
                        taskList.remove(i);
                        break;
                    }
                }

                task.call = null;

                // Notified after the lock-held cleanup, with the final path.
                triggrComplete(task.id,true,task.path,"");
            }
        }

        /**
         * The task stays in memory with status 2, so a later resume continues from the length of
         * its temp file.
         */
        public void downloadFailed(String taskId,String path){
            if(taskDic.containsKey(taskId)){
                ELH5FileTaskInfo task = taskDic.get(taskId);
                task.status = 2;
                task.call = null;
                // The temp path is written to the row, so after a restart the task is reloaded
                // with the same temp file.
                db.update(group,task);
                triggrComplete(task.id,false,task.path,"");
            }
        }

        /**
         * Works out the speed from the time and bytes since the last report; for example, 300000
         * bytes in 1500 ms gives 200000 bytes per second.
         */
        public void updateProgress(String taskId,long total,long complete){
            if(taskDic.containsKey(taskId)){
                ELH5FileTaskInfo task = taskDic.get(taskId);
                // The first call after a start or pause only stamps the time, because there is no
                // earlier sample to measure from.
                if(task.lasttime > 0) {
                    long diffTime = new Date().getTime() - task.lasttime;
                    long diffSize = complete - task.lastcomplete;
                    // Report progress and bytes per second at most once a second
                    if (diffTime > 1000) {
                        task.lasttime = new Date().getTime();
                        task.lastcomplete = complete;
                        // Bytes per millisecond times 1000 gives bytes per second, stored as a
                        // float.
                        task.speed = diffSize / (float) diffTime * 1000;
                        triggerProgress(taskId,complete,total);
                    }
                }else{
                    // No progress event fires on this first call, so very small downloads can
                    // finish without any progress event.
                    task.lasttime = new Date().getTime();
                }
                // The byte count is updated on every call, even between the one-second reports.
                task.complete = complete;

            }
        }
    }

     /**
      * Callbacks run on OkHttp's worker threads or on the caller's thread, so implementations must
      * switch threads themselves if they touch UI.
      */
     interface FileCallBackHandler{
        void onProgress(String taskId,long total,long complete);
        void onComplete(String taskId,Boolean success,String path, String info);
    }

    /**
     * Wraps a single SQLiteDatabase that stays open for the life of the process; each query maps a
     * row to a new ELH5FileTaskInfo object.
     */
    private static class FileDB {
        private SQLiteDatabase db;
        public FileDB(File file){
            // Creates the app files directory path if it is missing, before SQLite tries to open
            // the file.
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            if(file.exists()){
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Creates the database file if it does not exist yet.
            db = SQLiteDatabase.openOrCreateDatabase(file,null);

            // Safe to run on every start, since the table is created only when it is not already
            // there.
            createTable();
        }

        private void createTable(){
            // No key is declared; update, remove and get match rows by id together with groupName.
            String sql = "CREATE TABLE IF NOT EXISTS t_fileinfo (id TEXT NOT NULL, " +
                                                                "name TEXT NOT NULL," +
                                                                "size NUMBER DEFAULT(0)," +
                                                                "path TEXT NOT NULL," +
                                                                "url TEXT NOT NULL," +
                                                                "status NUMBER DEFAULT(0)," +
                                                                "uniqueid TEXT ," +
                                                                "userData TEXT," +
                                                                "createTime NUMBER DEFAULT(0)," +
                                                                "groupName TEXT, " +
                                                                "type TEXT )";
            db.execSQL(sql);
        }

        /**
         * Unfinished rows of the group, newest createTime first; used once when a group's manager
         * is built.
         */
        public ELH5FileTaskInfo[] getDownloading(String group){
            String sql = "select id,name,size,path,url,uniqueid,status,userData,createTime,groupName,type from t_fileinfo " +
                    "where groupName=? and status<>1 order by createTime desc";

            // The group is bound as a parameter, so any text in it is treated as data.
            Cursor cursor = db.rawQuery(sql,new String[]{group});
            ArrayList<ELH5FileTaskInfo> result = new ArrayList<>();
            if(cursor != null){
                while (cursor.moveToNext()){
                    ELH5FileTaskInfo taskInfo = new ELH5FileTaskInfo();
                    // The column indexes follow the select list order, so adding a column means
                    // changing the select and every index in the same way.
                    taskInfo.id = cursor.getString(0);
                    taskInfo.name = cursor.getString(1);
                    taskInfo.size = cursor.getLong(2);
                    taskInfo.path = cursor.getString(3);
                    taskInfo.url = cursor.getString(4);
                    taskInfo.uniqueid = cursor.getString(5);
                    taskInfo.status = cursor.getInt(6);
                    taskInfo.userData = cursor.getString(7);
                    taskInfo.createTime = cursor.getLong(8);
                    taskInfo.group = cursor.getString(9);
                    taskInfo.type = cursor.getString(10);
                    result.add(taskInfo);
                }
                cursor.close();
            }
            return result.toArray(new ELH5FileTaskInfo[0]);
        }

        /**
         * Same mapping as getDownloading, but only status 1 rows.
         */
        public ELH5FileTaskInfo[] getDownloaded(String group){
            String sql = "select id,name,size,path,url,uniqueid,status,userData,createTime,groupName,type from t_fileinfo " +
                    "where groupName=? and status=1 order by createTime desc";

            Cursor cursor = db.rawQuery(sql,new String[]{group});
            ArrayList<ELH5FileTaskInfo> result = new ArrayList<>();
            if(cursor != null){
                while (cursor.moveToNext()){
                    ELH5FileTaskInfo taskInfo = new ELH5FileTaskInfo();
                    taskInfo.id = cursor.getString(0);
                    taskInfo.name = cursor.getString(1);
                    taskInfo.size = cursor.getLong(2);
                    taskInfo.path = cursor.getString(3);
                    taskInfo.url = cursor.getString(4);
                    taskInfo.uniqueid = cursor.getString(5);
                    taskInfo.status = cursor.getInt(6);
                    taskInfo.userData = cursor.getString(7);
                    taskInfo.createTime = cursor.getLong(8);
                    taskInfo.group = cursor.getString(9);
                    taskInfo.type = cursor.getString(10);
                    result.add(taskInfo);
                }
                cursor.close();
            }
            return result.toArray(new ELH5FileTaskInfo[0]);
        }

        /**
         * Values are bound in the column order of the insert; the group comes from the argument,
         * not from the task's own group field.
         */
        public void add(String group,ELH5FileTaskInfo fileTaskInfo){
            String sql = "insert into t_fileinfo(id,name,size,path,url,uniqueid,status,userData,createTime,groupName,type)"+
                    " values(?,?,?,?,?,?,?,?,?,?,?)";
            db.execSQL(sql,new Object[]{fileTaskInfo.id,
                    fileTaskInfo.name,
                    fileTaskInfo.size,
                    fileTaskInfo.path,
                    fileTaskInfo.url,
                    fileTaskInfo.uniqueid,
                    fileTaskInfo.status,
                    fileTaskInfo.userData,
                    fileTaskInfo.createTime,
                    group,
                    fileTaskInfo.type});
        }

        /**
         * Writes name, size, path, url, status, userData and createTime only; uniqueid and type
         * keep the values from the insert.
         */
        public void update(String group,ELH5FileTaskInfo fileTaskInfo){
            String sql = "update t_fileinfo set name=?,size=?,path=?,url=?,status=?,userData=?,createTime=? where id=? and groupName=?";
            db.execSQL(sql,new Object[]{fileTaskInfo.name,
                    fileTaskInfo.size,
                    fileTaskInfo.path,
                    fileTaskInfo.url,
                    fileTaskInfo.status,
                    fileTaskInfo.userData,
                    fileTaskInfo.createTime,
                    fileTaskInfo.id,
                    group});
        }

        /**
         * Deletes every row with this id in this group.
         */
        public void remove(String group,String taskId){
            String sql = "delete from t_fileinfo where id=? and groupName=?";
            db.execSQL(sql,new String[]{taskId,group});

        }

        /**
         * Returns a row of any status, or null when none matches.
         */
        public ELH5FileTaskInfo get(String group,String taskId){
            String sql = "select id,name,size,path,url,uniqueid,status,userData,createTime,groupName,type from t_fileinfo " +
                    "where id=? and groupName=?";

            Cursor cursor = db.rawQuery(sql,new String[]{taskId,group});
            // Only the first matching row is read.
            if(cursor != null && cursor.moveToFirst()){
                ELH5FileTaskInfo taskInfo = new ELH5FileTaskInfo();
                taskInfo.id = cursor.getString(0);
                taskInfo.name = cursor.getString(1);
                taskInfo.size = cursor.getLong(2);
                taskInfo.path = cursor.getString(3);
                taskInfo.url = cursor.getString(4);
                taskInfo.uniqueid = cursor.getString(5);
                taskInfo.status = cursor.getInt(6);
                taskInfo.userData = cursor.getString(7);
                taskInfo.createTime = cursor.getLong(8);
                taskInfo.group = cursor.getString(9);
                taskInfo.type = cursor.getString(10);
                cursor.close();
                return taskInfo;
            }
            if(cursor != null) cursor.close();
            return null;
        }

        /**
         * Not limited to one group and has no ORDER BY, so when several finished rows share a
         * uniqueid, which one comes back is up to SQLite.
         */
        public ELH5FileTaskInfo getByMd5(String uniqueid){
            String sql = "select id,name,size,path,url,uniqueid,status,userData,createTime,groupName,type from t_fileinfo " +
                    "where uniqueid=? and status=1";

            Cursor cursor = db.rawQuery(sql,new String[]{uniqueid});
            if(cursor != null && cursor.moveToFirst()){
                ELH5FileTaskInfo taskInfo = new ELH5FileTaskInfo();
                taskInfo.id = cursor.getString(0);
                taskInfo.name = cursor.getString(1);
                taskInfo.size = cursor.getLong(2);
                taskInfo.path = cursor.getString(3);
                taskInfo.url = cursor.getString(4);
                taskInfo.uniqueid = cursor.getString(5);
                taskInfo.status = cursor.getInt(6);
                taskInfo.userData = cursor.getString(7);
                taskInfo.createTime = cursor.getLong(8);
                taskInfo.group = cursor.getString(9);
                taskInfo.type = cursor.getString(10);
                cursor.close();
                return taskInfo;
            }
            if(cursor != null) cursor.close();
            return null;
        }

         /**
          * Only finished rows match, which is why getTaskWithURL cannot find unfinished tasks that
          * are no longer in memory.
          */
         public ELH5FileTaskInfo getByURL(String group,String url){
             String sql = "select id,name,size,path,url,uniqueid,status,userData,createTime,groupName,type from t_fileinfo " +
                     "where url=? and status=1 and groupName=?";

             Cursor cursor = db.rawQuery(sql,new String[]{url,group});
             if(cursor != null && cursor.moveToFirst()){
                 ELH5FileTaskInfo taskInfo = new ELH5FileTaskInfo();
                 taskInfo.id = cursor.getString(0);
                 taskInfo.name = cursor.getString(1);
                 taskInfo.size = cursor.getLong(2);
                 taskInfo.path = cursor.getString(3);
                 taskInfo.url = cursor.getString(4);
                 taskInfo.uniqueid = cursor.getString(5);
                 taskInfo.status = cursor.getInt(6);
                 taskInfo.userData = cursor.getString(7);
                 taskInfo.createTime = cursor.getLong(8);
                 taskInfo.group = cursor.getString(9);
                 taskInfo.type = cursor.getString(10);
                 cursor.close();
                 return taskInfo;
             }
             if(cursor != null) cursor.close();
             return null;
         }

         /**
          * Same as getByURL but matched on uniqueid within the group; only finished rows match.
          */
         public ELH5FileTaskInfo getByUniqueid(String group,String uniqueid){
             String sql = "select id,name,size,path,url,uniqueid,status,userData,createTime,groupName,type from t_fileinfo " +
                     "where uniqueid=? and status=1 and groupName=?";

             Cursor cursor = db.rawQuery(sql,new String[]{uniqueid,group});
             if(cursor != null && cursor.moveToFirst()){
                 ELH5FileTaskInfo taskInfo = new ELH5FileTaskInfo();
                 taskInfo.id = cursor.getString(0);
                 taskInfo.name = cursor.getString(1);
                 taskInfo.size = cursor.getLong(2);
                 taskInfo.path = cursor.getString(3);
                 taskInfo.url = cursor.getString(4);
                 taskInfo.uniqueid = cursor.getString(5);
                 taskInfo.status = cursor.getInt(6);
                 taskInfo.userData = cursor.getString(7);
                 taskInfo.createTime = cursor.getLong(8);
                 taskInfo.group = cursor.getString(9);
                 taskInfo.type = cursor.getString(10);
                 cursor.close();
                 return taskInfo;
             }
             if(cursor != null) cursor.close();
             return null;
         }
    }
}
