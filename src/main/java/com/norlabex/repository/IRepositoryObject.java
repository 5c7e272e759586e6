package com.norlabex.repository;

import java.util.List;

/**
 * A node of a repository tree: a package (folder) or an object file such as "C.xml".
 */
public interface IRepositoryObject {

	/** The name without extension, "C" for "C.xml". */
	String getName();

	/** The kind of object: the element name of the definition in it, or "Package". */
	String getTypename();

	/** The file extension without the dot; "" for a package. */
	String getExtension();

	/** The nodes under this one; empty when there are none. */
	List<IRepositoryObject> getChildren();
}
