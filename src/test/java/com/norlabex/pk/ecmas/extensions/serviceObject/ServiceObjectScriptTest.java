/*
 * Runs process scripts that call service-object remote procedures through a broker server in this
 * VM. run writes a release holding Test.App.Calc, whose entry procedure is the given script, the
 * ORDERS definition and any extra definitions. It loads the release with broker host, port and
 * class overrides and runs the session in batch mode. serveOnce registers a broker session under
 * ORDERS and answers one request on its own thread, writing a reply header and then whatever the
 * Replier adds; tests join that thread after checking the result. Another test points the kernel
 * at a port nothing listens on, and the list test reads a one-way message straight from its
 * registered session.
 */
package com.norlabex.pk.ecmas.extensions.serviceObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlabex.api.broker.GtBrokerMessage;
import com.norlabex.api.broker.GtBrokerSession;
import com.norlabex.api.snolist.GtMarshalOutBuffer;
import com.norlabex.api.so.GtRequest;
import com.norlabex.api.so.GtServerRequest;
import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.broker.JNIBrokerLink;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.session.SessionData;
import com.norlabex.j2ee.comms.initialisation.BusinessProcessInitialiser;
import com.norlabex.pk.comms.workflow.ProcessEngineValues;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.nav.KernelSession;
import com.norlabex.pk.nav.KernelSessionFactory;
import com.norlabex.services.processKernelInvocation.impl.FakeSessionContext;
import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.After;
import org.junit.Test;

import standin.broker.BrokerServer;

/**
 * A process's script calls a remote procedure of a service object through the kernel session's
 * broker session, as a session the universal controller set up calls it.
 */
public class ServiceObjectScriptTest
{
	/**
	 * Three remote procedures, each with in parameters (direction 0) and a typed result field:
	 * price (string, integer) returns a number, inStock (string) a boolean, shipDate (string) a
	 * date. Each Replier writes the body matching the type the script expects.
	 */
	private static final String ORDERS = "<PackageEntry><ServiceObject name=\"ORDERS\">"
			+ "<RemoteProcedure name=\"price\" procedureID=\"1\">"
			+ "<RemoteParameter direction=\"0\"><StringField name=\"item\"/></RemoteParameter>"
			+ "<RemoteParameter direction=\"0\"><IntegerField name=\"quantity\"/></RemoteParameter>"
			+ "<NumberField name=\"result\"/></RemoteProcedure>"
			+ "<RemoteProcedure name=\"inStock\" procedureID=\"2\">"
			+ "<RemoteParameter direction=\"0\"><StringField name=\"item\"/></RemoteParameter>"
			+ "<BooleanField name=\"result\"/></RemoteProcedure>"
			+ "<RemoteProcedure name=\"shipDate\" procedureID=\"3\">"
			+ "<RemoteParameter direction=\"0\"><StringField name=\"item\"/></RemoteParameter>"
			+ "<DateField name=\"result\"/></RemoteProcedure></ServiceObject></PackageEntry>";

	/**
	 * Created by run and deleted in tearDown without a check, so every test calls run.
	 */
	private File jar;
	/**
	 * broker and service are always set together, by serveOnce or the list test; tearDown relies
	 * on this when it closes broker whenever service is non-null.
	 */
	private BrokerServer broker;
	private GtBrokerSession service;

	/**
	 * Closing each entry before the next keeps every definition in its own jar entry.
	 */
	private static void add(JarOutputStream out, String path, String xml) throws Exception
	{
		out.putNextEntry(new JarEntry(path));
		out.write(xml.getBytes("UTF-8"));
		out.closeEntry();
	}

