/*
 * Sends one call of a RemoteProcedure with ECMAScript arguments, using requestHandler for access
 * to the service object. Failures surface as the listed checked exceptions.
 */
package com.norlabex.pk.ecmas.extensions.serviceObject;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.api.broker.GtBrokerException;
import com.norlabex.api.snolist.GtMarshalException;
import com.norlabex.api.so.GtRequestException;
import com.norlabex.common.bpd.base.RemoteProcedure;

public interface IServiceObjectRequester {

	public void makeRequest(RemoteProcedure proc, ESValue[] args, IRemoteObjectService requestHandler)  
		throws EcmaScriptException, GtBrokerException, GtRequestException, GtMarshalException, ServiceObjectException;

}
