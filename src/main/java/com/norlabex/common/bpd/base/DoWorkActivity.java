package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Definition element <code>DoWorkActivity</code> of the business process model.
 */
public class DoWorkActivity extends Activity
{

	public DoWorkActivity()
	{
	}

	/**
	 * Builds this definition from its element.
	 */
	public DoWorkActivity(Node node, Converter converter)
	{
		super(node, converter);
	}
}
