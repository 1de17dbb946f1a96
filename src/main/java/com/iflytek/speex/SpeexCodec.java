/*
 * Adapts the Codec interface to the native Speex bindings: each operation passes its arguments
 * unchanged to the matching static Speex call and returns that call's integer status. It has no
 * fields, so per-session data travels in the InstanceInfo given to each call.
 */
package com.iflytek.speex;

public class SpeexCodec extends Codec {

	@Override
	public int encodeInit(InstanceInfo info, short mode) {
		return Speex.SpeexEncodeInit(info, mode);
	}

	@Override
	public int encodeFini(InstanceInfo info) {
		return Speex.SpeexEncodeFini(info);
	}

	@Override
	public int encode(InstanceInfo info, byte[] sourceBuffer,
			int sourceLength, AudioData data, short level) {
		return Speex.SpeexEncode(info, sourceBuffer, sourceLength, data, level);
	}

	@Override
	public int decodeInit(InstanceInfo info, short mode) {
		return Speex.SpeexDecodeInit(info, mode);
	}

	@Override
	public int decodeFini(InstanceInfo info) {
		return Speex.SpeexDecodeFini(info);
	}

	@Override
	public int decode(InstanceInfo info, byte[] sourceBuffer,
			int sourceLength, AudioData data) {
		return Speex.SpeexDecode(info, sourceBuffer, sourceLength, data);
	}

}
