/*
 * An object definition of the business process model that adds connection settings, a class name,
 * a type code and a list of navigation nodes to its base definition. It is built either empty or
 * from a DOM element, which is passed with its converter to the base constructor.
 */
package com.norlabex.common.bpd.implementation;

import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.NavigationNode;
import org.w3c.dom.Node;

/**
 * Definition element <code>ObjectDefinition</code> of the business process model.
 */
public class ObjectDefinition extends com.norlabex.common.bpd.base.ObjectDefinition
{
	private String className;
	private String connectionFactory;
	private String initialContextFactory;
	private NavigationNode[] navigationNodes;
	private String providerURL;
	private int type;

	public ObjectDefinition()
	{
	}

	/**
	 * Builds this definition from its element.
	 */
	public ObjectDefinition(Node node, Converter converter)
	{
		super(node, converter);
	}

	public void addNavigationNode(NavigationNode value)
	{
		// Grows the array by exactly one slot per call and copies the old entries into it. A null
		// array means no nodes yet, so the first call makes a one-element array.
		NavigationNode[] grown = new NavigationNode[navigationNodes == null ? 1 : navigationNodes.length + 1];
		if (navigationNodes != null)
		{
			System.arraycopy(navigationNodes, 0, grown, 0, navigationNodes.length);
		}
		grown[grown.length - 1] = value;
		navigationNodes = grown;
	}

	/**
	 * @return a copy that shares the parts of this definition
	 */
	public ObjectDefinition cloneShallow()
	{
		return (ObjectDefinition) copyShallow();
	}

	public String getClassName()
	{
		return className;
	}

	public String getConnectionFactory()
	{
		return connectionFactory;
	}

	public String getInitialContextFactory()
	{
		return initialContextFactory;
	}

	public NavigationNode[] getNavigationNodes()
	{
		return navigationNodes;
	}

	public String getProviderURL()
	{
		return providerURL;
	}

	public int getType()
	{
		return type;
	}
}
