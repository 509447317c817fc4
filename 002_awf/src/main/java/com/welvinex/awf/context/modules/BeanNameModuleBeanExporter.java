package com.welvinex.awf.context.modules;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.util.Assert;
import org.springframework.util.PatternMatchUtils;
import org.springframework.util.StringUtils;

public class BeanNameModuleBeanExporter extends AbstractModuleBeanExporter {
	
	/**
	 * Empty by default, so nothing is exported until setBeanNames is called.
	 */
	private List<String> beanNameList = new ArrayList<>();
	
	
	/*
	 * Set module public bean names that are matched when inspecting module bean
	 * definitions.
	 */
	public void setBeanNames(String[] beanNames) {
		Assert.notEmpty(beanNames, "'beanNames' must not be empty");
		this.beanNameList = new ArrayList<>(beanNames.length);
		for (int i = 0; i < beanNames.length; i++) {
			// Trimming lets entries such as " userService" match.
			this.beanNameList.add(StringUtils.trimWhitespace(beanNames[i]));
		}
	}
	 
	/*
	 * A bean definition is identified as a module public bean if it's name
	 * matches the given set of bean name patterns.
	 */
	@Override
	protected boolean isModulePublic(AbstractApplicationContext applicationContext, String beanName, BeanDefinition beanDefinition) {
		for (String namePattern : this.beanNameList) {
			// simpleMatch supports "*" wildcards, e.g. "*Service" matches "userService".
			if (PatternMatchUtils.simpleMatch(namePattern, beanName)) {
				return true;
			}
		}
		return false;
	}
	
}
