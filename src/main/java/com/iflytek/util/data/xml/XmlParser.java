/*
 * Walks the pull-parser events once while keeping a stack of open elements. A start tag creates a
 * node, attaches it by name under the top of the stack (or makes it the root when the stack is
 * empty), and pushes it. An end tag pops the stack.
 */
package com.iflytek.util.data.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses XML text into a tree of XmlNode. Attributes are not kept.
 */
public final class XmlParser {
	private final XmlNode root;

	private XmlParser(XmlNode root) {
		this.root = root;
	}

	/** The document element. */
	public XmlNode getRoot() {
		return root;
	}

	/** Parses text; malformed XML or text without an element throws XmlPullParserException. */
	public static XmlParser parse(String text) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(text));
		XmlNode root = null;
		ArrayDeque<XmlNode> open = new ArrayDeque<XmlNode>();
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				XmlNode node = new XmlNode();
				// The stack is empty only at the first start tag, so that element becomes the
				// root.
				if (open.isEmpty()) {
					root = node;
				} else {
					open.peek().addChild(parser.getName(), node);
				}
				open.push(node);
			} else if (event == XmlPullParser.END_TAG) {
				open.pop();
			} else if (event == XmlPullParser.TEXT && !open.isEmpty()) {
				// Text outside any element is dropped. All text pieces of one element are joined,
				// so <a>x<b/>y</a> gives a the value "xy".
				open.peek().appendValue(parser.getText());
			}
		}
		if (null == root) {
			throw new XmlPullParserException("no element in document");
		}
		return new XmlParser(root);
	}
}
