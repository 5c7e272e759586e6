/*
 * Shared jMock test fixture for call operations: setUp builds the message and operation through
 * the subclass factories, then declares one registration, one send of an equal message, one
 * unregistration, and one handleDoNotCallSuccess for the call id. go performs the operation, feeds
 * it a completed fresh message and checks that the mock context is satisfied.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelMessage;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.init.IChannelProviderEventListener;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;

import org.jmock.Expectations;

public abstract class CallOperationTestCase<O extends BaseAvayaPCOperation,
	M extends AbstractAvayaPCMessage>
	extends OperationTestCase {

	Expectations expectations;

	/**
	 * Fixed to "testcall"; the handleDoNotCallSuccess expectation requires exactly this id.
	 */
	String callId;
	O operation;
	M message;

	
	@Override
	public void setUp() throws Exception {
		super.setUp();

		callId = "testcall";

		// Both message and operation must exist before the Expectations block, because its
		// initializer evaluates with(equal(message)) and with(operation) immediately.
		message = createMessage();
		operation = createOperation();
	
		// set up expectations
		expectations = new Expectations() {{
			
			oneOf(connection).registerEventListener(with(any(IChannelProviderEventListener.class)));
			// Matched by equals, so the operation's sent message passes if it is equal to this
			// instance, not necessarily the same object.
			oneOf(connection).sendMessage((IChannelMessage) with(equal(message)));
			oneOf(connection).unregisterEventListener((IChannelProviderEventListener) with(operation));
			
			oneOf(diallerChannelProvider).handleDoNotCallSuccess(with(callId));
			
		}};
	}

	public void go() {
		
		operation.performOperation();
		// A second createMessage call supplies the reply, so it is a separate instance from the
		// expected sent message.
		operation.onMessageReceived(completeMessage(createMessage()));
		context.assertIsSatisfied();
	}

	public abstract O createOperation();

	public abstract M createMessage();
}
