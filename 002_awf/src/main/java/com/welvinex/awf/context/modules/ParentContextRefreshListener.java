/*
 * Refreshes the context this listener is declared in whenever its parent context publishes a
 * refresh event. setApplicationContext must run first: it records both contexts and registers this
 * listener on the parent. The source check in onApplicationEvent ignores refresh events from any
 * other context. That includes the declaring context's own refresh, which would otherwise start
 * the refresh again.
 */
package com.welvinex.awf.context.modules;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.support.AbstractRefreshableApplicationContext;

/*
 * This is a refresher listener for the parent context in order to
 * refresh child context when parent context is refreshed.
 */
public class ParentContextRefreshListener implements
		ApplicationListener<ContextRefreshedEvent>, ApplicationContextAware {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private AbstractRefreshableApplicationContext ctxListenerIsDeclaredIn;

	private AbstractRefreshableApplicationContext parentContext;

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		// Both the declaring context and its parent must be AbstractRefreshableApplicationContext
		// instances, or the casts throw ClassCastException.
		ctxListenerIsDeclaredIn = (AbstractRefreshableApplicationContext) applicationContext;
		this.parentContext = (AbstractRefreshableApplicationContext) applicationContext.getParent();
		if (this.parentContext != null) {
			// contains relies on equals below, so a second listener for the same child and parent
			// pair is not added again.
			if (!this.parentContext.getApplicationListeners().contains(this)) {
				this.parentContext.addApplicationListener(this);
			}
		}
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		AbstractRefreshableApplicationContext sourceContext = (AbstractRefreshableApplicationContext) event
				.getSource();

		// This is an identity comparison, so only events whose source is this exact parent
		// instance count.
		if (sourceContext == parentContext) {
			synchronized (ctxListenerIsDeclaredIn) {
				try {
					logger.info("Calling refresh on child context: {}",
							ctxListenerIsDeclaredIn);
					ctxListenerIsDeclaredIn.refresh();
				} catch (Throwable ex) {
					logger.error(
							"Failed to refresh child context - error occured.",
							ex);
				}
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ParentContextRefreshListener)) {
			return false;
		}
		ParentContextRefreshListener that = (ParentContextRefreshListener) obj;
		if (this.parentContext == null ? that.parentContext != null
				: !this.parentContext.equals(that.parentContext)) {
			return false;
		}
		return that.ctxListenerIsDeclaredIn.equals(ctxListenerIsDeclaredIn);
	}

	@Override
	public int hashCode() {
		int result = 17;
		// With result 17 and a child hash h, this gives 17 + 629 + h, i.e. 646 + h.
		result += 37 * result + ctxListenerIsDeclaredIn.hashCode();
		if (parentContext != null) {
			result += 37 * result + parentContext.hashCode();
		}
		return result;
	}
}
