package com.norlabex.common.util.testing;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.jmock.MockObjectTestCase;

/**
 * A test case with a directory of its own, removed after the test.
 */
public abstract class FileSystemTestCase extends MockObjectTestCase {

	private File baseDirectory;

	/** @return the absolute path of the relative path inside the test's directory */
	protected String getQualifiedDirectory(String relativePath) {
		if (baseDirectory == null) {
			try {
				baseDirectory = Files.createTempDirectory(getClass().getSimpleName()).toFile();
			} catch (IOException e) {
				throw new IllegalStateException("Cannot create a test directory", e);
			}
		}
		return new File(baseDirectory, relativePath).getAbsolutePath();
	}

	protected void tearDown() throws Exception {
		if (baseDirectory != null) {
			delete(baseDirectory);
			baseDirectory = null;
		}
		super.tearDown();
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
