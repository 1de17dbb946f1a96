package com.iflytek.cloud.im.core.util.net;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * 从长连接读取一帧：
 * "METHOD path HTTP/1.1\r\n" + headers + "\r\n" + Content-Length bytes of UTF-8 body.
 */
public class MessageReader {
    /** Longest request or header line accepted, in bytes. */
    private static final int MAX_LINE = 8192;

    /**
     * Blocks until a whole frame is read. It reads no byte past the frame, so the next call
     * starts at the next frame. Blank lines before the request line are skipped.
     *
     * @throws EOFException when the stream ends, before or inside a frame
     * @throws IOException  on a malformed frame or a read error
     */
    public static Message read(InputStream in) throws IOException {
        String requestLine;
        do {
            requestLine = readLine(in);
        } while (requestLine.length() == 0);

        String[] parts = requestLine.split(" ");
        if (parts.length < 2) {
            throw new IOException("malformed request line: " + requestLine);
        }
        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        String line;
        while ((line = readLine(in)).length() > 0) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                throw new IOException("malformed header: " + line);
            }
            headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }

        int length = 0;
        String contentLength = headers.get("Content-Length");
        if (contentLength != null) {
            try {
                length = Integer.parseInt(contentLength);
            } catch (NumberFormatException e) {
                throw new IOException("bad Content-Length: " + contentLength);
            }
            if (length < 0) {
                throw new IOException("bad Content-Length: " + contentLength);
            }
        }
        byte[] body = new byte[length];
        int offset = 0;
        while (offset < length) {
            int count = in.read(body, offset, length - offset);
            if (count < 0) {
                throw new EOFException("stream ended inside a body");
            }
            offset += count;
        }
        return new Message(parts[0], parts[1], headers, new String(body, "UTF-8"));
    }

    /**
     * Reads up to '\n' one byte at a time (so nothing beyond the line is consumed) and drops the
     * line break.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream(64);
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                throw new EOFException("stream ended");
            }
            if (line.size() >= MAX_LINE) {
                throw new IOException("line too long");
            }
            line.write(b);
        }
        String text = line.toString("UTF-8");
        if (text.endsWith("\r")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }
}
