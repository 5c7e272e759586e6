/*
 * Connect-only step that sends a single ENVIRONMENT command over an existing mux channel. The
 * command's transportable is built with null arguments, and the step fails if the channel reports
 * that the send was not accepted. It has no session id and no session popper of its own.
 */
package com.norlabex.pk.ecmas.extensions.mux.command;

import com.norlabex.common.channel.http.requestTranslator.TransportableUtils;
import com.norlabex.common.client.grasp.ENVIRONMENT_Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.IMuxChannel;
import com.norlabex.pk.comms.sessionPopper.ISessionPopperCaller;

public class InitialiseRemoteSessionConnectionCommand implements IMuxConnectionCommandState {

	private IMuxChannel channel;

	/**
	 * Constructor.
	 */
	public InitialiseRemoteSessionConnectionCommand(IMuxChannel channel) {
		this.channel = channel;
	}

	public void executeState() throws CommandFailureException {
		ENVIRONMENT_Transportable t1 = TransportableUtils
				.createENVIRONMENTTransportable(null, null);

		ENVIRONMENT_Transportable[] transportables = { t1 };
		// 16 is the ENVIRONMENT command code
		SendCommandDescriptor[] descriptors = { new SendCommandDescriptor(
				16, transportables) };

		// A false result from sendGrasp becomes a CommandFailureException; the empty string is
		// passed through as the second argument.
		if (!channel.sendGrasp(descriptors, "")) {
			throw new CommandFailureException(
					"InitialiseRemoteSessionConnectionCommand: Failed to send  initialisation GRASP to remote session");
		}
	}

	public String getSessionID() {
		// Returns null because this step neither creates nor records a session.
		return null;
	}

	/**
	 * There is no requirement to return a session popper
	 * as none will have been called for this connection command
	 */
	public ISessionPopperCaller getSessionPopper() {
		return null;
	}

}
