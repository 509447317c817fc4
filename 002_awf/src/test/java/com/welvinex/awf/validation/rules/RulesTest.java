/*
 * Tests the validation rules one by one: configuring bounds and calling init, which rejects
 * missing, reversed, unparsable or overflowing bounds; validating values, where empty input often
 * passes and unsupported types throw; and the message code, message arguments and JavaScript
 * expression each rule reports, plus nested and property-comparing rules run against a
 * ValidationContext.
 */
package com.welvinex.awf.validation.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvinex.awf.validation.MessageArgument;
import com.welvinex.awf.validation.ValidationContext;
import com.welvinex.awf.validation.ValidationException;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RulesTest {

	/**
	 * Shared context without a command, used only to resolve message arguments.
	 */
	private static final ValidationContext CTX = context(null);

	public static class Bean {
		private final Object a;
		private final Bean inner;
		Bean(Object a, Bean inner) { this.a = a; this.inner = inner; }
		public Object getA() { return a; }
		public Bean getInner() { return inner; }
	}

	private static ValidationContext context(Object command) {
		// The resolver returns "L:" plus the code, so the label of field a appears as "L:f.a",
		// built from the context's "f" and the field name.
		return new ValidationContext(command, "f", (code, args, locale) -> "L:" + code, Locale.ROOT);
	}

	private static List<Object> args(AbstractSimpleRule rule) {
		// Reduces the rule's message arguments to their values.
		return rule.getMessageArgs(CTX).stream().map(MessageArgument::getValue).collect(Collectors.toList());
	}

	/**
	 * Every rule built this way validates field a.
	 */
	private static <T extends AbstractSimpleRule> T rule(T rule, String name) {
		rule.setName(name);
		rule.setField("a");
		return rule;
	}

	private static GregorianCalendar day(int year, int month, int day, int hour, int minute) {
		// Takes a 1-based month and converts it to Calendar's 0-based month.
		return new GregorianCalendar(year, month - 1, day, hour, minute);
	}

	@Test
	void dateRule() {
		DateRule rule = rule(new DateRule(), "date");
		// The default format parses dd.MM.yyyy strings such as "01.01.2020".
		rule.setMinDate("01.01.2020");
		rule.setMaxDate("31.12.2020");
		rule.init();
		assertTrue(rule.validateValue(day(2020, 1, 1, 0, 0).getTime()));
		// Both Date and Calendar values are accepted, and the max day counts up to 23:59.
		assertTrue(rule.validateValue(day(2020, 12, 31, 23, 59)));
		assertFalse(rule.validateValue(day(2019, 12, 31, 23, 59).getTime()));
		assertFalse(rule.validateValue(day(2021, 1, 1, 0, 0)));
		// doValidate lets an empty string pass, while validateValue rejects a String value
		// outright.
		assertTrue(rule.doValidate(""));
		assertThrows(ValidationException.class, () -> rule.validateValue("01.01.2020"));
		// With both bounds set, the between message is used, and its arguments are the label, then
		// min and max as configured strings.
		assertEquals("validation.date.between.message", rule.getDefaultMessage());
		assertEquals(Arrays.asList("L:f.a", "01.01.2020", "31.12.2020"), args(rule));

		DateRule iso = rule(new DateRule(), "date");
		iso.setMinDate("2020-06-01");
		iso.setDateFormat("yyyy-MM-dd");
		iso.init();
		// The config map keeps the min string in the given pattern, and with only a min the min
		// message is used.
		assertEquals("2020-06-01", iso.getConfigMap().get("min"));
		assertEquals("validation.date.min.message", iso.getDefaultMessage());

		DateRule relative = rule(new DateRule(), "date");
		// With daysBefore 10, today passes and eleven days ago fails.
		relative.setDaysBefore(10);
		relative.init();
		Calendar elevenDaysAgo = Calendar.getInstance();
		elevenDaysAgo.add(Calendar.DAY_OF_MONTH, -11);
		assertTrue(relative.validateValue(Calendar.getInstance()));
		assertFalse(relative.validateValue(elevenDaysAgo));
		// The fourth argument is the day count as the string "10".
		assertEquals("10", args(relative).get(3));

		DateRule byDate = rule(new DateRule(), "date");
		// Date bounds at noon still let midnight on the first day pass, so only the day is
		// compared.
		byDate.setMinDate(day(2020, 1, 1, 12, 0).getTime());
		byDate.setMaxDate(day(2020, 12, 31, 12, 0).getTime());
		byDate.init();
		assertTrue(byDate.validateValue(day(2020, 1, 1, 0, 0)));
		assertFalse(byDate.validateValue(day(2021, 1, 1, 0, 0)));

		// init fails when no bound at all is set.
		assertThrows(ValidationException.class, () -> rule(new DateRule(), "date").init());
		DateRule reversed = rule(new DateRule(), "date");
		reversed.setMinDate("02.01.2020");
		reversed.setMaxDate("01.01.2020");
		assertThrows(ValidationException.class, reversed::init);
		DateRule unparsable = rule(new DateRule(), "date");
		unparsable.setMaxDate("2020/01/01");
		// "2020/01/01" does not match the default pattern, so init fails.
		assertThrows(ValidationException.class, unparsable::init);
		DateRule badFormat = rule(new DateRule(), "date");
		badFormat.setMinDate("01.01.2020");
		badFormat.setDateFormat("qq");
		// init fails on a pattern the date formatter rejects.
		assertThrows(ValidationException.class, badFormat::init);
	}

	@Test
	void timeRule() {
		TimeRule rule = rule(new TimeRule(), "time");
		rule.setMinTime("08:00");
		rule.setMaxTime("17:00");
		rule.init();
		assertTrue(rule.validateValue("08:00"));
		// Only the time of day counts: 17:00 on any date passes, and 17:01 fails.
		assertTrue(rule.validateValue(day(2000, 1, 1, 17, 0)));
		assertFalse(rule.validateValue("07:59"));
		assertFalse(rule.validateValue(day(2030, 6, 1, 17, 1).getTime()));
		// Text that does not parse as a time and non-time types such as Integer throw instead of
		// failing.
		assertThrows(ValidationException.class, () -> rule.validateValue("8 am"));
		assertThrows(ValidationException.class, () -> rule.validateValue(8));

		TimeRule max = rule(new TimeRule(), "time");
		max.setMaxTime("17:00");
		max.init();
		assertEquals("validation.time.max.message", max.getDefaultMessage());
		// With only a max, the min argument is null.
		assertEquals(Arrays.asList("L:f.a", null, "17:00"), args(max));
		assertEquals("17:00", max.getConfigMap().get("max"));

		// As with dates, init fails on no bounds, reversed bounds and text that is not a time.
		assertThrows(ValidationException.class, () -> rule(new TimeRule(), "time").init());
		TimeRule reversed = rule(new TimeRule(), "time");
		reversed.setMinTime("10:00");
		reversed.setMaxTime("09:59");
		assertThrows(ValidationException.class, reversed::init);
		TimeRule unparsable = rule(new TimeRule(), "time");
		unparsable.setMinTime("noon");
		assertThrows(ValidationException.class, unparsable::init);
	}

	@Test
	void lengthRule() {
		LengthRule rule = rule(new LengthRule(), "length");
		// Bounds are inclusive, so the length may be 2, 3 or 4.
		rule.setMin(2);
		rule.setMax(4);
		rule.init();
		assertTrue(rule.doValidate("ab"));
		assertTrue(rule.doValidate("abcd"));
		// Empty and null values pass and are left to a required rule.
		assertTrue(rule.doValidate(""));
		assertTrue(rule.doValidate(null));
		assertFalse(rule.doValidate("a"));
		assertFalse(rule.doValidate("abcde"));
		// A non-String value throws.
		assertThrows(ValidationException.class, () -> rule.doValidate(12));
		assertEquals("validation.length.between.message", rule.getDefaultMessage());
		// The order of the keys in the expression is not fixed, so the pattern allows both.
		assertTrue(rule.getJavaScriptExpression().matches("strlen:\\{(min:2,max:4|max:4,min:2)\\}"));

		LengthRule min = rule(new LengthRule(), "length");
		min.setMin(3);
		// The message code follows the bounds even before init, and the unset max argument is
		// null.
		assertEquals("validation.length.min.message", min.getDefaultMessage());
		assertEquals(Arrays.asList("L:f.a", 3, null), args(min));

		// init fails on no bounds, a negative max, and a min above the max.
		assertThrows(ValidationException.class, () -> rule(new LengthRule(), "length").init());
		LengthRule negative = rule(new LengthRule(), "length");
		negative.setMax(-1);
		assertThrows(ValidationException.class, negative::init);
		LengthRule reversed = rule(new LengthRule(), "length");
		reversed.setMin(5);
		reversed.setMax(4);
		assertThrows(ValidationException.class, reversed::init);
	}

	@Test
	void fileSizeRule() {
		FileSizeRule rule = rule(new FileSizeRule(), "fileSize");
		// 1 KB is 1024 bytes, so 1024 bytes pass and 1025 fail.
		rule.setMaxInKilobytes(1);
		rule.init();
		assertTrue(rule.doValidate(new byte[1024]));
		assertFalse(rule.doValidate(new byte[1025]));
		assertThrows(ValidationException.class, () -> rule.doValidate("file"));
		assertEquals("validation.fileSize.max.message", rule.getDefaultMessage());
		// The set kilobyte value 1 and the byte limit 1024 appear among the arguments, and unset
		// values are null.
		assertEquals(Arrays.asList("L:f.a", null, 1, null, 1024), args(rule));

		FileSizeRule notEmpty = rule(new FileSizeRule(), "fileSize");
		// Disallowing empty files is enough for init to pass, and then a zero-length array fails.
		notEmpty.setAllowEmpty(false);
		notEmpty.init();
		assertFalse(notEmpty.doValidate(new byte[0]));
		assertTrue(notEmpty.doValidate(new byte[1]));
		assertEquals("validation.fileSize.notEmpty.message", notEmpty.getDefaultMessage());

		// With no bounds and empty files allowed, nothing would be checked, so init fails.
		assertThrows(ValidationException.class, () -> rule(new FileSizeRule(), "fileSize").init());
		FileSizeRule overflow = rule(new FileSizeRule(), "fileSize");
		// 2048 MB is 2048*1024*1024 = 2147483648 bytes, one more than Integer.MAX_VALUE, so init
		// rejects it.
		overflow.setMinInMegabytes(2048);
		assertThrows(ValidationException.class, overflow::init);
		FileSizeRule reversed = rule(new FileSizeRule(), "fileSize");
		reversed.setMinInKilobytes(2);
		// 2 KB is 2048 bytes, which is above the max of 2047.
		reversed.setMaxInBytes(2047);
		assertThrows(ValidationException.class, reversed::init);
	}

	@Test
	void emailRule() {
		// The empty string passes; dots at the start or end of the local part, doubled dots,
		// spaces, a missing part and an underscore in the domain fail.
		EmailRule rule = new EmailRule();
		for (String valid : new String[] {"John.Doe@Example.COM", "a+b!#$%&'*/=?^_`{|}~-@x.org", ""}) {
			assertTrue(rule.doValidate(valid), valid);
		}
		for (String invalid : new String[] {".a@x.org", "a..b@x.org", "a.@x.org", "a b@x.org", "a@", "@x.org", "a@x_y.org"}) {
			assertFalse(rule.doValidate(invalid), invalid);
		}
	}

	@Test
	void equalRule() {
		EqualRule rule = rule(new EqualRule(), "equal");
		assertThrows(ValidationException.class, rule::init);
		rule.setValue(5L);
		rule.init();
		// 5.9 matches 5 and "5" is parsed, but "5.0" cannot be parsed and throws.
		assertTrue(rule.doValidate(5.9));
		assertTrue(rule.doValidate("5"));
		assertFalse(rule.doValidate(6));
		assertThrows(ValidationException.class, () -> rule.doValidate("5.0"));
		assertEquals("equal:{value:5}", rule.getJavaScriptExpression());
		// The compared value is passed on as the string "5".
		assertEquals(Arrays.asList("L:f.a", "5"), args(rule));
	}

	@Test
	void noSpacesRule() {
		NoSpacesRule rule = new NoSpacesRule();
		// A carriage return does not count as space, while a space, tab or newline does; null
		// passes.
		assertTrue(rule.doValidate("a\rb"));
		assertTrue(rule.doValidate(null));
		assertFalse(rule.doValidate("a b"));
		assertFalse(rule.doValidate("a\tb"));
		assertFalse(rule.doValidate("a\nb"));
		assertThrows(ValidationException.class, () -> rule.doValidate(1));
	}

	@Test
	void multiSelectRequiredRule() {
		MultiSelectRequiredRule rule = new MultiSelectRequiredRule();
		// Exactly one selection passes, and only arrays are accepted, not lists.
		assertFalse(rule.doValidate(null));
		assertFalse(rule.doValidate(new String[0]));
		assertTrue(rule.doValidate(new String[] {"a"}));
		assertFalse(rule.doValidate(new String[] {"a", "b"}));
		assertThrows(ValidationException.class, () -> rule.doValidate(List.of("a")));
		assertEquals("multiselect:{min:1,max:1}", rule.getJavaScriptExpression());
	}

	@Test
	void requiredRuleAndNestedRules() {
		RequiredRule rule = rule(new RequiredRule(), "required");
		// Only empty values fail: a blank string and an empty list pass.
		assertFalse(rule.doValidate(""));
		assertTrue(rule.doValidate(" "));
		assertTrue(rule.doValidate(List.of()));

		// the nested rule fails on a null inner value, but runs only when the outer rule passes
		MultiSelectRequiredRule nested = rule(new MultiSelectRequiredRule(), "multiselect");
		nested.setField("inner");
		rule.setRules(List.of(nested));
		ValidationContext missing = context(new Bean(null, null));
		// a is null, so only the required failure is recorded and the nested rule is skipped.
		rule.validate(missing);
		assertEquals(1, missing.getFailures().size());
		assertEquals("validation.required.message", missing.getFailures().get(0).messageCode());
		ValidationContext filled = context(new Bean("x", null));
		rule.validate(filled);
		// a is filled, so the nested rule runs and fails on the null inner field.
		assertEquals("inner", filled.getFailures().get(0).field());
		assertEquals("validation.multiselect.message", filled.getFailures().get(0).messageCode());
	}

	@Test
	void comparePropertyRules() {
		EqualPropertyRule equal = rule(new EqualPropertyRule(), "equalProperty");
		equal.setProperty("inner.a");
		NotEqualPropertyRule notEqual = rule(new NotEqualPropertyRule(), "notEqualProperty");
		notEqual.setProperty("inner.a");
		// Columns: a, inner.a, the expected failures of the equal rule and those of the not-equal
		// rule; two nulls count as equal.
		for (Object[] c : new Object[][] {{"x", "x", 0, 1}, {"x", "y", 1, 0}, {null, null, 0, 1}, {null, "y", 1, 0}}) {
			ValidationContext ctx = context(new Bean(c[0], new Bean(c[1], null)));
			equal.validate(ctx);
			assertEquals(c[2], ctx.getFailures().size(), Arrays.toString(c));
			ValidationContext notCtx = context(new Bean(c[0], new Bean(c[1], null)));
			notEqual.validate(notCtx);
			assertEquals(c[3], notCtx.getFailures().size(), Arrays.toString(c));
		}
		ValidationContext ctx = context(new Bean("x", new Bean("y", null)));
		equal.validate(ctx);
		// The failure's arguments are this field's label and the label of the compared property
		// path.
		assertEquals(Arrays.asList("L:f.a", "L:f.inner.a"),
				ctx.getFailures().get(0).args().stream().map(MessageArgument::getValue).collect(Collectors.toList()));
		equal.setProperty("missing");
		// A property path the command does not have throws during validate.
		assertThrows(ValidationException.class, () -> equal.validate(context(new Bean("x", null))));
	}
}
