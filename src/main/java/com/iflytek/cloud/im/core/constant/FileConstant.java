/*
 * Builds media directory paths for images, audio and video under the external storage root, scoped
 * by the app's package name, and creates those directories. init must run first, because every
 * getter returns null until it has set the static fields.
 */
package com.iflytek.cloud.im.core.constant;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileConstant {

	private static String PATH_AUDIO;
	private static String PATH_VIDEO;
	private static String PATH_IMG;
	private static String IMG_DIR;
	private static String AUDIO_DIR;
	private static String VIDEO_DIR;

	private static final String BASE_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	private static Context mContext;

	/**
	 * Creates missing parent directories as well, leaves an existing directory alone, and ignores
	 * the boolean that mkdirs returns.
	 */
	private static void createDir(String path) {
		File fd = new File(path);
		if (!fd.exists()) {
			fd.mkdirs();
		}
	}

	public static String getAudioDir() {
		return AUDIO_DIR;
	}

	public static String getImgDir() {
		return IMG_DIR;
	}

	public static String getPathAudio() {
		return PATH_AUDIO;
	}

	public static String getPathImg() {
		return PATH_IMG;
	}

	public static String getPathVideo() {
		return PATH_VIDEO;
	}

	public static String getVideoDir() {
		return VIDEO_DIR;
	}

	public static void init(Context context) {
		mContext = context;
		// The relative paths embed the package name, so package "com.example.app" gives
		// "/IFlyIM_com.example.app/ImFileDir".
		IMG_DIR = "/IFlyIM_" + mContext.getPackageName() + "/ImFileDir";
		AUDIO_DIR = "/IFlyIM_" + mContext.getPackageName() + "/ImAudioDir";
		VIDEO_DIR = "/IFlyIM_" + mContext.getPackageName() + "/ImVideoDir";
		// Each absolute path is the storage root plus the relative directory.
		PATH_IMG = BASE_DIR + IMG_DIR;
		PATH_AUDIO = BASE_DIR + AUDIO_DIR;
		PATH_VIDEO = BASE_DIR + VIDEO_DIR;
		createDir(PATH_IMG);
		createDir(PATH_AUDIO);
		createDir(PATH_VIDEO);
	}
}
