package com.iflytek.speex;

/**
 * An audio encoder/decoder. Calls on all coders are serialized on LOCK.
 */
public abstract class AudioCoder {
    /** Guards every coder's native state. */
    public static final Object LOCK = new Object();

    /** The parameter string the coder was created with ("key=value,..."); null once destroyed. */
    protected String param;

    protected AudioCoder(String param) {
        this.param = param;
    }

    /**
     * Encodes length bytes of 16-bit PCM from buffer at offset; isLast ends the stream. The result
     * object is reused by the next call.
     */
    public abstract CoderResult encode(byte[] buffer, int offset, int length, boolean isLast);

    /** Decodes length bytes of encoded audio into 16-bit PCM; isLast ends the stream. */
    public abstract CoderResult decode(byte[] buffer, int offset, int length, boolean isLast);

    /** Frees the coder; it cannot be used afterwards. */
    public abstract boolean destroy();
}
