/*
 * Checks that the escaping tag turns its buffered body into HTML entities and writes the result to
 * the enclosing writer.
 */
package com.welvinex.awf.web.vc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.servlet.jsp.tagext.BodyTag;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockPageContext;

class XssEscaperTest {

	@Test
	void escapesBodyOnce() throws Exception {
		StringWriter out = new StringWriter();
		MockBodyContent body = new MockBodyContent("<a href=\"x\">&lt;</a>", out);
		XssEscaper tag = new XssEscaper();
		tag.setPageContext(new MockPageContext());
		tag.setBodyContent(body);

		assertEquals(BodyTag.SKIP_BODY, tag.doAfterBody());
		// Flushing pushes anything still buffered in the enclosing writer into out before the
		// comparison.
		body.getEnclosingWriter().flush();
		// The input's own &lt; comes out as &amp;lt;, so existing entities are escaped again
		// rather than kept.
		assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;lt;&lt;/a&gt;", out.toString());
	}
}
