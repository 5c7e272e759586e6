package com.norlabex.j2ee.host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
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
