package com.norlabex.pk.tpl.interfaces;

import FESI.Exceptions.EcmaScriptException;

/**
 * Interface for special method of finding procedures.
 */
public interface IProcedureFinder
{
	/**
	* Find a tpl-defined procedure.  Optional feature.  Implementations
	* that do not support this method should return null.
	*/
	public ITplProcedure findProcedure( String name, ITplContext context) throws EcmaScriptException;

	/**
	* Find a tpl-defined procedure in an external script file.
	* Optional feature.  Implementations
	* that do not support this method should return null.
	*/
	public ITplProcedure findProcedureInScript( String scriptName, String name, ITplContext context) throws EcmaScriptException;
	
	
	/**
	 * Find a broker-served procedure.  Optional feature.  Implementations
	 * that do not support this method should return null.
	 */
	public ITplProcedure findServiceObjectProcedure(String resourceName, String name, ITplContext context) 
	throws EcmaScriptException;

/**
 * Find a stored procedure.  Optional feature.  Implementations
 * that do not support this method should return null.
 */
public ITplProcedure findStoredProcedure(String databaseName, String name, ITplContext context) 
throws EcmaScriptException;

/**
 * Find a procedure for an activex-like object.  Optional feature, that may not be implemented
 * by all implementations of this interface.
 */
public ITplProcedure findActiveXProcedure(String dllName, String objectName, String procedureName, ITplContext context)
throws EcmaScriptException;
}
