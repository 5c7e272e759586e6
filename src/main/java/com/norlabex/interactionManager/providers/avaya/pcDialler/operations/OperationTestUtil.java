/*
 * Feeds fake dialler replies into an operation for tests. Each helper builds an AvayaPCMessage for
 * the keyword, adds two segments and marshals it. It then parses the bytes back through
 * AvayaPCInboundMessageFactory, so onMessageReceived gets the same inbound types that parsed bytes
 * produce. A parse failure is printed and swallowed, so the operation receives nothing and the
 * test carries on.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCInboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.exceptions.MalformedMessageException;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCInboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.AvayaPCMessage;

public class OperationTestUtil {

    public static void simulateResponse(BaseAvayaPCOperation operation, String keyword,
            String returnValue,
            String errorCode) {
        // "R" builds a response, and the given values become its two segments in order;
        // simulateCompleteResponse is this call with "0" and "M00000".
        AvayaPCMessage responseMsg = new AvayaPCMessage(keyword, "R",
                "Agent server");
        responseMsg.addSegment(returnValue);
        responseMsg.addSegment(errorCode);
        responseMsg.marshal();

        try {
            IAvayaPCInboundMessage msg = AvayaPCInboundMessageFactory
                    .createMessage(responseMsg.getBytes());

            operation.onMessageReceived(msg);
        } catch (MalformedMessageException e) {
            e.printStackTrace();
        }

    }

    public static void simulatePendingAndResponseMessages(BaseAvayaPCOperation operation,
            String keyword) {
        // The "P" message is delivered first, then a response identical to the one
        // simulateCompleteResponse sends, so the operation handles a pending reply before the
        // response.
        AvayaPCMessage pendingMsg = new AvayaPCMessage(keyword, "P",
                "Agent server");
        pendingMsg.addSegment("0");
        pendingMsg.addSegment("S28833");
        pendingMsg.marshal();

        try {
            IAvayaPCInboundMessage msg = AvayaPCInboundMessageFactory
                    .createMessage(pendingMsg.getBytes());

            operation.onMessageReceived(msg);
        } catch (MalformedMessageException e) {
            e.printStackTrace();
        }

        AvayaPCMessage responseMsg = new AvayaPCMessage(keyword, "R",
                "Agent server");
        responseMsg.addSegment("0");
        responseMsg.addSegment("M00000");
        responseMsg.marshal();

        // Each message is parsed and delivered in its own try block, so a malformed pending
        // message does not stop the response from being sent.
        try {
            IAvayaPCInboundMessage msg = AvayaPCInboundMessageFactory
                    .createMessage(responseMsg.getBytes());

            operation.onMessageReceived(msg);
        } catch (MalformedMessageException e) {
            e.printStackTrace();
        }

    }

    public static void simulateCompleteResponse(BaseAvayaPCOperation operation, String keyword) {
        AvayaPCMessage responseMsg = new AvayaPCMessage(keyword, "R",
                "Agent server");
        responseMsg.addSegment("0");
        responseMsg.addSegment("M00000");
        responseMsg.marshal();

        try {
            IAvayaPCInboundMessage msg = AvayaPCInboundMessageFactory
                    .createMessage(responseMsg.getBytes());

            operation.onMessageReceived(msg);
        } catch (MalformedMessageException e) {
            e.printStackTrace();
        }

    }

}
