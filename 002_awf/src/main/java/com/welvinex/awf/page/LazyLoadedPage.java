package com.welvinex.awf.page;

import java.util.List;

/**
 * A page implementation backed by a lazily loaded {@link PaginationList}. The
 * items and the total item count are taken from that list.
 */
public class LazyLoadedPage<T> extends ListPage<T> {
    private PaginationList<T> pageItems;

    public LazyLoadedPage(PaginationList<T> items, int pageNumber, int pageSize) {
	super(items, pageNumber, pageSize);
	this.pageItems = items;
    }

    @Override
    public List<T> getItems() {
	// Returned whole, bypassing the subList slicing that ListPage applies.
	return pageItems;
    }

    @Override
    public int getTotalItems() {
	// Page counts in ListPage use this total rather than the size of the loaded items.
	return pageItems.getTotalItems();
    }

    @Override
    public String toString() {
	StringBuilder buf = new StringBuilder();
	buf.append("LazyLoadedPage(pageSize=");
	buf.append(getPageSize());
	buf.append(", pageNumber=");
	buf.append(getPageNumber());
	buf.append(", items=");
	buf.append(getTotalItems());
	buf.append(")");
	return buf.toString();
    }

}
