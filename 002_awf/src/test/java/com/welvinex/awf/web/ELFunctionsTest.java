/*
 * Checks two static EL helpers. isSelected tests whether a value is among a single value, a
 * collection, an array or a comma-separated string. toMap turns such inputs into a map of each
 * element to itself.
 */
package com.welvinex.awf.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ELFunctionsTest {

	@Test
	void isSelectedMatchesValueCollectionArrayAndCsv() {
		assertFalse(ELFunctions.isSelected(null, null));
		assertTrue(ELFunctions.isSelected(5, 5));
		assertTrue(ELFunctions.isSelected(List.of(1, 2), 2));
		assertTrue(ELFunctions.isSelected(new Object[] { null, "b" }, "b"));
		assertTrue(ELFunctions.isSelected(new int[] { 1, 2 }, 2));
		assertTrue(ELFunctions.isSelected("a,b", "b"));
		// Splitting is on the comma alone, so the space before b stops it matching. A CSV is
		// matched as strings, so the Integer 2 does not match "2".
		assertFalse(ELFunctions.isSelected("a, b", "b"));
		assertFalse(ELFunctions.isSelected("1,2", 2));
	}

	@Test
	void toMapMakesIdentityMaps() {
		// Keys keep first-seen order and duplicates collapse into one entry.
		assertEquals(List.of("b", "a"), List.copyOf(ELFunctions.toMap(List.of("b", "a", "b")).keySet()));
		assertEquals(Map.of(1, 1, 2, 2), ELFunctions.toMap(new Integer[] { 1, 2 }));
		Map<String, String> map = Map.of("k", "v");
		// A map argument is returned as the same instance.
		assertSame(map, ELFunctions.toMap(map));
		assertEquals(Map.of("x", "x"), ELFunctions.toMap("x"));
		assertThrows(IllegalArgumentException.class, () -> ELFunctions.toMap(null));
	}
}
