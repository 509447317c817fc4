/*
 * Loads the validator declared as bean userForm from validation-context.xml and runs it over a
 * User whose fields break several rules. It then checks the field errors in order and the message
 * arguments each one carries. The errors object is a BeanPropertyBindingResult that wraps the same
 * User, so validate receives its target and writes into it.
 */
package com.welvinex.awf.validation.spring;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.FieldError;

class BeanValidatorTest {

	/**
	 * The fixed values make name contain a space and run longer than the limit of 5 that the
	 * length rule receives. Email stays null, and the two passwords differ only in the case of one
	 * letter.
	 */
	public static class User {
		private String name = "John Smith";
		private String email;
		private String password = "secret";
		private String password2 = "secreT";
		public String getName() { return name; }
		public String getEmail() { return email; }
		public String getPassword() { return password; }
		public String getPassword2() { return password2; }
	}

	@Test
	void declaredValidatorRejectsInvalidFields() {
		try (GenericXmlApplicationContext ctx = new GenericXmlApplicationContext("classpath:validation-context.xml")) {
			BeanPropertyBindingResult errors = new BeanPropertyBindingResult(new User(), "userForm");
			ctx.getBean("userForm", BeanValidator.class).validate(errors.getTarget(), errors);

			// name passes required, so its nested nospaces rule runs; email fails required, so its
			// nested rule does not
			List<String> codes = errors.getFieldErrors().stream()
					.map(e -> e.getField() + "=" + e.getCode()).collect(Collectors.toList());
			// The order matters: errors come out field by field, and within name the nospaces
			// error comes before the length error.
			assertEquals(List.of("name=validation.nospaces.message", "name=validation.length.max.message",
					"email=validation.required.message", "password2=validation.equalProperty.message"), codes);

			List<FieldError> name = errors.getFieldErrors("name");
			// Index 1 is the length error; its arguments are the field label, null in the second
			// place and the limit 5 in the third.
			assertArrayEquals(new Object[] {"Name", null, 5}, name.get(1).getArguments());
			// No label message exists for email, so the label argument is the unresolved code
			// wrapped in question marks.
			assertArrayEquals(new Object[] {"???user.email???"}, errors.getFieldError("email").getArguments());
			assertArrayEquals(new Object[] {"Repeated password", "Password"},
					errors.getFieldError("password2").getArguments());
		}
	}
}
