/*
 * Base for request provider tests that need a service object prototype built through its
 * constructor from a given definition, using the evaluator from ContextTestCase.
 */
package com.norlabex.pk.ecmas.extensions.serviceObject;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.ServiceObject;
import com.norlabex.pk.ecmas.extensions.RemoteObjectPrototype;
import com.norlabex.pk.tpl.dictionary.ContextTestCase;

public abstract class ServiceObjectRequestProviderTestCase extends ContextTestCase {

	public ServiceObjectRequestProviderTestCase(String name) {
		super(name);
	}

	protected RemoteObjectPrototype createServiceObjectPrototype(int currentID, ServiceObject serviceObject) throws EcmaScriptException {
		ServiceObjectConstructor cons = (ServiceObjectConstructor) ServiceObjectConstructor.initializeConstructor(serviceObject, m_evaluator);
		RemoteObjectPrototype sop = (RemoteObjectPrototype) cons.doConstruct(null, new ESValue[0]);
		// Presets the ID that a wrapping provider later reports through getCurrentID.
		sop.setCurrentID(currentID);
		return sop;
	}


}
