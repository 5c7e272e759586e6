/*
 * Base class for operation tests. setUp builds jMock mocks of the channel provider and the
 * connection in one shared Mockery and fixes the API version string. The helpers stamp a return
 * value onto a message and hand back the same instance, typed as passed in, so a test can build
 * and mark a message in one expression.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCInboundMessage;

import junit.framework.TestCase;

import org.jmock.Mockery;

public class OperationTestCase extends TestCase {

	protected IAvayaPCChannelProvider diallerChannelProvider;
	protected IChannelProviderConnection connection;
	protected String apiVersion;

	protected Mockery context = new Mockery();

	@Override
	public void setUp() throws Exception {
		diallerChannelProvider = context.mock(IAvayaPCChannelProvider.class);
		connection = context.mock(IChannelProviderConnection.class);

		apiVersion = "PCAPI_5.0.0.0.4";
	}

	protected <M extends AbstractAvayaPCMessage>M completeMessage(M message) {
		return setReturnValue(message, "M00000");
	}

	protected <M extends IAvayaPCInboundMessage>M errorMessage(M message) {
		// Only the return value is changed, so any other state the test set on the message stays.
		return setReturnValue(message, "E");
	}

	protected <M extends IAvayaPCInboundMessage>M setReturnValue(M message, String returnValue) {
		message.setReturnValue(returnValue);
		return message;
	}

}
