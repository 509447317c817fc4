/*
 * Base for select-like fields whose options are added during the tag body and rendered at the end.
 * renderStart switches output off and writes a start fragment chosen by field state, checking
 * disabled first, then read-only, then hidden. renderEnd switches output back on, then writes
 * either a no-options message or the collected output, the options and a matching end fragment.
 * Each option's selected flag is refreshed from Spring binding when the field is bound and
 * otherwise kept from the item. A selected option in a disabled field also registers a hidden
 * field on the enclosing form tag.
 */
package com.welvinex.awf.web.vc.form.select;

import com.welvinex.awf.web.vc.SelectionComponent;
import com.welvinex.awf.web.vc.TagException;
import com.welvinex.awf.web.vc.TagUtils;
import com.welvinex.awf.web.vc.form.AbstractFieldTag;
import com.welvinex.awf.web.vc.form.BindingHelper;
import com.welvinex.awf.web.vc.templates.TemplateContext;

import jakarta.servlet.jsp.JspTagException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.web.servlet.support.BindStatus;
import org.springframework.web.servlet.tags.form.PublicSelectedValueComparator;

/**
 * Base class for select-like fields. Fragments are chosen by the field state (disabled, read-only, hidden) and by the
 * state of each option; options may be rendered in groups.
 */
public abstract class AbstractSelectTag extends AbstractFieldTag implements SelectionComponent {

	public static final String START_DISABLED_FRAGMENT = "startDisabled";
	public static final String END_DISABLED_FRAGMENT = "endDisabled";
	public static final String START_READ_ONLY_FRAGMENT = "startReadOnly";
	public static final String END_READ_ONLY_FRAGMENT = "endReadOnly";
	public static final String ITEM_DISABLED_SELECTED_FRAGMENT = "itemDisabledSelected";
	public static final String ITEM_DISABLED_FRAGMENT = "itemDisabled";
	public static final String ITEM_READ_ONLY_FRAGMENT = "itemReadOnly";

	public static final String OPTION_GROUP_START_FRAGMENT = "optionGroupStart";
	public static final String OPTION_GROUP_END_FRAGMENT = "optionGroupEnd";

	public static final String NO_OPTIONS_TEXT_PARAM = "noOptionsText";

	/**
	 * The list is replaced in every doInit, so options from an earlier use are dropped; groups
	 * change only through setGroups.
	 */
	private List<OptionItem> items;
	private Map<String, List<OptionItem>> groups;

	@Override
	protected void doInit() {
		super.doInit();
		items = new LinkedList<OptionItem>();
	}

	@Override
	protected void renderStart() {
		// Disabled takes precedence over read-only, and a hidden, editable field writes no start
		// fragment at all.
		setOutputAllowed(false);
		if (isDisabled()) {
			writeFragment(START_DISABLED_FRAGMENT);
		} else if (isReadOnly()) {
			writeFragment(START_READ_ONLY_FRAGMENT);
		} else {
			if (!isHidden()) {
				writeFragment("start");
			}
		}
	}

	@Override
	protected void renderEnd() throws JspTagException {
		setOutputAllowed(true);
		// A hidden field without options falls through to the else branch, where no options are
		// rendered and the "hidden" fragment is still written.
		if (!hasOptions() && !isHidden()) {
			String key = getKey();
			if (key == null) {
				// Without an explicit key, commandName "user" and path "country" give the message
				// key "user.country.noOptions".
				key = getCommandName() + "." + getPath();
			}
			String msg = getMessage(key + ".noOptions");
			getTemplateContext().addAttribute(NO_OPTIONS_TEXT_PARAM, msg);

			writeFragment("noOptions");
		} else {
			write(getOutput());
			// initOptions must run before renderOptions, because renderOption decides on fragments
			// using each item's selected flag.
			initOptions();
			renderOptions();
			if (isHidden()) {
				writeFragment("hidden");
			} else {
				if (isDisabled()) {
					writeFragment(END_DISABLED_FRAGMENT);
				} else if (isReadOnly()) {
					writeFragment(END_READ_ONLY_FRAGMENT);
				} else {
					writeFragment("end");
				}
			}
		}
	}

