package com.welvinex.awf.web;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.http.HttpServletRequest;

/**
 * Helpers for URLs and requests.
 */
public final class WebUtils {

	private WebUtils() {
	}

	/**
	 * Appends the URL-encoded <code>name=value</code>; a String[] value gives one
	 * pair per element, joined by <code>&amp;</code>.
	 * 
	 * @param buf the buffer to append to
	 * @param name the parameter name
	 * @param value the value, a String[] or any object
	 */
	public static void encodeParameter(StringBuilder buf, String name, Object value) {
		Object[] values = value instanceof String[] ? (String[]) value : new Object[] { value };
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				buf.append('&');
			}
			buf.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=');
			if (values[i] != null) {
				buf.append(URLEncoder.encode(values[i].toString(), StandardCharsets.UTF_8));
			}
		}
	}

	/**
	 * @param request the request
	 * @return the URI that the client asked for, also inside a forward
	 */
	public static String getOriginalRequestUri(HttpServletRequest request) {
		String uri = (String) request.getAttribute(RequestDispatcher.FORWARD_REQUEST_URI);
		return uri != null ? uri : request.getRequestURI();
	}
}
