package com.norlabex.pk.nav;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.SOAPMethodCall;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.dataAdapter.model.FunctionNode;

import java.util.Enumeration;

/**
 * Function reference for a SOAP method call node. Its field values are
 * passed to the function model as fields.
 */
public class SOAPMethodCallNodeReference extends ExecutableFunctionReference {

	private static final long serialVersionUID = -2760809382966635176L;

	public SOAPMethodCallNodeReference(SOAPMethodCall soapMethodCallNode, IEcmascriptProcess ownerProcess, IEcmascriptInterpreter interpreter) {
		super(soapMethodCallNode, ownerProcess, interpreter);
	}
	
	/**
	 * Adds every field value to the model as a field before the regular parameters are added.
	 * @see com.norlabex.pk.nav.ExecutableFunctionReference#addParametersToModel(com.norlabex.pk.ecmas.extensions.dataAdapter.model.FunctionNode)
	 */
	protected void addParametersToModel(FunctionNode model) throws EcmaScriptException {
		if(fieldValues != null) {
			Enumeration keys = fieldValues.keys();
			// Keys must be Strings and values ESValues, or the casts throw.
			if(keys != null){
				while(keys.hasMoreElements()){
					String key = (String)keys.nextElement();
					ESValue value = (ESValue)fieldValues.get(key);
					model.setField(key, value);
				}
			}
		}
		
		super.addParametersToModel(model);
	}
}
