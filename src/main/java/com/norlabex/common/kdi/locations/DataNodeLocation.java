/*
 * Names a node of a data graph by the adapter address, the graph name and the node ID. The
 * description, for example "orders.g[7]", is what equality and hashing compare.
 */
package com.norlabex.common.kdi.locations;

/**
 * A node of a data graph.
 */
public class DataNodeLocation extends TypeLocation {

	private static final long serialVersionUID = 1L;

	private final String dataGraphName;

	private final int nodeID;

	public DataNodeLocation(String dataAdapterURL, String dataGraphName, int nodeID) {
		super(dataAdapterURL);
		this.dataGraphName = dataGraphName;
		this.nodeID = nodeID;
	}

	public String getDataGraphName() {
		return dataGraphName;
	}

	public int getNodeID() {
		return nodeID;
	}

	public String getDescription() {
		return getURL() + "." + dataGraphName + "[" + nodeID + "]";
	}
}
