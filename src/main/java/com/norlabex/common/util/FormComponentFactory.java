package com.norlabex.common.util;

import com.norlabex.common.bpd.base.CompoundComponent;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.Locator;

/**
 * The default form components the kernel uses when it lays out views itself, taken from the
 * built-in definitions of the release ("GT.Runtime.DefaultComponents.&lt;name&gt;").
 */
public final class FormComponentFactory {

	private static final String PACKAGE = "GT.Runtime.DefaultComponents.";

	private FormComponentFactory() {
	}

	/** @return the name of the default component for a field type, e.g. "StringField" gives "StringFieldComponent". */
	public static String getDefaultBpdFileNameForFieldType(String fieldType) {
		return fieldType + "Component";
	}

	public static FormItem getDefaultFormItem(String name) {
		Object definition = Locator.getInstance().findQualifiedObject(PACKAGE + name);
		return (definition instanceof FormItem) ? (FormItem) definition : null;
	}

	public static CompoundComponent getDefaultCompoundComponent(String name) {
		Object definition = Locator.getInstance().findQualifiedObject(PACKAGE + name);
		return (definition instanceof CompoundComponent) ? (CompoundComponent) definition : null;
	}
}
