/*
 * Builds a release of processes that use script objects (JSON, a Java bean, a SOAP client,
 * indexing, the event publisher), plus processes and an object at the paths the kernel's Java
 * callers run. It copies the Solr home folder solr/ to a temporary folder, sets overrides and
 * starts the embedded host. Most tests run a process through a batch request with run() and
 * compare its name=value results. Two tests call the work router and the external procedure action
 * directly in this JVM, against the same release. The host, jar and Solr copy are static and
 * removed in stopHost.
 */
package com.norlabex.j2ee.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlabex.common.util.logging.CapturedLog;
import com.norlabex.interactionManager.workRouter.RoutableInteraction;
import com.norlabex.interactionManager.workRouter.WorkRouterFactory;
import com.norlabex.services.batchStarter.BatchProperties;
import com.norlabex.services.batchStarter.BatchStarterConnector;
import com.norlabex.services.batchStarter.StatefulURLCreator;
import com.norlabex.systemProperties.SystemProperties;
import com.soltedex.ruleEngine.actions.invokeProcess.ExternalProcedureActionFactory;
import com.soltedex.ruleEngine.runtime.actions.params.impl.ExternalProcedureActionParameter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Script objects used by processes of a release, run by batch requests to the running host, and
 * the Java callers of the process kernel (the work router, the rule engine's external procedure
 * action) run in the host against the same release.
 */
public class ScriptObjectsHostTest
{
	/**
	 * Shared by every test; run() and the SOAP test take its HTTP port.
	 */
	private static EmbeddedHost host;

	private static File jar;

	/**
	 * The temporary copy of solr/ given as solr.solr.home; stopHost deletes it.
	 */
	private static Path solrHome;

