package com.welvinex.awf.web.vc.form.select;

/**
 * One option of a select: its value, its label (a text or a message key), and whether it is
 * selected and enabled.
 */
public class OptionItem {

	private String value;

	private String label;

	private boolean selected;

	private boolean enabled = true;

	public OptionItem(String value, String label) {
		this.value = value;
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
