package com.norlabex.api.so;

import com.norlabex.api.common.xdr.GtXDRException;
import com.norlabex.api.snolist.GtMarshalInBuffer;
import com.norlabex.api.snolist.GtMarshalOutBuffer;

import java.io.Serializable;

/**
 * The base of a binary service object request. The request's buffer starts
 * with a header: the version, the kind (request or reply), the status (0 for
 * success), the object name and the operation name, then the error message
 * when the status is not 0. The parameters follow.
 */
public abstract class GtRequest implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final int VERSION = 1;
	public static final int KIND_REQUEST = 0;
	public static final int KIND_REPLY = 1;

	protected GtMarshalInBuffer _in;
	protected GtMarshalOutBuffer _out;
	protected String _objectName;
	protected String _operationName;
	protected String _errorMessage;
	protected int _status = 0;

	/**
	 * Writes the request header into the out buffer.
	 */
	protected void addHeader()
	{
		writeHeader(_out, KIND_REQUEST, 0, _objectName, _operationName, null);
	}

	/**
	 * Writes a header into a buffer.
	 */
	public static void writeHeader(GtMarshalOutBuffer out, int kind, int status, String objectName,
		String operationName, String errorMessage)
	{
		try
		{
			out.writeInt(VERSION);
			out.writeInt(kind);
			out.writeInt(status);
			out.writeString(objectName);
			out.writeString(operationName);
			if (status != 0)
			{
				out.writeString(errorMessage);
			}
		}
		catch (GtXDRException e)
		{
			// writing into a memory buffer does not fail
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads the header from the in buffer, leaving it at the parameters. A
	 * buffer without a whole header is taken as an error.
	 */
	protected void extractHeader()
	{
		try
		{
			_in.readInt();
			_in.readInt();
			_status = _in.readInt();
			_objectName = _in.readString();
			_operationName = _in.readString();
			_errorMessage = (_status != 0) ? _in.readString() : null;
		}
		catch (GtXDRException e)
		{
			_status = -1;
			_errorMessage = "Invalid message header: " + e.getMessage();
		}
	}

	/**
	 * @return whether the reply's header reports an error
	 */
	protected boolean error()
	{
		return _status != 0;
	}

	public String getObjectName()
	{
		return _objectName;
	}

	public String getOperationName()
	{
		return _operationName;
	}

	public GtMarshalOutBuffer getOutBuffer()
	{
		return _out;
	}

	public GtMarshalInBuffer getInBuffer()
	{
		return _in;
	}

	public String getErrorMessage()
	{
		return _errorMessage;
	}
}
