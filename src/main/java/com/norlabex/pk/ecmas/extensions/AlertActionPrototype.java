package com.norlabex.pk.ecmas.extensions;

import java.util.Arrays;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.AlertAction;
import com.norlabex.common.bpd.base.ExcludeTarget;
import com.norlabex.common.bpd.base.IncludeTarget;
import com.norlabex.common.bpd.base.JavascriptFunction;
import com.norlabex.common.bpd.base.TargetSet;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

public class AlertActionPrototype extends TypeDefinitionPrototype {
	
	private static final long serialVersionUID = -935352255161882959L;

	public AlertActionPrototype(Evaluator evaluator) {
		super(evaluator);
	}
	
	public AlertActionPrototype(AlertActionConstructor constructor, ESObject prototype, Evaluator evaluator) {
		super(constructor, prototype, evaluator);
	}
	
	@Override
	public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash,
			ESValue[] arguments) throws EcmaScriptException {
		ESValue retVal = null;
		// The cheap hash test runs before the string compare. Names that match none of these four
		// go to the superclass.
		if (hash == AlertAction.esIMsetExcludesHash && functionName.equals("setExcludes")) {
			setExcludes(arguments);
		} else if (hash == AlertAction.esIMsetIncludesHash && functionName.equals("setIncludes")) {
			setIncludes(arguments);
		} else if (hash == AlertAction.esIMgetExcludesHash && functionName.equals("getExcludes")) {
			retVal = getExcludes();
		} else if (hash == AlertAction.esIMgetIncludesHash && functionName.equals("getIncludes")) {
			retVal = getIncludes();
		} else {
			retVal = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);
		}
		
		return retVal;
	}


	/**
	 * Returns the names of the EXCLUDEs defined for this AlertAction 
	 */
	private ESValue getExcludes() throws EcmaScriptException {
		AlertAction alert = (AlertAction)getTypeDefinition();
		TargetSet ts = alert.getTargetSet();
		
		ListDefinitionPrototype list = (ListDefinitionPrototype)((GtEvaluator)getEvaluator()).newGTList();
		
		// Excludes live in the omittings and includes in the targetss. Each name is read back from
		// the JavascriptFunction text that the setters store.
		ExcludeTarget[] ets = ts.getOmittings();
		for (int i = 0; i < ets.length; i++) {
			list.add(new ESString(ets[i].getTargetName().getText()));
		}
		
		return list;
	}
	
	/**
	 * Returns the names of the INCLUDEs defined for this AlertAction 
	 */
	private ESValue getIncludes() throws EcmaScriptException {
		AlertAction alert = (AlertAction)getTypeDefinition();
		TargetSet ts = alert.getTargetSet();
		
		ListDefinitionPrototype list = (ListDefinitionPrototype)((GtEvaluator)getEvaluator()).newGTList();
		
		IncludeTarget[] its = ts.getTargetss();
		for (int i = 0; i < its.length; i++) {
			list.add(new ESString(its[i].getTargetName().getText()));
		}
		
		return list;
	}
	
	/**
	 * Sets the names of the INCLUDEs defined for this AlertAction 
	 */
	private void setIncludes(ESValue[] arguments) {
		String errorMsg = "setIncludes() in class AlertAction expects a GTList of Strings";
		AlertAction alert = (AlertAction)getTypeDefinition();
		
		// With no arguments this does nothing. A first argument that is not a GTList only logs an
		// error; nothing is thrown to the script.
		if (arguments.length > 0) {
			if (arguments[0] instanceof ListDefinitionPrototype) {
				ListDefinitionPrototype list = (ListDefinitionPrototype)arguments[0];
				TargetSet ts = alert.getTargetSet();
				Object obj = null;
				// The array has one slot per list item. Only string items are kept, and it is stored
				// into the TargetSet after the loop, so an empty list clears the includes.
				IncludeTarget[] includes = new IncludeTarget[list.size()];
				int count = 0;
				for (int i = 0; i < list.size(); i++) {
					obj = list.getItem(i);
					if (obj instanceof ESString) {
						//save the string in a JavascriptFunction and set it for the target
						ESString s_obj = (ESString)obj;
						JavascriptFunction jsf = new JavascriptFunction();
						jsf.setText(s_obj.toString());
						IncludeTarget inc = new IncludeTarget();
						inc.setTargetName(jsf);
						includes[count++] = inc;
					} else {
						// A non-string item is logged and its slot is not filled.
						ShipsLog.out.asError(errorMsg);
					}
				}
				ts.setTargetss(Arrays.copyOf(includes, count));
			} else {
				ShipsLog.out.asError(errorMsg);
			}
		} 
		
	}
	
	/**
	 * Sets the names of the EXCLUDEs defined for this AlertAction 
	 */
	private void setExcludes(ESValue[] arguments) {
		String errorMsg = "setExcludes() in class AlertAction expects a GTList of Strings";
		AlertAction alert = (AlertAction)getTypeDefinition();
		
		// Same rules as setIncludes: no arguments does nothing, and a wrong argument type is only
		// logged.
		if (arguments.length > 0) {
			if (arguments[0] instanceof ListDefinitionPrototype) {
				ListDefinitionPrototype list = (ListDefinitionPrototype)arguments[0];
				TargetSet ts = alert.getTargetSet();
				Object obj = null;
				// Only string items are kept, and it is stored after the loop, so an empty list
				// clears the excludes.
				ExcludeTarget[] excludes = new ExcludeTarget[list.size()];
				int count = 0;
				for (int i = 0; i < list.size(); i++) {
					obj = list.getItem(i);
					if (obj instanceof ESString) {
						//save the string in a JavascriptFunction and set it for the target
						ESString s_obj = (ESString)obj;
						JavascriptFunction jsf = new JavascriptFunction();
						jsf.setText(s_obj.toString());
						ExcludeTarget exc = new ExcludeTarget();
						exc.setTargetName(jsf);
						excludes[count++] = exc;
					} else {
						ShipsLog.out.asError(errorMsg);
					}
				}
				ts.setOmittings(Arrays.copyOf(excludes, count));
			} else {
				ShipsLog.out.asError(errorMsg);
			}
		} 
	}
	
}
