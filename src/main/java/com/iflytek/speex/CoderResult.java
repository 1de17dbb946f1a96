package com.iflytek.speex;

/**
 * Output of one encode or decode call: length bytes of buffer from offset. error 0 is success,
 * 1 bad input, 2 no codec, other values come from the codec.
 */
public class CoderResult {
    public byte[] buffer;
    public int error;
    public int length;
    public int offset;
}
