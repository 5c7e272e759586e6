/*
 * Adapts a RemoteObjectPrototype to IRemoteObjectService so that reply readers such as
 * AsciiReplyReader can read and write its values. Most methods delegate directly to the wrapped
 * object. The service object definition is the wrapped object's type definition cast to
 * ServiceObject, so the wrapped object's type definition must be a ServiceObject for those lookups
 * to succeed. Lists are stored through the same indexed instance slots as scalar fields.
 */
package com.norlabex.pk.ecmas.extensions.serviceObject;

import FESI.Data.ESNull;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.ServiceObject;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.comms.BrokerSession;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.RemoteObjectPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

public class DefaultRemoteObjectService implements IRemoteObjectService {

	RemoteObjectPrototype m_remoteObject;
	
	public DefaultRemoteObjectService(RemoteObjectPrototype remoteObject) {
		m_remoteObject = remoteObject;
	}
	
	@Override
	public ServiceObject getServiceObjdef() {
		return getServiceObject();
	}

	@Override
	public ESValue getProperty(String listName, int nameHash)
			throws EcmaScriptException {
		return m_remoteObject.getProperty(listName, nameHash);
	}

	@Override
	public GtEvaluator getEvaluator() {
		return (GtEvaluator) m_remoteObject.getEvaluator();
	}

	@Override
	public void setInstanceVariableValue(int index, ESValue value)
			throws EcmaScriptException 
	{
		m_remoteObject.setInstanceVariableValue(index, value);
	}

	@Override
	public long getTimeout() {
		return m_remoteObject.getTimeout();
	}

	@Override
	public BrokerSession getBrokerSession() {
		return (BrokerSession) m_remoteObject.getKernelSession().getBrokerSession();
	}

	@Override
	public String getName() {
		return m_remoteObject.getTypeDefinition().getName();
	}

	@Override
	public int getCurrentID() {
		return m_remoteObject.getCurrentID();
	}

	@Override
	public void setListValue(int index, ListDefinitionPrototype list) throws EcmaScriptException {
		// Lists share the instance-variable slots, so index is the list field's position among the
		// service object's instance fields.
		setInstanceVariableValue(index, list);
		
	}

	@Override
	public ListDefinitionPrototype getList(String listName)
			throws EcmaScriptException {
		// listDef is needed only when no value exists yet and a new list instance has to be
		// created from it.
		ListDefinition listDef = (ListDefinition) findInnerTypeByName(listName);

		ESValue listVal = getProperty(listName, listName.hashCode());
        // A null or undefined property means no list exists yet, so a fresh instance is built from
        // the list definition with no arguments.
        if (listVal == ESNull.theNull || listVal == ESUndefined.theUndefined) {
        	ShipsLog.out.asTrace("No value found for list " + listName);
			GtEvaluator evaluator = (GtEvaluator) m_remoteObject.getEvaluator();
        	listVal = (RecordDefinitionPrototype) evaluator.newInstance(listDef, new ESValue[]{});
        }
		
		
		return (ListDefinitionPrototype)listVal;
	}


	
	private TypeDefinition findInnerTypeByName(String name) {
		TypeDefinition found = null;
		
		TypeDefinition[] innerTypes = getServiceObject().getInnerTypes();
		// There is no break, so when names repeat the last matching inner type wins, and null is
		// returned when none match.
		for (int i=0; i < innerTypes.length; i++) {
			if (innerTypes[i].getName().equals(name)) {
				found = innerTypes[i];
			}
		}
		
		return found;
	}
	
	private ServiceObject getServiceObject() {
		return (ServiceObject) m_remoteObject.getTypeDefinition();
		
	}

	@Override
	public ESValue getValueFromRecord(RecordDefinitionPrototype record,
			String name, int nameHash, FieldDefinition type)
			throws EcmaScriptException {
		// The type argument is not used, so lookup is by name and hash only.
		return record.getProperty(name, nameHash);
	}

	@Override
	public void setValueOnRecordByName(RecordDefinitionPrototype record,
			String name, ESValue value) throws EcmaScriptException {
		record.setVariableValueByName(name, value);
	}


}
