package com.norlabex.interactionManager.providers.asterisk;

/**
 * This describes which methods a Channel Provider for Asterisk must implement.
 * 
 * The AsteriskGateway calls these methods to tell the channel provider about
 * login results and call activity.
 */
public interface IAsteriskChannelProvider
{
    /**
     * Indicates that this channel has been logged in successfully
     */
    void handleLoginSuccess();

    /**
     * Indicates that there was a failure during the log in process.
     * @param reason supplies further information on what went wrong, for people to read
     */
    void handleLoginFailure(String reason);

    /**
     * An incoming call has been "announced" (the caller hasn't yet been picked up by someone).
     *
     * Presumably a Channel Provider will "message" the Channel Controller of this information
     * (which should set the caller as ringing in the database) and notify agents of it
     */
    void handleIncomingCall();

    /**
     * An incoming call has been picked up from the queue
     */
    void handleCallEstablished();

    /**
     * The connection has ended and the user is now idle.
     * c.f. handleCallEstablished
     */
    void handleHangup();

}
