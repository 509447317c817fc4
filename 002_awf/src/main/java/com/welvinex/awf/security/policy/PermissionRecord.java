package com.welvinex.awf.security.policy;

import java.io.Serializable;

/**
 * A PermissionRecord is a model object which holds a {@link Permission}'s data and is associated
 * with a {@link Principal} or a {@link Role}.
 * 
 */
public class PermissionRecord implements Serializable {

	/**
	 * Null until set. equals and hashCode switch behaviour depending on it.
	 */
	private Long permissionId;

	private String type;
	private String name;
	private String actions;

	private boolean isGranted;

	private Principal principal;
	private Role role;

	/**
	 * Default constructor.
	 */
	public PermissionRecord() {
	}

	/**
	 * Creates a permission record with all fields set.
	 * 
	 * @param permissionId
	 * @param type
	 * @param principal
	 * @param role
	 * @param isGranted
	 * @param name
	 * @param actions
	 */
	public PermissionRecord(Long permissionId, String type, Principal principal,
			Role role, boolean isGranted, String name, String actions) {
		this.permissionId = permissionId;
		this.type = type;
		this.principal = principal;
		this.role = role;
		this.isGranted = isGranted;
		this.name = name;
		this.actions = actions;

	}

	/**
	 * True if the permissionId's match. If this record's permissionId is null,
	 * super.equals is used.
	 * 
	 * @param o
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Uses instanceof, so a subclass record with the same id counts as equal.
		if (!(o instanceof PermissionRecord))
			return false;
		// Without an id, only the same instance is equal, because Object.equals compares
		// references.
		if (this.permissionId == null)
			return super.equals(o);
		PermissionRecord other = (PermissionRecord) o;
		if (other.getPermissionId() == null)
			return false;
		// Long.equals compares values, so two distinct records with the same id are equal.
		return this.permissionId.equals(other.getPermissionId());
	}

	/**
	 * Returns the hash code of the permissionId if available, otherwise super
	 * has code is used.
	 * 
	 * @return a integer hash code.
	 */

	public int hashCode() {
		// The hash changes once an id is set, so a record must not sit in a hash-based collection
		// while its id changes.
		if (permissionId == null)
			return super.hashCode();
		return permissionId.hashCode();
	}

	/**
	 * Returns the actions of the permission.
	 * 
	 * @return the actions String.
	 */
	public String getActions() {
		return actions;
	}

	/**
	 * Returns the Java class name of the permission.
	 * 
	 * @return a String holding the class name of the permission.
	 */
	public String getType() {
		return type;
	}

	/**
	 * Returns if the permission record is granted or denied.
	 * 
	 * @return a boolean where true means granted and false means denied.
	 */
	public boolean isGranted() {
		return isGranted;
	}

	/**
	 * Returns the permission's name.
	 * 
	 * @return the permission's name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the persistence identity.
	 * 
	 * @return the persistence identity.
	 */
	public Long getPermissionId() {
		return permissionId;
	}

	/**
	 * Return the permission record id.
	 * 
	 * @return the permission record id.
	 */
	public Long getPermissionRecordId() {
		// Returns the same value as getPermissionId.
		return permissionId;
	}

	/**
	 * Returns the principal or null if the permission record has a role as
	 * parent.
	 * 
	 * @return null or the principal.
	 */
	public Principal getPrincipal() {
		return principal;
	}

	/**
	 * Returns the role or null if the permission record has a principal as
	 * parent.
	 * 
	 * @return null or the role.
	 */
	public Role getRole() {
		return role;
	}

	/**
	 * Sets the actions of the permission.
	 * 
	 * @param actions
	 *            the actions string of the permission.
	 */
	public void setActions(String actions) {
		this.actions = actions;
	}

	/**
	 * Sets whether the permission is granted or denied.
	 * 
	 * @param isGranted
	 *            true when granted, false when denied.
	 */
	public void setGranted(boolean isGranted) {
		this.isGranted = isGranted;
	}

	/**
	 * Sets the permission's name.
	 * 
	 * @param name
	 *            a String representation of the name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the permission record's id.
	 * 
	 * @param permissionId
	 *            the permissionId to set.
	 */
	public void setPermissionId(Long permissionId) {
		this.permissionId = permissionId;
	}

	/**
	 * Sets the principal which parents this permission record.
	 * 
	 * @param principal
	 *            the principal object.
	 */
	public void setPrincipal(Principal principal) {
		this.principal = principal;
	}

	/**
	 * Sets the role which parents this permission record.
	 * 
	 * @param role
	 *            the role object.
	 */
	public void setRole(Role role) {
		this.role = role;
	}

	/**
	 * Sets the Java class name of the permission.
	 * 
	 * @param type
	 *            a String holding the class name of the permission.
	 */
	public void setType(String type) {
		this.type = type;
	}

}
