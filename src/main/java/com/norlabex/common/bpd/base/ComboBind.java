package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ComboBind</code> of the business process model.
 */
public class ComboBind extends Bind
{
	private String list;

	public String getList()
	{
		return list;
	}
}
