/*
 * Fills the model with the current user's details from SecurityUtils and the string names of that
 * user's authorities. It sets no view name, so Spring's default view-name translation from the
 * request picks the template.
 */
package com.welvinex.example;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.welvinex.awf.security.policy.spring.FrameworkUserDetails;
import com.welvinex.awf.security.policy.spring.SecurityUtils;

/**
 * The templated page's controller: the logged-in user and the names of its roles.
 */
public class UserController implements Controller {

	@Override
	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) {
		ModelAndView mv = new ModelAndView();
		FrameworkUserDetails user = SecurityUtils.getUserDetails();
		List<String> roles = new ArrayList<>();
		// With no signed-in user, "user" is null in the model and "roles" is an empty list rather
		// than absent.
		if (user != null) {
			for (GrantedAuthority authority : user.getAuthorities()) {
				roles.add(authority.getAuthority());
			}
		}
		mv.addObject("user", user);
		mv.addObject("roles", roles);
		return mv;
	}
}
