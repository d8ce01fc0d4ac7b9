package org.prilelin.utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the values of an element's child elements. An absent child gives null, 0, 0 and false.
 */
public class NimbleXMLUtils {

	/**
	 * The trimmed text of the first child element named tag, or null when there is none.
	 */
	public static String getTextValue(Element ele, String tag) {
		for (Node n = ele.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && ((Element) n).getTagName().equals(tag))
				return n.getTextContent().trim();
		}
		return null;
	}

	public static int getIntValue(Element ele, String tag) {
		String text = getTextValue(ele, tag);
		return text == null ? 0 : Integer.parseInt(text);
	}

	public static long getLongValue(Element ele, String tag) {
		String text = getTextValue(ele, tag);
		return text == null ? 0 : Long.parseLong(text);
	}

	public static boolean getBooleanValue(Element ele, String tag) {
		return Boolean.parseBoolean(getTextValue(ele, tag));
	}
}
