package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ConstantDataNode</code> of the business process model.
 */
public class ConstantDataNode extends DataNode
{
	private JavascriptFunction function;

	public JavascriptFunction getFunction()
	{
		return function;
	}
}
