/*
 * A form object holding a reference to an inner form, plus String.hashCode values of four method
 * names, computed at class initialization.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FormHolder</code> of the business process model.
 */
public class FormHolder extends FormObject
{
	public static final int esIMclearHash = "clear".hashCode();
	public static final int esIMgetDisplayedFormHash = "getDisplayedForm".hashCode();
	public static final int esIMputFormHash = "putForm".hashCode();
	public static final int esIMremoveFormHash = "removeForm".hashCode();

	private FormReference innerForm;

	public FormReference getInnerForm()
	{
		return innerForm;
	}
}
