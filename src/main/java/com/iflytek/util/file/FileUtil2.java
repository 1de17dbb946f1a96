/*
 * Static file helpers for Android: opening assets, reading files and streams into bytes or text,
 * writing bytes or text, creating files and directories, choosing a free file name, and joining or
 * slicing byte arrays. Many methods swallow I/O exceptions and report failure by returning null or
 * false. Bytes become text and text becomes bytes in the platform default charset.
 */
package com.iflytek.util.file;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StreamCorruptedException;
import java.util.Random;

public final class FileUtil2 {
	/**
	 * Returns null for a null context, an empty name, or an asset that cannot be opened; the
	 * caller must close the stream.
	 */
	public static InputStream openAsset(Context context, String fileName) {
		InputStream inputStream = null;
		if (null != context && !TextUtils.isEmpty(fileName)) {
			try {
				inputStream = context.getAssets().open(fileName);
			} catch (IOException e) {
			}
		}

		return inputStream;
	}

	public static PrintWriter openWriter(File file, boolean append) {
		PrintWriter printWriter = null;
		// Returns null for an existing regular file unless append is true, so it never truncates
		// one. Missing parent directories are created first.
		if (null != file && (!file.exists() || !file.isFile() || append)) {
			File parent = file.getParentFile();
			if (null != parent && !parent.exists()) {
				parent.mkdirs();
			}
			try {
				printWriter = new PrintWriter(new FileOutputStream(file, append));
			} catch (FileNotFoundException e) {
			}
		}

		return printWriter;
	}

	public static String readText(File file) {
		String result = null;
		if (null != file && file.exists() && !file.isDirectory()) {
			byte[] data = readBytes(file);
			if (null != data) {
				result = new String(data);
			}
		}

		return result;
	}

	public static String readTextFile(String fileName) {

		if (TextUtils.isEmpty(fileName)) {
			return null;
		}

		File file = new File(fileName);

		return readText(file);
	}

	/**
	 * Returns prefix when neither prefix+suffix nor prefix+asso exists. Otherwise it tries
	 * prefix-N, where both names must be free. Each round makes 9 attempts, stepping N by a random
	 * 1 to range, and range grows tenfold from 1 to 10^8, so at most 81 candidates are tried
	 * before null is returned. Example: prefix rec with rec.wav taken tries rec-1, rec-2 and so on
	 * up to rec-9 in the first round, since range 1 always steps by one.
	 */
	public static String uniqueFileName(String prefix, String suffix,
			String asso) {
		boolean uniqued = false;
		String fileName = null;

		String filePath = prefix + suffix;
		String filePath2 = prefix + asso;
		if (new File(filePath).exists() || new File(filePath2).exists()) {
			fileName = prefix + "-";
			Random random = new Random(SystemClock.uptimeMillis());
			int number = 1;
			int range = 1;
			int LIMIT = 1000000000;
			while (!uniqued && range < LIMIT) {
				for (int i = 0; i < 9; ++i) {
					String tmp = fileName + number;
					String tPath = tmp + suffix;
					String tPath2 = tmp + asso;
					if (!new File(tPath).exists() && !new File(tPath2).exists()) {
						uniqued = true;
						fileName = tmp;
						break;
					} else {
						number += random.nextInt(range) + 1;
					}
				}
				range *= 10;
			}
		} else {
			uniqued = true;
			fileName = prefix;
		}

		if (!uniqued) {
			fileName = null;
		}

		return fileName;
	}

