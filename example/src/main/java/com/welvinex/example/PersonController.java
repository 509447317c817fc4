/*
 * Serves the person form at /person, where both GET and POST render the same "person" view. Before
 * each request, Spring builds a fresh Person from person() and the fixed country list. On POST it
 * binds the form into that Person using the binder set up in initBinder, then runs the injected
 * "person" validator. The "saved" flag is added only when neither binding nor validation left
 * errors, so the view can tell a successful save from a first visit or a rejected submit.
 */
package com.welvinex.example;

import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Validator;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.multipart.support.ByteArrayMultipartFileEditor;

import com.welvinex.awf.web.mvc.bind.DataBinderUtils;

/**
 * The form page: binds and validates a {@link Person}.
 */
@Controller
public class PersonController {

	private final ApplicationContext applicationContext;

	private final Validator validator;

	public PersonController(ApplicationContext applicationContext, @Qualifier("person") Validator validator) {
		this.applicationContext = applicationContext;
		this.validator = validator;
	}

	@InitBinder("person")
	public void initBinder(WebDataBinder binder, Locale locale) {
		// Only binders for the "person" attribute get these defaults, which draw on the
		// application context and the request's locale.
		DataBinderUtils.registerDefaultBindings(binder, applicationContext, locale);
		// Turns an uploaded multipart file into its bytes, so Person's photo can be bound from a
		// file input.
		binder.registerCustomEditor(byte[].class, new ByteArrayMultipartFileEditor());
	}

	@ModelAttribute("person")
	public Person person() {
		return new Person();
	}

	@ModelAttribute("countries")
	public List<Locale> countries() {
		return List.of(Locale.UK, Locale.GERMANY, Locale.FRANCE);
	}

	@GetMapping("/person")
	public String form() {
		return "person";
	}

	@PostMapping("/person")
	public String submit(@ModelAttribute("person") Person person, BindingResult result, Model model) {
		// Validation writes into the same BindingResult that binding filled, so the hasErrors
		// check below covers both conversion and validation failures.
		validator.validate(person, result);
		if (!result.hasErrors()) {
			model.addAttribute("saved", Boolean.TRUE);
		}
		return "person";
	}
}
