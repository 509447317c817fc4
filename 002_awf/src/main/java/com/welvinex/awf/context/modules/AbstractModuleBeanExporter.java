package com.welvinex.awf.context.modules;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.util.Assert;

/**
 * Copies the instances of module public beans into the parent's bean factory as singletons.
 */
public abstract class AbstractModuleBeanExporter implements ModuleBeanExporter {

	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	/*
	 * Whether a module is public or not (i.e. it should be copied to the parent context)
	 */
	protected abstract boolean isModulePublic(AbstractApplicationContext applicationContext, String beanName, BeanDefinition beanDefinition);
	
	/*
	 * Post processes bean which tests if the module is public, and then provides
	 * target bean factory (most likely a parent context) to which the bean is transferred (exported)
	 */
	protected void postProcessBean(AbstractApplicationContext applicationContext, String beanName, BeanDefinition beanDefinition) {
		if (isModulePublic(applicationContext, beanName, beanDefinition)) {
			// this bean is module public, so make a copy of it at parent context
			Object bean = applicationContext.getBean(beanName);
			logger.info("Exporting module public bean: {}", beanName);
			DefaultListableBeanFactory targetFactory = getTargetBeanFactory(applicationContext, beanName, beanDefinition);
			// A child refreshed again (e.g. by ParentContextRefreshListener on the parent's refresh
			// event) replaces the instance it exported before; registerSingleton would throw.
			if (targetFactory.containsSingleton(beanName)) {
				targetFactory.destroySingleton(beanName);
			}
			targetFactory.registerSingleton(beanName, bean);
		}
	}
	
	/*
	 * Obtains the bean factory (target) where the module public beans will be stored (exported).
	 * By default, the bean factory of the parent context is used.
	 */
	protected DefaultListableBeanFactory getTargetBeanFactory(AbstractApplicationContext applicationContext, String beanName, BeanDefinition beanDefinition) {
		// we need parent context to get the bean factory
		AbstractApplicationContext parentContext = (AbstractApplicationContext) applicationContext.getParent();
		// The cast above requires an AbstractApplicationContext parent. A null parent reaches this
		// assertion and fails with IllegalArgumentException.
		Assert.notNull(parentContext, "Application context has to have a parent.");
		return (DefaultListableBeanFactory)parentContext.getBeanFactory();
	}

	@Override
	public void exportModuleBeans(AbstractApplicationContext applicationContext) {
		ConfigurableListableBeanFactory beanFactory = applicationContext.getBeanFactory();
		String [] beanNames = beanFactory.getBeanDefinitionNames();
		for (int i = 0; i < beanNames.length; i++) {
			BeanDefinition beanDefinition = beanFactory.getBeanDefinition(beanNames[i]);
			// Abstract definitions are templates that cannot be instantiated, so they are never
			// exported.
			if (!beanDefinition.isAbstract()) {
				postProcessBean(applicationContext, beanNames[i], beanDefinition);
			}
		}
	}

}
