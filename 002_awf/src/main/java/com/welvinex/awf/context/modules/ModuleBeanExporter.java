/*
 * Contract for copying selected beans of a context to another bean factory.
 */
package com.welvinex.awf.context.modules;

import org.springframework.context.support.AbstractApplicationContext;

public interface ModuleBeanExporter {
	
	public void exportModuleBeans(AbstractApplicationContext applicationContext);

}
