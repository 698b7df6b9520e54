/*
 * Packs a file or folder into a zip, and unpacks a zip stream into a folder, both through the same
 * buffered copy loop. zipFile walks a folder depth first and writes an entry ending in "/" for
 * each folder, so empty folders survive. unZip creates folders as entries arrive and rejects any
 * entry that resolves outside the target.
 */
package com.selsatra.elight.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩、解压
 */
public class ZipUtils {
    private static final int BUFF_SIZE = 4096;

    /**
     * 压缩文件或文件夹（文件夹以其名称为顶层目录）
     *
     * @param srcPath 要压缩的文件或文件夹
     * @param zipPath 生成的zip文件
     */
    public static void ZipFolder(String srcPath, String zipPath) throws Exception {
        File src = new File(srcPath);
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            // With srcPath "/sdcard/docs" holding a.txt, the entries are "docs/" and "docs/a.txt".
            zipFile(src, src.getName(), zos);
        } finally {
            zos.close();
        }
    }

    private static void zipFile(File file, String name, ZipOutputStream zos) throws IOException {
        if (file.isDirectory()) {
            zos.putNextEntry(new ZipEntry(name + "/"));
            zos.closeEntry();
            File[] children = file.listFiles();
            // listFiles returns null for an unreadable folder, which is then stored as an empty
            // folder.
            if (children != null) {
                for (File child : children) {
                    zipFile(child, name + "/" + child.getName(), zos);
                }
            }
            return;
        }
        zos.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            copy(in, zos);
        } finally {
            in.close();
        }
        zos.closeEntry();
    }

    /**
     * 解压到目标目录（保留压缩包内的目录结构），完成后关闭输入流
     *
     * @param zipStream 压缩包
     * @param dstPath   目标目录
     */
    public static void unZip(InputStream zipStream, String dstPath) throws Exception {
        File dstDir = new File(dstPath);
        dstDir.mkdirs();
        // A separator is appended to both canonical paths, so with base "/data/out/" a sibling
        // path such as "/data/outx/f" fails startsWith, while a path equal to the target itself
        // passes.
        String base = dstDir.getCanonicalPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(zipStream);
        try {
            for (ZipEntry entry; (entry = zis.getNextEntry()) != null; ) {
                File target = new File(dstDir, entry.getName());
                // An entry may not leave the target directory ("../").
                if (!(target.getCanonicalPath() + File.separator).startsWith(base)) {
                    throw new IOException("Zip entry outside of target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created here because a zip need not list a folder entry
                // before its files.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    // ZipInputStream.read returns -1 at the end of the current entry, so copy
                    // writes one entry per file; an existing file is overwritten.
                    copy(zis, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            zis.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFF_SIZE];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
