/*
 * A mutable holder for the three parts of the state sent to the debugger. It has no constructor
 * arguments, so the process, rule book and context parts are all null until their setters are
 * called. A caller may fill only some of the parts, and readers must handle the ones left null.
 */
package com.norlabex.common.kdi.state;

/**
 * The state of a process sent to the debugger.
 */
public class StateData implements IStateData {

	private static final long serialVersionUID = 1L;

	private IProcessStateInformation processState;

	private IRulebookStateInformation rulebookState;

	private IContextStateInformation contextState;

	public IProcessStateInformation getProcessState() {
		return processState;
	}

	public void setProcessState(IProcessStateInformation processState) {
		this.processState = processState;
	}

	public IRulebookStateInformation getRulebookState() {
		return rulebookState;
	}

	public void setRulebookState(IRulebookStateInformation rulebookState) {
		this.rulebookState = rulebookState;
	}

	public IContextStateInformation getContextState() {
		return contextState;
	}

	public void setContextState(IContextStateInformation contextState) {
		this.contextState = contextState;
	}
}
