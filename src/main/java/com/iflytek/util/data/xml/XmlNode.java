package com.iflytek.util.data.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One element of a parsed document: its text and its child elements, grouped by name in document
 * order (elements of one name keep their order within the group).
 */
public class XmlNode {
	private String value = "";
	private final LinkedHashMap<String, List<XmlNode>> children = new LinkedHashMap<String, List<XmlNode>>();

	/** The element's text content; "" when it has none. */
	public String getValue() {
		return value;
	}

	/** Child elements by name; empty for a leaf. */
	public LinkedHashMap<String, List<XmlNode>> getChildren() {
		return children;
	}

	void appendValue(String text) {
		value += text;
	}

	void addChild(String name, XmlNode child) {
		List<XmlNode> list = children.get(name);
		if (null == list) {
			list = new ArrayList<XmlNode>();
			children.put(name, list);
		}
		list.add(child);
	}
}
