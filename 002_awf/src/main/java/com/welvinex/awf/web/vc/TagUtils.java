package com.welvinex.awf.web.vc;

import com.welvinex.awf.web.WebUtils;
import com.welvinex.awf.web.vc.templates.TagTemplateFactory;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.jsp.JspContext;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.PageContext;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * Tag utilities.
 */
public final class TagUtils {

	private static String[] specialUrl = {"#", "!"};

	/**
	 * Field checker configuration name constant.
	 */
	public static final String FIELD_CHECKER_ATTR_NAME = "fieldCheckerCfg";

	/**
	 * Name of the {@code DataTypeRegistry} attribute.
	 */
	public static final String DATA_TYPE_REGISTRY_ATTR =
			"com.welvinex.awf.web.tags.vc.table.DataTypeRegistry";

	/**
	 * Name of the {@link TagTemplateFactory} application scope attribute.
	 */
	public static final String TAG_TEMPLATE_FACTORY_ATTR =
			"com.welvinex.awf.web.tags.vc.table.TagTemplateFactory";

	private static final String PAGE_UID_PREFIX = "id";

	private static final String PAGE_UID_START_VALUE = "1";

	private static final String PAGE_UID_ATTRIBUTE_NAME =
			"com.welvinex.awf.web.vc.pageUidAttribute";
	
	public static final String UNDEFINED_KEY = "???";

	public static final String VALID_SCHEME_CHARS =
			"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+.-";

	private static final int DEFAULT_HTTP_PORT = 80;
	private static final int DEFAULT_HTTPS_PORT = 443;

	private TagUtils() {
		/* Hidden constructor */
	}

	/**
	 * Find required jsp attribute by name.
	 *
	 * @param ctx  current jsp context.
	 * @param name attribute name.
	 * @return found attribute.
	 */
	public static Object findRequiredAttribute(final JspContext ctx, final String name) {
		Assert.notNull(ctx, "JspContext must not be null.");
		Assert.hasText(name, "Name must not be empty.");
		// findAttribute searches the page, request, session and application scopes in that order.
		// The Assert calls throw IllegalArgumentException.
		Object result = ctx.findAttribute(name);
		Assert.notNull(result, "Attribute '" + name + "' not found in JSP context.");
		return result;
	}

	/**
	 * Convert string to valid XML ID.
	 *
	 * @param id string to be converted.
	 * @return valid XML ID.
	 */
	public static String getValidXmlId(final String id) {
		// Each '.', '*', '[', ']' and space becomes '_', e.g. "items[0].name" gives
		// "items_0__name".
		String result = id.replaceAll("\\.", "_");
		result = result.replaceAll("\\*", "_");
		result = result.replaceAll("\\[", "_");
		result = result.replaceAll("\\]", "_");
		result = result.replaceAll("\\ ", "_");
		return result;
	}

	/**
	 * Merge CSS classes from classes argument and from field configuration.
	 *
	 * @param customCssClass given CSS class.
	 * @param fieldConfig    the field config to use. Must not be <code>null</code>.
	 * @return merged classes
	 * @throws JspException thrown when any error occurs.
	 */
	public static String mergeCssClass(final String customCssClass, final ClientSideFieldConfig fieldConfig) throws JspException {
		Assert.notNull(fieldConfig, "Field config must not be null.");
		String configuredCssClass = fieldConfig.getCssClass();
		boolean haveConfig = StringUtils.hasText(configuredCssClass);
		boolean haveCustom = StringUtils.hasText(customCssClass);
		String result = null;
		// The custom class comes first, then the configured one. Whitespace-only values count as
		// absent, and null is returned when neither has text.
		if (haveCustom && haveConfig) {
			result = customCssClass + " " + configuredCssClass;
		} else {
			if (haveCustom) {
				result = customCssClass;
			} else {
				if (haveConfig) {
					result = configuredCssClass;
				}
			}
		}
		return result;
	}

