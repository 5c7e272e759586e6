package com.norlabex.pk.nav;

/** 
 * Interface IMetricReference.  This template is used by 
 * several base nodes in the tree to perform Metrics reporting.
 */
public interface IMetricReference {

	/**
	 * Gets the node name for use in ShipsMetrics.
	 * By default this will simply call getName, but can be overridden
	 * to provide other information.
	 * @return node name
	 */
	public String getNodeName();
}
