/*
 * Declares lookups on a type's constructor object: calling static methods, either user-defined or
 * built-in and optionally within an explicit scope chain, and reading inner types and static or
 * read-only fields by name.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

/**
 * this is a facade over type definition constructors, used to lookup static methods/methodcalls,
 * static fields and inner types
 */
public interface ITypeDefinitionConstructor {
	/**
	 * Each name-based lookup takes the name together with a hash supplied by the caller.
	 */
	public ESValue callStaticUserDefinedMethodInScope(Evaluator evaluator, ScopeChain sc, ESObject obj, String methodName, int hash, ESValue[] argResults) throws EcmaScriptException;
	public ESValue callStaticUserDefinedMethod(Evaluator evaluator, ESObject obj, String methodName, int hash, ESValue[] argResults) throws EcmaScriptException;
	public ESValue callStaticBuiltInMethodInScope(Evaluator evaluator, ScopeChain sc, ESObject obj, String methodName, int hash, ESValue[] argResults) throws EcmaScriptException;
	/**
	 * Unlike the scoped built-in variant, this call also declares NoSuchMethodException.
	 */
	public ESValue callStaticBuiltInMethod(Evaluator evaluator, ESObject obj, String methodName, int hash, ESValue[] argResults)
	throws EcmaScriptException, NoSuchMethodException;
	public ESValue getInnerType(String name, int hash)throws EcmaScriptException;
	public ESValue getReadOnlyOrStaticField(String name, int hash) throws EcmaScriptException;
	public ESValue getStaticField(String name, int hash) throws EcmaScriptException;

}
