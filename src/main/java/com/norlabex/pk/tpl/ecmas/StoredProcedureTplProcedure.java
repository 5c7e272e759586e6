/*
 * Runs a stored procedure from tiger lang by moving the call arguments into the instance variables
 * of a StoredProcedureObjectPrototype and invoking its script-level "execute" method. Arguments
 * are first passed to the inherited sortArguments and filterArguments, and the filtered values are
 * written to the prototype by position. After execution, the prototype's instance variables are
 * read back and handed to the inherited handleOutParameters together with the dictionary. The
 * value returned by execute reaches the caller through m_result, not through the String return
 * value.
 */
package com.norlabex.pk.tpl.ecmas;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.RemoteParameter;
import com.norlabex.common.bpd.base.StoredProcedure;
import com.norlabex.common.bpd.base.StoredProcedureObject;
import com.norlabex.common.bpd.base.StoredProcedureParameter;
import com.norlabex.pk.ecmas.extensions.jdbc.StoredProcedureObjectPrototype;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 * A {@link ITplProcedure} that represents a {@link StoredProcedure}.
 */
public class StoredProcedureTplProcedure extends ArgumentHandlingTplProcedure {
	/**
	 * Holds the stored procedure definition, and its instance variables carry parameter values
	 * into and out of the call, slot i matching parameter i.
	 */
	private StoredProcedureObjectPrototype spp;

	/**
	 * Create an instance of the class based on the {@link StoredProcedureObjectPrototype}
	 * representing the stored procedure.
	 * 
	 * @param spp the {@link StoredProcedureObjectPrototype} representing the {@link StoredProcedure}.
	 */
	public StoredProcedureTplProcedure(StoredProcedureObjectPrototype spp) {
		this.spp = spp;
	}

	/**
	 * When warguments is null, no instance variables are set and out parameters are skipped.
	 * Execute still runs on whatever values the prototype already holds. Always returns null.
	 */
	public String callProcedure(ITplContext context, ESValue[] warguments) throws TplException {
		try {
			StoredProcedure procedure = spp.getStoredProcedure();
			StoredProcedureParameter[] parameters = procedure.getParameters();
			ESValue[] filterArgs = warguments;
			if (warguments != null) {
				sortArguments(warguments, parameters);
				filterArgs = filterArguments(warguments, parameters, context);
				setInstanceVariables(filterArgs);
			}
			
			// Passes no arguments, because the inputs were already stored as instance variables by
			// setInstanceVariables above.
			ESValue returnValue = spp.callInstanceBuiltInMethod(null, spp, "execute", StoredProcedureObject.esIMexecuteHash, null);

			// Must run after execute so that the instance variables hold the values the procedure
			// wrote back.
			setOutParametersOnDictionary(context.getDictionary(), warguments, parameters);

			if(m_result != null) {
				m_result.setValue(returnValue);
			}

		} catch (EcmaScriptException ese) {
			throw new TplException(ese.toString());
		}
		return null;
	}

	private void setOutParametersOnDictionary(Dictionary dictionary, ESValue[] warguments, RemoteParameter[] parameters) throws TplException {
		if (parameters != null && warguments != null) {
			ESValue[] filterArgs = getInstanceFieldsFromPrototype(parameters);
			handleOutParameters(parameters, warguments, filterArgs, dictionary);
		}
	}

	/**
	 * Builds one slot per parameter, so the array length matches parameters even when fewer
	 * arguments were given.
	 */
	protected ESValue[] getInstanceFieldsFromPrototype(RemoteParameter[] parameters) {
		ESValue[] columnValues = new ESValue[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			columnValues[i] = spp.getInstanceVariableValue(i);
		}
		return columnValues;
	}

	/**
	 * Position i in filterArgs is written to slot i, so the filtered order must match the
	 * parameter order.
	 */
	private void setInstanceVariables(ESValue[] filterArgs) throws EcmaScriptException {
		for (int i = 0; i < filterArgs.length; i++) {
			spp.setInstanceVariableValue(i, filterArgs[i]);
		}
	}

	public String getName() {
		return spp.getTypeDefinition().getName();
	}

  /**
   * Identifies a parameter by its name.
   */
  protected String getRemoteParameterStringValue( RemoteParameter remotePar )
  {
    return remotePar.getName();
  }

}
