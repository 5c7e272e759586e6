/*
 * Declares a session registry of ES constructor values for type definitions, supporting lookup,
 * creation of a new constructor, and removal by key.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.TypeDefinition;

public interface ISessionTypes {
	ESValue lookup(GtEvaluator evaluator, TypeDefinition tdef) throws EcmaScriptException;
	ESValue remove(Object key) throws EcmaScriptException;
	ESValue newConstructor(GtEvaluator evaluator, TypeDefinition tdef) throws EcmaScriptException;
}
