package com.norlabex.api.so;

import com.norlabex.api.snolist.GtMarshalInBuffer;

/**
 * A request or event that a registered object received from the broker.
 */
public interface IGtServerRequest
{
	public String getOperationName();

	/**
	 * @return the request's values, after its header
	 */
	public GtMarshalInBuffer getInBuffer();
}
