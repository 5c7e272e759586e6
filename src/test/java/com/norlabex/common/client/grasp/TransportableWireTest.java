/*
 * Writes Transportables into a byte block laid out as the client link sends it, then reads the
 * block back through Transportables.read. The tests check types, field values, null strings,
 * nested arrays and the UTF-8 switch. The switch is set on Transportable itself, so tearDown turns
 * it off after every test.
 */
package com.norlabex.common.client.grasp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Test;

/**
 * Transportables written to a Windows client's socket, as the client link writes them, are read
 * back as the same messages.
 */
public class TransportableWireTest
{
	@After
	public void tearDown()
	{
		Transportable.setEncodingAsUTF8(false);
	}

	/** Writes a block the way ClientLink.sendToClient does. */
	private static byte[] block(Transportable[] transports) throws Exception
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(buffer);
		// The header is two shorts, the first element's code and then the count, followed by each
		// element's own bytes; only the first element's code is written.
		dos.writeShort(transports[0].code());
		dos.writeShort(transports.length);
		for (int i = 0; i < transports.length; i++)
		{
			transports[i].write(dos);
		}
		return buffer.toByteArray();
	}

	@Test
	public void eventsComeBackAsTypedArray() throws Exception
	{
		CLIENT_EVENT_Transportable a = TransportableUtils.createCLIENT_EVENT_Transportable(-1, 1, 7, 3, "Jones", null);
		CLIENT_EVENT_Transportable b = TransportableUtils.createCLIENT_EVENT_Transportable(-1, 102, 7, 2, "", "");

		Transportables read = Transportables.read(new ByteArrayInputStream(block(new Transportable[] { a, b })));

		// The block's code comes from the events, and the reader returns a typed
		// CLIENT_EVENT_Transportable array.
		assertEquals(128, read.getCode());
		CLIENT_EVENT_Transportable[] events = (CLIENT_EVENT_Transportable[]) read.getTransports();
		assertEquals(2, events.length);
		assertEquals("Jones", events[0].Param1);
		// A null parameter comes back as null, not as an empty string.
		assertNull(events[0].Param2);
		// The second and fourth factory arguments come back as EventType 102 and ObjectID 2.
		assertEquals(102, events[1].EventType);
		assertEquals(2, events[1].ObjectID);
	}

	@Test
	public void nestedTransportablesAndEncodingTravel() throws Exception
	{
		Transportable.setEncodingAsUTF8(true);
		HEADER_VALUE_Transportable value = new HEADER_VALUE_Transportable();
		value.Value = "Zoë € 1";
		HEADER_Transportable header = new HEADER_Transportable();
		header.Name = "X-Name";
		header.Values_Transportables = new HEADER_VALUE_Transportable[] { value };
		byte[] bytes = block(new Transportable[] { header });

		HEADER_Transportable back = (HEADER_Transportable) Transportables.read(new ByteArrayInputStream(bytes)).getTransport(0);

		assertEquals("X-Name", back.Name);
		assertEquals("Zoë € 1", back.Values_Transportables[0].Value);
		// Reading the same UTF-8 bytes with the switch off still gives the ASCII name, but the
		// value with non-ASCII characters no longer matches.
		Transportable.setEncodingAsUTF8(false);
		HEADER_Transportable latin = (HEADER_Transportable) Transportables.read(new ByteArrayInputStream(bytes)).getTransport(0);
		assertEquals("X-Name", latin.Name);
		assertEquals(false, "Zoë € 1".equals(latin.Values_Transportables[0].Value));
	}

	@Test
	public void emptyInputHoldsNoTransportables() throws Exception
	{
		// No bytes at all give an empty result rather than an error.
		assertEquals(0, Transportables.read(new ByteArrayInputStream(new byte[0])).getCount());
	}
}
