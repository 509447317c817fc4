/*
 * Resolves validation messages through the ApplicationContext that Spring injects into this bean,
 * turning a missing code into a visible marker instead of an exception.
 */
package com.welvinex.awf.validation.spring;

import com.welvinex.awf.validation.MessageResources;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.NoSuchMessageException;

public class ApplicationContextMessageResources implements MessageResources, ApplicationContextAware
{
	protected Logger logger = LoggerFactory.getLogger(this.getClass());

	public static final String UNDEFINED_KEY = "???";

    private ApplicationContext applicationContext;


	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
    {
        this.applicationContext = applicationContext;
    }

    @Override
    public String getMessage(String code, Object[] args, Locale locale)
	{
		try
		{
			return applicationContext.getMessage(code, args, locale);
		}
		catch(NoSuchMessageException nsme)
		{
			logger.warn("Message '{}' not found.", code);
			// A missing code comes back wrapped, e.g. "validation.time.min.message" becomes
			// "???validation.time.min.message???", so the gap shows on the page while the warning
			// goes to the log.
			return (UNDEFINED_KEY + code + UNDEFINED_KEY);
		}
	}
}
