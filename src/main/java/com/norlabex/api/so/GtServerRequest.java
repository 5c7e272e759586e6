package com.norlabex.api.so;

import com.norlabex.api.broker.GtBrokerMessage;
import com.norlabex.api.snolist.GtMarshalInBuffer;

/**
 * A binary request or event received from the broker; its header is read
 * when it is built, so the in buffer stands at its values.
 */
public class GtServerRequest extends GtRequest implements IGtServerRequest
{
	private static final long serialVersionUID = 1L;

	private final GtBrokerMessage message;

	public GtServerRequest(GtBrokerMessage message)
	{
		this.message = message;
		_in = new GtMarshalInBuffer(message.getData());
		extractHeader();
		if (_operationName == null)
		{
			_operationName = message.getOperationName();
		}
	}

	public GtBrokerMessage getMessage()
	{
		return message;
	}
}
