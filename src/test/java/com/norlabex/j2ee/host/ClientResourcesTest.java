/*
 * Serves one CSS file through the host's client resource servlet: startHost writes it into a
 * temporary base directory, points the resource settings at that directory and a cache directory
 * with release R1 and compression on, then starts the host, which reads them. The tests check a
 * gzipped first answer and a 304 for its ETag, and a 404 for a path shorter than the release path.
 */
package com.norlabex.j2ee.host;

import static org.junit.Assert.assertEquals;

import com.norlabex.systemProperties.SystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Static client resources of the running host: the client resource servlet fetches a file of the
 * release from the configured base URL, caches it, and sends it gzipped to a client that takes
 * gzip, then answers a repeated request with its ETag as not modified.
 */
public class ClientResourcesTest
{
	private static EmbeddedHost host;

	private static File base;

	private static File cache;

	@BeforeClass
	public static void startHost() throws Exception
	{
		base = Files.createTempDirectory("clientResources").toFile();
		cache = Files.createTempDirectory("clientResourcesCache").toFile();
		new File(base, "css").mkdirs();
		Files.write(new File(base, "css/site.css").toPath(), "body { color: red; }".getBytes(StandardCharsets.UTF_8));
		// A file: URI, so the servlet fetches the resource from the local directory.
		SystemProperties.setOverrideValue("webClient.resources.baseUrl", base.toURI().toString());
		SystemProperties.setOverrideValue("webClient.resources.cachePath", cache.getPath());
		// The release path R1 is the first path segment after the servlet in the tests' URLs.
		SystemProperties.setOverrideValue("webClient.resources.releasePath", "R1");
		SystemProperties.setOverrideValue("webClient.resources.release", "R1");
		SystemProperties.setOverrideValue("webClient.resources.compression", "true");
		int port;
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		host = EmbeddedHost.start(new File("."), port);
	}

	@AfterClass
	public static void stopHost() throws Exception
	{
		host.stop();
		SystemProperties.clearInstance();
	}

	@Test(timeout = 120000)
	public void releaseFileIsSentGzippedAndThenNotModified() throws Exception
	{
		URL url = new URL("http://localhost:" + host.getHttpPort() + "/GTConnect/ClientResourceServlet/R1/css/site.css");
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setRequestProperty("Accept-Encoding", "gzip");
		assertEquals(200, c.getResponseCode());
		assertEquals("gzip", c.getHeaderField("Content-Encoding"));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Content-Encoding gzip means the body must be unpacked before it is compared with the
		// file's text.
		try (InputStream in = new GZIPInputStream(c.getInputStream()))
		{
			in.transferTo(body);
		}
		assertEquals("body { color: red; }", body.toString("UTF-8"));
		String eTag = c.getHeaderField("ETag");
		assertEquals("test-R1", eTag);

		HttpURLConnection again = (HttpURLConnection) url.openConnection();
		// Only If-None-Match is sent; the matching ETag alone is enough for 304.
		again.setRequestProperty("If-None-Match", eTag);
		assertEquals(304, again.getResponseCode());
	}

	@Test(timeout = 120000)
	public void pathShorterThanTheReleasePathIsNotFound() throws Exception
	{
		// R is one character short of the release path R1.
		URL url = new URL("http://localhost:" + host.getHttpPort() + "/GTConnect/ClientResourceServlet/R");
		assertEquals(404, ((HttpURLConnection) url.openConnection()).getResponseCode());
	}
}
