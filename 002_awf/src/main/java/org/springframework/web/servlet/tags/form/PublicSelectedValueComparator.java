package org.springframework.web.servlet.tags.form;

import org.springframework.web.servlet.support.BindStatus;

/**
 * Opens Spring's package-private {@link SelectedValueComparator} to the framework's select tags.
 */
public final class PublicSelectedValueComparator {

	private PublicSelectedValueComparator() {
	}

	/**
	 * @return whether the candidate value matches the bound value (or one of the bound values)
	 */
	public static boolean isSelected(BindStatus bindStatus, Object candidateValue) {
		return SelectedValueComparator.isSelected(bindStatus, candidateValue);
	}
}
