/*
 * Holds one node's int run state, a raw map of state data, a raw list of satisfied inputs and a
 * condition outcome string. All four are set once in the constructor.
 */
package com.norlabex.common.kdi;

import java.util.List;
import java.util.Map;

/**
 * The state of a data graph node.
 */
public class DataNodeState implements IDataNodeState {

	private static final long serialVersionUID = 1L;

	private final int runState;

	private final Map stateData;

	private final List satisfiedInputs;

	private final String conditionOutcome;

	/**
	 * The map and list are stored as given, so unless they are null they and their contents must
	 * be Serializable for the state to be serialized.
	 */
	public DataNodeState(int runState, Map stateData, List satisfiedInputs, String conditionOutcome) {
		this.runState = runState;
		this.stateData = stateData;
		this.satisfiedInputs = satisfiedInputs;
		this.conditionOutcome = conditionOutcome;
	}

	public int getRunState() {
		return runState;
	}

	public Map getStateData() {
		return stateData;
	}

	public List getSatisfiedInputs() {
		return satisfiedInputs;
	}

	public String getConditionOutcome() {
		return conditionOutcome;
	}
}
