package com.welvinex.awf.web.vc;

import jakarta.servlet.jsp.tagext.TagSupport;

/**
 * The page-level tag around the visual components of a page.
 */
public class PageTag extends TagSupport {

	@Override
	public int doStartTag() {
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * @return the URL made absolute against the current request, see
	 *         {@link TagUtils#normalizeUrl(String, jakarta.servlet.jsp.PageContext)}
	 */
	@SuppressWarnings("deprecation")
	public String normalizeUrl(String url) {
		return TagUtils.normalizeUrl(url, pageContext);
	}
}
