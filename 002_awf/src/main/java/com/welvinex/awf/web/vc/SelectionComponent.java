package com.welvinex.awf.web.vc;

import com.welvinex.awf.web.vc.form.select.OptionItem;

import java.util.List;

/**
 * A visual component that offers options to select from.
 */
public interface SelectionComponent {

	boolean isSelected(OptionItem item);

	boolean hasOptions();

	List<OptionItem> getOptions();
}
