/*
 * Builds an ES function object for a session from a GtEvaluator.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;

public interface IParsedFunction {

	ESObject makeSessionFunction(GtEvaluator evaluator);
}
