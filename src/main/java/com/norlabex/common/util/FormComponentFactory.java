package com.norlabex.common.util;

import com.norlabex.common.bpd.base.CompoundComponent;
import com.norlabex.common.bpd.base.CompoundComponentLabel;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.ImageLabel;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.TextLabel;

/**
 * The default form components the kernel uses when it lays out views itself, taken from the
 * built-in definitions of the release ("GT.Runtime.DefaultComponents.&lt;name&gt;"), else new components
 * of the model classes of those names.
 */
public final class FormComponentFactory {

	private static final String PACKAGE = "GT.Runtime.DefaultComponents.";

	private FormComponentFactory() {
	}

	/** @return the name of the default component for a field type, e.g. "StringField" gives "StringFieldComponent". */
	public static String getDefaultBpdFileNameForFieldType(String fieldType) {
		return fieldType + "Component";
	}

	/**
	 * @return the release's default component of the name, else a new component of the model class
	 *         of that name (for example "TextField"), or null when there is no such component class
	 */
	public static FormItem getDefaultFormItem(String name) {
		Object definition = Locator.getInstance().findQualifiedObject(PACKAGE + name);
		return (definition instanceof FormItem) ? (FormItem) definition : newFormItem(name);
	}

	/**
	 * @return the release's default compound component of the name, else a label (with an empty
	 *         text) and a new component of the model class of that name, or null when there is no
	 *         such component class
	 */
	public static CompoundComponent getDefaultCompoundComponent(String name) {
		Object definition = Locator.getInstance().findQualifiedObject(PACKAGE + name);
		if (definition instanceof CompoundComponent) {
			return (CompoundComponent) definition;
		}
		FormItem item = newFormItem(name);
		if (item == null) {
			return null;
		}
		TextLabel label = new TextLabel();
		label.setLocale(label.new Locale());
		label.setLabelLocale(new ImageLabel().new Locale());
		CompoundComponentLabel compoundLabel = new CompoundComponentLabel();
		compoundLabel.setLabel(label);
		CompoundComponent compound = new CompoundComponent();
		compound.setCompCompLabel(compoundLabel);
		compound.addItem(item);
		return compound;
	}

	private static FormItem newFormItem(String name) {
		try {
			Class<?> type = Class.forName(FormItem.class.getPackage().getName() + "." + name);
			return FormItem.class.isAssignableFrom(type) ? (FormItem) type.newInstance() : null;
		} catch (Exception e) {
			return null;
		}
	}
}
