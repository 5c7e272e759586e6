/*
 * Holds one script value. When that value is a TypeDefinitionPrototype, it registers itself as
 * that prototype's modification listener and unregisters when the value is replaced or cleared.
 * The modification notices themselves are ignored.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESValue;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

public class DataFlowEntryListener implements ModificationListener {
	
	private ESValue value;
	
	public DataFlowEntryListener(ESValue value)
	{
		super();
		setValue(value);
	}

	public void updateModificationNumber(Object modifiedObject) {
		//DO NOTHING
	}

	public IEcmascriptInterpreter getGtEvaluator() {
		return null;
	}

	/**
	 * @return the value
	 */
	public ESValue getValue() {
		return value;
	}
	
	public void clear() {
		if (value != null) {
			if (value instanceof TypeDefinitionPrototype) {
				((TypeDefinitionPrototype)value).removeModificationListener(this);
			}
			value = null;
		}
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(ESValue value) {
		// Clearing first detaches this listener from the old value before the new value is
		// attached.
		if (this.value != null) {
			clear();
		}
		this.value = value;
		if (value != null && value instanceof TypeDefinitionPrototype) {
			((TypeDefinitionPrototype)value).addModificationListener(this);
		}
	}

}
