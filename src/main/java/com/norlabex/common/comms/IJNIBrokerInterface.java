package com.norlabex.common.comms;

/**
 * The broker link the universal controller builds and exports.
 */
public interface IJNIBrokerInterface extends IBrokerInterface
{
	/**
	 * Drops the references the link holds, once it is released and unexported.
	 */
	public void clear();
}
