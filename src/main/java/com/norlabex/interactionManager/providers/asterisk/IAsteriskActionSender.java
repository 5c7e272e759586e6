package com.norlabex.interactionManager.providers.asterisk;

import net.sf.asterisk.manager.action.ManagerAction;

/**
 * This interface must be implemented by any class needed to send actions to Asterisk.
 *
 * All actions sent to Asterisk should be sent via an instance of this class.
 * This means that they're thread safe (so they're processed in the order they
 * are called) and can be delayed until they can be sent.
 */
public interface IAsteriskActionSender
{
    /**
     * Start this action sender.
     * This should be called immediately after "construction"
     */
    public void start();

    /**
     * Shut down the action sender.
     * This should be called to clean up everything before shutting down.
     * @param timeout Wait this long for the thread to die
     * @throws InterruptedException is thrown if interrupted while waiting for the thread to stop.
     */
    public void stop(int timeout) throws InterruptedException;

    /**
     * Send a manager packet to the Asterisk server.
     * This method will send the packet when possible, but make no guarantees about how long it
     * will take to process the packet.
     * @param action the manager action that should be sent to Asterisk
     * @param sender the object notified when the action has been delivered or its delivery failed
     * @return a "ticket" identifying this packet
     */
    public int sendMessage(ManagerAction action,
                           IDeliveryNotificationListener sender);
	
}
