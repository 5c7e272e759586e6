package com.norlabex.common.tpl.parser.interfaces;

/**
 * The root of a parsed TPL procedure.
 */
public interface IProcedure extends IStatementBlock
{
}