	/**
	 * Get attribute value from XML attribute.
	 *
	 * @param html          given html string fragment.
	 * @param attributeName name of the XML attribute.
	 * @return attribute value.
	 */
	public static String getAttributeValue(final String html, final String attributeName) {
		String result = null;
		String attrStartSeq = attributeName + "=\"";
		// Only the first double-quoted occurrence is read, e.g. name "href" in <a href="x"> gives
		// "x". Returns null when the attribute is absent.
		int attrValueStartIndex = html.indexOf(attrStartSeq);
		if (attrValueStartIndex >= 0) {
			attrValueStartIndex += attrStartSeq.length();
			int indexOfAttribEnd = html.indexOf('"', attrValueStartIndex);
			result = html.substring(attrValueStartIndex, indexOfAttribEnd);
		}
		return result;
	}

	public static String findLocalizedMessage(final PageContext pageContext, final String key, final Object... args){
		try {
			WebApplicationContext ctx = WebApplicationContextUtils
				.getWebApplicationContext(pageContext.getServletContext());
			// The locale comes from the current request's locale resolution. getLocalizedString
			// instead reads the thread-bound LocaleContextHolder.
			Locale locale = RequestContextUtils.getLocale((HttpServletRequest) pageContext.getRequest());
			return ctx.getMessage(key, args, locale);
		} catch (NoSuchMessageException e) {
			return null;
		}
	}

	public static String getMessage(final PageContext pageContext, final String key, final Object... args){
		String value = null;
		if (key != null){
			value = findLocalizedMessage(pageContext, key, args);
			if (value != null) return value;
		}
		// A null key or a key with no message gives a marked placeholder, e.g. "???title???" or
		// "???null???". isPropertyNotFound recognises this marker.
		return UNDEFINED_KEY + key + UNDEFINED_KEY;
	}

	/**
	 * Returns message resource for specified key based on current locale
	 * 
	 * @param messageSource Instance of message source
	 */
	public static String getLocalizedString(MessageSource messageSource,
			String key,
			Object[] args) {
		
		// Gets message resource from any of the message resources (fields) based on current locale		
		Locale currentLocale = LocaleContextHolder.getLocaleContext().getLocale();		
		try {
			// A missing key gives the same "???key???" placeholder as getMessage instead of an
			// exception.
			return messageSource.getMessage(key, args, currentLocale);
		} catch (NoSuchMessageException e) {
			return UNDEFINED_KEY + key + UNDEFINED_KEY;
		}
	}
	
	/**
	 * Returns message resource for specified key based on current locale
	 * 
	 * @param messageSource Instance of message source
	 */
	public static String getLocalizedString(MessageSource messageSource,
			String key) {
		return getLocalizedString(messageSource, key, null);
	}	
	
	/**
	 * Get Tag template factory from application registry.
	 *
	 * @param pageContext current page context.
	 * @return Tag template factory.
	 * @throws JspTagException in case template factory is not configured correctly.
	 */
	public static TagTemplateFactory getTemplateFactory(final PageContext pageContext) throws JspTagException {
		TagTemplateFactory factory = (TagTemplateFactory) pageContext.getServletContext().getAttribute(TAG_TEMPLATE_FACTORY_ATTR);
		if (factory == null) {
			throw new TagException("TagTemplateFactory not found in application scope. Is TagTemplateFactory configured correctly?");
		}
		return factory;
	}

	/**
	 * Creates URL based on current request, but excludes given parameters and  adds new ones.
	 *
	 * @param pageContext	Tag page context
	 * @param removeParams	Parameters to exclude from URL
	 * @param addParams		Parameters to add to URL
	 * @return	URL based on current request, but excludes given parameters and  
	 * adds new ones.
	 */
	@SuppressWarnings("unchecked")
	public static String createSelfUrl(final PageContext pageContext, final List<String> removeParams, final Map<String, String[]> addParams) {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		// The request's parameter map is copied into a LinkedHashMap so entries can be removed and
		// added, and so the URL keeps the request's parameter order.
		Map<String, String[]> parameterMap = new LinkedHashMap<String, String[]>(request.getParameterMap());
		for (String param : removeParams) {
			parameterMap.remove(param);
		}
		// Removal runs before adding, so a name in both lists still ends up in the URL with the
		// added value. An added name that already exists replaces the request's values.
		parameterMap.putAll(addParams);
		StringBuilder paramBuf = new StringBuilder("?");
		for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
			String name = entry.getKey();
			Object value = entry.getValue();
			WebUtils.encodeParameter(paramBuf, name, value);
			paramBuf.append("&");
		}

