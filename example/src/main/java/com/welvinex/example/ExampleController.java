/*
 * Serves two example pages: /home puts the injected Greeting into the model and renders the home
 * view, and /fail always throws IllegalStateException, so it never returns a view.
 */
package com.welvinex.example;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;

/**
 * The example's pages.
 */
@Controller
public class ExampleController {

	private final Greeting greeting;

	public ExampleController(Greeting greeting) {
		this.greeting = greeting;
	}

	@GetMapping("/home")
	public String home(Model model) {
		model.addAttribute("greeting", greeting);
		return "home";
	}

	@GetMapping("/fail")
	public String fail() {
		throw new IllegalStateException("The example failed on purpose.");
	}
}
