package com.norlabex.j2ee.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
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
 * A browser session through the acceptor of the running host: the initial process of a release
 * pops up a form, GET shows it as a page with its fields, and the page's fields posted back reach
 * the same session, which answers with the page built again; a process runs a child marked
 * asynchronous apart from the session, and the child's result comes back to the session's page.
 */
public class WebFormSessionTest
{
	private static EmbeddedHost host;

	private static File jar;

	@BeforeClass
	public static void startHost() throws Exception
	{
		jar = File.createTempFile("release", ".jar");
		try (JarOutputStream out = HostRelease.open(jar, "WebRelease", "App"))
		{
			HostRelease.add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.App.Ask\" eventCacheSize=\"5\"/>");
			HostRelease.add(out, "Resources/Client/PlatformsTable.xml", "<PackageEntry><PlatformsTable name=\"PlatformsTable\">"
					+ "<Platform name=\"GT_WEB\" httpContentType=\"text/html\"/></PlatformsTable></PackageEntry>");
			// the form's text field is bound by its name to the process's field; the process stays to take the form's events
			HostRelease.add(out, "Test/App/Ask.xml", "<PackageEntry><ProcessDefinition name=\"Ask\"><InstanceFields><StringField name=\"surname\"/></InstanceFields>"
					+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/>"
					+ "<Transition><StartNodeReference/><Condition>false</Condition><EndNodeReference/></Transition></ProcessDefinition></PackageEntry>");
			HostRelease.add(out, "Test/App/Ask/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">surname = 'Smith'; var f = new CustomerForm(); f.popup();</OnEntryProcedure>");
			HostRelease.add(out, "Test/App/CustomerForm.xml", "<PackageEntry><Form name=\"CustomerForm\"><Form_loc shortTitle=\"Customer\"/>"
					+ "<TextField name=\"surname\" objectId=\"3\"/>"
					+ "<Button name=\"OK\" objectId=\"2\"><Button_loc label=\"OK\"/></Button></Form></PackageEntry>");
			// Wait shows its answer, runs Work apart (asynchronous) and, once Work's result wakes it, Show
			HostRelease.add(out, "Test/App/Wait.xml", "<PackageEntry><ProcessDefinition name=\"Wait\"><InstanceFields><StringField name=\"answer\"/></InstanceFields>"
					+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/>"
					+ "<ChildProcess name=\"Slow\" asynchronous=\"true\"><ProcessDefinitionReference name=\"Work\"/></ChildProcess>"
					+ "<ChildProcess name=\"Show\"><ProcessDefinitionReference name=\"Show\"/></ChildProcess>"
					+ "<Transition><StartNodeReference/><ToNode name=\"Slow\"/></Transition><Transition><FromNode name=\"Slow\"/><ToNode name=\"Show\"/></Transition>"
					+ "<Transition><FromNode name=\"Show\"/><Condition>false</Condition><EndNodeReference/></Transition></ProcessDefinition></PackageEntry>");
			HostRelease.add(out, "Test/App/Wait/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">answer = 'waiting'; var f = new AnswerForm(); f.popup();</OnEntryProcedure>");
			HostRelease.add(out, "Test/App/Work.xml", "<PackageEntry><ProcessDefinition name=\"Work\"><InstanceFields><StringField name=\"result\"/></InstanceFields>"
					+ "<Result name=\"result\"/><OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/></ProcessDefinition></PackageEntry>");
			HostRelease.add(out, "Test/App/Work/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">result = '' + (6 * 7);</OnEntryProcedure>");
			HostRelease.add(out, "Test/App/Show.xml", "<PackageEntry><ProcessDefinition name=\"Show\"><OnEntryProcedure name=\"onEntry\" nested=\"true\"/>"
					+ "<StartNode name=\"Start\"/></ProcessDefinition></PackageEntry>");
			HostRelease.add(out, "Test/App/Show/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">parent.answer = 'result ' + parent.Slow.result;</OnEntryProcedure>");
			HostRelease.add(out, "Test/App/AnswerForm.xml", "<PackageEntry><Form name=\"AnswerForm\"><Form_loc shortTitle=\"Answer\"/>"
					+ "<TextField name=\"answer\" objectId=\"3\"/><Button name=\"OK\" objectId=\"2\"><Button_loc label=\"OK\"/></Button></Form></PackageEntry>");
		}
		// updates made outside a request (an asynchronous result) reach the page on the next request
		SystemProperties.setOverrideValue("webClient.ajax.ajaxOn", "true");
		SystemProperties.setOverrideValue("webClient.ajax.serverPush", "true");
		// read by the host's release loader when the web module starts
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		SystemProperties.setOverrideValue("kernel.releases.default", "WebRelease");
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		host = HostRelease.start();
	}

	@AfterClass
	public static void stopHost() throws Exception
	{
		host.stop();
		CookieHandler.setDefault(null);
		SystemProperties.clearInstance();
		jar.delete();
	}

	private static String request(String pathAndQuery, String body) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + host.getHttpPort() + pathAndQuery).openConnection();
		c.setReadTimeout(60000);
		if (body != null)
		{
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String find(String regex, String page)
	{
		Matcher m = Pattern.compile(regex).matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	@Test(timeout = 120000)
	public void formOfTheInitialProcessIsShownAndItsPostReachesTheSession() throws Exception
	{
		String page = request("/GTConnect/HttpAcceptor/?gtxInitialProcess=Test.App.Ask", null);
		assertTrue(page, page.contains("<title>Customer</title>"));
		assertTrue(page, page.contains("name=\"f1_surname\" value=\"Smith\""));
		assertTrue(page, page.contains("value=\"1:2\">OK</button>"));
		String action = find("action=\"([^\"]*)\"", page);
		assertEquals("/GTConnect/HttpAcceptor/?gtxInitialProcess=Test.App.Ask", action);
		String token = find("name=\"_gtxReserved_pageToken\" value=\"([^\"]*)\"", page);

		String next = request(action, "_gtxReserved_pageToken=" + token + "&window=primaryWindow&f1_surname=Jones&gtxReserved_actionString=1%3A2");
		// the session took the page and answered with its page again, under a new token
		assertTrue(next, next.contains("<title>Customer</title>"));
		assertFalse(next, next.contains(token));
		// the value posted went to the process's field and comes back from it
		assertTrue(next, next.contains("name=\"f1_surname\" value=\"Jones\""));
	}

	@Test(timeout = 120000)
	public void asynchronousChildRunsApartAndItsResultComesBackToTheSession() throws Exception
	{
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		String start = "/GTConnect/HttpAcceptor/?gtxInitialProcess=Test.App.Wait";
		String answer = "name=\"f1_answer\" value=\"([^\"]*)\"";
		String page = request(start, null);
		// the session answers before the result is back
		assertEquals("waiting", find(answer, page));
		long end = System.currentTimeMillis() + 30000;
		while (!find(answer, page).equals("result 42") && System.currentTimeMillis() < end)
		{
			Thread.sleep(500);
			String token = find("name=\"_gtxReserved_pageToken\" value=\"([^\"]*)\"", page);
			page = request(start, "_gtxReserved_pageToken=" + token + "&window=primaryWindow&gtxReserved_actionString=1%3A2");
		}
		assertEquals("result 42", find(answer, page));
	}
}
