/*
 * Renders the visual component tags as a JSP page would, using a mock page context over a request
 * that carries a userForm bean and its binding errors. setUp loads validation-context.xml into a
 * web context registered as root, adds English messages to its StaticMessageSource, and configures
 * a resource-bundle template factory with the default template basenames. Each test builds tags
 * with tag() and nests them through their parents. It drives doStartTag, the body and doEndTag
 * through run(), and reads only the output written since the previous read through out().
 */
package com.welvinex.awf.web.vc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvinex.awf.security.ticket.FormProtector;
import com.welvinex.awf.web.vc.container.TabSetTag;
import com.welvinex.awf.web.vc.container.TabTag;
import com.welvinex.awf.web.vc.form.FormTag;
import com.welvinex.awf.web.vc.form.SubmitTag;
import com.welvinex.awf.web.vc.form.input.FileTag;
import com.welvinex.awf.web.vc.form.input.InputTag;
import com.welvinex.awf.web.vc.form.select.SelectTag;
import com.welvinex.awf.web.vc.templates.ResourceBundleTagTemplateFactory;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.jsp.tagext.BodyTag;
import jakarta.servlet.jsp.tagext.Tag;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.BindingResult;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * The tags rendered with the default templates, as a JSP page nests them.
 */
class VisualComponentTagsTest {

	/**
	 * Serves both as the form bean and as the item type of the selects: name gives the option
	 * label and country the value.
	 */
	public static class User {
		private final String name;
		private final String country;

		public User(String name, String country) {
			this.name = name;
			this.country = country;
		}

		public String getName() {
			return name;
		}

		public String getCountry() {
			return country;
		}
	}

	/**
	 * DE is the bound country of the form bean, so Germany is the option expected to be selected.
	 */
	private static final List<User> COUNTRIES = List.of(new User("Germany", "DE"), new User("France", "FR"));

