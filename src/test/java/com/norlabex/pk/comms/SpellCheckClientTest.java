/*
 * Tests spell checking end to end on an embedded host. startHost writes a two-word dictionary file
 * and builds a release whose default locale is en_GB. It points the settings' en_GB dictionary at
 * that file and the en_US dictionary at a path that does not exist. The first test logs in and
 * starts a session using WindowsClientTest's helpers, sends a spell-check client event and reads
 * messages until the spell-check reply comes. The second test calls SpellCheckManager directly for
 * en_US and expects the missing dictionary to be reported.
 */
package com.norlabex.pk.comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.norlabex.j2ee.host.WindowsClientTest.command;
import static com.norlabex.j2ee.host.WindowsClientTest.login;
import static com.norlabex.j2ee.host.WindowsClientTest.send;
import static com.norlabex.j2ee.host.WindowsClientTest.startSession;

import com.norlabex.common.client.grasp.CLIENT_EVENT_Transportable;
import com.norlabex.common.client.grasp.SPELL_CHECK_Transportable;
import com.norlabex.common.client.grasp.SPELL_CHECK_WORD_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.client.grasp.Transportables;
import com.norlabex.j2ee.host.EmbeddedHost;
import com.norlabex.j2ee.host.HostRelease;
import com.norlabex.pk.spellcheck.NoDictionaryForLocaleException;
import com.norlabex.pk.spellcheck.SpellCheckManager;
import com.norlabex.systemProperties.SystemProperties;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A client's spell check event reaches its client session on the running host, which answers with
 * the suggestions of the dictionary that the settings name for the release's default locale.
 */
public class SpellCheckClientTest
{
	private static EmbeddedHost host;

	private static File jar;

	private static File dictionary;

	@BeforeClass
	public static void startHost() throws Exception
	{
		// One word per line; "helo" is deliberately absent, so it is the word the check flags.
		dictionary = File.createTempFile("words", ".dic");
		Files.write(dictionary.toPath(), "hello\nworld\n".getBytes(StandardCharsets.UTF_8));
		jar = File.createTempFile("release", ".jar");
		try (JarOutputStream out = HostRelease.open(jar, "SpellRelease", "App"))
		{
			// defaultLocale en_GB is what makes the session use the en_GB_dic entry set below.
			HostRelease.add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.App.Ask\" defaultLocale=\"en_GB\" eventCacheSize=\"5\"/>");
			HostRelease.add(out, "Resources/Client/PlatformsTable.xml", "<PackageEntry><PlatformsTable name=\"PlatformsTable\">"
					+ "<Platform name=\"GT_WINDOWS\"/></PlatformsTable></PackageEntry>");
			// The initial process has only a start node and no on-entry procedure.
			HostRelease.add(out, "Test/App/Ask.xml", "<PackageEntry><ProcessDefinition name=\"Ask\"><StartNode name=\"Start\"/></ProcessDefinition></PackageEntry>");
		}
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		SystemProperties.setOverrideValue("kernel.releases.default", "SpellRelease");
		// Port 0 lets the client socket acceptor take any free port; the login reply names the
		// port it took.
		SystemProperties.setOverrideValue("win.connect.port", "0");
		// Adds a keyed entry to the list setting: the locale's dictionary name mapped to the file
		// path.
		SystemProperties.getInstance().setOverrideValueOnList("webClient.spellcheck.arguments", "en_GB_dic", dictionary.getPath());
		// a locale whose dictionary file is missing
		SystemProperties.getInstance().setOverrideValueOnList("webClient.spellcheck.arguments", "en_US_dic", dictionary.getPath() + ".missing");
		host = HostRelease.start();
	}

	@AfterClass
	public static void stopHost() throws Exception
	{
		// The host is stopped before the overrides are cleared and the files deleted, so it does
		// not outlive its settings.
		host.stop();
		SystemProperties.clearInstance();
		jar.delete();
		dictionary.delete();
	}

	@Test(timeout = 120000)
	public void misspeltWordGetsTheDictionarysSuggestion() throws Exception
	{
		// login asserts an HTTP 200 reply. Its Kernel header is a URI giving the host and port of
		// the session socket.
		URI kernel = new URI(login(host).getHeaderField("Kernel"));

		try (Socket socket = new Socket(kernel.getHost(), kernel.getPort()))
		{
			// A 60 second read timeout makes a missing reply fail the read instead of blocking
			// until the test's own 120 second limit.
			socket.setSoTimeout(60000);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			DataInputStream in = new DataInputStream(socket.getInputStream());
			startSession(out, in);
			CLIENT_EVENT_Transportable event = new CLIENT_EVENT_Transportable();
			event.EventType = 31;
			// The object ID is echoed back in the reply, as the assert below checks.
			event.ObjectID = 7;
			// Of the two words only "helo" is missing from the dictionary, so exactly one result
			// is expected.
			event.Param1 = "helo world";
			send(out, event);
			SPELL_CHECK_Transportable reply = null;
			// Each message is an int length followed by that many bytes holding one block.
			// Transportables of other kinds are skipped. If a block held several spell-check
			// replies, the last one would be kept.
			while (reply == null)
			{
				byte[] message = new byte[in.readInt()];
				in.readFully(message);
				Transportables block = Transportables.read(new ByteArrayInputStream(message));
				for (Transportable t : block.getTransports())
				{
					if (t instanceof SPELL_CHECK_Transportable)
					{
						reply = (SPELL_CHECK_Transportable) t;
					}
				}
			}
			assertEquals(7, reply.ObjectID);
			assertEquals(1, reply.Results.length);
			assertEquals("helo", reply.Results[0].Word);
			List<String> suggested = new ArrayList<String>();
			for (SPELL_CHECK_WORD_Transportable word : reply.Results[0].SuggestedWords)
			{
				suggested.add(word.Suggestion);
			}
			// The list of suggestions is the failure message, so a miss shows what was offered
			// instead.
			assertTrue(suggested.toString(), suggested.contains("hello"));
			// Sent before the socket closes, as the other session tests in this document do.
			send(out, command(203, null, null));
		}
	}

	@Test
	public void localeWhoseDictionaryCannotBeReadHasNoDictionary() throws Exception
	{
		try
		{
			SpellCheckManager.checkSpelling("helo", "en_US");
			fail("checked without a dictionary");
		}
		catch (NoDictionaryForLocaleException e)
		{
			// The message is the constant prefix followed directly by the locale, here "en_US".
			assertEquals(SpellCheckManager.NO_DICTIONARY_FOR_LOCALE + "en_US", e.getMessage());
		}
	}
}
