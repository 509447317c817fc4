package com.welvinex.awf.web;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * EL function utility class.
 * 
 */
public final class ELFunctions {

    /** ID counter. */
    private static final AtomicInteger idCounter = new AtomicInteger();

    /** No constructor for a utility class. */
    private ELFunctions() {
    }

    /**
     * Tests whether a collection contains an object.
     * 
     * @param c
     *            the collection
     * @param object
     *            the object
     * @return {@code true} if contained, {@code false} otherwise
     */
    public static boolean contains(final Collection<?> c, final Object object) {
        // A null collection counts as containing nothing, so EL pages can pass unset attributes
        // without a null check.
        if (c == null) {
            return false;
        }
        return c.contains(object);
    }

    /**
     * Tests whether an array contains an object.
     *
     * @param collection the array
     * @param object     the object
     * @return {@code true} if contained, {@code false} otherwise
     */
    public static boolean containsArray(final Object[] collection, final Object object) {

        // A null object never matches, even when the array holds a null element.
        if (collection == null || object == null) {
            return false;
        }

        for (int i = 0; i < collection.length; i++) {
            if (object.equals(collection[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tests whether an object is equal to another object. If the original object
     * is a {@code Collection}, array or comma-separated {@code String}, then the method
     * checks if it contains the object.
     *
     * @param orig the original object
     * @param value the object to compare with
     * @return {@code true} if equal, {@code false} otherwise
     */
    public static boolean isSelected(Object orig, Object value) {

        // Identity or equals is checked first, so a String value equal to the whole CSV string
        // matches before any splitting.
        if (orig == null) {
            return false;
        } else if ((orig == value) || orig.equals(value)) {
            return true;
        }

        if (orig instanceof Collection<?>) {
            Collection<?> c = (Collection<?>) orig;
            return c.contains(value);
        }

        if (orig.getClass().isArray()) {
            Object[] array = ObjectUtils.toObjectArray(orig);
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    if ((array[i] == value) || (array[i].equals(value))) {
                        return true;
                    }
                }
            }
        }

        // Both sides must be Strings. Items are not trimmed: "a, b" yields " b", so "b" does not
        // match.
        if (orig instanceof String && value instanceof String) {
            String csvString = (String) orig;
            String[] collection = StringUtils.commaDelimitedListToStringArray(csvString);
            for (int i = 0; i < collection.length; i++) {
                if (collection[i].equals(value)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Generates an id.
     *
     * @return the id
     */
    public static String generateId() {
        // After int overflow the counter turns negative; replacing the minus sign with '1' keeps
        // the id free of '-'.
        return String.valueOf(idCounter.incrementAndGet()).replace('-', '1');
    }

    /**
     * Converts an array or collection to an object key-identity map. In case the
     * object already is a map the method simply typecasts it. Finally if the object
     * is neither a map, array or collection, it is converted to a singleton map with
     * it as the only element.
     *
     * @param object the object to convert
     * @return the map
     */
    public static Map<?, ?> toMap(final Object object) {

        // Assert.notNull throws IllegalArgumentException for null input.
        Assert.notNull(object, "Null cannot be converted to a map.");

        Map<?, ?> map = null;

        Class<?> clazz = object.getClass();
        if (Map.class.isAssignableFrom(clazz)) {
            // The map is returned as given, not copied.
            map = (Map<?, ?>) object;
        } else {
            Collection<?> coll = null;
            if (Collection.class.isAssignableFrom(clazz)) {
                coll = (Collection<?>) object;
                // Equal elements collapse into one entry, so the map can be smaller than the
                // collection.
                map = identityMap(coll);
            } else if (clazz.isArray()) {
                coll = CollectionUtils.arrayToList(object);
                map = identityMap(coll);
            } else {
                // A single-entry immutable map with the object as both key and value.
                map = Collections.singletonMap(object, object);
            }
        }

        return map;
    }

    /**
     * Converts a collection to an object key/object identity map.
     * 
     * @param coll
     *            the collection
     * @return the map
     */
    private static Map<?, ?> identityMap(final Collection<?> coll) {
        // LinkedHashMap keeps the collection's iteration order. Each key maps to itself, compared
        // by equals rather than identity.
        Map<Object, Object> map = new LinkedHashMap<Object, Object>();
        for (Object elem : coll) {
            map.put(elem, elem);
        }

        return map;
    }
}
