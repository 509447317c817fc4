/*
 * Tests the name and permission rules of the policy package: dotted tree names with a trailing
 * wildcard, colon-separated vector names made of tree names, action masks of permissions,
 * homogeneous and mixed permission collections, and read-only locking once an AccessControllerImpl
 * is built.
 */
package com.welvinex.awf.security.policy;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Iterator;

import org.junit.jupiter.api.Test;

import com.welvinex.awf.security.policy.PolicyTest.ModulePermission;
import com.welvinex.awf.security.policy.PolicyTest.PagePermission;

class PermissionRulesTest {

	/**
	 * Has the same name type and actions as PagePermission but is a different class, so it shows
	 * that implication and collections depend on the class.
	 */
	public static class OtherPermission extends ActionPermission {
		public OtherPermission(String name, String actions) {
			super(new TreeName(name), actions, new String[] { "view", "edit", "delete" });
		}
	}

	private static TreeName t(String name) {
		return new TreeName(name);
	}

	private static VectorName v(String name) {
		return new VectorName(name);
	}

	@Test
	void treeNames() {
		// A trailing wildcard covers one or more further segments, a deeper wildcard and itself,
		// but not the bare prefix a.b.
		assertTrue(t("a.b.*").implies(t("a.b.c")));
		assertTrue(t("a.b.*").implies(t("a.b.c.*")));
		assertTrue(t("a.b.*").implies(t("a.b.*")));
		assertFalse(t("a.b.*").implies(t("a.b")));
		assertFalse(t("a.b.*").implies(t("a.c.d")));
		// A lone wildcard implies any tree name.
		assertTrue(t("*").implies(t("x.y")));
		assertTrue(t("a.b").implies(t("a.b")));
		assertFalse(t("a.b").implies(t("a.b.*")));
		// A tree name never implies a vector name, even with the same text.
		assertFalse(t("a.b").implies(v("a.b")));
		// Rejected: a wildcard that is not last, empty segments, a leading or trailing separator,
		// a hyphen and the empty string.
		for (String bad : new String[] { "a.*.b", "a..b", ".a", "a.", "a-b", "" }) {
			assertThrows(IllegalArgumentException.class, () -> t(bad), bad);
		}
		// The separator and the wildcard character must differ.
		assertThrows(IllegalArgumentException.class, () -> new TreeName("a", '*', '*'));

		TreeName slash = new TreeName("a/b/*", '/', '*');
		assertEquals("a/b/*", slash.toString());
		assertEquals(2, slash.size());
		assertEquals("b", slash.get(1));
		assertTrue(slash.implies(new TreeName("a/b/c", '/', '*')));
		assertEquals("*", t("*").toString());

		assertTrue(t("a.b.c").startsWith(t("a.b")));
		// A prefix that carries a wildcard does not count for startsWith.
		assertFalse(t("a.b.c").startsWith(t("a.b.*")));
		assertTrue(t("a.b.c").endsWith(t("b.c")));
		assertTrue(t("a.b").endsWith(t("a.b")));
		assertFalse(t("a.b").endsWith(t("a.b.c")));
		// endsWith compares trailing segments, so a.b does not end with a, and a longer name never
		// matches.
		assertFalse(t("a.b").endsWith(t("a")));

		// Ordering puts a name before its wildcard form, the wildcard form before the next
		// sibling, and a shorter prefix first.
		assertTrue(t("a.b").compareTo(t("a.b.*")) < 0);
		assertTrue(t("a.b.*").compareTo(t("a.c")) < 0);
		assertTrue(t("a").compareTo(t("a.b")) < 0);
		// The wildcard is part of equality, so a.b and a.b.* differ.
		assertNotEquals(t("a.b"), t("a.b.*"));
		assertEquals(t("a.b.*"), t("a.b.*"));
		assertEquals(t("a.b.*").hashCode(), t("a.b.*").hashCode());
	}

