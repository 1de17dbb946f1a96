/*
 * Converts nested maps, lists and scalars to an XML tree and back. Writing walks the value depth
 * first through writeValue, which picks the element by runtime type and recurses into map entries
 * and list items. Reading skips to the root element, checks that it is the requested kind, and
 * lets readValue recurse, with nextChild stepping the pull parser from one sibling element to the
 * next. Map keys are written through String.valueOf, so a map read back has String keys: a key of
 * 7 comes back as "7".
 */
package com.iflytek.util.data.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads and writes maps and lists as UTF-8 XML. A map is &lt;map&gt;, a list &lt;list&gt;; each
 * value is one element named by its type (string, int, long, float, double, boolean, null, map,
 * list), with a name attribute holding its key inside a map. Numbers and booleans sit in a value
 * attribute, strings in the element text.
 */
public final class XmlStreamer {
	private static final String UTF8 = "utf-8";
	/**
	 * readValue checks a tag against this list before checking for a value, so an unknown tag is
	 * reported as unknown rather than as missing its value.
	 */
	private static final List<String> SCALARS = Arrays.asList("int", "long", "float", "double", "boolean");

	private XmlStreamer() {
	}

	public static HashMap readMapXml(InputStream in) throws XmlPullParserException, IOException {
		return (HashMap) readDocument(in, "map");
	}

	public static ArrayList readListXml(InputStream in) throws XmlPullParserException, IOException {
		return (ArrayList) readDocument(in, "list");
	}

	public static void writeMapXml(Map map, OutputStream out) throws XmlPullParserException, IOException {
		writeDocument(map, out);
	}

	public static void writeListXml(List list, OutputStream out) throws XmlPullParserException, IOException {
		writeDocument(list, out);
	}

	/**
	 * Both public writers go through here; the stream is flushed at the end but not closed, so the
	 * caller still owns it.
	 */
	private static void writeDocument(Object value, OutputStream out) throws XmlPullParserException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(out, UTF8);
		serializer.startDocument(UTF8, true);
		writeValue(serializer, null, value);
		serializer.endDocument();
		out.flush();
	}

	/**
	 * name is the map key for map entries and null for list items and the root, so only children
	 * of a map carry a name attribute.
	 */
	private static void writeValue(XmlSerializer out, String name, Object value)
			throws XmlPullParserException, IOException {
		String tag;
		if (null == value) {
			tag = "null";
		} else if (value instanceof String) {
			tag = "string";
		} else if (value instanceof Integer) {
			tag = "int";
		} else if (value instanceof Long) {
			tag = "long";
		} else if (value instanceof Float) {
			tag = "float";
		} else if (value instanceof Double) {
			tag = "double";
		} else if (value instanceof Boolean) {
			tag = "boolean";
		} else if (value instanceof Map) {
			tag = "map";
		} else if (value instanceof List) {
			tag = "list";
		} else {
			throw new XmlPullParserException("cannot write a " + value.getClass().getName());
		}
		out.startTag(null, tag);
		if (null != name) {
			out.attribute(null, "name", name);
		}
		if (value instanceof String) {
			out.text((String) value);
		} else if (value instanceof Map) {
			for (Object o : ((Map) value).entrySet()) {
				Map.Entry e = (Map.Entry) o;
				writeValue(out, String.valueOf(e.getKey()), e.getValue());
			}
		} else if (value instanceof List) {
			for (Object item : (List) value) {
				writeValue(out, null, item);
			}
		} else if (null != value) {
			// Scalars are written through toString, which the matching valueOf on the read side
			// parses: 1.5f is written as "1.5" and read back with Float.valueOf.
			out.attribute(null, "value", value.toString());
		}
		out.endTag(null, tag);
	}

	private static Object readDocument(InputStream in, String rootTag) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		int event = parser.next();
		// Skips the events before the root, such as the document start; a document with no element
		// stops at END_DOCUMENT and then fails the check below.
		while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
			event = parser.next();
		}
		if (event != XmlPullParser.START_TAG || !rootTag.equals(parser.getName())) {
			throw new XmlPullParserException("expected <" + rootTag + ">", parser, null);
		}
		// The root tag has just been checked, so the result is a HashMap for "map" and an
		// ArrayList for "list", which keeps the casts in the public readers valid.
		return readValue(parser);
	}

	/** Reads the element the parser is on, through its end tag. */
	private static Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
		String tag = parser.getName();
		// Read now because attributes are only available while the parser is on the start tag;
		// moving on to text or children loses them.
		String value = parser.getAttributeValue(null, "value");
		Object result;
		try {
			if ("string".equals(tag)) {
				// nextText consumes the text and the end tag itself, so this branch returns at
				// once and skips the trailing child check.
				return parser.nextText();
			} else if ("map".equals(tag)) {
				HashMap map = new HashMap();
				while (nextChild(parser)) {
					// If two entries share a name, the later one replaces the earlier.
					String name = parser.getAttributeValue(null, "name");
					if (null == name) {
						throw new XmlPullParserException("map entry without name", parser, null);
					}
					map.put(name, readValue(parser));
				}
				return map;
			} else if ("list".equals(tag)) {
				ArrayList list = new ArrayList();
				while (nextChild(parser)) {
					list.add(readValue(parser));
				}
				return list;
			} else if ("null".equals(tag)) {
				result = null;
			} else if (!SCALARS.contains(tag)) {
				throw new XmlPullParserException("unknown element <" + tag + ">", parser, null);
			} else if (null == value) {
				throw new XmlPullParserException("<" + tag + "> without value", parser, null);
			} else if ("int".equals(tag)) {
				result = Integer.valueOf(value);
			} else if ("long".equals(tag)) {
				result = Long.valueOf(value);
			} else if ("float".equals(tag)) {
				result = Float.valueOf(value);
			} else if ("double".equals(tag)) {
				result = Double.valueOf(value);
			} else if ("true".equals(value) || "false".equals(value)) {
				result = Boolean.valueOf(value);
			} else {
				throw new XmlPullParserException("bad boolean " + value, parser, null);
			}
		} catch (NumberFormatException e) {
			throw new XmlPullParserException("bad number " + value + " in <" + tag + ">", parser, e);
		}
		// Null and scalar elements must be empty: nextChild skips text inside them, but a child
		// element fails.
		if (nextChild(parser)) {
			throw new XmlPullParserException("<" + tag + "> holds an element", parser, null);
		}
		return result;
	}

	/** Moves to the next child start tag (true) or to the current element's end tag (false). */
	private static boolean nextChild(XmlPullParser parser) throws XmlPullParserException, IOException {
		while (true) {
			// Text between elements, including whitespace, is passed over, so pretty-printed input
			// reads the same as compact input.
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				return true;
			} else if (event == XmlPullParser.END_TAG) {
				return false;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", parser, null);
			}
		}
	}
}
