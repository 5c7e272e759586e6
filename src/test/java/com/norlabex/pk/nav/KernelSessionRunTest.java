/*
 * Builds a release jar for each run from inline XML, loads it through BusinessProcessInitialiser
 * and runs its Test.App.Calc process in a batch kernel session, returning the final result values.
 * runRelease is the shared path. run wraps a Calc with one result and a scripted entry procedure;
 * runOverParts adds an H2 PART table reached through a JNDI context factory; runSecured adds a
 * role constraint. The tests cover scripting, data adapters, database access, child processes,
 * events, exception handlers, security, the debugger and aspects. tearDown drops the release and
 * global state, and a test that runs two releases calls it itself between them.
 */
package com.norlabex.pk.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.comms.IDebuggerInterface;
import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.kdi.events.EventSet;
import com.norlabex.common.kdi.events.InterruptedEvent;
import com.norlabex.common.kdi.locations.NavigationLocation;
import com.norlabex.common.kdi.requests.BreakpointRequest;
import com.norlabex.common.session.SessionData;
import com.norlabex.common.util.logging.BaseLog;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.initialisation.BusinessProcessInitialiser;
import com.norlabex.j2ee.utils.LogLevel;
import com.norlabex.pk.comms.workflow.ProcessEngineValues;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventHandler;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.extensions.expando.ExpandoScriptTest;
import com.norlabex.services.processKernelInvocation.impl.FakeSessionContext;
import com.norlabex.systemProperties.SystemProperties;
import com.soltedex.aspects.AspectManager;

import FESI.Data.ESValue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.naming.Context;

import org.junit.After;
import org.junit.Test;

/**
 * A kernel session runs the initial process of a release the test makes: the child reference
 * instantiates the process, runs its entry procedure and its start node, follows its transitions
 * from node to node, and hands the process's result fields to the session when the process ends.
 */
public class KernelSessionRunTest
{
	/**
	 * Replaced on each runRelease, so after two runs in one test only the last jar is still
	 * referenced when tearDown deletes it.
	 */
	private File jar;
	/** The password the session is started with. */
	private String password;

	/**
	 * Closing each entry before the next keeps every definition in its own jar entry.
	 */
	private static void add(JarOutputStream out, String path, String xml) throws Exception
	{
		out.putNextEntry(new JarEntry(path));
		out.write(xml.getBytes("UTF-8"));
		out.closeEntry();
	}

	/** Runs Test.App.Calc, whose entry procedure is the given script, and returns its results. */
	private ESValue[] run(String onEntry) throws Exception
	{
		// A null debugger makes runRelease skip all debugger setup.
		return run(onEntry, null);
	}

