package com.norlabex.common.bpd.base;

import com.norlabex.pk.ecmas.extensions.dialogue.GTRecognitionGrammarManager;

/**
 * Definition element <code>RecognitionGrammarManager</code> of the business process model. Scripts know the type
 * as <code>GTRecognitionGrammarManager</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class RecognitionGrammarManager extends Definition
{
	private static final String esClassname = "GTRecognitionGrammarManager";
	public static final int esCMdisableRuleHash = "disableRule".hashCode();
	public static final int esCMenableRuleHash = "enableRule".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
