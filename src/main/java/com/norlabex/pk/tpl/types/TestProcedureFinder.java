/*
 * Procedure finder stub for tests. Each lookup except the component one records the script and
 * procedure names it was asked for, then returns a procedure preset by a setter. Plain and
 * in-script lookups share one preset. Service-object and stored-procedure lookups have their own
 * presets and also set a flag showing that path was taken. The component lookup records nothing
 * and returns null, and presets start null, so a lookup made before its setter is called returns
 * null.
 */
package com.norlabex.pk.tpl.types;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.tpl.interfaces.IProcedureFinder;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.interfaces.ITplProcedure;

/**
 * Simple implementation of {@link IProcedureFinder} for use in testing other
 * components.
 */
public class TestProcedureFinder implements IProcedureFinder
{

	private ITplProcedure m_procedure;
	/**
	 * Public so tests can check the last lookup; each recording lookup overwrites both fields.
	 */
	public String m_procedureSought;
	public String m_scriptSought;
	public boolean m_forServiceObject = false;

	private ITplProcedure m_sOprocedure;

	private ITplProcedure m_spProcedure;

	public boolean m_forStoredProcedure = false;

	/**
	 * Finds procedure set by  {@link #setReturnProcedure(ITplProcedure)}.
	 */
	public ITplProcedure findProcedure(String procedureName, ITplContext context)
	{
		// The script is recorded as null for a bare procedure name.
		setAttrs(null, procedureName);
		return (m_procedure);
	}

	public void setReturnProcedure(ITplProcedure procedure)
	{
		m_procedure = procedure;
	}

	public void setServiceObjectReturnProcedure(ITplProcedure procedure)
	{
		m_sOprocedure = procedure;
	}

	public void setStoredProcedureReturnProcedure(ITplProcedure procedure)
	{
		m_spProcedure = procedure;
	}
	/**
	 * Finds procedure set by  {@link #setReturnProcedure(ITplProcedure)}.
	 * Records the scriptName and procedureName passed to the finder.
	 *@see com.norlabex.pk.tpl.interfaces.IProcedureFinder#findProcedureInScript(java.lang.String,
	 * java.lang.String, com.norlabex.pk.tpl.interfaces.ITplContext)
	 */
	public ITplProcedure findProcedureInScript(String scriptName, String procedureName, ITplContext context)
			throws EcmaScriptException
	{
		setAttrs(scriptName, procedureName);
		return (m_procedure);
	}

	public ITplProcedure findServiceObjectProcedure(String scriptName, String procedureName, ITplContext context)
			throws EcmaScriptException
	{
		setAttrs(scriptName, procedureName);
		// The flag stays true once set; nothing here resets it.
		m_forServiceObject = true;

		return m_sOprocedure;
	}

	private void setAttrs(String scriptName, String procedureName)
	{
		m_scriptSought = scriptName;
		m_procedureSought = procedureName;
	}

	public ITplProcedure findStoredProcedure(String scriptName, String procedureName, ITplContext context)
			throws EcmaScriptException
	{
		setAttrs(scriptName, procedureName);
		// Like the service-object flag, this is never cleared by later lookups.
		m_forStoredProcedure = true;

		return m_spProcedure;
	}

	/**
	 * Mock activex procedure find not supported.
	 *@see com.norlabex.pk.tpl.interfaces.IProcedureFinder#findActiveXProcedure(java.lang.String,
	 * java.lang.String, java.lang.String, com.norlabex.pk.tpl.interfaces.ITplContext)
	 */
	public ITplProcedure findActiveXProcedure(String formName, String componentName, String methodName, ITplContext context) throws EcmaScriptException
	{
		// Leaves the recorded names and flags untouched.
		return null;
	}

}
