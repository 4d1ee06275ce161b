/*
 * Stores text payloads as separate files in one private directory, names them so that sorted order
 * is creation order, and keeps the directory's total size under a byte limit by deleting the
 * oldest files. init must run first, because it sets the shared context and directory path that
 * every other method reads. writeToFile creates the directory on demand, writes one new file and
 * trims. getCacheList, readText and deleteFile work with names relative to that same directory.
 */
package com.obrefen.dace.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class CacheUtils {
    private static final String CACHE_FILE_NAME = ".dace_cache";
    private static Context context;
    private static String cacheDir;
    /**
     * Byte budget for the whole directory, 5,000,000 by default. setCacheSize only affects later
     * writes, because trimming runs only inside writeToFile.
     */
    private static long maxCacheSize = 5000000;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        // The path is the app's internal files directory plus the dot-named subdirectory, and
        // nothing in this class can resolve a file until it is set.
        cacheDir = ctx.getFilesDir().getAbsolutePath() + File.separator + CACHE_FILE_NAME;
    }

    private static List<File> getFiles(Context context) {
        List<File> files = new LinkedList<File>();

        File root = new File(cacheDir);
        String[] filenames = root.list();
        if (filenames != null) {
            // Names start with the millisecond clock, so plain string sorting puts them in
            // creation order while those counts share a digit length. trimToSize relies on index 0
            // being the oldest file.
            Arrays.sort(filenames);
            for(String fileName : filenames) {
                files.add(new File(root, fileName));
            }
        }

        // When the directory does not exist yet, list() gives null, so an empty list comes back.
        return files;
    }

    public static void setCacheSize(long size) {
        maxCacheSize = size;
    }

    public static List<File> getCacheList() {
        return getFiles(context);
    }

    /**
     * fileName is relative to the cache directory, as in File.getName of a getCacheList entry.
     * False means nothing was deleted, including when the file was already gone.
     */
    public static boolean deleteFile(String fileName) {
        boolean success = false;
        try {
            File file = new File(cacheDir + File.separator + fileName);
            success = file.delete();
        } catch(Exception e) {
        }
        return success;
    }

    public static boolean writeToFile(String content) {
        boolean success = false;
        // Null or empty content is rejected before the directory is created.
        if (content == null || "".equals(content)) {
            return false;
        }
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdir();
        }

        // The timestamp prefix gives the ordering, and the random UUID suffix keeps two writes in
        // the same millisecond from sharing a name.
        String fileName = System.currentTimeMillis() + "-" + UUID.randomUUID();
        FileOutputStream fos = null;
        try {
            fileName = cacheDir + File.separator + fileName;
            file = new File(fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            fos.write(content.getBytes());

            // The file just written counts toward the total. Because it is the newest, it is
            // removed last; if even it had to go, the write counts as failed.
            trimToSize();
            success = file.exists();
        } catch (IOException e) {
            DaceLog.e("AppAccessFile", e.getMessage(), e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        return success;
    }

    /**
     * Line terminators are dropped when lines are joined, so "a\nb" comes back as "ab". A missing
     * file or a read error returns whatever was read before it, often "".
     */
    public static String readText(String fileName) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(cacheDir + File.separator + fileName);
            reader = new BufferedReader(new InputStreamReader(fis));
            String line;
            while((line = reader.readLine()) != null){
                sb.append(line);
            }
            reader.close();
        } catch (IOException e) {
            DaceLog.e("AppAccessFile", e.getMessage(), e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return sb.toString();
    }

    /**
     * Sums all file lengths, then deletes from the front of the sorted list until the sum fits.
     * Example: with a 100-byte limit and files of 60, 30 and 40 bytes (130 in all), only the
     * 60-byte file goes, leaving 70.
     */
    private static void trimToSize() {
        long size = 0;
        List<File> files = getFiles(context);
        for(File f : files) {
            size += f.length();
        }
        while (size > maxCacheSize) {
            File delFile = files.remove(0);
            size -= delFile.length();
            delFile.delete();
        }
    }
}
