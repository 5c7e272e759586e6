/*
 * Checks secure download and upload for a session logged in through the secure acceptor. Setup
 * builds a release whose process Ask pops up CustomerForm and handles FileUploadSuccess with
 * onUploaded. It writes a copy of the shipped security configuration that secures Ask and adds CSV
 * download headers. It also gives the host temporary folders for resources and uploads. Before
 * each test, newBrowser installs a fresh CookieManager as the default handler, which
 * HttpURLConnection uses, so each test keeps one session of its own. login() must come first for
 * any request that needs authorisation.
 */
package com.norlabex.j2ee.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlabex.systemProperties.SystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Secure download and secure upload of the running host, for a session logged in through the
 * secure acceptor: the download streams a file of the resource folder with the MIME headers of the
 * security configuration, and the upload stores the posted file and hands it to the event
 * procedure of the form's process.
 */
public class SecureTransferTest
{
	/**
	 * Secured by the written configuration; used for login, download and as the upload's
	 * associated process.
	 */
	private static final String PROCESS = "Test.App.Ask";

	private static EmbeddedHost host;

	private static File jar;

	private static File configs;

	/**
	 * Temporary folder served as the resource server; download tests write their files into it.
	 */
	private static File resources;

	/**
	 * Temporary upload folder; the upload test expects exactly one stored file in it.
	 */
	private static File uploads;

