package com.norlabex.common.util;

import FESI.Interpreter.Evaluator;

/**
 * The base of the project's script evaluators: a thin layer over the FESI evaluator, which
 * supplies everything that GtEvaluator inherits.
 */
public abstract class ThinEvaluatorWrapper extends Evaluator
{
	private static final long serialVersionUID = 1L;
}
