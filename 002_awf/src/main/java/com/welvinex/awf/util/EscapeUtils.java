package com.welvinex.awf.util;

import org.springframework.web.util.HtmlUtils;

/**
 * Escaping of texts written into pages.
 */
public final class EscapeUtils {

	private EscapeUtils() {
	}

	/**
	 * Escapes the HTML special characters of the text.
	 * 
	 * @param text the text, may be null
	 * @return the escaped text, null for null
	 */
	public static String htmlEscape(String text) {
		return text == null ? null : HtmlUtils.htmlEscape(text);
	}
}
