package com.welvinex.awf.web.view.templating;

import org.springframework.beans.BeanUtils;
import org.springframework.util.ClassUtils;
import org.springframework.web.servlet.mvc.Controller;

/**
 * Reads the controller name as a class name and creates an instance of it.
 */
public class ClassnameControllerResolver implements DefinitionControllerResolver {

	@Override
	public Controller resolveController(String controllerName, ProcessingContext processingCtx) {
		try {
			Class<?> controllerClass = ClassUtils.forName(controllerName, ClassUtils.getDefaultClassLoader());
			return BeanUtils.instantiateClass(controllerClass, Controller.class);
		} catch (Exception e) {
			throw new ProcessingException("Unable to create controller '" + controllerName + "'.", e);
		}
	}
}
