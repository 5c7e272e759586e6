/*
 * Exposes to scripts an object with three functions on the rule engine runtime: execute,
 * registerRuleSet and unregisterRuleSet. Registering and unregistering pass straight through to
 * the runtime obtained from RuleEnginServiceProviderWrapper. execute converts a script list of
 * facts with GTRuleEngineHelper and places them in a fresh InternalDataStore. It then runs the
 * named rule set, copies the runtime's error strings into the script error list, and returns a new
 * script list. That list holds the parameter JSON of each resulting action. Calls on a receiver of
 * another type fail with a TypeError.
 */
package com.norlabex.pk.ecmas.extensions.ruleEngine;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.DataGraphCallableObjectPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.util.ArgumentConvert;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.soltedex.ruleEngine.bridge.RuleEnginServiceProviderWrapper;
import com.soltedex.ruleEngine.runtime.IActionList;
import com.soltedex.ruleEngine.runtime.IRuleEngineRuntime;
import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.actions.IActionProcessorAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.impl.InternalDataStore;
import com.soltedex.ruleEngine.runtime.actions.params.IActionProcessorActionParameters;

import java.util.ArrayList;
import java.util.List;

public class GTRuleEngineRuntimePrototype extends DataGraphCallableObjectPrototype{
	private static final long serialVersionUID = 1L;

	// Name of the class
	private static final String esClassname = "GTRuleEngineRuntime".intern();

	public GTRuleEngineRuntimePrototype(final ESObject prototype, final Evaluator evaluator)
			throws EcmaScriptException {
		super(prototype, evaluator);

		registerFuntions(prototype, evaluator);
	}

	@Override
	public String getIdentifiableName() {
		return esClassname;
	}

	/**
	 * GTRuleEngineRuntime construction
	 * 
	 * @param evaluator
	 * @param prototype
	 * @return GTRuleEngineRuntimePrototype
	 * @throws EcmaScriptException
	 */
	public static ESValue constructInstance(final GtEvaluator evaluator, final ESObject prototype)
			throws EcmaScriptException {
		return (new GTRuleEngineRuntimePrototype(prototype, evaluator));
	}

	/**
	 * Checks the receiver and forwards to a typed callFunction, so subclasses can reach this
	 * class's private methods.
	 */
	private static abstract class GTRuleEngineRuntimeFunctionObject
			extends BuiltinFunctionObject {
		private static final long serialVersionUID = 1L;

		protected GTRuleEngineRuntimeFunctionObject(
				final ESObject functionPrototype,
				final Evaluator evaluator, final String functionName,
				final int length) {
			super(functionPrototype, evaluator, functionName, length);
		}

		@Override
		public ESValue callFunction(final ESObject thisObject,
				final ESValue[] arguments) throws EcmaScriptException {

			if (thisObject instanceof GTRuleEngineRuntimePrototype) {
				return callFunction(
						(GTRuleEngineRuntimePrototype) thisObject,
						arguments);

			} else {
				throw new TypeError("Function " + this.getFunctionName()
				+ " can only be called on a GTRuleEngineRuntimePrototype object");
			}
		}

		protected abstract ESValue callFunction(
				GTRuleEngineRuntimePrototype thisObject, final ESValue[] arguments)
				throws EcmaScriptException;
	}

