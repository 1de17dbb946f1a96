/*
 * Reads and writes INI-style text as maps, either section name to key/value map or one flat
 * key/value map. Each parse overload narrows its input from path to File, InputStream, and finally
 * BufferedReader, and the reader version does the line work. Streams are decoded as UTF-8, and the
 * stream and reader overloads close what they are given. The save methods write "[section]" and
 * "key=value" lines through FileUtil2.openWriter. Failures surface as null or false, not
 * exceptions.
 */
package com.iflytek.util.data;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.util.file.FileUtil2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 本类用来处理Windows INI 格式的文本文件
 */
public final class IniUtils {
	/**
	 * Charset name passed to InputStreamReader when wrapping streams.
	 */
	public static final String FORMAT_UTF8 = "utf-8";

	public static final String PROPERTY_START_TAG = "[";

	public static final String PROPERTY_END_TAG = "]";

	public static final String SEPARATE_TAG = "=";

	public static final int DEFAULT_BUFFER_SIZE = 8192;

	/**
	 * A byte-order mark decodes as this character on the first line. Unless it is stripped, it
	 * becomes part of the first section or key name.
	 */
	public static final String BOM = "\uFEFF";

	private IniUtils() {
	}

	/**
	 * 读取Asset目录下面的ini文件
	 * 
	 * @param context
	 * @param assetIniFile
	 * @return
	 */
	public static HashMap<String, HashMap<String, String>> parseAssertsIni(
			Context context, String assetIniFile) {

		HashMap<String, HashMap<String, String>> result = null;

		InputStream inputStream = null;

		try {
			// A missing asset leaves inputStream null, so parseIni returns null.
			inputStream = context.getAssets().open(assetIniFile);
		} catch (IOException e) {
			// do nothing.
		}

		result = parseIni(inputStream);

		return result;
	}

	/**
	 * 
	 * @param reader
	 *            必须UTF8 编码
	 * @return
	 */
	public static HashMap<String, HashMap<String, String>> parseIni(
			final BufferedReader reader) {

		if (reader == null)
			return null;

		HashMap<String, HashMap<String, String>> iniFileContent = new HashMap<String, HashMap<String, String>>();

		String line = null;
		HashMap<String, String> parseItem = null;

		boolean isFirst = true;

		try {
			while ((line = reader.readLine()) != null) {

				// trim() removes only characters up to U+0020, so a leading U+FEFF survives it and
				// is handled below.
				line = line.trim();

				if (isFirst) {
					if (line.startsWith(BOM)) {
						line = line.substring(1);
					}
					isFirst = false;
				}

				// Only '#' marks a comment. Lines starting with ';' go on to normal parsing.
				if (line.startsWith("#")) {
					continue;
				}

				// "[]" yields an empty name and is ignored, so the following keys land in the
				// previous section. A repeated section name replaces the earlier map and its keys.
				if (line.startsWith(PROPERTY_START_TAG)
						&& line.endsWith(PROPERTY_END_TAG)) {

					String iniItemName = line.substring(1, line.length() - 1);

					if (iniItemName.length() > 0) {
						parseItem = new HashMap<String, String>();
						iniFileContent.put(iniItemName, parseItem);
					}

					continue;
				}

				// The split happens at the first '=', so values may contain '='. For example, "url
				// = a=b" gives key "url" and value "a=b". Pairs before any section header are
				// dropped because parseItem is still null, and a later duplicate key overwrites an
				// earlier one.
				if (line.contains(SEPARATE_TAG)) {

					int pos = line.indexOf(SEPARATE_TAG);

					String lineKey = line.substring(0, pos).trim();

					String lineValue = line.substring(pos + 1).trim();

					if (lineKey.length() > 0 && null != parseItem)
						parseItem.put(lineKey, lineValue);
				}

			}
		} catch (IOException e) {
			// A read error discards everything parsed so far. The finally block still closes the
			// reader.
			return null;

		} finally {
			try {
				// The caller's reader is always closed here, so it cannot be reused afterwards.
				reader.close();
			} catch (IOException e) {
				// do nothing.
			}
		}

		return iniFileContent;
	}

