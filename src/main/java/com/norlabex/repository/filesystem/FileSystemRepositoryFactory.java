/*
 * Serves a repository from a folder on disk. configure checks the base-path option and keeps the
 * folder, and each newInstance passes that folder to a new FileSystemRepository. Every call there
 * resolves its address through file(), which keeps the address inside the base folder and requires
 * it to exist, and then builds nodes on demand with toObject. Nothing is cached, so each listing
 * reads the disk again.
 */
package com.norlabex.repository.filesystem;

import com.norlabex.bpd.runtime.IncrementalLoader;
import com.norlabex.common.util.properties.JavaPropertyProvider;
import com.norlabex.repository.GTRepositoryException;
import com.norlabex.repository.IRepository;
import com.norlabex.repository.IRepositoryFactory;
import com.norlabex.repository.IRepositoryObject;
import com.norlabex.repository.PackageRepositoryObject;
import com.norlabex.repository.RepositoryEntry;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A repository in a folder of the file system: sub-folders are packages and files are objects.
 * The folder is the option repository.filesystem.base.path.
 */
public class FileSystemRepositoryFactory implements IRepositoryFactory {

	public static final String BASE_PATH = "repository.filesystem.base.path";

	/**
	 * Used until configure succeeds, so a newInstance made before then serves the working
	 * directory; a configure that fails leaves this value as it was.
	 */
	private File basePath = new File(".");

	public void configureLogging(String logDirectory, String fileName, String threshold) {
	}

	public void configure(JavaPropertyProvider properties) throws GTRepositoryException {
		String path = properties.getProperty(BASE_PATH);
		if (path == null || path.length() == 0) {
			throw new GTRepositoryException("No " + BASE_PATH + " configured");
		}
		File folder = new File(path);
		if (!folder.isDirectory()) {
			throw new GTRepositoryException("Repository folder " + path + " does not exist");
		}
		basePath = folder;
	}

	public IRepository newInstance() {
		return new FileSystemRepository(basePath);
	}

	public void shutdown() {
	}

	/**
	 * One use of the file-system repository.
	 */
	static class FileSystemRepository implements IRepository {
		private final File basePath;

		FileSystemRepository(File basePath) {
			this.basePath = basePath;
		}

		private File file(String address) throws GTRepositoryException {
			String relative = address == null ? "" : address;
			// Leading slashes are stripped so that the address resolves under basePath: "//a/b"
			// and "a/b" both name basePath/a/b.
			while (relative.startsWith("/")) {
				relative = relative.substring(1);
			}
			File file = new File(basePath, relative);
			try {
				// Comparing canonical paths rejects any address that resolves outside the base,
				// for example "/../x". Adding the separator to the prefix stops a sibling folder
				// such as base2 from passing the prefix test for base.
				String base = basePath.getCanonicalPath();
				String canonical = file.getCanonicalPath();
				String prefix = base.endsWith(File.separator) ? base : base + File.separator;
				if (!canonical.equals(base) && !canonical.startsWith(prefix)) {
					throw new GTRepositoryException("Address " + address + " is outside the repository");
				}
			} catch (IOException e) {
				throw new GTRepositoryException("Cannot read " + address, e);
			}
			if (!file.exists()) {
				throw new GTRepositoryException("Nothing at " + address);
			}
			return file;
		}

		public List<RepositoryEntry> getListing(String address) throws GTRepositoryException {
			File folder = file(address);
			if (!folder.isDirectory()) {
				throw new GTRepositoryException(address + " is not a package");
			}
			List<RepositoryEntry> listing = new ArrayList<RepositoryEntry>();
			for (IRepositoryObject child : toObject(folder).getChildren()) {
				// Lock and owner states are not tracked here, so all six flags are false and both
				// texts are empty.
				boolean isPackage = child instanceof PackageRepositoryObject;
				boolean hasChildren = !child.getChildren().isEmpty();
				listing.add(new RepositoryEntry(child.getName(), child.getTypename(), child.getExtension(), isPackage, hasChildren, false, false, false,
						false, false, false, "", ""));
			}
			return listing;
		}

		public IRepositoryObject getObject(String address) throws GTRepositoryException {
			return toObject(file(address));
		}

		public byte[] getContent(String address) throws GTRepositoryException {
			File file = file(address);
			try {
				return Files.readAllBytes(file.toPath());
			} catch (IOException e) {
				throw new GTRepositoryException("Cannot read " + address, e);
			}
		}

		public void logout() {
		}

		private IRepositoryObject toObject(final File file) {
			if (file.isDirectory()) {
				PackageRepositoryObject folder = new PackageRepositoryObject(file.getName());
				File[] files = file.listFiles();
				if (files != null) {
					Arrays.sort(files);
					for (File child : files) {
						// A folder that has a sibling of the same name plus ".xml" is skipped, so
						// folder C beside C.xml appears only as the children of the C.xml object.
						// Sorting first gives a listing ordered by name.
						if (!child.isDirectory() || !new File(file, child.getName() + ".xml").exists()) {
							folder.addChild(toObject(child));
						}
					}
				}
				return folder;
			}
			String fileName = file.getName();
			int dot = fileName.lastIndexOf('.');
			// The extension is the text after the last dot, so "a.b.xml" gives name "a.b" and
			// extension "xml". A name with no dot, or with only a leading dot such as ".x", keeps
			// the whole name and an empty extension.
			final String name = dot > 0 ? fileName.substring(0, dot) : fileName;
			final String extension = dot > 0 ? fileName.substring(dot + 1) : "";
			return new IRepositoryObject() {
				public String getName() {
					return name;
				}

				public String getTypename() {
					// Read fresh on each call. An XML file that fails to read, or for which the
					// loader returns null, falls back to its extension as its type.
					String type = null;
					if ("xml".equalsIgnoreCase(extension)) {
						try {
							type = IncrementalLoader.getDefinitionElementName(Files.readAllBytes(file.toPath()));
						} catch (IOException e) {
							// read as a file of no definition: its type is its extension
						}
					}
					return type == null ? extension : type;
				}

				public String getExtension() {
					return extension;
				}

				public List<IRepositoryObject> getChildren() {
					// The nested folder is the sibling named like this object without its
					// extension, which is the same folder that toObject skips in the parent
					// listing.
					File nested = new File(file.getParentFile(), name);
					return nested.isDirectory() ? toObject(nested).getChildren() : new ArrayList<IRepositoryObject>();
				}
			};
		}
	}
}
