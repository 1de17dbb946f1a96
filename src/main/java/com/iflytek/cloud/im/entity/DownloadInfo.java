package com.iflytek.cloud.im.entity;

import com.iflytek.download.DownloadObserverInfo;

/**
 * The result a finished download hands back: a DownloadObserverInfo. Any other object gives a
 * null path.
 */
public class DownloadInfo {
	private String filePath;

	public DownloadInfo(Object result) {
		if (result instanceof DownloadObserverInfo) {
			filePath = ((DownloadObserverInfo) result).getFilePath();
		}
	}

	/**
	 * Local path of the downloaded file, or null when unknown.
	 */
	public String getFilePath() {
		return filePath;
	}
}