	public static HashMap<String, HashMap<String, String>> parseIni(File file) {

		if (null == file || !file.exists() || !file.isFile()) {
			return null;
		}

		HashMap<String, HashMap<String, String>> result = null;

		try {
			// The FileInputStream opened here is closed by the InputStream overload's finally
			// block.
			result = parseIni(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			// do nothing.
		}

		return result;
	}

	/**
	 * 必须UTF8 编码 Inputstream
	 * 
	 * @param inputStream
	 * @return
	 */
	public static HashMap<String, HashMap<String, String>> parseIni(
			InputStream inputStream) {

		HashMap<String, HashMap<String, String>> iniFileContent = null;

		if (null == inputStream) {
			return iniFileContent;
		}

		BufferedReader reader = null;
		InputStreamReader fileReader = null;

		try {
			// UnsupportedEncodingException is an IOException, which is the only error the catch
			// below can see here, because parseIni(reader) swallows its own read errors.
			fileReader = new InputStreamReader(inputStream, FORMAT_UTF8);
			reader = new BufferedReader(fileReader, DEFAULT_BUFFER_SIZE);

			iniFileContent = parseIni(reader);

		} catch (IOException e) {

			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
					// do nothing.
				}

			}

			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e1) {
					// do nothing.
				}

			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e1) {
					// do nothing.
				}
			}

			return iniFileContent;

		} finally {
			// Runs on success too, so the stream passed in is always closed when this method
			// returns.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// do nothing.
				}

			}

			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					// do nothing.
				}

			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// do nothing.
				}
			}

		}

		return iniFileContent;

	}

	public static HashMap<String, HashMap<String, String>> parseIni(
			String iniPath) {
		if (TextUtils.isEmpty(iniPath)) {
			return null;
		}

		return parseIni(new File(iniPath));
	}

	/**
	 * Uses the same BOM, comment and first-'=' rules as parseIni but keeps no sections. Every pair
	 * goes into one map, and a "[name]" line without '=' is simply skipped.
	 */
	public static HashMap<String, String> parseKeyValueIni(BufferedReader reader) {

		if (reader == null) {
			return null;
		}

		HashMap<String, String> result = new HashMap<String, String>();

		String line = null;

		boolean isFirstLine = true;

		try {
			while ((line = reader.readLine()) != null) {

				line = line.trim();

				if (isFirstLine) {
					if (line.startsWith(BOM)) {
						line = line.substring(1);
					}
					isFirstLine = false;
				}

				if (line.startsWith("#")) {
					continue;
				} else if (line.contains(SEPARATE_TAG)) {

					int pos = line.indexOf(SEPARATE_TAG);

					String lineKey = line.substring(0, pos).trim();

					String lineValue = line.substring(pos + 1).trim();

					if (lineKey.length() > 0 && null != result)
						result.put(lineKey, lineValue);
				}
			}
		} catch (IOException e) {
			// A read error discards partial results and returns null. The reader is still closed
			// in finally.
			result = null;
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// do nothing.
			}
		}

		return result;
	}

	public static HashMap<String, String> parseKeyValueIni(File iniFile) {

		HashMap<String, String> result = null;

		if (iniFile == null || !iniFile.exists() || !iniFile.isFile()) {
			return result;
		}

		try {
			// The stream opened here is closed by the InputStream overload.
			result = parseKeyValueIni(new FileInputStream(iniFile));
		} catch (FileNotFoundException e) {
			// do nothing
		}

		return result;
	}

	public static HashMap<String, String> parseKeyValueIni(
			InputStream inputStream) {
		HashMap<String, String> result = null;

		if (inputStream == null) {
			return result;
		}

		BufferedReader reader = null;
		InputStreamReader iniInputReader = null;

		try {
			iniInputReader = new InputStreamReader(inputStream, FORMAT_UTF8);
			// Wraps the stream as UTF-8. Any read error is caught by parseKeyValueIni(reader), so
			// the catch below only sees an encoding failure.
			reader = new BufferedReader(iniInputReader, DEFAULT_BUFFER_SIZE);

			result = parseKeyValueIni(reader);

		} catch (IOException e) {

			if (reader != null) {

				try {
					reader.close();
				} catch (IOException e1) {
					// do nothing.
				}

			}

			if (iniInputReader != null) {

				try {
					iniInputReader.close();
				} catch (IOException e1) {
					// do nothing.
				}

			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e1) {
					// do nothing.
				}
			}

			return result;
		} finally {

			if (reader != null) {

				try {
					reader.close();
				} catch (IOException e) {
					// do nothing.
				}

			}

			if (iniInputReader != null) {

				try {
					iniInputReader.close();
				} catch (IOException e) {
					// do nothing.
				}

			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// do nothing.
				}
			}

		}

		return result;
	}

	public static HashMap<String, String> parseKeyValueIni(String iniPath) {

		if (iniPath == null || TextUtils.isEmpty(iniPath)) {
			return null;
		}

		return parseKeyValueIni(new File(iniPath));

	}

	/**
	 * Writes each section as a "[key]" line followed by its "k=v" lines, in HashMap iteration
	 * order rather than input order. isAppend goes to FileUtil2.openWriter, and true keeps
	 * existing file content.
	 */
	public static boolean saveHashMapIni(
			HashMap<String, HashMap<String, String>> iniContent, File iniFile,
			boolean isAppend) {

		boolean result = false;

		// Null or empty content returns false without opening the file.
		if (iniContent == null || iniContent.size() == 0 || iniFile == null) {
			return result;
		}

		PrintWriter writer = FileUtil2.openWriter(iniFile, isAppend);

		if (writer == null) {
			return result;
		}

		HashMap<String, String> item = null;

		StringBuilder wStr = new StringBuilder();

		for (Map.Entry<String, HashMap<String, String>> section : iniContent
				.entrySet()) {

			wStr.delete(0, wStr.length());
			wStr.append("[").append(section.getKey()).append("]");
			writer.println(wStr.toString());

			item = section.getValue();

			// A null value is written as the literal text null, via StringBuilder.append.
			for (Map.Entry<String, String> entry : item.entrySet()) {

				wStr.delete(0, wStr.length());
				wStr.append(entry.getKey()).append("=")
						.append(entry.getValue());

				writer.println(wStr.toString());
			}

		}

		writer.flush();
		// PrintWriter does not throw on write errors and checkError is not called, so true means
		// only that every line was handed to the writer.
		writer.close();

		result = true;

		return result;

	}

	public static boolean saveHashMapIni(
			HashMap<String, HashMap<String, String>> iniContent,
			String iniFilePath, boolean isAppend) {
		boolean result = false;

		if (TextUtils.isEmpty(iniFilePath)) {
			return result;
		}

		File iniFile = new File(iniFilePath);

		// Returns false for a null or empty path before building a File.
		result = saveHashMapIni(iniContent, iniFile, isAppend);

		return result;

	}

	/**
	 * Writes one "k=v" line per entry with no section header, in the map's iteration order.
	 */
	public static boolean saveKeyValueIni(Map<String, String> iniContent,
			File iniFile, boolean isAppend) {

		boolean result = false;

		if (iniContent == null || iniContent.size() == 0 || iniFile == null) {
			return result;
		}

		PrintWriter writer = FileUtil2.openWriter(iniFile, isAppend);

		if (writer == null) {
			return result;
		}

		StringBuilder wStr = new StringBuilder();

		for (Map.Entry<String, String> entry : iniContent.entrySet()) {

			wStr.delete(0, wStr.length());
			wStr.append(entry.getKey()).append("=")
					.append(entry.getValue());

			writer.println(wStr.toString());
		}

		writer.flush();
		writer.close();

		result = true;

		return result;

	}

	public static boolean saveKeyValueIni(Map<String, String> iniContent,
			String iniFilePath, boolean isAppend) {

		boolean result = false;

		if (iniContent == null || iniContent.size() == 0
				|| TextUtils.isEmpty(iniFilePath)) {
			return result;
		}

		result = saveKeyValueIni(iniContent, new File(iniFilePath), isAppend);

		return result;

	}
}