	@BeforeClass
	public static void startHost() throws Exception
	{
		resources = Files.createTempDirectory("resources").toFile();
		uploads = Files.createTempDirectory("uploads").toFile();
		jar = File.createTempFile("release", ".jar");
		try (JarOutputStream out = HostRelease.open(jar, "TransferRelease", "App"))
		{
			HostRelease.add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"" + PROCESS + "\" eventCacheSize=\"5\"/>");
			HostRelease.add(out, "Resources/Client/PlatformsTable.xml", "<PackageEntry><PlatformsTable name=\"PlatformsTable\">"
					+ "<Platform name=\"GT_WEB\" httpContentType=\"text/html\"/></PlatformsTable></PackageEntry>");
			// Upload type Statement: at most 10 KB, text/plain only, for role Users; the upload
			// request names it.
			HostRelease.add(out, "Resources/Client/UploadTypeList.xml", "<PackageEntry><UploadTypeList name=\"UploadTypeList\">"
					+ "<UploadType name=\"Statement\" maxFileSizeInKB=\"10\">"
					+ "<MimeType mime=\"text/plain\"/><UserRole userRole=\"Users\"/></UploadType></UploadTypeList></PackageEntry>");
			// Ask handles FileUploadSuccess with onUploaded, and its only transition is guarded by
			// false.
			HostRelease.add(out, "Test/App/Ask.xml", "<PackageEntry><ProcessDefinition name=\"Ask\">"
					+ "<EventProcedure><EventDefinitionReference name=\"GT.Runtime.Events.FileUploadSuccess\"/>"
					+ "<Procedure name=\"onUploaded\" nested=\"true\"/></EventProcedure>"
					+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/>"
					+ "<Transition><StartNodeReference/><Condition>false</Condition><EndNodeReference/></Transition></ProcessDefinition></PackageEntry>");
			HostRelease.add(out, "Test/App/Ask/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">var f = new CustomerForm(); f.popup();</OnEntryProcedure>");
			// the event procedure shows a form when the event tells of the stored file, its name and type
			HostRelease.add(out, "Test/App/Ask/onUploaded.xml", "<Procedure name=\"onUploaded\"><ObjectField name=\"event\"/>"
					+ "if (event.uploadedFilePath.indexOf('" + new File(uploads, "Statement").getPath() + "') == 0"
					+ " &amp;&amp; event.originalFileName == 'statement.txt' &amp;&amp; event.uploadedFileMimeType == 'text/plain')"
					+ " new UploadForm().popup();</Procedure>");
			// onUploaded pops up this form only when the stored path starts with
			// uploads/Statement, the name is statement.txt and the type is text/plain. Its title
			// appears as <h1>Uploaded</h1>.
			HostRelease.add(out, "Test/App/UploadForm.xml", "<PackageEntry><Form name=\"UploadForm\"><Form_loc shortTitle=\"Uploaded\"/>"
					+ "<TextField name=\"seen\" objectId=\"3\"/></Form></PackageEntry>");
			// The surname field's rendered name yields the form id; OK, objectId 2, is the button
			// the upload test posts.
			HostRelease.add(out, "Test/App/CustomerForm.xml", "<PackageEntry><Form name=\"CustomerForm\"><Form_loc shortTitle=\"Customer\"/>"
					+ "<TextField name=\"surname\" objectId=\"3\"/>"
					+ "<Button name=\"OK\" objectId=\"2\"><Button_loc label=\"OK\"/></Button></Form></PackageEntry>");
		}
		// the shipped configuration, securing the process, with a download header for CSV files
		String shipped = new String(Files.readAllBytes(new File("src/main/resources/security/SecurityConfigs.xml").toPath()),
				StandardCharsets.UTF_8);
		configs = File.createTempFile("SecurityConfigs", ".xml");
		// String.replace alters every occurrence: each <SecuredProcesses> gains Ask, and each
		// </SecurityConfig> gains the csv download headers.
		Files.write(configs.toPath(), shipped.replace("<SecuredProcesses>", "<SecuredProcesses><SecuredProcess name=\"" + PROCESS + "\"/>")
				.replace("</SecurityConfig>", "<SecureDownloadConfig><MimeHeaders><MimeType typeExtension=\"csv\">"
						+ "<HttpHeader name=\"Content-Type\" value=\"text/csv\"/><HttpHeader name=\"Content-Disposition\" value=\"attachment\"/>"
						+ "</MimeType></MimeHeaders></SecureDownloadConfig></SecurityConfig>")
				.getBytes(StandardCharsets.UTF_8));

		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		SystemProperties.setOverrideValue("kernel.releases.default", "TransferRelease");
		SystemProperties.setOverrideValue("webClient.security.securityOn", "true");
		SystemProperties.setOverrideValue("webClient.security.configFile", configs.toURI().toString());
		// Downloads are read from this folder, given as a file: URI.
		SystemProperties.setOverrideValue("secureDownloader.resourceServerHostURL", resources.toURI().toString());
		// Uploaded files are stored in this folder.
		SystemProperties.setOverrideValue("kernel.secureuploader.tempdir", uploads.getPath());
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
		for (File folder : new File[] { resources, uploads })
		{
			// Removes each folder's files and then the folder.
			for (File file : folder.listFiles())
			{
				file.delete();
			}
			folder.delete();
		}
	}

	private static HttpURLConnection open(String pathAndQuery) throws Exception
	{
		// No cookie is set here: HttpURLConnection takes it from the default CookieHandler
		// installed by newBrowser.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + host.getHttpPort() + pathAndQuery).openConnection();
		c.setReadTimeout(60000);
		return c;
	}

