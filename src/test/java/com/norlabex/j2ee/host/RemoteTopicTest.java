/*
 * Builds a release jar holding a Listen process and a Tell process, then starts an embedded host
 * on it. Listen subscribes to the News remote topic, and Tell publishes a Ping event to that
 * topic. System property overrides point the host at the jar and at an ActiveMQ broker inside this
 * JVM. The single test opens Listen in one cookie session and Tell in another. It then keeps
 * re-posting the Listen page's button until the field rebuilt from the process's heard field shows
 * the published text, or 30 seconds pass. The static host and jar are shared by setup, test and
 * teardown.
 */
package com.norlabex.j2ee.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two browser sessions on the running host with remote topics on: the first session's process
 * subscribes to a remote topic and shows a form, the second session's process publishes an event
 * to that topic; the event travels over the JMS topic and the first session's event procedure
 * puts the event's text into the field its page shows.
 */
public class RemoteTopicTest
{
	/**
	 * Started once in startHost and stopped in stopHost; the test reads its HTTP port from it.
	 */
	private static EmbeddedHost host;

	/**
	 * The release jar, written to a temporary file; its path becomes kernel.releases.list, and
	 * stopHost deletes it.
	 */
	private static File jar;

	@BeforeClass
	public static void startHost() throws Exception
	{
		jar = File.createTempFile("release", ".jar");
		try (JarOutputStream out = HostRelease.open(jar, "TopicRelease", "App"))
		{
			// Names Listen as the deployment's initial process.
			HostRelease.add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.App.Listen\" eventCacheSize=\"5\"/>");
			// Declares the GT_WEB platform with a text/html content type; the test reads the
			// answers as HTML and picks form values out of them with regexes.
			HostRelease.add(out, "Resources/Client/PlatformsTable.xml", "<PackageEntry><PlatformsTable name=\"PlatformsTable\">"
					+ "<Platform name=\"GT_WEB\" httpContentType=\"text/html\"/></PlatformsTable></PackageEntry>");
			// Tell publishes to the topic under its full name Test.App.News, and Listen's
			// TopicNode references it by the same name.
			HostRelease.add(out, "Test/App/News.xml", "<PackageEntry><RemoteTopic name=\"News\" globalScope=\"true\"/></PackageEntry>");
			// Ping carries one string, text: Tell sets it and onPing copies it into heard.
			HostRelease.add(out, "Test/App/Ping.xml", "<PackageEntry><EventDefinition name=\"Ping\"><InstanceFields><StringField name=\"text\"/></InstanceFields></EventDefinition></PackageEntry>");
			// The only transition out of the start node is guarded by the condition false, and
			// both processes include it.
			String stay = "<Transition><StartNodeReference/><Condition>false</Condition><EndNodeReference/></Transition>";
			// Listen subscribes to Ping events on the News topic node and handles them with the
			// nested onPing procedure.
			HostRelease.add(out, "Test/App/Listen.xml", "<PackageEntry><ProcessDefinition name=\"Listen\"><InstanceFields><StringField name=\"heard\"/></InstanceFields>"
					+ "<TopicNode name=\"News\"><TypeDefinitionReference name=\"Test.App.News\"/></TopicNode>"
					+ "<UmbrellaTopicSubscription><Referenceable name=\"News\"/><EventDefinitionReference name=\"Test.App.Ping\"/></UmbrellaTopicSubscription>"
					+ "<EventProcedure><EventDefinitionReference name=\"Test.App.Ping\"/><Procedure name=\"onPing\" nested=\"true\"/></EventProcedure>"
					+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/>" + stay + "</ProcessDefinition></PackageEntry>");
			// Sets heard to 'nothing' before showing HeardForm, which is the value the first
			// assertion expects.
			HostRelease.add(out, "Test/App/Listen/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">heard = 'nothing'; var f = new HeardForm(); f.popup();</OnEntryProcedure>");
			// The event procedure receives the event as its object field and copies its text into
			// heard; the page only shows it once it is rebuilt.
			HostRelease.add(out, "Test/App/Listen/onPing.xml", "<Procedure name=\"onPing\"><ObjectField name=\"event\"/>heard = event.text;</Procedure>");
			// The heard text field renders with a name like f12_heard, which the test's regex
			// matches. The OK button supplies the action string that the polling loop posts.
			HostRelease.add(out, "Test/App/HeardForm.xml", "<PackageEntry><Form name=\"HeardForm\"><Form_loc shortTitle=\"Heard\"/>"
					+ "<TextField name=\"heard\" objectId=\"3\"/><Button name=\"OK\" objectId=\"2\"><Button_loc label=\"OK\"/></Button></Form></PackageEntry>");
			HostRelease.add(out, "Test/App/Tell.xml", "<PackageEntry><ProcessDefinition name=\"Tell\">"
					+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/>" + stay + "</ProcessDefinition></PackageEntry>");
			// After publishing, Tell shows a form so that its request also gets a page back and
			// passes the 200 check.
			HostRelease.add(out, "Test/App/Tell/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">var e = new Ping(); e.text = 'hello from afar';"
					+ " publishEvent(e, 'Test.App.News'); var f = new HeardForm(); f.popup();</OnEntryProcedure>");
		}
		// read by the host's release loader when the web module starts
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		// Must match the release name given to HostRelease.open above.
		SystemProperties.setOverrideValue("kernel.releases.default", "TopicRelease");
		// the topic and its connection factory are looked up on the broker in this JVM
		SystemProperties.setOverrideValue("remoteEventTopic.enabled", "true");
		SystemProperties.setOverrideValue("remoteEventTopic.initialisationTimeout", "30");
		// The ActiveMQ JNDI context factory; the names below are looked up through it.
		SystemProperties.setOverrideValue("remoteEventTopic.initialContextFactory", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		SystemProperties.setOverrideValue("remoteEventTopic.jndiNames.tcfName", "TopicConnectionFactory");
		// With ActiveMQ's JNDI, a dynamicTopics/ name yields a topic of that name without
		// declaring it beforehand.
		SystemProperties.setOverrideValue("remoteEventTopic.jndiNames.topicName", "dynamicTopics/RemoteTopicTest");
		SystemProperties.getInstance().setOverrideValueOnList("remoteEventTopic.provider.options", "java.naming.provider.url", "vm://localhost?broker.persistent=false&broker.useJmx=false");
		// Lets ActiveMQ deserialise object messages of any package.
		SystemProperties.getInstance().setOverrideValueOnList("remoteEventTopic.provider.options", "trustAllPackages", "true");
		// Must come after every override, because the release loader reads them when the web
		// module starts.
		host = HostRelease.start();
	}

	@AfterClass
	public static void stopHost() throws Exception
	{
		host.stop();
		// Clears the overrides made in startHost once the host has stopped.
		SystemProperties.clearInstance();
		jar.delete();
	}

	/** A request in the browser session whose cookie is in cookie[0]; the session's cookie is kept there. */
	private static String request(String pathAndQuery, String body, String[] cookie) throws Exception
	{
		// Opens a fresh connection per call; the session is carried only by the cookie passed in.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + host.getHttpPort() + pathAndQuery).openConnection();
		c.setReadTimeout(60000);
		// On the first request of a session, cookie[0] is null, so no Cookie header is sent and
		// the host opens a new session.
		if (cookie[0] != null)
		{
			c.setRequestProperty("Cookie", cookie[0]);
		}
		// A non-null body turns the request into a URL-encoded form post.
		if (body != null)
		{
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		// Any status other than 200 fails the test before the page is read.
		assertEquals(200, c.getResponseCode());
		String set = c.getHeaderField("Set-Cookie");
		if (set != null)
		{
			// Keeps only the name=value part before the first ';', which is the form a Cookie
			// header takes. When no Set-Cookie comes back, the old cookie stays.
			cookie[0] = set.split(";")[0];
		}
		try (InputStream in = c.getInputStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Returns capture group 1 of the first match; with no match it fails and shows the whole page.
	 */
	private static String find(String regex, String page)
	{
		Matcher m = Pattern.compile(regex).matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	@Test(timeout = 120000)
	public void eventPublishedByOneSessionRunsTheEventProcedureOfAnother() throws Exception
	{
		String listen = "/GTConnect/HttpAcceptor/?gtxInitialProcess=Test.App.Listen";
		String[] listener = new String[1];
		String page = request(listen, null, listener);
		// For example, name="f12_heard" value="nothing" yields nothing.
		String heard = "name=\"f\\d+_heard\" value=\"([^\"]*)\"";
		assertEquals("nothing", find(heard, page));

		String[] teller = new String[1];
		// A second cookie array gives Tell a session of its own; its page is not used.
		request("/GTConnect/HttpAcceptor/?gtxInitialProcess=Test.App.Tell", null, teller);

		// A 30 second deadline, well inside the test's 120 second timeout.
		long end = System.currentTimeMillis() + 30000;
		// The listener's page is stale until requested again, so each pass re-posts it and checks
		// the new page.
		while (!find(heard, page).equals("hello from afar") && System.currentTimeMillis() < end)
		{
			Thread.sleep(500);
			// the button's post answers with the page built again from the process's fields
			String token = find("name=\"_gtxReserved_pageToken\" value=\"([^\"]*)\"", page);
			String button = find("name=\"gtxReserved_actionString\" value=\"([^\"]*)\"", page);
			// The colon in the action string is encoded as %3A for the form body.
			page = request(listen, "_gtxReserved_pageToken=" + token + "&window=primaryWindow&gtxReserved_actionString=" + button.replace(":", "%3A"), listener);
		}
		// If the deadline passed first, this fails with the last page's field value.
		assertEquals("hello from afar", find(heard, page));
	}
}
