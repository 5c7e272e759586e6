package com.norlabex.common.util.testing;

import com.norlabex.common.bpd.base.JavascriptFunction;
import com.norlabex.common.bpd.base.StringField;

/**
 * Builds definition elements for tests.
 */
public final class BpdTestUtils {

	private BpdTestUtils() {
	}

	/**
	 * @param initialValue
	 *        the script expression that gives the field its first value
	 */
	public static StringField createStringField(String name, String initialValue) {
		StringField field = new StringField();
		field.setName(name);
		JavascriptFunction function = new JavascriptFunction();
		function.setName("");
		function.setText(initialValue);
		field.getFieldDefinitionLocale().setInitialValue(function);
		return field;
	}
}
