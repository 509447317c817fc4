package com.welvinex.awf.context.modules;

public class DefaultModuleBeanExporter extends AbstractClassBasedBeanExporter {


	/*
	 * Determine whether the module is public or not by inspecting bean class. A bean
	 * is marked to be module public if it's class implements
	 * <code>ModulePublicBean</code> interface, or the bean class is annotated
	 * with <code>@ModulePublic</code> annotation. Override this method to
	 * get a different behavior.
	 */
	@Override
	protected boolean isModulePublic(Class<?> beanClass) {
		// @ModulePublic is @Inherited, so getAnnotation also finds it on superclasses, though not
		// on interfaces.
		return 
				ModulePublicBean.class.isAssignableFrom(beanClass) || 
				beanClass.getAnnotation(ModulePublic.class) != null;
	}

}
