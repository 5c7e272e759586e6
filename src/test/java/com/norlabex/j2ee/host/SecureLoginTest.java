package com.norlabex.j2ee.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlabex.httpClient.security.TestUserParamIdentityRetriever;
import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.jar.JarOutputStream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * FORM and BASIC login through the secure acceptor of the running host, against the shipped
 * security store: the right password reaches the secured process, a wrong one gets the login
 * error page, and logout takes the authorisation back.
 */
public class SecureLoginTest
{
	private static final String FORM = "Test.App.Ask";

	/** secured by the same configuration as FORM */
	private static final String FORM_TOO = "Test.App.AskToo";

	private static final String BASIC = "Test.App.AskBasic";

	private static final String EXTERNAL = "Test.App.AskExternal";

	private static EmbeddedHost host;

	private static File jar;

	private static File configs;

	@BeforeClass
	public static void startHost() throws Exception
	{
		jar = File.createTempFile("release", ".jar");
		try (JarOutputStream out = HostRelease.open(jar, "SecureRelease", "App"))
		{
			HostRelease.add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"" + FORM + "\" eventCacheSize=\"5\"/>");
			HostRelease.add(out, "Resources/Client/PlatformsTable.xml", "<PackageEntry><PlatformsTable name=\"PlatformsTable\">"
					+ "<Platform name=\"GT_WEB\" httpContentType=\"text/html\"/></PlatformsTable></PackageEntry>");
			for (String name : new String[] { "Ask", "AskToo", "AskBasic", "AskExternal" })
			{
				// the externally logged in user must be in the role Users of the shipped store
				HostRelease.add(out, "Test/App/" + name + ".xml", "<PackageEntry><ProcessDefinition name=\"" + name + "\">"
						+ (name.equals("AskExternal") ? "<SecurityRoleConstraint><ReferenceByScope name=\"Users\"/></SecurityRoleConstraint>" : "")
						+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/></ProcessDefinition></PackageEntry>");
				HostRelease.add(out, "Test/App/" + name + "/onEntry.xml",
						"<OnEntryProcedure name=\"onEntry\">var f = new CustomerForm(); f.popup();</OnEntryProcedure>");
			}
			HostRelease.add(out, "Test/App/Users.xml", "<PackageEntry><SecurityRoleDefinition name=\"Users\"/></PackageEntry>");
			HostRelease.add(out, "Test/App/CustomerForm.xml", "<PackageEntry><Form name=\"CustomerForm\"><Form_loc shortTitle=\"Customer\"/>"
					+ "<TextField name=\"surname\" objectId=\"3\"/></Form></PackageEntry>");
		}
		// the shipped configuration, securing the FORM process and, in a copy of its
		// configuration with BASIC login, the other process
		String shipped = new String(Files.readAllBytes(new File("src/main/resources/security/SecurityConfigs.xml").toPath()),
				StandardCharsets.UTF_8);
		String config = shipped.substring(shipped.indexOf("<SecurityConfig "), shipped.indexOf("</SecurityConfigs>"));
		String basic = config.replace("name=\"Default\"", "name=\"Basic\"").replace("loginType=\"FORM\"", "loginType=\"BASIC\"")
				.replace("<SecuredProcesses>", "<SecuredProcesses><SecuredProcess name=\"" + BASIC + "\"/>");
		// and, in a copy with EXTERNAL login, one whose user the retriever takes from the request
		String external = config.replace("name=\"Default\"", "name=\"External\"").replace("loginType=\"FORM\"", "loginType=\"EXTERNAL\"")
				.replace("<SecuredProcesses>", "<IdentityRetriever classname=\"" + TestUserParamIdentityRetriever.class.getName()
						+ "\"/><SecuredProcesses><SecuredProcess name=\"" + EXTERNAL + "\"/>");
		configs = File.createTempFile("SecurityConfigs", ".xml");
		Files.write(configs.toPath(), shipped.replace("<SecuredProcesses>", "<SecuredProcesses><SecuredProcess name=\"" + FORM + "\"/><SecuredProcess name=\"" + FORM_TOO + "\"/>")
				.replace("</SecurityConfigs>", basic + external + "</SecurityConfigs>").getBytes(StandardCharsets.UTF_8));

		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		SystemProperties.setOverrideValue("kernel.releases.default", "SecureRelease");
		SystemProperties.setOverrideValue("webClient.security.securityOn", "true");
		SystemProperties.setOverrideValue("webClient.security.configFile", configs.toURI().toString());
		host = HostRelease.start();
	}

