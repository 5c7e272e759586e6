/*
 * Adapts an ObjectViewProcedure to IObjectViewProcedure: its button goes through
 * FormComponentDescriptor wrappers, its label through the button's locale, and its procedure
 * reference as a name.
 */
package com.norlabex.pk.ecmas.extensions.util;

import com.norlabex.common.auto.ICommonFormCompDescriptor;
import com.norlabex.common.auto.IObjectViewProcedure;
import com.norlabex.common.bpd.base.Button;
import com.norlabex.common.bpd.base.ObjectViewItem;
import com.norlabex.common.bpd.base.ObjectViewProcedure;

public class ObjectViewProcedureDescriptor extends ObjectViewItemDescriptor
		implements IObjectViewProcedure {

	ObjectViewProcedure viewProcedure;

	public ObjectViewProcedureDescriptor(ObjectViewProcedure viewProcedure) {
		this.viewProcedure = viewProcedure;
	}

	public ICommonFormCompDescriptor getButton() {
		
		// A new wrapper is built on each call.
		return new FormComponentDescriptor(viewProcedure.getButton());
	}

	public void setButton(ICommonFormCompDescriptor formComp) {

		// The descriptor must be a FormComponentDescriptor wrapping a Button, or a cast fails.
		viewProcedure.setButton((Button) ((FormComponentDescriptor) formComp).getFormComponent());
	}

	public String getProcedureSignature() {
		// Returns null when no procedure is attached instead of throwing.
		if (viewProcedure.getProcedure() != null) {
			return viewProcedure.getProcedure().getName();
		} else {
			return null;
		}
	}

	public String getLabelText() {
		return viewProcedure.getButton().getButtonLocale().getLabel();
	}

	public void setLabelText(String label) {
		viewProcedure.getButton().getButtonLocale().setLabel(label);
	}

	@Override
	public String getShowAsValue() {
		return viewProcedure.getShowAsValue();
	}
	
	@Override
	public void setShowAsValue(String showAs) {
		viewProcedure.setShowAsValue(showAs);
	}

	public void setProcedureSignature(String proc) {
		// With no procedure attached the new name is dropped without notice.
		if (viewProcedure.getProcedure() != null) {
			viewProcedure.getProcedure().setName(proc);
		}
	}

	public String getShowAsType() {
		// Builds a fresh button wrapper just to read its type.
		return getButton().getType();
	}

	@Override
	protected ObjectViewItem getObjectViewItem() {
		return viewProcedure;
	}

}
