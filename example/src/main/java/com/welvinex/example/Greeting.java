package com.welvinex.example;

import com.welvinex.awf.context.modules.ModulePublicBean;

/**
 * A module's public bean, exported into the root context.
 */
public class Greeting implements ModulePublicBean {

	private final String text;

	public Greeting(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
