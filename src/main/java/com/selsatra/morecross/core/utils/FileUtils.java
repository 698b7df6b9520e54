package com.selsatra.morecross.core.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.StringUtils;

public class FileUtils {

    //本地文件链接的前缀
    private static final String FILE_PREFIX = "file://";

    private static final String UTF_8 = "UTF-8";

    /**
     * Sizes the buffer from available(), fills it with a single read and decodes it as UTF-8; if
     * opening or reading throws, the error is logged and null is returned.
     */
    public static String readFile(String filepath) {
        try {
            FileInputStream fInput = new FileInputStream(filepath);
            byte[] buffer = new byte[fInput.available()];
            fInput.read(buffer);
            String result = new String(buffer, UTF_8);
            fInput.close();
            return result;
        } catch (Exception exception) {
            MLog.error(exception.toString());
        }
        return null;
    }

    /**
     * Works like the path overload but on the caller's stream, which is closed here after a
     * successful read, so callers must not reuse it.
     */
    public static String readFile(InputStream fInput) {
        try {
            byte[] buffer = new byte[fInput.available()];
            fInput.read(buffer);
            String result = new String(buffer, UTF_8);
            fInput.close();
            return result;
        } catch (Exception exception) {
            MLog.error(exception.toString());
        }
        return null;
    }

    // 获取存储数据的真实路径
    public static String getFilesDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    // 获取绝对地址
    public static String getAppAbsolutePath(String basePath, String itemPath) {
        // Resolves itemPath relative to the directory part of basePath. A leading "./" is dropped,
        // an absolute path is returned as is, and each "../" removes one trailing segment from
        // that directory. Example: basePath "a/b/c.js" and itemPath "../d.png" give directory
        // "a/b", then "a" with rest "d.png", so the result is "a/d.png". If an exception occurs,
        // such as when basePath has too few "/" characters, it is logged and the partly processed
        // itemPath is returned.
        String result = itemPath;
        try {
            if (result.startsWith("./")) {
                result = result.substring(2);
            }
            if (result.startsWith("/")) {
                return result;
            }
            String absolutePath = basePath.substring(0, basePath.lastIndexOf("/"));
            // Each pass removes the first "../" and everything before it from result, and one
            // segment from the directory.
            while (result.indexOf("../") >= 0) {
                absolutePath = absolutePath.substring(0, absolutePath.lastIndexOf("/"));
                result = result.substring(result.indexOf("../") + 3);
            }
            result = absolutePath + "/" + result;
            return result;
        } catch (Exception exception) {
            MLog.error(exception);
        }
        return result;
    }

    // 通过路径在拼接root路径在一起
    public static String getAbsolutePath(String rootPath, String path) {
        String result;
        // Inserts a "/" only when path lacks one, so root "/data" with "img/a.png" or with
        // "/img/a.png" both yield "/data/img/a.png".
        if (!path.startsWith("/")) {
            result = rootPath + "/" + path;
        } else {
            result = rootPath + path;
        }
        return result;
    }

    // 通过地址和根路径，获取存储的绝对路径
    public static String getAbsolutePathByDirectory(String rootPath, String basePath, String itemPath) {
        String path = getAppAbsolutePath(basePath, itemPath);
        String result = getAbsolutePath(rootPath, path);
        return result;
    }

    // 通过文件名和根路径，获取根路径下的文件存储的路径
    public static String getAbsolutePathByFile(String rootPath, String fileName, String itemPath) {
        // basePath is fileName cut at its last "/", and getAppAbsolutePath cuts it at its last "/"
        // once more before resolving itemPath.
        String basePath = fileName.substring(0, fileName.lastIndexOf("/"));
        String path = getAppAbsolutePath(basePath, itemPath);
        String result = getAbsolutePath(rootPath, path);
        return result;
    }

