package com.iflytek.speex;

/**
 * A codec binding. Each method returns 0 on success or an error code. Encode and decode append
 * their output to data.
 */
public abstract class Codec {
    public abstract int encodeInit(InstanceInfo info, short mode);

    public abstract int encodeFini(InstanceInfo info);

    public abstract int encode(InstanceInfo info, byte[] sourceBuffer, int sourceLength, AudioData data, short level);

    public abstract int decodeInit(InstanceInfo info, short mode);

    public abstract int decodeFini(InstanceInfo info);

    public abstract int decode(InstanceInfo info, byte[] sourceBuffer, int sourceLength, AudioData data);

    /** One codec instance: its handle and the result code of the last init or fini. */
    public static class InstanceInfo {
        public long handle;
        public int errorCode;
    }

    /** Output holder: bufLen bytes of dataBuf are filled. */
    public static class AudioData {
        public byte[] dataBuf;
        public int bufLen;

        public AudioData(int capacity) {
            dataBuf = new byte[capacity];
        }

        public void reset() {
            bufLen = 0;
        }
    }
}
