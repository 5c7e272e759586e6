package com.norlabex.pk.comms;

import FESI.Data.ESValue;

import com.norlabex.api.snolist.GtMarshalException;
import com.norlabex.api.snolist.GtMarshalInBuffer;
import com.norlabex.api.snolist.GtMarshalOutBuffer;
import com.norlabex.api.so.GtRequest;
import com.norlabex.api.so.GtRequestException;
import com.norlabex.common.client.grasp.SO_MESSAGE_Transportable;
import com.norlabex.pk.ecmas.common.IClient;

/**
 * A subclass of GtRequest supporting synchronous requests over
 * the Grasp protocol.
 */

public class GtFormRequest extends GtRequest {

	/**
	 * Fixed so that serialized instances stay compatible when fields change.
	 */
	private static final long serialVersionUID = -5596019866913860540L;

	/**
	 * The client
	 */
	private IClient client = null;

	/**
	 * A constructor for instances of <CODE>GtFormRequest</CODE>.
	 * 
	 * @param objectName
	 *            a <CODE>String</CODE> specifying the object to be invoked.
	 * @param operationName
	 *            a <CODE>String</CODE> specifying the operation to be invoked.
	 * @param pclient
	 *            the <CODE>IClient</CODE> used to send messages and receive
	 *            replies.
	 */
	public GtFormRequest(String objectName, String operationName,
			IClient pclient) {

		// The header is written into the fresh _out buffer, so the fields and buffer must be set
		// before addHeader runs.
		client = pclient;
		_objectName = objectName;
		_operationName = operationName;
		_out = new GtMarshalOutBuffer();
		addHeader();
	}

	/**
	 * Leaves client, names and buffers unset, so only setReply can be used on an instance built
	 * this way.
	 */
	public GtFormRequest() {

	}

	/**
	 * Sends the message to the specified form without waiting for a reply.
	 */
	public void oneway(int formID, SO_MESSAGE_Transportable soMessage,
			ESValue[] urls) {

		// The message's ObjectName is sent as the procedure name; no reply is read.
		String procedureName = soMessage.ObjectName;
		client.sendSOMessage(formID, procedureName, soMessage.Data, urls);
	}

	/**
	 * A version of <CODE>syncRequest</CODE> to call the Grasp protocol to
	 * get the specified form to send a message.
	 * 
	 * @param formID
	 *            the formID obtained from a reply to an identifyForm call to
	 *            the forms service of the server.
	 * @param soMessage
	 *            the message to send.
	 * @param timeout
	 *            the time to block for the reply. -1 is treated as 0.
	 * @throws GtRequestException
	 *             if the data cannot be unescaped, or the reply comes with an
	 *             error code.
	 */
	public synchronized void syncRequest(int formID,
			SO_MESSAGE_Transportable soMessage, ESValue[] parameters,
			long timeout) throws GtRequestException {

		String oTypePackageName = soMessage.ObjectName;
		// Unlike the overload without a timeout, this one calls client.update() between sending
		// and waiting for the reply.
		client.sendSOMessage(formID, oTypePackageName, soMessage.Data,
				parameters);
		client.update();
		getReply(timeout);

	}

	/**
	 * A version of <CODE>syncRequest</CODE> to call the Grasp protocol to
	 * get the specified form to send a message.
	 * 
	 * @param formID
	 *            the formID obtained from a reply to an identifyForm call to
	 *            the forms service of the server.
	 * @param soMessage
	 *            the message to send.
	 * @throws GtRequestException
	 *             if the data cannot be unescaped, or the reply comes with an
	 *             error code.
	 */
	public synchronized void syncRequest(int formID,
			SO_MESSAGE_Transportable soMessage, ESValue[] parameters)
			throws GtRequestException {

		// Synchronized so that two threads cannot interleave their send and reply on the same
		// request.
		String oTypePackageName = soMessage.ObjectName;

		client.sendSOMessage(formID, oTypePackageName, soMessage.Data,
				parameters);
		getReply();

	}

	/**
	 * A method to get a reply from the Grasp protocol, using a timeout of 0.
	 * 
	 * @throws GtRequestException
	 *             if the data cannot be unescaped, or the reply comes with an
	 *             error code.
	 */
	public void getReply() throws GtRequestException {

		getReply(0);
	}

	/**
	 * A method to get a reply from the Grasp protocol.
	 * 
	 * @param timeout
	 *            the time to block for the reply. -1 is treated as 0.
	 * @throws GtRequestException
	 *             if the data cannot be unescaped, or the reply comes with an
	 *             error code.
	 */
	public void getReply(long timeout) throws GtRequestException {

		// A timeout of -1 becomes 0; any other value is passed through unchanged. The reply is
		// cast to SO_MESSAGE_Transportable.
		SO_MESSAGE_Transportable tableMessage = (SO_MESSAGE_Transportable) client
				.getReply(timeout == -1 ? 0 : timeout);

		try {
			// A marshal failure is rethrown as a GtRequestException that carries only the
			// exception's text.
			_in = GtMarshalInBuffer.unescapeNulls(tableMessage.Data);
		} catch (GtMarshalException ex) {
			throw new GtRequestException(ex.toString());
		}
		// The header must be extracted before error() is checked, and a reported error is thrown
		// with its message.
		extractHeader();
		if (error()) {
			throw new GtRequestException(_errorMessage);
		}
	}

	/**
	 * Applies the same unescape, header and error handling as getReply to data that was received
	 * some other way.
	 */
	public void setReply(byte[] data) throws GtRequestException {

		try {
			_in = GtMarshalInBuffer.unescapeNulls(data);
		} catch (GtMarshalException ex) {
			throw new GtRequestException(ex.toString());
		}
		extractHeader();
		if (error()) {
			throw new GtRequestException(_errorMessage);
		}
	}

}
