package com.norlabex.j2ee.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.SUBSCRIBE_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.interactionManager.providers.genesys.textChat.GenesysTextChatChannelProvider;
import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarOutputStream;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.management.JMException;
import javax.management.ObjectName;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.cti.Switch;

/**
 * The servlets of the running host that stand beside the acceptors: the upload pages and the
 * resources of a browser session.
 */
public class ServletsTest
{
	private static final String GIF = "GIF89a\u0001\u0000\u0001\u0000\u0000\u0000\u0000;";

	/** The agent's procedures: its entry, and one an event. */
	private static final Map<String, String> AGENT = Map.of(
			"onEntry", "var settings = new GTList(); var pair;\n"
					+ "PRIMARY_CHAT_HOST=127.0.0.1 PRIMARY_CHAT_PORT=7002 BACKUP_CHAT_HOST=127.0.0.1 BACKUP_CHAT_PORT=7003 application_type=1 period=10 timeout=30"
							.replaceAll("(\\w+)=(\\S+) ?", "pair = new GTNameValuePair(); pair.name = '$1'; pair.value = '$2'; settings.add(pair);\n")
					+ "GTInteractionManager.connect('TEXTCHAT', settings); var f = new AskForm(); f.popup();",
			"ConnectSuccess", "var login = new GTList(); login.add('CHAT_USERNAME=331'); login.add('CHAT_PASSWORD=secret');\n"
					+ "login.add('GENESYS_PLACE=chat331'); GTInteractionManager.login('TEXTCHAT', login);",
			"LoginSuccess", "GTInteractionManager.activate('TEXTCHAT', new GTList()); GTInteractionManager.setAvailable(0, GTInteractionManager.MANUAL_IN, 0);",
			"NewInteraction", "event.interaction.answer();",
			"InteractionAccepted", "event.interaction.escalateToCobrowse();");

	private static EmbeddedHost host;

	private static File jar;

	private static File banner;

