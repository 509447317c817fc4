package com.welvinex.awf.web.view.templating.factory;

import com.welvinex.awf.web.view.templating.DefinitionFactory;

/**
 * Notified whenever a reloadable factory has reloaded its definitions.
 */
public interface DefinitionFactoryReloadListener {

	/**
	 * @param factory the factory that reloaded
	 */
	void onFactoryReload(DefinitionFactory factory);
}
