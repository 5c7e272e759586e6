package com.norlabex.common.channel.dialogue;

import FESI.Data.ESValue;
import FESI.Interpreter.Evaluator;
import com.norlabex.common.bpd.base.FieldDefinition;

public class MatchActionParameters
{
	public static FieldDefinition[] getArgNames()
	{
		return null;
	}

	public static ESValue[] getArgValues(MatchActionInfo arg0, Evaluator arg1)
	{
		return null;
	}
}

