package com.norlabex.common.tpl.parser.interfaces;

/**
 * WHILE ... [LOOP n | LOOP FOR EVER] DO ... END WHILE.
 */
public interface IWhileStatement extends IStatementBlock
{
	public void setInfiniteLoops();

	public void setLimitedLoops(int maxLoopCount);
}
