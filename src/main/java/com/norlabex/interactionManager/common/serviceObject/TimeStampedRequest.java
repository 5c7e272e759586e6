/*
 * Immutable pairing of a request type with the time stamp it was queued at. Two instances are
 * equal only when both the type and the stamp match.
 */
package com.norlabex.interactionManager.common.serviceObject;

public class TimeStampedRequest {
	private final ServiceObjectChannelProvider.RequestType type;
	private final long timeStamp;

	public TimeStampedRequest(ServiceObjectChannelProvider.RequestType requestType, long timeStamp) {
		type = requestType;
		this.timeStamp = timeStamp;
	}

	public final ServiceObjectChannelProvider.RequestType getRequestType() {
		return type;
	}

	public final long getTimeStamp() {
		return timeStamp;
	}

	public boolean equals(Object other) {
		if (other instanceof TimeStampedRequest) {
			TimeStampedRequest otherRequest = (TimeStampedRequest) other;
			if (otherRequest.getTimeStamp() == timeStamp && otherRequest.getRequestType().equals(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Combines both fields, so equal requests hash alike. The int multiplication and the cast of
	 * the long stamp simply wrap around.
	 */
	public int hashCode() {
		return 1000000000 * type.hashCode() + (int) timeStamp;
	}

}
