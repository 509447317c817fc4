/*
 * Binds request parameters into a Form through FormDataBinder after DataBinderUtils registers its
 * default editors plus entity, entity-collection and codebook bindings. Each bind call builds a
 * fresh StaticWebApplicationContext with a cs-CZ date pattern message and stub beans. The entity
 * loader and codebook service build objects straight from the id or code, and the codebook factory
 * maps the name colors to Color. The context is published as the root web context of a mock
 * servlet context before the binder is made, and the binding result is returned so errors can be
 * checked.
 */
package com.welvinex.awf.web.mvc.bind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvinex.awf.codebook.CodebookFactory;
import com.welvinex.awf.codebook.db.CodebookEntity;
import com.welvinex.awf.codebook.db.CodebookService;
import com.welvinex.awf.domain.Entity;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;
import org.springframework.validation.BindingResult;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

class DataBinderUtilsTest {

	private static final Locale CS = Locale.forLanguageTag("cs-CZ");

	/**
	 * Item and Color are records that compare by value, so the tests can assertEquals on what the
	 * stubs create.
	 */
	public record Item(String id) implements Entity<String> {
		@Override
		public String getEntityId() {
			return id;
		}
	}

	public record Color(String code) implements CodebookEntity {
		@Override
		public String getCode() {
			return code;
		}
	}

	public static class Form {
		private Date date;
		private Double amount;
		/**
		 * name starts non-null and items non-empty so that the tests can see both cleared.
		 */
		private String name = "old";
		private Item item;
		private Set<Item> items = Set.of(new Item("9"));
		private Color color;

		public Date getDate() { return date; }
		public void setDate(Date date) { this.date = date; }
		public Double getAmount() { return amount; }
		public void setAmount(Double amount) { this.amount = amount; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Item getItem() { return item; }
		public void setItem(Item item) { this.item = item; }
		public Set<Item> getItems() { return items; }
		public void setItems(Set<Item> items) { this.items = items; }
		public Color getColor() { return color; }
		public void setColor(Color color) { this.color = color; }
	}

	@Test
	void defaultBindingsParseLocalDateAndSpacedNumbersAndBlankToNull() {
		Form form = new Form();
		// The date is read with the pattern d.M.yyyy from the message source. The amount uses a
		// space to group digits and a comma as the decimal separator for cs-CZ, and the blank name
		// becomes null.
		BindingResult result = bind(form, "date", "17.12.2026", "amount", "1 234,5", "name", "  ");
		assertEquals(new GregorianCalendar(2026, 11, 17).getTime(), form.getDate());
		assertEquals(1234.5, form.getAmount());
		assertNull(form.getName());
		assertTrue(!result.hasErrors());

		// A no-break space is accepted as a group separator too, giving 1000.0.
		bind(form, "amount", "1\u00a0000");
		assertEquals(1000.0, form.getAmount());
		// the whole text has to be a number
		assertTrue(bind(new Form(), "amount", "12,5x").hasFieldErrors("amount"));
	}

	@Test
	void entitiesLoadByIdAndMissingCollectionBindsEmpty() {
		Form form = new Form();
		// Each id goes to the stub loader; the two items values build a Set of both items, which
		// replaces the initial one.
		bind(form, "item", "3", "items", "1", "items", "2");
		assertEquals(new Item("3"), form.getItem());
		assertEquals(Set.of(new Item("1"), new Item("2")), form.getItems());

		// An empty id binds null, and items, which is not sent at all, is bound as an empty set
		// instead of keeping its earlier value.
		bind(form, "item", "");
		assertNull(form.getItem());
		assertEquals(Set.of(), form.getItems());
	}

	@Test
	void codebookEntityLoadsByCodeThroughService() {
		Form form = new Form();
		// color was registered under the codebook name colors. The factory maps that name to
		// Color, and the service builds the value from the code red.
		bind(form, "color", "red");
		assertEquals(new Color("red"), form.getColor());
	}

	private static BindingResult bind(Form form, String... params) {
		StaticWebApplicationContext context = new StaticWebApplicationContext();
		// A message under DATE_FORMAT_MESSAGE_CODE in the binding locale supplies the date
		// pattern.
		context.getStaticMessageSource().addMessage(DataBinderUtils.DATE_FORMAT_MESSAGE_CODE, CS, "d.M.yyyy");
		context.getBeanFactory().registerSingleton("entityLoader", new EntityLoader() {
			@Override
			public <T extends Entity<?>> T loadEntity(Class<T> entityClass, String id) {
				return entityClass.cast(new Item(id));
			}
		});
		context.getBeanFactory().registerSingleton("codebookFactory",
				(CodebookFactory) name -> () -> name.equals("colors") ? Color.class : String.class);
		context.getBeanFactory().registerSingleton("codebookService", new CodebookService() {
			@Override
			public <T extends CodebookEntity> T getValueByCode(Class<? extends T> clazz, String code) {
				return clazz.cast(new Color(code));
			}
		});
		MockServletContext servletContext = new MockServletContext();
		context.setServletContext(servletContext);
		context.refresh();
		// Registered as the root context so that code holding only the servlet context can find
		// these beans.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);

		FormDataBinder binder = new FormDataBinder(form, "form", servletContext);
		DataBinderUtils.registerDefaultBindings(binder, context, CS);
		DataBinderUtils.registerEntity(binder, Item.class);
		DataBinderUtils.registerEntityCollection(binder, Set.class, Item.class);
		DataBinderUtils.registerCodebook(binder, "colors", "color");

		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/");
		// params come as name, value pairs; a repeated name adds a further value for that
		// parameter.
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		binder.bind(request);
		return binder.getBindingResult();
	}
}