	/**
	 * Runs Test.App.Calc, whose entry procedure is the given script, with the broker on the port
	 * @param entries more definitions of the package Test.App, each a name and its PackageEntry contents
	 */
	private IKernelSession run(String onEntry, int brokerPort, String... entries) throws Exception
	{
		// A fresh SessionData and an unset locator before loading, so no definitions from another
		// test's release remain.
		SessionData.setSessionData(new SessionData());
		Locator.unsetInstance();
		jar = File.createTempFile("release", ".jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("ExportedRelease", "SORelease");
		manifest.getMainAttributes().putValue("CreationDate", "2024-01-01");
		manifest.getMainAttributes().putValue("ReleasedModules", "App");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
		add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.App.Calc\" eventCacheSize=\"5\"/>");
		// answer is the only Result, which the tests read as getFinalResultValues()[0].
		add(out, "Test/App/Calc.xml", "<PackageEntry><ProcessDefinition name=\"Calc\">"
				+ "<InstanceFields><StringField name=\"answer\"/></InstanceFields><Result name=\"answer\"/>"
				+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/><TopicScope/>"
				+ "</ProcessDefinition></PackageEntry>");
		add(out, "Test/App/Calc/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">" + onEntry + "</OnEntryProcedure>");
		add(out, "Test/App/ORDERS.xml", ORDERS);
		// Extra entries alternate name and inner XML. For example "STOCK", "<ServiceObject ...>"
		// becomes Test/App/STOCK.xml wrapped in a PackageEntry.
		for (int i = 0; i < entries.length; i += 2)
			add(out, "Test/App/" + entries[i] + ".xml", "<PackageEntry>" + entries[i + 1] + "</PackageEntry>");
		out.close();
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		// The broker overrides must be set before initialiseFromSystemProperties, which reads them
		// along with the release list.
		SystemProperties.setOverrideValue("BrokerConnection.brokerHost", "localhost");
		SystemProperties.setOverrideValue("BrokerConnection.brokerPort", String.valueOf(brokerPort));
		SystemProperties.setOverrideValue("BrokerConnection.className", "GT_KERNEL");
		new BusinessProcessInitialiser().initialiseFromSystemProperties();
		// Each extra entry must name an ObjectDefinition, given the cast. Calling
		// getTypeDefinition on every record type of every list inner type resolves them before the
		// script runs; for STOCK's ITEMS list k takes 0 and 1, for PART and TOOL. ORDERS is not
		// walked, as it has no lists.
		for (int i = 0; i < entries.length; i += 2)
		{
			// the release loader leaves the record types of a list unresolved
			TypeDefinition[] inner = ((ObjectDefinition) Locator.getInstance().findQualifiedTypeDefinition("Test.App." + entries[i])).getInnerTypes();
			for (int j = 0; j < inner.length; j++)
				for (int k = 0; inner[j] instanceof ListDefinition && k < ((ListDefinition) inner[j]).getNumberRecordTypes(); k++)
					((ListDefinition) inner[j]).getRecordType(k).getTypeDefinition();
		}

		// The broker link is set before init and start, so the entry script's remote calls have a
		// broker interface to go through.
		IKernelSession session = KernelSessionFactory.getDefault().getInstance("so1");
		((KernelSession) session).setBrokerInterface(new JNIBrokerLink(null));
		ProcEngEJBInitVals.KernelSessInitVals initVals = new ProcEngEJBInitVals.KernelSessInitVals();
		initVals.username = "SystemUser";
		initVals.clientRuntimeParams = new HashMap<>();
		session.init(initVals, "so1", "SORelease", new FakeSessionContext());
		session.reActivateInitialProcess("Test.App.Calc", new ProcessEngineValues());
		// Tests read results as soon as run returns, relying on start having run the entry
		// procedure in this batch session.
		session.setBatch(true);
		session.start();
		((KernelSession) session).getBrokerInterface().releaseBrokerLink();
		return session;
	}

	/** Writes the reply to one request of the ORDERS service after its header */
	private interface Replier
	{
		/**
		 * The request's in buffer must be read in the order the parameters were sent, and reply
		 * already holds the header when this is called.
		 */
		void write(GtServerRequest request, GtMarshalOutBuffer reply) throws Exception;
	}

	/** Registers the ORDERS service with a new broker and answers its first request on a new thread */
	private Thread serveOnce(Replier replier) throws Exception
	{
		// Port 0 lets the broker take any free port; register then reaches it on the port actually
		// bound.
		broker = new BrokerServer(0);
		service = new GtBrokerSession(100);
		service.register("localhost", broker.getPort(), "ORDERS");
		Thread server = new Thread(() -> {
			GtBrokerMessage message = new GtBrokerMessage();
			// Waits up to 10000 for one message; if none comes, the thread ends without replying.
			if (service.getNextMessage(message, 10000) > 0)
			{
				try
				{
					GtServerRequest request = new GtServerRequest(message);
					GtMarshalOutBuffer reply = new GtMarshalOutBuffer();
					// The reply header carries the reply kind, the service name and the operation
					// name read from the request, before the Replier adds the body.
					GtRequest.writeHeader(reply, GtRequest.KIND_REPLY, 0, "ORDERS", request.getOperationName(), null);
					replier.write(request, reply);
					service.reply(message, 0, null, reply.buffer());
				}
				catch (Exception e)
				{
					// An exception thrown here ends only the server thread; the test sees it as a
					// missing or wrong result rather than as this exception.
					throw new RuntimeException(e);
				}
			}
		});
		server.start();
		return server;
	}

	@After
	public void tearDown() throws Exception
	{
		// service stays null in a test that never registers one, such as the broker-down test.
		if (service != null)
		{
			service.unregister();
			broker.close();
		}
		BusinessProcess.unloadRelease("SORelease");
		BusinessProcess.deleteBusinessProcess();
		Locator.unsetInstance();
		SystemProperties.clearInstance();
		jar.delete();
	}

	@Test
	public void scriptGetsTheReplyOfARemoteProcedure() throws Exception
	{
		// the service answers "price" with the quantity times 2.5
		Thread server = serveOnce((request, reply) -> {
			String item = request.getInBuffer().readString();
			int quantity = request.getInBuffer().readInt();
			reply.writeDouble(item.equals("widget") ? quantity * 2.5 : -1);
		});
		IKernelSession session = run("var orders = new ORDERS(); answer = \"\" + orders.price(\"widget\", 4);", broker.getPort());
		assertEquals("10", session.getFinalResultValues()[0].toString());
		// Joining makes the test wait until the server thread has replied and ended.
		server.join();
	}

	@Test
	public void scriptGetsABooleanReply() throws Exception
	{
		// the service answers "inStock" with true for a widget
		Thread server = serveOnce((request, reply) -> {
			// Any item other than widget would read back as "false".
			String item = request.getInBuffer().readString();
			reply.writeBoolean(item.equals("widget"));
		});
		IKernelSession session = run("var orders = new ORDERS(); answer = \"\" + orders.inStock(\"widget\");", broker.getPort());
		assertEquals("true", session.getFinalResultValues()[0].toString());
		server.join();
	}

	@Test
	public void scriptGetsADateReply() throws Exception
	{
		// the service answers "shipDate" with 1 March 2024, 10:00 GMT
		Thread server = serveOnce((request, reply) -> {
			// The item is read to consume the request's parameter, although the reply does not
			// depend on it.
			request.getInBuffer().readString();
			// The date travels as an ISO 8601 string with a Z zone, and the script turns it into
			// epoch milliseconds with getTime, so the result does not depend on the local time
			// zone.
			reply.writeString("2024-03-01T10:00:00.000Z");
		});
		IKernelSession session = run("var orders = new ORDERS(); answer = \"\" + orders.shipDate(\"widget\").getTime();", broker.getPort());
		assertEquals("1709287200000", session.getFinalResultValues()[0].toString());
		server.join();
	}

	/** The failed call raises the SOError event into navigation: the procedure goes no further and the process does not end */
	@Test
	public void brokerThatIsDownInterruptsTheScriptWithAnError() throws Exception
	{
		// Binding port 0, noting the port and closing the socket leaves a port on which nothing
		// listens.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		IKernelSession session = run("var orders = new ORDERS(); orders.price(\"widget\", 4); answer = \"after\";", port);
		// Still active and no final results, so the assignment after the failed call never ran.
		assertTrue(session.isActive());
		assertNull(session.getFinalResultValues());
	}

	/** A record of the ASCII service object STOCK: a name and a quantity */
	private static String remoteRecord(String name)
	{
		// NAME occupies 6 characters and QTY 3 in the ASCII record layout.
		return "<RemoteRecord name=\"" + name + "\"><InstanceFields><StringField name=\"NAME\"/><IntegerField name=\"QTY\"/></InstanceFields>"
				+ "<RemoteData fieldLength=\"6\"><FieldDefinitionReference name=\"NAME\"/></RemoteData>"
				+ "<RemoteData fieldLength=\"3\"><FieldDefinitionReference name=\"QTY\"/></RemoteData></RemoteRecord>";
	}

	@Test
	public void listOfTwoRecordTypesSendsEachItemOnce() throws Exception
	{
		// No reply thread is started, as save is sent one way; the message is read directly from
		// the session below.
		broker = new BrokerServer(0);
		service = new GtBrokerSession(100);
		service.register("localhost", broker.getPort(), "STOCK");
		// save, called with no arguments, is sent one way with the list ITEMS of parts or tools
		run("var stock = new STOCK(); var part = new STOCK.PART(); part.NAME = \"bolt\"; part.QTY = 5;"
				+ " stock.ITEMS = new STOCK.ITEMS(); stock.ITEMS.add(part); stock.save();", broker.getPort(),
				"STOCK", "<ServiceObject name=\"STOCK\" isAscii=\"true\"><InstanceFields><ObjectField name=\"ITEMS\"/></InstanceFields>"
				+ "<RemoteData fieldLength=\"0\"><FieldDefinitionReference name=\"ITEMS\"/></RemoteData>"
				+ "<RemoteProcedure name=\"save\" procedureID=\"4\"/>" + remoteRecord("PART") + remoteRecord("TOOL")
				+ "<ListDefinition name=\"ITEMS\"><RecordDefinitionReference name=\"PART\"/><RecordDefinitionReference name=\"TOOL\"/></ListDefinition>"
				+ "</ServiceObject>");
		GtBrokerMessage message = new GtBrokerMessage();
		// Only the PART item is sent, once. The expected text decomposes as a four-character count
		// "   1", then the name padded to six as "bolt  ", then the quantity right-aligned in
		// three as "  5", 13 characters in all.
		assertTrue(service.getNextMessage(message, 10000) > 0);
		// the count, then the part's name and quantity
		assertEquals("   1bolt    5", new String(message.getData(), "ISO-8859-1"));
	}
}
