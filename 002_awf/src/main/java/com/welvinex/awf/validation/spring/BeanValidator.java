package com.welvinex.awf.validation.spring;

import com.welvinex.awf.validation.MessageArgument;
import com.welvinex.awf.validation.ValidationContext;
import com.welvinex.awf.validation.Validator;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.validation.Errors;

/**
 * Spring validator around a declared {@link Validator}: each failed rule rejects its field with
 * the rule's message code and arguments. Labels are read from the application context's messages
 * in the current locale.
 */
public class BeanValidator implements org.springframework.validation.Validator, ApplicationContextAware
{
	private Validator validator;

	private ApplicationContextMessageResources messageResources = new ApplicationContextMessageResources();

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
	{
		messageResources.setApplicationContext(applicationContext);
	}

	public boolean supports(Class<?> clazz)
	{
		return true;
	}

	public void validate(Object target, Errors errors)
	{
		for (ValidationContext.Failure failure : validator.validate(target, messageResources, LocaleContextHolder.getLocale()))
		{
			Object[] args = new Object[failure.args().size()];
			for (MessageArgument arg : failure.args())
			{
				args[arg.getIndex()] = arg.getValue();
			}
			errors.rejectValue(failure.field(), failure.messageCode(), args, null);
		}
	}

	public Validator getValidator()
	{
		return validator;
	}

	public void setValidator(Validator validator)
	{
		this.validator = validator;
	}
}
