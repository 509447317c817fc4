package com.welvinex.awf.web.vc;

import com.welvinex.awf.util.EscapeUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTML attributes in the order they were added; {@link #toString()} renders them as
 * <code> name="value"</code> pairs with HTML-escaped values.
 */
public class HtmlAttributeMap extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, Object> entry : entrySet()) {
			b.append(' ').append(entry.getKey()).append("=\"");
			b.append(EscapeUtils.htmlEscape(String.valueOf(entry.getValue()))).append('"');
		}
		return b.toString();
	}
}
