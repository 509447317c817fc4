package com.welvinex.awf.web.i18n;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Wraps a {@code NumberFormat} so that numbers written with spaces or no-break spaces as grouping
 * ("1 234,5") parse: space characters are left out before the wrapped format parses.
 * Formatting is the wrapped format's.
 */
public class SpacesFriendlyNumberFormat extends NumberFormat {

	private static final long serialVersionUID = 1L;

	private final NumberFormat numberFormat;

	/**
	 * @param numberFormat the wrapped format
	 */
	public SpacesFriendlyNumberFormat(NumberFormat numberFormat) {
		this.numberFormat = numberFormat;
	}

	@Override
	public StringBuffer format(Object number, StringBuffer toAppendTo, FieldPosition pos) {
		return numberFormat.format(number, toAppendTo, pos);
	}

	@Override
	public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
		return numberFormat.format(number, toAppendTo, pos);
	}

	@Override
	public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
		return numberFormat.format(number, toAppendTo, pos);
	}

	@Override
	public Number parse(String source, ParsePosition parsePosition) {
		// origins[i] is the index in source of the i-th kept character
		int start = parsePosition.getIndex();
		StringBuilder text = new StringBuilder();
		int[] origins = new int[source.length() - start + 1];
		for (int i = start; i < source.length(); i++) {
			char c = source.charAt(i);
			if (!Character.isSpaceChar(c)) {
				origins[text.length()] = i;
				text.append(c);
			}
		}
		origins[text.length()] = source.length();

		ParsePosition position = new ParsePosition(0);
		Number result = numberFormat.parse(text.toString(), position);
		if (result == null) {
			parsePosition.setErrorIndex(origins[position.getErrorIndex()]);
		} else {
			parsePosition.setIndex(origins[position.getIndex()]);
		}
		return result;
	}
}
