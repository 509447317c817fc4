package com.welvinex.awf.security.policy;

/**
 * The name of a {@link NamePermission}.
 */
public interface Name
{
    /**
     * Checks if this name implies another name.
     * 
     * @param other
     *            the name to check
     * @return true if this name implies the other one
     */
    boolean implies(Name other);
}
