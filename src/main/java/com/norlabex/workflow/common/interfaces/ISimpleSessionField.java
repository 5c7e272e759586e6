package com.norlabex.workflow.common.interfaces;

import FESI.Data.ESValue;
import FESI.Interpreter.Evaluator;

/**
 * A session field holding one value.
 */
public interface ISimpleSessionField
{
	public Object getValue();

	public ESValue toESValue(Evaluator evaluator);
}
