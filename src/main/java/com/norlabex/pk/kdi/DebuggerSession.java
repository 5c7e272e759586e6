/*
 * Adapts a kernel session to the debugger interface: client commands such as resume, step and
 * breakpoint edits become event requests in one vector. The kernel calls checkDebugRequests at
 * each location so that matching requests can fill an event set, which is then sent to the client.
 * When that set is non-empty, the session marks itself interrupted and keeps processing debugger
 * events until a command clears the flag, so the kernel thread waits inside checkDebugRequests.
 * Step over and step out register this session as an exit listener on a debug node, and when that
 * node exits, nodeExited turns the step into an interrupt request. A static converter also turns
 * script values into nested field trees for display, numbering each object and list and marking
 * cycles.
 */
package com.norlabex.pk.kdi;

import FESI.Data.DatePrototype;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.comms.DebuggerInterfaceException;
import com.norlabex.common.comms.debugger.DebuggerUtil;
import com.norlabex.common.kdi.IDataGraphState;
import com.norlabex.common.kdi.IKdiSession;
import com.norlabex.common.kdi.events.DetachEvent;
import com.norlabex.common.kdi.events.EventSet;
import com.norlabex.common.kdi.events.IKdiEvent;
import com.norlabex.common.kdi.events.InterruptedEvent;
import com.norlabex.common.kdi.events.TreeStableEvent;
import com.norlabex.common.kdi.locations.DataNodeLocation;
import com.norlabex.common.kdi.locations.LineLocation;
import com.norlabex.common.kdi.locations.Location;
import com.norlabex.common.kdi.locations.NavigationLocation;
import com.norlabex.common.kdi.locations.RuleLocation;
import com.norlabex.common.kdi.locations.StepLocation;
import com.norlabex.common.kdi.locations.StepOverLocation;
import com.norlabex.common.kdi.processTree.ProcessTreeModel;
import com.norlabex.common.kdi.requests.BreakInitialRequest;
import com.norlabex.common.kdi.requests.BreakpointRequest;
import com.norlabex.common.kdi.requests.EventRequest;
import com.norlabex.common.kdi.requests.InterruptRequest;
import com.norlabex.common.kdi.requests.ProcessState;
import com.norlabex.common.kdi.requests.StepRequest;
import com.norlabex.common.kdi.state.IProcessFieldObject;
import com.norlabex.common.kdi.state.IProcessFieldPrimitive;
import com.norlabex.common.kdi.state.IStateData;
import com.norlabex.common.kdi.state.ProcessFieldObject;
import com.norlabex.common.kdi.state.ProcessFieldPrimitive;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.GTDecimalPrototype;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.nav.ChildReference;
import com.norlabex.pk.nav.DebugNodeExitEvent;
import com.norlabex.pk.nav.DebugNodeExitListener;
import com.norlabex.pk.nav.IDebugNode;
import com.norlabex.pk.nav.KernelProperties;
import com.norlabex.pk.nav.KernelSession;
import com.norlabex.pk.nav.ProcessTreeNode;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class implements interface IKdiSession, which provides the methods that are required to access the session's state,
 * data graph, and event management.
 *
 * When multi-session debugging is enabled, breakpoint requests are not kept per session but in a list shared by all
 * debugger clients (see DebuggerBreakPoints); they are loaded into this session's event requests whenever debug
 * requests are checked.
 */
public class DebuggerSession implements IKdiSession, Serializable, DebugNodeExitListener {

	private static final long serialVersionUID = -1655731910722049963L;

	/**
	 * Kernel session that nearly every query delegates to; onExit sets it to null and onEntry
	 * replaces it, and checkDebugRequests and sendSingleEvent do nothing while it is null.
	 */
	private KernelSession session;

	/**
	 * Set by restart and consumed by checkDebugRequests, which clears it and throws the kernel's
	 * restart event.
	 */
	private boolean shouldRestart = false;
	/**
	 * True while paused; getResumeRequest and getStartRequest keep processing debugger events
	 * until a command sets it back to false.
	 */
	private boolean interrupted = false;

