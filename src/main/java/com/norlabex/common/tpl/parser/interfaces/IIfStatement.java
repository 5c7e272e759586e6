package com.norlabex.common.tpl.parser.interfaces;

/**
 * IF ... THEN ... [ELSE ...] END IF: the block itself holds the THEN part.
 */
public interface IIfStatement extends IStatementBlock
{
	/**
	 * @return the block run when the condition is false (the ELSE part)
	 */
	public IStatementBlock getAlternateBlock();
}
