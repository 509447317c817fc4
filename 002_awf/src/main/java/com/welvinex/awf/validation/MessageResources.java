package com.welvinex.awf.validation;

import java.util.Locale;

/**
 * Source of the texts used while validating, such as field labels.
 */
public interface MessageResources {

	String getMessage(String code, Object[] args, Locale locale);

}
