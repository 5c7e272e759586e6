package com.norlabex.pk.ecmas.extensions.div;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.FormReference;
import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IFormHolder;
import com.norlabex.pk.ecmas.common.IFormHolderObserver;
import com.norlabex.pk.ecmas.extensions.FormPrototypeReference;

import java.util.LinkedList;
import java.util.List;

public class GTDivPrototype implements IFormHolder {

	private String divId;
	private final List childFormList = new LinkedList();
	private IClient client;

	public GTDivPrototype() {

	}

	public int getFormHolderID() {

		return 0;
	}

	public int getFormHolderFormID() {

		return 0;
	}

	public int getFormHolderType() {

		return 0;
	}

	/**
	 * @param childForm
	 * @throws EcmaScriptException
	 */
	public void showForm(FormPrototypeReference childForm)
			throws EcmaScriptException {

		// Index 0 is the front-most form. A new form is registered with this holder and given the
		// calling process as its event processor. A listed form is moved to the front. A form
		// already at index 0 stays where it is.
		int index = childFormList.indexOf(childForm);
		if (index == -1) {
			childForm.getFormInstance().setFormHolder(this);
			// TODO - could cause a problem here - some forms in gtEvaluator may
			// not be owned by an ecmaprocess//
			// even though they hold an session too and so we may not get this
			// right//
			// if all forms are owned by an ecmaprocess. - check this//
			childFormList.add(0, childForm);
			childForm.getFormInstance().setEventProcessor(
					childForm.getGtEvaluator().getCallingEcmaProcess());
		} else if (index > 0) {
			childFormList.remove(index);
			childFormList.add(0, childForm);
		}
		// The client comes from the form just shown and must be set before popupFormInDiv sends
		// anything.
		client = childForm.getGtEvaluator().getClientInterface();
		popupFormInDiv();
	}

	/**
	 * Sends the command that shows the front-most child form in this div.
	 */
	private void popupFormInDiv() {

		// With no child forms no command is sent.
		if (childFormList.size() > 0) {
			FormPrototypeReference childForm = (FormPrototypeReference) childFormList.get(0);
			
			Command rfihCommand = new Command();
			rfihCommand.CommandID = 747;
			rfihCommand.CommandArg = childForm.getFormID();
			// The id is sent as it stands and is null until setDivId has succeeded.
			rfihCommand.CommandCharArg = this.getDivId();

			client.sendCommand(rfihCommand);

		}

	}

	/**
	 * @param fp
	 * @throws EcmaScriptException
	 */
	public void onPopdownForm(FormPrototypeReference fp)
			throws EcmaScriptException {

	}

	/**
	 * @throws EcmaScriptException
	 */
	public void clear() throws EcmaScriptException {

	}

	public FormPrototypeReference getDisplayedForm() {

		return null;
	}

	public FormReference[] getStaticForms() {

		return null;
	}

	public List refresh() {

		return null;
	}

	public FormItem getFormItem() {

		return null;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.common.IFormHolder#addObserver(com.norlabex.pk.ecmas.common.IFormHolderObserver)
	 */
	public void addObserver(IFormHolderObserver observer) {
	}

	/**
	 * Sets the divid
	 * 
	 * @param divId
	 *            The id
	 * @returns the div id
	 * @throws EcmaScriptException 
	 */
	public String setDivId(String divId) throws EcmaScriptException {

		// matches() must cover the whole string and "+" needs at least one character, so "" is
		// rejected. "abc_1" passes and "a-b" fails. A null id throws NullPointerException.
		if (validDivName(divId) == false)
			throw new EcmaScriptException("Div name must be alpha numeric characters and underlines only");

		// After a rejected name the previous id is kept.
		this.divId = divId;
		return this.divId;
	}

	/**
	 * gets the divID
	 * 
	 * @return The div id
	 */
	public String getDivId() {
		return this.divId;
	}

	/**
	 * checks on names for the div - this is restricted to alpha numeric
	 * characters and underlines only
	 * 
	 * @param divId
	 * @return
	 */
	private boolean validDivName(String divId) {
		String regEx = "[A-Za-z0-9_]+";
		if (divId.matches(regEx)) {
			return true;
		}

		return false;
	}

}
