/*
 * Names one mapping inside a data graph by the adapter address, the graph name, and the source and
 * destination node and field. Location compares and hashes locations by their description, so two
 * mappings are equal when every part prints the same. For example, adapter "orders", graph "g",
 * source 3.total and destination 5.sum give the description "orders.g[3.total->5.sum]".
 */
package com.norlabex.common.kdi.locations;

/**
 * A mapping from a field of one data graph node to a field of another.
 */
public class DataMappingLocation extends TypeLocation {

	private static final long serialVersionUID = 1L;

	private final String dataGraphName;

	private final int sourceNodeID;

	private final String sourceField;

	private final int destinationNodeID;

	private final String destinationField;

	public DataMappingLocation(String dataAdapterURL, String dataGraphName, int sourceNodeID, String sourceField,
			int destinationNodeID, String destinationField) {
		// The adapter address is stored as the TypeLocation URL and forms the first part of the
		// description.
		super(dataAdapterURL);
		this.dataGraphName = dataGraphName;
		this.sourceNodeID = sourceNodeID;
		this.sourceField = sourceField;
		this.destinationNodeID = destinationNodeID;
		this.destinationField = destinationField;
	}

	public String getDataGraphName() {
		return dataGraphName;
	}

	public int getSourceNodeID() {
		return sourceNodeID;
	}

	public String getSourceField() {
		return sourceField;
	}

	public int getDestinationNodeID() {
		return destinationNodeID;
	}

	public String getDestinationField() {
		return destinationField;
	}

	public String getDescription() {
		return getURL() + "." + dataGraphName + "[" + sourceNodeID + "." + sourceField + "->" + destinationNodeID + "."
				+ destinationField + "]";
	}
}
