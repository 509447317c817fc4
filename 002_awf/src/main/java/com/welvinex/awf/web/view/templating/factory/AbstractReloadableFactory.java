package com.welvinex.awf.web.view.templating.factory;

import com.welvinex.awf.web.view.templating.Definition;
import com.welvinex.awf.web.view.templating.ProcessingContext;

import jakarta.servlet.ServletContext;

import java.util.ArrayList;
import java.util.List;

/**
 * DefinitionFactory that is reloadable. Definitions can be marked as up-to-date via 
 * "cache" property, which is by default set to true. If cache is set to false then 
 * every definition lookup checks if definitions were not changed.
 * 
 */
public abstract class AbstractReloadableFactory extends AbstractDefinitionFactory {

	/**
	 * Listeners connected with this factory.
	 */
	private List<DefinitionFactoryReloadListener> reloadListeners = new ArrayList<DefinitionFactoryReloadListener>();

	/**
	 * Signals whether definitions should be cached. This flag can be turned off
	 * on development environment, so all changes will be immediately reflected by templating engine.
	 * <b>WARNING!</b> This flag must be set to true in production environment,
	 * because runtime performance will be seriously impaired.
	 */
	private boolean cache = true;

	public boolean isCache() {
		return this.cache;
	}

	/**
	 * Enables/disables definitions caching.
	 * <b>Warning!</b> This flag must be set to true in production environment,
	 * because runtime performance will be seriously impaired.
	 * 
	 * @param cache true to cache definitions, false to check them for changes on every lookup
	 */
	public void setCache(boolean cache) {
		this.cache = cache;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(ServletContext servletContext) {
		super.init(servletContext);

		if (!this.cache && logger.isWarnEnabled()) {
			logger.warn("Caching of templating definitions is off. USE IN DEVELOPMENT ENVIROMENT ONLY! This could severely impair performance.");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Definition getDefinition(String name, ProcessingContext processingCtx) {
		// With caching on, lookups skip both the lock and the change check.
		if (!this.cache) {
			// Locking on the factory makes the change check and the reload run one request at a
			// time. The lookup at the end of the method runs outside this lock.
			synchronized (this) {
				// template was changed
				if (this.definitionChanged(name, processingCtx)) {
					// Calls the overridden init, which reloads the map. Because cache is off, it
					// also logs the warning again on every reload.
					init(processingCtx.getServletContext());
					// notify any listeners about reload
					for (DefinitionFactoryReloadListener listener : reloadListeners) {
						// Listeners run while the lock is held. If one throws, the remaining
						// listeners are skipped and the exception reaches the caller of
						// getDefinition.
						listener.onFactoryReload(this);
					}
				}
			}
		}

		return super.getDefinition(name, processingCtx);
	}

	/**
	 * Checks whether definition with specified name was changed since last
	 * initialization of factory.
	 * 
	 * @param name definition name
	 * @param ctx current {@link ProcessingContext}
	 * @return true if definitions was changed since last definitions loading, otherwise
	 * false
	 */
	protected abstract boolean definitionChanged(String name, ProcessingContext ctx);

	/**
	 * Registers listener notified whenever definitions are reloaded.
	 * 
	 * @param listener reload listener
	 */
	public void addReloadListener(DefinitionFactoryReloadListener listener) {
		// The list is a plain ArrayList. It is iterated under the lock in getDefinition, but
		// additions here are not locked.
		this.reloadListeners.add(listener);
	}
}
