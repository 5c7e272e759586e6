package com.norlabex.pk.tpl.dictionary.system;

/**
 * Read-only variable with the initial value "N".
 */


@SuppressWarnings("serial")
public class TransferredValue extends SystemStringDictionaryValue
{
	public TransferredValue()
	{
		super();
		// Goes through setInitialValue because setValueAsString rejects assignments here.
		super.setInitialValue("N");
	}
}
