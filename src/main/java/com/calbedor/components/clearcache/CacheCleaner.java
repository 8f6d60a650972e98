/*
 * Deletes cached files under either the whole cache root or one module folder, and reports the
 * total cache size. clearCache maps a type constant to a folder and walks it recursively. In auto
 * mode only files last modified more than a week ago are deleted; otherwise all files are.
 * Directories themselves are kept, and only files are deleted.
 */
package com.calbedor.components.clearcache;

import com.calbedor.components.store.ApplicationStore;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.util.Tool;

import java.io.File;

/**
 * 清理缓存类
 */
public class CacheCleaner {
	/**
	 * 清除所有数据
	 */
	public static final int CLEAR_ALL = 0;
	/**
	 * 清除新闻数据
	 */
	public static final int CLEAR_NEWS = 1;
	/**
	 * 清除广播数据
	 */
	public static final int CLEAR_RADIO = 2;
	/**
	 * 清除视频数据
	 */
	public static final int CLEAR_VIDEO = 3;
	/**
	 * 清除电视数据
	 */
	public static final int CLEAR_TV = 4;
	/**
	 * 清除音乐数据  
	 */
	public static final int CLEAR_MUSIC = 5;
	/**
	 * 清除图片数据  
	 */
	public static final int CLEAR_PIC = 6;

	private boolean isAutoClear; // 是否自动清除,true:只清除一周前的缓存，false:手动清除
	private String moduleRootFilePath = ApplicationStore.getCacheFilePathFromURL(XizangVoiceApplication.getInstance().getWCMRoot()); // 各模块数据的缓存目录
	private String cacheRootFilePath  = ApplicationStore.getCacheRootFilePath(); // 缓存根目录
	
	/**
	 * 清理缓存
	 * @param _type 缓存类型
	 */
	public void clearCache(int _type,boolean _isAutoClear) {
		isAutoClear = _isAutoClear;
		String  filePath;
		// Unknown type values fall back to the whole cache root, the same as CLEAR_ALL. Module
		// names are appended directly, so moduleRootFilePath must end with a separator.
		switch (_type) {
		case CLEAR_ALL:
			filePath = cacheRootFilePath;
			break;
		case CLEAR_NEWS:
			filePath = moduleRootFilePath + "reader";
			break;
		case CLEAR_RADIO:
			filePath = moduleRootFilePath + "radio";
			break;
		case CLEAR_VIDEO:
			filePath = moduleRootFilePath + "video";
			break;
		case CLEAR_TV:
			filePath = moduleRootFilePath + "tv";
			break;
		case CLEAR_MUSIC:
			filePath = moduleRootFilePath + "music";
			break;
		case CLEAR_PIC:
			filePath = moduleRootFilePath + "tk";
			break;
		default:
			filePath = cacheRootFilePath;
			break;
		}
		clear(new File(filePath));
	}

	/**
	 * 根据不同的数据类型，清理不同的文件夹
	 * @param _file 缓存文件
	 */
	private void clear(File _file) {
		// listFiles returns null for a missing path or a plain file, which ends the walk without
		// deleting anything.
		File[] files = _file.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isDirectory()) {
					clear(file);
				} else {
					if (isAutoClear) {
						if(isNeedClear(file)){
							file.delete();
						}
					}else{
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * 判断某文件最后修改时间是否是一周前
	 * @param file 文件
	 * @return true 一周之前修改的文件
	 */
	private boolean isNeedClear(File file){
		// The limit is 604,800,000 ms. A file touched eight days ago is about 691,200,000 ms old
		// and is deleted; one touched six days ago is kept.
		long time = System.currentTimeMillis()-file.lastModified();
			if(time>7 * 24 * 60 * 60 * 1000){
				return true;
		}
		return false;
	}
	
	/**
	 * 获取缓存总大小
	 */
	public String getCacheSize() {
		File file = new File(cacheRootFilePath);
		long size;
		if(file.isFile()){
			size = file.length();
		}else{
			size = getCacheSize(file);
		}
		// An empty cache yields an empty string rather than a formatted zero.
		if(size == 0){
			return "" ;
		}else{
			return Tool.byteFormat(getCacheSize(file));
		}
	}

	/**
	 * 遍历某一个文件夹
	 * @param file 需要遍历的文件
	 */
	private long getCacheSize(File file) {
		long size = 0;
		File[] files = file.listFiles();

		if (files == null) {
			size = 0;
		} else {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {

					size = size + getCacheSize(files[i]);
				} else {
					size = size + files[i].length();
				}
			}
		}

		return size;
	}
}