	/**
	 * Raw vector of EventRequest objects: step, interrupt and break-initial requests, plus
	 * breakpoints in single-session mode. checkDebugEvent tests them in order and removes those
	 * whose deleteOnMaturity is true once they fire.
	 */
	private final Vector eventRequests = new Vector();

	public IStateData getProcessFields(String processName, String processURL, long objectId){
		return session.getFields(processName, processURL, objectId);
	}

	public IStateData getCurrentProcessFields(){
		return session.getCurrentFields();
	}

	public Location getCurrentLocation() {
		return session.getCurrentLocation();
	}

	public DebuggerSession(KernelSession session) {
		this.session = session;
	}

	public void start() {
		session.start();
	}

	/**
	 * If not paused, the kernel is asked to restart directly; if paused, the flag is enough,
	 * because clearing the interrupt lets getResumeRequest return and checkDebugRequests then
	 * throws the restart event.
	 */
	public void restart() {
		shouldRestart = true;
		if (interrupted == false)
			session.restart();
		setInterruptState(false);
	}

	/**
	 * Reports the current location and process stack to the client, then only sets the flag; the
	 * waiting itself happens in getStartRequest or getResumeRequest.
	 */
	public void attach() {
		sendSingleEvent(new InterruptedEvent(this.session.getCurrentLocation(), this.session.getProcessStack()));
		setInterruptState(true);
	}

	/**
	 * The detach event is sent first, while the session is still set. Then the step listener is
	 * dropped, and local breakpoints too in single-session mode. resume then clears the interrupt
	 * so a waiting loop can return; each stage logs its own exception so one failure does not stop
	 * the next.
	 */
	public void detach() {
		sendSingleEvent(new DetachEvent());

		try{
			if (currentNode != null){
				currentNode.removeExitListener(this);
				currentNode = null;
			}
			if(!DebuggerUtil.getInstance().isMultiSessionEnabled()){
				deleteAllBreakpoints();
			}
		}catch(Exception e){
			ShipsLog.out.asError(e);
		}
		try{
			resume();
		}catch (Exception e) {
			ShipsLog.out.asError(e);
		}
		if(!DebuggerUtil.getInstance().isMultiSessionEnabled()){
			if ( session == null ) return;
			session.stopDebuggerThread();
		}

	}

	/**
	 * Uses the stack's target node when frames exist; with an empty stack, or a null target, it
	 * uses the branching node itself if it is a ChildReference, otherwise that node's parent.
	 */
	private String getActiveProcessPath() {
	    ProcessTreeNode currentNode = null;
        if (this.session.getStackSize() > 0) {
            currentNode = this.session.getTargetNode();
        }
        if(currentNode == null) {
            if(this.session.getBranchingNode() instanceof ChildReference) {
                currentNode = this.session.getBranchingNode();
            } else {
                currentNode = this.session.getBranchingNode().getParent();
            }
        }
        return getProcessPath(currentNode);
    }

    /**
     * Walks up to the root, prepending "/" plus each name, so a root "A" with child "B" yields
     * "/A/B"; a null node yields "".
     */
    private String getProcessPath(ProcessTreeNode processNode){
        StringBuilder buff = new StringBuilder();
        ProcessTreeNode current = processNode;
        while (current != null) {
            buff.insert(0, current.getName());
            buff.insert(0, '/');
            current = current.getParent();
        }
        return buff.toString();
    }

	/**
	 * Only queues the request; the pause happens when checkDebugEvent later finds it matching a
	 * location.
	 */
	public void interrupt() {
		eventRequests.add(new InterruptRequest());
	}

	/**
	 * Step requests and the exit listener are cleared so no leftover step pauses the process;
	 * breakpoints and interrupt requests stay queued.
	 */
	public void resume() {
		clearStepRequests();
		setInterruptState(false);
	}

	/**
	 * Old step state is cleared, then an interrupt request is queued so the process pauses again
	 * at the next location where that request matches.
	 */
	public void stepInto() {
		clearStepRequests();
		eventRequests.add(new InterruptRequest());
		setInterruptState(false);
	}

