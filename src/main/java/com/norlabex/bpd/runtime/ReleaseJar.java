package com.norlabex.bpd.runtime;

import com.norlabex.repository.IRepositoryObject;
import com.norlabex.repository.PackageRepositoryObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * The contents of a release jar held in memory: its manifest attributes and its files as a
 * repository tree. A file "a/b/C.xml" is the object C in package a.b; a folder "a/b/C/" next to it
 * holds the nested parts of C (procedures, inner types).
 */
public class ReleaseJar {

	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private final String location;
	private final PackageRepositoryObject root = new PackageRepositoryObject("");
	private String releaseName = "";
	private String creationDate = "";
	private String description = "";
	private String modules = "";

	ReleaseJar(String location) throws IOException {
		this.location = location;
		JarFile jar = new JarFile(location);
		try {
			Manifest manifest = jar.getManifest();
			if (manifest != null) {
				Attributes attributes = manifest.getMainAttributes();
				releaseName = valueOf(attributes.getValue("ExportedRelease"));
				creationDate = valueOf(attributes.getValue("CreationDate"));
				description = valueOf(attributes.getValue("ExportedReleaseDescription"));
				modules = valueOf(attributes.getValue("ReleasedModules"));
			}
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				String name = entry.getName();
				if (entry.isDirectory() || name.toUpperCase().startsWith("META-INF/")) {
					continue;
				}
				InputStream in = jar.getInputStream(entry);
				try {
					files.put(name, readAll(in));
				} finally {
					in.close();
				}
				addToTree(name);
			}
		} finally {
			jar.close();
		}
	}

	private static String valueOf(String value) {
		return value == null ? "" : value;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	private void addToTree(String path) {
		String[] parts = path.split("/");
		PackageRepositoryObject current = root;
		for (int i = 0; i < parts.length - 1; i++) {
			IRepositoryObject child = current.getChild(parts[i], "");
			if (!(child instanceof PackageRepositoryObject)) {
				child = new PackageRepositoryObject(parts[i]);
				current.addChild(child);
			}
			current = (PackageRepositoryObject) child;
		}
		String file = parts[parts.length - 1];
		int dot = file.lastIndexOf('.');
		String name = dot > 0 ? file.substring(0, dot) : file;
		String extension = dot > 0 ? file.substring(dot + 1) : "";
		current.addChild(new FileObject(path, name, extension));
	}

	/**
	 * The node at a repository path such as "/a/b", "a/b/C.xml" or "/"; null when there is none.
	 * The folder holding the nested parts of an object is reached through the object's name.
	 */
	public IRepositoryObject get(String path) {
		String trimmed = path == null ? "" : path;
		while (trimmed.startsWith("/")) {
			trimmed = trimmed.substring(1);
		}
		if (trimmed.length() == 0) {
			return root;
		}
		String[] parts = trimmed.split("/");
		IRepositoryObject current = root;
		for (int i = 0; i < parts.length && current != null; i++) {
			IRepositoryObject next = null;
			for (IRepositoryObject child : current.getChildren()) {
				String fileName = child.getExtension().length() > 0 ? child.getName() + "." + child.getExtension() : child.getName();
				if (fileName.equals(parts[i]) && (next == null || child instanceof PackageRepositoryObject)) {
					next = child;
				} else if (next == null && child.getName().equals(parts[i]) && i == parts.length - 1) {
					next = child;
				}
			}
			current = next;
		}
		return current;
	}

	/**
	 * The bytes of the file at a path such as "a/b/C.xml", or null.
	 */
	synchronized byte[] getFile(String path) {
		return files.get(trim(path));
	}

	private static String trim(String path) {
		String trimmed = path;
		while (trimmed.startsWith("/")) {
			trimmed = trimmed.substring(1);
		}
		return trimmed;
	}

	/**
	 * Reads again from the jar the file at a path ("/a/b/C.xml") and the nested parts in the folder
	 * of the same name ("a/b/C/"), as a hot update announces them changed.
	 */
	synchronized void reread(String path) throws IOException {
		String file = trim(path);
		String folder = (file.endsWith(".xml") ? file.substring(0, file.length() - 4) : file) + "/";
		JarFile jar = new JarFile(location);
		try {
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				String name = entry.getName();
				if (!entry.isDirectory() && (name.equals(file) || name.startsWith(folder))) {
					InputStream in = jar.getInputStream(entry);
					try {
						if (files.put(name, readAll(in)) == null) {
							addToTree(name);
						}
					} finally {
						in.close();
					}
				}
			}
		} finally {
			jar.close();
		}
	}

	/**
	 * The paths of every file in the jar but its manifest, in jar order.
	 */
	synchronized List<String> getFileNames() {
		return new ArrayList<String>(files.keySet());
	}

	String getReleaseName() {
		return releaseName;
	}

	String getCreationDate() {
		return creationDate;
	}

	String getDescription() {
		return description;
	}

	String getModules() {
		return modules;
	}

	/**
	 * A file of the jar. Its type is the element name of the definition it holds.
	 */
	private class FileObject implements IRepositoryObject {
		private final String path;
		private final String name;
		private final String extension;

		FileObject(String path, String name, String extension) {
			this.path = path;
			this.name = name;
			this.extension = extension;
		}

		public String getName() {
			return name;
		}

		public String getExtension() {
			return extension;
		}

		public String getTypename() {
			if (!"xml".equalsIgnoreCase(extension)) {
				return extension;
			}
			String type = IncrementalLoader.getDefinitionElementName(getFile(path));
			return type == null ? extension : type;
		}

		/**
		 * The nested parts of this object: the children of the folder of the same name.
		 */
		public List<IRepositoryObject> getChildren() {
			int slash = path.lastIndexOf('/');
			String folder = (slash >= 0 ? path.substring(0, slash + 1) : "") + name;
			IRepositoryObject nested = get(folder);
			if (nested instanceof PackageRepositoryObject) {
				return nested.getChildren();
			}
			return new ArrayList<IRepositoryObject>();
		}
	}
}
