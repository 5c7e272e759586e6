package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TreeNode</code> of the business process model.
 */
public class TreeNode extends Definition
{
	public static final int esIMgetNodeIDHash = "getNodeID".hashCode();
	public static final int esIMgetParentIDHash = "getParentID".hashCode();
	public static final int esIMgetUserValueHash = "getUserValue".hashCode();
}
