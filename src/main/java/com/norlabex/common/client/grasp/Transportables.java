package com.norlabex.common.client.grasp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A block of transportables of one code as it travels on a socket: the code (a short), the count
 * (a short), then each transportable's values.
 */
public class Transportables
{
	private final int code;
	private final Transportable[] transports;

	public Transportables(int code, Transportable[] transports)
	{
		this.code = code;
		this.transports = transports;
	}

	/**
	 * Reads one block. An empty stream gives an empty block.
	 */
	public static Transportables read(InputStream in) throws IOException
	{
		DataInputStream dis = new DataInputStream(in);
		if (in.available() < 4)
		{
			return new Transportables(0, new Transportable[0]);
		}
		int code = dis.readShort();
		int count = dis.readUnsignedShort();
		Transportable[] transports = TransportableFactory.newTransportableArray(code, count);
		for (int i = 0; i < count; i++)
		{
			Transportable t = TransportableFactory.newTransportable(code);
			if (t == null)
			{
				throw new IOException("Unknown transport code " + code);
			}
			t.read(dis);
			transports[i] = t;
		}
		return new Transportables(code, transports);
	}

	/**
	 * Writes the block as {@link #read(InputStream)} reads it.
	 */
	public void write(DataOutputStream out) throws IOException
	{
		out.writeShort(code);
		out.writeShort(transports.length);
		for (int i = 0; i < transports.length; i++)
		{
			transports[i].write(out);
		}
	}

	public int getCode()
	{
		return code;
	}

	public int getCount()
	{
		return transports.length;
	}

	public Transportable getTransport(int index)
	{
		return transports[index];
	}

	public Transportable[] getTransports()
	{
		return transports;
	}
}
