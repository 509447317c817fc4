/*
 * Builds a Permission from its class, an optional string name and optional actions by trying
 * declared constructors in turn: no-argument when the name is null, (String) when actions are
 * null, then (String, String). A missing constructor falls through to the next attempt, and other
 * construction failures become PermissionBuildException.
 */
package com.welvinex.awf.security.policy;

import java.lang.reflect.Constructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultPermissionBuilder implements PermissionBuilder {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    public Permission buildPermission(Class<? extends Permission> permissionClass, Object object, String actions) {

	// a basic verification
	if (object != null && !(object instanceof String)) {
	    // Null passes this check, so a null name may still reach the (String) and (String, String)
	    // constructors.
	    throw new IllegalArgumentException("Only string names are accepted, but was " + object);
	}

	String name = (String) object;
	
	// try to build a permission using a null constructor
	if (name == null) {
	    try {
		Constructor<? extends Permission> c = permissionClass.getDeclaredConstructor();
		return c.newInstance((Object[]) null);
	    } catch (NoSuchMethodException e) {
		// Falling through lets a class without a no-argument constructor still be built, passing a
		// null name.
		logger.debug("Default constructor not found for {}, trying other constructors", permissionClass);
	    } catch (Exception e) {
		throw new PermissionBuildException("Unable to build permission " + permissionClass, e);
	    }
	}

	// now try to build with only the name supplied
	if (actions == null) {
	    try {
		Constructor<? extends Permission> c = permissionClass.getDeclaredConstructor(new Class[] { String.class });
		return c.newInstance(new Object[] { name });
	    } catch (NoSuchMethodException e) {
		logger.debug("Constructor for name not found for {}, trying other constructors", permissionClass);
	    } catch (Exception e) {
		throw new PermissionBuildException("Unable to build permission " + permissionClass, e);
	    }
	}

	// finally, try with name and actions
	try {
	    Constructor<? extends Permission> c = permissionClass.getDeclaredConstructor(new Class[] { String.class,
		    String.class });
	    return c.newInstance(new Object[] { name, actions });
	} catch (NoSuchMethodException e) {
	    // Reached when no earlier attempt returned, e.g. a name with actions but no (String,
	    // String) constructor.
	    throw new IllegalStateException(
		    "Cannot instantiate permission because it has no supported constructor. PermissionRecord = "
			    + toString());
	} catch (Exception e) {
	    throw new PermissionBuildException("Unable to build permission " + permissionClass, e);
	}
    }
}
