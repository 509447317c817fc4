package com.welvinex.awf.validation;

/**
 * One argument of a validation message and the position it takes in the message.
 */
public class MessageArgument {

	private final int index;

	private final Object value;

	public MessageArgument(int index, Object value) {
		this.index = index;
		this.value = value;
	}

	public int getIndex() {
		return index;
	}

	public Object getValue() {
		return value;
	}
}
