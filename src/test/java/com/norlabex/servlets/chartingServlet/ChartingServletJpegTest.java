/*
 * Drives ChartingServlet.doGet with a request and a response built as java.lang.reflect.Proxy
 * instances, against a local JDK HttpServer that serves a chart model as XML. The response proxy
 * records the content type, headers and error status in headers, binary output in body and text
 * output in text. Those fields are shared across all four doGet calls, so body is reset before
 * each one and later calls overwrite header keys. The service URLs are registered as overrides on
 * the charting.serviceURLs list before the calls and cleared in finally.
 */
package com.norlabex.servlets.chartingServlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlabex.systemProperties.SystemProperties;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * ChartingServlet fetches a chart model from its service and answers with a
 * JPEG of the chart, at most 2048 by 1536; a failed fetch is reported in the
 * page, and a service not configured in charting.serviceURLs is refused
 * without being contacted.
 */
public class ChartingServletJpegTest
{
	/**
	 * Keyed by header name; sendError codes are stored under "Status".
	 */
	private final Map<String, String> headers = new HashMap<String, String>();
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	private final StringWriter text = new StringWriter();

	private HttpServletResponse response()
	{
		// isReady always answers true, so every byte the servlet writes goes straight into body.
		final ServletOutputStream out = new ServletOutputStream()
		{
			public void write(int b) { body.write(b); }
			public boolean isReady() { return true; }
			public void setWriteListener(WriteListener listener) { }
		};
		final PrintWriter writer = new PrintWriter(text, true);
		// Methods other than the five named return null; a servlet call to one with a primitive
		// return type would get a NullPointerException from the proxy.
		return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] {HttpServletResponse.class}, (proxy, method, args) -> {
				switch (method.getName())
				{
					case "setContentType": headers.put("Content-Type", (String) args[0]); return null;
					case "setHeader": headers.put((String) args[0], (String) args[1]); return null;
					case "sendError": headers.put("Status", String.valueOf(args[0])); return null;
					case "getOutputStream": return out;
					case "getWriter": return writer;
					default: return null;
				}
			});
	}

	/**
	 * Each parameter becomes a one-value array for getParameterMap; every other request method
	 * answers null.
	 */
	private static HttpServletRequest request(final Map<String, String> parameters)
	{
		final Map<String, String[]> map = new HashMap<String, String[]>();
		for (Map.Entry<String, String> e : parameters.entrySet())
		{
			map.put(e.getKey(), new String[] {e.getValue()});
		}
		return (HttpServletRequest) Proxy.newProxyInstance(ChartingServletJpegTest.class.getClassLoader(),
			new Class[] {HttpServletRequest.class}, (proxy, method, args) -> {
				switch (method.getName())
				{
					case "getParameter": return parameters.get(args[0]);
					case "getParameterMap": return map;
					default: return null;
				}
			});
	}

	@Test
	public void chartModelGivesJpeg() throws Exception
	{
		// Port 0 lets the system pick a free port, read back below to build the address.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// A one-element array lets the handler lambda record the last query string the servlet
		// sent.
		final String[] query = new String[1];
		server.createContext("/sales", exchange -> {
			query[0] = exchange.getRequestURI().getQuery();
			byte[] xml = ("<chartModel title=\"Sales\" categoryAxisLabel=\"Month\" valueAxisLabel=\"Units\">"
				+ "<series name=\"2026\"><value category=\"Jan\">12</value><value category=\"Feb\">17.5</value></series>"
				+ "</chartModel>").getBytes(StandardCharsets.UTF_8);
			// The second argument is the exact Content-Length of the model.
			exchange.sendResponseHeaders(200, xml.length);
			OutputStream os = exchange.getResponseBody();
			os.write(xml);
			os.close();
		});
		server.start();
		String address = "http://localhost:" + server.getAddress().getPort();
		SystemProperties.getInstance().setOverrideValueOnList("charting.serviceURLs", "sales", address + "/sales");
		// Nothing is served at /missing, so the JDK server answers 404 there even though the URL
		// is configured.
		SystemProperties.getInstance().setOverrideValueOnList("charting.serviceURLs", "missing", address + "/missing");
		try
		{
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("chartType", "bar");
			parameters.put("serviceURL", address + "/sales");
			parameters.put("width", "200");
			parameters.put("height", "150");
			// region is not a chart setting; the assertion on the query shows that extra
			// parameters are passed on to the service.
			parameters.put("region", "north");
			new ChartingServlet().doGet(request(parameters), response());
			assertEquals("image/jpeg", headers.get("Content-Type"));
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(body.toByteArray()));
			assertEquals(200, image.getWidth());
			assertEquals(150, image.getHeight());
			assertTrue(query[0], query[0].contains("region=north"));

			// 100000 by 100000 must come back clamped to 2048 by 1536.
			parameters.put("width", "100000");
			parameters.put("height", "100000");
			body.reset();
			new ChartingServlet().doGet(request(parameters), response());
			image = ImageIO.read(new ByteArrayInputStream(body.toByteArray()));
			assertEquals(2048, image.getWidth());
			assertEquals(1536, image.getHeight());

			// A configured URL whose fetch fails is reported as text in the page, not as an image.
			parameters.put("serviceURL", address + "/missing");
			body.reset();
			new ChartingServlet().doGet(request(parameters), response());
			assertTrue(text.toString(), text.toString().startsWith("model fetch failed"));

			// Same server and port, but the URL text differs from the configured "localhost"
			// entries, so it is refused with 403; a null query and an empty body show the service
			// was never contacted.
			parameters.put("serviceURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/sales");
			query[0] = null;
			body.reset();
			new ChartingServlet().doGet(request(parameters), response());
			assertEquals("403", headers.get("Status"));
			assertNull(query[0]);
			assertEquals(0, body.size());
		}
		finally
		{
			// stop(0) shuts down without waiting; clearInstance drops the URL overrides so later
			// tests start fresh.
			server.stop(0);
			SystemProperties.clearInstance();
		}
	}
}
