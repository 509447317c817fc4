/*
 * Tests PolicyImpl end to end: grants and denies are stored as records through a PolicyDao,
 * getAccessController turns a principal's records into an AccessController, and
 * DefaultPermissionBuilder picks a permission constructor by which of name and actions are given.
 */
package com.welvinex.awf.security.policy;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class PolicyTest {

	/**
	 * A tree-named permission with the actions view, edit and delete; ModulePermission below takes
	 * a vector name and no actions.
	 */
	public static class PagePermission extends ActionPermission {
		public PagePermission(String name, String actions) {
			super(new TreeName(name), actions, new String[] { "view", "edit", "delete" });
		}
	}

	public static class ModulePermission extends NamePermission {
		public ModulePermission(String name) {
			super(new VectorName(name));
		}
	}

	/**
	 * Ignores its argument and passes null to NamePermission, so construction fails and the
	 * builder has a cause to wrap.
	 */
	public static class Failing extends NamePermission {
		public Failing(String name) {
			super(null);
		}
	}

	/** The records of each principal, kept in memory. */
	static class MemoryDao implements PolicyDao {
		/**
		 * Records are stored by principal id.
		 */
		final Map<Long, Set<PermissionRecord>> records = new HashMap<>();

		public Set<PermissionRecord> getPermissionRecords(Principal principal) {
			// An unknown principal gets a fresh empty set that is not stored.
			return records.getOrDefault(principal.getPrincipalId(), new HashSet<>());
		}

		/**
		 * Roles have no records here, so only principal records count.
		 */
		public Set<PermissionRecord> getPermissionRecords(Role role) {
			return new HashSet<>();
		}

		public void insertPermissionRecord(PermissionRecord record) {
			records.computeIfAbsent(record.getPrincipal().getPrincipalId(), k -> new HashSet<>()).add(record);
		}
	}

	@Test
	void grantDenyAndCheckThroughPolicy() {
		PolicyImpl policy = new PolicyImpl();
		MemoryDao dao = new MemoryDao();
		policy.setPolicyDao(dao);
		Principal ann = new Principal();
		ann.setPrincipalId(1L);
		policy.grantPermissionToPrincipal(ann, new PagePermission("admin.*", "view, edit"));
		policy.grantPermissionToPrincipal(ann, new PagePermission("admin.users", "delete"));
		// A deny on admin.users edit is recorded next to the wildcard grant of view and edit.
		policy.denyPermissionToPrincipal(ann, new PagePermission("admin.users", "edit"));
		policy.grantPermissionToPrincipal(ann, new ModulePermission("org:*"));

		AccessController ac = policy.getAccessController(ann);
		// actions of two grants combine
		assertTrue(ac.hasPermission(new PagePermission("admin.users", "view,delete")));
		assertTrue(ac.hasPermission(new ModulePermission("org:registration.form")));
		// admin.* does not cover admin itself.
		assertFalse(ac.hasPermission(new PagePermission("admin", "view")));
		assertFalse(ac.hasPermission(new ModulePermission("other")));
		// deny wins over the wildcard grant
		AccessControlException denied = assertThrows(AccessControlException.class,
				() -> ac.checkPermission(new PagePermission("admin.users", "edit")));
		// wasDenied tells an explicit deny from a permission that was never granted.
		assertTrue(denied.wasDenied());
		// hasPermission throws on a deny instead of returning false.
		assertThrows(AccessControlException.class, () -> ac.hasPermission(new PagePermission("admin.users", "edit")));
		AccessControlException notGranted = assertThrows(AccessControlException.class,
				() -> ac.checkPermission(new PagePermission("home", "view")));
		// A permission that was simply never granted also throws from checkPermission, but with
		// wasDenied false.
		assertFalse(notGranted.wasDenied());
		// The deny covers only admin.users, so edit on admin.roles passes through the wildcard
		// grant.
		ac.checkPermission(new PagePermission("admin.roles", "edit"));

		// a principal without id is refused before anything is stored
		assertThrows(IllegalArgumentException.class,
				() -> policy.grantPermissionToPrincipal(new Principal(), new ModulePermission("x")));
		// one record that cannot be loaded fails the lookup
		PermissionRecord bad = new PermissionRecord(9L, "no.such.Permission", ann, null, true, "x", null);
		// The record names a class that cannot be loaded.
		dao.insertPermissionRecord(bad);
		// That one bad record fails the whole lookup with PolicyException.
		assertThrows(PolicyException.class, () -> policy.getAccessController(ann));
	}

	@Test
	void builderChoosesConstructorByGivenParts() {
		DefaultPermissionBuilder builder = new DefaultPermissionBuilder();
		// With neither name nor actions given, the no-argument constructor is used.
		assertInstanceOf(AllPermission.class, builder.buildPermission(AllPermission.class, null, null));
		assertEquals(new ModulePermission("a:b"), builder.buildPermission(ModulePermission.class, "a:b", null));
		// With both given, the (String, String) constructor is used, and the actions come back
		// normalized to "view,edit".
		Permission p = builder.buildPermission(PagePermission.class, "a.b", "edit,view");
		assertEquals("view,edit", ((PagePermission) p).getActions());
		// A name that is not a String is rejected.
		assertThrows(IllegalArgumentException.class, () -> builder.buildPermission(ModulePermission.class, 5, null));
		// no (String, String) constructor
		assertThrows(IllegalStateException.class, () -> builder.buildPermission(ModulePermission.class, "a", "view"));
		// An exception thrown by the permission constructor comes back wrapped, with the original
		// as its cause.
		PermissionBuildException e = assertThrows(PermissionBuildException.class,
				() -> builder.buildPermission(Failing.class, "a", null));
		assertNotNull(e.getCause());
	}
}
