package com.norlabex.common.comms;

import FESI.Data.ESValue;
import FESI.Interpreter.Evaluator;

import java.io.Serializable;

/**
 * Collects the result values of a process run and turns them into the values returned to the
 * client.
 */
public interface IProcessEngineValueHolder extends Serializable
{
	void addValue(String name, ESValue value);

	void setResultError(String theError);

	IProcessEngineValues toValues(Evaluator evaluator);
}
