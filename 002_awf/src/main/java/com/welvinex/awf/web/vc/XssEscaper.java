package com.welvinex.awf.web.vc;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspWriter;
import jakarta.servlet.jsp.tagext.BodyContent;
import jakarta.servlet.jsp.tagext.BodyTagSupport;

import java.io.IOException;

/**
 * Replace all occurrence of HTML special characters with the encoded format.
 */
public class XssEscaper extends BodyTagSupport {

    @Override
    public int doAfterBody() throws JspException {
        BodyContent bodycontent = getBodyContent();
        String body = bodycontent.getString();
        if (body != null) {
        	// "&" must be replaced first. Otherwise the "&" inside "&lt;", "&gt;" and "&quot;"
        	// would be escaped again into "&amp;lt;" and so on.
        	body = body.replaceAll("&", "&amp;");
            body = body.replaceAll("<", "&lt;");
            body = body.replaceAll(">", "&gt;");
            body = body.replaceAll("\"", "&quot;");
            try {
                JspWriter out = bodycontent.getEnclosingWriter();
                out.print(body);
            } catch (IOException ie) {
                throw new TagException("Unable to write content to writer. Details: " + ie.getMessage(), ie);
            }
        }
        // The escaped body has already been written to the enclosing writer, so the body is
        // evaluated only once.
        return SKIP_BODY;
    }
}
