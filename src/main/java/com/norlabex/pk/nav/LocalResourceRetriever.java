package com.norlabex.pk.nav;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.xml.sax.InputSource;

/**
 * This class implements a temporary ResourceRetriever used to locate Process definitions
 * Used within the command line interface to Kernel where there is no server-based callout defined 
 */
public class LocalResourceRetriever implements ResourceRetriever {
	/**
	 * Opens the named resource from the test user space.
	 */
	public InputSource getInputSource(String resourceURLString) {
		
		// A null resource name gives null rather than an InputSource.
		if (resourceURLString == null) {
			return null;
		}
		
		// The test.userspace system property overrides the default path. A relative path resolves
		// against the working directory.
		String testUserspaceAddress = System.getProperty("test.userspace", "../GT-X7_RF/GTX_UserSpace/testUserSpaceFilled");
		
		// we suppose applications are in the Resources/Kernel folder
		String filename = testUserspaceAddress +
			"/Resources/Kernel/" + resourceURLString;
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return new InputSource(fis);
	}

}
