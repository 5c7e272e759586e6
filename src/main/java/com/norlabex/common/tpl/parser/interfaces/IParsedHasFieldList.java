package com.norlabex.common.tpl.parser.interfaces;

/**
 * A parsed statement that takes a list of TABLE.FIELD names (see IParserConstructor.addFieldToFetch).
 */
public interface IParsedHasFieldList
{
}
