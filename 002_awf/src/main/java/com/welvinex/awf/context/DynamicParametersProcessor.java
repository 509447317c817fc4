package com.welvinex.awf.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * Parses a message once into static segments and ${key} names, so each formatMessage call only
 * concatenates.
 */
public class DynamicParametersProcessor {

	private static final String PREFIX = "${";

	private static final String SUFFIX = "}";

	private static final String DEFAULT_REPLACEMENT = "";

	private List<String> dynamicParameters;

	private Map<String, Object> dynamicParametersHash;

	private List<String> staticSegments;

	private String originalMessage = "";

	/*
	 * Creates a message processor. Dynamic parameters in the message are
	 * identified by a prefix "${" and a suffix "}". Everything within these
	 * markers is assumed to be a dynamic parameter. The string segments
	 * between parameters are cached.
	 */
	public DynamicParametersProcessor(String message) {
		Assert.notNull(message, "'message' must not be null");
		this.dynamicParameters = new ArrayList<>();
		this.dynamicParametersHash = new HashMap<>();
		this.staticSegments = new ArrayList<>();
		
		// For a null-free but blank message nothing is parsed and originalMessage stays "", so
		// formatMessage returns "" even for whitespace input.
		if (StringUtils.hasText(message)) {
			processMessage(message);	
		}
	}

	private void processMessage(String message) {
		this.originalMessage = message;
		String currentString = message;
		int startIndex = currentString.indexOf(PREFIX);
		int endIndex = currentString.indexOf(SUFFIX, startIndex);
		while (startIndex != -1 && endIndex != -1) {
			String segment = currentString.substring(0, startIndex);
			String key = currentString.substring(startIndex + PREFIX.length(), endIndex);
			// Blank keys such as "${}" are not recorded as parameters; their segment stays in front
			// of the rest, so it joins the next segment.
			if (StringUtils.hasText(key)) {
				dynamicParameters.add(key);
				this.dynamicParametersHash.put(key, Boolean.TRUE);
				this.staticSegments.add(segment);
				segment = "";
			}

			// re-evaluation
			currentString = segment + currentString.substring(endIndex + 1);
			startIndex = currentString.indexOf(PREFIX);
			endIndex = currentString.indexOf(SUFFIX, startIndex);
		}
		// Text after the last parameter becomes one extra segment: "Hello ${name}!" gives segments
		// ["Hello ", "!"] and keys ["name"].
		if (currentString.length() > 0) {
			this.staticSegments.add(currentString);
		}
	}

	public String formatMessage(Map<String, String> parameters) {
		// Without parameters the stored message is returned as is, including an unclosed "${".
		if (this.dynamicParameters.isEmpty()) {
			return this.originalMessage;
		}
		StringBuffer buffer = new StringBuffer("");
		int i = 0;
		for (i = 0; i < this.dynamicParameters.size(); i++) {
			// format: segment-0 + param-0 + segment-1 + param-1 + ...

			String key = this.dynamicParameters.get(i);
			String segment = this.staticSegments.get(i);

			Object value = parameters.get(key);
			// A key with no value in the map formats as an empty string.
			if (value == null) {
				value = DEFAULT_REPLACEMENT;
			}
			buffer.append(segment).append(value);
		}
		// Here i equals the parameter count, so this appends the trailing segment.
		if (this.staticSegments.size() > this.dynamicParameters.size()) {
			buffer.append(this.staticSegments.get(i));
		}
		return buffer.toString();
	}
}
