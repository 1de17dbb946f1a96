/*
 * Wraps a native codec behind the AudioCoder encode and decode API. The constructor reads the
 * parameter string, loads the native library named by lib_name and instantiates the Codec class
 * mapped from lib; create returns null when no codec results. Encoding and decoding are
 * independent sessions, each with its own init flag, instance info, input buffer and reusable
 * result. The first call of a session initializes it, process copies the input and runs the codec,
 * and a call with isLast finalizes it so the next call starts fresh. Creation, encode, decode and
 * destroy all synchronize on AudioCoder.LOCK.
 */
package com.iflytek.speex;

import android.text.TextUtils;

import com.iflytek.params.ParamMap;
import com.iflytek.util.log.Logging;

import java.util.HashMap;
import java.util.Map;

public class AudioCoderImpl extends AudioCoder {
	/**
	 * 默认使用的编解码库名
	 */
    public static final String DEF_LIBRARY = Library.NAME_SPEEX;

    /**
     * 编解码库名
     */
    public static class Library {
        public static final String NAME_SPEEX = "speex";
    }

    /**
     * 加载编解码器
     * 
     * @param lib
     *            库名
     * @param libName
     *            裁剪库名
     */
    private static Codec loadCodec(String lib, String libName) {
        // Returns null when the native library fails to load, or when lib has no entry in
        // codecClasses, which leaves newCodec a null class.
        Codec rc = null;
        // 库加载成功则返回codec实例
        if (loadLibrary(libName)) {
            Class<?> cls = codecClasses.get(lib);
            rc = newCodec(cls);
        }
        return rc;
    }

    /**
     * 库名与类映射表
     */
    private static final Map<String, Class<?>> codecClasses = new HashMap<String, Class<?>>();
    static {
        // 将库名 与库名对应的定义映射
        codecClasses.put(Library.NAME_SPEEX, SpeexCodec.class);
    }

    /**
     * 具体编解码实例
     */
	private Codec codec = null;
    /**
     * 配置参数
     */
	private ParamMap params = new ParamMap();
    /**
     * 音频等级
     */
	private short level = 0;

	/**
	 * The init flag is set after a successful encodeInit and cleared after encodeFini. The
	 * 32768-byte buffer matches the largest length process accepts, and encodeResult is the same
	 * object returned by every encode call; the decode fields below mirror these for decode.
	 */
	private boolean encodeInited = false;
	private Codec.InstanceInfo encodeInfo = new Codec.InstanceInfo();
	private byte[] encodeBuffer = new byte[32768];
	private CoderResult encodeResult = new CoderResult();

	private boolean decodeInited = false;
	private Codec.InstanceInfo decodeInfo = new Codec.InstanceInfo();
	private byte[] decodeBuffer = new byte[32768];
	private CoderResult decodeResult = new CoderResult();

    public AudioCoderImpl(String param) {
        super(param);
        this.params.replaceAll(param);
        // 为参数设置默认值
        String lib = this.params.getOrDefault("lib", DEF_LIBRARY);
        String libName = this.params.get("lib_name");
        this.codec = loadCodec(lib, libName);
        // Narrowed to short and passed to every encode call; it stays 0 when the level parameter
        // is absent.
        this.level = (short) this.params.getInt("level", this.level);
    }

	/**
	 * 创建编解码器
	 * 
	 * @param param
	 *            配置参数
	 */
    public static AudioCoder create(String param) {
        Logging.d("AudioCoder", "Create coder enter,  param: " + param);
        AudioCoder coder = null;
        // If no codec could be made, the instance is dropped and the caller gets null.
        synchronized (AudioCoder.LOCK) {
            AudioCoderImpl impl = new AudioCoderImpl(param);
            if (null != impl.codec) {
                coder = impl;
            }
        }
        Logging.d("AudioCoder", "Create coder leave.");
        return coder;
    }

    /**
     * 创建编解码器实例
     */
    private static Codec newCodec(Class<?> cls) {
        // The class needs a public no-argument constructor. Any reflection failure, or an object
        // that is not a Codec, yields null with only the message logged.
        Codec rc = null;
        try {
            if (null != cls) {
                Object obj = cls.getConstructor().newInstance();
                if (obj != null && obj instanceof Codec) {
                    rc = (Codec) obj;
                }
            } else {
                Logging.e("AudioCoder", "create Codec cls is null !");
            }
        } catch (Exception e) {
            Logging.e("AudioCoder", e.getLocalizedMessage());
        }
        return rc;
    }

    /**
     * Runs before each chunk so that a rejected or failed chunk never returns the previous chunk's
     * buffer or length.
     */
    private static final void resetResult(CoderResult result) {
        result.buffer = null;
        result.error = 0;
        result.length = 0;
        result.offset = 0;
    }

