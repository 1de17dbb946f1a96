/*
 * Stand-in for the cloud file storage client (com.iflytek.cloud.storage.CloudStorage, not part of
 * this project). It stores and fetches files through the IM server's file endpoint at
 * ClientCommonMembers.serverAddress: POST /im/v1/file?name=N (raw bytes) -> {"ret":0,"fid":F},
 * GET /im/v1/file?fid=F -> the bytes.
 */
package com.iflytek.cloud.storage;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.im.core.service.ClientCommonMembers;
import com.iflytek.download.DownloadObserverInfo;
import com.iflytek.download.DownloadTaskCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudStorage {
    /** Download status values of DownloadObserverInfo: finished and failed. */
    private static final int STATUS_DONE = 4;
    private static final int STATUS_FAILED = 6;
    private static final int TIMEOUT_MS = 10000;

    private static CloudStorage instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String downloadPath;

    private CloudStorage() {
    }

    public static synchronized CloudStorage getCloudStorage() {
        if (instance == null) {
            instance = new CloudStorage();
        }
        return instance;
    }

    /** Directory that the next download writes into. */
    public void setDownloadPath(String path) {
        downloadPath = path;
    }

    /**
     * Fetches params "fid" on a background thread into downloadPath/fid, then calls
     * cb.onStatusChanged on the main looper with status 4 and the file path, or status 6 on any
     * failure ("token" is not used by the stand-in).
     */
    public void download(Map<String, String> params, final DownloadTaskCallBack cb) {
        final String fid = params == null ? null : params.get("fid");
        final String dir = downloadPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final DownloadObserverInfo info = new DownloadObserverInfo();
                info.setStatus(STATUS_FAILED);
                try {
                    if (fid == null || fid.isEmpty() || fid.contains("/") || fid.contains("\\") || dir == null) {
                        throw new IOException("bad fid or no download path: " + fid);
                    }
                    String url = ClientCommonMembers.serverAddress + "/im/v1/file?fid=" + URLEncoder.encode(fid, "UTF-8");
                    info.setUrl(url);
                    File file = new File(dir, fid);
                    long size = fetch(url, file);
                    info.setFilePath(file.getAbsolutePath());
                    info.setTotleBytes(size);
                    info.setCurrentBytes(size);
                    info.setStatus(STATUS_DONE);
                } catch (IOException e) {
                    System.out.println("CloudStorage download failed: " + e);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null) {
                            cb.onStatusChanged(info);
                        }
                    }
                });
            }
        }, "CloudStorage-download").start();
    }

    /**
     * Uploads a local file (blocking; call it off the main thread) and returns its fid.
     *
     * @throws IOException when the file cannot be read, the request fails or ret is not 0
     */
    public String upload(String localPath) throws IOException {
        File file = new File(localPath);
        if (!file.isFile()) {
            throw new IOException("no such file: " + localPath);
        }
        URL url = new URL(ClientCommonMembers.serverAddress + "/im/v1/file?name="
                + URLEncoder.encode(file.getName(), "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(file.length());
            InputStream in = new FileInputStream(file);
            try {
                OutputStream out = conn.getOutputStream();
                copy(in, out);
                out.close();
            } finally {
                in.close();
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("upload failed: HTTP " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream rin = conn.getInputStream();
            try {
                copy(rin, body);
            } finally {
                rin.close();
            }
            JSONObject ret = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
            String fid = ret.optString("fid");
            if (ret.optInt("ret", -1) != 0 || fid.isEmpty()) {
                throw new IOException("upload refused: " + ret);
            }
            return fid;
        } catch (JSONException e) {
            throw new IOException("bad upload reply", e);
        } finally {
            conn.disconnect();
        }
    }

    /** GETs url into file; returns the byte count. Non-2xx is an IOException. */
    private static long fetch(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("download failed: HTTP " + code);
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = conn.getInputStream();
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    return copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }
}
