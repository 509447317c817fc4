package com.welvinex.awf.security.policy;

import java.io.Serializable;

public abstract class NamePermission implements Permission, Serializable {
	static final long serialVersionUID = -3852996144107030633L;

	private Name name;

	protected NamePermission(Name name) {
		if (name == null) {
			throw new IllegalArgumentException(
					"The premission's name cannot be null.");
		}
		this.name = name;
	}

	public boolean implies(Permission that) {
		// Requires an exact class name match, so a subclass instance is never implied. equals
		// applies the same rule.
		if (that == null
				|| !that.getClass().getName().equals(getClass().getName()))
			return false;
		return this.name.implies(((NamePermission) that).name);
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || !getClass().getName().equals(o.getClass().getName()))
			return false;
		return name.equals(((NamePermission) o).name);
	}

	public int hashCode() {
		// Uses the same class name and name that equals compares.
		return getClass().getName().hashCode() * 37 + name.hashCode();
	}

	/**
	 * Returns the name of this Permission, produced by calling toString on
	 * the name object.
	 * 
	 * @return the name of this Permission.
	 */
	public final String getName() {
		return name.toString();
	}

	/**
	 * Returns the name object, holding the name of this NamePermission object.
	 * 
	 * @return the name object.
	 */
	final Name getNameObject() {
		return name;
	}

	/**
	 * Subclasses that do not override this share NamePermissionCollection. ActionPermission
	 * replaces it with its own collection.
	 */
	public PermissionCollection newPermissionCollection() {
		return new NamePermissionCollection();
	}

	public String toString() {
		return "(" + getClass().getName() + " " + name + ")";
	}
}
