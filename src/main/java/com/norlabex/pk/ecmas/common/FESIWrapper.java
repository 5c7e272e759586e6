package com.norlabex.pk.ecmas.common;

import FESI.Data.ESWrapper;
import FESI.Interpreter.Evaluator;

/**
 * Wraps a Java object for scripts: its public methods, fields and bean properties are reached
 * through ESWrapper. Subclasses read the wrapped object through javaObject.
 */
public class FESIWrapper extends ESWrapper
{
	private static final long serialVersionUID = 1L;

	protected Object javaObject;

	public FESIWrapper(Object javaObject, Evaluator evaluator)
	{
		super(javaObject, evaluator);
		this.javaObject = javaObject;
	}
}
