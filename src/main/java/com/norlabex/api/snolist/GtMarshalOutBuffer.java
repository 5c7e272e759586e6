package com.norlabex.api.snolist;

import com.norlabex.api.common.xdr.GtXDRException;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * A binary marshalling buffer that values are written into in XDR form:
 * big-endian four byte integers, IEEE floats and doubles, and strings as a
 * length followed by UTF-8 bytes padded to a multiple of four.
 */
public class GtMarshalOutBuffer implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The bytes written so far */
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public void writeInt(int value) throws GtXDRException
	{
		bytes.write((value >>> 24) & 0xFF);
		bytes.write((value >>> 16) & 0xFF);
		bytes.write((value >>> 8) & 0xFF);
		bytes.write(value & 0xFF);
	}

	public void writeBoolean(boolean value) throws GtXDRException
	{
		writeInt(value ? 1 : 0);
	}

	public void writeChar(char value) throws GtXDRException
	{
		writeInt(value);
	}

	public void writeFloat(float value) throws GtXDRException
	{
		writeInt(Float.floatToIntBits(value));
	}

	public void writeDouble(double value) throws GtXDRException
	{
		long bits = Double.doubleToLongBits(value);
		writeInt((int) (bits >>> 32));
		writeInt((int) bits);
	}

	/**
	 * Writes a string; a null string is written as length -1.
	 */
	public void writeString(String value) throws GtXDRException
	{
		if (value == null)
		{
			writeInt(-1);
			return;
		}
		byte[] data = value.getBytes(StandardCharsets.UTF_8);
		writeInt(data.length);
		bytes.write(data, 0, data.length);
		for (int pad = (4 - data.length % 4) % 4; pad > 0; pad--)
		{
			bytes.write(0);
		}
	}

	/**
	 * @return a copy of the bytes written so far
	 */
	public byte[] buffer()
	{
		return bytes.toByteArray();
	}

	/**
	 * @return the number of bytes written so far
	 */
	public int length()
	{
		return bytes.size();
	}

	/**
	 * Escapes the buffer so that it holds no zero byte: 0 becomes 1,1 and
	 * 1 becomes 1,2. {@link GtMarshalInBuffer#unescapeNulls(byte[])} reverses it.
	 *
	 * @return the escaped bytes
	 */
	public byte[] escapeNulls()
	{
		byte[] data = buffer();
		ByteArrayOutputStream escaped = new ByteArrayOutputStream(data.length + 16);
		for (byte b : data)
		{
			if (b == 0 || b == 1)
			{
				escaped.write(1);
				escaped.write(b + 1);
			}
			else
			{
				escaped.write(b);
			}
		}
		return escaped.toByteArray();
	}
}
