package com.norlabex.schemaConvertor.translator;

/**
 * Rewrites the SQL a statement was written as, before it is output.
 */
public interface ITranslator
{
	public String translate(String sql);
}
