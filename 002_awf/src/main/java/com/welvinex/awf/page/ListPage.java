package com.welvinex.awf.page;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * A {@link Page} implementation supplied with a list of items. Will return a
 * partial view of the list of items according to the supplied page number and
 * page size.
 */
public class ListPage<T> implements Page<T>, Serializable {

	private List<T> items;
	private int pageSize;
	private int pageNumber;

	/**
	 * 
	 * Represents a list as one page. The page number is set to 1 and the page
	 * size is set to the size of the list.
	 * 
	 */
	public ListPage(List<T> items) {
		this(items, 1, items.size());
	}

	/**
	 * 
	 * Represents one page of a list. A page number of
	 * {@code Integer#MAX_VALUE} is replaced by a page number computed from
	 * the size of the list and the page size.
	 * 
	 */
	public ListPage(List<T> items, int pageNumber, int pageSize) {
		if (pageNumber < 1)
			throw new IllegalArgumentException(
					"Page number has to be greater than or equal to 1. Current page number is "
							+ pageNumber);
		this.items = items;
		this.pageSize = pageSize;
		this.pageNumber = pageNumber;
		// Integer.MAX_VALUE stands for the last page and is replaced by a number computed from the
		// list size, e.g. 25 items at page size 10 gives 24 / 10 + 1 = 3, and 20 items give 2.
		if (Integer.MAX_VALUE == this.pageNumber)
			this.pageNumber = (items.size() - 1) / this.pageSize + 1;
	}

	public boolean isFirstPage() {
		return getPageNumber() == 1;
	}

	public boolean isLastPage() {
		// Using >= lets a page number past the end count as last. With no items the last page
		// number is 0, so page 1 is last.
		return getPageNumber() >= getLastPageNumber();
	}

	public boolean hasNextPage() {
		return getLastItemNumber() < getTotalItems();
	}

	public boolean hasPreviousPage() {
		return getPageNumber() > 1;
	}

	public List<T> getItems() {
		// start is zero-based: page 3 at size 10 starts at index 20, and with 25 items this yields
		// indexes 20 to 24.
		int start = (getPageNumber() - 1) * getPageSize();
		// Both bounds are clamped to the total, so a page beyond the end gives an empty list
		// instead of an exception from subList.
		int from = Math.min(start, getTotalItems());
		int to = Math.min(start + getPageSize(), getTotalItems());
		return items.subList(from, to);
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getFirstPageNumber() {
		return 1;
	}

	public int getLastPageNumber() {
		// Rounds up: 25 items at size 10 gives ceil(2.5) = 3 pages.
		return (int) Math.ceil((double) getTotalItems() / getPageSize());
	}

	public int getFirstItemNumber() {
		return (getPageNumber() - 1) * getPageSize() + 1;
	}

	/**
	 * Item numbers are 1-based and capped at the total. Page 3 of 25 items at size 10 runs from 21
	 * to 25, not to 30.
	 */
	public int getLastItemNumber() {
		int fullPage = getFirstItemNumber() + getPageSize() - 1;
		if (getTotalItems() < fullPage) {
			return getTotalItems();
		} else {
			return fullPage;
		}
	}

	public int getTotalItems() {
		return items.size();
	}

	public Iterator<T> iterator() {
		return getItems().iterator();
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("ListPage(pageSize=");
		buf.append(getPageSize());
		buf.append(", pageNumber=");
		buf.append(getPageNumber());
		buf.append(", items=");
		buf.append(getTotalItems());
		buf.append(")");
		return buf.toString();
	}
}
