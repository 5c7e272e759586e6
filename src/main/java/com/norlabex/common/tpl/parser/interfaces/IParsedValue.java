package com.norlabex.common.tpl.parser.interfaces;

/**
 * A parsed value: a literal, NULL or a dictionary name.
 */
public interface IParsedValue
{
}
