package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

/**
 * Displays messages on the client.
 */
public interface IDisplayMessage {
	
	// just clears messages, no controls, is global to the client
	void clearAll(IClient client);
	/**
	 * Overload without a control; unlike the control-specific clear below, it is not declared to
	 * throw.
	 */
	void clear(IClient client);
	/**
	 * Clears only what belongs to one form control and may throw EcmaScriptException.
	 */
	void clear(IClient client, GTFormControl control) throws EcmaScriptException;

	// these add a generic error for the complete client	
	void addMessage(IClient client, ESValue stringMessage); 
	/**
	 * List form of the client-wide message; unlike the single-value form, it is declared to throw.
	 */
	void addMessages(IClient client, ListDefinitionPrototype listOfStringMessages)
			throws EcmaScriptException;
	
	// These are for form exceptions
	void addMessage(IClient client, FormPrototypeReference formref, ESValue message)
			throws EcmaScriptException;
	/**
	 * Same as the single form message, but for a whole list.
	 */
	void addMessages(IClient client, FormPrototypeReference formref, ListDefinitionPrototype messages)
			throws EcmaScriptException;
	
	// These are for field exceptions
	void addMessage(IClient client, GTFormControl cdobj, ESValue message)
			throws EcmaScriptException;
	void addMessages(IClient client, GTFormControl cdobj, ListDefinitionPrototype messages)
			throws EcmaScriptException;
}
