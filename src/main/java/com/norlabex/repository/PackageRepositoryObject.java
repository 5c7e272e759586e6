/*
 * Holds one package node of a repository tree, with a fixed name, the type name "Package" and an
 * empty extension; its children are kept in the order they are added, and getChildren returns that
 * same list.
 */
package com.norlabex.repository;

import java.util.ArrayList;
import java.util.List;

/**
 * A package (a folder) of a repository tree.
 */
public class PackageRepositoryObject implements IRepositoryObject {

	private final String name;
	private final List<IRepositoryObject> children = new ArrayList<IRepositoryObject>();

	public PackageRepositoryObject(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getTypename() {
		return "Package";
	}

	public String getExtension() {
		return "";
	}

	public List<IRepositoryObject> getChildren() {
		return children;
	}

	/**
	 * The child of that name and extension, or null.
	 */
	public IRepositoryObject getChild(String childName, String extension) {
		// Scans the children in insertion order, and the first child that matches both name and
		// extension wins, so when there are duplicates the later ones are never returned.
		for (IRepositoryObject child : children) {
			if (child.getName().equals(childName) && child.getExtension().equals(extension)) {
				return child;
			}
		}
		return null;
	}

	public void addChild(IRepositoryObject child) {
		children.add(child);
	}
}
