package com.norlabex.api.so;

import com.norlabex.api.broker.GtBrokerException;
import com.norlabex.api.snolist.GtMarshalInBuffer;
import com.norlabex.api.snolist.GtMarshalOutBuffer;

/**
 * A binary request to an operation of a service object, sent through a
 * broker session to the object with the given ID, or, when the ID is -1, to
 * the object registered under the class name.
 */
public class GtClientRequest extends GtRequest implements IGtClientRequest
{
	private static final long serialVersionUID = 1L;

	private final transient IBrokerSession session;
	private final int oid;

	public GtClientRequest(String className, String operationName, IBrokerSession session, int oid)
	{
		this.session = session;
		this.oid = oid;
		_objectName = className;
		_operationName = operationName;
		_out = new GtMarshalOutBuffer();
		addHeader();
	}

	public void oneway() throws GtBrokerException
	{
		if (session == null)
		{
			throw new GtBrokerException("No broker session available");
		}
		if (oid != -1)
		{
			session.forwardMessage(oid, _out);
		}
		else
		{
			session.forwardMessage(_objectName, _out);
		}
	}

	/**
	 * Sends the request and, unless it is one way, waits for its reply.
	 *
	 * @param oneWay whether no reply is awaited
	 * @param ascii whether the object is an ASCII one
	 * @param timeout milliseconds to wait for the reply, 0 for ever
	 * @return the reply, positioned at its values; null for a one way request
	 *         or when no reply came in time
	 * @throws GtBrokerException if the broker fails
	 * @throws GtRequestException if the reply reports an error
	 */
	public GtMarshalInBuffer makeRequest(boolean oneWay, boolean ascii, long timeout)
		throws GtBrokerException, GtRequestException
	{
		if (oneWay)
		{
			oneway();
			return null;
		}
		if (session == null)
		{
			throw new GtBrokerException("No broker session available");
		}
		session.pendRequest(_objectName, _operationName, ascii);
		oneway();
		GtMarshalInBuffer reply = session.getReply(timeout);
		if (reply == null)
		{
			return null;
		}
		_in = reply;
		extractHeader();
		if (error())
		{
			throw new GtRequestException(_errorMessage);
		}
		return _in;
	}
}