	private static String read(HttpURLConnection c) throws Exception
	{
		// From status 400 on, the body comes from the error stream, which may be null and then
		// gives "".
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream())
		{
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Logs the session in for the process through the secure acceptor. */
	private static String login() throws Exception
	{
		// Posts the test credentials to the secure acceptor; the cookie manager keeps the now
		// authorised session for later requests.
		HttpURLConnection c = open("/GTConnect/SecureHttpAcceptor?gtxInitialProcess=" + PROCESS);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write("gtxUsername=gtxtest&gtxUserPassword=gtxtest".getBytes(StandardCharsets.UTF_8));
		String page = read(c);
		// The returned page is CustomerForm, whose ids, token and action the upload test reuses.
		assertTrue(page, page.contains("<title>Customer</title>"));
		return page;
	}

	/** Each test is a browser of its own, with a session of its own. */
	@Before
	public void newBrowser()
	{
		// A new manager with no store of its own drops the previous test's cookies.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	@Test(timeout = 120000)
	public void downloadStreamsTheFileWithItsMimeHeaders() throws Exception
	{
		byte[] content = "id;amount\n1;20\n".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(resources, "report.csv").toPath(), content);
		String download = "/GTConnect/SecureDownloader?gtxInitialProcess=" + PROCESS + "&gtxResource=report.csv";

		// a browser that has not logged in gets the error page and not the file
		HttpURLConnection c = open(download);
		String page = read(c);
		assertFalse(page, page.contains("1;20"));

		login();
		c = open(download);
		assertEquals(200, c.getResponseCode());
		// text/csv and an attachment disposition come from the csv entry added to the
		// configuration.
		assertEquals("text/csv", c.getContentType());
		assertTrue(c.getHeaderField("Content-Disposition"), c.getHeaderField("Content-Disposition").startsWith("attachment"));
		try (InputStream in = c.getInputStream())
		{
			assertArrayEquals(content, in.readAllBytes());
		}
	}

	@Test(timeout = 120000)
	public void downloadWithSecurityOffStreamsTheFileToAnySession() throws Exception
	{
		byte[] content = "id;amount\n2;30\n".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(resources, "open.csv").toPath(), content);
		// the login page opens a session that holds no authorisations
		read(open("/GTConnect/SecureHttpAcceptor?gtxInitialProcess=" + PROCESS));
		// Turns security off only around the download; finally turns it back on for the other
		// tests.
		SystemProperties.setOverrideValue("webClient.security.securityOn", "false");
		try
		{
			HttpURLConnection c = open("/GTConnect/SecureDownloader?gtxInitialProcess=" + PROCESS + "&gtxResource=open.csv");
			assertEquals(200, c.getResponseCode());
			try (InputStream in = c.getInputStream())
			{
				assertArrayEquals(content, in.readAllBytes());
			}
		}
		finally
		{
			SystemProperties.setOverrideValue("webClient.security.securityOn", "true");
		}
	}

	@Test(timeout = 120000)
	public void uploadReachesTheEventProcedureWithTheStoredFile() throws Exception
	{
		String page = login();
		// Captures the form's number: name="f12_surname" gives 12.
		String form = find("name=\"f(\\d+)_surname\"", page);
		byte[] content = "uploaded statement".getBytes(StandardCharsets.UTF_8);

		String boundary = "----transfer";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Three parts: the form id, button id 3 and the file statement.txt typed text/plain.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"formId\"\r\n\r\n" + form + "\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"buttonId\"\r\n\r\n3\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"statement.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(content);
		// The closing boundary ends with "--".
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		// uploadType selects the Statement rules; associatedProcess names the process whose event
		// procedure gets the upload event.
		HttpURLConnection c = open("/GTConnect/SecureUploader?associatedProcess=" + PROCESS + "&uploadType=Statement");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		c.getOutputStream().write(body.toByteArray());
		// Joins code and body so a failure shows both.
		assertEquals("200 SUCCESS", c.getResponseCode() + " " + read(c));

		// the page's next action shows the form the event procedure showed on seeing the stored file
		c = open(find("action=\"([^\"]*)\"", page));
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(("_gtxReserved_pageToken=" + find("name=\"_gtxReserved_pageToken\" value=\"([^\"]*)\"", page)
				+ "&window=primaryWindow&gtxReserved_actionString=" + form + "%3A2").getBytes(StandardCharsets.UTF_8));
		page = read(c);
		assertTrue(page, page.contains("<h1>Uploaded</h1>"));
		// Only the one uploaded file should be in the folder, holding exactly the posted bytes.
		File[] stored = uploads.listFiles();
		assertEquals(1, stored.length);
		assertArrayEquals(content, Files.readAllBytes(stored[0].toPath()));
	}

	private static String find(String regex, String page)
	{
		// Returns group 1 of the first match; with no match the test fails and shows the page.
		Matcher m = Pattern.compile(regex).matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}
}
