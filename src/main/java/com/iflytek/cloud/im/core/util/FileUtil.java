/*
 * Streams a file through an MD5 digest in 8 KB chunks and turns the 16-byte result into a
 * 32-character lowercase hex string.
 */
package com.iflytek.cloud.im.core.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 计算文件的MD5
     *
     * @param path 文件路径
     * @return 32位小写十六进制MD5
     * @throws FileNotFoundException 文件不存在或读取失败时
     */
    public static String getFileMd5(String path) throws FileNotFoundException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on every Java platform, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
        // Opened outside the try, so a missing file throws FileNotFoundException at once, and the
        // finally never sees a null stream.
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Only the count bytes just read are fed in, since the last chunk is usually
                // shorter than the buffer.
                digest.update(buffer, 0, count);
            }
        } catch (IOException e) {
            // Reported as FileNotFoundException, the one failure callers handle.
            FileNotFoundException notReadable = new FileNotFoundException("cannot read " + path);
            notReadable.initCause(e);
            throw notReadable;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        StringBuilder hex = new StringBuilder(32);
        for (byte b : digest.digest()) {
            // Masking with 0xff makes each byte 0..255, so the byte -1 prints as "ff" rather than
            // "ffffffff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
