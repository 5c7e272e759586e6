package com.norlabex.pk.ecmas.extensions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.client.grasp.ClientCommunicationException;

/** Exception that occurs during creation of user interface tree control */
public class PluginStructureUIException extends Exception {

	private static final long serialVersionUID = 5615881416010777339L;

	public PluginStructureUIException(EcmaScriptException e) {
		// Only the message is kept; the original exception is not attached as a cause.
		super(e.getMessage());
	}

	public PluginStructureUIException(ClientCommunicationException e) {
		super(e.getMessage());
	}
}
