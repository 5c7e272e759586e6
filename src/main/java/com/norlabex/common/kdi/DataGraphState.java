/*
 * Holds a data graph's name, its node states keyed by integer node ID and a string-to-string map
 * of mapping states. The maps are kept as passed, so later changes made by the caller show through
 * the getters.
 */
package com.norlabex.common.kdi;

import java.util.Map;

/**
 * The state of a running data graph.
 */
public class DataGraphState implements IDataGraphState {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final Map<Integer, IDataNodeState> nodeStates;

	private final Map<String, String> mappingStates;

	public DataGraphState(String name, Map<Integer, IDataNodeState> nodeStates, Map<String, String> mappingStates) {
		this.name = name;
		this.nodeStates = nodeStates;
		this.mappingStates = mappingStates;
	}

	public String getName() {
		return name;
	}

	public Map<Integer, IDataNodeState> getNodeStates() {
		return nodeStates;
	}

	public Map<String, String> getMappingStates() {
		return mappingStates;
	}
}
