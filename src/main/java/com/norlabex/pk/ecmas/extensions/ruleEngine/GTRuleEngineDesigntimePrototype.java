/*
 * Exposes to scripts an object with one function, getRulesAndFacts, that turns a rule set JSON
 * string into rules and facts through the rule engine design time. The function first gets a fact
 * list from the JSON and generates rules from it. It then registers those rules with the rule
 * engine runtime under the given id and serializes the facts to JSON with Jackson. On success the
 * caller's map receives "factlist" and "rules" strings. On any failure the map is left alone, and
 * an error code plus message are appended to the caller's error list. Calls on any other receiver
 * type fail with a TypeError.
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
import com.norlabex.pk.ecmas.extensions.DataGraphCallableObjectPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.util.ArgumentConvert;
import com.norlabex.pk.ecmas.extensions.util.GTMapPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.soltedex.ruleEngine.bridge.RuleEnginServiceProviderWrapper;
import com.soltedex.ruleEngine.designtime.IRuleEngineDesigntime;
import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.impl.DesignTimeFactAnalyserException;
import com.soltedex.ruleEngine.designtime.impl.DesignTimeJsonParserException;
import com.soltedex.ruleEngine.runtime.IRuleEngineRuntime;
import com.soltedex.ruleEngine.runtime.IRuleFact;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class GTRuleEngineDesigntimePrototype  extends DataGraphCallableObjectPrototype{
	
	private static final long serialVersionUID = 1L;

	public GTRuleEngineDesigntimePrototype(final ESObject prototype, final Evaluator evaluator)
			throws EcmaScriptException {
		super(prototype, evaluator);

		// Functions are put on this object only after the superclass constructor has initialised
		// it.
		registerFuntions(prototype, evaluator);
	}

	/**
	 * GTRuleEngineDesigntime construction
	 * 
	 * @param evaluator
	 * @param prototype
	 * @return GTRuleEngineDesigntimePrototype
	 * @throws EcmaScriptException
	 */
	public static GTRuleEngineDesigntimePrototype constructInstance(
			final GtEvaluator evaluator, final ESObject prototype)
					throws EcmaScriptException {
		return new GTRuleEngineDesigntimePrototype(prototype, evaluator);
	}

	// Name of the class
	private static final String esClassname = "GTRuleEngineDesigntime"
			.intern();

	@Override
	public String getIdentifiableName() {
		return esClassname;
	}

	public static String getTypename() {
		return esClassname;
	}
	
	/**
	 * Base for this object's script functions: it checks the receiver and hands the typed object
	 * to the subclass, so subclasses can call private methods without casting.
	 */
	private static abstract class GTRuleEngineDesigntimeFunctionObject
			extends BuiltinFunctionObject {
		private static final long serialVersionUID = 1L;

		protected GTRuleEngineDesigntimeFunctionObject(
				final ESObject functionPrototype,
				final Evaluator evaluator, final String functionName,
				final int length) {
			super(functionPrototype, evaluator, functionName, length);
		}

		@Override
		public ESValue callFunction(final ESObject thisObject,
				final ESValue[] arguments) throws EcmaScriptException {

			if (thisObject instanceof GTRuleEngineDesigntimePrototype) {
				return callFunction(
						(GTRuleEngineDesigntimePrototype) thisObject,
						arguments);

			} else {
				throw new TypeError("Function " + this.getFunctionName()
				+ " can only be called on a GTRuleEngineDesigntimePrototype object");
			}
		}

		protected abstract ESValue callFunction(
				GTRuleEngineDesigntimePrototype thisObject, final ESValue[] arguments)
						throws EcmaScriptException;
	}

	private void registerFuntions(final ESObject prototype,
			final Evaluator evaluator) throws EcmaScriptException {

		// Reads four positional arguments: rule set id, rule set JSON, the map to fill and the
		// list that collects errors.
		putFunction(new GTRuleEngineDesigntimeFunctionObject(prototype,
				evaluator, "getRulesAndFacts", 0) {
			private static final long serialVersionUID = 1L;

			@Override
			protected ESValue callFunction(
					final GTRuleEngineDesigntimePrototype thisObject,
					final ESValue[] arguments)
							throws EcmaScriptException {

				/*
				 * Get all the arguments
				 */
				final String ruleSetId = ArgumentConvert.getArgumentAsString(
						arguments, 0);

				final String ruleSetJson = ArgumentConvert
						.getArgumentAsString(arguments, 1);
				
				final GTMapPrototype rulesAndFacts = ArgumentConvert
						.getArgumentAsGTMapPrototype(arguments, 2);
				
				final ListDefinitionPrototype errorList = ArgumentConvert
						.getArgumentAsListDefinitionPrototype(arguments, 3);
				
				thisObject.getRulesAndFacts(ruleSetId, ruleSetJson,
						rulesAndFacts, errorList);

				// Results travel back through the passed map and error list, so the script call
				// itself yields undefined.
				return ESUndefined.theUndefined;
			}
		});

	}
	
	/**
	 * Steps run in a fixed order: extract facts, generate rules, register the rules, serialize the
	 * facts. Failures map to codes: 100 for JSON parse or general design-time errors, 101 for fact
	 * analysis or serialization, 102 for a runtime exception during registration, and 103 for
	 * anything else. Every failure path returns before the map is touched, so the map gets both
	 * keys or neither.
	 */
	private void getRulesAndFacts(String ruleSetId, final String ruleSetJson,
			final GTMapPrototype rulesAndFacts,
			final ListDefinitionPrototype errorList) throws EcmaScriptException {
		
		ShipsLog.out.asDebug("getRulesAndFacts ruleSetId: " + ruleSetId + " JSON: " + ruleSetJson);

		final IRuleEngineDesigntime reDesignTime = RuleEnginServiceProviderWrapper
				.getInstance().getRuleEngineDesigntime();
		
		// These defaults are never written out, because every failure path returns before the puts
		// at the end.
		String rules = "";
		String factListStr = "";

		try {
			final List<IRuleFact> factList = reDesignTime
					.getFactList(ruleSetJson);

			
			rules = reDesignTime.generateRules(ruleSetJson,
					factList);
			
			final IRuleEngineRuntime reRunTime = RuleEnginServiceProviderWrapper
					.getInstance().getRuleEngineRuntime();
			
			// Registration comes before serialization, so a later 101 serialization failure leaves
			// the rule set already registered in the runtime.
			try {
				reRunTime.registerRuleSet(ruleSetId, rules);
			} catch(final RuntimeException e) {
				handleException(e, errorList, "102");
				return;
			}

			final ObjectMapper objectMapper = new ObjectMapper();
			try {
				factListStr = objectMapper.writeValueAsString(factList);
				
			} catch (final JsonGenerationException e) {
				handleException(e, errorList, "101");
				return;
			} catch (final JsonMappingException e) {
				handleException(e, errorList, "101");
				return;
			} catch (final IOException e) {
				handleException(e, errorList, "101");
				return;
			}
			
		} catch(final DesignTimeFactAnalyserException e) {
			handleException(e, errorList, "101");
			return;
		} catch(final DesignTimeJsonParserException e) { // JSON parse issue
			handleException(e, errorList, "100");
			return;
		} catch(final DesignTimeException e) {
			handleException(e, errorList, "100");
			return;
		} catch(final Exception e) {
			handleException(e, errorList, "103");
			return;
		}
		// The map is keyed by script strings; existing values under these keys are replaced.
		rulesAndFacts.put(ESString.valueOf("factlist"), ESString.valueOf(factListStr));
		rulesAndFacts.put(ESString.valueOf("rules"), ESString.valueOf(rules));	
	}
	
	/**
	 * Logs the failure and appends exactly two entries, code first and message second, so each
	 * failure adds one code/message pair to the error list.
	 */
	private void handleException(final Exception e, final ListDefinitionPrototype errorList, final String errorCode) throws EcmaScriptException {
		ShipsLog.out.asError(e.getMessage());
		e.printStackTrace();
		errorList.add(new ESString(errorCode)); 
		errorList.add(new ESString(e.getMessage()));
	}
}
