package com.norlabex.repository;

import java.util.List;

/**
 * A store of definitions addressed by repository paths ("/a/b" is a package, "/a/b/C.xml" an
 * object).
 */
public interface IRepository {

	/**
	 * The packages and objects directly under a package.
	 *
	 * @throws GTRepositoryException when there is no package at the address
	 */
	List<RepositoryEntry> getListing(String address) throws GTRepositoryException;

	/**
	 * The node at an address.
	 *
	 * @throws GTRepositoryException when there is nothing at the address
	 */
	IRepositoryObject getObject(String address) throws GTRepositoryException;

	/**
	 * The bytes of the object at an address.
	 *
	 * @throws GTRepositoryException when there is no object at the address
	 */
	byte[] getContent(String address) throws GTRepositoryException;

	/**
	 * Ends the use of this repository instance.
	 */
	void logout();
}
