package com.norlabex.api.broker;

/**
 * A connection of one registered object to the broker.
 */
public interface IGtBrokerSession
{
	/**
	 * Waits for the next message the broker delivers to this session.
	 *
	 * @param message filled with the message
	 * @param timeout milliseconds to wait
	 * @return a positive value when the message was filled, 0 when nothing
	 *         arrived in time, a negative value when the broker failed
	 */
	int getNextMessage(GtBrokerMessage message, int timeout);

	/**
	 * @return a description of the session's state and of its last failure
	 */
	String getStatusMessage();
}
