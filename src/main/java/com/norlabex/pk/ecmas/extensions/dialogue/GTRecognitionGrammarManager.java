package com.norlabex.pk.ecmas.extensions.dialogue;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.RecognitionGrammarManager;
import com.norlabex.common.channel.dialogue.DisabledGrammarRulesManager;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

/**
 * @class GTRecognitionGrammarManager
 * 
 * This class implements the RecognitionGrammarManager JS object and its methods.
 * 
 */

public class GTRecognitionGrammarManager extends ESObject
{
    private static final long serialVersionUID = -6400973767409438763L;

    /**
     * @constructor GTRecognitionGrammarManager
     * @param evaluator
     */
	public GTRecognitionGrammarManager(Evaluator evaluator)
	{
		// The object is built with a null prototype.
		super(null, evaluator);
	}

	/**
	 * @method public static String getTypeName()
	 * @return The JS class name associated with this object
	 */
	public static String getTypeName()
	{
		return RecognitionGrammarManager.getESClassname();
	}

	/* (non-Javadoc)
	 * @see FESI.Data.ESObject#doIndirectCall(FESI.Interpreter.Evaluator, FESI.Data.ESObject, java.lang.String, FESI.Data.ESValue[])
	 */
	public ESValue doIndirectCall(
		Evaluator evaluator,
		ESObject target,
		String functionName,
		ESValue[] arguments)
		throws EcmaScriptException, NoSuchMethodException
	{
		// The hash gives a cheap first filter, and equals confirms the match, because different
		// names can share a hash. The constants must equal the hashCode of the quoted names, or
		// the call falls through to the superclass.
		int hash = functionName.hashCode();
		if (hash == RecognitionGrammarManager.esCMdisableRuleHash && functionName.equals("disableRule"))
			disableRule(arguments);
		else if (hash == RecognitionGrammarManager.esCMenableRuleHash && functionName.equals("enableRule"))
			enableRule(arguments);
		else
			return super.doIndirectCall(evaluator, target, functionName, arguments);

		// Both rule calls return null to the script.
		return ESNull.theNull;
	}

	/**
	 * @method protected void enableRule(ESValue[])
	 * @param args
	 * @throws EcmaScriptException
	 */	
	protected void enableRule(ESValue[] args) throws EcmaScriptException
	{
		// Arguments are validated before the session is touched, so invalid input leaves the
		// manager unchanged.
		checkEnableRuleArguments(args);

		// The evaluator must be a GtEvaluator. Any other evaluator makes this cast throw
		// ClassCastException.
		IGtEvaluatorClient kernelSession = ((GtEvaluator)getEvaluator()).getKernelSession();
		DisabledGrammarRulesManager manager = kernelSession.getDisabledGrammarRulesManager();

		// Argument 0 is the grammar name and argument 1 the rule name, the same order used by
		// disableRule.
		String grammarName = args[0].toString();
		String ruleName = args[1].toString();
		manager.enableRule(grammarName, ruleName);
	}

	/**
	 * @method protected void disableRule(ESValue[])
	 * @param args
	 * @throws EcmaScriptException
	 */
	protected void disableRule(ESValue[] args) throws EcmaScriptException
	{
		checkDisableRuleArguments(args);

		IGtEvaluatorClient kernelSession = ((GtEvaluator)getEvaluator()).getKernelSession();
		DisabledGrammarRulesManager manager = kernelSession.getDisabledGrammarRulesManager();

		String grammarName = args[0].toString();
		String ruleName = args[1].toString();
		manager.disableRule(grammarName, ruleName);
	}
	
	/**
	 * @method protected void checkEnableRuleArguments(ESValue[])
	 * @param arguments
	 * @throws EcmaScriptException
	 */
	protected void checkEnableRuleArguments(ESValue[] arguments)
		throws EcmaScriptException
	{
		String functionName = "enableRule";
		// Two ESString arguments are required: grammar name, then rule name. The function name
		// given here should match the script name tested in doIndirectCall.
		ArgumentsValidator.checkArguments(functionName, arguments, ESString.class, ESString.class);
	}
	
	/**
	 * @method protected void checkDisableRuleArguments(ESValue[])
	 * @param arguments
	 * @throws EcmaScriptException
	 */
	protected void checkDisableRuleArguments(ESValue[] arguments)
		throws EcmaScriptException
	{
		String functionName = "disableRule";
		ArgumentsValidator.checkArguments(functionName, arguments, ESString.class, ESString.class);
	}
}
