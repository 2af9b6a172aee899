/*
 * Empties or deletes app storage folders and measures and formats their size. The clear methods
 * all route through clearDirectory, which removes a folder's contents recursively but keeps the
 * folder itself. clearAppData runs them together over cache, external cache, databases, shared
 * preferences and files. getFolderSize sums file lengths recursively, and formatSize turns a byte
 * count into a B, KB, MB, GB or TB string.
 */
package com.ralvabex.jiwei.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;

public class FileUtil {

	/**
	 * 清除特定应用的缓存
	 *
	 * @param context
	 */
	public static void clearCache(Context context) {
		clearDirectory(context.getCacheDir());
	}

	/**
	 * 清除databases
	 *
	 * @param context
	 */
	public static void clearDatabases(Context context) {
		// The path is built from a fixed /data/data prefix plus the package name, not taken from a
		// Context directory method.
		clearDirectory(new File("/data/data/" + context.getPackageName() + "/databases"));
	}

	/**
	 * 清除shared preferences
	 *
	 * @param context
	 */
	public static void clearSharedPrefs(Context context) {
		clearDirectory(new File("/data/data/" + context.getPackageName() + "/shared_prefs"));
	}

	public static void deleteDatabase(Context context, String name) {
		context.deleteDatabase(name);
	}

	/**
	 * 清除files
	 *
	 * @param context
	 */
	public static void clearFiles(Context context) {
		clearDirectory(context.getFilesDir());
	}

	/**
	 * 清除外部应用的缓存
	 *
	 * @param context
	 */
	public static void clearExternalCache(Context context) {
		// External cache is cleared only while external storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			clearDirectory(context.getExternalCacheDir());
		}
	}

	/**
	 * 清除该路径下的所有内容
	 *
	 * @param path
	 */
	public static void clearPath(String path) {
		clearDirectory(new File(path));
	}

	/**
	 * 清除应用的所有相关数据
	 *
	 * @param context
	 * @param extraDir 需要删除的相关文件夹
	 */
	public static void clearAppData(Context context, String... extraDir) {
		// Each built-in location is cleared, and then each extra path; a null extraDir array is
		// skipped.
		clearCache(context);
		clearExternalCache(context);
		clearDatabases(context);
		clearSharedPrefs(context);
		clearFiles(context);
		if (extraDir != null) {
			for (String dir : extraDir) {
				clearPath(dir);
			}
		}
	}

	/**
	 * A missing path, a plain file or null does nothing. Children are removed, but dir itself is
	 * left in place.
	 */
	private static void clearDirectory(File dir) {
		if (dir != null && dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (File file : files) {
				// A folder is emptied first: File.delete removes only empty ones.
				clearDirectory(file);
				file.delete();
			}
		}
	}

	public static long getFolderSize(File folder) throws Exception {
		long size = 0;
		try {
			// Any exception, including listFiles returning null, is caught, so the sum gathered so
			// far is returned instead of an error.
			File[] fileList = folder.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 采用递归方式删除文件或文件夹
	 *
	 * @param filePath     文件或文件夹路径
	 * @param deleteRootIt 是否删除该路径本身
	 */
	public static void deleteRecursively(String filePath, boolean deleteRootIt) {
		// Null or empty paths return at once.
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		try {
			File ioFile = new File(filePath);
			if (ioFile.isDirectory()) {
				File[] files = ioFile.listFiles();
				for (int j = 0; j < files.length; j++) {
					deleteRecursively(files[j].getAbsolutePath(), true);
				}
			}
			// The root is removed only when asked, and only if it is a file or a directory that is
			// now empty; a directory that still has entries is kept.
			if (deleteRootIt == true) {
				if (!ioFile.isDirectory()) {
					ioFile.delete();
				} else {
					if (ioFile.listFiles().length == 0) {
						ioFile.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String formatSize(double size) {
		String resultSize;
		// Each step divides by 1024 until the value drops below 1, then multiplies back once to
		// get the unit. For 1536 bytes: 1.5, then 0.0015 (below 1), so 1.5 × 1024 / 1024 gives
		// "1.50KB".
		size /= 1024;
		if (size < 1) {
			// B
			resultSize = size * 1024 + "Byte";
		} else {
			size /= 1024;
			if (size < 1) {
				// KB
				BigDecimal bg = new BigDecimal(Double.toString(size * 1024));
				resultSize = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
			} else {
				size /= 1024;
				if (size < 1) {
					// MB
					BigDecimal bg = new BigDecimal(Double.toString(size * 1024));
					resultSize = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
				} else {
					size /= 1024;
					if (size < 1) {
						// GB
						BigDecimal bg = new BigDecimal(Double.toString(size * 1024));
						resultSize = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
					} else {
						// TB
						BigDecimal bg = new BigDecimal(size);
						resultSize = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
					}
				}
			}
		}
		return resultSize;
	}

	public static String getFormattedSize(File file) throws Exception {
		return formatSize(getFolderSize(file));
	}
}
