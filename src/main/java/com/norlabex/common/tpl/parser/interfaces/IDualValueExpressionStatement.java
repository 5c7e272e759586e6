package com.norlabex.common.tpl.parser.interfaces;

/**
 * An assignment of a binary operation; the second operand arrives after construction.
 */
public interface IDualValueExpressionStatement extends IExpressionStatement
{
	public void addSecondValue(IParsedValue value2);
}
