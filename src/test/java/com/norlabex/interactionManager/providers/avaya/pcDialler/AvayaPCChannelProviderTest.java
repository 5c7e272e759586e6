/*
 * Tests the Avaya PC dialler channel provider against one DiallerServer kept for the whole class.
 * start() loads it with a preview job holding one record and an outbound job. login() connects to
 * the server's port and registers an agent; each test then activates a job, prepares for a
 * callback, or only checks the login outcome. Records added by loginWithOutboundRecord go into
 * that shared server, so they remain there for later tests.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.norlabex.interactionManager.diallerInteraction.DiallerInteraction;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.providers.EventRecorder;
import com.norlabex.j2ee.comms.DiallerChannelProviderInterface;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.cti.DiallerServer;
import standin.cti.Switch;

/**
 * The dialler channel over its own text protocol against the stand-in dialler: connect, login
 * with the jobs listed, attach to a preview job, available, the job's record previewed, released;
 * a wrong password is refused; with the primary dialler down the backup is connected; prepared for
 * a callback, the agent is attached to the callback job and given its record.
 */
public class AvayaPCChannelProviderTest
{
	/**
	 * This field is set once in start() and closed in stop(), so jobs added by any test stay on
	 * it.
	 */
	private static DiallerServer server;

	@BeforeClass
	public static void start() throws Exception
	{
		server = new DiallerServer(0);
		Map<String, String> record = new LinkedHashMap<String, String>();
		record.put("ACCOUNT", "A-17");
		record.put("PHONE", "0161000111");
		record.put("CAMPAIGN", "SPRING");
		// PREVIEW1 (type "M") gets the one record; OUTBOUND1 (type "O") starts with none until
		// loginWithOutboundRecord adds them.
		server.addJob("M", "PREVIEW1", record);
		server.addJob("O", "OUTBOUND1");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.close();
	}

	private DiallerChannelProviderInterface login(EventRecorder recorder, String agent, String password) throws Exception
	{
		DiallerChannelProviderInterface channel = new DiallerChannelProviderInterface(recorder.controller,
			AvayaPCChannelProvider.class.getName());
		// CAMPAIGN_CDE_FLD_NME=CAMPAIGN names the record field whose value, SPRING here, the
		// preview test expects back as the campaign code.
		channel.initialise(Arrays.asList("PRIMARY_DIALLR_HOST=127.0.0.1", "PRIMARY_DIALLR_PORT=" + server.getPort(),
			"AGENT_HEADSET_ID=7001", "CAMPAIGN_CDE_FLD_NME=CAMPAIGN"));
		recorder.await("ConnectSuccess");
		channel.register(new LoginParameters("user", "pw", Arrays.asList("DIALLER"), Arrays.asList(
			"DIALLER_USERNAME=" + agent, "DIALLER_PASSWORD=" + password)));
		return channel;
	}

	@Test
	public void previewRecordOfAttachedJobIsDeliveredAndReleased() throws Exception
	{
		Switch.get().addAgent("agent1", "secret");
		EventRecorder recorder = new EventRecorder();
		DiallerChannelProviderInterface channel = login(recorder, "agent1", "secret");
		recorder.await("LoginSuccess");
		// The job names come back in the order start() added them.
		assertEquals(Arrays.asList("PREVIEW1", "OUTBOUND1"), (List<?>) recorder.await("ListAvailableJobsSuccess"));
		// Activation posts both AttachJobSuccess and ActivateSuccess. await searches the whole
		// list and removes only the match, so the order of the two awaits below does not matter.
		channel.activate(Arrays.asList("CAMPAIGN_ASSIGNMENT=PREVIEW1", "AGENT_WORK_MODE=managed"));
		recorder.await("AttachJobSuccess");
		recorder.await("ActivateSuccess");
		channel.setAvailable(0, 0, 0);
		recorder.await("SetAvailable");

		// The record's PHONE 0161000111 comes back as the DNIS, and InteractionSetDataSuccess
		// carries this same interaction once the record data is set.
		DiallerInteraction interaction = (DiallerInteraction) recorder.await("NewInteraction");
		assertEquals("0161000111", interaction.getDiallerData().getDNIS());
		assertSame(interaction, recorder.await("InteractionSetDataSuccess"));
		assertEquals("SPRING", interaction.getCampaignCode());
		channel.release(interaction);
		assertSame(interaction, recorder.await("InteractionFinished"));
		channel.shutdown();
	}

