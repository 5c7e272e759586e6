package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;

/**
 * Capability required of execution scope objects
 */
public interface IExecutionScope {
	/**
	 * get the current scope, TypeDefinitionConstructor objects
	 * will return something, Instances return null
	 *
	 * @return the current scope object
	 */
	public TypeDefinitionConstructor getConstructor();

	/**
	 * returns the prototype for this scope, useful
	 * if there is a constructor (class level).
	 *
	 */
	public ESObject getPrototype();

	/**
	 * get the object scope
	 *
	 */
	public ESObject getObject();
}
