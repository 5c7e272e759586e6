package com.norlabex.j2ee.host;

import com.norlabex.j2ee.comms.initialisation.BusinessProcessInitialiserFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.tomee.embedded.Configuration;
import org.apache.tomee.embedded.Container;

/**
 * Runs the platform in an embedded Apache TomEE. The enterprise application cRE (the EJB modules
 * GTXEJB and GTXEJBstateless, and the web module GTConnect.war at /GTConnect) is assembled from
 * src/main/application and src/main/webapp into target/cRE and deployed; its classes come from the
 * class path. The beans are then bound under the java:global/cRE/... names the code looks up.
 * <p>
 * Usage: <code>EmbeddedHost [httpPort]</code> (default 9080), run from the project directory. TomEE's
 * own settings are read from tomee-embedded.properties (in that directory or on the class path) or
 * from the file the system property tomee.embedded.configuration names.
 */
public final class EmbeddedHost
{
	/** The name of the enterprise application. */
	public static final String APPLICATION_NAME = "cRE";

	private final Container container;

	private final int httpPort;

	private EmbeddedHost(Container container, int httpPort)
	{
		this.container = container;
		this.httpPort = httpPort;
	}

	/**
	 * Starts the host and deploys the application.
	 *
	 * @param projectDir the directory holding src/main/application and src/main/webapp
	 * @param httpPort the HTTP port to listen on
	 * @return the running host
	 * @throws Exception if the host cannot start or the application cannot be deployed
	 */
	public static EmbeddedHost start(File projectDir, int httpPort) throws Exception
	{
		// The session controller hands its own objects (listeners, callbacks, client interfaces)
		// to the process engine through its remote interface; in one VM they are passed as they
		// are rather than copied.
		setDefault("openejb.localcopy", "false");
		// Code outside the web module (a batch main, a test) looks the beans up by their global
		// names with a plain InitialContext.
		setDefault("java.naming.factory.initial", "org.apache.openejb.core.OpenEJBInitialContextFactory");
		// The objects the controller exports to the engine through javax.rmi.PortableRemoteObject
		// stay in this VM; the in-VM stand-in (stubs/standin/rmi) serves export and narrow.
		setDefault("javax.rmi.CORBA.PortableRemoteObjectClass", "standin.rmi.InVmPortableRemoteObject");
		// The ORB that reaches a COS naming service (the session ID generator's) runs on Java 17
		// only with its management library told to pass over what it can't describe.
		setDefault("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");

		// the htmlparser jar's manifest names two jars that are not there; the web module's jar
		// scan skips them
		setDefault("tomcat.util.scan.StandardJarScanFilter.jarsToSkip", "sax-2.0.1.jar,htmllexer-2.1.jar");

		File application = assemble(projectDir);

		Configuration configuration = new Configuration();
		// TomEE's own settings where they are given, for example an HTTPS port beside the HTTP
		// one (ssl=true, https=PORT, keystoreFile, keystorePass, keystoreType)
		String settings = System.getProperty("tomee.embedded.configuration", "tomee-embedded.properties");
		if (new File(settings).isFile() || Thread.currentThread().getContextClassLoader().getResource(settings) != null)
		{
			configuration.loadFrom(settings);
			// a relative key store counts from the folder the host starts in, as the settings do,
			// not from TomEE's own base folder
			if (configuration.getKeystoreFile() != null)
			{
				configuration.setKeystoreFile(new File(configuration.getKeystoreFile()).getAbsolutePath());
			}
		}
		configuration.setHttpPort(httpPort);
		// the beans' remote view over HTTP (/tomee/ejb), for the command-line programs that build
		// session controllers outside the host
		configuration.withEjbRemote(true);
		configuration.setStopPort(0);
		Container container = new Container(configuration);
		container.deploy(APPLICATION_NAME, application);
		return new EmbeddedHost(container, httpPort);
	}

	/**
	 * Copies the application descriptors and the web module into target/cRE, replacing what an
	 * earlier start left there.
	 */
	static File assemble(File projectDir) throws IOException
	{
		Path application = projectDir.toPath().resolve("target").resolve(APPLICATION_NAME);
		if (Files.exists(application))
		{
			try (Stream<Path> paths = Files.walk(application))
			{
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		copy(projectDir.toPath().resolve("src/main/application"), application);
		copy(projectDir.toPath().resolve("src/main/webapp"), application.resolve("GTConnect.war"));
		return application.toFile();
	}

	private static void copy(final Path from, final Path to) throws IOException
	{
		Files.walkFileTree(from, new SimpleFileVisitor<Path>()
		{
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException
			{
				Files.createDirectories(to.resolve(from.relativize(dir).toString()));
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
			{
				Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
				return FileVisitResult.CONTINUE;
			}
		});
	}

	private static void setDefault(String name, String value)
	{
		if (System.getProperty(name) == null)
		{
			System.setProperty(name, value);
		}
	}

	public int getHttpPort()
	{
		return httpPort;
	}

	/**
	 * Undeploys the application and stops the host.
	 */
	public void stop() throws Exception
	{
		container.stop();
		// the releases of the stopped application go with it: a host started again in this VM
		// loads its own list, and what waits for a release waits for that list
		BusinessProcessInitialiserFactory.setInitialiser(null);
	}

	public static void main(String[] args) throws Exception
	{
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 9080;
		EmbeddedHost host = start(new File("."), httpPort);
		System.out.println("cRE is running: http://localhost:" + host.getHttpPort() + "/GTConnect/HttpAcceptor/");
		host.container.await();
	}
}