	private MockServletContext servletContext = new MockServletContext();
	private MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "GET", "/app/orders.do");
	private MockHttpServletResponse response = new MockHttpServletResponse();
	private MockPageContext pageContext;
	/**
	 * The length of response content already returned by out(), so each call yields only the newly
	 * written part.
	 */
	private int mark;

	@BeforeEach
	void setUp() {
		// the validator "userForm" gives the name field client-side rules
		XmlWebApplicationContext wac = new XmlWebApplicationContext();
		wac.setServletContext(servletContext);
		wac.setConfigLocation("classpath:validation-context.xml");
		wac.refresh();
		// The context defines a StaticMessageSource bean, so labels added here resolve through it.
		StaticMessageSource messages = wac.getBean(StaticMessageSource.class);
		messages.addMessage("userForm.name.label", Locale.ENGLISH, "Name");
		messages.addMessage("tab.orders", Locale.ENGLISH, "Orders");
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, wac);
		ResourceBundleTagTemplateFactory factory = new ResourceBundleTagTemplateFactory();
		String[] basenames = {"form", "input", "file", "select", "submit", "tab", "tabset"};
		for (int i = 0; i < basenames.length; i++) {
			// Bare names are turned into classpath locations under the templates package.
			basenames[i] = "classpath:com/welvinex/awf/web/vc/templates/" + basenames[i];
		}
		factory.setBasenames(basenames);
		factory.setServletContext(servletContext);

		request.setContextPath("/app");
		// The name contains an ampersand so the tests can see it escaped in the value attribute.
		User user = new User("Ann & Bob", "DE");
		BindingResult errors = new BeanPropertyBindingResult(user, "userForm");
		// An error on name with code bad and a default message; the form writes that message after
		// the input.
		errors.rejectValue("name", "bad", "Name is bad");
		request.setAttribute("userForm", user);
		// The key is BindingResult.MODEL_KEY_PREFIX plus the form name, the key Spring MVC uses,
		// so tags bound to userForm find these errors.
		request.setAttribute(BindingResult.MODEL_KEY_PREFIX + "userForm", errors);
		pageContext = new MockPageContext(servletContext, request, response);
	}

	/**
	 * Gives a tag the shared page context and its enclosing tag; a null parent makes it a
	 * top-level tag.
	 */
	private <T extends Tag> T tag(T tag, Tag parent) {
		tag.setPageContext(pageContext);
		tag.setParent(parent);
		return tag;
	}

	interface Body {
		void accept(Tag parent) throws Exception;
	}

	/** Runs the tag, its body and its end; returns what it wrote. */
	private String run(Tag tag, Body body) throws Exception {
		// The body runs only when the tag asks for it, as in a JSP, while doEndTag runs in every
		// case.
		if (tag.doStartTag() != Tag.SKIP_BODY) {
			body.accept(tag);
		}
		tag.doEndTag();
		return out();
	}

	/**
	 * Flush first, because the page writer buffers text before the response sees it.
	 */
	private String out() throws Exception {
		pageContext.getOut().flush();
		String all = response.getContentAsString();
		String result = all.substring(mark);
		mark = all.length();
		return result;
	}

	/**
	 * A form bound to userForm with a fixed id and action, which the tests compare in the opening
	 * tag.
	 */
	private FormTag form() {
		FormTag form = tag(new FormTag(), null);
		form.setCommandName("userForm");
		form.setAction("/app/save");
		form.setId("f");
		return form;
	}

	private SelectTag select(FormTag form, List<User> items) {
		SelectTag select = tag(new SelectTag(), form);
		select.setPath("country");
		select.setId("c");
		select.setItems(items);
		select.setItemValue("country");
		select.setItemLabel("name");
		return select;
	}

	/** Runs a nested tag without a body. */
	private void run(Tag tag) throws Exception {
		tag.doStartTag();
		tag.doEndTag();
	}

	@Test
	void formWithBoundInputShowsValueLabelAndFieldError() throws Exception {
		FormTag form = form();
		String html = run(form, f -> {
			InputTag input = tag(new InputTag(), f);
			input.setPath("name");
			input.setCssClass("wide");
			input.setPlaceholder("Type <it>");
			run(input);
		});
		// The label text comes from the userForm.name.label message and points to the generated id
		// id1. The value is escaped, and the class lists the name field's client-side rule classes
		// after wide. data-rules holds the rule expression, and the placeholder is escaped.
		assertTrue(html.startsWith("<form id=\"f\" action=\"/app/save\" method=\"post\">"
				+ "<label for=\"id1\">Name</label><input type=\"text\" id=\"id1\" name=\"name\" value=\"Ann &amp; Bob\""
				+ " class=\"wide required nospaces strlen\" maxlength=\"255\" data-rules=\"required:{},nospaces:{},strlen:{max:5}\""
				+ " placeholder=\"Type &lt;it&gt;\""), html);
		// The field error message follows the input, still inside the form.
		assertTrue(html.endsWith("/><span class=\"error\">Name is bad</span></form>"), html);
	}

	@Test
	void selectFromCollectionSelectsBoundValue() throws Exception {
		String html = run(form(), f -> run(select((FormTag) f, COUNTRIES)));
		// DE matches the bound country, so only its option is selected. Option ids join the select
		// id and the value with an underscore. class and data-rules are empty because country has
		// no rules.
		assertTrue(html.contains("<select id=\"c\" name=\"country\" class=\"\" data-rules=\"\">"
				+ "<option id=\"c_DE\" value=\"DE\" selected=\"selected\">Germany</option>"
				+ "<option id=\"c_FR\" value=\"FR\">France</option></select></form>"), html);
	}

	@Test
	void fileInput() throws Exception {
		String html = run(form(), f -> {
			FileTag file = tag(new FileTag(), f);
			file.setPath("country");
			file.setMultiple("true");
			file.setAccept("image/*");
			run(file);
		});
		// No id was set, so the generated id1 is used, and multiple true is written as
		// multiple="multiple".
		assertTrue(html.contains("<input type=\"file\" id=\"id1\" name=\"country\" accept=\"image/*\" class=\"\""
				+ " data-rules=\"\" multiple=\"multiple\" />"), html);
	}

	@Test
	void submitCarriesActionAndParameterInItsName() throws Exception {
		SubmitTag submit = tag(new SubmitTag(), null);
		submit.setId("save");
		submit.setLabel("Save");
		submit.setAction("save");
		submit.setParamName("id");
		submit.setParamValue("7");
		// The action and parameter go into the button's name after btn.submit, with the ampersand
		// escaped in the attribute; the button id is the given id plus _button.
		assertEquals("<button type=\"submit\" id=\"save_button\" name=\"btn.submit=action=save&amp;id=7\" class=\"\">"
				+ "Save</button>", run(submit, t -> { }));
	}

	@Test
	void tabSetWritesHeadersThenActiveBody() throws Exception {
		// The tab sets are nested in a started PageTag.
		PageTag page = tag(new PageTag(), null);
		page.doStartTag();
		TabSetTag tabSet = tag(new TabSetTag(), page);
		tabSet.setId("ts");
		tabSet.setParams("x=1");
		// orders is created outside the body so that the second tab set can reuse the same tag.
		TabTag orders = tag(new TabTag(), tabSet);
		String html = run(tabSet, set -> {
			TabTag items = tag(new TabTag(), set);
			items.setId("items");
			items.setHref("/items.do");
			items.setTitle("Items");
			run(items);
			orders.setId("orders");
			orders.setHref("/orders.do?y=2");
			orders.setKey("tab.orders");
			orders.setCounter("3");
			// A tab with a body asks for buffering, and the test then hands it body content as the
			// JSP runtime would.
			assertEquals(BodyTag.EVAL_BODY_BUFFERED, orders.doStartTag());
			orders.setBodyContent(new MockBodyContent("<p>list</p>", response));
			orders.doEndTag();
		});
		// The tab set's params x=1 are appended to each tab's href after any query of its own, and
		// the href is made absolute under the context path. Orders is marked active, its body is
		// the one written, and the query parameters y and x are echoed as hidden inputs. Its title
		// comes from the tab.orders message, and items had no counter, so its span is empty.
		assertEquals("<div id=\"ts\" class=\"tabset\"><ul class=\"tabs\">"
				+ "<li id=\"items_tab\"><a href=\"http://localhost/app/items.do?x=1\">Items</a><span class=\"counter\"></span></li>"
				+ "<li id=\"orders_tab\" class=\"active\"><a href=\"http://localhost/app/orders.do?y=2&amp;x=1\">Orders</a>"
				+ "<span class=\"counter\">3</span></li></ul>"
				+ "<input type=\"hidden\" name=\"y\" value=\"2\"/><input type=\"hidden\" name=\"x\" value=\"1\"/>"
				+ "<div class=\"tabBody\"><p>list</p></div></div>", html);

		// the same tag in a tab set without params, its query holding a slash
		TabSetTag plain = tag(new TabSetTag(), page);
		plain.setId("ts2");
		html = run(plain, set -> {
			// Moving orders under the new set keeps its id, key and counter; only the href
			// changes.
			orders.setParent(set);
			orders.setHref("/orders.do?back=/items.do");
			assertEquals(BodyTag.EVAL_BODY_BUFFERED, orders.doStartTag());
			orders.setBodyContent(new MockBodyContent("<p>list</p>", response));
			orders.doEndTag();
		});
		// Without params the href is unchanged, the slash in the query stays as it is, and no
		// hidden inputs are written.
		assertEquals("<div id=\"ts2\" class=\"tabset\"><ul class=\"tabs\">"
				+ "<li id=\"orders_tab\" class=\"active\"><a href=\"http://localhost/app/orders.do?back=/items.do\">Orders</a>"
				+ "<span class=\"counter\">3</span></li></ul><div class=\"tabBody\"><p>list</p></div></div>", html);
	}

	@Test
	void disabledReadOnlyHiddenAndEmptySelects() throws Exception {
		FormTag form = form();
		// The form is started by hand and its opening text discarded, so each select's output can
		// be read on its own.
		form.doStartTag();
		out();
		SelectTag disabled = select(form, COUNTRIES);
		disabled.setDisabled(true);
		// Disabled marks the select and each of its options.
		assertTrue(run(disabled, t -> { }).endsWith(" disabled=\"disabled\">"
				+ "<option id=\"c_DE\" value=\"DE\" selected=\"selected\" disabled=\"disabled\">Germany</option>"
				+ "<option id=\"c_FR\" value=\"FR\" disabled=\"disabled\">France</option></select>"));
		SelectTag readOnly = select(form, COUNTRIES);
		readOnly.setReadOnly(true);
		String html = run(readOnly, t -> { });
		// A read-only select shows the selected label as text plus a hidden field carrying the
		// value, and writes no other option.
		assertTrue(html.endsWith("\"><span>Germany</span><input type=\"hidden\" name=\"country\" value=\"DE\"/></span>"), html);
		assertFalse(html.contains("France"), html);
		SelectTag hidden = select(form, COUNTRIES);
		hidden.setHidden(true);
		// A hidden select writes only a hidden input with the select's id and the bound value.
		assertEquals("<input type=\"hidden\" id=\"c\" name=\"country\" value=\"DE\"/>", run(hidden, t -> { }));
		// the start fragment held back is dropped when there are no options
		assertEquals("<span id=\"c\">???userForm.country.noOptions???</span>", run(select(form, List.of()), t -> { }));
		// the value of the disabled select is submitted through a hidden field of the form
		form.doEndTag();
		// Just one field is written, for the one disabled select.
		assertEquals("<input type=\"hidden\" name=\"country\" value=\"DE\"/></form>", out());
	}

	@Test
	void formChecksMethodAndAddsTicketOfFormProtector() throws Exception {
		FormTag form = tag(new FormTag(), null);
		// put is refused with TagException, while GET is accepted and written as given.
		assertThrows(TagException.class, () -> form.setMethod("put"));
		form.setMethod("GET");
		// With a FormProtector under formProtector in the servlet context, the form adds a hidden
		// ticket input named by its protection code.
		servletContext.setAttribute("formProtector", new FormProtector() {
			@Override
			public String issueFormTicket() {
				return "T-1";
			}

			@Override
			public String getFormProtectionCode() {
				return "_ticket";
			}
		});
		// On a forwarded request with no action set, the form posts to the original URI taken from
		// the forward attribute.
		request.setAttribute(RequestDispatcher.FORWARD_REQUEST_URI, "/app/orig.do");
		// No id was given, so the generated id1 is used.
		assertEquals("<form id=\"id1\" action=\"/app/orig.do\" method=\"GET\">"
				+ "<input type=\"hidden\" name=\"_ticket\" value=\"T-1\"/></form>", run(form, t -> { }));
	}
}
