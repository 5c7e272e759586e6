package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FormField;

/**
 * interface that FormResolvers should return from getCastArray if cast
 * to FormInstance[], this allows implementers to be implementation agnostic
 * and get all their instances from the getCastArray call.
 */
public interface IFormInstance {
	int getFormID();
	FormPrototype getFormInstance();
	boolean isUp();
	void popup(ESValue[] args) throws EcmaScriptException;
	/**
	 * Like popup, but opens the form inside the given record scope and field.
	 */
	void popupInScope(RecordDefinitionPrototype escope, FormField field, ESValue[] args) throws EcmaScriptException;
	void popdown() throws EcmaScriptException;
	void conditionalRefresh();
	void setDeferredEventProcessor(IDeferredEventProcessor deferredEventProcessor);
	/**
	 * The scoping context is read and replaced through this pair.
	 */
	ITplScopingContext getTplScopingContext();
	void setTplScopingContext(ITplScopingContext tplScopingContext);
	GTFormControl findComponentBoundToName(String objectName);
}
