/*
 * Callback contract that receives client input, either as a SOAP message or as transportable data
 * for a form ID, and is told of errors.
 */
package com.norlabex.pk.comms;

import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.client.soap.ISoapMessage;

public interface IClientListener {
	public abstract void onInput(ISoapMessage soapMessage);
	public abstract void onInput(int formID, Transportable[] data);
	public abstract void onError(Exception ex);
}
