/*
 * Builds a release jar in a temporary file, points the kernel.releases.list and
 * aspects-configuration system properties at it, loads it through BusinessProcessInitialiser, and
 * checks what BusinessProcess and the Locator then expose. Each test starts from fresh SessionData
 * and an unset Locator. Each ends by unloading the release, deleting the business process and
 * clearing the overrides, so the static state these classes share does not carry into the next
 * test. Before asking getBusinessProcess for this release, tests set the session property
 * ##INTERNAL_PROPERTY##RELEASE to its name.
 */
package com.norlabex.bpd.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.ILocator;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.PageTemplates;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.session.SessionData;
import com.norlabex.j2ee.comms.initialisation.BusinessProcessInitialiser;
import com.norlabex.pk.nav.KernelSession;
import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A release jar listed in kernel.releases.list loads through BusinessProcessInitialiser, and the
 * Locator then finds its definitions by qualified and by scoped name.
 */
public class ReleaseLoadingTest {

	/**
	 * The release jar, rebuilt for every test and deleted in tearDown.
	 */
	private File jar;
	/**
	 * An empty file, given as the aspects configuration location.
	 */
	private File aspects;

	@Before
	public void setUp() throws Exception {
		// Fresh session data and no cached Locator, so lookups see only what this test's load
		// registers.
		SessionData.setSessionData(new SessionData());
		Locator.unsetInstance();
		jar = File.createTempFile("release", ".jar");
		// The ExportedRelease value is the release name that every later lookup and the tearDown
		// unload use; CreationDate is read back in the first test.
		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		attributes.putValue("ExportedRelease", "TestRelease");
		attributes.putValue("CreationDate", "2024-01-01");
		attributes.putValue("ExportedReleaseDescription", "test release");
		attributes.putValue("ReleasedModules", "App");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
		// Entry paths become qualified names, so Test/App/Customer.xml is found as
		// Test.App.Customer; the deployment descriptor names Test.App.Start as the initial
		// process.
		add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.App.Start\" eventCacheSize=\"5\"/>");
		// Go is declared here only as a nested stub; its text is in the separate entry
		// Start/Go.xml.
		add(out, "Test/App/Start.xml", "<PackageEntry><ProcessDefinition name=\"Start\"><ClassProcedures><Procedure name=\"Go\" nested=\"true\"/></ClassProcedures></ProcessDefinition></PackageEntry>");
		add(out, "Test/App/Start/Go.xml", "<Procedure name=\"Go\">return 1;</Procedure>");
		add(out, "Test/App/Customer.xml", "<PackageEntry><RecordDefinition name=\"Customer\"><InstanceFields><StringField name=\"NAME\"/></InstanceFields></RecordDefinition></PackageEntry>");
		add(out, "Test/App/CustomerForm.xml", "<PackageEntry><Form name=\"CustomerForm\"/></PackageEntry>");
		// Orphan parses but names a superclass that no entry defines, while Broken uses an element
		// that the second test expects as the single load error.
		add(out, "Test/App/Orphan.xml", "<PackageEntry><RecordDefinition name=\"Orphan\"><Superclass name=\"Missing\"/></RecordDefinition></PackageEntry>");
		add(out, "Test/App/Broken.xml", "<PackageEntry><NoSuchDefinition name=\"Broken\"/></PackageEntry>");
		out.close();
		// The release list holds just this jar's path.
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		aspects = File.createTempFile("aspects", ".txt");
		SystemProperties.setOverrideValue("Kernel.aspects.configLocation", aspects.getPath());
	}

	private static void add(JarOutputStream out, String path, String xml) throws Exception {
		out.putNextEntry(new JarEntry(path));
		out.write(xml.getBytes("UTF-8"));
		out.closeEntry();
	}

	@After
	public void tearDown() {
		// Unloads by the manifest's release name before the business process itself is deleted.
		BusinessProcess.unloadRelease("TestRelease");
		BusinessProcess.deleteBusinessProcess();
		Locator.unsetInstance();
		SystemProperties.clearInstance();
		jar.delete();
		aspects.delete();
	}

	@Test
	public void releaseLoadsAndLocatorFindsItsDefinitions() {
		BusinessProcessInitialiser initialiser = new BusinessProcessInitialiser();
		initialiser.initialiseFromSystemProperties();
		// The creation date comes from the manifest attribute written in setUp.
		assertTrue(initialiser.hasReleaseLoaded("TestRelease"));
		assertEquals("2024-01-01", BusinessProcess.getReleaseInfo("TestRelease").getCreationDate());

		// Selects the release for this session, so getBusinessProcess returns the one for
		// TestRelease.
		SessionData.getSessionData().setProperty("##INTERNAL_PROPERTY##RELEASE", "TestRelease");
		BusinessProcess bp = BusinessProcess.getBusinessProcess();
		assertEquals("TestRelease", bp.getReleaseName());
		assertEquals("Test.App.Start", bp.getKernelDeploymentDescriptor().getInitialProcessName());

		ILocator locator = Locator.getInstance();
		Object process = locator.findQualifiedObject("Test.App.Start");
		assertTrue(process instanceof ProcessDefinition);
		TypeDefinition record = locator.findQualifiedTypeDefinition("Test.App.Customer");
		assertTrue(record instanceof RecordDefinition);
		assertTrue(locator.findQualifiedTypeDefinition("Test.App.CustomerForm") instanceof Form);
		// getTypeDefinitionAddress gives back the dotted name the definition was found under.
		assertEquals("Test.App.Customer", Locator.getTypeDefinitionAddress(record));
		// The slash path with its .xml suffix returns the PackageEntry wrapper, whereas the dotted
		// name of the same entry returned the ProcessDefinition inside it.
		assertTrue(locator.findQualifiedObject("/Test/App/Start.xml") instanceof PackageEntry);

		ProcessDefinition start = (ProcessDefinition) process;
		// Definitions in one package resolve each other by simple name in both directions, and an
		// unknown name gives null rather than an exception.
		assertSame(record, locator.findScopedType(start, "Customer"));
		assertTrue(locator.findScopedType(start, "CustomerForm") instanceof Form);
		assertSame(process, locator.findScopedType(record, "Start"));
		assertNull(locator.findScopedType(start, "Nowhere"));

		// a procedure written as a stub is read from the owner's folder when first used
		Procedure go = locator.findClassProcedure(start, "Go");
		// loadProcedure fills in the stub and returns the same instance, so a reference already
		// held sees the loaded text.
		assertSame(go, IncrementalLoader.loadProcedure(start, go));
		assertEquals("return 1;", go.getText());
		// The procedure's own file is not registered as a definition of its own.
		assertNull(locator.findQualifiedObject("Test.App.Start.Go.xml"));

		// a kernel session takes the release's initial process from its deployment descriptor
		KernelSession session = new KernelSession();
		session.businessProcess = bp;
		// A null name takes the initial process from the deployment descriptor, and the result is
		// then looked up by this session's ID.
		assertTrue(session.setInitialProcess(null));
		assertSame(process, bp.getInitialProcess(session.getSessionID()));
		// A record definition is refused as an initial process.
		assertFalse(session.setInitialProcess("Test.App.Customer"));

		// built-in definitions are there beside the release's
		assertTrue(locator.findInPackage(bp.getEventsPackage(), "Action") != null);
		assertTrue(locator.findQualifiedObject("GT.Runtime.DefaultDocuments.DefaultTemplate") instanceof PageTemplates);
	}

	@Test
	public void badDefinitionIsReported() {
		BusinessProcessInitialiser initialiser = new BusinessProcessInitialiser();
		initialiser.initialiseFromSystemProperties();
		// Loading carries on past the bad entry and reports warnings instead of failing.
		assertEquals("Initialisation complete with warnings.", initialiser.getStatus());
		SessionData.getSessionData().setProperty("##INTERNAL_PROPERTY##RELEASE", "TestRelease");
		BusinessProcess bp = BusinessProcess.getBusinessProcess();
		// Exactly one error: Orphan reads without complaint, so only Broken is reported, and its
		// message starts with its entry path.
		assertEquals(1, bp.getLoadErrors().size());
		assertTrue(bp.getLoadErrors().get(0).startsWith("Test/App/Broken.xml"));
		assertNull(Locator.getInstance().findQualifiedObject("Test.App.Broken"));

		// a definition that reads but names a missing superclass is refused when validated
		ILocator locator = Locator.getInstance();
		TypeDefinition orphan = locator.findQualifiedTypeDefinition("Test.App.Orphan");
		assertNull(locator.validateDefinition(orphan));
		TypeDefinition customer = locator.findQualifiedTypeDefinition("Test.App.Customer");
		// Validating a sound definition returns the same instance and builds its constructor
		// index.
		assertSame(customer, locator.validateDefinition(customer));
		assertTrue(customer.getConstructorIndex() != null);
	}

	@Test
	public void unreadableJarFailsTheLoad() {
		// A missing jar path gives an unsuccessful result instead of an exception.
		assertFalse(BusinessProcess.loadReleaseJar(jar.getPath() + ".missing").isSuccessful());
	}
}
