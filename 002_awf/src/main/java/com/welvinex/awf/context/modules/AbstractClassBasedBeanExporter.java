package com.welvinex.awf.context.modules;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.util.ClassUtils;

/*
 * An abstract module bean exporter which determines whether a bean definition
 * has a module public bean by inspecting the bean class.
 */
public abstract class AbstractClassBasedBeanExporter extends AbstractModuleBeanExporter {

	/*
	 * Determine whether the module is public or not by inspecting bean
	 * class...
	 */
	@Override
	protected boolean isModulePublic(AbstractApplicationContext applicationContext, String beanName, BeanDefinition beanDefinition) {
		String beanClassName = beanDefinition.getBeanClassName();
		// A bean made by a factory bean's method has no class name in its definition, so it is
		// not public either.
		if (beanClassName == null) {
			return false;
		}
		Class<?> beanClass = null;
		try {
			// Loaded with the default class loader, not the bean factory's.
			beanClass = ClassUtils.forName(beanClassName, ClassUtils.getDefaultClassLoader());
		} catch (ClassNotFoundException e) {
			// A class that cannot be loaded makes the bean count as not public, so exporting goes
			// on without it.
			logger.debug("Error loading class {}. Skipping bean '{}'", beanClassName, beanName);
			// if bean class is not found, skip bean ...
			return false;
		}
		// Hands the decision to subclasses, which only see the loaded class.
		return isModulePublic(beanClass);
	}
	
	/*
	 * Whether a module is public or not is determined by the bean class 
	 */
	protected abstract boolean isModulePublic(Class<?> beanClass);

}
