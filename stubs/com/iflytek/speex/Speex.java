/*
 * Stand-in for the native speex binding (libspeex through JNI), which is not shipped with this
 * source: the six calls SpeexCodec makes, done in Java by JSpeex (org.xiph.speex, Debian
 * libjspeex-java). Encoded stream: one byte holding the frame's length, then the frame, per frame.
 */
package com.iflytek.speex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

public final class Speex {
    /** mode is not 0 (narrowband, 8 kHz), 1 (wideband, 16 kHz) or 2 (ultra-wideband, 32 kHz). */
    public static final int ERROR_MODE = 10;
    /** The InstanceInfo names no live instance. */
    public static final int ERROR_HANDLE = 11;
    /** The output holder is full. */
    public static final int ERROR_SPACE = 12;
    /** The encoded input is not a frame stream of this mode. */
    public static final int ERROR_CORRUPT = 13;

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, State> instances = new ConcurrentHashMap<Long, State>();

    /** One instance: its JSpeex coder and the input bytes not yet making a whole frame. */
    private static final class State {
        SpeexEncoder encoder;
        SpeexDecoder decoder;
        int frameBytes;
        byte[] pending = new byte[0];

        void append(byte[] src, int len) {
            byte[] all = new byte[pending.length + len];
            System.arraycopy(pending, 0, all, 0, pending.length);
            System.arraycopy(src, 0, all, pending.length, len);
            pending = all;
        }

        void consume(int used) {
            byte[] rest = new byte[pending.length - used];
            System.arraycopy(pending, used, rest, 0, rest.length);
            pending = rest;
        }
    }

    private Speex() {
    }

    public static int SpeexEncodeInit(Codec.InstanceInfo info, short mode) {
        if (mode < 0 || mode > 2) {
            return info.errorCode = ERROR_MODE;
        }
        State state = new State();
        state.encoder = new SpeexEncoder();
        // quality 8 until the first encode call sets the caller's level
        state.encoder.init(mode, 8, 8000 << mode, 1);
        state.frameBytes = 2 * state.encoder.getFrameSize();
        return register(info, state);
    }

    public static int SpeexDecodeInit(Codec.InstanceInfo info, short mode) {
        if (mode < 0 || mode > 2) {
            return info.errorCode = ERROR_MODE;
        }
        State state = new State();
        state.decoder = new SpeexDecoder();
        state.decoder.init(mode, 8000 << mode, 1, true);
        return register(info, state);
    }

    public static int SpeexEncodeFini(Codec.InstanceInfo info) {
        return release(info);
    }

    public static int SpeexDecodeFini(Codec.InstanceInfo info) {
        return release(info);
    }

    /**
     * Encodes the 16-bit little-endian PCM in src as quality level (0-10), appending whole frames
     * to data; a partial frame waits for the next call and is dropped at fini.
     */
    public static int SpeexEncode(Codec.InstanceInfo info, byte[] src, int srcLen, Codec.AudioData data, short level) {
        State state = instances.get(info.handle);
        if (null == state || null == state.encoder) {
            return ERROR_HANDLE;
        }
        if (level >= 0 && level <= 10) {
            state.encoder.getEncoder().setQuality(level);
        }
        state.append(src, srcLen);
        byte[] frame = new byte[state.frameBytes];
        int used = 0;
        while (state.pending.length - used >= state.frameBytes) {
            state.encoder.processData(state.pending, used, state.frameBytes);
            int n = state.encoder.getProcessedData(frame, 0);
            if (data.bufLen + 1 + n > data.dataBuf.length) {
                state.consume(used);
                return ERROR_SPACE;
            }
            data.dataBuf[data.bufLen++] = (byte) n;
            System.arraycopy(frame, 0, data.dataBuf, data.bufLen, n);
            data.bufLen += n;
            used += state.frameBytes;
        }
        state.consume(used);
        return 0;
    }

    /**
     * Decodes the length-prefixed frames in src into 16-bit little-endian PCM appended to data; a
     * partial frame waits for the next call.
     */
    public static int SpeexDecode(Codec.InstanceInfo info, byte[] src, int srcLen, Codec.AudioData data) {
        State state = instances.get(info.handle);
        if (null == state || null == state.decoder) {
            return ERROR_HANDLE;
        }
        state.append(src, srcLen);
        int used = 0;
        int rc = 0;
        try {
            while (used < state.pending.length) {
                int n = state.pending[used] & 0xff;
                if (0 == n) {
                    rc = ERROR_CORRUPT;
                    break;
                }
                if (state.pending.length - used - 1 < n) {
                    break;
                }
                state.decoder.processData(state.pending, used + 1, n);
                if (data.bufLen + state.decoder.getProcessedDataByteSize() > data.dataBuf.length) {
                    rc = ERROR_SPACE;
                    break;
                }
                data.bufLen += state.decoder.getProcessedData(data.dataBuf, data.bufLen);
                used += 1 + n;
            }
        } catch (Exception e) {
            // StreamCorruptedException, or JSpeex running off a garbled frame
            rc = ERROR_CORRUPT;
        }
        // a corrupt stream cannot be resynchronised: drop what is buffered
        state.consume(rc == ERROR_CORRUPT ? state.pending.length : used);
        return rc;
    }

    private static int register(Codec.InstanceInfo info, State state) {
        long handle = nextHandle.getAndIncrement();
        instances.put(handle, state);
        info.handle = handle;
        return info.errorCode = 0;
    }

    private static int release(Codec.InstanceInfo info) {
        State state = instances.remove(info.handle);
        info.handle = 0;
        return info.errorCode = (null == state) ? ERROR_HANDLE : 0;
    }
}
