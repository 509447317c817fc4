/*
 * Builds an empty collection for a given field type, which DataBinderUtils registers as the empty
 * value for entity and codebook collection properties.
 */
package com.welvinex.awf.web.mvc.bind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class CollectionEmptyValueFactory implements EmptyValueFactory {
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.welvinex.awf.web.mvc.bind.EmptyValueFactory#createEmptyObject(java.lang.
	 * Class)
	 */
	@Override
	public Object createEmptyObject(Class<?> fieldType) {
		if (!Collection.class.isAssignableFrom(fieldType)) {
			throw new IllegalArgumentException("Unsupported collection type: " + fieldType);
		}

		// A concrete class is created through its no-arg constructor. An interface maps to
		// ArrayList for List, TreeSet for SortedSet and LinkedHashSet for anything else, such as
		// Set or Collection.
		if (!fieldType.isInterface()) {
			try {
				return fieldType.newInstance();
			} catch (Exception ex) {
				throw new IllegalArgumentException("Could not instantiate collection class ["
						+ fieldType.getName() + "]: " + ex.getMessage(), ex);
			}
		} else if (List.class.equals(fieldType)) {
			return new ArrayList<Object>();
		} else if (SortedSet.class.equals(fieldType)) {
			return new TreeSet<Object>();
		} else {
			return new LinkedHashSet<Object>();
		}
	}
}
