package com.norlabex.common.channel.dialogue;

import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Interpreter.Evaluator;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.StringField;

/**
 * The arguments every match action procedure is called with: the input the client matched, as
 * the string <code>input</code>.
 */
public class MatchActionParameters
{
	/** The name of the argument holding the input matched. */
	public static final String INPUT = "input";

	/**
	 * @return the names of the arguments of a match action procedure
	 */
	public static FieldDefinition[] getArgNames()
	{
		StringField input = new StringField();
		input.setName(INPUT);
		return new FieldDefinition[] {input};
	}

	/**
	 * @return the values of the arguments for the match action
	 */
	public static ESValue[] getArgValues(MatchActionInfo info, Evaluator evaluator)
	{
		return new ESValue[] {new ESString(info.getInput())};
	}
}
