package com.norlabex.common.client.grasp.utils;

import com.norlabex.api.snolist.GtMarshalInBuffer;

/**
 * Reads the header of the marshalled request an SO_MESSAGE carries (as GtRequest writes it:
 * version, kind, status, object name, operation name).
 */
public class ActiveXUtil
{
	/**
	 * @throws IllegalArgumentException when the data holds no whole header
	 */
	public static ActiveXRequest decodeSOMessageData(byte[] data)
	{
		try
		{
			GtMarshalInBuffer in = GtMarshalInBuffer.unescapeNulls(data);
			in.readInt();
			in.readInt();
			in.readInt();
			String objectName = in.readString();
			String opName = in.readString();
			return new ActiveXRequest(objectName, opName);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Invalid SO message data: " + e.getMessage());
		}
	}
}
