/*
 * Describes a plugin structure: hash constants of names, a visibility flag and an array of
 * top-level PluginStructureNode trees that is only read here. The count method turns a null array
 * into 0, but getTopLevelPluginss may return null.
 */
package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Definition element <code>PluginStructure</code> of the business process model.
 */
public class PluginStructure extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	public static final int esCMrunPluginHash = "runPlugin".hashCode();
	public static final int esIFformHolderHash = "formHolder".hashCode();
	public static final int esIFnodeFilterURLHash = "nodeFilterURL".hashCode();
	public static final int esIFparentNodeIDHash = "parentNodeID".hashCode();
	public static final int esIFtreeHolderHash = "treeHolder".hashCode();

	private boolean isVisible;
	private PluginStructureNode[] topLevelPluginss;

	public PluginStructure()
	{
	}

	/**
	 * Builds this definition from its element.
	 */
	public PluginStructure(Node node, Converter converter)
	{
		// Reading the element is left wholly to the superclass constructor; no field of this class
		// is set here.
		super(node, converter);
	}

	public boolean getIsVisible()
	{
		return isVisible;
	}

	public int getNumberTopLevelPluginss()
	{
		return topLevelPluginss == null ? 0 : topLevelPluginss.length;
	}

	public PluginStructureNode[] getTopLevelPluginss()
	{
		return topLevelPluginss;
	}
}
