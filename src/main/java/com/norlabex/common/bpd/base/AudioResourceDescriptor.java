package com.norlabex.common.bpd.base;

import com.norlabex.common.util.DataHolder;

/**
 * Definition element <code>AudioResourceDescriptor</code> of the business process model.
 */
public class AudioResourceDescriptor extends TypeDefinition
{
	private DataHolder data;

	public DataHolder getData()
	{
		return data;
	}
}
