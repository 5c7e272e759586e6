package com.norlabex.repository;

/**
 * One line of a repository listing: a package or an object, with whether it has children.
 */
public class RepositoryEntry {

	private final String name;
	private final String type;
	private final String extension;
	private final boolean isPackage;
	private final boolean hasChildren;

	/**
	 * The six flags and two strings after hasChildren carry repository states (such as locks and
	 * their owners) that the kernel does not read.
	 */
	public RepositoryEntry(String name, String type, String extension, boolean isPackage, boolean hasChildren, boolean state1, boolean state2,
			boolean state3, boolean state4, boolean state5, boolean state6, String stateText1, String stateText2) {
		this.name = name;
		this.type = type;
		this.extension = extension;
		this.isPackage = isPackage;
		this.hasChildren = hasChildren;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getExtension() {
		return extension;
	}

	public boolean isPackage() {
		return isPackage;
	}

	public boolean hasChildren() {
		return hasChildren;
	}
}
