package com.norlabex.common.kdi.locations;

/**
 * The end of a step over: the next place in the same process at the same stack depth.
 */
public class StepOverLocation extends StepLocation {

	private static final long serialVersionUID = 1L;

	private final String processPath;

	private final int stackSize;

	public StepOverLocation(String processPath, int stackSize) {
		this.processPath = processPath;
		this.stackSize = stackSize;
	}

	public boolean compareWith(String processPath, int stackSize) {
		return this.processPath.equals(processPath) && stackSize <= this.stackSize;
	}

	public String getDescription() {
		return "step over " + processPath + " (" + stackSize + ")";
	}
}