	@AfterClass
	public static void stopHost() throws Exception
	{
		host.stop();
		CookieHandler.setDefault(null);
		SystemProperties.clearInstance();
		jar.delete();
		configs.delete();
	}

	/** @return the status, then the page */
	private static String request(String pathAndQuery, String body, String basicCredentials) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + host.getHttpPort() + pathAndQuery).openConnection();
		c.setReadTimeout(60000);
		if (basicCredentials != null)
		{
			c.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(basicCredentials.getBytes(StandardCharsets.UTF_8)));
		}
		if (body != null)
		{
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		int status = c.getResponseCode();
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream())
		{
			return status + (status == 401 ? " " + c.getHeaderField("WWW-Authenticate") : "") + "\n"
					+ (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Each test is a browser of its own, with a session of its own. */
	@Before
	public void newBrowser()
	{
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	@Test(timeout = 120000)
	public void formLoginLogout() throws Exception
	{
		String secure = "/GTConnect/SecureHttpAcceptor?gtxInitialProcess=" + FORM;
		// a session-less request is sent to the login page
		String page = request("/GTConnect/HttpAcceptor/?gtxInitialProcess=" + FORM, null, null);
		assertTrue(page, page.startsWith("200") && page.contains("name=\"gtxUserPassword\""));

		page = request(secure, "gtxUsername=gtxtest&gtxUserPassword=wrong", null);
		assertTrue(page, page.contains("name=\"gtxUserPassword\"") && !page.contains("Customer"));

		page = request(secure, "gtxUsername=gtxtest&gtxUserPassword=gtxtest", null);
		assertTrue(page, page.contains("<title>Customer</title>"));

		page = request(secure + "&gtxLogout=true", null, null);
		assertTrue(page, page.contains("name=\"gtxUserPassword\""));
		// the session is kept but no longer authorised for the process
		page = request("/GTConnect/HttpAcceptor/?gtxInitialProcess=" + FORM, null, null);
		assertTrue(page, page.startsWith("401") && !page.contains("Customer"));
	}

	@Test(timeout = 120000)
	public void logoutAlsoEndsTheOtherProcessesOfTheConfiguration() throws Exception
	{
		String secure = "/GTConnect/SecureHttpAcceptor?gtxInitialProcess=" + FORM;
		String page = request(secure, "gtxUsername=gtxtest&gtxUserPassword=gtxtest", null);
		assertTrue(page, page.contains("<title>Customer</title>"));

		// the login authorised every process of the configuration, and the logout takes it back
		request(secure + "&gtxLogout=true", null, null);
		page = request("/GTConnect/HttpAcceptor/?gtxInitialProcess=" + FORM_TOO, null, null);
		assertTrue(page, page.startsWith("401") && !page.contains("Customer"));
	}

	@Test(timeout = 120000)
	public void basicLogin() throws Exception
	{
		String secure = "/GTConnect/SecureHttpAcceptor?gtxInitialProcess=" + BASIC;
		assertEquals("401 Basic realm=\"GTConnect\"", request(secure, null, null).split("\n")[0]);
		String page = request(secure, null, "gtxtest:wrong");
		assertFalse(page, page.contains("Customer"));
		page = request(secure, null, "gtxtest:gtxtest");
		assertTrue(page, page.contains("<title>Customer</title>"));
	}

	@Test(timeout = 120000)
	public void externalLogin() throws Exception
	{
		String secure = "/GTConnect/SecureHttpAcceptor?gtxInitialProcess=" + EXTERNAL;
		// the retriever's user, not in the role, is refused the process
		String page = request(secure + "&user=nobody", null, null);
		assertFalse(page, page.contains("Customer"));
		newBrowser();
		page = request(secure + "&user=gtxtest", null, null);
		assertTrue(page, page.contains("<title>Customer</title>"));
	}
}
