package com.norlabex.common.kdi;

import java.io.Serializable;
import java.util.Map;

/**
 * The state of a running data graph: its nodes by id and the outcome of its mappings.
 */
public interface IDataGraphState extends Serializable {

	String getName();

	Map<Integer, IDataNodeState> getNodeStates();

	Map<String, String> getMappingStates();
}
