/*
 * Exposes a kernel session to a debugger. It offers run control (start, interrupt, resume, restart
 * and stepping), attaching and detaching, and managing breakpoint and event requests. It also
 * gives read access to the current location, source, stack, kernel event queue, process tree,
 * process fields and data graph state, plus history navigation and heap actions.
 */
package com.norlabex.common.kdi;

import com.norlabex.common.kdi.locations.Location;
import com.norlabex.common.kdi.processTree.ProcessTreeModel;
import com.norlabex.common.kdi.requests.BreakpointRequest;
import com.norlabex.common.kdi.requests.EventRequest;
import com.norlabex.common.kdi.requests.InterruptRequest;
import com.norlabex.common.kdi.state.IStateData;
import java.util.List;

/**
 * The kernel side of a debugger connection: run control, breakpoints and the state of the
 * session.
 */
public interface IKdiSession {

	void start();

	void interrupt();

	void resume();

	void restart();

	void attach();

	void detach();

	void stepInto();

	void stepOver();

	void stepOut();

	Location getCurrentLocation();

	String getUsername();

	String getCurrentSourceText();

	/**
	 * The result of the expression comes back as a string.
	 */
	String evaluateExpression(String expression);

	/**
	 * Raw lists: the interface does not fix their element types, so callers cast what they read.
	 */
	List getKernelEventQueue();

	List getStackFrameList();

	List<BreakpointRequest> getBreakpointRequests();

	void addBreakpointRequest(BreakpointRequest breakpointRequest);

	void updateBreakpointRequest(BreakpointRequest breakpointRequest);

	void deleteAllBreakpoints();

	void deleteEventRequest(EventRequest eventRequest);

	InterruptRequest getInterruptRequest();

	ProcessTreeModel getProcessState();

	boolean getInterruptState();

	boolean getTreeStableState();

	void goForwardInHistory();

	void goBackInHistory();

	String getKernelDeploymentDescriptor();

	void performGc();

	void markHeap();

	/**
	 * Returns the fields of a process chosen by name, URL and object ID, whereas
	 * getCurrentProcessFields returns those of the current process.
	 */
	IStateData getProcessFields(String processName, String processURL, long objectId);

	IStateData getCurrentProcessFields();

	IDataGraphState getGraphState();
}
