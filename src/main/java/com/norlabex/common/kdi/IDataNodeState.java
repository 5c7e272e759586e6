package com.norlabex.common.kdi;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The state of a data graph node.
 */
public interface IDataNodeState extends Serializable {

	int getRunState();

	Map getStateData();

	List getSatisfiedInputs();

	String getConditionOutcome();
}
