/*
 * Resolves messages by asking a list of delegate sources in order and returning the first one that
 * answers. The resolvable variant wraps the request so that delegates cannot answer with its
 * default message. A miss in one delegate then moves on to the next one. The default is used only
 * after every delegate has missed. The code-based variants ask each delegate with a null default
 * and take a null result as a miss.
 */
package com.welvinex.awf.context;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;

public class DelegatingMessageSource implements MessageSource {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * The list order is the lookup priority; it stays null until the setter is called.
	 */
	private List<MessageSource> messageSources;
	
	public void setMessageSources(List<MessageSource> messageSources) {
		this.messageSources = messageSources;
	}
	
	@Override
	public String getMessage(MessageSourceResolvable resolvable, Locale locale)
			throws NoSuchMessageException {
		// With no delegates this throws at once, even if the resolvable carries a default message.
		if (messageSources == null || messageSources.size() == 0) {
			logger.debug("No message sources.");
			throw new NoSuchMessageException("No message sources.");
		}
		for (MessageSource messageSource : this.messageSources) {
			try {
				// Without the wrapper, the first delegate could return the caller's default and
				// hide a real message held by a later delegate.
				return messageSource.getMessage(
						new MessageSourceResolvableWrapper(resolvable), locale);
			} catch (NoSuchMessageException e) {
				// try the next message source
				continue;
			}
		}
		// The default is reached only when every delegate threw NoSuchMessageException.
		if (resolvable.getDefaultMessage() != null) {
			logger.debug("Message not found. Returning default message.");
			return resolvable.getDefaultMessage();
		}
		logger.debug("Message not found for resolvable '{}'.", resolvable);
		throw new NoSuchMessageException("Message not found for resolvable"
				+ resolvable);
	}

	@Override
	public String getMessage(String code, Object[] args, Locale locale)
			throws NoSuchMessageException {
		if (messageSources == null || messageSources.size() == 0) {
			logger.debug("No message sources.");
			throw new NoSuchMessageException("No message sources.");
		}
		for (MessageSource messageSource : this.messageSources) {
			// A null default makes a miss come back as null, so the loop can go on to the next
			// delegate.
			String message = messageSource.getMessage(code, args, null, locale);
			if (message != null) {
				return message;
			}
		}
		logger.debug("Message not found for the code '{}'.", code);
		throw new NoSuchMessageException("Message not found for the code " + code);
	}

	@Override
	public String getMessage(String code, Object[] args, String defaultMessage, Locale locale) {
		if (messageSources == null || messageSources.size() == 0) {
			logger.debug("No message sources.");
			// Unlike the other two variants, a missing delegate list is not an error here; the
			// caller's default, possibly null, comes back.
			return defaultMessage;
		}
		for (MessageSource messageSource : this.messageSources) {
			String message = messageSource.getMessage(code, args, null, locale);
			if (message != null) {
				return message;
			}
		}
		logger.debug("Message not found for the code '{}'. Returning default message", code);
		return defaultMessage;
	}

	/*
	 * Hides the default message of the wrapped resolvable, so that the delegate
	 * message sources fail instead of returning it.
	 */
	private static class MessageSourceResolvableWrapper implements MessageSourceResolvable {

		private MessageSourceResolvable messageSourceResolvable;
		
		public MessageSourceResolvableWrapper(MessageSourceResolvable messageSourceResolvable) {
			this.messageSourceResolvable = messageSourceResolvable;
		}

		@Override
		public Object[] getArguments() {
			return this.messageSourceResolvable.getArguments();
		}

		@Override
		public String[] getCodes() {
			return this.messageSourceResolvable.getCodes();
		}

		@Override
		public String getDefaultMessage() {
			return null;
		}
		
	}
}
