/*
 * Downloads an image, audio or video file from CloudStorage into the directory that FileConstant
 * gives for that type. Once the storage callback reports a finished download, the file is renamed
 * to its MD5 and the callback gets the updated DownloadObserverInfo. An unknown content type or a
 * failing status is reported through callback.onError. The download path is set on the shared
 * CloudStorage instance just before each download starts.
 */
package com.iflytek.cloud.im.core.service;

import android.content.Context;

import com.iflytek.cloud.im.IMClientError;
import com.iflytek.cloud.im.core.constant.FileConstant;
import com.iflytek.cloud.im.core.util.FileUtil;
import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.cloud.im.listener.ResultCallback;
import com.iflytek.cloud.storage.CloudStorage;
import com.iflytek.download.DownloadObserverInfo;
import com.iflytek.download.DownloadTaskCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载器
 */
public class FileDownloader {
    private Context                                   context;

    public FileDownloader(Context context) {
        this.context = context;
    }

    /**
     * 将文件重命名为指定的md5
     * @param filePath
     * @param filemd5
     * @return 新文件路径，文件不存在时返回null
     */
    private String renameByMd5(String filePath, String filemd5){
        // Returns null without renaming when the downloaded file is not on disk. The caller treats
        // this as "no success callback".
        String newFilePath = null;
        File file = new File(filePath);
        if(!file.exists()){
            return newFilePath;
        }
        
        // Keeps the directory part up to and including the last "/" and replaces the file name
        // with the MD5 string. For example, "/sd/im/img/a.jpg" with MD5 "M" becomes
        // "/sd/im/img/M", so the extension is dropped.
        newFilePath = filePath.substring(0, filePath.lastIndexOf("/") + 1) + filemd5;
        // The result of renameTo is not examined, so the new path is returned whatever the rename
        // outcome.
        file.renameTo( new File(newFilePath));
        return newFilePath;
    }
    
    /**
     * 按类型下载文件，下载完成后以文件md5重命名
     * @param contentType 1图片、2语音、3视频
     * @param fId
     * @param callback
     */
    public void download(int contentType, String fId, final ResultCallback callback) {
        String filePath;
        // Types 1, 2 and 3 each select a base directory. Any other value reports ERROR_PARAMETER
        // and returns before a directory is made or a request is sent.
        switch (contentType) {
        case 1:
            filePath = FileConstant.getPathImg();
            break;
        case 2:
            filePath = FileConstant.getPathAudio();
            break;
        case 3:
            filePath = FileConstant.getPathVideo();
            break;
        default:
            if(callback!=null){
                callback.onError(IMClientError.ERROR_PARAMETER);
            }
            return;
        }
        File file=new File(filePath);
        // Creates the whole directory chain on first use, so the storage client has somewhere to
        // write.
        if (!file.exists()) {
            file.mkdirs();
        }
        
        // The request carries the file id and the app key from ClientCommonMembers under the name
        // "token".
        Map<String, String> params = new HashMap<String, String>();
        params.put("fid", fId);
        params.put("token", ClientCommonMembers.appKey);
        
        // Sets the destination on the shared CloudStorage singleton before download, so the path
        // must be set again for each call.
        CloudStorage.getCloudStorage().setDownloadPath(filePath);
        CloudStorage.getCloudStorage().download(params, new DownloadTaskCallBack() {
            @Override
            public void onAdded(DownloadObserverInfo downloadObserverInfo) {

            }

            @Override
            public void onRemoved(DownloadObserverInfo downloadObserverInfo) {

            }

            @Override
            public void onProgress(DownloadObserverInfo downloadObserverInfo) {

            }

            @Override
            public void onStatusChanged(DownloadObserverInfo downloadObserverInfo) {
                // With no callback there is no one to report to, so status changes are ignored
                // entirely.
                if (callback == null) {
                    return;
                }
                
                // Status 4 takes the success path. It hashes the file, renames it to the hash and
                // reports the new path. A null rename result (file missing) or a
                // FileNotFoundException from hashing leaves the callback without any result.
                if (downloadObserverInfo.getStatus() == 4) {
                    LogDebug.i("IMClientCoreEXT", "onStatusChanged filePath = " + downloadObserverInfo.getFilePath());
                    try {
                        String filemd5 = FileUtil.getFileMd5(downloadObserverInfo.getFilePath());
                        String newFilePath = renameByMd5(downloadObserverInfo.getFilePath(), filemd5);
                        LogDebug.i("IMClientCoreEXT", "onStatusChanged newFilePath = " + newFilePath);
                        if (newFilePath != null) {
                            downloadObserverInfo.setFilePath(newFilePath);
                            callback.onSuccess(downloadObserverInfo);
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }else if (downloadObserverInfo.getStatus() == 6) {
                    if (callback != null) {
                        callback.onError(IMClientError.ERROR_DOWNLOAD_FILE_EXCEPTION);
                    }
                } else if (downloadObserverInfo.getStatus() == 5) {
                    if (callback != null) {
                        callback.onError(IMClientError.ERROR_DOWNLOAD_FILE_EXCEPTION);
                    }
                } else if (downloadObserverInfo.getStatus() == -1) {
                    if (callback != null) {
                        callback.onError(IMClientError.ERROR_DOWNLOAD_FILE_EXCEPTION);
                    }
                }
            }
        });
    }
}
