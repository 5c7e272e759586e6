package com.norlabex.interactionManager.providers.asterisk;

/**
 * Interface used to be notified of the delivery or delivery failure of actions.
 * The messages are processed by the AsteriskActionSender class to
 * send them to Asterisk.
 */
public interface IDeliveryNotificationListener {
    /**
     * Report that a message has been successfully delivered
     * @param ticketNum
     */
    public void actionDelivered( int ticketNum );

    /**
     * Report that a message could not be delivered
     * @param ticketNum
     */
    public void actionDeliveryFailed( int ticketNum );
}
