package com.norlabex.common.tpl.parser.interfaces;

/**
 * A parsed condition; a comparison may carry an outer-join (+) mark on either side.
 */
public interface IParsedCondition
{
	public void setRightOuterJoin(boolean state);

	public void setLeftOuterJoin(boolean state);
}
