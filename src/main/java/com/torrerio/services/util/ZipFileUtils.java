/*
 * Builds zip archives from a directory tree and reads single entries back out. The instance
 * compressFile overloads choose the target path, recreate the file, and pass an exclusion filter
 * to the static compressFile. That method wraps the stream in a ZipOutputStream and lets
 * addFilesToZip recurse through the tree. Entry names are relative to the source directory and use
 * '/' separators.
 */
package com.torrerio.services.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * zip辅助类
 */
public class ZipFileUtils {

    /**
     * The archive goes beside sourceDir in its parent directory, so /data/maps becomes
     * /data/maps.zip.
     */
    public File compressFile(File sourceDir,FileFilter filter) throws IOException {
        //生成压缩包名称
        String zipName = appendZipExtension(sourceDir.getName());
        return compressFile(sourceDir,filter,new File(sourceDir.getAbsoluteFile().getParentFile().getAbsolutePath(),zipName).getAbsolutePath());
    }

    /**
     * 将当前目录中的所以文件添加到给定名称的 zip 中
     *
     * @param sourceDir
     * @param filter
     * @param outputFile
     * @return zipFile
     */
    public File compressFile(File sourceDir,FileFilter filter,String outputFile) throws IOException {
        // An existing archive is deleted and an empty one created, with parent directories made as
        // needed; a failed create throws IOException.
        File zipFile = new File(outputFile).getAbsoluteFile();
        if (zipFile.exists()) {
            zipFile.delete();
        }

        if(!zipFile.getParentFile().exists()){
            zipFile.getParentFile().mkdirs();
        }
        if (!zipFile.exists()) {
            boolean successfulCreation = zipFile.createNewFile();
            if (!successfulCreation) {
                throw new IOException(String.format("Failed to create zip file '%s'", zipFile.getAbsolutePath()));
            }
        }

        FileOutputStream fos = new FileOutputStream(zipFile);
        try {
            // 压缩包位于源目录中时不把它自己加入压缩包
            Path zipPath = zipFile.toPath().toAbsolutePath().normalize();
            // The filter is also applied to directories, so rejecting a directory skips its whole
            // subtree; a null filter accepts everything except the archive itself.
            compressFile(sourceDir, file -> !file.toPath().toAbsolutePath().normalize().equals(zipPath)
                    && (filter == null || filter.accept(file)), fos);
        } finally {
            IOUtils.closeQuietly(fos);
        }
        return zipFile;
    }

    /**
     * 将当前目录中的所有文件添加到给定的 {@link OutputStream}
     *
     * @param sourceDir 当前目录
     * @param os        {@link OutputStream}
     * @throws IOException
     */
    public static void compressFile(File sourceDir,FileFilter filter,OutputStream os) throws IOException {
        ZipOutputStream zos = null;
        try {
            // Closing the ZipOutputStream in finally also closes the caller's stream.
            zos = new ZipOutputStream(os);
            addFilesToZip(filter,zos, new File(sourceDir.getAbsolutePath()), "");
            // finish writes the archive's central directory while an error can still propagate;
            // closeQuietly in finally would hide one.
            zos.finish();
        } finally {
            IOUtils.closeQuietly(zos);
        }
    }

    private static String appendZipExtension(String name) {
        if (!FilenameUtils.isExtension(name, "zip")) {
            name = name + ".zip";
        }
        return name;
    }

    /**
     * 将源目录中的内容添加到 Zip 中
     *
     * @param directory 当前目录
     * @param parent    在 Zip 中的父路径
     */
    private static void addFilesToZip(FileFilter filter,ZipOutputStream zos, File directory, String parent) throws IOException {
        InputStream is = null;
        // Directories get no entries of their own, so empty directories do not appear in the
        // archive; a file at sourceDir/a/b.txt becomes the entry "a/b.txt".
        for (File file : directory.listFiles(filter)) {
            if (file.isDirectory()) {
                addFilesToZip(filter,zos, file, parent + file.getName() + "/");
            } else {
                is = new FileInputStream(file);
                try {
                    zos.putNextEntry(new ZipEntry(parent + file.getName()));
                    IOUtils.copy(is, zos);
                } finally {
                    IOUtils.closeQuietly(is);
                }
            }
        }
    }


    /**
     * 获取 ZIP文件中指定条目的字节数组
     *
     * @param zipFile   ZIP文件路径
     * @param entryName zip的相对路径
     * @return 字节数组
     */
    public static byte[] getEntryBytesFromZIPFile(String zipFile, String entryName) {
        // A missing file, a missing entry and read errors all give an empty array, never null;
        // entryName must match the stored path exactly, for example "a/b.txt".
        byte[] result = new byte[0];
        ZipFile zip = null;
        InputStream inputStream = null;
        try {
            File file = new File(zipFile);
            if (!file.exists()) {
                return result;
            }
            zip = new ZipFile(zipFile);
            ZipEntry entry = zip.getEntry(entryName);
            if (entry == null) {
                return result;
            }
            inputStream = zip.getInputStream(entry);
            if (inputStream != null) {
                result = IOUtils.toByteArray(inputStream);
            }
        } catch (IOException t) {
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(zip);
        }
        return result;
    }
}
