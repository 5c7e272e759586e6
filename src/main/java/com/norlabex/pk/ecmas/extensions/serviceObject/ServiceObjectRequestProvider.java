/*
 * Adapts a service object prototype to the request provider interface, mostly by delegating each
 * call to the wrapped prototype or its kernel session. The service object definition is obtained
 * by casting the prototype's type definition, so the prototype must be backed by a ServiceObject
 * definition. List access combines a lookup of an inner type by name with a read of the same-named
 * property. When that property holds null or undefined, it builds a fresh empty instance of the
 * list type instead.
 */
package com.norlabex.pk.ecmas.extensions.serviceObject;

import FESI.Data.ESNull;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.ServiceObject;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.comms.BrokerSession;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

public class ServiceObjectRequestProvider  implements IServiceObjectRequestProvider {

	ServiceObjectPrototype m_sop;
	
	public ServiceObjectRequestProvider(ServiceObjectPrototype sop)
	{
		m_sop = sop;
	}
	
	@Override
	public ServiceObject getServiceObjdef() {
		return getServiceObject();
	}

	@Override
	public ESValue getProperty(String listName, int i)
			throws EcmaScriptException {
		return m_sop.getProperty(listName, i);
	}

	@Override
	public GtEvaluator getEvaluator() {
		return (GtEvaluator)m_sop.getEvaluator();
	}

	@Override
	public void setInstanceVariableValue(int i, ESValue val)
			throws EcmaScriptException {
		m_sop.setInstanceVariableValue(i,val);
		
	}

	@Override
	public long getTimeout() {
		return m_sop.getTimeout();
	}

	/**
	 * Returns the BrokerSession for this ServiceObject.
	 */
	@Override
	public BrokerSession getBrokerSession() {
		return (BrokerSession)m_sop.getKernelSession().getBrokerSession();
	}

	@Override
	public String getName() {
		return m_sop.getTypeDefinition().getName();
	}


	@Override
	public int getCurrentID() {
		return m_sop.getCurrentID();
	}

	@Override
	public void setListValue(int i, ListDefinitionPrototype val)
			throws EcmaScriptException {
		// Lists are stored like any other instance variable, at the same index i.
		setInstanceVariableValue(i,val);
	}
	
	@Override
	public RecordDefinitionPrototype getList(String listName)
			throws EcmaScriptException {
		// Yields null when no inner type has this name; the cast throws if the named type is not a
		// list definition.
		ListDefinition listDef = (ListDefinition) findInnerTypeByName(listName);
		// The second argument is the name's String hash, passed where the prototype expects the
		// property index or hash alongside the name.
		ESValue listVal = getProperty(listName, listName.hashCode());
		if (listVal == ESNull.theNull || listVal == ESUndefined.theUndefined) {
			ShipsLog.out.asTrace("No value found for list " + listName);
			// Create an empty list so callers always get a value back.
			GtEvaluator evaluator = (GtEvaluator)m_sop.getEvaluator();
			listVal = (RecordDefinitionPrototype) evaluator.newInstance(listDef, new ESValue[0]);
		}
		return (RecordDefinitionPrototype) listVal;
	}

	
	private TypeDefinition findInnerTypeByName(String name) {
		TypeDefinition found = null;
		TypeDefinition[] innerTypes = getServiceObject().getInnerTypes();
		// Scans every inner type without stopping early, so with duplicate names the last match
		// wins; a null inner-type array would throw here.
		for (int i = 0; i < innerTypes.length; i++) {
			if (innerTypes[i].getName().equals(name))
				found = innerTypes[i];
		}
		return found;
	}

	private ServiceObject getServiceObject() {
		return (ServiceObject) m_sop.getTypeDefinition();
	}

	
}