	/** Puts a record of the account and phone into the outbound job, then logs the agent in. */
	private DiallerChannelProviderInterface loginWithOutboundRecord(EventRecorder recorder, String agent, String account, String phone) throws Exception
	{
		Map<String, String> record = new LinkedHashMap<String, String>();
		record.put("ACCOUNT", account);
		record.put("PHONE", phone);
		// Each call adds one record to OUTBOUND1, the job start() created empty.
		server.addJob("O", "OUTBOUND1", record);
		Switch.get().addAgent(agent, "secret");
		DiallerChannelProviderInterface channel = login(recorder, agent, "secret");
		recorder.await("LoginSuccess");
		return channel;
	}

	@Test
	public void outboundCallWithEmptyNotifyFieldIsDelivered() throws Exception
	{
		EventRecorder recorder = new EventRecorder();
		// The account is the empty string, the case the test name calls an empty notify field; the
		// call must still be delivered with its phone as DNIS.
		DiallerChannelProviderInterface channel = loginWithOutboundRecord(recorder, "agent3", "", "0161000222");
		channel.activate(Arrays.asList("CAMPAIGN_ASSIGNMENT=OUTBOUND1", "AGENT_WORK_MODE=outbound"));
		recorder.await("ActivateSuccess");
		// SetAvailable is not awaited here. Its event just stays in the list, since await removes
		// only the event it matched.
		channel.setAvailable(0, 0, 0);

		DiallerInteraction interaction = (DiallerInteraction) recorder.await("NewInteraction");
		assertEquals("0161000222", interaction.getDiallerData().getDNIS());
		channel.shutdown();
	}

	@Test
	public void backupDiallerIsConnectedWhenThePrimaryIsDown() throws Exception
	{
		// Binding a ServerSocket to port 0 and closing it at once leaves a local port with nothing
		// listening, so the primary connection is refused.
		ServerSocket closed = new ServerSocket(0);
		int deadPort = closed.getLocalPort();
		closed.close();
		EventRecorder recorder = new EventRecorder();
		DiallerChannelProviderInterface channel = new DiallerChannelProviderInterface(recorder.controller,
			AvayaPCChannelProvider.class.getName());
		// The backup points at the running DiallerServer, so ConnectSuccess can only come from the
		// backup.
		channel.initialise(Arrays.asList("PRIMARY_DIALLR_HOST=127.0.0.1", "PRIMARY_DIALLR_PORT=" + deadPort,
			"BACKUP_DIALLR_HOST=127.0.0.1", "BACKUP_DIALLR_PORT=" + server.getPort(), "AGENT_HEADSET_ID=7001"));
		recorder.await("ConnectSuccess");
		channel.shutdown();
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception
	{
		Switch.get().addAgent("agent2", "secret");
		EventRecorder recorder = new EventRecorder();
		DiallerChannelProviderInterface channel = login(recorder, "agent2", "guess");
		// The carried object is the dialler's own refusal text, compared exactly.
		assertEquals("Invalid logon.", recorder.await("LoginFailure"));
		channel.shutdown();
	}

	@Test
	public void callbackPreparationAttachesTheCallbackJob() throws Exception
	{
		EventRecorder recorder = new EventRecorder();
		DiallerChannelProviderInterface channel = loginWithOutboundRecord(recorder, "agent4", "A-18", "0161000333");
		// DIALLER_CAMPAIGN names OUTBOUND1, the job loginWithOutboundRecord just filled. No
		// activate or setAvailable comes before the record is delivered.
		channel.prepareForCallback(Arrays.asList("DIALLER_CAMPAIGN=OUTBOUND1"));
		recorder.await("PrepareForCallbackSuccess");
		DiallerInteraction interaction = (DiallerInteraction) recorder.await("NewInteraction");
		assertEquals("0161000333", interaction.getDiallerData().getDNIS());
		channel.shutdown();
	}
}