	/**
	 * Truncates and rewrites destPath, creating parent directories; errors are ignored. destPath
	 * must have a parent directory, because getParentFile is used without a null check.
	 */
	public static void writeBytes(byte[] data, String destPath) {
		FileOutputStream out = null;
		ByteArrayInputStream in = null;

		File destFile = new File(destPath);
		if (!destFile.getParentFile().exists()) {
			destFile.getParentFile().mkdirs();
		}

		try {
			destFile.createNewFile();
			out = new FileOutputStream(destFile);
			in = new ByteArrayInputStream(data);

			byte[] buffer = new byte[8 * 1024];
			int len = 0;

			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}

			out.flush();
		} catch (IOException e) {
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static boolean ensureFile(String dir, String file) {
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		String path = dir + File.separator + file;
		return createFile(path);
	}

	/**
	 * data must be non-null. append is passed on as writeFile's overwrite flag; when append is
	 * false, an existing file is left untouched and false is returned.
	 */
	public static boolean writeText(String data, String destFile, boolean append) {
		return writeFile(destFile, data.getBytes(), false, append);
	}

	/**
	 * Writes only when the file is missing or either flag is set. overwrite is given to
	 * FileOutputStream as its append flag, so overwrite appends, while append alone truncates and
	 * rewrites.
	 */
	public static boolean writeFile(String destFile, byte[] data,
			boolean append, boolean overwrite) {
		boolean result = false;
		if (null != destFile && null != data) {
			File file = new File(destFile);
			if (!file.exists() || append || overwrite) {
				FileOutputStream out = null;
				try {
					file.createNewFile();
					out = new FileOutputStream(file, overwrite);
					out.write(data);
					out.flush();
					result = true;
				} catch (FileNotFoundException e) {
				} catch (StreamCorruptedException e) {
				} catch (IOException e) {
				} finally {
					if (null != out) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Returns null for a null stream or a read error, and an empty array for an empty stream.
	 * closeIn decides whether the input is closed, even after an error.
	 */
	public static byte[] readStream(InputStream in, boolean closeIn) {
		byte[] data = null;
		if (null != in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[8 * 1024];
				int len = 0;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				data = out.toByteArray();
			} catch (IOException e) {
			} finally {
				try {
					out.close();
				} catch (IOException e) {
				}
				if (closeIn) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}

		return data;
	}

	/**
	 * Throws from System.arraycopy when start plus length runs past the end of data.
	 */
	public static byte[] copyRange(byte[] data, int start, int length) {
		byte[] ret = new byte[length];
		System.arraycopy(data, start, ret, 0, length);
		return ret;
	}

	/**
	 * A null first yields a copy of second; second must not be null.
	 */
	public static byte[] concat(byte[] first, byte[] second) {
		byte[] target = null;
		if (null == first) {
			target = new byte[second.length];
			System.arraycopy(second, 0, target, 0, second.length);
		} else {
			target = new byte[first.length + second.length];
			System.arraycopy(first, 0, target, 0, first.length);
			System.arraycopy(second, 0, target, first.length, second.length);
		}
		return target;
	}

	public static String readAsset(Context context, String fileName) {
		byte[] data = readStream(openAsset(context, fileName), true);
		return null == data ? null : new String(data);
	}

	/**
	 * Returns true both when the file is created and when something already exists at the path.
	 */
	public static boolean createFile(String fullPath) {
		File file = new File(fullPath);
		boolean result = false;
		if (!file.exists()) {
			try {
				result = file.createNewFile();
			} catch (IOException e) {
			}
		} else {
			result = true;
		}

		return result;
	}

	public static byte[] readBytes(File file) {
		if (null == file || !file.exists()) {
			return null;
		}

		byte[] data = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			data = readStream(in, true);
		} catch (FileNotFoundException e) {
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		return data;
	}

	/**
	 * Reads in chunks the size of the file and returns null after printing the stack trace on any
	 * I/O error.
	 */
	public static byte[] readFileBytes(String filename) {

		File file = new File(filename);

		FileInputStream inStream = null;
		try {

			inStream = new FileInputStream(file);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream(1000);

			// 空文件时缓冲区至少一个字节，避免 read 一直返回 0
			byte[] buf = new byte[Math.max(1, (int) file.length())];

			int len;
			while ((len = inStream.read(buf)) != -1) {
				outStream.write(buf, 0, len);
			}
			inStream.close();
			outStream.close();
			return outStream.toByteArray();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				inStream.close();
			} catch (IOException e2) {
			}
		}

		return null;
	}

	private static final String[] IMAGE_EXTENSIONS = { "png", "gif", "jpg",
			"ico", "tiff", "tif", "bmp", "dib", "jfif", "jpe", "jpeg" };
}
