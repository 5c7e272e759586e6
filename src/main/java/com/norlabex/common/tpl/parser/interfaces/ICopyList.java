package com.norlabex.common.tpl.parser.interfaces;

/**
 * FETCH AS new FROM old [AND KEEP].
 */
public interface ICopyList extends IStatement
{
	public void setNewName(IParsedValue name);

	public void setFromName(IParsedValue name);

	public void setKeep(boolean keep);
}
