package com.norlabex.common.tpl.parser.interfaces;

/**
 * A statement built by the parser; the parser gives it the line it starts on.
 */
public interface IStatement
{
	public void setLineNumber(int lineNumber);
}
