/*
 * Collects a RUN call; each named argument is added with addParam.
 */
package com.norlabex.common.tpl.parser.interfaces;

/**
 * RUN [script.[component.]]procedure(name=value, ...).
 */
public interface IRunStatement extends IStatement
{
	public void addParam(String key, IParsedValue value);
}
