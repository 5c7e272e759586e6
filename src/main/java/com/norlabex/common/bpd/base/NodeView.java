/*
 * Carries the display settings of one node in a tree view: its data types, fields, renderer, the
 * named initialiser and depopulator, and boolean flags.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>NodeView</code> of the business process model.
 */
public class NodeView extends Definition
{
	private NodeDataTypes dataTypes;
	private NodeFields fields;
	/**
	 * Each flag defaults to false in Java, so a node view whose flag was never assigned reports
	 * false.
	 */
	private boolean hideNulls;
	private boolean included;
	private String nodeDepopulator;
	private String nodeInitialiser;
	private boolean recursive;
	private TreeNodeRenderer renderer;
	private boolean repopulate;
	private boolean showChildrenOnly;
	private boolean startExpanded;

	public NodeDataTypes getDataTypes()
	{
		return dataTypes;
	}

	public NodeFields getFields()
	{
		return fields;
	}

	public boolean getHideNulls()
	{
		return hideNulls;
	}

	public boolean getIncluded()
	{
		return included;
	}

	public String getNodeDepopulator()
	{
		return nodeDepopulator;
	}

	public String getNodeInitialiser()
	{
		return nodeInitialiser;
	}

	public boolean getRecursive()
	{
		return recursive;
	}

	public TreeNodeRenderer getRenderer()
	{
		return renderer;
	}

	public boolean getRepopulate()
	{
		return repopulate;
	}

	public boolean getShowChildrenOnly()
	{
		return showChildrenOnly;
	}

	public boolean getStartExpanded()
	{
		return startExpanded;
	}
}
