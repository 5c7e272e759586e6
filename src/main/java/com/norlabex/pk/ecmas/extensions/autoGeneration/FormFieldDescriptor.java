/*
 * Wraps a form field so callers can attach data binds to it, each bind linking a data field name
 * to a component name.
 */
package com.norlabex.pk.ecmas.extensions.autoGeneration;

import com.norlabex.common.auto.ICommonFormFieldDescriptor;
import com.norlabex.common.autogeneration.FieldDescriptor;
import com.norlabex.common.bpd.base.Bind;
import com.norlabex.common.bpd.base.FormField;

public class FormFieldDescriptor extends FieldDescriptor implements ICommonFormFieldDescriptor {
	private final FormField formField;

	public FormFieldDescriptor(FormField formField) {
		super(formField);
		this.formField = formField;
	}

	public void addBind(String fieldName, String componentName) {
		// A missing bind array is replaced by an empty one before the new bind is appended.
		if (formField.getBinds() == null) {
			formField.setBinds(new Bind[0]);
		}
		
		Bind newBind = new Bind();
		newBind.setData(fieldName);
		newBind.setDataComponent(componentName);
		
		formField.addBind(newBind);
	}
}
