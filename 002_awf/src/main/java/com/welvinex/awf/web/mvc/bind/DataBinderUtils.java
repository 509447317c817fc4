package com.welvinex.awf.web.mvc.bind;

import com.welvinex.awf.codebook.Codebook;
import com.welvinex.awf.codebook.CodebookFactory;
import com.welvinex.awf.codebook.db.CodebookService;
import com.welvinex.awf.domain.Entity;
import com.welvinex.awf.web.i18n.SpacesFriendlyNumberFormat;

import java.beans.PropertyEditor;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.beans.propertyeditors.CustomNumberEditor;
import org.springframework.beans.propertyeditors.StringTrimmerEditor;
import org.springframework.context.ApplicationContext;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class DataBinderUtils {

	private static final String CODEBOOK_FACTORY_BEAN_NAME = "codebookFactory";
	private static final String CODEBOOK_SERVICE_BEAN_NAME = "codebookService";
	private static final String ENTITY_LOADER_BEAN_NAME = "entityLoader";

	/**
	 * Maximum number of fraction digits, used to parse floating point numbers in local culture.
	 * <p>
	 * Default value is 3.
	 */
	public static int DEFAULT_MAX_FRACTION_DIGITS = 3;

	private static int maximumFractionDigits = DEFAULT_MAX_FRACTION_DIGITS;

	/**
	 * The key in the message bundles for locale specific date format.
	 */
	public static final String DATE_FORMAT_MESSAGE_CODE = "common.dateFormat";

	private DataBinderUtils() {
		super();
	}

	public static void registerDefaultBindings(WebDataBinder binder,
			ApplicationContext applicationContext, Locale locale) {
		// register bindings
		String dateFormatPattern =
				applicationContext.getMessage(DATE_FORMAT_MESSAGE_CODE, null, locale);
		DateFormat dateFormat = new SimpleDateFormat(dateFormatPattern);
		binder.registerCustomEditor(Date.class, new CustomDateEditor(dateFormat, true));
		registerInteger(binder, Integer.class, locale, true);
		registerInteger(binder, Long.class, locale, true);
		registerNumber(binder, Double.class, locale, true);
		registerNumber(binder, Float.class, locale, true);
		registerNumber(binder, BigDecimal.class, locale, true);
		registerNullString(binder);
	}

	/**
	 * Registers a codebook item editor for all properties of the codebook class, if no property is
	 * specified explicitly.
	 * 
	 * @param binder form data binder
	 * @param codebookName a name of a registered codebook
	 */
	public static void registerCodebook(FormDataBinder binder, String codebookName) {
		registerCodebook(binder, codebookName, null);
	}

	/**
	 * Registers a codebook item property.
	 * 
	 * @param binder form data binder
	 * @param codebookName a name of a registered codebook
	 * @param property name of the property to register editor on
	 */
	public static void registerCodebook(FormDataBinder binder, String codebookName, String property) {
		CodebookItemEditor editor = createCodebookItemEditor(binder, codebookName);

		// for specified property
		binder.registerCustomEditor(editor.getCodebookClass(), property, editor);
	}

	/**
	 * Binds {@link Number} parsed as integer number.
	 * 
	 * @param binder data binder
	 * @param numberClass class of the number to bind
	 * @param locale locale used in number format
	 * @param allowEmpty if {@code true}, the property editor registered with this method will
	 *        transform an empty (whitespace or empty String) text string into a {@code null} value.
	 */
	public static void registerInteger(WebDataBinder binder,
			Class<? extends Number> numberClass, Locale locale, boolean allowEmpty) {
		NumberFormat numberFormat = NumberFormat.getIntegerInstance(locale);
		PropertyEditor editor = new CustomNumberEditor(numberClass, numberFormat,
				allowEmpty);
		binder.registerCustomEditor(numberClass, editor);
	}

	/**
	 * Binds {@link Number} parsed as integer number.
	 * 
	 * @param binder data binder
	 * @param property property name
	 * @param numberClass class of the number to bind
	 * @param locale locale used in number format
	 * @param allowEmpty if {@code true}, the property editor registered with this method will
	 *        transform an empty (whitespace or empty String) text string into a {@code null} value.
	 */
	public static void registerInteger(WebDataBinder binder, String property,
			Class<? extends Number> numberClass, Locale locale, boolean allowEmpty) {
		NumberFormat numberFormat = NumberFormat.getIntegerInstance(locale);
		PropertyEditor editor =
				new CustomNumberEditor(numberClass, numberFormat, allowEmpty);
		binder.registerCustomEditor(numberClass, property, editor);
	}

	public static void registerNumber(WebDataBinder binder,
			Class<? extends Number> numberClass, Locale locale, boolean allowEmpty) {
		registerNumber(binder, numberClass, locale, null, allowEmpty);

	}

	public static void registerNumber(WebDataBinder binder,
			Class<? extends Number> numberClass, Locale locale,
			Integer maxFractionDigits, boolean allowEmpty) {

		PropertyEditor editor =
				createFloatingPointEditor(numberClass, locale, maxFractionDigits, allowEmpty);
		binder.registerCustomEditor(numberClass, editor);
	}

	public static void registerNumber(WebDataBinder binder, String property,
			Class<? extends Number> numberClass, Locale locale, Integer maxFractionDigits,
			boolean allowEmpty) {
		PropertyEditor editor =
				createFloatingPointEditor(numberClass, locale, maxFractionDigits, allowEmpty);
		binder.registerCustomEditor(numberClass, property, editor);
	}

	public static void registerNumber(WebDataBinder binder, String property,
			Class<? extends Number> numberClass, Locale locale, boolean allowEmpty) {
		registerNumber(binder, property, numberClass, locale, null, allowEmpty);
	}

	public static void registerNullString(WebDataBinder binder, String property) {
		binder.registerCustomEditor(String.class, property, new StringTrimmerEditor(true));
	}

	public static void registerNullString(WebDataBinder binder) {
		binder.registerCustomEditor(String.class, new StringTrimmerEditor(true));
	}

	public static void registerEntity(FormDataBinder binder,
			Class<? extends Entity<?>> entityClass, EntityLoader entityLoader) {
		registerEntity(binder, entityClass, null, entityLoader);
	}

	public static void registerEntity(FormDataBinder binder,
			Class<? extends Entity<?>> entityClass, String property, EntityLoader entityLoader) {
		binder.registerCustomEditor(entityClass, property,
				new EntityPropertyEditor(entityClass, entityLoader));
	}

	/**
	 * Registers an entity property of type.
	 *
	 * @param binder form data binder
	 * @param entityClass class of the entity property to bind
	 */
	public static void registerEntity(FormDataBinder binder,
			Class<? extends Entity<?>> entityClass) {
		registerEntity(binder, entityClass, (String) null);
	}

	/**
	 * Registers an entity property.
	 *
	 * @param binder form data binder
	 * @param entityClass class of the entity property to bind
	 * @param property name of the property to register editor on
	 */
	public static void registerEntity(FormDataBinder binder,
			Class<? extends Entity<?>> entityClass, String property) {
		EntityLoader entityLoader = getDefaultEntityLoader(binder);
		registerEntity(binder, entityClass, property, entityLoader);
	}

	public static void registerEntityCollection(FormDataBinder binder,
			Class<? extends Collection> collectionClass, Class<? extends Entity<?>> entityClass,
			EntityLoader entityLoader) {
		registerEntityCollection(binder, collectionClass, entityClass, null, entityLoader);
	}

	public static void registerEntityCollection(FormDataBinder binder,
			Class<? extends Collection> collectionClass, Class<? extends Entity<?>> entityClass,
			String property, EntityLoader entityLoader) {

		if (property != null) {
			binder.addEmptyValue(new CollectionEmptyValueFactory(), property);
		} else {
			binder.addEmptyValue(new CollectionEmptyValueFactory(), collectionClass);
		}
		binder.registerCustomEditor(collectionClass, property, new EntityCollectionPropertyEditor(
				collectionClass, entityClass, entityLoader));
		registerEntity(binder, entityClass, property, entityLoader);
	}

	/**
	 * Registers a collection of entity.
	 * 
	 * @param binder form data binder
	 * @param collectionClass class of the collection
	 * @param entityClass class of the entity in the collection to bind
	 */
	public static void registerEntityCollection(FormDataBinder binder,
			Class<? extends Collection> collectionClass, Class<? extends Entity<?>> entityClass) {
		registerEntityCollection(binder, collectionClass, entityClass, (String) null);
	}

	/**
	 * Registers a collection of entity.
	 * 
	 * @param binder form data binder
	 * @param collectionClass class of the collection
	 * @param entityClass class of the entity in the collection
	 * @param property name of the property to register editor on
	 */
	public static void registerEntityCollection(FormDataBinder binder,
			Class<? extends Collection> collectionClass, Class<? extends Entity<?>> entityClass,
			String property) {
		EntityLoader entityLoader = getDefaultEntityLoader(binder);
		registerEntityCollection(binder, collectionClass, entityClass, property, entityLoader);
	}

	public static void registerCodebookCollection(FormDataBinder binder,
			Class<? extends Collection> collectionClass, String codebookName,
			String property) {
		if (property != null) {
			binder.addEmptyValue(new CollectionEmptyValueFactory(), property);
		} else {
			binder.addEmptyValue(new CollectionEmptyValueFactory(), collectionClass);
		}

		CodebookItemEditor codebookItemEditor =
				createCodebookItemEditor(binder, codebookName);
		binder.registerCustomEditor(
				collectionClass, property, new CodebookCollectionPropertyEditor(
						collectionClass, codebookItemEditor));
		registerCodebook(binder, codebookName, property);
	}

	public static void registerCodebookCollection(FormDataBinder binder,
			Class<? extends Collection> collectionClass, String codebookName) {
		registerCodebookCollection(binder, collectionClass, codebookName, null);
	}

	private static CodebookItemEditor createCodebookItemEditor(FormDataBinder binder,
			String codebookName) {
		// get/create new CodebookItemEditor
		ApplicationContext applicationContext =
				WebApplicationContextUtils.getRequiredWebApplicationContext(binder
						.getServletContext());
		CodebookFactory codebookFactory =
				(CodebookFactory) applicationContext.getBean(CODEBOOK_FACTORY_BEAN_NAME);
		if (codebookFactory == null) {
			throw new IllegalStateException(
					"No CodebookFactory defined in app. context? Required bean name is "
							+ CODEBOOK_FACTORY_BEAN_NAME + "."
					);
		}

		Codebook codebook = codebookFactory.getCodebook(codebookName);
		Class<?> codebookClass = codebook.getCodebookClass();

		CodebookItemEditor editor = new CodebookItemEditor(codebookClass);
		if (codebookClass != String.class) {
			CodebookService codebookService =
					(CodebookService) applicationContext.getBean(CODEBOOK_SERVICE_BEAN_NAME);

			if (codebookService == null) {
				throw new IllegalStateException(
						"No CodebookService defined in app. context? Required bean name is "
								+ CODEBOOK_SERVICE_BEAN_NAME + ".");

			}

			editor.setCodebookService(codebookService);
		}

		return editor;
	}

	private static EntityLoader getDefaultEntityLoader(FormDataBinder binder) {
		ApplicationContext applicationContext =
				WebApplicationContextUtils.getRequiredWebApplicationContext(binder
						.getServletContext());
		EntityLoader defaultEntityLoader =
				(EntityLoader) applicationContext.getBean(ENTITY_LOADER_BEAN_NAME);
		if (defaultEntityLoader == null) {
			throw new IllegalStateException(
					"No default EntityLoader defined in app. context? Required bean name is "
							+ ENTITY_LOADER_BEAN_NAME + ".");

		}
		return defaultEntityLoader;
	}

	private static NumberFormat getNumberFormat(Locale locale) {
		NumberFormat numberFormat = NumberFormat.getInstance(locale);
		numberFormat.setMaximumFractionDigits(maximumFractionDigits);
		return numberFormat;
	}

	private static PropertyEditor createFloatingPointEditor(
			Class<? extends Number> numberClass, Locale locale, Integer maxFractionDigits,
			boolean allowEmpty) {
		NumberFormat numberFormat = getNumberFormat(locale);
		if (maxFractionDigits != null) {
			numberFormat.setMaximumFractionDigits(maxFractionDigits);
		}

		SpacesFriendlyNumberFormat formatter =
				new SpacesFriendlyNumberFormat(numberFormat);
		return new FloatingPointEditor(numberClass, formatter, allowEmpty);
	}

	/**
	 * Joins the texts that the item editor gives for the collection's elements with commas.
	 *
	 * @return null for a null collection
	 */
	static String collectionAsText(Collection<?> collection, PropertyEditor itemEditor) {
		if (collection == null) {
			return null;
		}

		StringBuilder buf = new StringBuilder();
		for (Object item : collection) {
			if (buf.length() > 0) {
				buf.append(",");
			}
			itemEditor.setValue(item);
			buf.append(itemEditor.getAsText());
		}
		return buf.toString();
	}

	public static void setMaximumFractionDigits(int maxFractionDigits) {
		DataBinderUtils.maximumFractionDigits = maxFractionDigits;
	}

}
