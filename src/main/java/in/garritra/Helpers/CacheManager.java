/*
 * Lists, deletes and writes files in the app's cache directories, which it gets from the
 * application's getCacheDir and getExternalCacheDir. writeCacheFile ties the parts together. It
 * takes the last path segment of a uri as a name and lists the plain files in the internal cache
 * with listCacheFiles. It then removes each file whose path contains that name through the static
 * deleteFile, and writes the data to a new temp file there. Clearing the internal cache removes
 * only top-level files, while clearing the external cache walks the whole tree with
 * deleteRecursively.
 */
package in.garritra.Helpers;

import android.content.Context;
import android.net.Uri;

import logging.Logger;
import in.garritra.Garritra;
import in.garritra.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CacheManager {


    private static PreferenceHelper preferenceHelper;
    private static String TAG = "WriteFile";
    /**
     * Created on the first getInstance call and reused afterwards; the constructor also assigns
     * the static preferenceHelper.
     */
    private static CacheManager instance = null;


    private CacheManager() {
        preferenceHelper = new PreferenceHelper();
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * A failed delete, including a path that does not exist, is only logged as "Delete Failed";
     * nothing is returned or thrown to the caller.
     */
    public static void deleteFile(String path) {

        File fdelete = new File(path);
        if (fdelete.delete()) {
            Utils.log(TAG, "Delete Successful");
        } else {
            try {
                throw new FileNotFoundException("Failed to delete file: " + fdelete);
            } catch (IOException e) {

            }
            Utils.log(TAG, "Delete Failed");

        }
    }

    /**
     * Deletes only the plain files directly inside dir; subdirectories and their contents stay,
     * because deleteFileOnly returns early for directories. A dir that does not exist, or is a
     * file, is only logged.
     */
    public void clearDirectoryFiles(File dir) {
        Utils.log(TAG, "delete Temp Files Path : " + dir.getAbsolutePath());

        if (dir.exists() && dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                deleteFileOnly(child);
            }
        }
    }


    void deleteFileOnly(File file) {
        Utils.log(TAG, "delete File Only : " + file.getAbsolutePath());
        if (!file.exists() || file.isDirectory()) {
            return;
        }
        file.delete();
    }


    /**
     * Unlike deleteAllCacheFiles, this walks the whole external cache tree, so subdirectories are
     * removed too, apart from those deleteRecursively keeps.
     */
    public void deleteAllExternalCacheFiles() {
        Utils.log(TAG, "DeleteAllExternalCacheFiles Called");
        File cacheDirectory = new File(Garritra.getInstance().getExternalCacheDir().getAbsolutePath());
        deleteRecursively(cacheDirectory);

    }

    public void deleteAllCacheFiles(Context context) {
        Utils.log(TAG, "DeleteAllCacheFiles Called");
        File cacheDirectory = new File(Garritra.getInstance().getCacheDir().getAbsolutePath());
        clearDirectoryFiles(cacheDirectory);

    }

    /**
     * Depth first: children are deleted before the directory itself, since File.delete fails on a
     * non-empty directory. A kept "image" directory leaves each ancestor non-empty, so their
     * delete calls return false without effect. The test uses the lowercased absolute path, so
     * "Images" matches too, and a starting directory whose own path contains it is left whole.
     */
    public void deleteRecursively(File directory) {
        Utils.log(TAG, "deletePath : " + directory.getAbsolutePath());

        if (!directory.exists()) {
            return;
        }
        if (directory.isDirectory()) {
            Utils.log(TAG, "files contained " + directory.listFiles().length);
            // directories whose path contains "image" are kept
            if (directory.getAbsolutePath().toLowerCase().contains("image")) {
                return;
            }
            for (File child : directory.listFiles()) {
                deleteRecursively(child);
            }
        }
        directory.delete();
    }

    /**
     * Returns absolute paths of the plain files at the top level of the internal cache;
     * directories are only logged and their contents are not included.
     */
    public List<String> listCacheFiles() {
        File cacheDirectory = new File(Garritra.getInstance().getCacheDir().getAbsolutePath());
        List<String> paths = new ArrayList<String>();
        // One listing, so a file added or removed by another thread cannot shift the indexes.
        File[] entries = cacheDirectory.listFiles();
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].isFile()) {
                paths.add(entries[i].getAbsolutePath());
                Utils.log(TAG, "File : " + entries[i].getName());
            } else if (entries[i].isDirectory()) {
                Utils.log(TAG, "Directory : " + entries[i].getName());
            }
        }

        return paths;
    }

    /**
     * Unlike listCacheFiles, returns every direct child, directories included. A path that is not
     * a directory, or does not exist, gives an empty list.
     */
    public List<String> listPaths(String dirPath) {
        List<String> files = new ArrayList<>();
        File f = new File(dirPath);
        Logger.log(TAG, f.getAbsolutePath());
        if (f.isDirectory()) {
            Logger.log(TAG, "Is Directory");
            // is directory
            File[] fileNames = f.listFiles();
            for (File file : fileNames) {
                files.add(file.getAbsolutePath());
                Logger.log(TAG, "File : " + file.getAbsolutePath());

            }

        }
        return files;
    }


    /**
     * <p>Deletes cached files matching the last path segment of the given uri and writes the data to a new cache file.</p>
     *
     * @param key  uri whose last path segment names the cache file
     * @param data content to write
     */
    public void writeCacheFile(String key, String data) {

        FileOutputStream out = null;
        try {

            // For a key whose last segment is "photo.png", fileName is "photo.png". The match
            // below is a substring test, so cached files named like "photo.png123.tmp" and
            // "myphoto.png456.tmp" are both deleted.
            String fileName = Uri.parse(key).getLastPathSegment();
            Utils.log(TAG, fileName);
            List<String> files = listCacheFiles();
            for (String path : files) {
                if (path.contains(fileName)) {
                    deleteFile(path);
                }
            }
            // createTempFile adds a generated number to the prefix and, with a null suffix,
            // ".tmp", so each write makes a new file. Earlier files are found only by the
            // substring match above. The prefix must be at least three characters long.
            File cachedFile = File.createTempFile(fileName, null, Garritra.getInstance().getCacheDir());
            out = new FileOutputStream(cachedFile);
            // Null data still leaves an empty file in the cache.
            if (data != null) {
                out.write(data.getBytes());
                out.flush();
            }

        } catch (IOException e) {
            // Failures are only logged; the stream is still closed in finally.
            Utils.log(TAG, e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Utils.log(TAG, e.getMessage());
                }
            }
        }
    }
}