	private ESValue[] run(String onEntry, IDebuggerInterface debugger) throws Exception
	{
		// Calc has two fields but only answer is a Result, so the returned array has one element.
		return runRelease("SystemUser", debugger,
				"Test/App/Calc.xml", "<PackageEntry><ProcessDefinition name=\"Calc\">"
				+ "<InstanceFields><StringField name=\"note\"/><StringField name=\"answer\"/></InstanceFields><Result name=\"answer\"/>"
				+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/>"
				+ "</ProcessDefinition></PackageEntry>",
				"Test/App/Calc/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">" + onEntry + "</OnEntryProcedure>");
	}

	/** Runs Test.App.Calc of a release of the given files (path, XML, path, XML...) for the user. */
	private ESValue[] runRelease(String user, IDebuggerInterface debugger, String... files) throws Exception
	{
		// A fresh SessionData and an unset locator before loading, so no definitions from an
		// earlier run are found.
		SessionData.setSessionData(new SessionData());
		Locator.unsetInstance();
		jar = File.createTempFile("release", ".jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("ExportedRelease", "RunRelease");
		manifest.getMainAttributes().putValue("CreationDate", "2024-01-01");
		manifest.getMainAttributes().putValue("ReleasedModules", "App");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
		// The default descriptor is added only when the caller supplies none; runOverParts
		// supplies its own with a JdbcSource. contains checks paths and contents alike, but only a
		// path will equal this name.
		if (!Arrays.asList(files).contains("KernelDeployment.xml"))
		{
			add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.App.Calc\" eventCacheSize=\"5\"/>");
		}
		// Arguments alternate path and contents, hence the step of 2.
		for (int i = 0; i < files.length; i += 2)
		{
			add(out, files[i], files[i + 1]);
		}
		out.close();
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		new BusinessProcessInitialiser().initialiseFromSystemProperties();

		// The session is set up as the in-process invoker sets it up.
		IKernelSession session = KernelSessionFactory.getDefault().getInstance("run1");
		ProcEngEJBInitVals.KernelSessInitVals initVals = new ProcEngEJBInitVals.KernelSessInitVals();
		initVals.username = user;
		// password is null unless a test sets the field before calling, as the login test does.
		initVals.password = password;
		initVals.clientRuntimeParams = new HashMap<>();
		session.init(initVals, "run1", "RunRelease", new FakeSessionContext());
		// The breakpoint on Calc's start node is registered before reActivateInitialProcess and
		// start, so navigation meets it on its first step.
		if (debugger != null)
		{
			KernelSession kernel = (KernelSession) session;
			kernel.setDebuggerInterface(debugger);
			kernel.setAllowsDebugging(true);
			kernel.getDebuggerSession().addBreakpointRequest(
					new BreakpointRequest(new NavigationLocation("Test.App.Calc", "StartNode[Calc]")));
		}
		session.reActivateInitialProcess("Test.App.Calc", new ProcessEngineValues());
		session.setBatch(true);
		session.start();
		// Every run through here must end its process inside start; a process left waiting fails
		// at this line rather than hanging.
		assertFalse(session.isActive());
		// May be null: a secured process refused to its user leaves no final results.
		ESValue[] results = session.getFinalResultValues();
		// the session ends as the invoker ends it
		session.cleanup();
		return results;
	}

	@After
	public void tearDown()
	{
		// Clears the JNDI factory runOverParts sets, along with the release and global state.
		BusinessProcess.unloadRelease("RunRelease");
		BusinessProcess.deleteBusinessProcess();
		Locator.unsetInstance();
		SystemProperties.clearInstance();
		System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		jar.delete();
	}

	/** Runs Test.App.Calc of a release over the test database, whose table PART has three parts. */
	private ESValue[] runOverParts(String onEntry, String... files) throws Exception
	{
		// An H2 in-memory database without DB_CLOSE_DELAY is dropped when its last connection
		// closes, so this connection stays open for the whole run.
		try (Connection db = DriverManager.getConnection("jdbc:h2:mem:expandoScript"))
		{
			// Dropping first restores the same three rows each time the helper is used.
			db.createStatement().execute("DROP TABLE IF EXISTS PART; CREATE TABLE PART (ID INTEGER PRIMARY KEY, NAME VARCHAR(20), PRICE INTEGER)");
			db.createStatement().execute("INSERT INTO PART VALUES (1, 'bolt', 3), (2, 'nut', 1), (3, 'gear', 9)");
			// JNDI lookups during the run go through ExpandoScriptTest's test factory.
			System.setProperty(Context.INITIAL_CONTEXT_FACTORY, ExpandoScriptTest.TestDatabaseContextFactory.class.getName());
			// The caller's files come first and the eight fixed strings, four path and contents
			// pairs, follow. For example two caller strings give an array of 10, with the fixed
			// ones at indices 2 to 9. Because KernelDeployment.xml is present, runRelease skips
			// its default descriptor.
			String[] release = Arrays.copyOf(files, files.length + 8);
			System.arraycopy(new String[] {"KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.App.Calc\" eventCacheSize=\"5\">"
					+ "<JdbcSource logicalDatabaseConnection=\"default\"/></KernelDeploymentDescriptor>",
					"Test/App/PART.xml", "<PackageEntry><DatabaseObject name=\"PART\" logicalDatabaseConnection=\"default\"><InstanceFields><IntegerField name=\"ID\"/>"
					+ "<StringField name=\"NAME\"/><IntegerField name=\"PRICE\"/></InstanceFields><PrimaryKey name=\"ID\"/></DatabaseObject></PackageEntry>",
					"Test/App/Calc.xml", "<PackageEntry><ProcessDefinition name=\"Calc\">"
					+ "<InstanceFields><StringField name=\"answer\"/></InstanceFields><Result name=\"answer\"/>"
					+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/></ProcessDefinition></PackageEntry>",
					"Test/App/Calc/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">" + onEntry + "</OnEntryProcedure>"}, 0, release, files.length, 8);
			return runRelease("SystemUser", null, release);
		}
	}

	@Test
	public void dataAdapterGraphsMapTheirParameterAndCallAFetchProcedure() throws Exception
	{
		// cheap(4) maps 4 to cheaperThan's price, so PRICE < 4 keeps bolt (3) and nut (1) but not
		// gear (9), ordered by name as bolt, nut; echo maps its text straight to the result. Hence
		// "hi 2 bolt nut".
		ESValue[] results = runOverParts("var parts = Parts.cheap(4);"
				+ " answer = Parts.echo(\"hi\") + \" \" + parts.size() + \" \" + parts.get(0).NAME + \" \" + parts.get(1).NAME;",
				"Test/App/PartList.xml", "<PackageEntry><Fetch name=\"PartList\" logicalDatabaseConnection=\"default\"><FieldSelection name=\"PART\">"
				+ "<RequiredField name=\"NAME\"/><RequiredField name=\"PRICE\"/></FieldSelection>"
				+ "<FetchProcedures><FetchProcedure name=\"cheaperThan\" orderBy=\"PART.NAME\"><FetchProcedureParameters><IntegerField name=\"price\"/></FetchProcedureParameters>"
				+ "<SimpleWhereExpression whereClause=\"PART.PRICE &lt; [price]\"/></FetchProcedure></FetchProcedures></Fetch></PackageEntry>",
				"Test/App/Parts.xml", "<PackageEntry><DataAdapter name=\"Parts\">"
				+ "<DataGraph name=\"echo\"><ParameterDataNode id=\"1\"><StringField name=\"text\"/></ParameterDataNode><ResultDataNode id=\"2\"/>"
				+ "<DataMapping sourceID=\"1\" sourceField=\"text\" destinationID=\"2\" destinationField=\".instance\"/></DataGraph>"
				+ "<DataGraph name=\"cheap\"><ParameterDataNode id=\"1\"><IntegerField name=\"price\"/></ParameterDataNode>"
				+ "<FunctionDataNode id=\"2\" methodName=\"cheaperThan\" classMethod=\"true\"><RecordDefinitionReference name=\"PartList\"/></FunctionDataNode>"
				+ "<ResultDataNode id=\"3\"/>"
				+ "<DataMapping sourceID=\"1\" sourceField=\"price\" destinationID=\"2\" destinationField=\"price\"/>"
				+ "<DataMapping sourceID=\"2\" sourceField=\".result\" destinationID=\"3\" destinationField=\".instance\"/></DataGraph>"
				+ "</DataAdapter></PackageEntry>");
		assertEquals("hi 2 bolt nut", results[0].toString());
	}

	@Test
	public void databaseObjectFindsRowsWithTheSelectOfItsFields() throws Exception
	{
		// find by ID 2 gives nut; findByExample on NAME gear reports 1 and fills in ID 3 and PRICE
		// 9.
		ESValue[] results = runOverParts("var part = PART.find(\"PART.ID = 2\"); var example = new PART(); example.NAME = \"gear\";"
				+ " answer = part.NAME + \" \" + example.findByExample() + \" \" + example.ID + \" \" + example.PRICE;");
		assertEquals("nut 1 3 9", results[0].toString());
	}

	@Test
	public void primaryKeyQueryInATransactionKeepsItsWork() throws Exception
	{
		// The insert and the primary key check run inside the transaction; the query after
		// endTransaction still finds row 4, so rows.next() is true.
		ESValue[] results = runOverParts("GTDatabaseConnection.startTransaction();"
				+ " GTDatabaseConnection.execute(\"INSERT INTO PART VALUES (4, 'cog', 2)\");"
				+ " var key = GTDatabaseConnection.isColumnPartOfPrimaryKey(\"ID\", \"PART\");"
				+ " GTDatabaseConnection.endTransaction();"
				+ " var rows = GTDatabaseConnection.executeQuery(\"SELECT NAME FROM PART WHERE ID = 4\");"
				+ " answer = key + \" \" + rows.next();");
		assertEquals("true true", results[0].toString());
	}

	@Test
	public void queryWithRegexpLikeRuns() throws Exception
	{
		// '^g' matches only gear among the three names.
		ESValue[] results = runOverParts("var rows = GTDatabaseConnection.executeQuery(\"SELECT NAME FROM PART WHERE REGEXP_LIKE(NAME, '^g')\");"
				+ " rows.next(); answer = rows.getString(\"NAME\");");
		assertEquals("gear", results[0].toString());
	}

	@Test
	public void processRunsToItsEndAndReturnsItsResults() throws Exception
	{
		ESValue[] results = run("answer = \"\" + (6 * 7);");
		assertEquals(1, results.length);
		assertEquals("42", results[0].toString());
	}

	@Test
	public void unhandledScriptErrorEndsTheProcessWithTheFieldsSoFar() throws Exception
	{
		// The failing call stops the procedure, so "after" is never assigned and the result keeps
		// "before".
		ESValue[] results = run("answer = \"before\"; noSuchFunction(); answer = \"after\";");
		assertEquals("before", results[0].toString());
	}

	@Test
	public void waitingForAnEventInASessionWithNoClientReturnsFalse() throws Exception
	{
		// a first run loads the release
		run("answer = \"\";");
		// a batch session as the invoker sets it up, which no client ever joins
		final IKernelSession session = KernelSessionFactory.getDefault().getInstance("run2");
		ProcEngEJBInitVals.KernelSessInitVals initVals = new ProcEngEJBInitVals.KernelSessInitVals();
		initVals.username = "SystemUser";
		initVals.clientRuntimeParams = new HashMap<>();
		session.init(initVals, "run2", "RunRelease", new FakeSessionContext());
		session.setBatch(true);
		// A one-element array lets the lambda hand its result back to the test thread.
		final Boolean[] handled = new Boolean[1];
		// continueCheck returns false, so the handler asks to stop waiting.
		Thread waiter = new Thread(() -> handled[0] = session.handleNextEvent(new IEventHandler()
		{
			public IEvent handleEvent(IEvent event)
			{
				return event;
			}

			public boolean continueCheck()
			{
				return false;
			}
		}, 100));
		// As a daemon, a thread that never returns cannot keep the JVM alive; join waits up to 10
		// seconds, and the thread must have finished by then.
		waiter.setDaemon(true);
		waiter.start();
		waiter.join(10000);
		assertFalse(waiter.isAlive());
		assertEquals(Boolean.FALSE, handled[0]);
		// runRelease already cleaned up run1; this ends run2.
		session.cleanup();
	}

	@Test
	public void processMovesFromNodeToNodeAlongItsTransitions() throws Exception
	{
		// Trace: Calc's entry sets answer "S"; A sets note "S" + "A" = "SA"; First copies "SA"
		// into answer and into Second's note; B sets answer "SA" + "B" + "SA" = "SABSA".
		ESValue[] results = runRelease("SystemUser", null,
				"Test/App/Calc.xml", "<PackageEntry><ProcessDefinition name=\"Calc\">"
				+ "<InstanceFields><StringField name=\"answer\"/></InstanceFields><Result name=\"answer\"/>"
				+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/>"
				// First hands its note (its second field) back to the answer, and keeps it for Second's note
				+ "<ChildProcess name=\"First\"><ProcessDefinitionReference name=\"A\"/><OutwardDataFlow toThis=\"true\">" + flow("note", "answer")
				+ "</OutwardDataFlow><OutwardDataFlow>" + flow("note", "note") + "</OutwardDataFlow></ChildProcess>"
				+ "<ChildProcess name=\"Second\"><ProcessDefinitionReference name=\"B\"/><DataFlowEntry>" + flow("note", "note") + "</DataFlowEntry></ChildProcess>"
				+ "<Transition><StartNodeReference/><ToNode name=\"First\"/></Transition>"
				+ "<Transition><FromNode name=\"First\"/><ToNode name=\"Second\"/></Transition>"
				+ "<Transition><FromNode name=\"Second\"/><EndNodeReference/></Transition>"
				+ "</ProcessDefinition></PackageEntry>",
				"Test/App/Calc/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">answer = \"S\";</OnEntryProcedure>",
				"Test/App/A.xml", step("A"), "Test/App/A/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">note = parent.answer + \"A\";</OnEntryProcedure>",
				"Test/App/B.xml", step("B"), "Test/App/B/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">parent.answer = parent.answer + \"B\" + note;</OnEntryProcedure>");
		assertEquals("SABSA", results[0].toString());
	}

	/**
	 * Builds the FromField and ToField pair that each data flow element holds, for example
	 * flow("note", "answer") copies note into answer.
	 */
	private static String flow(String from, String to)
	{
		return "<FromField><FieldDefinitionReference name=\"" + from + "\"/></FromField><ToField><FieldDefinitionReference name=\"" + to + "\"/></ToField>";
	}

	/**
	 * A child process with fields other and note and no transitions.
	 */
	private static String step(String name)
	{
		return "<PackageEntry><ProcessDefinition name=\"" + name + "\"><InstanceFields><StringField name=\"other\"/><StringField name=\"note\"/></InstanceFields>"
				+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/>"
				+ "<StartNode name=\"Start\"/></ProcessDefinition></PackageEntry>";
	}

	@Test
	public void eventPostedInAProcessRunsTheEventProcedureOfAProcessStillOnTheTree() throws Exception
	{
		// Ping carries one text field, which onPing appends to answer.
		String ping = "<PackageEntry><EventDefinition name=\"Ping\"><InstanceFields><StringField name=\"text\"/></InstanceFields></EventDefinition></PackageEntry>";
		String onPing = "<Procedure name=\"onPing\"><ObjectField name=\"event\"/>answer = answer + event.text;</Procedure>";
		// Left open so each release can add nodes before closing ProcessDefinition.
		String calc = "<PackageEntry><ProcessDefinition name=\"Calc\">"
				+ "<InstanceFields><StringField name=\"answer\"/></InstanceFields><Result name=\"answer\"/>"
				+ "<EventProcedure><EventDefinitionReference name=\"Test.App.Ping\"/><Procedure name=\"onPing\" nested=\"true\"/></EventProcedure>"
				+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/>";
		// the child posts Ping and ends; its parent waits for what its event procedure sets
		ESValue[] results = runRelease("SystemUser", null, "Test/App/Ping.xml", ping,
				"Test/App/Calc.xml", calc + "<ChildProcess name=\"First\"><ProcessDefinitionReference name=\"Kid\"/></ChildProcess>"
				+ "<ChildProcess name=\"Second\"><ProcessDefinitionReference name=\"Kid\"/></ChildProcess>"
				+ "<Transition><StartNodeReference/><ToNode name=\"First\"/></Transition>"
				+ "<Transition><FromNode name=\"First\"/><ToNode name=\"Second\"/></Transition>"
				+ "<Transition><FromNode name=\"Second\"/><Condition>answer == \"SPP\"</Condition><EndNodeReference/></Transition>"
				+ "</ProcessDefinition></PackageEntry>",
				"Test/App/Calc/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">answer = \"S\";</OnEntryProcedure>",
				"Test/App/Calc/onPing.xml", onPing, "Test/App/Kid.xml", step("Kid"),
				"Test/App/Kid/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">var e = new Ping(); e.text = \"P\"; postEvent(e);</OnEntryProcedure>");
		// Trace: "S", then each Kid posts a Ping with text "P", giving "SP" and "SPP"; only then
		// does the condition on the last transition let the process end.
		assertEquals("SPP", results[0].toString());
		// @After runs once at the end, so tearDown is called here to unload the first release
		// before the second is loaded.
		tearDown();

		// a process that posts and ends at once leaves no process for the event; the session ends as usual
		final List<String> errors = new ArrayList<String>();
		// Captures FATAL entries only, and the finally block restores the original log even if the
		// run throws.
		ILog log = ShipsLog.out;
		ShipsLog.out = new BaseLog()
		{
			public void makeEntry(LogLevel level, String msg)
			{
				if (level == LogLevel.FATAL) errors.add(msg);
			}

			public void makeEntry(LogLevel level, String key, Object[] args, String pattern)
			{
				if (level == LogLevel.FATAL) errors.add(key);
			}

			public String getLogPath()
			{
				return null;
			}
		};
		try
		{
			// This Calc has no child or transitions, and its Ping is posted without text.
			results = runRelease("SystemUser", null, "Test/App/Ping.xml", ping, "Test/App/Calc.xml", calc + "</ProcessDefinition></PackageEntry>",
					"Test/App/Calc/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">answer = \"S\"; postEvent(new Ping());</OnEntryProcedure>",
					"Test/App/Calc/onPing.xml", onPing);
		}
		finally
		{
			ShipsLog.out = log;
		}
		// answer stays "S" and nothing is logged as FATAL, so the unmatched event leaves no trace.
		assertEquals("S", results[0].toString());
		assertEquals(Collections.emptyList(), errors);
	}

	@Test
	public void failingScriptReachesTheProcessExceptionHandler() throws Exception
	{
		// The handler for Exception catches the failing call; onError sees answer "before" and
		// makes it "handled before".
		ESValue[] results = runRelease("SystemUser", null,
				"Test/App/Calc.xml", "<PackageEntry><ProcessDefinition name=\"Calc\">"
				+ "<InstanceFields><StringField name=\"answer\"/></InstanceFields><Result name=\"answer\"/>"
				+ "<InstanceProcedures><Procedure name=\"onError\" nested=\"true\"/></InstanceProcedures>"
				+ "<ExceptionHandler procedure=\"onError\"><ExceptionDefinitionReference name=\"Exception\"/></ExceptionHandler>"
				+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/>"
				+ "</ProcessDefinition></PackageEntry>",
				"Test/App/Calc/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">answer = \"before\"; noSuchFunction();</OnEntryProcedure>",
				"Test/App/Calc/onError.xml", "<Procedure name=\"onError\">answer = \"handled \" + answer;</Procedure>");
		assertEquals("handled before", results[0].toString());
	}

	@Test
	public void securedProcessRunsOnlyForAUserInItsRole() throws Exception
	{
		// the user of the shipped security store is in the group Users, not in Managers
		assertEquals("42", runSecured("Users")[0].toString());
		// Unloads the first release before runSecured loads the second.
		tearDown();
		assertNull(runSecured("Managers"));
	}

	@Test
	public void scriptLogsInChecksGroupsAndChangesThePassword() throws Exception
	{
		// a copy of the shipped store, as changing the password writes it back
		File store = File.createTempFile("SecurityStore", ".xml");
		// The store is copied to a temp file and the provider is pointed at the copy, so
		// changePassword writes to the copy and finally deletes it.
		Files.copy(getClass().getResourceAsStream("/security/SecurityStore.xml"), store.toPath(), StandardCopyOption.REPLACE_EXISTING);
		SystemProperties.setOverrideValue("kernel.securityprovider.file", store.getPath());
		// Read by runRelease into initVals.password.
		password = "gtxtest";
		try
		{
			// In order: good login 1, bad login -1, isGroup Users true, Managers false, first own
			// group Users, the agent's full name, first agent of Users, changePassword 1, then a
			// login with the changed password 1.
			assertEquals("1 -1 true false Users Unit test user gtxtest 1 1", runRelease("gtxtest", null,
					"Test/App/Calc.xml", "<PackageEntry><ProcessDefinition name=\"Calc\">"
					+ "<InstanceFields><StringField name=\"answer\"/></InstanceFields><Result name=\"answer\"/>"
					+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/>"
					+ "</ProcessDefinition></PackageEntry>",
					"Test/App/Calc/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">"
					+ "var bad = GTSecurity.loginAs(\"gtxtest\", \"wrong\");"
					+ "var ok = GTSecurity.loginAs(\"gtxtest\", \"gtxtest\");"
					+ "var agent = GTAgent.getAgent(\"gtxtest\");"
					+ "var group = GTGroup.getGroup(\"Users\");"
					+ "answer = ok + \" \" + bad + \" \" + GTSecurity.isGroup(\"Users\") + \" \" + GTSecurity.isGroup(\"Managers\")"
					+ " + \" \" + GTSecurity.listGroupsForSelf().get(0) + \" \" + agent.fullName"
					+ " + \" \" + GTSecurity.listAgentsForGroup(group.groupname).get(0)"
					+ " + \" \" + GTSecurity.changePassword(\"newpass9\") + \" \" + GTSecurity.loginAs(\"gtxtest\", \"newpass9\");"
					+ "</OnEntryProcedure>")[0].toString());
		}
		finally
		{
			store.delete();
		}
	}

	/**
	 * The role constraint references a SecurityRoleDefinition of the same name; a user outside the
	 * role leaves null results.
	 */
	private ESValue[] runSecured(String role) throws Exception
	{
		return runRelease("gtxtest", null,
				"Test/App/Calc.xml", "<PackageEntry><ProcessDefinition name=\"Calc\">"
				+ "<InstanceFields><StringField name=\"answer\"/></InstanceFields><Result name=\"answer\"/>"
				+ "<SecurityRoleConstraint><ReferenceByScope name=\"" + role + "\"/></SecurityRoleConstraint>"
				+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/>"
				+ "</ProcessDefinition></PackageEntry>",
				"Test/App/Calc/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">answer = \"42\";</OnEntryProcedure>",
				"Test/App/" + role + ".xml", "<PackageEntry><SecurityRoleDefinition name=\"" + role + "\"/></PackageEntry>");
	}

	@Test
	public void debuggerStopsAtABreakpointAndReportsTheStack() throws Exception
	{
		// The stop at the breakpoint arrives here as an EventSet whose first event is an
		// InterruptedEvent.
		final List<EventSet> notifications = new ArrayList<EventSet>();
		IDebuggerInterface debugger = new IDebuggerInterface()
		{
			// Each command resumes the session, so the breakpoint stop does not hold the batch run
			// and start can still return.
			public IDebuggerCommand getNextDebuggerEvent()
			{
				// the debugger's answer to the stop: carry on
				return kdiSession -> {
					kdiSession.resume();
					return null;
				};
			}

			public void debuggerEventProcessed(IDebuggerCommand command, IDebuggerCommandReply reply)
			{
			}

			public void attachCreatedSession()
			{
			}

			public void sendDebuggerNotification(EventSet notification)
			{
				notifications.add(notification);
			}

			public void stopDebuggerThread()
			{
			}

			public void clear()
			{
			}
		};
		ESValue[] results = run("answer = \"done\";", debugger);
		assertEquals("done", results[0].toString());

		InterruptedEvent stop = null;
		// The loop keeps the last InterruptedEvent it meets.
		for (EventSet set : notifications)
		{
			if (!set.getEvents().isEmpty() && set.getEvents().get(0) instanceof InterruptedEvent)
			{
				stop = (InterruptedEvent) set.getEvents().get(0);
			}
		}
		assertEquals(new NavigationLocation("Test.App.Calc", "StartNode[Calc]"), stop.getLocation());
		List stack = stop.getProcessStack();
		// The stack holds the process entry, ending "Calc(Test.App.Calc)", and then the node name.
		assertEquals(2, stack.size());
		assertTrue(stack.get(0).toString().endsWith("Calc(Test.App.Calc)"));
		assertEquals("StartNode[Calc]", stack.get(1));
	}

	@Test
	public void loggingAspectAddedFromAScriptRunsAroundAProcedure() throws Exception
	{
		// Aspects must be enabled before the session runs the script that adds one.
		SystemProperties.setOverrideValue("Kernel.aspects.enabled", "true");
		final List<String> entries = new ArrayList<String>();
		ILog log = ShipsLog.out;
		// Only plain message entries are captured; keyed entries are dropped.
		ShipsLog.out = new BaseLog()
		{
			public void makeEntry(LogLevel level, String msg)
			{
				entries.add(msg);
			}

			public void makeEntry(LogLevel level, String key, Object[] args, String pattern)
			{
			}

			public String getLogPath()
			{
				return null;
			}
		};
		// The capturing log's threshold is set to DEBUG before the run.
		ShipsLog.out.setThreshold("DEBUG");
		try
		{
			// The pattern matches GTList.add, and 'Enter,Leave' asks for one entry on each side,
			// so the single add call should log exactly two entries.
			ESValue[] results = run("GTAspectManager.addAspect('**.GTList.add', 'com.soltedex.aspects.LoggingAspect', 'Enter,Leave');"
					+ " var l = new GTList(); l.add('x'); answer = '' + l.size();");
			assertEquals("1", results[0].toString());
		}
		finally
		{
			ShipsLog.out = log;
			// Aspects are removed in finally, so none carries over into other tests.
			AspectManager.defaultAspectManager.removeAllAspects();
		}
		List<String> aspectEntries = new ArrayList<String>();
		for (String entry : entries)
		{
			// Durations vary from run to run, so "12ms" becomes "Nms" and the Leave pattern holds
			// whatever time add took.
			if (entry.startsWith("LoggingAspect")) aspectEntries.add(entry.replaceAll("[0-9]+ms", "Nms"));
		}
		assertEquals(2, aspectEntries.size());
		assertTrue(aspectEntries.get(0), aspectEntries.get(0).matches("LoggingAspect: Enter \\[.*GTList.add\\] has been invoked."));
		assertTrue(aspectEntries.get(1), aspectEntries.get(1).matches("LoggingAspect: Leave \\[.*GTList.add\\] has taken Nms to execute."));
	}

	/** A rule book process whose rule book can't be found fails its entry as a script error: the session ends without running its entry procedure */
	@Test
	public void ruleBookProcessWithoutItsRuleBookFailsItsEntry() throws Exception
	{
		// With the rule book Missing absent, the entry fails before its procedure assigns answer,
		// so the result reads "undefined".
		ESValue[] results = runRelease("SystemUser", null,
				"Test/App/Calc.xml", "<PackageEntry><RuleBookProcess name=\"Calc\">"
				+ "<InstanceFields><StringField name=\"answer\"/></InstanceFields><Result name=\"answer\"/><RuleBookReference name=\"Missing\"/>"
				+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/>"
				+ "</RuleBookProcess></PackageEntry>",
				"Test/App/Calc/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">answer = \"entered\";</OnEntryProcedure>");
		assertEquals("undefined", results[0].toString());
	}
}
