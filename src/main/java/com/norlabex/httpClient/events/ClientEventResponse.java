package com.norlabex.httpClient.events;

import com.norlabex.common.comms.event.IEventResponse;

/**
 * Event response.
 *
 */
public class ClientEventResponse implements IEventResponse {

    /**
     * Get the returnObject of this response.
     *
     * @return    always null
     */
    @Override
    public Object getReturnValue() {
        // A plain event response carries no value.
        return null;
    }

	/**
	 * Ignores the given value; this response carries no return value.
	 */
	public void setReturnValue(Object returnValue) {
		// Do nothing
	}
}
