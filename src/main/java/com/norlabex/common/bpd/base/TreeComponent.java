/*
 * A data component for a tree view. It records whether nodes load incrementally and holds
 * references to the tree view and record view definitions it shows. The eleven constants hold the
 * String.hashCode of node selection, expansion and lookup script method names, worked out once at
 * class load.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TreeComponent</code> of the business process model.
 */
public class TreeComponent extends DataComponent
{
	public static final int esIMcollapseNodeHash = "collapseNode".hashCode();
	public static final int esIMdeselectAllHash = "deselectAll".hashCode();
	public static final int esIMdeselectNodeHash = "deselectNode".hashCode();
	public static final int esIMexpandAllHash = "expandAll".hashCode();
	public static final int esIMexpandNodeHash = "expandNode".hashCode();
	public static final int esIMfirstSelectedHash = "firstSelected".hashCode();
	public static final int esIMgetNodeHash = "getNode".hashCode();
	public static final int esIMgetNodesHash = "getNodes".hashCode();
	public static final int esIMgetSelectedNodesHash = "getSelectedNodes".hashCode();
	public static final int esIMselectAllHash = "selectAll".hashCode();
	public static final int esIMselectNodeHash = "selectNode".hashCode();

	/**
	 * Reads false unless it was set when the object was filled, since this class has no setter for
	 * it.
	 */
	private boolean incrementalLoading;
	private RecordViewDefinitionReference recordViewDefinitionRef;
	private TreeViewDefinitionReference treeViewDefinitionRef;

	public boolean getIncrementalLoading()
	{
		return incrementalLoading;
	}

	public RecordViewDefinitionReference getRecordViewDefinitionRef()
	{
		return recordViewDefinitionRef;
	}

	public TreeViewDefinitionReference getTreeViewDefinitionRef()
	{
		return treeViewDefinitionRef;
	}
}