	@BeforeClass
	public static void startHost() throws Exception
	{
		banner = File.createTempFile("banner", ".png");
		Files.write(banner.toPath(), "PNG bytes".getBytes(StandardCharsets.UTF_8));
		jar = File.createTempFile("release", ".jar");
		try (JarOutputStream out = HostRelease.open(jar, "ServletsRelease", "App"))
		{
			HostRelease.add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.App.Ask\" eventCacheSize=\"5\"/>");
			HostRelease.add(out, "Resources/Client/PlatformsTable.xml", "<PackageEntry><PlatformsTable name=\"PlatformsTable\">"
					+ "<Platform name=\"GT_WEB\" httpContentType=\"text/html\"/></PlatformsTable></PackageEntry>");
			// the browser session's process shows a form and stays
			HostRelease.add(out, "Test/App/Ask.xml", "<PackageEntry><ProcessDefinition name=\"Ask\"><OnEntryProcedure name=\"onEntry\" nested=\"true\"/>"
					+ "<StartNode name=\"Start\"/><Transition><StartNodeReference/><Condition>false</Condition><EndNodeReference/></Transition></ProcessDefinition></PackageEntry>");
			HostRelease.add(out, "Test/App/Ask/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">var f = new AskForm(); f.popup();</OnEntryProcedure>");
			HostRelease.add(out, "Test/App/AskForm.xml", "<PackageEntry><Form name=\"AskForm\"><Form_loc shortTitle=\"Ask\"/><Button name=\"OK\" objectId=\"2\"><Button_loc label=\"OK\"/></Button></Form></PackageEntry>");
			// the process of a popped session stays
			HostRelease.add(out, "Test/App/Call.xml", "<PackageEntry><ProcessDefinition name=\"Call\"><StartNode name=\"Start\"/>"
					+ "<Transition><StartNodeReference/><Condition>false</Condition><EndNodeReference/></Transition></ProcessDefinition></PackageEntry>");
			// a popped process that ends at once, with no results
			HostRelease.add(out, "Test/App/Done.xml", "<PackageEntry><ProcessDefinition name=\"Done\"><StartNode name=\"Start\"/>"
					+ "<Transition><StartNodeReference/><EndNodeReference/></Transition></ProcessDefinition></PackageEntry>");
			// an agent's desktop: it logs into the chat channel, answers a chat and escalates it to co-browse
			String events = "";
			String procedures = "";
			for (String event : new String[] { "ConnectSuccess", "LoginSuccess", "NewInteraction", "InteractionAccepted" })
			{
				String reference = "<EventDefinitionReference name=\"GT.System.InternalObjects.GTInteractionManager." + event + "\"/>";
				events += reference;
				procedures += "<EventProcedure>" + reference + "<Procedure name=\"on" + event + "\" nested=\"true\"/></EventProcedure>";
				HostRelease.add(out, "Test/App/Agent/on" + event + ".xml", "<Procedure name=\"on" + event + "\"><ObjectField name=\"event\"/>"
						+ AGENT.get(event) + "</Procedure>");
			}
			HostRelease.add(out, "Test/App/Agent.xml", "<PackageEntry><ProcessDefinition name=\"Agent\">"
					+ "<TopicNode name=\"Agent\"><TypeDefinitionReference name=\"GT.Runtime.Topics.InteractionManager\"/></TopicNode>"
					+ "<UmbrellaTopicSubscription><Referenceable name=\"Agent\"/>" + events + "</UmbrellaTopicSubscription>" + procedures
					+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/>"
					+ "<Transition><StartNodeReference/><Condition>false</Condition><EndNodeReference/></Transition></ProcessDefinition></PackageEntry>");
			HostRelease.add(out, "Test/App/Agent/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">" + AGENT.get("onEntry") + "</OnEntryProcedure>");
			// an image in the entry beside its definition, and one at a URL
			HostRelease.add(out, "Vr/Res/Logo.xml", "<PackageEntry><ImageResourceDescriptor name=\"Logo\"><BinaryURL value=\"img/logo.gif\"/></ImageResourceDescriptor></PackageEntry>");
			HostRelease.add(out, "Vr/Res/img/logo.gif", GIF);
			HostRelease.add(out, "Vr/Res/Banner.xml", "<PackageEntry><ImageResourceDescriptor name=\"Banner\"><BinaryURL value=\"" + banner.toURI() + "\"/></ImageResourceDescriptor></PackageEntry>");
		}
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		SystemProperties.setOverrideValue("kernel.releases.default", "ServletsRelease");
		SystemProperties.setOverrideValue("routing.pbx.initialProcess", "Test.App.Call");
		SystemProperties.setOverrideValue("interactionManager.providers.textChat.classname", GenesysTextChatChannelProvider.class.getName());
		Switch.get().addAgent("331", "secret");
		// the popped session's client talks through a topic of the host's broker
		SystemProperties.setOverrideValue("multiSession.initialContextFactory", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		SystemProperties.setOverrideValue("multiSession.providerUrl", "vm://localhost?broker.persistent=false&broker.useJmx=false&jms.trustAllPackages=true");
		SystemProperties.getInstance().setOverrideValueOnList("multiSession.sessionProps", "connectionFactory", "TopicConnectionFactory");
		SystemProperties.getInstance().setOverrideValueOnList("multiSession.sessionProps", "graspTopic", "dynamicTopics/ServletsTestGrasp");
		host = HostRelease.start();
	}

	/** Each test is a browser of its own. */
	@Before
	public void newBrowser()
	{
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	@AfterClass
	public static void stopHost() throws Exception
	{
		// the agent's place stays ready for chats on the switch, which would take other tests' chats
		Switch.get().setChatPlace("331", null);
		host.stop();
		CookieHandler.setDefault(null);
		SystemProperties.clearInstance();
		jar.delete();
		banner.delete();
	}

	private static HttpURLConnection get(String pathAndQuery) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + host.getHttpPort() + pathAndQuery).openConnection();
		c.setReadTimeout(60000);
		return c;
	}

	private static String read(String pathAndQuery) throws Exception
	{
		HttpURLConnection c = get(pathAndQuery);
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Posts the form's fields to the path; answers the page. */
	private static String post(String path, String form) throws Exception
	{
		HttpURLConnection c = get(path);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Waits until the session's management bean says it runs the process. */
	private static void assertRunning(String sessionID, String process) throws Exception
	{
		ObjectName bean = new ObjectName("GT-X7_Kernel:name=" + sessionID);
		String current = null;
		for (int i = 0; i < 300 && (current == null || !current.contains(process)); i++)
		{
			Thread.sleep(100);
			try
			{
				current = (String) ManagementFactory.getPlatformMBeanServer().getAttribute(bean, "CurrentProcess");
			}
			catch (JMException | RuntimeException e)
			{
				// not registered yet, or no process on its tree yet
			}
		}
		assertTrue(sessionID + " runs " + current, current != null && current.contains(process));
	}

	/** Whether the session sends its client the command, through the popper's topic, before the topic falls silent. */
	private static boolean sends(MessageConsumer client, String sessionID, int commandID) throws Exception
	{
		for (Message m = client.receive(30000); m != null; m = client.receive(30000))
		{
			for (Object descriptor : sessionID.equals(m.getStringProperty("GTsessionID")) ? (List<?>) ((ObjectMessage) m).getObject() : List.of())
			{
				for (Transportable t : ((ISendCommandDescriptor) descriptor).getTransportables())
				{
					if (t instanceof COMMAND_Transportable && ((COMMAND_Transportable) t).CommandID == commandID)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/** Posts a form of text fields and one file as multipart/form-data; answers the status and the page. */
	private static String[] postForm(String path, String[] fields, String fileField, String fileName, String content) throws Exception
	{
		HttpURLConnection c = get(path);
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

	@Test(timeout = 120000)
	public void imagesOfTheSessionAreServedFromTheReleaseAndFromTheirURL() throws Exception
	{
		read("/GTConnect/HttpAcceptor/?gtxInitialProcess=Test.App.Ask");

		HttpURLConnection logo = get("/GTConnect/ResourceService/Vr.Res.Logo/gif");
		assertEquals(200, logo.getResponseCode());
		assertEquals("image/gif", logo.getContentType());
		try (InputStream in = logo.getInputStream())
		{
			assertEquals(GIF, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		HttpURLConnection again = get("/GTConnect/ResourceService/Vr.Res.Logo/gif");
		again.setIfModifiedSince(logo.getLastModified());
		assertEquals(304, again.getResponseCode());

		HttpURLConnection png = get("/GTConnect/ResourceService/Vr/Res/Banner");
		assertEquals("image/png", png.getContentType());
		try (InputStream in = png.getInputStream())
		{
			assertEquals("PNG bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test(timeout = 120000)
	public void poppedSessionsRunTheirProcess() throws Exception
	{
		// a call pops a session of the telephony initial process
		String call = read("/GTConnect/AsteriskSessionPopperServlet/call?CALLID=c1&CLI=0123&DNS=4567");
		assertRunning(call, "Call");

		// the HTTP popper creates the session, then initialises it: it runs the process to run
		String popped = read("/GTConnect/SessionPopperAcceptor/pop?parentNodeID=1&toRun=Test.App.Call&locale=");
		assertEquals(popped, read("/GTConnect/SessionPopperAcceptor/pop?parentNodeID=1&toRun=Test.App.Call&locale="));
		assertRunning(popped, "Call");
		// the popper leaves the pages of browser sessions posting back to the HTTP acceptor
		assertTrue(read("/GTConnect/HttpAcceptor/").contains("Servlet Name: </span>/HttpAcceptor/<br/>"));

		// a popped process that ends (one with no results) ends its session: its client is sent the exit, command 203
		try (Connection connection = new ActiveMQConnectionFactory(SystemProperties.getInstance().getValue("multiSession.providerUrl")).createConnection())
		{
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer client = session.createConsumer(session.createTopic("ServletsTestGrasp"), "DIRECTION = 'FROM'");
			newBrowser();
			String done = read("/GTConnect/SessionPopperAcceptor/pop?parentNodeID=1&toRun=Test.App.Done&locale=");
			assertEquals(done, read("/GTConnect/SessionPopperAcceptor/pop?parentNodeID=1&toRun=Test.App.Done&locale="));
			assertTrue(sends(client, done, 203));
		}
	}

	@Test(timeout = 120000)
	public void aGraspForEverySessionIsAnsweredByAPoppedSession() throws Exception
	{
		String popped = read("/GTConnect/SessionPopperAcceptor/pop?parentNodeID=1&toRun=Test.App.Call&locale=");
		assertEquals(popped, read("/GTConnect/SessionPopperAcceptor/pop?parentNodeID=1&toRun=Test.App.Call&locale="));
		assertRunning(popped, "Call");

		try (Connection connection = new ActiveMQConnectionFactory(SystemProperties.getInstance().getValue("multiSession.providerUrl")).createConnection())
		{
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer client = session.createConsumer(session.createTopic("ServletsTestGrasp"), "DIRECTION = 'FROM' AND EVENT_ID = 'toAll'");
			// a client's command with no session ID: every session takes it and answers
			COMMAND_Transportable command = new COMMAND_Transportable();
			command.CommandID = 202;
			ObjectMessage grasp = session.createObjectMessage(new ArrayList<Object>(List.of(new SendCommandDescriptor(command))));
			grasp.setStringProperty("DIRECTION", "TO");
			grasp.setStringProperty("EVENT_ID", "toAll");
			session.createProducer(session.createTopic("ServletsTestGrasp")).send(grasp);
			Message answer = client.receive(30000);
			while (answer != null && !popped.equals(answer.getStringProperty("GTsessionID")))
			{
				answer = client.receive(30000);
			}
			assertTrue(answer != null);

			// its client unsubscribes, which ends the session and frees its place for the other tests
			SUBSCRIBE_Transportable unsubscribe = new SUBSCRIBE_Transportable();
			unsubscribe.Subscribe = 0;
			ObjectMessage end = session.createObjectMessage(new ArrayList<Object>(List.of(new SendCommandDescriptor(154, new Transportable[] { unsubscribe }))));
			end.setStringProperty("DIRECTION", "TO");
			end.setStringProperty("GTsessionID", popped);
			session.createProducer(session.createTopic("ServletsTestGrasp")).send(end);
			ObjectName bean = new ObjectName("GT-X7_Kernel:name=" + popped);
			for (int i = 0; i < 300 && ManagementFactory.getPlatformMBeanServer().isRegistered(bean); i++)
			{
				Thread.sleep(100);
			}
		}
	}

	@Test(timeout = 120000)
	public void agentAndCustomerExchangeACoBrowseMessage() throws Exception
	{
		read("/GTConnect/UnifiedAcceptor/Test.App.Agent?logicalSessionID=agent&mode=http");
		for (int i = 0; i < 300 && (Switch.get().agent("331") == null || Switch.get().agent("331").chatPlace == null); i++)
		{
			Thread.sleep(100);
		}
		Switch.Call chat = Switch.get().offerChat("customer");
		String page = "";
		for (int i = 0; i < 300 && !page.contains("Co-browse of chat " + chat.id); i++)
		{
			Thread.sleep(100);
			page = read("/GTConnect/CobrowseAcceptor/?logicalSessionID=agent");
		}
		assertTrue(page, page.contains("<title>Co-browse</title>"));

		// the agent's co-browse message reaches the customer through the chat server
		post("/GTConnect/CobrowseAcceptor/", "logicalSessionID=agent&mode=send&msg=Look+here");
		for (int i = 0; i < 300 && chat.transcript.isEmpty(); i++)
		{
			Thread.sleep(100);
		}
		assertArrayEquals(new String[] { "331", "Look here" }, chat.transcript.get(0));
		// the customer's answer reaches the agent's waiting request
		Switch.get().say(chat.id, "customer", "I see it");
		assertEquals("I see it", post("/GTConnect/CobrowseAcceptor/", "logicalSessionID=agent&mode=push").trim());
	}
}
