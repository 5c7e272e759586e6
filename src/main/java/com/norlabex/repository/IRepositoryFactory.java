package com.norlabex.repository;

import com.norlabex.common.util.properties.JavaPropertyProvider;

/**
 * Makes the repository instances of one kind of repository. The class is named by a property
 * (kernel.repository.factory, repository.remote.factory) and made with its no-argument
 * constructor.
 */
public interface IRepositoryFactory {

	void configureLogging(String logDirectory, String fileName, String threshold);

	void configure(JavaPropertyProvider properties) throws GTRepositoryException;

	IRepository newInstance();

	void shutdown() throws GTRepositoryException;
}