		// A trailing "&" follows every parameter. When there are no parameters only "?" is
		// returned; otherwise the last "&" is cut off, e.g. "?a=1&c=2&" becomes "?a=1&c=2".
		if (paramBuf.length() == 1) {
			return paramBuf.toString();
		} else {
			return paramBuf.substring(0, paramBuf.length() - 1);
		}
	}

	/**
	 * Check if url is absolute or relative.
	 *
	 * @param url the value to be checked.
	 * @return true if given url is absolute and false in case of relative URL.
	 */
	public static boolean isAbsoluteUrl(final String url) {
		if (url == null) return false;
		int colonPos = url.indexOf(':');
		if (colonPos == -1) {
			return false;
		}
		// Every character before the first colon must be a scheme character. So "mailto:x" counts
		// as absolute, while "/a:b" and "a/b:c" do not.
		for (int i = 0; i < colonPos; i++) {
			if (VALID_SCHEME_CHARS.indexOf(url.charAt(i)) == -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Create absolute URL from relative one. In case of absolute URL the unchanged original URL is returned.
	 *
	 * @param url         given URL.
	 * @param pageContext Page context.
	 * @return absolute URL.
	 * @throws TagException thrown in case relative URL is not start with slash.
	 */
	@Deprecated
	public static String normalizeUrl(final String url, final PageContext pageContext) throws TagException {
		if (isAbsoluteUrl(url)) {
			return url;
		}

		// Fix problem regarding special treatment of 'href="#"' and 'href="!"'
		if (isSpecialUrl(url)) {
			return url;
		}

		if (pageContext != null) {
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			// An empty URL passes this check and resolves to the scheme, host, port and context
			// path alone.
			if (!url.startsWith("/") && StringUtils.hasText(url)) {
				throw new TagException("Relative URL must start with slash. URL: " + url);
			}
			StringBuilder b = new StringBuilder();
			b.append(request.getScheme());
			b.append("://");
			b.append(request.getServerName());
			// the port is only appended when it is not the scheme's default one
			int port = request.getServerPort();
			if (!("http".equals(request.getScheme()) && port == DEFAULT_HTTP_PORT)
					&& !("https".equals(request.getScheme()) && port == DEFAULT_HTTPS_PORT)) {
				b.append(":");
				b.append(request.getServerPort());
			}
			b.append(request.getContextPath());
			b.append(url);
			return b.toString();
		}
		throw new TagException("Page context not set.");
	}

	private static boolean isSpecialUrl(final String url) {
		// Only exact "#" or "!" match; these are returned unchanged rather than prefixed with the
		// context path.
		return Arrays.asList(specialUrl).contains(url);
	}

	/**
	 * Helper method which checks the provided value to possible undefined value.
	 * Useful for messages inspecting.
	 * @param value the value to check
	 * @return true if the value is enclosed in undefined key markers
	 */
	public static boolean isPropertyNotFound(final String value){
        return value.startsWith(UNDEFINED_KEY) && value.endsWith(UNDEFINED_KEY);
    }

	public static String getPageUid(final PageContext pageContext) {
		// The counter lives in page scope as a String, so ids are unique within one page only: the
		// first call gives "id1", the next "id2".
		String pageUidNumber = (String) pageContext.getAttribute(PAGE_UID_ATTRIBUTE_NAME);
		if (pageUidNumber == null) {
			pageUidNumber = PAGE_UID_START_VALUE;
		} else {
			int value = Integer.parseInt(pageUidNumber);
			value++;
			pageUidNumber = String.valueOf(value);
		}
		pageContext.setAttribute(PAGE_UID_ATTRIBUTE_NAME, pageUidNumber);
		return PAGE_UID_PREFIX + pageUidNumber;
	}
}
