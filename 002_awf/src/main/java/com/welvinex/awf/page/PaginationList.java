package com.welvinex.awf.page;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The items of one loaded page, which also knows the total number of items
 * of all pages.
 */
public class PaginationList<T> extends ArrayList<T> {

	private final int totalItems;

	/**
	 * @param items
	 *            the items of the loaded page
	 * @param totalItems
	 *            the number of items of all pages
	 */
	public PaginationList(Collection<? extends T> items, int totalItems) {
		super(items);
		this.totalItems = totalItems;
	}

	public int getTotalItems() {
		return totalItems;
	}
}
