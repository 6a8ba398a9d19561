/*
 * Clears and measures the app's Glide image caches. clearCache runs the disk clear, then the
 * memory clear, then deletes the image_manager_disk_cache folder under the external cache
 * directory file by file. getCacheSize walks the folder of the same name under the internal cache
 * directory and formats the byte total. getInstance returns one lazily created instance, which
 * holds no state.
 */
package com.syneto.daystory.utils;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.math.BigDecimal;

public class ImageCacheManager {

	private static ImageCacheManager instance;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static ImageCacheManager getInstance() {
		if(instance==null){
			instance=new ImageCacheManager();
		}
		return instance;
	}

	/**
	 * 清除本地图片缓存
	 * @param context
	 */
	public void clearDiskCache(final Context context) {
		try {
			// Glide's disk clear must not run on the main thread, so on that thread it is handed
			// to ClearCacheTask on a new thread. From any other thread it runs directly.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				new Thread(new ClearCacheTask(this, context)).start();
			} else {
				Glide.get(context).clearDiskCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除内存缓存
	 * @param context
	 */
	public void clearMemoryCache(Context context) {
		try {
			// Glide's memory clear must run on the main thread; calls from other threads do
			// nothing.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Glide.get(context).clearMemory();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除App的所有缓存
	 * @param context
	 */
	public void clearCache(Context context) {
		clearDiskCache(context);
		clearMemoryCache(context);
		File externalCacheDir = context.getExternalCacheDir();
		String path = externalCacheDir + "/image_manager_disk_cache";
		deleteRecursively(path, true);
	}

	/**
	 * 获取Glide自己本地缓存的大小
	 *
	 * @param context
	 * @return
	 */
	public String getCacheSize(Context context) {
		try {
			return formatSize(calculateSize(new File(context.getCacheDir() + "/image_manager_disk_cache")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Sums file lengths recursively. If f is missing or is not a directory, listFiles returns
	 * null, the loop throws, and the catch keeps whatever total was reached so far (0 at the top
	 * level).
	 */
	private long calculateSize(File f) {
		long size = 0;
		try {
			File flist[] = f.listFiles();
			for (File aFlist : flist) {
				if (aFlist.isDirectory()) {
					size = size + calculateSize(aFlist);
				} else {
					size = size + aFlist.length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Deletes children depth-first, then deletes the entry itself when self is true. A directory
	 * is removed only once it is empty, so a child that could not be deleted keeps its parent in
	 * place.
	 */
	private void deleteRecursively(String path, boolean self) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		try {
			File file = new File(path);
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File aFile : files) {
					deleteRecursively(aFile.getAbsolutePath(), true);
				}
			}
			if (self) {
				if (file.isDirectory()) {
					File[] files = file.listFiles();
					if (files.length == 0) {
						file.delete();
					}
				} else {
					file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the largest unit in which the value is at least 1 and rounds half-up to two decimals,
	 * so 1536 bytes gives "1.50KB". Below 1024 the raw double is printed, so 512 bytes gives
	 * "512.0Byte".
	 */
	private static String formatSize(double data) {
		double kiloByte = data / 1024;
		if (kiloByte < 1) {
			return data + "Byte";
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Converting through Double.toString makes the rounding work on the decimal as
			// printed, for example 1.5, instead of its binary expansion.
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";
		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
				+ "TB";
	}
}
