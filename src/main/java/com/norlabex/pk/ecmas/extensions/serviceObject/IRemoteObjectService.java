package com.norlabex.pk.ecmas.extensions.serviceObject;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.ServiceObject;
import com.norlabex.pk.comms.BrokerSession;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

/**
 * What the reply reader and requesters need from the object a request is made for: its definition,
 * variables, lists, session and timeout.
 */
public interface IRemoteObjectService {

	public ServiceObject getServiceObjdef();

	/**
	 * hashCode is the name's hash, used for lookup together with the name.
	 */
	public ESValue getProperty(String name, int hashCode)  throws EcmaScriptException;
	
	public GtEvaluator getEvaluator(); 
	
	public void setInstanceVariableValue(int index, ESValue val) throws EcmaScriptException;

	/**
	 * fieldIndex is the list field's index among the instance fields.
	 */
	public void setListValue(int fieldIndex, ListDefinitionPrototype list) throws EcmaScriptException, ServiceObjectException;
	
	public long getTimeout();
	public BrokerSession getBrokerSession();

	public String getName();
	public int getCurrentID();
	public ListDefinitionPrototype getList(String listName) throws EcmaScriptException;

	/**
	 * @param record The record to be retrieving the value
	 * @param name The name of the field of the value to be retrieved
	 * @param HashCode the hash code for fast name based look up
	 * @param type The field type (that is unused currently)
	 * @return The value for the field
	 */
	ESValue getValueFromRecord(RecordDefinitionPrototype record, String name, int HashCode, FieldDefinition type) 
			throws EcmaScriptException;

	/** Sets a value on a record
	 */
	void setValueOnRecordByName(RecordDefinitionPrototype record, String name, ESValue value) 
			throws EcmaScriptException;

	
	
}
