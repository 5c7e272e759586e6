package com.norlabex.common.comms.broker;

import com.norlabex.api.broker.GtBrokerMessage;
import com.norlabex.api.snolist.GtMarshalAsciiIn;
import com.norlabex.api.snolist.GtMarshalInBuffer;

import java.io.Serializable;

/**
 * An asynchronous message (an event) that the broker delivered to a kernel
 * session: a one-way message from a service object. Its name is the
 * operation name, its ID the operation ID, and its object name the class of
 * the service object that sent it.
 */
public class BrokerEvent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final GtBrokerMessage message;
	private String objectName;
	private String eventName;
	private String errorMessage;

	public BrokerEvent(GtBrokerMessage message)
	{
		this.message = message;
		this.objectName = message.getFromClassName();
		this.eventName = message.getOperationName();
	}

	public GtBrokerMessage getMessage()
	{
		return message;
	}

	/**
	 * @return a buffer over the event's binary data
	 */
	public GtMarshalInBuffer getInBuffer()
	{
		return new GtMarshalInBuffer(message.getData());
	}

	/**
	 * @return a buffer over the event's ASCII data
	 */
	public GtMarshalAsciiIn getAsciiInBuffer()
	{
		return new GtMarshalAsciiIn(message.getData());
	}

	public int getFromOid()
	{
		return message.getFromOid();
	}

	public String getToType()
	{
		return message.getToClassName();
	}

	public String getObjectName()
	{
		return objectName;
	}

	public void setObjectName(String objectName)
	{
		this.objectName = objectName;
	}

	public String getEventName()
	{
		return eventName;
	}

	public void setEventName(String eventName)
	{
		this.eventName = eventName;
	}

	public int getEventID()
	{
		return message.getOperationID();
	}

	public boolean getIsAscii()
	{
		return message.isAscii();
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}
}