	/**
	 * Writes the process at the path (its name is the last part), with its imports, fields and
	 * entry script.
	 */
	private static void process(JarOutputStream out, String path, String imports, String fields, String script) throws Exception
	{
		// The name is the text after the last '/', so "Test/Objects/Json" gives Json. The imports
		// go before the definition and the fields inside it, with the script as a second entry at
		// path/onEntry.xml.
		HostRelease.add(out, path + ".xml", "<PackageEntry>" + imports + "<ProcessDefinition name=\"" + path.substring(path.lastIndexOf('/') + 1)
				+ "\">" + fields + "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/></ProcessDefinition></PackageEntry>");
		HostRelease.add(out, path + "/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">" + script + "</OnEntryProcedure>");
	}

	/**
	 * Builds an import that makes the entry of the given package usable under name. For example,
	 * Add maps to CalcServiceMessages.Add of Resources.WebServices.SOAP.CalcService.
	 */
	private static String importOf(String name, String packageName, String entry)
	{
		return "<ImportDeclaration name=\"" + name + "\" packageName=\"" + packageName + "\"><PackageEntryReference name=\"" + entry
				+ "\"/></ImportDeclaration>";
	}

	@BeforeClass
	public static void startHost() throws Exception
	{
		jar = File.createTempFile("release", ".jar");
		try (JarOutputStream out = HostRelease.open(jar, "ObjectsRelease", "Objects"))
		{
			HostRelease.add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.Objects.Json\" eventCacheSize=\"5\"/>");
			// Parses a literal, writes it to the file given as a parameter and reads it back. Both
			// results should be "Ann:3".
			process(out, "Test/Objects/Json", "", "<InstanceFields><StringField name=\"file\"/><StringField name=\"parsed\"/><StringField name=\"read\"/></InstanceFields>"
					+ "<Parameter name=\"file\"/><Result name=\"parsed\"/><Result name=\"read\"/>",
					"var o = GTJson.parse('{\"name\":\"Ann\",\"total\":3}'); parsed = o.name + ':' + o.total;"
					+ " GTJson.toFile(file, o); var r = GTJson.fromFile(file); read = r.name + ':' + r.total;");
			// A Java bean object backed by java.util.ArrayList: Beans adds 'x' and 'y', so
			// size:get(1) is "2:y".
			HostRelease.add(out, "Test/Objects/Bag.xml", "<PackageEntry><JavaBeanObject name=\"Bag\">"
					+ "<JavaBeanObjectDescriptor className=\"java.util.ArrayList\"/></JavaBeanObject></PackageEntry>");
			process(out, "Test/Objects/Beans", "", "<InstanceFields><StringField name=\"contents\"/></InstanceFields><Result name=\"contents\"/>",
					"var bag = new Bag(); bag.add('x'); bag.add('y'); contents = bag.size() + ':' + bag.get(1);");
			// the SOAP server: the host's own SOAP process Test.Ws.Calc; the client, an RPC-style SOAP object
			SoapSessionTest.addCalcService(out);
			// The soapAddress here is replaced at run time by setServiceAddressURL with the
			// process's url parameter.
			HostRelease.add(out, "Test/Objects/CalcService.xml", "<PackageEntry><SoapObject name=\"CalcService\" style=\"1\" soapAddress=\"http://localhost/\">"
					+ "<SoapProcedure name=\"Add\" inputNamespace=\"urn:calc\" style=\"1\" soapAction=\"Test.Ws.Calc\">"
					+ "<SoapInputMessage name=\"Add\" use=\"1\"/><SoapInputMessage name=\"AddResponse\" use=\"1\"/></SoapProcedure></SoapObject></PackageEntry>");
			// Sends Add with a=2 and b=3 and returns the response's sum as a string, which is "5".
			process(out, "Test/Objects/Soap", importOf("Add", "Resources.WebServices.SOAP.CalcService", "CalcServiceMessages.Add"),
					"<InstanceFields><StringField name=\"url\"/><StringField name=\"sum\"/></InstanceFields><Parameter name=\"url\"/><Result name=\"sum\"/>",
					"var calc = new CalcService(); calc.setServiceAddressURL(url); var request = new Add(); request.a = 2; request.b = 3;"
					+ " sum = '' + calc.Add(request).sum;");
			HostRelease.add(out, "Test/Objects/Person.xml", "<PackageEntry><ObjectDefinition name=\"Person\">"
					+ "<InstanceFields><StringField name=\"name\"/><StringField name=\"city\"/></InstanceFields></ObjectDefinition></PackageEntry>");
			// Clears the default index, then indexes two Leeds people as a list and Cy of York
			// alone. The total is 3 and the city example Leeds matches 2, giving "3:2". The name
			// example Cy finds 1 result whose city is York, giving "1:York".
			process(out, "Test/Objects/Indexing", "", "<InstanceFields><StringField name=\"counts\"/><StringField name=\"found\"/></InstanceFields>"
					+ "<Result name=\"counts\"/><Result name=\"found\"/>",
					"GTIndexing.clear('default'); var people = new GTList();"
					+ " var p = new Person(); p.name = 'Ann'; p.city = 'Leeds'; people.add(p);"
					+ " p = new Person(); p.name = 'Bob'; p.city = 'Leeds'; people.add(p); GTIndexing.index('default', people);"
					+ " p = new Person(); p.name = 'Cy'; p.city = 'York'; GTIndexing.index('default', p);"
					+ " var example = new Person(); example.city = 'Leeds';"
					+ " counts = GTIndexing.getSize('default') + ':' + GTIndexing.countByExample('default', example);"
					+ " example = new Person(); example.name = 'Cy'; var results = GTIndexing.searchByExample('default', example);"
					+ " found = results.size() + ':' + results.get(0).city;");
			// what the work router runs: the destination of the interaction handed in its parameter map
			HostRelease.add(out, "Test/Objects/ResultMap.xml", "<PackageEntry><JavaBeanObject name=\"ResultMap\">"
					+ "<JavaBeanObjectDescriptor className=\"java.util.HashMap\"/></JavaBeanObject></PackageEntry>");
			// The process at this path receives the interaction under routableInteraction in
			// parameterMap. It returns Destination as entity.verb:entityOfWork@source; the work
			// router test expects WorkRouterED.route:Claim@mail.
			process(out, "FrameworkEVA/API/Processes/VerbInvokerService", importOf("ResultMap", "Test.Objects", "ResultMap"),
					"<InstanceFields><StringField name=\"entityDefinitionName\"/><StringField name=\"verbName\"/><ObjectField name=\"parameterMap\"/>"
					+ "<ObjectField name=\"resultMapToReturn\"/></InstanceFields><Parameter name=\"entityDefinitionName\"/><Parameter name=\"verbName\"/>"
					+ "<Parameter name=\"parameterMap\"/><Result name=\"resultMapToReturn\"/>",
					"var work = parameterMap.get('routableInteraction'); resultMapToReturn = new ResultMap(); resultMapToReturn.put('Destination',"
					+ " entityDefinitionName + '.' + verbName + ':' + work.getEntityDefinitionName() + '@' + work.getSource());");
			// what the external procedure action calls: the procedure it names, through this wrapper
			HostRelease.add(out, "FrameworkRulesInvoker/Implementation/RulesService/ProcedureWrapper.xml", "<PackageEntry><ObjectDefinition name=\"ProcedureWrapper\">"
					+ "<ClassProcedures><Procedure name=\"invokeProcedure\" nested=\"true\"/></ClassProcedures></ObjectDefinition></PackageEntry>");
			// Returns objectPath.procedureName(firstArgument); the action tests expect
			// Sales.Orders.notify(250).
			HostRelease.add(out, "FrameworkRulesInvoker/Implementation/RulesService/ProcedureWrapper/invokeProcedure.xml", "<Procedure name=\"invokeProcedure\">"
					+ "<StringField name=\"objectPath\"/><StringField name=\"procedureName\"/><ObjectField name=\"arguments\"/>"
					+ "return objectPath + '.' + procedureName + '(' + arguments.get(0) + ')';</Procedure>");
			// Publishes the text with the header 'source,batch' on the channel orders. The test
			// expects the result success and the log line "{source=batch}".
			process(out, "Test/Objects/Events", "", "<InstanceFields><StringField name=\"published\"/></InstanceFields><Result name=\"published\"/>",
					"var headers = new GTList(); headers.add('source,batch'); var channels = new GTList(); channels.add('orders');"
					+ " published = GTEventPublisher.publish('order 7 shipped', headers, channels);");
		}
		// the embedded Solr cores: a copy of the Solr home solr/ (kernel.indexing.configLocation is cores)
		solrHome = Files.createTempDirectory("solr");
		// Files.walk lists a folder before its contents, so every folder is created before the
		// files in it.
		try (Stream<Path> paths = Files.walk(new File("solr").toPath()))
		{
			for (Path path : (Iterable<Path>) paths::iterator)
			{
				// Relativising against solr/ and resolving the string against the copy keeps the
				// same layout. The root itself relativises to "" and maps to solrHome, which
				// already exists, so the exists check skips it.
				Path copy = solrHome.resolve(new File("solr").toPath().relativize(path).toString());
				if (!Files.exists(copy))
				{
					// Copying a folder with Files.copy creates an empty folder; its files are
					// copied when the walk reaches them.
					Files.copy(path, copy);
				}
			}
		}
		// Solr reads this as a JVM system property, not as an override, so stopHost clears it
		// separately.
		System.setProperty("solr.solr.home", solrHome.toString());
		// read by the host's release loader when the web module starts
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		SystemProperties.setOverrideValue("kernel.releases.default", "ObjectsRelease");
		// Started after the overrides and solr.solr.home are set, since the release loader reads
		// them when the web module starts.
		host = HostRelease.start();
	}

