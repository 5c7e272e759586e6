/*
 * Declares the access a request needs to a service object: its definition, properties, evaluator,
 * indexed value setters, timeout, broker session, name and current ID. It matches
 * IRemoteObjectService, except that getList returns a RecordDefinitionPrototype and the two record
 * accessors are absent.
 */
package com.norlabex.pk.ecmas.extensions.serviceObject;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.ServiceObject;
import com.norlabex.pk.comms.BrokerSession;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

public interface IServiceObjectRequestProvider {

	public ServiceObject getServiceObjdef();

	public ESValue getProperty(String name, int hashCode)  throws EcmaScriptException;
	
	public GtEvaluator getEvaluator(); 
	
	public void setInstanceVariableValue(int index, ESValue val) throws EcmaScriptException;

	public void setListValue(int fieldIndex, ListDefinitionPrototype list) throws EcmaScriptException, ServiceObjectException;
	
	public long getTimeout();
	public BrokerSession getBrokerSession();

	public String getName();
	public int getCurrentID();
	public RecordDefinitionPrototype getList(String listName) throws EcmaScriptException;

	
}
