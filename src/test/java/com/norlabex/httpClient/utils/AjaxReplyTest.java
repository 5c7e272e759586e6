/*
 * Checks JSONUtil in both directions and MultipartJSON's writing of replies. The reply tests split
 * the written text on the boundary string rn9012 and pass each part's JSON, cut out by the json
 * helper, back through fromJSON. The reader and the writer are thus tested against each other.
 */
package com.norlabex.httpClient.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlabex.common.client.grasp.CLIENT_EVENT_Transportable;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.FILE_UPLOAD_Transportable;
import com.norlabex.common.client.grasp.FORM_TEXT_UPDATE_Transportable;
import com.norlabex.common.client.grasp.INNER_FORM_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.client.json.JSONArray;
import com.norlabex.common.client.json.JSONUtil;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.SendCommandDescriptorList;
import com.norlabex.httpClient.FakeWeb;
import com.norlabex.httpClient.events.IAJAXRequestProcessor;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * An AJAX client posts its events as JSON and gets the kernel's commands back as multipart JSON.
 */
public class AjaxReplyTest
{
	@Test
	public void requestJsonBecomesTypedClientEvents()
	{
		// Code 128 decides the item type: the items come back as CLIENT_EVENT_Transportable with
		// the named fields set.
		String body = "{\"code\":128,\"pageToken\":\"tok1\",\"transportables\":[{\"EventType\":1,\"ParentID\":7,\"ObjectID\":3,\"Param1\":\"Jones\"}]}";
		JSONArray request = JSONUtil.getInstance().fromJSON(body);
		assertEquals(128, request.getCode());
		assertEquals("tok1", request.getPageToken());
		CLIENT_EVENT_Transportable[] events = (CLIENT_EVENT_Transportable[]) request.getTransportables();
		assertEquals(7, events[0].ParentID);
		assertEquals("Jones", events[0].Param1);
		// Text that does not parse gives null rather than an exception.
		assertNull(JSONUtil.getInstance().fromJSON("not json"));
	}

	@Test
	public void anUploadedFileReadsBackWithItsContents()
	{
		FILE_UPLOAD_Transportable upload = new FILE_UPLOAD_Transportable();
		upload.FilePath = "notes.txt";
		upload.FileContents = "Jones".getBytes();
		JSONArray packet = new JSONArray();
		packet.setCode(upload.code());
		packet.setTransportables(new Transportable[] { upload });

		// A round trip through toJSON and fromJSON keeps the file path and the bytes; the bytes
		// decode back to Jones with the platform charset.
		JSONArray back = JSONUtil.getInstance().fromJSON(JSONUtil.getInstance().toJSON(packet));

		FILE_UPLOAD_Transportable read = (FILE_UPLOAD_Transportable) back.getTransportables()[0];
		assertEquals("notes.txt", read.FilePath);
		assertEquals("Jones", new String(read.FileContents));
	}

	@Test
	public void commandsGoBackAsMultipartJson() throws Exception
	{
		final FakeWeb web = new FakeWeb();
		IAJAXRequestProcessor processor = (IAJAXRequestProcessor) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { IAJAXRequestProcessor.class }, (p, m, a) -> {
				if (m.getName().equals("getResponse"))
				{
					return web.response;
				}
				if (m.getName().equals("getRequest"))
				{
					return web.request;
				}
				return m.getReturnType() == long.class ? (Object) Long.valueOf(0) : null;
			});
		FORM_TEXT_UPDATE_Transportable update = new FORM_TEXT_UPDATE_Transportable();
		update.FormID = 7;
		update.ObjectID = 3;
		// The embedded quotes check that the value is escaped in the JSON and read back unchanged.
		update.Value = "Jones \"Jr\"";
		COMMAND_Transportable popdown = new COMMAND_Transportable();
		popdown.CommandID = 68;
		popdown.CommandArg = 7;
		SendCommandDescriptorList descriptors = new SendCommandDescriptorList();
		descriptors.add(new SendCommandDescriptor(update.code(), new Transportable[] { update }));
		descriptors.add(new SendCommandDescriptor(14, new Transportable[] { popdown }));

		((MultipartJSON) MultipartJSON.getInstance(null)).sendCommandDescriptors(descriptors, processor, "tok2");

		String reply = web.body();
		// A part opens with the boundary, a text/plain header and a blank line, and ends with the
		// [JSONArray] marker; the closing boundary has a trailing --.
		assertTrue(reply, reply.startsWith("--rn9012Content-type: text/plain\n\n"));
		assertTrue(reply, reply.endsWith("[JSONArray]--rn9012--\n"));
		// Stripping the opening boundary and the closing one and splitting on the boundary leaves
		// one string per descriptor, two here. tok2 travels with the last part only.
		String[] parts = reply.substring("--rn9012".length(), reply.length() - "--rn9012--\n".length()).split("--rn9012");
		assertEquals(2, parts.length);
		JSONArray first = JSONUtil.getInstance().fromJSON(json(parts[0]));
		assertEquals("Jones \"Jr\"", ((FORM_TEXT_UPDATE_Transportable) first.getTransportables()[0]).Value);
		assertNull(first.getPageToken());
		JSONArray last = JSONUtil.getInstance().fromJSON(json(parts[1]));
		assertEquals(68, ((COMMAND_Transportable) last.getTransportables()[0]).CommandID);
		assertEquals("tok2", last.getPageToken());
		// The content type is set through setHeader, with UTF-8.
		assertEquals("text/plain;charset=UTF-8", web.responseHeaders.get("Content-Type"));
	}

	@Test
	public void eachInnerFormGoesOutWithItsOwnHtml() throws Exception
	{
		INNER_FORM_Transportable three = new INNER_FORM_Transportable();
		three.ChildFormID = 3;
		three.InnerFormHTML = "<div>three</div>";
		INNER_FORM_Transportable four = new INNER_FORM_Transportable();
		four.ChildFormID = 4;
		four.InnerFormHTML = "<div>four</div>";
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		((MultipartJSON) MultipartJSON.getInstance(null)).sendToClient(new Transportable[] { three, four }, out, true, "tok3");

		// a JSON part, then its HTML part, for each inner form
		String[] parts = out.toString("UTF-8").split("--rn9012");
		// Two inner forms with two strings each, so index 2 and index 3 hold the JSON and HTML of
		// form four.
		assertEquals(4, parts.length);
		Transportable[] forms = JSONUtil.getInstance().fromJSON(json(parts[2])).getTransportables();
		assertEquals(1, forms.length);
		// Each JSON part carries only its own inner form: one item, with ChildFormID 4.
		assertEquals(4, ((INNER_FORM_Transportable) forms[0]).ChildFormID);
		assertTrue(parts[3], parts[3].contains("<div>four</div>"));
	}

	/** The JSON text of a part: between the blank line and the "[JSONArray]" marker. */
	private static String json(String part)
	{
		// For example, Content-type: text/plain, a blank line, then {...}, a newline and
		// [JSONArray] yields {...}.
		return part.substring(part.indexOf("\n\n") + 2, part.lastIndexOf("\n[JSONArray]"));
	}
}