	@AfterClass
	public static void stopHost() throws Exception
	{
		host.stop();
		SystemProperties.clearInstance();
		System.clearProperty("solr.solr.home");
		jar.delete();
		try (Stream<Path> paths = Files.walk(solrHome))
		{
			// Reverse order deletes each folder's contents before the folder itself.
			paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	/** Runs the process by a batch request; the process's parameters are given as name=value. */
	private static List<String> run(String process, String parameters) throws Exception
	{
		StatefulURLCreator url = new StatefulURLCreator("localhost", String.valueOf(host.getHttpPort()), process);
		Properties properties = new Properties();
		if (parameters != null)
		{
			// Parameters travel as one name=value string in gtxBatchinitialParams; null leaves the
			// property out.
			properties.setProperty("gtxBatchinitialParams", parameters);
		}
		url.appendParameters(new BatchProperties(properties).getProperties());
		// The results come back as name=value strings in the order the tests compare.
		return new BatchStarterConnector(url.constructURL()).getResults();
	}

	@Test(timeout = 120000)
	public void jsonIsParsedAndReadBackFromAFile() throws Exception
	{
		File file = File.createTempFile("object", ".json");
		try
		{
			// The process writes the JSON to this temporary file and reads it back; finally
			// removes it even when the assertion fails.
			assertEquals(Arrays.asList("parsed=Ann:3", "read=Ann:3"), run("Test.Objects.Json", "file=" + file.getPath()));
		}
		finally
		{
			file.delete();
		}
	}

	@Test(timeout = 120000)
	public void javaBeanObjectIsAnInstanceOfItsClass() throws Exception
	{
		assertEquals(Arrays.asList("contents=2:y"), run("Test.Objects.Beans", null));
	}

	@Test(timeout = 120000)
	public void soapObjectCallsAnOperationAndReadsItsResponse() throws Exception
	{
		// Points the SOAP object back at this host's stateless SOAP acceptor running Test.Ws.Calc,
		// so client and server both run in the host.
		assertEquals(Arrays.asList("sum=5"), run("Test.Objects.Soap",
				"url=http://localhost:" + host.getHttpPort() + "/GTConnect/StatelessSoapAcceptor?gtxInitialProcess=Test.Ws.Calc"));
	}

	@Test(timeout = 120000)
	public void indexedObjectsAreCountedAndFoundByExample() throws Exception
	{
		assertEquals(Arrays.asList("counts=3:2", "found=1:York"), run("Test.Objects.Indexing", null));
	}

	@Test(timeout = 120000)
	public void javaCallersOfTheKernelRunTheReleaseAndGetItsResult() throws Exception
	{
		// Entity name Claim and source mail, which come back as Claim@mail in the destination.
		RoutableInteraction interaction = new RoutableInteraction(null, "Claim", "mail");
		assertEquals("WorkRouterED.route:Claim@mail", WorkRouterFactory.getDefault().getInstance().routeWork(interaction));
		ExternalProcedureActionParameter total = new ExternalProcedureActionParameter("total", Double.valueOf(250));
		// The action runs the release's ProcedureWrapper, which joins object path, procedure name
		// and the first argument: Sales.Orders + notify + 250.
		assertEquals("Sales.Orders.notify(250)", new ExternalProcedureActionFactory().createAction("notify", null)
				.invokeProcedure("Sales.Orders", "notify", "String", total).getValue());
	}

	@Test(timeout = 120000)
	public void externalProcedureRunsWithTheBrokerSettingsSet() throws Exception
	{
		// Sets the broker settings for this test only; finally sets each back to null so the other
		// tests do not see them. The expected result is the same as without them.
		SystemProperties.setOverrideValue("BrokerConnection.brokerHost", "localhost");
		SystemProperties.setOverrideValue("BrokerConnection.brokerPort", "7001");
		SystemProperties.setOverrideValue("BrokerConnection.className", "GT_KERNEL");
		try
		{
			ExternalProcedureActionParameter total = new ExternalProcedureActionParameter("total", Double.valueOf(250));
			assertEquals("Sales.Orders.notify(250)", new ExternalProcedureActionFactory().createAction("notify", null)
					.invokeProcedure("Sales.Orders", "notify", "String", total).getValue());
		}
		finally
		{
			SystemProperties.setOverrideValue("BrokerConnection.brokerHost", null);
			SystemProperties.setOverrideValue("BrokerConnection.brokerPort", null);
			SystemProperties.setOverrideValue("BrokerConnection.className", null);
		}
	}

	@Test(timeout = 120000)
	public void publishedEventIsWrittenToTheLog() throws Exception
	{
		// The captured log is closed by the try; the test expects exactly one entry, whose header
		// list shows as {source=batch}.
		try (CapturedLog log = new CapturedLog("Event on channel orders"))
		{
			assertEquals(Arrays.asList("published=success"), run("Test.Objects.Events", null));
			assertEquals(Arrays.asList("Event on channel orders {source=batch}: order 7 shipped"), log.getEntries());
		}
	}
}
