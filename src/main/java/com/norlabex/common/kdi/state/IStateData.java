package com.norlabex.common.kdi.state;

import java.io.Serializable;

/**
 * The state of a process sent to the debugger: its fields, its rule book and its contexts.
 */
public interface IStateData extends Serializable {

	IProcessStateInformation getProcessState();

	void setProcessState(IProcessStateInformation processState);

	IRulebookStateInformation getRulebookState();

	void setRulebookState(IRulebookStateInformation rulebookState);

	IContextStateInformation getContextState();

	void setContextState(IContextStateInformation contextState);
}
