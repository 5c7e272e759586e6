/*
 * Stands in for a debugger session when none is attached, acting both as the command handler and
 * as the session that commands run against. Each command is sent back into this object. Its query
 * methods answer with new empty values or null, and its run-control methods do nothing. The only
 * calls with an effect are breakpoint changes, which go to the static DebuggerBreakPoints store
 * and only while DebuggerUtil reports multi-session mode; otherwise they are dropped. No fields
 * besides the serialisation id are held, so every instance answers alike.
 */
package com.norlabex.debug;

import com.norlabex.common.comms.IDebuggerController;
import com.norlabex.common.comms.debugger.DebuggerUtil;
import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.kdi.DataGraphState;
import com.norlabex.common.kdi.IDataGraphState;
import com.norlabex.common.kdi.IKdiSession;
import com.norlabex.common.kdi.StackState;
import com.norlabex.common.kdi.locations.InitialLocation;
import com.norlabex.common.kdi.locations.Location;
import com.norlabex.common.kdi.processTree.ProcessTreeModel;
import com.norlabex.common.kdi.requests.BreakpointRequest;
import com.norlabex.common.kdi.requests.EventRequest;
import com.norlabex.common.kdi.requests.InterruptRequest;
import com.norlabex.common.kdi.state.IStateData;
import com.norlabex.common.kdi.state.StateData;
import com.norlabex.pk.kdi.DebuggerBreakPoints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Implementing both interfaces lets the same object be passed where either a controller or a
 * session is expected, which handleDebuggerCommand relies on.
 */
public class NoSessionDebuggerController implements IDebuggerController, IKdiSession {

	/** For serialisation */
	private static final long serialVersionUID = -4319048003115836892L;

	/* (non-Javadoc)
	 * @see com.norlabex.common.comms.IDebuggerController#handleDebuggerCommand(com.norlabex.common.comms.debugger.IDebuggerCommand)
	 */
	public IDebuggerCommandReply handleDebuggerCommand(IDebuggerCommand command) {
		
		// The command does its own work and reads or changes session state through this object, so
		// its reply reflects the empty answers below.
		return command.processDebugRequest(this);
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#getKernelEventQueue()
	 */
	public List<String> getKernelEventQueue() {
	
		// A new list per call, so a caller that adds to it changes nothing shared.
		return new ArrayList<String>();
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#getCurrentLocation()
	 */
	public Location getCurrentLocation() {

		// Always a fresh InitialLocation, since this class keeps no state that could record
		// another position.
		return new InitialLocation();
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#getUsername()
	 */
	public String getUsername() {

		return "";
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#getCurrentSourceText()
	 */
	public String getCurrentSourceText() {

		return "";
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#evaluateExpression(java.lang.String)
	 */
	public String evaluateExpression(String expressionText) {

		return "";
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#start()
	 */
	public void start() {
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#interrupt()
	 */
	public void interrupt() {	
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#resume()
	 */
	public void resume() {	
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#restart()
	 */
	public void restart() {	
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#attach()
	 */
	public void attach() {	
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#detach()
	 */
	public void detach() {	
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#stepInto()
	 */
	public void stepInto() {
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#stepOver()
	 */
	public void stepOver() {	
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#stepOut()
	 */
	public void stepOut() {
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#getBreakpointRequests()
	 */
	public List<BreakpointRequest> getBreakpointRequests() {

		// A new empty list per call; breakpoints stored through addBreakpointRequest are not read
		// back here.
		return new ArrayList<BreakpointRequest>();
	}
	
	public void addBreakpointRequest(BreakpointRequest breakpointRequest) {
		// Outside multi-session mode the request is dropped without error; the mode is checked on
		// every call rather than once at construction.
		if (DebuggerUtil.getInstance().isMultiSessionEnabled())
			DebuggerBreakPoints.addBreakpointRequest(breakpointRequest);
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#updateBreakpointRequest(com.norlabex.common.kdi.requests.BreakpointRequest)
	 */
	
	public void updateBreakpointRequest(BreakpointRequest eventRequest) {
		// Same gate as addBreakpointRequest; the update is forwarded unchanged.
		if (DebuggerUtil.getInstance().isMultiSessionEnabled())
			DebuggerBreakPoints.updateBreakpointRequest(eventRequest);
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#deleteAllBreakpoints()
	 */
	public void deleteAllBreakpoints() {
		// Clears the shared store only in multi-session mode; otherwise a no-op.
		if (DebuggerUtil.getInstance().isMultiSessionEnabled())
			DebuggerBreakPoints.deleteAllBreakpoints();
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#deleteEventRequest(com.norlabex.common.kdi.requests.EventRequest)
	 */
	public void deleteEventRequest(EventRequest eventRequest) {
		// Casting through Object lets this compile for any EventRequest, but a non-null argument
		// that is not a BreakpointRequest throws ClassCastException at runtime, and only when
		// multi-session mode is on.
		if (DebuggerUtil.getInstance().isMultiSessionEnabled())
			DebuggerBreakPoints.deleteEventRequest((BreakpointRequest) (Object) eventRequest);		
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#getInterruptRequest()
	 */
	public InterruptRequest getInterruptRequest() {

		// Null rather than an empty request, so callers must check before use.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#getStackFrameList()
	 */
	public List<StackState> getStackFrameList() {

		// Also null, unlike the list getters above that return new empty lists.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#getProcessState()
	 */
	public ProcessTreeModel getProcessState() {

		// A model over a single root node with no children and no user object.
		return new ProcessTreeModel(new DefaultMutableTreeNode());
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#getInterruptState()
	 */
	public boolean getInterruptState() {

		return false;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#getTreeStableState()
	 */
	public boolean getTreeStableState() {
		
		return false;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#goForwardInHistory()
	 */
	public void goForwardInHistory() {	
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#goBackInHistory()
	 */
	public void goBackInHistory() {	
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#getKernelDeploymentDescriptor()
	 */
	public String getKernelDeploymentDescriptor() {
		
		return "";
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#performGc()
	 */
	public void performGc() {
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#markHeap()
	 */
	public void markHeap() {	
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#getProcessFields(java.lang.String, java.lang.String, long)
	 */
	public IStateData getProcessFields(String procName, String procURL,
			long processId) {

		// The arguments are ignored; every process lookup gets a new empty StateData.
		return new StateData();
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#getCurrentProcessFields()
	 */
	public IStateData getCurrentProcessFields() {

		return new StateData();
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.kdi.IKdiSession#getGraphState()
	 */
	public IDataGraphState getGraphState() {
		
		// A new instance per call from an empty string and two fresh empty HashMaps, so no graph
		// data is shared between callers.
		return new DataGraphState("", new HashMap<>(), new HashMap<>());
	}
}
