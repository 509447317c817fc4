/*
 * Tests page arithmetic over a whole list cut into pages (ListPage) and over one slice loaded
 * together with its total (LazyLoadedPage); page and item numbers are 1-based.
 */
package com.welvinex.awf.page;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class PageTest {

	private static List<Integer> items(int from, int to) {
		// Gives from inclusive to to exclusive as a modifiable list, for example items(20, 25) is
		// 20 to 24.
		return new ArrayList<>(IntStream.range(from, to).boxed().toList());
	}

	@Test
	void pagesOfAList() {
		// Page 1 of 25 items at 10 per page holds indexes 0 to 9, so it is first and has a next
		// page.
		Page<Integer> first = new ListPage<>(items(0, 25), 1, 10);
		assertTrue(first.isFirstPage());
		assertTrue(first.hasNextPage());
		assertFalse(first.hasPreviousPage());
		assertEquals(0, first.iterator().next());

		Page<Integer> last = new ListPage<>(items(0, 25), 3, 10);
		assertEquals(items(20, 25), last.getItems());
		// Page 3 starts at index (3-1)*10 = 20, so its 1-based item numbers run from 21 to 25, and
		// 25 items need 3 pages.
		assertEquals(21, last.getFirstItemNumber());
		assertEquals(25, last.getLastItemNumber());
		assertEquals(3, last.getLastPageNumber());
		assertTrue(last.isLastPage());
		assertFalse(last.hasNextPage());
		assertTrue(last.hasPreviousPage());

		// Asking past the last page gives no items but still counts as the last page.
		Page<Integer> beyond = new ListPage<>(items(0, 25), 4, 10);
		assertTrue(beyond.getItems().isEmpty());
		assertTrue(beyond.isLastPage());

		// Integer.MAX_VALUE stands for the last page
		assertEquals(3, new ListPage<>(items(0, 25), Integer.MAX_VALUE, 10).getPageNumber());
		// 20 items fill exactly 2 pages, so the last page is 2 and not 3; an empty list still has
		// one page.
		assertEquals(2, new ListPage<>(items(0, 20), Integer.MAX_VALUE, 10).getPageNumber());
		assertEquals(1, new ListPage<>(items(0, 0), Integer.MAX_VALUE, 10).getPageNumber());
		// Page numbers below 1 are rejected.
		assertThrows(IllegalArgumentException.class, () -> new ListPage<>(items(0, 5), 0, 10));

		// Without page arguments the whole list is one page that is both first and last.
		Page<Integer> whole = new ListPage<>(items(0, 5));
		assertTrue(whole.isFirstPage() && whole.isLastPage());
		assertEquals(5, whole.getItems().size());
	}

	@Test
	void lazilyLoadedPage() {
		// page 2 of 95 items, as a data source loads it
		PaginationList<Integer> loaded = new PaginationList<>(items(10, 20), 95);
		// The slice holds only page 2's items, and the page relies on the total of 95 passed
		// alongside it.
		Page<Integer> page = new LazyLoadedPage<>(loaded, 2, 10);
		assertEquals(items(10, 20), page.getItems());
		assertEquals(95, page.getTotalItems());
		// 95 items at 10 per page round up to 10 pages, so page 2 is not the last.
		assertEquals(10, page.getLastPageNumber());
		// Item numbers come from the page number: (2-1)*10+1 = 11 to 20.
		assertEquals(11, page.getFirstItemNumber());
		assertEquals(20, page.getLastItemNumber());
		assertTrue(page.hasNextPage());
		assertFalse(page.isLastPage());
		assertEquals(10, page.iterator().next());
	}
}