	@Test
	void vectorNames() {
		// Each colon part is a tree name that must imply the matching part; a shorter vector name
		// implies longer ones (a.*:x implies a.b:x:y), while more parts never imply fewer.
		assertTrue(v("org:*").implies(v("org:registration.form")));
		assertTrue(v("a.*:x").implies(v("a.b:x:y")));
		assertFalse(v("a.*:x").implies(v("a.b:y")));
		assertFalse(v("org:registration").implies(v("org")));
		assertTrue(v("*").implies(v("x:y")));
		// *:* implies the one-part name x.
		assertTrue(v("*:*").implies(v("x")));
		assertFalse(v("org").implies(t("org")));
		// Rejected: empty parts, a leading or trailing colon, and a wildcard inside a part.
		for (String bad : new String[] { "org::x", ":org", "org:", "a.*.b:x" }) {
			assertThrows(IllegalArgumentException.class, () -> v(bad), bad);
		}
		// Trailing wildcard parts are dropped, so a.*:x:* prints as a.*:x and a:b:* equals a:b.
		assertEquals("a.*:x", v("a.*:x:*").toString());
		assertEquals(v("a:b"), v("a:b:*"));
		assertTrue(v("a:b:c").startsWith(v("a:b")));
		assertTrue(v("a:b:c").endsWith(v("b:c")));
		// endsWith with a tree name is false.
		assertFalse(v("a:b").endsWith(t("b")));
	}

	@Test
	void actionMasks() {
		// Unknown actions and a space before a comma are rejected, while spaces after commas are
		// accepted.
		assertThrows(IllegalArgumentException.class, () -> new PagePermission("a", "fly"));
		assertThrows(IllegalArgumentException.class, () -> new PagePermission("a", "view ,edit"));
		// Duplicates collapse, and actions come back in declared order: view, edit, delete gives
		// "view,delete".
		assertEquals("view,delete", new PagePermission("a", "delete, view, delete").getActions());

		// Implication needs the same class, a name that implies the other and every requested
		// action in the mask.
		PagePermission viewEdit = new PagePermission("a.*", "view,edit");
		assertTrue(viewEdit.implies(new PagePermission("a.b", "edit")));
		assertFalse(viewEdit.implies(new PagePermission("a.b", "edit,delete")));
		assertFalse(viewEdit.implies(new OtherPermission("a.b", "edit")));

		// A collection combines actions over its entries: delete on a.b plus view on a.* covers
		// view,delete on a.b, while a.c gets only view.
		PermissionCollection pc = viewEdit.newPermissionCollection();
		pc.add(new PagePermission("a.b", "delete"));
		pc.add(new PagePermission("a.*", "view"));
		assertTrue(pc.implies(new PagePermission("a.b", "view,delete")));
		assertFalse(pc.implies(new PagePermission("a.c", "view,delete")));
		assertFalse(pc.implies(new OtherPermission("a.b", "view")));
		// A collection of one permission class refuses other classes.
		assertThrows(IllegalArgumentException.class, () -> pc.add(new OtherPermission("a", "view")));
	}

	@Test
	void permissionsWithAllPermissionAndReadOnly() {
		// Permissions holds mixed classes, and its iterator yields each added permission.
		Permissions ps = new Permissions();
		ps.add(new PagePermission("a", "view"));
		ps.add(new ModulePermission("m"));
		assertFalse(ps.implies(new OtherPermission("a", "view")));
		assertEquals(2, count(ps.iterator()));
		// After an AllPermission is added, any permission is implied, and the count grows to 3.
		ps.add(new AllPermission());
		assertTrue(ps.implies(new OtherPermission("x", "delete")));
		assertTrue(ps.implies(new ModulePermission("y:z")));
		assertEquals(3, count(ps.iterator()));

		// A wildcard module name in the collection implies names of any depth.
		PermissionCollection names = new ModulePermission("*").newPermissionCollection();
		names.add(new ModulePermission("a"));
		names.add(new ModulePermission("*"));
		assertTrue(names.implies(new ModulePermission("any:thing")));

		// AllPermission's own collection starts empty and so implies nothing.
		PermissionCollection all = new AllPermission().newPermissionCollection();
		assertFalse(all.implies(new ModulePermission("a")));
		// Building the access controller locks both collections read-only, so later adds throw
		// IllegalStateException.
		new AccessControllerImpl(ps, all);
		assertTrue(ps.isReadOnly());
		assertThrows(IllegalStateException.class, () -> ps.add(new ModulePermission("b")));
		assertThrows(IllegalStateException.class, () -> all.add(new AllPermission()));
		// Adding the wrong class throws IllegalArgumentException even when the collection is
		// locked, so the class check comes before the read-only check.
		assertThrows(IllegalArgumentException.class, () -> all.add(new ModulePermission("b")));
		// setReadOnly locks a collection directly.
		names.setReadOnly();
		assertThrows(IllegalStateException.class, () -> names.add(new ModulePermission("b")));
	}

	private static int count(Iterator<Permission> it) {
		int n = 0;
		// The loop's update step advances the iterator, so each element counts once.
		for (; it.hasNext(); it.next()) {
			n++;
		}
		return n;
	}
}
