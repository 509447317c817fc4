/*
 * Renders a definition's template by including the resource at its path through the servlet
 * container's request dispatcher.
 */
package com.welvinex.awf.web.view.templating.servlet;

import com.welvinex.awf.web.view.templating.AbstractDefinitionProcessor;
import com.welvinex.awf.web.view.templating.ProcessingContext;

import jakarta.servlet.ServletException;

import java.io.IOException;

/**
 * Renders the template by including it through the servlet container.
 */
public class InternalDefinitionProcessor extends AbstractDefinitionProcessor {

	@Override
	protected void renderTemplate(String path, ProcessingContext processingCtx) throws ServletException, IOException {
		// include, unlike forward, leaves the response open, so output written before and after
		// the template stays in one response; a relative path is resolved against the current
		// request.
		processingCtx.getRequest().getRequestDispatcher(path)
				.include(processingCtx.getRequest(), processingCtx.getResponse());
	}
}
