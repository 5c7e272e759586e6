/*
 * Writes a folder a, holding a process definition file and a text file, under a temporary root and
 * configures the factory with that root as its base path. A RemoteRepositoryServer over the new
 * repository then answers a getListing message for /a. The reply types B by ProcessDefinition, the
 * element inside its PackageEntry, and notes by its extension, txt.
 */
package com.norlabex.repository.filesystem;

import static org.junit.Assert.assertEquals;

import com.norlabex.common.util.properties.JavaPropertyProvider;
import com.norlabex.repository.remote.RemoteRepositoryServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The remote repository servlet's server lists a folder of the file system: packages, and objects
 * typed by the element of the definition in them.
 */
public class FileSystemRepositoryFactoryTest
{
	/**
	 * The rule creates a fresh root before each test and removes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void listingTypesADefinitionByItsElementAndOtherFilesByExtension() throws Exception
	{
		File a = folder.newFolder("a");
		Files.write(new File(a, "B.xml").toPath(), "<PackageEntry><ProcessDefinition name=\"B\"/></PackageEntry>".getBytes("UTF-8"));
		Files.write(new File(a, "notes.txt").toPath(), "hello".getBytes("UTF-8"));
		Properties options = new Properties();
		options.setProperty(FileSystemRepositoryFactory.BASE_PATH, folder.getRoot().getPath());
		FileSystemRepositoryFactory factory = new FileSystemRepositoryFactory();
		factory.configure(new JavaPropertyProvider(options));

		RemoteRepositoryServer server = new RemoteRepositoryServer(factory.newInstance());
		// Neither file is a package or has children, so both entries carry false for those
		// attributes.
		assertEquals("<listing><entry name=\"B\" type=\"ProcessDefinition\" extension=\"xml\" package=\"false\" children=\"false\"/>"
				+ "<entry name=\"notes\" type=\"txt\" extension=\"txt\" package=\"false\" children=\"false\"/></listing>",
				server.processMessage("<getListing path=\"/a\"/>"));
	}
}
