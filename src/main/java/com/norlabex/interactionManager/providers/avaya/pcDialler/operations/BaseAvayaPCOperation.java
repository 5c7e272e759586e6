package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.common.BlockingOperation;
import com.norlabex.interactionManager.diallerInteraction.DiallerData;
import com.norlabex.interactionManager.diallerInteraction.DiallerInteraction;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCReturnCodes;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;

/**
 * Base for one dialler request and its replies. Every message it sends carries this instance's
 * invoke id, and only replies with that id are processed.
 */
public abstract class BaseAvayaPCOperation extends BaseAvayaPCVisitor implements BlockingOperation {
    private IAvayaPCChannelProvider channelProvider;
    private IChannelProviderConnection connection;

    // makes sure we process responses for our invoke id
    private String invokeId;

    public BaseAvayaPCOperation(IAvayaPCChannelProvider channelProvider,
                        IChannelProviderConnection connection) {
        this.channelProvider = channelProvider;
        this.connection = connection;
        // One id per operation: all steps of a multi-message sequence share it, so each reply maps
        // back to this instance.
        this.invokeId = generatedInvokeId();
    }

    protected String generatedInvokeId() {
        return String.valueOf(InvokeIdGenerator.getNextId());
    }

    protected IAvayaPCChannelProvider getChannelProvider() {
        return channelProvider;
    }

    protected void setConnection(IChannelProviderConnection connection) {
        this.connection = connection;
    }

    protected IChannelProviderConnection getConnection() {
        return connection;
    }

    @Override
    public void performOperation() {
        // Register before sending, so a reply cannot arrive before the listener is in place.
        getConnection().registerEventListener(this);
        doPerformOperation();
    }

    protected void doPerformOperation() {
        // send our message over the wire to start the operation
        sendMessage();
    }

    /**
     * Send the message returned by instantiateMessage.
     */
    protected void sendMessage() {
        sendMessage(instantiateMessage());
    }

    /**
     * Send the message over the wire.
     *
     * @param message
     */
    protected void sendMessage(IAvayaPCOutboundMessage message) {
        // add the invoke id before we send
        message.setInvokeId(invokeId);
        // The invoke id is overwritten on every message, including ones built by the factory in
        // handlers.
        getConnection().sendMessage(message);
    }

    /**
     * This method returns the outbound message to be sent over the wire.
     *
     * @return an instantiated outbound message
     */
    protected abstract IAvayaPCOutboundMessage instantiateMessage();

    @Override
    public boolean onMessageReceived(IAvayaPCMessage message) {
        // default method just checks for error messages
        if (message.isErrorMessage()) {
            // Error replies never reach the typed handle methods here; subclasses that need them
            // must override this method.
            handleOperationFailure(AvayaPCReturnCodes.getReturnCodeValue(message.getReturnValue()));
            return true;  // error message handled
        } else {
            // Non-error replies go to the base visitor.
            return super.onMessageReceived(message);
        }
    }

    /**
     * This method checks that the received message's invoke id matches that of
     * this operation.
     */
    @Override
    public boolean shouldProcessMessage(IAvayaPCMessage message) {
        // Replies tagged with another operation's invoke id are skipped.
        return message.getInvokeId().equals(invokeId);
    }

    @Override
    public void onConnectionFailed() {
    }

    abstract protected void handleOperationFailure(String failureReason);

    /**
     * Safe to call more than once. Any exception from unregistering is swallowed so that the
     * success or failure callback after it still runs.
     */
    protected void cleanupOperation() {
        try {
            getConnection().unregisterEventListener(this);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * These helpers assume a DiallerInteraction. Any other interaction type throws
     * ClassCastException.
     */
    public static String getTransferNumberFromInteraction(InteractionInterface interaction) {
        DiallerData diallerData = ((DiallerInteraction) interaction).getDiallerData();
        return diallerData.getTransferTo();
    }

    public static String getCallIdFromInteraction(InteractionInterface interaction) {
        DiallerData diallerData = ((DiallerInteraction) interaction).getDiallerData();
        return diallerData.getTelephonySystemCallID();
    }

    public static String getConferenceNumberFromInteraction(InteractionInterface interaction) {
        DiallerData diallerData = ((DiallerInteraction) interaction).getDiallerData();
        return diallerData.getConferenceWith();
    }
}
