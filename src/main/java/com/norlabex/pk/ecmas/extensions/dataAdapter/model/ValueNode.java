/*
 * Holds one value as the node instance. setField stores any input that is not a condition
 * parameter as that value, getField hands it back whatever name is asked for, and execute only
 * records state while debugging. Because it reports no field names, the node works as a single
 * unnamed slot.
 */
package com.norlabex.pk.ecmas.extensions.dataAdapter.model;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dataflow node that accepts a single data value.
 */
public class ValueNode extends BaseNode {

	public ValueNode(int ID, IEcmascriptInterpreter evaluator, int sector, String condition, FieldDefinition[] conditionParameters) {
		super(ID, sector, evaluator, condition, conditionParameters);
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.extensions.dataAdapter.model.BaseNode#getField(java.lang.String)
	 */
	public ESValue getField(String fieldName) throws EcmaScriptException {
		// The field name is ignored, so every output name yields the same stored value.
		return getInstance();
	}
	
	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.extensions.dataAdapter.model.BaseNode#setField(java.lang.String, FESI.Data.ESValue)
	 */
	public void setField(String fieldName, ESValue value) throws EcmaScriptException {
		// Condition parameter names go to the condition; any other name replaces the whole
		// instance, so a later set overwrites an earlier one.
		if (conditionParameterNames.contains(fieldName))
			setConditiontParameterField(fieldName, value);
		else
			setInstance(value);
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.extensions.dataAdapter.model.BaseNode#execute()
	 */
	public void execute() throws EcmaScriptException {
		// Unlike RecordNode, there are no queued inputs to apply, since setField writes the
		// instance at once.
		if (debugging())
			storeStateData();
	}
	
	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.extensions.dataAdapter.model.BaseNode#getFieldNames()
	 */
	public List getFieldNames() {
		// A new empty list each call, as the node has no named outputs.
		return new ArrayList(0);
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.extensions.dataAdapter.model.BaseNode#toString()
	 */
	public String toString() {
		return "ValueNode [ID=" + getID() + "]";
	}

}