	@Override
	public boolean isSelected(OptionItem item) {
		try {
			// For bound fields the binding decides and the item's own flag is ignored. The checked
			// JspTagException is wrapped in the unchecked TagException so callers need not handle
			// it.
			if (isBound()) {
				return isBoundAsSelected(item);
			}
		} catch (JspTagException ex) {
			throw new TagException("Unable to detect, if binding is set or not. Details: " + ex.getMessage(), ex);
		}
		return item.isSelected();
	}

	protected boolean isBoundAsSelected(OptionItem item) throws JspTagException {
		if (isBound()) {
			BindStatus bindStatus = BindingHelper.getBindStatus(getPath(), getCommandName(), pageContext);
			// Spring's comparator matches the bound value against the option value, which covers
			// collections and arrays as well as single values.
			return PublicSelectedValueComparator.isSelected(bindStatus, item.getValue());
		}
		return false;
	}

	protected void initOptions() throws JspTagException {
		if (hasOptions()) {
			for (OptionItem item : getOptions()) {
				item.setSelected(isSelected(item));
			}
		}
	}

	protected void renderOptions() throws JspTagException {
		TemplateContext ctx = getTemplateContext();
		if (hasOptions()) {
			// With groups set, options are taken from the group map rather than from items; items
			// then only decide whether any options exist. Each group is wrapped in start and end
			// fragments carrying its label.
			if (groups != null && groups.size() > 0) {
				for (Map.Entry<String, List<OptionItem>> e : groups.entrySet()) {
					ctx.addAttribute("optionGroupLabel", e.getKey());
					writeFragment(OPTION_GROUP_START_FRAGMENT);
					for (OptionItem item : e.getValue()) {
						initOptionTemplateContext(ctx, item);
						renderOption(item);
					}
					writeFragment(OPTION_GROUP_END_FRAGMENT);
				}
			} else {
				// Flat rendering follows the order in which options were added.
				for (OptionItem item : items) {
					initOptionTemplateContext(ctx, item);
					renderOption(item);
				}
			}
		}
	}

	@Override
	public boolean hasOptions() {
		if (items == null || items.size() == 0) {
			return false;
		}
		return true;
	}

	public void addOption(OptionItem item) {
		items.add(item);
	}

	public void setGroups(Map<String, List<OptionItem>> groups) {
		this.groups = groups;
	}

	@Override
	public List<OptionItem> getOptions() {
		return items;
	}

	protected void initOptionTemplateContext(TemplateContext ctx, OptionItem item) {
		ctx.addAttribute("optionValue", item.getValue());
		// The label serves both as message key and as fallback text.
		ctx.addAttribute("optionText", getMessageOrText(item.getLabel(), item.getLabel()));

		// The id starts from tag id, "_" and option value, for example "sel_DE", and is then made
		// unique on the page and turned into a valid XML id.
		String itemId = TagUtils.getValidXmlId(ensureUniqueIdOnPage(getTagId() + "_" + item.getValue()));
		ctx.addAttribute("optionId", itemId);
	}

	protected void renderOption(OptionItem item) throws JspTagException {
		// For an editable field all four combinations of the item's selected and enabled flags map
		// to their own fragment.
		if (isEnabled()) {
			if (item.isSelected() && item.isEnabled()) {
				writeFragment("itemSelected");
			} else if (item.isSelected()) {
				writeFragment(ITEM_DISABLED_SELECTED_FRAGMENT);
			} else if (item.isEnabled()) {
				writeFragment("item");
			} else {
				writeFragment(ITEM_DISABLED_FRAGMENT);
			}
		} else {
			if (isDisabled()) {
				if (item.isSelected()) {
					writeFragment(ITEM_DISABLED_SELECTED_FRAGMENT);
					// a disabled select is not submitted, so the selected value goes into a hidden field
					getFormTag().addHiddenField(getName(), getValueHtml());
				} else {
					writeFragment(ITEM_DISABLED_FRAGMENT);
				}
			} else {
				// A read-only field renders only selected items; unselected items produce no
				// output.
				if (isReadOnly() && item.isSelected()) {
					writeFragment(ITEM_READ_ONLY_FRAGMENT);
				}
			}
		}
	}
}
