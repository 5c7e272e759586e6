package com.norlabex.pk.ecmas.extensions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.pk.ecmas.common.IClient;

/**
 * this can be called in the server brain after the fact
 */
public interface IPushableOnClient {
	/**
	 * Can fail on client communication as well as on script evaluation.
	 */
	public void pushOnClient(IClient currentClient) throws ClientCommunicationException, EcmaScriptException ;
}
