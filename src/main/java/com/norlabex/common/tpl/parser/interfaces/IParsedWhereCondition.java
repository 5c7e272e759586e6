package com.norlabex.common.tpl.parser.interfaces;

/**
 * The WHERE part of a FETCH or UPDATE: a parsed condition or an SQL string.
 */
public interface IParsedWhereCondition
{
}
