package com.welvinex.awf.page;

import java.util.List;

/**
 * One page of items out of a longer list. Page and item numbers are 1-based.
 */
public interface Page<T> extends Iterable<T> {

	boolean isFirstPage();

	boolean isLastPage();

	boolean hasNextPage();

	boolean hasPreviousPage();

	/**
	 * @return the items of this page
	 */
	List<T> getItems();

	int getPageNumber();

	int getPageSize();

	int getFirstPageNumber();

	int getLastPageNumber();

	/**
	 * @return the number of the first item of this page
	 */
	int getFirstItemNumber();

	/**
	 * @return the number of the last item of this page
	 */
	int getLastItemNumber();

	/**
	 * @return the number of items of all pages
	 */
	int getTotalItems();
}
