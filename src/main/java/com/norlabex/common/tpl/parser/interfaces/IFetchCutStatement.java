package com.norlabex.common.tpl.parser.interfaces;

/**
 * FETCH AS list CUT source [AND KEEP] [AND ADD] [STRIP NULL] fields [WHERE delimiters].
 */
public interface IFetchCutStatement extends IStatement, IParsedHasFieldList
{
	public void setSource(IParsedValue source);

	public void setDelimiters(IParsedValue delimiters);

	public void stripNulls(boolean strip);

	public void setKeep(boolean keep);

	public void setAdd(boolean add);

	public void setFetchName(String fetchName);

	public String getFetchName();
}