    /**
     * Inside a frame, a StepRequest holding the active path and current depth lets
     * StepLocation.compareWith match a later location. The session also listens on the frame's
     * exitable node. At top level, only the branching node's step-over node is watched. Either
     * way, a node exit reaches nodeExited, which calls stepInto.
     */
    public void stepOver() {
        clearStepRequests();

        if(this.session.getStackSize() > 0){
            eventRequests.add(new StepRequest(new StepOverLocation(getActiveProcessPath(), this.session.getStackSize())));
            currentNode = this.session.peekStackFrame().getExitableNode();
        } else {
            currentNode = this.session.getBranchingNode().getStepOverDebugNode();
        }
        currentNode.addExitListener(this);
        setInterruptState(false);
    }

	/**
	 * Unlike stepOver, no StepRequest is queued, so the next pause comes only after the watched
	 * node exits and nodeExited queues an interrupt.
	 */
	public void stepOut() {
        clearStepRequests();

        if(this.session.getStackSize() > 0){
            currentNode = this.session.peekStackFrame().getExitableNode();
        } else {
            currentNode = this.session.getBranchingNode().getStepOutDebugNode();
        }
        currentNode.addExitListener(this);
        setInterruptState(false);
    }

    @Override
    public void nodeExited(DebugNodeExitEvent event){
        // The listener is removed before stepInto so the same node cannot trigger another step;
        // stepInto also clears currentNode.
        IDebugNode node = (IDebugNode)event.getSource();
        node.removeExitListener(this);
        stepInto();
    }

	public String getChildName() {
		return "";
	}

	@Override
	public void addBreakpointRequest(BreakpointRequest breakpointRequest) {
	    // In multi-session mode the request goes to the shared store, and loadEvent copies it into
	    // eventRequests at the next check.
	    if(DebuggerUtil.getInstance().isMultiSessionEnabled()){
	        DebuggerBreakPoints.addBreakpointRequest(breakpointRequest);
	    } else {
	        eventRequests.add(breakpointRequest);
	    }
	}

