/*
 * Describes a procedure shown on an object view: its signature, label text, show-as type and
 * value, and the button component tied to it.
 */
package com.norlabex.common.auto;

public interface IObjectViewProcedure
{
	ICommonFormCompDescriptor getButton();

	String getLabelText();

	String getProcedureSignature();

	String getShowAsType();

	String getShowAsValue();

	void setButton(ICommonFormCompDescriptor formComp);

	void setLabelText(String label);

	void setProcedureSignature(String proc);

	void setShowAsValue(String showAs);
}
