/*
 * Sends a JSON string with a parent value to the client, and may fail with EcmaScriptException.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Exceptions.EcmaScriptException;

public interface AsyncProcessingSupport {

	public void sendAsyncProcessToClient(String jsonString, String parent) throws EcmaScriptException;

}
