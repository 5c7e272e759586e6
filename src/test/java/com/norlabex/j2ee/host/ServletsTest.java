package com.norlabex.j2ee.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The servlets of the running host that stand beside the acceptors: the upload pages.
 */
public class ServletsTest
{
	private static EmbeddedHost host;

	@BeforeClass
	public static void startHost() throws Exception
	{
		host = HostRelease.start();
	}

	@AfterClass
	public static void stopHost() throws Exception
	{
		host.stop();
		SystemProperties.clearInstance();
	}

	/** Posts a form of text fields and one file as multipart/form-data; answers the status and the page. */
	private static String[] postForm(String path, String[] fields, String fileField, String fileName, String content) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + host.getHttpPort() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
		{
			body.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
		}
		body.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(fileField).append("\"; filename=\"").append(fileName)
				.append("\"\r\nContent-Type: text/plain\r\n\r\n").append(content).append("\r\n--XyZ--\r\n");
		try (OutputStream out = c.getOutputStream())
		{
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream())
		{
			return new String[] { String.valueOf(c.getResponseCode()), new String(in.readAllBytes(), StandardCharsets.UTF_8) };
		}
	}

	@Test(timeout = 120000)
	public void uploadsAreSavedAndTheirPagesShown() throws Exception
	{
		File cms = new File("target/cms-upload-test.txt");
		String[] reply = postForm("/GTConnect/CmsFileUploadServlet", new String[] { "file1_location", cms.getName() }, "file1", "a.txt", "CMS text");
		assertEquals("200", reply[0]);
		assertTrue(reply[1], reply[1].contains("Files saved: cms-upload-test.txt"));
		assertEquals("CMS text", new String(Files.readAllBytes(cms.toPath()), StandardCharsets.UTF_8));
		cms.delete();

		File cv = new File("target/cv-upload-test.txt");
		reply = postForm("/GTConnect/CVUploadServlet", new String[] { "Reference", "cv-upload-test", "Name", "Ann" }, "Document", "my cv.txt", "CV text");
		assertTrue(reply[1], reply[1].contains("your CV has been received"));
		assertEquals("CV text", new String(Files.readAllBytes(cv.toPath()), StandardCharsets.UTF_8));
		cv.delete();
		// an extension that the servlet is not set to take
		reply = postForm("/GTConnect/CVUploadServlet", new String[] { "Reference", "cv-upload-test" }, "Document", "cv.exe", "x");
		assertTrue(reply[1], reply[1].contains("files of this type are not accepted"));
	}
}
