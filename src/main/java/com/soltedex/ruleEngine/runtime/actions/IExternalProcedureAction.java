package com.soltedex.ruleEngine.runtime.actions;

import com.soltedex.ruleEngine.runtime.actions.params.IExternalProcedureActionParameter;
import com.soltedex.ruleEngine.runtime.actions.params.IImmediateActionParameters;

/**
 * Runs a process, or a procedure of an object definition, of the process
 * kernel.
 */
public interface IExternalProcedureAction extends IAction<IImmediateActionParameters>
{
	public IExternalProcedureActionParameter invokeProcess(String fullPathToAProcess, String ouputDataType,
		IExternalProcedureActionParameter... arguments);

	public IExternalProcedureActionParameter invokeProcedure(String fullPathToAObjectDefinitionName,
		String procedureName, String ouputDataType, IExternalProcedureActionParameter... arguments);
}