    /**
     * Error 2 means there is no codec. Invalid input gives error 1, or error 0 with an empty
     * result when isLast, so a final empty flush does not count as an error. For example, a
     * 1000-byte buffer with offset 200 and length 900 leaves only 800 bytes and is rejected. Valid
     * input is first copied to the start of the session buffer, because the codec calls take no
     * offset.
     */
    private void process(byte[] buffer, int offset, int length, boolean isLast, boolean isEncode) {
    	Codec.AudioData audioData = new Codec.AudioData(4 * 1024 * 1024);
    	byte[] inData = null;
    	Codec.InstanceInfo info = null;
    	CoderResult result = null;
		if (isEncode) {
			result = encodeResult;
			inData = encodeBuffer;
			info = encodeInfo;
		} else {
			result = decodeResult;
			inData = decodeBuffer;
			info = decodeInfo;
		}
		audioData.reset();
		resetResult(result);
		Logging.d("AudioCoder", "code ,buffer is: " + buffer + " ,length is: " + length + " ,offset is: " + offset + " ,buffer.length : " + (null != buffer ? buffer.length : 0));
		if (null == codec) {
			Logging.e("AudioCoder", "code error: codec is null!");
			result.error = 2;
		} else if (null == buffer || length <= 0 || 32768 < length || offset < 0 || buffer.length - offset < length) {
			if (isLast) {
				result.error = 0;
			} else {
				result.error = 1;
			}
		} else {
			try {
				System.arraycopy(buffer, offset, inData, 0, length);
				Logging.d("AudioCoder", "audioData buffer=" + audioData.dataBuf + ", len="
						+ audioData.dataBuf.length + ", mLevel=" + level);
				if (isEncode) {			
					result.error = codec.encode(info, inData, length, audioData, level);
				} else {
					result.error = codec.decode(info, inData, length, audioData);
				}
				// On a nonzero code, buffer stays null and length stays 0 from the reset.
				if (0 == result.error) {
					result.buffer = audioData.dataBuf;
					result.length = audioData.bufLen;
				}
			} catch (Exception e) {
				Logging.e("AudioCoder","speex code error:" + result.error + " ," + e);
			}			
		}		
    }

    /**
     * 加载库
     * 
     * @param name
     *            库名
     */
    private static boolean loadLibrary(String name) {
        // A null or empty name skips loading and counts as success. UnsatisfiedLinkError is caught
        // along with exceptions, so a missing library becomes a false return instead of a crash.
        boolean rc = true;
        if (!TextUtils.isEmpty(name)) {
            try {
                // 加载代码库
                Logging.d("AudioCoder", "loadLibrary :" + name);
                System.loadLibrary(name);
            } catch (Exception | UnsatisfiedLinkError e) {
                // 代码库加载失败
                rc = false;
                // 日志记录
                Logging.e("AudioCoder", "Load library failed.");

                e.printStackTrace();
            }
        }
        return rc;
    }

    /**
     * 创建默认编码器
     */
    public static AudioCoder createDefault() {
        return create(defaultParams());
    }

    /**
     * 默认参数
     */
    private static String defaultParams() {
        // 默认参数
        ParamMap params = new ParamMap();
        // Uses the speex codec class, mode 1, level 7 and the native library of the same name.
        params.put("lib", "speex");
        params.put("mode", "1");
        params.put("level", "7");
        params.put("lib_name", DEF_LIBRARY);
        return params.toString();
    }

    @Override
    public CoderResult encode(byte[] buffer, int offset, int length, boolean isLast) {
        Logging.d("AudioCoder", "Encode enter, buffer: " + buffer + ", offset: " + offset + ", length: " + length + ", iaLast: " + isLast);
        synchronized(LOCK){
        	try {
        		// Initializes lazily on the first call of a session, with mode defaulting to 0.
        		// Success is judged by encodeInfo.errorCode, while the init return code is stored
        		// in encodeResult.error.
        		if (!encodeInited && null != codec) {
        			short mode = (short)params.getInt("mode", 0);
        			encodeResult.error = codec.encodeInit(encodeInfo, mode);
        			Logging.d("AudioCoder", "encode init ret:" + encodeInfo.errorCode);
        			encodeInited = (encodeInfo.errorCode == 0);
        		}
        		
        		if (encodeInited) process(buffer, offset, length, isLast, true);

        		// A last chunk ends the session, so the next encode call runs encodeInit again for
        		// a new stream.
        		if (isLast && null != codec && encodeInited) {
        			codec.encodeFini(encodeInfo);
        			Logging.d("AudioCoder", "encode fini ret:" + encodeInfo.errorCode);
        			encodeInited = false;
        		}
        	} catch (Exception e) {
        		Logging.e("AudioCoder", "speex code failed");
        	}
        }
		Logging.d("AudioCoder", "Encode leave encode buffer is: " + encodeResult.buffer);
		// Every call overwrites this same object, so callers must read it before encoding again.
		return encodeResult;
    }

	@Override
	public CoderResult decode(byte[] buffer, int offset, int length,
			boolean isLast) {
		Logging.d("AudioCoder", "Decode enter, buffer: " + buffer + ", offset: " + offset + ", length: " + length + ", iaLast: " + isLast);
		synchronized (AudioCoder.LOCK) {
			// Follows the same session lifecycle as encode, using the decode state; here
			// exceptions from the codec reach the caller.
			if (!decodeInited && null != codec) {
				short mode = (short) params.getInt("mode", 0);
				decodeResult.error = codec.decodeInit(decodeInfo, mode);
				Logging.d("AudioCoder", "decode init ret:" + decodeInfo.errorCode);
				decodeInited = (decodeInfo.errorCode == 0);
			}

			if (decodeInited) process(buffer, offset, length, isLast, false);

			if (isLast && null != codec && decodeInited) {
				codec.decodeFini(decodeInfo);
				Logging.d("AudioCoder", "decode fini ret:" + decodeInfo.errorCode);
				decodeInited = false;
			}
		}
		
		Logging.d("AudioCoder", "Decode leave");

		return decodeResult;
	}

    @Override
    public boolean destroy() {
        Logging.d("AudioCoder", "Destroy coder enter");
        // Finalizes any session that is still open, then drops the codec and clears the inherited
        // param field. Always returns true.
        synchronized (AudioCoder.LOCK) {
            if (null != codec) {
                if (encodeInited) {
                    // 释放编码器
                	codec.encodeFini(encodeInfo);
                }
                if (decodeInited) {
                    // 释放解码器
                	codec.decodeFini(decodeInfo);
                }
                this.codec = null;
            }
            param = null;
        }
        Logging.d("AudioCoder", "Destroy coder leave");
        return true;
    }

}
