package com.welvinex.awf.security.policy;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * An ActionPermission has a name (as does NamePermission) as well as a list of
 * "actions" that are permittable. ActionPermissions can have a single action,
 * or multiple actions. The action names are matched case-sensitively against
 * the allowed actions of the permission.
 * 
 */
public abstract class ActionPermission extends NamePermission {
	static final long serialVersionUID = -7053800121735597140L;

	/**
	 * Each action corresponds to an offset in this array.
	 */
	private final String[] allowedActions;

	/**
	 * The canonical string representation of the actions. Initially null, then
	 * set in getActions.
	 */
	private String canonicalActions;

	/**
	 * A bitmask of the actions. This is marked transient, so defaultWriteObject
	 * will not write it out.
	 */
	private transient int mask;

	/**
	 * Makes a new ActionPermission with the specified name and actions.
	 * 
	 * @param name
	 *            is the name associated with this ActionPermission
	 * @param actions
	 *            is the comma-delimited list of action names
	 * @param allowedActions
	 *            the permissible actions for this permission.
	 */
	protected ActionPermission(Name name, String actions,
			String[] allowedActions) {
		super(name);
		this.allowedActions = allowedActions;
		// canonicalActions stays null here and is filled lazily by getActions. Until then the mask
		// is the only record of the actions.
		mask = createMask(actions, allowedActions);
	}

	/**
	 * Checks if the specified permission is of the same class, its name is
	 * implied by this permission's name and its actions are a "subset" of this
	 * object's actions.
	 * 
	 * @param permission
	 *            is the requested Permission
	 * 
	 * @return true if the specified permission is implied.
	 */
	public final boolean implies(Permission permission) {
		// The exact class is required, so instances of different subclasses never imply each
		// other, even with equal names and masks.
		if (permission == null
				|| !permission.getClass().getName()
						.equals(getClass().getName()))
			return false;
		ActionPermission that = (ActionPermission) permission;
		// Subset test on the masks: 011 implies 001, since 011 & 001 = 001, but not 100, since 011
		// & 100 = 0.
		return (this.impliesIgnoreMask(that))
				&& ((this.mask & that.mask) == that.mask);
	}

	/**
	 * Checks all parts of the permission except the mask for implies().
	 */
	final boolean impliesIgnoreMask(Permission p) {
		// Lets ActionPermissionCollection check names on their own and combine masks across
		// several entries.
		return super.implies(p);
	}

	/**
	 * Constructs a bitmask for the comma-separated actions given in a String.
	 * The allowedAction parameter determines the bit position for the actions.
	 * 
	 * @param actions
	 *            the actions string.
	 * @param allowedActions
	 *            the actions which can be expected in the input actions string.
	 * 
	 * @return the actions mask.
	 * @throws IllegalArgumentException
	 *             if the input string contains an invalid action name.
	 */
	private static int createMask(String actions, String[] allowedActions) {

		int mask = 0;
		// The string is trimmed, then split on a comma plus any whitespace after it. "a, b" gives
		// the tokens "a" and "b", but "a ,b" gives "a ", which is rejected.
		String[] tokens = actions.trim().split(",\\s*");

		if (tokens.length < 1) {
			return mask;
		}

		for (int i = 0; i < tokens.length; i++) {
			int ofs = indexOf(tokens[i], allowedActions);
			if (ofs == -1) {
				throw new IllegalArgumentException("Invalid action: "
						+ tokens[i]);
			}
			// An action's bit is its index in allowedActions, and repeating an action sets the
			// same bit again. Java masks int shift distances to 0..31, so only 32 actions get
			// distinct bits.
			mask |= 1 << ofs;
		}

		return mask;

	}

	final int getMask() {
		return mask;
	}

