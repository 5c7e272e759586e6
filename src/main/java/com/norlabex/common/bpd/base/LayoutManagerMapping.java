package com.norlabex.common.bpd.base;

/**
 * Definition element <code>LayoutManagerMapping</code> of the business process model.
 */
public class LayoutManagerMapping extends Definition
{
	private LayoutManagerMapping.Value value;

	public class Value extends TypeDefinitionReference
	{

		/**
		 * @return the layout manager this reference was resolved to, or null before it is resolved
		 */
		public LayoutManagerObject getLayoutManagerObject()
		{
			return (LayoutManagerObject) object;
		}
	}

	/**
	 * @return the reference to the layout manager the name is mapped to
	 */
	public LayoutManagerMapping.Value getIValue()
	{
		return getValue();
	}

	public LayoutManagerMapping.Value getValue()
	{
		return value;
	}
}
