/*
 * Describes how one field of an object view is shown on a generated form: the field definition it
 * references, its label, the type and value it is shown as, an optional list source given by
 * object and procedure references, an expansion policy, a compound component and an optional form
 * holder bind.
 */
package com.norlabex.common.auto;

import com.norlabex.common.bpd.base.FieldDefinitionReference;

public interface ICommonObjectViewField
{
	ICommonFormHolderBind getCommonFormHolderBind();

	ICommonCompComponentDescriptor getCompoundComponent();

	int getExpansionPolicy();

	FieldDefinitionReference getField();

	String getFieldName();

	void getFieldType(String type);

	String getLabelText();

	String getListObjectReference();

	String getListProcedureReference();

	ICommonFieldDescriptor getReferencedField();

	String getShowAsType();

	String getShowAsValue();

	boolean getShowComponentLabel();

	ICommonObjectView getView();

	String getViewName();

	boolean hasFormHolderBind();

	boolean isShownAsListComponent();

	void setExpansionPolicy(int expPolicy);

	void setField(FieldDefinitionReference field);

	void setFieldName(String name);

	void setFieldType(String type);

	void setLabelText(String label);

	void setListObjectReference(String listObjectRef);

	void setListProcedureReference(String listProcRef);

	void setShowAsValue(String showAs);

	void setView(ICommonObjectView view);

	/**
	 * Updates the form holder bind's data flow entries for the given component of the given form,
	 * at the given path.
	 */
	void updateFormHolderBindDataFlowEntries(ICommonFormDescriptor form , String path,ICommonFormCompDescriptor formComp);
}