	/**
	 * Returns the canonical string representation of the actions. Always
	 * returns present actions in same order as they are defined in the concrete
	 * permission class, i.e. the returned order of actions reflect the order
	 * of allowedActions.
	 * 
	 * @return the canonical string representation of the actions.
	 */
	private String createActionString() {
		// patt walks the bits in allowedActions order. Actions given as "b, a" therefore come back
		// as "a,b" when a is listed first.
		int patt = 1;
		boolean addComma = false;
		StringBuffer result = new StringBuffer();

		int n = allowedActions.length;
		for (int i = 0; i < n; i++, patt <<= 1) {
			if ((mask & patt) != 0) {
				if (addComma) {
					result.append(",").append(allowedActions[i]);
				} else {
					result.append(allowedActions[i]);
				}
				addComma = true;
			}
		}

		return result.toString();
	}

	/**
	 * Returns the index of the searched word in the words array.
	 * 
	 * @param txt
	 *            the word to search.
	 * @param words
	 *            the words arrays.
	 * 
	 * @return the index of the searched word in the words array or -1 if the
	 *         word cannot be found.
	 */
	private static int indexOf(String txt, String[] words) {
		for (int i = 0; i < words.length; i++) {
			if (txt.equals(words[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the canonical string representation of the actions.
	 * 
	 * @return the canonical actions string.
	 */
	public final String getActions() {

		// The mask is set only in the constructor and in readObject, so the cached string stays in
		// step with it.
		if (canonicalActions == null) {
			canonicalActions = createActionString();
		}
		return canonicalActions;

	}

	/**
	 * Returns a new PermissionCollection object for storing ActionPermission
	 * objects.
	 * 
	 * @return a new PermissionCollection object for storing ActionPermission
	 *         objects.
	 */
	public PermissionCollection newPermissionCollection() {
		return new ActionPermissionCollection();
	}

	/**
	 * Checks two ActionsPermission objects for equality. Checks that two
	 * objects have the identical class name, name and action mask.
	 * Subclasses should also compare any additional fields as needed, and
	 * extend hashCode as needed
	 * <p>
	 * 
	 * @param o
	 *            the object we are testing for equality with this object.
	 * 
	 * @return true if both objects are equal.
	 */
	public boolean equals(Object o) {
		// super.equals has already matched the class name, so the cast holds.
		if (!super.equals(o))
			return false;
		ActionPermission that = (ActionPermission) o;
		return this.mask == that.mask;
	}

	/**
	 * Returns the hash code value for this ActionPermission objects.
	 * 
	 * @return the hash code value for this ActionPermission objects.
	 */
	public int hashCode() {
		// + binds tighter than ^, so this computes (class hash + name hash) ^ mask.
		return getClass().getName().hashCode() + getName().hashCode() ^ mask;
	}

	/**
	 * Returns a string describing this ActionPermission. The convention is to
	 * specify the class name, the name, and the actions, in the following
	 * format: '(className name action)'.
	 * 
	 * @return information about this Permission.
	 */
	public String toString() {
		String actions = getActions();
		if ((actions == null) || (actions.equals(""))) {
			return "(" + getClass().getName() + " " + getNameObject() + ")";
		} else {
			return "(" + getClass().getName() + " " + getNameObject() + " "
					+ getActions() + ")";
		}
	}

	/**
	 * Writes the ActionPermission instance to the specified ObjectOutputStream.
	 * First method <code>getActions</code> is called to make sure the actions
	 * field is initialized. Then method
	 * <code>defaultWriteObject</code> is invoked.
	 * 
	 * @param s
	 *            the ObjectOutputStream to write to.
	 * @exception IOException
	 *                if an I/O error occurs.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		// mask is transient, so the actions travel only as canonicalActions. This call makes sure
		// that field is set before writing.
		getActions();
		s.defaultWriteObject();
	}

	/**
	 * Restores the state of this object from the specified ObjectInputStream.
	 * First the object is de-serialized calling method
	 * <code>defaultReadObject</code>. Next the mask is initialized.
	 * 
	 * @param in
	 *            the ObjectInputStream to read from.
	 * @exception IOException
	 *                if an I/O error occurs.
	 * @exception ClassNotFoundException
	 *                in case a class cannot be found.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();

		// Rebuilds the transient mask from the deserialized text. As written by writeObject, that
		// text holds only names taken from allowedActions.
		mask = createMask(this.canonicalActions, allowedActions);
	}

}
