package com.welvinex.awf.context.modules;

import jakarta.servlet.ServletContext;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.web.context.ServletContextAware;
import org.springframework.web.context.support.ServletContextResource;
import org.springframework.web.context.support.ServletContextResourcePatternResolver;

/**
 * A child context built from XML locations. After refresh it exports its module public beans into
 * its parent.
 */
public class ModuleApplicationContext extends ClassPathXmlApplicationContext
		implements ApplicationContextAware, ServletContextAware {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private ModuleBeanExporter defaultModuleBeanExporter = new DefaultModuleBeanExporter();

	private boolean exportModuleBeans = true;
	
	private boolean useDefaultExporter = true;

	private ServletContext servletContext;

	public ModuleApplicationContext(String[] configLocations)
			throws BeansException {
		// Passing false skips refresh in the constructor, so the parent, servlet context and
		// export flags are set before afterPropertiesSet refreshes.
		super(configLocations, false);
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	/*
	 * Bean exporter determines which beans are exported to parent context. In
	 * short, module public beans are copied from the child context to parent
	 * context on post processing phase.
	 */
	public void setDefaultModuleBeanExporter(
			ModuleBeanExporter defaultModuleBeanExporter) {
		this.defaultModuleBeanExporter = defaultModuleBeanExporter;
	}

	/*
	 * Determines whether the bean exporting stage should be omitted for this
	 * child context. If set to false, module beans will not be copied to the
	 * parent context ...
	 */
	public void setExportModuleBeans(boolean exportModuleBeans) {
		this.exportModuleBeans = exportModuleBeans;
	}
	
	/*
	 * Determines whether the default module bean exporter is used in addition
	 * to the module bean exporters declared in this context. The default
	 * exporter exports beans annotated with @ModulePublic or implementing the
	 * ModulePublicBean interface.
	 */
	public void setUseDefaultExporter(boolean useDefaultExporter) {
		this.useDefaultExporter = useDefaultExporter;
	}

	/*
	 * The context this module context is declared in becomes its parent.
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		// The parent must be set before refresh, or getTargetBeanFactory has no parent to export
		// into.
		setParent(applicationContext);
	}

	/**
	 * The class does not implement InitializingBean, so this runs only when called directly or
	 * configured as an init method.
	 */
	public void afterPropertiesSet() {
		refresh();
	}

	@Override
	protected Resource getResourceByPath(String path) {
		// Without a servlet context, paths resolve as in ClassPathXmlApplicationContext.
		if (servletContext != null) {
			return new ServletContextResource(servletContext, path);
		}
		return super.getResourceByPath(path);
	}

	protected ResourcePatternResolver getResourcePatternResolver() {
		// Passing this context as the loader makes pattern lookups use getResourceByPath at
		// resolve time. The servlet context set after construction therefore still applies.
		return new ServletContextResourcePatternResolver(this);
	}

	@Override
	protected void finishRefresh() {
		// Exporting before super.finishRefresh means the parent already holds the beans when
		// ContextRefreshedEvent is published.
		doExportModuleBeans();
		// all module public beans are copied to the parent context ...
		super.finishRefresh();
	}

	// The following method is used to export module public beans
	protected void doExportModuleBeans() {
		if (exportModuleBeans) {
			ListableBeanFactory beanFactory = getBeanFactory();
			// only exporters of this context, including non-singletons,
			// without eager initialization
			Map<String, ModuleBeanExporter> beanMap = beanFactory
					.getBeansOfType(ModuleBeanExporter.class, true, false);
			for (ModuleBeanExporter exporter : beanMap.values()) {
				exporter.exportModuleBeans(this);
			}
			// The default exporter runs after the exporters declared in the context.
			if (useDefaultExporter) {
				this.defaultModuleBeanExporter.exportModuleBeans(this);
			}
		}
	}

	// exposes the configured locations publicly
	@Override
	public String[] getConfigLocations() {
		return super.getConfigLocations();
	}
}
