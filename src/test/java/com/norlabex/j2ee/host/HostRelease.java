package com.norlabex.j2ee.host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * What the host-level tests share: the release jar a test writes its definitions into, and the
 * host started on a free port of this machine.
 */
public class HostRelease
{
	/** Opens the jar of the release, which exports the one module. */
	public static JarOutputStream open(File jar, String release, String module) throws IOException
	{
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("ExportedRelease", release);
		manifest.getMainAttributes().putValue("CreationDate", "2024-01-01");
		manifest.getMainAttributes().putValue("ReleasedModules", module);
		return new JarOutputStream(new FileOutputStream(jar), manifest);
	}

	public static void add(JarOutputStream out, String path, String xml) throws IOException
	{
		out.putNextEntry(new JarEntry(path));
		out.write(xml.getBytes(StandardCharsets.UTF_8));
		out.closeEntry();
	}

	/**
	 * Starts a command-line program in a VM of its own that runs the served ORB on Java 17 and, given
	 * the host, reaches its beans as the README says (TomEE's remote EJB endpoint); its output and
	 * errors are merged.
	 */
	public static Process launch(EmbeddedHost host, String mainClass, String... args) throws IOException
	{
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				"-Dorg.glassfish.gmbal.no.multipleUpperBoundsException=true"));
		if (host != null)
		{
			command.addAll(Arrays.asList("-Djava.naming.factory.initial=org.apache.openejb.client.RemoteInitialContextFactory",
					"-Djava.naming.provider.url=http://localhost:" + host.getHttpPort() + "/tomee/ejb",
					"-Djavax.rmi.CORBA.PortableRemoteObjectClass=standin.rmi.InVmPortableRemoteObject"));
		}
		command.add(mainClass);
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	/** Starts the host on a free port. */
	public static EmbeddedHost start() throws Exception
	{
		int port;
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		return EmbeddedHost.start(new File("."), port);
	}
}