    /**
     * copy，覆盖目标文件
     *
     * @param sourceFile 　来源文件
     * @param targetFile 　目标文件
     * @throws IOException ...
     */
    public static void copyFile(File sourceFile, File targetFile) throws IOException {
        // Opens both files as channels and transfers the whole source size into the target from
        // position 0; FileOutputStream creates or truncates the target first. Both channels are
        // closed in finally, and any IOException reaches the caller.
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(sourceFile).getChannel();
            outputChannel = new FileOutputStream(targetFile).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } finally {
            if (inputChannel != null) {
                inputChannel.close();
            }
            if (outputChannel != null) {
                outputChannel.close();
            }
        }
    }

    // 获取路径的带前缀的路径
    public static String getFileWithPrefix(String path) {
        return FILE_PREFIX + path;
    }

    // 判断是否为远程网络路径地址，不是的话，本地路径地址为文件存储的绝对地址
    public static boolean isUrl(String itemPath) {
        return itemPath.startsWith("http");
    }

    // 去除本地文件前缀；网络地址原样返回；否则按基准路径和根路径拼接为绝对路径
    public static String getPathWithPrefix(String basePath, String itemPath, String rootPath) {
        if (itemPath.startsWith(FILE_PREFIX)) {
            return itemPath.substring(7);
        } else if (isUrl(itemPath)) {
            return itemPath;
        } else {
            return getAbsolutePathByDirectory(rootPath, basePath, itemPath);
        }
    }

    // 去除本地文件前缀；网络地址原样返回；否则拼接根路径
    public static String getPathWithPrefix(String itemPath, String rootPath) {
        // Like the three-argument overload, but relative paths are joined directly onto rootPath
        // with no "./" or "../" handling.
        if (itemPath.startsWith(FILE_PREFIX)) {
            return itemPath.substring(7);
        } else if (isUrl(itemPath)) {
            return itemPath;
        } else {
            return getAbsolutePath(rootPath, itemPath);
        }
    }

    // 创建文件,传入完整的路径地址
    public static File makeFile(String absolutePath) {
        // Creates missing parent directories, then an empty file if none exists; an existing file
        // keeps its contents. Returns null only when createNewFile throws.
        File file = new File(absolutePath);
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            return null;
        }
        return file;
    }

    // 递归调用，创建文件对象
    public static File makeFileRecursive(File file) {
        try {
            // Recurses on the parent before handling this file, so the topmost missing ancestor is
            // processed first; returns null when createNewFile throws.
            if (!file.getParentFile().exists()) {
                makeFileRecursive(file.getParentFile());
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            return null;
        }
        return file;
    }

    public static void writeLine(File file, String text) {
        FileOutputStream fout = null;
        try {
            // The true flag opens the file in append mode; the text is encoded with the platform
            // default charset and followed by "\r\n". Errors are printed and swallowed.
            fout = new FileOutputStream(file, true);
            fout.write(text.getBytes());
            fout.write("\r\n".getBytes());
        } catch (IOException exception) {
            exception.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    // 重命名修改
    public static void changeDirectory(File file, File newFile) {
        // Comparing absolute paths skips the rename when source and target are the same location.
        if (!file.getAbsolutePath().equals(newFile.getAbsolutePath())) {
            file.renameTo(newFile);
        }
    }

    /**
     * 删除文件
     */
    public static void deleteFile(String path) {
        File f = new File(path);
        // Only regular files are removed; a directory at the path is left alone.
        if (f.exists() && f.isFile()) {
            f.delete();
        }
    }

    /**
     * 删除空目录
     *
     * @param dir 将要删除的目录路径
     */
    public static void deleteDir(File dir) {
        // File.delete removes only empty directories, so a non-empty one stays.
        if (dir.exists() && dir.isDirectory()) {
            dir.delete();
        }
    }

    /**
     * 递归删除非空目录下的所有文件以及目录
     *
     * @param file 　将要删除的文件目录:
     *             删除所有文件，包括文件和子目录
     */
    public static void deleteDirRecursive(File file) {
        // Children are deleted before their parent because File.delete cannot remove a non-empty
        // directory; a plain file skips the loop and is deleted directly.
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                deleteDirRecursive(new File(file, children[i]));
            }
        }
        // delete empty dir
        file.delete();
    }

    /**
     * 根据文件地址和类型来通过算法生成验证串
     */
    public static String calculateDigest(String path, String digestAlgorithm) {
        // Only the exact lowercase names "md5" and "sha1" are handled; an empty, null or other
        // name yields "", while a hashing failure yields null.
        if (StringUtils.isEmpty(digestAlgorithm)) {
            return "";
        } else if ("md5".equals(digestAlgorithm)) {
            return fileToMD5(path);
        } else if ("sha1".equals(digestAlgorithm)) {
            return fileToSHA1(path);
        }
        return "";
    }

    public static String fileToMD5(String path) {
        // Streams the file in 1024-byte chunks, so memory use does not grow with file size.
        // Returns 32 lowercase hex characters, or null on any exception, including a missing file.
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead = 0;
            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0) {
                    digest.update(buffer, 0, numRead);
                }
            }
            byte[] md5Bytes = digest.digest();
            return convertHashToString(md5Bytes);
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static String fileToSHA1(String path) {
        // Same chunked loop as fileToMD5 but with SHA-1, giving 40 hex characters or null on
        // failure.
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            int numRead = 0;
            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0) {
                    digest.update(buffer, 0, numRead);
                }
            }
            byte[] sha1Bytes = digest.digest();
            return convertHashToString(sha1Bytes);
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 生成哈希串
     */
    private static String convertHashToString(byte[] md5Bytes) {
        String returnVal = "";
        for (int i = 0; i < md5Bytes.length; i++) {
            // Adding 0x100 makes every byte print as three hex digits, and substring(1) drops the
            // leading 1 to keep a zero-padded pair: byte 0x0a gives 266, then "10a", then "0a".
            returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
        }
        return returnVal.toLowerCase();
    }

    /**
     * 读取文件内容
     */
    public static String readFile(String filePath, String charset) {
        // Decodes with the given charset line by line and appends "\r\n" after every line,
        // including the last, so "a\nb" becomes "a\r\nb\r\n". On failure it logs and returns null;
        // the stream is closed in finally.
        FileInputStream fInput = null;
        try {
            fInput = new FileInputStream(filePath);
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(
                    fInput, charset));
            String line = "";
            String result = "";
            while ((line = bufReader.readLine()) != null) {
                result += line;
                result += "\r\n";
            }
            return result;
        } catch (Exception exception) {
            MLog.error(exception.toString());
        } finally {
            if (fInput != null) {
                try {
                    fInput.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 解压缩一个文件
     *
     * @param zipFile 压缩文件
     * @param dstPath 解压目录
     */
    public static void unZip(File zipFile, String dstPath) throws Exception {
        // Entries are written under dstPath in archive order. Each entry's canonical path is
        // checked first, so a name such as "../x" that resolves outside dstPath stops the whole
        // extraction with an IOException and leaves earlier entries in place.
        int BUFF_SIZE = 1024;
        File dstDir = new File(dstPath + File.separator);
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
        for (ZipEntry entry = null; (entry = zis.getNextEntry()) != null; ) {
            String dir = dstPath + File.separator + entry.getName();
            File dirFile = null;
            if (entry.isDirectory()) {
                // Directory entry names end in "/", so the last character is removed before the
                // folder is created.
                dirFile = new File(dir.substring(0, dir.length() - 1));
                if (!isInsideDir(dstDir, dirFile)) {
                    zis.close();
                    throw new IOException("Zip entry outside of target directory: " + entry.getName());
                }
                if (dirFile.exists()) {
                    continue;
                }
                dirFile.mkdirs();

                continue;
            }
            dirFile = new File(dir);
            if (!isInsideDir(dstDir, dirFile)) {
                zis.close();
                throw new IOException("Zip entry outside of target directory: " + entry.getName());
            }
            // An existing file is deleted and recreated so the entry replaces it.
            if (dirFile.exists()) {
                dirFile.delete();
            }
            dirFile.getParentFile().mkdirs(); // a zip need not list the folders of its files
            dirFile.createNewFile();

            FileOutputStream fos = new FileOutputStream(dirFile);
            try {

            int count = -1;
            byte[] data = new byte[BUFF_SIZE];

            // ZipInputStream returns -1 at the end of the current entry, so each file receives
            // only its own bytes.
            while ((count = zis.read(data)) != -1) {
                fos.write(data, 0, count);
                fos.flush();
            }
            } finally {
                fos.close();
            }
        }
        } finally {
            zis.close();
        }
    }

    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The base directory itself counts as inside.
        if (targetPath.equals(basePath)) {
            return true;
        }
        // The trailing separator keeps a sibling such as "/out2" from matching base "/out" by
        // prefix.
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return targetPath.startsWith(basePath);
    }
}
