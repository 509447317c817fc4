package com.welvinex.awf.web.vc.container;

import com.welvinex.awf.web.vc.AbstractTemplateTag;

/**
 * A set of tabs: renders its start, the headers its {@link TabTag}s write, the body of the active
 * tab, then its end.
 */
public class TabSetTag extends AbstractTemplateTag {

	private static final String TEMPLATE_NAME = "tabset";

	/** Query parameters added to the href of every tab. */
	private String params;

	/** The rendered body of the active tab. */
	private String bodyString;

	public TabSetTag() {
		setTemplateName(TEMPLATE_NAME);
	}

	@Override
	protected void doInit() {
		super.doInit();
		bodyString = "";
	}

	@Override
	protected void renderStart() {
		writeFragment("start");
	}

	@Override
	protected void renderEnd() {
		writeFragment("headersEnd");
		write(bodyString);
		writeFragment("end");
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public void setBodyString(String bodyString) {
		this.bodyString = bodyString;
	}
}