	public static boolean permitted(Class clazz) {
		// ESNumber subclasses pass through isAssignableFrom, but every other type must match its
		// class exactly; convertES returns null for anything not accepted here.
		if (ESNumber.class.isAssignableFrom(clazz) ||
			ESString.class.equals(clazz) ||
			ESBoolean.class.equals(clazz) ||
		        ESNull.class.equals(clazz) ||
			ESUndefined.class.equals(clazz) ||
			ObjectDefinitionPrototype.class.equals(clazz) ||
			ListDefinitionPrototype.class.equals(clazz) ||
			DatePrototype.class.equals(clazz)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Static counter shared by all sessions; convertES never resets it, so numbering restarts at 0
	 * only after resetID.
	 */
	private static int currentID = 0;
	public static Integer getNextFreeID(){
		// Returns the current value and then increments it: the first call gives 0, the next 1.
		return (currentID++);
	}

	public static void resetID() {
		currentID = 0;
	}

	private static List processObject(Collection stack, Hashtable valueIDpairings, Hashtable idConvertedValues, ObjectDefinitionPrototype object) {
		// Each defined field is read by name; a script error leaves the value null, which
		// convertES turns into a "Null" entry, while fields of unaccepted types come back null and
		// are left out.
		List allFields = object.getAllFields();
		List result = new ArrayList();
		Iterator iter = allFields.iterator();

		while (iter.hasNext()) {
			FieldDefinition fieldDef = (FieldDefinition) iter.next();
			String fieldName = fieldDef.getName();
			ESValue fieldValue = null;
			try {
				fieldValue = object.getProperty(fieldName, fieldName.hashCode());
			} catch(EcmaScriptException err) {
				// Do nothing.
			}
			IProcessFieldPrimitive innerField = convertES(fieldName, fieldValue, stack, valueIDpairings, idConvertedValues);
			if (innerField != null)
				result.add(innerField);
		}

		return result;
	}

	public static IProcessFieldPrimitive convertES(String name, ESValue value) {
		// Each public call starts with an empty stack and empty tables, so the cycle and reuse
		// lookups cover one conversion only, even though the ids come from the static counter.
		Collection stack = new ArrayList();
		Hashtable valueIDpairings = new Hashtable();
		Hashtable idConvertedValues = new Hashtable();
		return convertES(name, value, stack, valueIDpairings, idConvertedValues);
	}

	/**
	 * stack holds the objects and lists on the current path for cycle detection, valueIDpairings
	 * maps a value to its id, and idConvertedValues maps an id to its finished field. Example:
	 * object A with field "self" pointing to A gets id 0 and label "name[0]", and the nested call
	 * finds A on the stack and returns "self (Cycle [0])".
	 */
	private static IProcessFieldPrimitive convertES(String name, ESValue value, Collection stack, Hashtable valueIDpairings, Hashtable idConvertedValues) {
		// A Java null and the script null both get type 0 but different text, "Null" and "ESNull".
		if (value == null)
			return new ProcessFieldPrimitive(name, "Null", 0);
		if (!permitted(value.getClass()))
			return null;
		if (ESNull.theNull.equals(value)) { //Null
			return new ProcessFieldPrimitive(name, "ESNull", 0);
		} else if (ESUndefined.theUndefined.equals(value)) { //Undefined
			return new ProcessFieldPrimitive(name, "ESUndefined", 10);
		} else if (value.getClass().equals(ObjectDefinitionPrototype.class)) {
			ObjectDefinitionPrototype object = (ObjectDefinitionPrototype) value;

			if (stack.contains(value)) { // Cycle found
				Integer id = (Integer) valueIDpairings.get(value);
				return new ProcessFieldObject(name + " (Cycle [" + id.toString() + "])", "", 1);
			} else {
				Integer newID = (Integer) valueIDpairings.get(value);
				boolean found = (newID != null);

				// A value reached again outside a cycle reuses its first conversion, whose label
				// keeps the name from that first visit.
				if (found) { // Already processed
					return (IProcessFieldPrimitive) idConvertedValues.get(newID);
				} else { // Need to process.
					// The id is stored and the value pushed before recursing, so references from
					// inside its fields are seen as cycles.
					newID = getNextFreeID();
					valueIDpairings.put(value, newID);
	 				stack.add(value);

	 				IProcessFieldObject field = new ProcessFieldObject(name + "[" + newID.toString() + "]", "", 1);

					List fields = processObject(stack, valueIDpairings, idConvertedValues, object);
					field.setObjectFields(fields);

					if (!found)
						idConvertedValues.put(newID, field);

					// Popping after the fields are done means a later sibling reference to the
					// same object counts as already processed, not as a cycle.
					stack.remove(value);
					return field;
				}
			}
		} else if (value.getClass().equals(DatePrototype.class)) {
			DatePrototype dateProto = (DatePrototype) value;
			return new ProcessFieldPrimitive(name, dateProto.toString(), 8);
		} else if(value.getClass().equals(ListDefinitionPrototype.class)){
			ListDefinitionPrototype list = (ListDefinitionPrototype)value;

			if(stack.contains(value)){ // Cycle found
				Integer valueID = (Integer)valueIDpairings.get(value);
				return new ProcessFieldObject(name + " (Cycle [" + valueID.toString() + "])", "", 2);
			} else {
				Integer newID = (Integer) valueIDpairings.get(value);
				boolean found = (newID != null);
				if (found){ // Already processed
					return (IProcessFieldPrimitive) idConvertedValues.get(newID);
				} else { // Need to process
					newID = getNextFreeID();
					valueIDpairings.put(value,newID);
					stack.add(value);

					// Lists use type 2 and a space before the bracket, unlike objects, which use
					// "name[id]" with type 1.
					IProcessFieldObject field = new ProcessFieldObject(name + " [" + newID.toString() + "]", "", 2);

					List listObjects = new ArrayList();
					// Items are converted with empty names, and a null result for an unaccepted
					// item is still added, so item positions stay intact.
					for (int x = 0; x < list.size(); x++) {
						ESValue itemValue = list.getItem(x);
						IProcessFieldPrimitive convertedValue =
					            convertES("", itemValue, stack, valueIDpairings, idConvertedValues);
						listObjects.add(convertedValue);
					}
					field.setObjectFields(listObjects);
					if (!found)
						idConvertedValues.put(newID, field);
					stack.remove(value);
					return field;
				}
			}
		} else if (value.getClass().equals(ESString.class)) {
			return new ProcessFieldPrimitive(name, value.toString(), 1);
		} else if (value.getClass().equals(ESBoolean.class)) {
			return new ProcessFieldPrimitive(name, value.toString(), 7);
		} else if (value.getClass().equals(ESNumber.class)) {
			return new ProcessFieldPrimitive(name, value.toString(), 2);
		} else if (value.getClass().equals(GTDecimalPrototype.class)) {
			return new ProcessFieldPrimitive(name, value.toString(), 5);
		} else { // Unknown ECMAS Class
			return new ProcessFieldPrimitive(name, value.toString(), -1);
		}
	}

    public void deleteAllBreakpoints(){
        if(DebuggerUtil.getInstance().isMultiSessionEnabled()){
            DebuggerBreakPoints.deleteAllBreakpoints();
        } else {
            //deleting individual event requests in a vector loop causes a ConcurrentModificationException
            // bulk delete all Breakpoint requests
            List brkRequests = new Vector();
            // Only BreakpointRequest entries are collected; step, interrupt and break-initial
            // requests stay queued.
            Iterator it = eventRequests.iterator();
            while(it.hasNext()){
                EventRequest request = (EventRequest)it.next();
                if(request instanceof BreakpointRequest){
                    brkRequests.add(request);
                }
            }
            Iterator it1 = brkRequests.iterator();
            while(it1.hasNext()){
                eventRequests.remove(it1.next());
            }
        }
    }

	@Override
	public void deleteEventRequest(EventRequest eventRequest) {
	    // Only breakpoints live in the shared store in multi-session mode; step and interrupt
	    // requests are always removed from the local vector.
	    if(DebuggerUtil.getInstance().isMultiSessionEnabled()
	            && eventRequest instanceof BreakpointRequest){
	        DebuggerBreakPoints.deleteEventRequest((BreakpointRequest)eventRequest);
	    } else {
	        eventRequests.remove(eventRequest);
	    }
	}

	public void updateBreakpointRequest(BreakpointRequest breakpointRequest) {
	    if(DebuggerUtil.getInstance().isMultiSessionEnabled()){
	        DebuggerBreakPoints.updateBreakpointRequest(breakpointRequest);
	        return;
	    }
		// Removal finds the old request through equals, and adding it again puts the updated
		// request at the end of the vector.
		eventRequests.remove(breakpointRequest);
		eventRequests.add(breakpointRequest);
	}

	public void goForwardInHistory(){
		ShipsLog.out.asInfo("Received Go Forward command from Debugger");
		session.goForwardInHistory();
	}

	public void goBackInHistory(){
		ShipsLog.out.asInfo("Received Go Back command from Debugger");
		session.goBackInHistory();
	}

	public boolean getInterruptState(){
		return interrupted;
	}

	public boolean getTreeStableState() {
	    return session.getTreeStableState();
	}

    public String getUsername() {
        return session.getUsername();
    }

	public String getCurrentSourceText(){
		return session.getCurrentSourceText();
	}

	public String evaluateExpression(String expression){
		return session.evaluateExpression(expression);
	}

	public List getKernelEventQueue(){
		return session.getKernelEventQueue();
	}

	public List getStackFrameList(){
		return session.getStackFrameList();
	}

	public List<BreakpointRequest> getBreakpointRequests(){
	    if(DebuggerUtil.getInstance().isMultiSessionEnabled()){
	        return DebuggerBreakPoints.getBreakpointRequests();
	    }
		// Returns a new filtered list, so changing it does not change the queued requests.
		List<BreakpointRequest> brkRequests = new Vector<BreakpointRequest>();
		Iterator it = eventRequests.iterator();
		while(it.hasNext()){
			EventRequest request = (EventRequest)it.next();
			if(request instanceof BreakpointRequest){
				brkRequests.add((BreakpointRequest)request);
			}
		}
		return brkRequests;
	}

	public ProcessTreeModel getProcessState() {
		return (ProcessTreeModel) session.getProcessState();
	}

    public void onStart() {
        // The queued request lets checkDebugEvent pause the process when it first matches a
        // location.
        BreakInitialRequest request = new BreakInitialRequest();
        eventRequests.add(request);
    }

    public void onEntry(KernelSession session) {
        this.session = session;
    }

    public void onExit() {
        // Must come before session is set to null, because sendSingleEvent sends nothing once
        // session is null.
        sendSingleEvent(new DetachEvent());
        session = null;
    }

    /**
     *  Sends a Tree Stable event to the debugger to notify that the current branching
     *  or child tree has reached a stable point
     */
    public void sendTreeStableEvent() {
    	if (session != null) {
    		sendSingleEvent(new TreeStableEvent((ProcessTreeModel) session.getProcessState()));
    	}
    }

	public void checkDebugRequests(Location location, ProcessState processState, IEcmascriptInterpreter interpreter) {
        // Order: handle a pending restart, record the position, test requests, pause if any fired,
        // then check restart again, because a restart command can arrive during the pause.
        if (session == null)
            return;
		if (shouldRestart) {
			shouldRestart = false;
			throw session.createRestartEvent();
		}

		EventSet eventSet = null;
		if(DebuggerUtil.getInstance().isMultiSessionEnabled()){
		    // In multi-session mode the event set carries this session's id.
		    eventSet = new EventSet(session.getSessionID());
		} else {
		    eventSet = new EventSet();
		}

        // Position comes from the node id, rule name or line number; other location kinds leave it
        // unchanged.
        if (location instanceof DataNodeLocation) {
            DataNodeLocation nodeLocation = (DataNodeLocation)location;
            session.setPosition( nodeLocation.getNodeID());

        } else if (location instanceof RuleLocation) {
            RuleLocation rLoc = (RuleLocation)location;
			session.setPosition( rLoc.getRuleName());

        } else if (location instanceof LineLocation) {
            LineLocation lineLocation = (LineLocation)location;
            session.setPosition( lineLocation.getLineNumber());
        }

		checkDebugEvent(eventSet, location, processState, interpreter);

		boolean requiresInterrupt = (eventSet.isEmpty() == false);

		if (requiresInterrupt) {
            try {
                // A failed notification is only logged; the session still pauses.
                session.sendDebuggerNotification(eventSet);
            } catch (Throwable t) {
                ShipsLog.out.asError(t);
            }
			ShipsLog.out.asTrace("Interrupted at location: " + location.toString());

			setInterruptState(true);
			// Loops here over debugger commands until one clears the interrupt, or a remote or
			// interface error clears it.
			getResumeRequest();
		}
		if (shouldRestart) {
			shouldRestart = false;
			throw session.createRestartEvent();
		}
	}


	/**
	 * Sends a single event to the debugger client.  Will generate a new eventSet based upon the interface used.
	 */
	private void sendSingleEvent(IKdiEvent kdiEvent){
		// Nothing is sent without a session, and send failures are logged rather than thrown.
		if(this.session != null){
			ShipsLog.out.asTrace(kdiEvent.toString());
			EventSet eventSet = null;
            if(DebuggerUtil.getInstance().isMultiSessionEnabled()){
                eventSet = new EventSet(this.session.getSessionID());
            } else {
                eventSet = new EventSet();
            }
			eventSet.add(kdiEvent);
            try {
                this.session.sendDebuggerNotification(eventSet);
            } catch (Throwable t) {
                ShipsLog.out.asError(t);
            }
		}
	}

	public KernelSession getKernelSession() {
		return session;
	}

	/**
	 * Check to see if any event requests were triggered by this event
	 */
	private void checkDebugEvent(EventSet eventSet, Location location, ProcessState processState, IEcmascriptInterpreter interpreter){
	    if(DebuggerUtil.getInstance().isMultiSessionEnabled()){
	        // The shared breakpoints are reloaded before each check, so edits from any client
	        // apply at the next location.
	        loadEvent(eventRequests);
	    }
		Iterator it = eventRequests.iterator();
		while (it.hasNext()) {
			EventRequest request = (EventRequest) it.next();
	        Location requestLocation = request.getLocation();

			// Step requests match on the active process path and stack depth and are skipped at
			// navigation locations. Other requests match on location, and breakpoints also need
			// their condition to pass; the condition is evaluated only after the location matches.
			if(requestLocation instanceof StepLocation && !(location instanceof NavigationLocation)){
			    int stackSize = this.session.getStackSize();
				String currentPath=getActiveProcessPath();
				if(((StepLocation)requestLocation).compareWith(currentPath, stackSize)) {
				    request.whenLocated(eventSet, location, processState);
					if (request.deleteOnMaturity())
						it.remove();
				}
			} else if(requestLocation.compareWith(location) && (!(request instanceof BreakpointRequest) || (checkBreakpointCondition((BreakpointRequest)request, interpreter) == true))) {
			    request.whenLocated(eventSet, location, processState);
				if (request.deleteOnMaturity())
					it.remove();
			}
		}
	}

	/**
     * takes the list of breakpoints event requests from the DebuggerBreakPoints class for the given session.
     */
	private void loadEvent(Vector eventRequests){
	    // first clear the list
	    Iterator it = eventRequests.iterator();
	    // Only breakpoints are dropped, so step and interrupt requests survive; the shared list is
	    // then appended in its own order.
	    while(it.hasNext()){
	        EventRequest request = (EventRequest)it.next();
	        if(request instanceof BreakpointRequest){
	            it.remove();
	        }
	    }
	    // now add global breakpoints requests to this session
	    eventRequests.addAll(DebuggerBreakPoints.getBreakpointRequests());
	}


	private boolean checkBreakpointCondition(BreakpointRequest request, IEcmascriptInterpreter interpreter) {
		try {
			String condition = request.getCondition();
	
			// A null or empty condition makes the breakpoint unconditional.
			if (condition == null || ( condition.equals("") ))
				return true;

			ESValue result = interpreter.evaluateExpression(condition);

			// Only an ESBoolean true passes; truthy numbers or strings do not, and a script error
			// also counts as false.
			if ((result instanceof ESBoolean) && (result.booleanValue()))
				return true;
			else
				return false;
		}
		catch (EcmaScriptException e) {
			return false;
		}
    }

    /**
     * Debug node this session listens on for a pending step over or step out; null when no such
     * step is pending.
     */
    private IDebugNode currentNode;

	public void clearStepRequests() {
		if (currentNode != null){
			// The listener is removed so a stale node exit cannot trigger stepInto after the step
			// has been cancelled.
			currentNode.removeExitListener(this);
		}
		currentNode = null;
		Iterator it = eventRequests.iterator();
		while (it.hasNext()) {
			EventRequest request = (EventRequest) it.next();
			if (request instanceof StepRequest) {
				it.remove();
			}
		}
	}

	public void setInterruptState(boolean state) {
		interrupted = state;
	}

	public void getStartRequest() {
        // Same loop as getResumeRequest; an error clears the flag so the loop ends instead of
        // retrying without end.
        while (interrupted) {
            try {
                session.processNextDebuggerEvent();
            } catch (RemoteException re) {
                ShipsLog.out.asError(re);
                setInterruptState(false);
            } catch (DebuggerInterfaceException die) {
                ShipsLog.out.asError(die);
                setInterruptState(false);
            }
        }
	}

	public void getResumeRequest() {
		while (interrupted) {
            try {
                session.processNextDebuggerEvent();
            } catch (RemoteException re) {
                ShipsLog.out.asError(re);
                setInterruptState(false);
            } catch (DebuggerInterfaceException die) {
                ShipsLog.out.asError(die);
                setInterruptState(false);
            }
		}
	}

	public IDataGraphState getGraphState() {
		return session.getGraphState();
	}

	public String getKernelDeploymentDescriptor() {
		return KernelProperties.getDeploymentDescriptorString();
	}

	/**
	 * Invoke the Garbage Collector.
	 */
	public void performGc() {
		getKernelSession().getInterpreter().performGc();
	}

	/**
	 * Traverse the heap and mark the reachable values.
	 */
	public void markHeap() {
		getKernelSession().getInterpreter().markHeap();
	}

    @Override
    public InterruptRequest getInterruptRequest() {
        // Returns the first queued InterruptRequest, or null if none is queued.
        InterruptRequest interruptRequest = null;
        Iterator it = eventRequests.iterator();
        while (it.hasNext()) {
            EventRequest request = (EventRequest) it.next();
            if(request instanceof InterruptRequest){
                interruptRequest =(InterruptRequest) request;
                break;
            }
        }
        return interruptRequest;
    }


}
