package com.norlabex.common.tpl.parser.interfaces;

/**
 * CALL NAME(param, ...) of a TPL library function.
 */
public interface ICallStatement extends IStatement
{
	public void addParam(IParsedValue parameter);
}
