package util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache: the internal cache directory and, when there is one, the external one.
 */
public class CacheUtils {

    /**
     * The size of both cache directories as text, e.g. "0B", "12.50KB", "3.20MB".
     */
    public static String getCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // getExternalCacheDir can be null when there is no external storage; getFolderSize counts
        // that as 0.
        size += getFolderSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    /**
     * Deletes everything inside both cache directories (the directories themselves stay).
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null for an unreadable directory or on an I/O error; such a directory
        // counts as 0.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are emptied first because File.delete fails on a non-empty directory;
                // failed deletes are ignored.
                deleteContents(child);
                child.delete();
            }
        }
    }

    private static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        // Two decimals in the ROOT locale so the separator is always a dot, e.g. 12800 bytes gives
        // 12.50KB.
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.ROOT, "%.2fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.ROOT, "%.2fMB", mb);
        }
        return String.format(Locale.ROOT, "%.2fGB", mb / 1024.0);
    }
}
