package com.norlabex.api.so;

import com.norlabex.api.broker.GtBrokerException;
import com.norlabex.api.snolist.GtMarshalAsciiIn;
import com.norlabex.api.snolist.GtMarshalAsciiOut;

/**
 * A request to an operation of an ASCII service object, which names its
 * operations by ID and marshals values as fixed width text.
 */
public class GtAsciiClientRequest
{
	private final String objectName;
	private final int operationID;
	private final IBrokerSession session;
	private final GtMarshalAsciiOut out = new GtMarshalAsciiOut();
	private GtMarshalAsciiIn in;

	public GtAsciiClientRequest(String objectName, int operationID, IBrokerSession session)
	{
		this.objectName = objectName;
		this.operationID = operationID;
		this.session = session;
		out.setOperationID(operationID);
	}

	public GtMarshalAsciiOut getOutBuffer()
	{
		return out;
	}

	public GtMarshalAsciiIn getInBuffer()
	{
		return in;
	}

	public int getOperationID()
	{
		return operationID;
	}

	public String getObjectName()
	{
		return objectName;
	}

	/**
	 * Sends the request to the object registered under the class name,
	 * without waiting for a reply.
	 */
	public void oneway() throws GtBrokerException
	{
		checkSession();
		session.forwardMessage(objectName, out);
	}

	/**
	 * Sends the request to the object with the given ID, without waiting for
	 * a reply.
	 */
	public void oneway(int oid) throws GtBrokerException
	{
		checkSession();
		session.forwardMessage(oid, out);
	}

	/**
	 * Sends the request and waits for its reply, which
	 * {@link #getInBuffer()} then holds. The request must have been pended
	 * on the session.
	 *
	 * @param timeout milliseconds to wait, 0 for ever
	 */
	public void syncRequest(long timeout) throws GtBrokerException, GtRequestException
	{
		oneway();
		in = session.getAsciiReply(timeout);
	}

	private void checkSession() throws GtBrokerException
	{
		if (session == null)
		{
			throw new GtBrokerException("No broker session available");
		}
	}
}
