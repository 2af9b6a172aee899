package com.ralvabex.jiwei.util;

import android.os.Environment;

import com.ralvabex.jiwei.model.AppUpdateModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's folders on external storage and the names of the files it writes there.
 */
public class FileUtils {

    /**
     * The app's folder, relative to external storage; the dir names below are relative to it.
     */
    public static final String appDirName = "jiwei/";

    /**
     * Image loader's disk cache.
     */
    public static final String umlImagesDirName = "images/";

    /**
     * Downloaded update APKs.
     */
    public static final String downloadApkDirName = "apk/";

    /**
     * Absolute path of the app's folder, ending in a separator.
     */
    public static final String appDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + appDirName;

    /**
     * Deletes all that the folder holds, subfolders too, and keeps the folder.
     */
    public static void deleteFilesInDir(String dir) {
        FileUtil.clearPath(dir);
    }

    /**
     * The APK download folder, relative to external storage, ending in a separator.
     */
    public static String getDownloadApkDir() {
        // Relative, e.g. jiwei/apk/, and not joined to appDir; the caller adds the storage root.
        return appDirName + downloadApkDirName;
    }

    /**
     * One name per version, so an APK already downloaded for that version is found again.
     */
    public static String getApkFileName(AppUpdateModel model) {
        // The version is used as it stands: version 2.1 gives jiwei_2.1.apk.
        return "jiwei_" + model.getVersion() + ".apk";
    }

    public static String createImageFileName() {
        // Names differ only by the millisecond they were made in, as IMG_<ms>.jpg.
        return "IMG_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Names of the image files directly in the folder; empty when it has none or does not exist.
     */
    public static List<String> listImageFileNames(String dir) {
        List<String> names = new ArrayList<>();
        // listFiles gives null when the folder is missing or is not a folder.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                // Lower-cased only for the extension test; the name added keeps its case, so
                // PHOTO.JPG is listed as PHOTO.JPG.
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg")
                        || name.endsWith(".png") || name.endsWith(".gif"))) {
                    names.add(file.getName());
                }
            }
        }
        return names;
    }
}
