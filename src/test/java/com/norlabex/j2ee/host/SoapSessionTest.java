package com.norlabex.j2ee.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A SOAP request posted to the running host, through the stateless SOAP acceptor (the stateless
 * engine bean) and through the SOAP acceptor (a session controller and the session's engine bean):
 * the SOAP process named by the request runs the child process its body element names with the
 * request's values, and the reply is a SOAP envelope carrying the child process's result.
 */
public class SoapSessionTest
{
	private static EmbeddedHost host;

	private static File jar;

	/**
	 * Writes the SOAP service Test.Ws.Calc: an RPC-style SOAP process whose operation Add is the
	 * child process of that name, and the service's request and response messages, looked up under
	 * the SOAP process's name.
	 */
	static void addCalcService(JarOutputStream out) throws IOException
	{
		// an RPC-style SOAP process; its operation Add is the child process of that name
		HostRelease.add(out, "Test/Ws/Calc.xml", "<PackageEntry><SOAPProcess name=\"Calc\" soapStyle=\"1\">"
				+ "<MessageNameMapping operationName=\"Add\" requestMessageName=\"Add\" responseMessageName=\"AddResponse\"/>"
				+ "<StartNode name=\"Start\"/></SOAPProcess></PackageEntry>");
		HostRelease.add(out, "Test/Ws/Add.xml", "<PackageEntry><ProcessDefinition name=\"Add\">"
				+ "<InstanceFields><IntegerField name=\"a\"/><IntegerField name=\"b\"/><IntegerField name=\"sum\"/></InstanceFields>"
				+ "<Parameter name=\"a\"/><Parameter name=\"b\"/><Result name=\"sum\"/>"
				+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/></ProcessDefinition></PackageEntry>");
		HostRelease.add(out, "Test/Ws/Add/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">sum = a + b;</OnEntryProcedure>");
		HostRelease.add(out, "Resources/WebServices/SOAP/CalcService/CalcServiceMessages.xml", "<PackageEntry><ObjectDefinition name=\"CalcServiceMessages\">"
				+ "<SoapMessage name=\"Add\"><InstanceFields><IntegerField name=\"a\"/><IntegerField name=\"b\"/></InstanceFields></SoapMessage>"
				+ "<SoapMessage name=\"AddResponse\"><InstanceFields><IntegerField name=\"sum\"/></InstanceFields></SoapMessage>"
				+ "</ObjectDefinition></PackageEntry>");
	}

	@BeforeClass
	public static void startHost() throws Exception
	{
		jar = File.createTempFile("release", ".jar");
		try (JarOutputStream out = HostRelease.open(jar, "SoapRelease", "Ws"))
		{
			HostRelease.add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.Ws.Calc\" eventCacheSize=\"5\"/>");
			addCalcService(out);
		}
		// read by the host's release loader when the web module starts
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		SystemProperties.setOverrideValue("kernel.releases.default", "SoapRelease");
		host = HostRelease.start();
	}

	@AfterClass
	public static void stopHost() throws Exception
	{
		host.stop();
		SystemProperties.clearInstance();
		jar.delete();
	}

	private static String post(String pathAndQuery) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + host.getHttpPort() + pathAndQuery).openConnection();
		c.setReadTimeout(60000);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		c.setRequestProperty("SOAPAction", "\"Test.Ws.Calc\"");
		c.getOutputStream().write(("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<m:Add xmlns:m=\"urn:calc\"><a>2</a><b>3</b></m:Add></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test(timeout = 120000)
	public void statelessRequestRunsTheNamedProcessAndTheReplyCarriesItsResult() throws Exception
	{
		String reply = post("/GTConnect/StatelessSoapAcceptor?gtxInitialProcess=Test.Ws.Calc");
		assertTrue(reply, reply.contains("<soapenv:Body>"));
		assertTrue(reply, reply.contains("<AddResponse xmlns=\"urn:calc\"><sum>5</sum></AddResponse>"));
	}

	@Test(timeout = 120000)
	public void statefulRequestRunsTheNamedProcessAndTheReplyCarriesItsResult() throws Exception
	{
		String reply = post("/GTConnect/SoapAcceptor/Test.Ws.Calc?gtxInitialProcess=Test.Ws.Calc");
		assertTrue(reply, reply.contains("<soapenv:Body>"));
		assertTrue(reply, reply.contains("<AddResponse xmlns=\"urn:calc\"><sum>5</sum></AddResponse>"));
	}
}
