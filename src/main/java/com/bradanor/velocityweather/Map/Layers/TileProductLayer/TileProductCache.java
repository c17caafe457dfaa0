/*
 * Frees app storage by checking four directories in turn: the internal cache, the databases folder
 * beside it, the external cache and the internal files folder. Each check sums the sizes of the
 * files directly inside one directory and, when that total exceeds 5 MiB, deletes the whole
 * directory tree. Each step has its own try/catch, so a failure in one step is printed and the
 * next step still runs.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class TileProductCache {
    public static void clearCache(Context context) {
        //1. FIRST WE CHECK internal Storage, here we will check Cache folder
        try {
            File dir = context.getCacheDir();
            long size = getDirectorySize(dir);

            // 5 * 1024 * 1024 = 5,242,880 bytes; files inside subdirectories do not count toward
            // this total.
            if (size > 5 * (1024 * 1024)) {
                if (dir != null && dir.isDirectory()) {
                    deleteRecursively(dir);
                    Log.e("Cache", "context.getCacheDir() cleared");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //2. NOW CHECK DATABASE FOLDER
        try {
            File cacheDir = context.getCacheDir();
            // The databases folder is found as a sibling of the cache directory, inside the cache
            // directory's parent.
            File appDir = new File(cacheDir.getParent());

            File DBDir = new File(appDir, "databases");
            long size = getDirectorySize(DBDir);
            if (size > 5 * (1024 * 1024)) {
                if (DBDir.isDirectory()) {
                    deleteRecursively(DBDir);
                    Log.e("Cache", "databasesDir cleared");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //3. WE CHECK EXTERNAL STORAGE IF IT EXISTS
        try {
            File dir = context.getExternalCacheDir();
            long size = getDirectorySize(dir);
            if (size > 5 * (1024 * 1024)) {

                if (dir != null && dir.isDirectory()) {
                    deleteRecursively(dir);
                    Log.e("Cache", "context.getExternalCacheDir() cleared");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 4. WE ALSO WANT TO CHECK context.getFilesDir() folder in INTERNAL STORAGE
        try {

            File dir = context.getFilesDir();
            long size = getDirectorySize(dir);
            if (size > 5 * (1024 * 1024)) {

                if (dir != null && dir.isDirectory()) {
                    deleteRecursively(dir);
                    Log.e("Cache", "context.getFilesDir() cleared");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first: children are deleted before their parent, and the first child that cannot be
     * deleted stops the walk and returns false, leaving the remaining entries in place. A plain
     * file skips the loop and is deleted directly; a null argument returns false.
     */
    private static boolean deleteRecursively(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String aChildren : children) {
                boolean success = deleteRecursively(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir != null && dir.delete();
    }

    /**
     * Only regular files at the top level are counted; a subdirectory entry adds nothing. When
     * listFiles returns null the result is 0.
     */
    private static long getDirectorySize(File directory) {
        long size = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    size += file.length();
                }
            }
        }
        return size;
    }
}