	private void registerFuntions(final ESObject prototype,
			final Evaluator evaluator) throws EcmaScriptException {

		putFunction(new GTRuleEngineRuntimeFunctionObject(prototype,
				evaluator, "execute", 0) {
			private static final long serialVersionUID = 1L;

			@Override
			protected ESValue callFunction(
					final GTRuleEngineRuntimePrototype thisObject,
					final ESValue[] arguments)
							throws EcmaScriptException {

				/*
				 * Get all the arguments
				 */
				final String ruleSetId = ArgumentConvert.getArgumentAsString(
						arguments, 0);

				// The second argument is the list of script fact objects to run the rules against,
				// and the third collects error strings.
				final ListDefinitionPrototype factsMap = ArgumentConvert.getArgumentAsListDefinitionPrototype(
						arguments, 1);
				
				final ListDefinitionPrototype errorList = ArgumentConvert.getArgumentAsListDefinitionPrototype(
						arguments, 2);
				
				// Any exception from execute, including a ClassCastException from fact conversion
				// or a runtime failure, is logged and rethrown as EcmaScriptException with the
				// cause attached. Nothing is added to the error list in that case.
				try {
					return thisObject.execute(ruleSetId, factsMap,
							errorList);
				} catch (final Exception e) {
					ShipsLog.out.asError(e.getMessage());
					e.printStackTrace();
					throw new EcmaScriptException("unexpected exception", e);
				}
			}
		});
		
		putFunction(new GTRuleEngineRuntimeFunctionObject(prototype,
				evaluator, "registerRuleSet", 0) {
			private static final long serialVersionUID = 1L;

			@Override
			protected ESValue callFunction(
					final GTRuleEngineRuntimePrototype thisObject,
					final ESValue[] arguments)
							throws EcmaScriptException {

				/*
				 * Get all the arguments
				 */
				final String ruleSetName = ArgumentConvert.getArgumentAsString(arguments, 0);

				final String payload = ArgumentConvert.getArgumentAsString(arguments, 1);
				
				// This call goes to the instance that registered the function, not the receiver.
				// The result is the same either way, because registerRuleSet only uses the shared
				// runtime.
				GTRuleEngineRuntimePrototype.this.registerRuleSet(ruleSetName, payload);

				return ESUndefined.theUndefined;
			}
		});

		
		putFunction(new GTRuleEngineRuntimeFunctionObject(prototype,
				evaluator, "unregisterRuleSet", 0) {
			private static final long serialVersionUID = 1L;

			@Override
			protected ESValue callFunction(
					final GTRuleEngineRuntimePrototype thisObject,
					final ESValue[] arguments)
							throws EcmaScriptException {

				/*
				 * Get all the arguments
				 */
				final String ruleSetId = ArgumentConvert.getArgumentAsString(arguments, 0);
				// As with registerRuleSet, the enclosing instance is used and any exception from
				// the runtime propagates unwrapped.
				GTRuleEngineRuntimePrototype.this.unregisterRuleSet(ruleSetId);

				return ESUndefined.theUndefined;
			}
		});
		

		
	}

	private void registerRuleSet(final String ruleSetName, final String payload) {

		final IRuleEngineRuntime reRunTime = RuleEnginServiceProviderWrapper
				.getInstance().getRuleEngineRuntime();
	
		reRunTime.registerRuleSet(ruleSetName, payload);
	}
	
	private void unregisterRuleSet(final String ruleSetId) {
		
		final IRuleEngineRuntime reRuntime = RuleEnginServiceProviderWrapper
				.getInstance().getRuleEngineRuntime();
		
		reRuntime.unRegisterRuleSet(ruleSetId);
	}
	
	/**
	 * The converted facts are added to a data store created for this call, so facts never carry
	 * over between executions. The runtime fills the errors list, which is copied only after the
	 * action list has been built.
	 */
	private ListDefinitionPrototype execute(final String ruleSetId,
			final ListDefinitionPrototype ruleFacts, final ListDefinitionPrototype errorList) throws EcmaScriptException {

		
		final IRuleEngineRuntime reRuntime = RuleEnginServiceProviderWrapper
				.getInstance().getRuleEngineRuntime();

		final List<IRuleFact> javaRuleFact = GTRuleEngineHelper
				.convertToJavaRuleFactList(ruleFacts);

		final InternalDataStore internalDataStore = new InternalDataStore();
		internalDataStore.getFactsList().addAll(javaRuleFact);
		final List<String> errors = new ArrayList<String>();

		final IActionList actionList = reRuntime.execute(ruleSetId,
				internalDataStore, errors);
		final ListDefinitionPrototype actionListAsESVal = getActionsGTList(actionList);
		for (String error : errors) {
			// Errors are appended after any entries the script list already held.
			errorList.add(new ESString(error));
		}
		
		return actionListAsESVal;
	}


	/**
	 * Actions whose parameters return null JSON are skipped, so the result can be shorter than the
	 * action list; order is otherwise preserved.
	 */
	private ListDefinitionPrototype getActionsGTList(IActionList actionList) throws EcmaScriptException {
		
		ListDefinitionPrototype esActionsList = createEmptyList();
		

		List<IActionProcessorAction> actionProcessorActions = actionList
				.getActionProcessorActionList();

		for (final IActionProcessorAction action : actionProcessorActions) {
			
			final IActionProcessorActionParameters params = action
					.getParameters();
					
			final String json = params.getJSON();
			if (json != null) {
				ESString elements = ESString.valueOf(json);
				esActionsList.add(elements);
			}
		}
		return esActionsList;
	}

	
	/**
	 * The evaluator must be an IEcmascriptInterpreter and newGTList must return a
	 * ListDefinitionPrototype, or a cast fails.
	 */
	private ListDefinitionPrototype createEmptyList() throws EcmaScriptException {
		return (ListDefinitionPrototype) (((IEcmascriptInterpreter)getEvaluator()).newGTList());
	}
	
	public static String getTypename() {
		return esClassname;
	}

}
