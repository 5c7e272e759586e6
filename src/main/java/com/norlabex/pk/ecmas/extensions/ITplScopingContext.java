package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.TypeDefinition;

/**
 * getProperty and putProperty take a hash alongside the name. Elsewhere in this package that hash
 * is the name's hashCode(), so implementations may rely on the two agreeing.
 */
public interface ITplScopingContext {
	/**
	 * Calls a procedure
	 * 
	 * @param theAction - the type of the call requested
	 * @param c - procedure to execute
	 * @param arguments - arguments to pass
	 * 
	 * @return the result of execution of an ES procedure
	 */
	ESValue callProcedure(int theAction, Procedure c, ESValue[] arguments) throws EcmaScriptException; 
	
	/**
	 * Returns the attached type definition
	 * 
	 * @return the type definition
	 */
	TypeDefinition getTypeDefinition();

	/**
	 * Gets a property from the parent scoping context
	 * 
	 * @param propertyName the name of the property to get
	 * 
	 * @return the value
	 */
	ESValue getProperty(String propertyName, int hash) throws EcmaScriptException;
	
	/**
	 * Returns an identifiable name for this scope, useful for error reporting
	 */
	String getIdentifiableName();
	
	/**
	 * Puts a property for the parent scoping context
	 * 
	 * @param propertyName the name of the property to set
	 * @param value the value to set
	 */
	void putProperty(String propertyName, ESValue value, int hash) throws EcmaScriptException;
}
