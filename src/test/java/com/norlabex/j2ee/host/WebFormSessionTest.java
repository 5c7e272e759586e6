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
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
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
			// a wizard: the first form's buttons take the process on to the second form or end it
			HostRelease.add(out, "Test/App/Wizard.xml", "<PackageEntry><ProcessDefinition name=\"Wizard\"><StartNode name=\"Start\"/>"
					+ "<ChildProcess name=\"First\"><ProcessDefinitionReference name=\"FirstPage\"/></ChildProcess>"
					+ "<ChildProcess name=\"Second\"><ProcessDefinitionReference name=\"SecondPage\"/></ChildProcess>"
					+ "<Transition><StartNodeReference/><ToNode name=\"First\"/></Transition>"
					+ "<Transition eventSource=\"First.form.Next\"><FromNode name=\"First\"/><EventDefinitionReference name=\"Action\"/><ToNode name=\"Second\"/></Transition>"
					+ "<Transition eventSource=\"First.form.Cancel\"><FromNode name=\"First\"/><EventDefinitionReference name=\"Action\"/><EndNodeReference/></Transition>"
					+ "</ProcessDefinition></PackageEntry>");
			// the first form also holds a check box and a combo whose entries the script lists; Keep moves nothing
			formProcess(out, "FirstPage", "<Bind data=\"subscribed\" dataComponent=\"subscribed\"/><ComboBind data=\"colour\" dataComponent=\"colour\" list=\"colours\"/>",
				"<BooleanField name=\"subscribed\"/><StringField name=\"colour\"/>"
					+ "<ObjectField name=\"colours\"><TypeDefinitionReference name=\"GT.Runtime.DefaultDocuments.GTStringList\"/></ObjectField>",
				"colours = new GTStringList(); colours.addString('red'); colours.addString('green'); colour = 'green'; subscribed = true; surname = 'sip:alice@127.0.0.1';",
				"<CheckBox name=\"subscribed\" objectId=\"6\"><CheckBox_loc label=\"Subscribed\"/></CheckBox><Combo name=\"colour\" objectId=\"7\"/>"
					+ "<Button name=\"Next\" objectId=\"4\"><Button_loc label=\"Next\"/></Button>"
					+ "<Button name=\"Cancel\" objectId=\"5\"><Button_loc label=\"Cancel\"/></Button><Button name=\"Keep\" objectId=\"8\"><Button_loc label=\"Keep\"/></Button>");
			formProcess(out, "SecondPage", "", "", "", "");
			// Wait shows its answer, runs Work apart (asynchronous) on its n (its second field) and, once Work's result wakes it, Show
			HostRelease.add(out, "Test/App/Wait.xml", "<PackageEntry><ProcessDefinition name=\"Wait\"><InstanceFields><StringField name=\"answer\"/><StringField name=\"n\"/></InstanceFields>"
					+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/>"
					+ "<ChildProcess name=\"Slow\" asynchronous=\"true\"><ProcessDefinitionReference name=\"Work\"/><DataFlowEntry fromThis=\"true\">"
					+ "<FromField><FieldDefinitionReference name=\"n\"/></FromField><ToField><FieldDefinitionReference name=\"n\"/></ToField></DataFlowEntry></ChildProcess>"
					+ "<ChildProcess name=\"Show\"><ProcessDefinitionReference name=\"Show\"/></ChildProcess>"
					+ "<Transition><StartNodeReference/><ToNode name=\"Slow\"/></Transition><Transition><FromNode name=\"Slow\"/><ToNode name=\"Show\"/></Transition>"
					+ "<Transition><FromNode name=\"Show\"/><Condition>false</Condition><EndNodeReference/></Transition></ProcessDefinition></PackageEntry>");
			HostRelease.add(out, "Test/App/Wait/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">answer = 'waiting'; n = '21'; var f = new AnswerForm(); f.popup();</OnEntryProcedure>");
			HostRelease.add(out, "Test/App/Work.xml", "<PackageEntry><ProcessDefinition name=\"Work\"><InstanceFields><StringField name=\"n\"/><StringField name=\"result\"/></InstanceFields>"
					+ "<Parameter name=\"n\"/><Result name=\"result\"/><OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/></ProcessDefinition></PackageEntry>");
			HostRelease.add(out, "Test/App/Work/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">result = 'twice ' + n + ' is ' + (n * 2);</OnEntryProcedure>");
			HostRelease.add(out, "Test/App/Show.xml", "<PackageEntry><ProcessDefinition name=\"Show\"><OnEntryProcedure name=\"onEntry\" nested=\"true\"/>"
					+ "<StartNode name=\"Start\"/></ProcessDefinition></PackageEntry>");
			HostRelease.add(out, "Test/App/Show/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">parent.answer = 'result ' + parent.Slow.result;</OnEntryProcedure>");
			HostRelease.add(out, "Test/App/AnswerForm.xml", "<PackageEntry><Form name=\"AnswerForm\"><Form_loc shortTitle=\"Answer\"/>"
					+ "<TextField name=\"answer\" objectId=\"3\"/><Button name=\"OK\" objectId=\"2\"><Button_loc label=\"OK\"/></Button></Form></PackageEntry>");
			// Boxed shows the form of an object (not a process) whose form holder is bound to a process
			HostRelease.add(out, "Test/App/Boxed.xml", "<PackageEntry><ProcessDefinition name=\"Boxed\"><OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/>"
					+ "<Transition><StartNodeReference/><Condition>false</Condition><EndNodeReference/></Transition></ProcessDefinition></PackageEntry>");
			HostRelease.add(out, "Test/App/Boxed/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">var p = new Panel(); p.form = new PanelForm(p, this); p.form.popup();</OnEntryProcedure>");
			HostRelease.add(out, "Test/App/Panel.xml", "<PackageEntry><ObjectDefinition name=\"Panel\"><InstanceFields><FormField name=\"form\">"
					+ "<TypeDefinitionReference name=\"PanelForm\"/><FormHolderBind dataComponent=\"inner\" process=\"Show\"/></FormField></InstanceFields></ObjectDefinition></PackageEntry>");
			HostRelease.add(out, "Test/App/PanelForm.xml", "<PackageEntry><Form name=\"PanelForm\"><Form_loc shortTitle=\"Panel\"/>"
					+ "<FormHolder name=\"inner\" objectId=\"3\" componentType=\"1\"/><Button name=\"OK\" objectId=\"2\"><Button_loc label=\"OK\"/></Button></Form></PackageEntry>");
			// Charted shows a form whose first item is a form object of a type (3) that has no control
			HostRelease.add(out, "Test/App/Charted.xml", "<PackageEntry><ProcessDefinition name=\"Charted\"><InstanceFields><StringField name=\"surname\"/></InstanceFields>"
					+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/>"
					+ "<Transition><StartNodeReference/><Condition>false</Condition><EndNodeReference/></Transition></ProcessDefinition></PackageEntry>");
			HostRelease.add(out, "Test/App/Charted/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">surname = 'Smith'; var f = new ChartForm(); f.popup();</OnEntryProcedure>");
			HostRelease.add(out, "Test/App/ChartForm.xml", "<PackageEntry><Form name=\"ChartForm\"><Form_loc shortTitle=\"Chart\"/>"
					+ "<FormObject name=\"chart\" objectId=\"4\" componentType=\"3\"/><TextField name=\"surname\" objectId=\"3\"/></Form></PackageEntry>");
			// Focused pops up a form kept in no form field, then its TPL procedure Focus moves the focus
			HostRelease.add(out, "Test/App/Focused.xml", "<PackageEntry><ProcessDefinition name=\"Focused\"><InstanceFields><StringField name=\"surname\"/></InstanceFields>"
					+ "<ClassProcedures><Procedure name=\"Focus\" nested=\"true\"/></ClassProcedures><OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/>"
					+ "<Transition><StartNodeReference/><Condition>false</Condition><EndNodeReference/></Transition></ProcessDefinition></PackageEntry>");
			HostRelease.add(out, "Test/App/Focused/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">GTDictionary; var f = new CustomerForm(); f.popup(); Focus(); surname = 'Smith';</OnEntryProcedure>");
			HostRelease.add(out, "Test/App/Focused/Focus.xml", "<Procedure name=\"Focus\" language=\"1\"><ProcedureLocals><StringField name=\"S\"/></ProcedureLocals>"
					+ "CALL FORM_FOCUS(S);\n</Procedure>");
		}
		// read by the host's release loader when the web module starts
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		SystemProperties.setOverrideValue("kernel.releases.default", "WebRelease");
		SystemProperties.setOverrideValue("webClient.allowKillSession", "true");
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		host = HostRelease.start();
	}

	/**
	 * A form process whose form (named like it, with "Form" for "Page") has a text field "surname"
	 * and the items given, bound to the process's fields.
	 */
	private static void formProcess(JarOutputStream out, String name, String binds, String fields, String onEntry, String items) throws Exception
	{
		String form = name.replace("Page", "Form");
		HostRelease.add(out, "Test/App/" + name + ".xml", "<PackageEntry><FormProcess name=\"" + name + "\"><InstanceFields>"
				+ "<FormField name=\"form\"><TypeDefinitionReference name=\"" + form + "\"/><Bind data=\"surname\" dataComponent=\"surname\"/>" + binds + "</FormField>"
				+ "<StringField name=\"surname\"/>" + fields + "</InstanceFields><OnEntryProcedure name=\"onEntry\">" + onEntry + "</OnEntryProcedure><StartNode name=\"Start\"/>"
				+ "<Transition><StartNodeReference/><Condition>false</Condition><EndNodeReference/></Transition></FormProcess></PackageEntry>");
		HostRelease.add(out, "Test/App/" + form + ".xml", "<PackageEntry><Form name=\"" + form + "\"><Form_loc shortTitle=\"" + name + "\"/>"
				+ "<TextField name=\"surname\" objectId=\"3\"/>" + items + "</Form></PackageEntry>");
	}

	/** Ends the test's browser session and the kernel sessions it holds: the host serves two at a time. */
	@After
	public void endBrowserSession() throws Exception
	{
		request("/GTConnect/HttpAcceptor/?killSession=true", null);
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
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
		return request(pathAndQuery, body, "application/x-www-form-urlencoded");
	}

	private static String request(String pathAndQuery, String body, String contentType) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + host.getHttpPort() + pathAndQuery).openConnection();
		c.setReadTimeout(60000);
		if (body != null)
		{
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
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
	public void formOfAnObjectWithABoundFormHolderIsShown() throws Exception
	{
		String page = request("/GTConnect/HttpAcceptor/?gtxInitialProcess=Test.App.Boxed", null);
		assertTrue(page, page.contains("<title>Panel</title>"));
	}

	@Test(timeout = 120000)
	public void requestWithoutUserAgentIsProcessed() throws Exception
	{
		// sent as written: the client adds no User-Agent header of its own
		String answer = raw("GET /GTConnect/HttpAcceptor/?gtxInitialProcess=Test.App.Ask HTTP/1.0\r\nHost: localhost\r\n\r\n");
		String cookie = find("(JSESSIONID=[^;\\r\\n]*)", answer);
		try
		{
			assertTrue(answer, answer.startsWith("HTTP/1.1 200"));
			assertTrue(answer, answer.contains("<title>Customer</title>"));
		}
		finally
		{
			raw("GET /GTConnect/HttpAcceptor/?killSession=true HTTP/1.0\r\nHost: localhost\r\nCookie: " + cookie + "\r\n\r\n");
		}
	}

	private static String raw(String request) throws Exception
	{
		try (Socket s = new Socket("localhost", host.getHttpPort()))
		{
			s.setSoTimeout(60000);
			s.getOutputStream().write(request.getBytes(StandardCharsets.US_ASCII));
			return new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The page's form and token, and the page posted with a field and the button pressed. */
	private static String press(String page, String fields, String button) throws Exception
	{
		String action = find("action=\"([^\"]*)\"", page).replace("&amp;", "&");
		String token = find("name=\"_gtxReserved_pageToken\" value=\"([^\"]*)\"", page);
		return request(action, "_gtxReserved_pageToken=" + token + "&window=primaryWindow&" + fields + "&gtxReserved_actionString=" + button);
	}

	@Test(timeout = 120000)
	public void buttonsOfAFormTakeTheProcessAlongTheirTransitionsOverHtmlAndAjax() throws Exception
	{
		String first = request("/GTConnect/HttpAcceptor/?gtxInitialProcess=Test.App.Wizard", null);
		assertTrue(first, first.contains("<title>FirstPage</title>"));
		String second = press(first, "f1_surname=Jones", find("value=\"(\\d+:4)\">Next</button>", first));
		assertTrue(second, second.contains("<title>SecondPage</title>"));

		// the same button pressed over AJAX: the reply tells the client to show the next form, and
		// the page the client reloads is built from the session state
		endBrowserSession();
		first = request("/GTConnect/HttpAcceptor/?gtxInitialProcess=Test.App.Wizard", null);
		String next = find("value=\"(\\d+:4)\">Next</button>", first);
		String reply = request("/GTConnect/AJAXAcceptor/?window=primaryWindow", "{\"code\":128,\"pageToken\":\""
			+ find("name=\"_gtxReserved_pageToken\" value=\"([^\"]*)\"", first) + "\",\"transportables\":[{\"EventType\":4,\"ParentID\":"
			+ next.split(":")[0] + ",\"ObjectID\":4,\"SubObjectID\":-1}]}", "text/plain");
		assertTrue(reply, reply.contains("\"CommandID\":300"));
		second = request("/GTConnect/HttpAcceptor/?gtxInitialProcess=Test.App.Wizard", null);
		assertTrue(second, second.contains("<title>SecondPage</title>"));

		endBrowserSession();
		first = request("/GTConnect/HttpAcceptor/?gtxInitialProcess=Test.App.Wizard", null);
		String end = press(first, "f1_surname=Jones", find("value=\"(\\d+:5)\">Cancel</button>", first));
		assertTrue(end, end.contains("The process has finished."));
	}

	@Test(timeout = 120000)
	public void fieldsFilledByTheScriptAreDrawnAsTheirControlsAndPostToTheProcess() throws Exception
	{
		String page = request("/GTConnect/HttpAcceptor/?gtxInitialProcess=Test.App.Wizard", null);
		String box = find("(<input type=\"checkbox\"[^>]*>)", page);
		assertTrue(box, box.contains(" checked"));
		String prefix = find("name=\"(f\\d+_)subscribed\"", box);
		// the value comes from the kernel sanitised as HTML and is drawn escaped once
		assertTrue(page, page.contains("name=\"" + prefix + "surname\" value=\"sip:alice@127.0.0.1\""));
		String select = find("(?s)<select[^>]*name=\"" + prefix + "colour\">(.*?)</select>", page);
		assertTrue(select, select.contains("<option value=\"red\">red</option>\n<option value=\"green\" selected>green</option>"));

		// the box is left unticked (posts nothing) and red is chosen: the process takes both and sends them back
		String next = press(page, prefix + "colour=red", find("value=\"(\\d+:8)\">Keep</button>", page));
		assertFalse(next, find("(<input type=\"checkbox\"[^>]*>)", next).contains("checked"));
		assertTrue(next, next.contains("<option value=\"red\" selected>red</option>"));
	}

	@Test(timeout = 120000)
	public void logicalSessionsOfTheUnifiedAcceptorKeepTheirOwnValues() throws Exception
	{
		String[] pages = new String[2];
		for (int tab = 0; tab < 2; tab++)
		{
			pages[tab] = request("/GTConnect/UnifiedAcceptor/Test.App.Wizard?logicalSessionID=tab" + tab, null);
		}
		for (int submit = 0; submit < 2; submit++)
		{
			for (int tab = 0; tab < 2; tab++)
			{
				// each page posts back to its logical session, which takes the value and sends it back
				assertEquals("/GTConnect/UnifiedAcceptor/Test.App.Wizard?logicalSessionID=tab" + tab, find("action=\"([^\"]*)\"", pages[tab]));
				String field = find("name=\"(f\\d+_surname)\"", pages[tab]);
				pages[tab] = press(pages[tab], field + "=tab" + tab + "-" + submit, find("value=\"(\\d+:8)\">Keep</button>", pages[tab]));
				assertTrue(pages[tab], pages[tab].contains("name=\"" + field + "\" value=\"tab" + tab + "-" + submit + "\""));
			}
		}
	}

	@Test(timeout = 120000)
	public void asynchronousChildRunsApartAndItsResultComesBackToTheSession() throws Exception
	{
		// updates made outside a request (an asynchronous result) reach the page's push request
		SystemProperties.setOverrideValue("webClient.ajax.ajaxOn", "true");
		SystemProperties.setOverrideValue("webClient.ajax.serverPush", "true");
		try
		{
			waitForTheAsynchronousResult();
		}
		finally
		{
			SystemProperties.setOverrideValue("webClient.ajax.ajaxOn", "false");
			SystemProperties.setOverrideValue("webClient.ajax.serverPush", "false");
		}
	}

	private void waitForTheAsynchronousResult() throws Exception
	{
		String start = "/GTConnect/HttpAcceptor/?gtxInitialProcess=Test.App.Wait";
		String answer = "name=\"f1_answer\" value=\"([^\"]*)\"";
		String page = request(start, null);
		// the session answers before the result is back
		assertEquals("waiting", find(answer, page));
		// a push request for the page (command 713 with the page's token) waits until the result
		// updates the page's field
		String token = find("name=\"_gtxReserved_pageToken\" value=\"([^\"]*)\"", page);
		String push = request("/GTConnect/AJAXAcceptor/?window=primaryWindow", "{\"code\":14,\"pageToken\":\"" + token + "\",\"pushToken\":\""
			+ token + "\",\"transportables\":[{\"CommandID\":713}]}", "text/plain");
		assertTrue(push, push.contains("\"Fieldname\":\"answer\",\"Filename\":\"this\",\"FormID\":1,\"ObjectID\":3,\"Value\":\"result twice 21 is 42\""));
	}

	@Test(timeout = 120000)
	public void formWithAFormObjectThatHasNoControlShowsTheFieldsAfterIt() throws Exception
	{
		String page = request("/GTConnect/HttpAcceptor/?gtxInitialProcess=Test.App.Charted", null);
		assertTrue(page, page.contains("name=\"f1_surname\" value=\"Smith\""));
	}

	/** A TPL procedure moves the focus while a form that no form field holds is shown */
	@Test(timeout = 120000)
	public void focusFromATplProcedureWhileAFormOfNoFormFieldIsShown() throws Exception
	{
		String page = request("/GTConnect/HttpAcceptor/?gtxInitialProcess=Test.App.Focused", null);
		assertTrue(page, page.contains("name=\"f1_surname\" value=\"Smith\""));
	}
}
