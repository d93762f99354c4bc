/*
 * Stores downloaded images as flat files in one cache directory, on external storage when it is
 * mounted and under java.io.tmpdir otherwise. isCached, openCacheForWrite and openCacheForRead all
 * derive the same file path from a URL through getCacheFileName. deleteExpiredFiles removes files
 * older than a day but keeps the three XmlStore files.
 */
package com.ixdatia.gcdsht.cache;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCache {

	private final static String TAG = ImageCache.class.getName();

	static int DAY_MILLIS = 24 * 3600 * 1000;// 一天的毫秒数
	static int WEEK_MILLIS = DAY_MILLIS * 7;
	/**
	 * The 30L makes the product a long, since 30 days is 2,592,000,000 ms, which would overflow
	 * int.
	 */
	static long MONTH_MILLIS = DAY_MILLIS * 30L;

	public static String getCacheDirectory() {
		String cache;
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			// 获取sd卡根目录路径
			String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
			cache = sdcard + "/kimagecache/";
		} else {
			// 获取应用缓存目录路径 (Android 启动应用时设为 java.io.tmpdir)
			String rootPath = System.getProperty("java.io.tmpdir");
			cache = rootPath + "/kimagecache/";
		}
		return cache;
	}

	public static String getCacheFileName(String url) {
		String u = url.substring(0, url.lastIndexOf("/"));
		String dir = u.substring(0, u.lastIndexOf("/"));
		dir = dir.substring(dir.lastIndexOf("/") + 1);
		String cacheName = dir + url.substring(url.lastIndexOf("/") + 1);
		return cacheName;
	}

	public static void createCacheDirectory() {
		File cacheDir = new File(getCacheDirectory());
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public static boolean isCached(String url) {
		String fileName = getCacheFileName(url);
		File cacheFile = new File(getCacheDirectory() + fileName);
		return cacheFile.exists();
	}

	public static FileOutputStream openCacheForWrite(String url)
			throws IOException {
		String fileName = getCacheFileName(url);
		File cacheFile = new File(getCacheDirectory() + fileName);
		// Only the file is created here, so the directory must already exist, for example through
		// createCacheDirectory, or createNewFile throws IOException.
		if (!cacheFile.exists()) {
			cacheFile.createNewFile();
		}

		return new FileOutputStream(cacheFile);
	}

	public static void deleteExpiredFiles() {
		File cacheDir = new File(getCacheDirectory());
		if (cacheDir.exists()) {
			File[] files = cacheDir.listFiles();
			for (File f : files) {
				long modify = f.lastModified();
				long currentTime = System.currentTimeMillis();
				long diff = currentTime - modify;
				if (!f.getName().equals(XmlStore.cacheInfoFileName)
						&& !f.getName().equals(XmlStore.clientInfoFileName)
						&& !f.getName().equals(XmlStore.downTasksFileName)) {
					// Age is counted from last modification, so a file written within the last 24
					// hours stays.
					if (diff > DAY_MILLIS) {
						f.delete();
					}
				}

			}
		}

	}

	public static FileInputStream openCacheForRead(String url)
			throws FileNotFoundException {
		String fileName = getCacheFileName(url);
		File cacheFile = new File(getCacheDirectory() + fileName);
		if (cacheFile.exists()) {
			return new FileInputStream(cacheFile);
		}
		// A missing entry yields null rather than an exception, so callers must check for it.
		return null;
	}
}
