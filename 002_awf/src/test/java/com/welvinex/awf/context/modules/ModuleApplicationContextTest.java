/*
 * Checks that a module context declared as a bean of a parent XML context exports its marked beans
 * into the parent, keeps the other beans private, and rebuilds the exported instances when the
 * parent refreshes but not on its own refresh events.
 */
package com.welvinex.awf.context.modules;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.support.ClassPathXmlApplicationContext;

class ModuleApplicationContextTest {

	/**
	 * The two ways of marking a bean public, the annotation here and the marker interface below,
	 * are both exported.
	 */
	@ModulePublic
	public static class Annotated {
	}

	public static class Marked implements ModulePublicBean {
	}

	@Test
	void moduleExportsIntoParentAndFollowsItsRefresh() {
		ClassPathXmlApplicationContext parent = new ClassPathXmlApplicationContext(
				"com/welvinex/awf/context/modules/parent.xml");
		ModuleApplicationContext child = parent.getBean("module", ModuleApplicationContext.class);
		assertTrue(child.isActive());
		Object annotated = child.getBean("annotated");
		assertSame(annotated, parent.getBean("annotated"));
		assertSame(child.getBean("marked"), parent.getBean("marked"));
		assertSame(child.getBean("userService"), parent.getBean("userService"));
		// Beans that are not exported stay invisible to the parent.
		assertFalse(parent.containsBean("hidden"));
		assertFalse(parent.containsBean("hiddenCopy"));

		// the child's own refresh event does not refresh it again
		child.publishEvent(new ContextRefreshedEvent(child));
		// The child's own refresh event leaves the first instance in place.
		assertSame(annotated, child.getBean("annotated"));

		// the parent's does, and the new instances replace the exported ones
		parent.publishEvent(new ContextRefreshedEvent(parent));
		assertTrue(child.isActive());
		Object again = child.getBean("annotated");
		// After the parent's refresh the child holds a new instance, and the parent sees that
		// replacement rather than the old one.
		assertNotSame(annotated, again);
		assertSame(again, parent.getBean("annotated"));
		parent.close();
	}
}
