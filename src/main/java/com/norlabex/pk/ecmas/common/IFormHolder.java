/*
 * Form container that shows and pops down form prototypes, clears itself, and reports the
 * displayed form and its static forms. It accepts observers through addObserver, and their two
 * callbacks mirror showForm and onPopdownForm.
 */
package com.norlabex.pk.ecmas.common;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.FormReference;
import com.norlabex.pk.ecmas.extensions.FormPrototypeReference;

import java.util.List;

public interface IFormHolder extends IEcmascriptFormHolder {

	public int getFormHolderFormID();

	public int getFormHolderType();

	public abstract void showForm(FormPrototypeReference reference) throws EcmaScriptException;

	public abstract void onPopdownForm(FormPrototypeReference formRef) throws EcmaScriptException;

	public abstract void clear() throws EcmaScriptException;

	public abstract FormPrototypeReference getDisplayedForm();

	public abstract FormReference[] getStaticForms();

	/**
	 * Returns a raw List, so callers must cast its elements.
	 */
	public abstract List refresh();

	public FormItem getFormItem();

	public void addObserver(IFormHolderObserver holderObserver);
}
