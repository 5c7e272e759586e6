/*
 * Builds a start node that runs a set of child process definitions in parallel and then ends. The
 * constructor wraps each non-null type definition in a ChildProcess that refers to it and
 * registers that child's event capabilities. It then either links the start node straight to a new
 * end node, when no child was added, or wires start to a Fork, the Fork to each child, each child
 * to a Join, and the Join to a new end node. Data flow entries added later go from the start node
 * into the children, and from the matching children into the end node, which the constructor
 * always creates.
 */
package com.norlabex.pk.ecmas.extensions;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.bpd.runtime.GtBpdContentException;
import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.EndNode;
import com.norlabex.common.bpd.base.EndNodeReference;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventDefinitionReference;
import com.norlabex.common.bpd.base.EventHandler;
import com.norlabex.common.bpd.base.Fork;
import com.norlabex.common.bpd.base.FromNode;
import com.norlabex.common.bpd.base.Join;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.bpd.base.StartNode;
import com.norlabex.common.bpd.base.StartNodeReference;
import com.norlabex.common.bpd.base.ToNode;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.initialise.Initialiser;
import com.norlabex.common.bpd.base.initialise.ProcessDefinitionInitialiser;

public class ProcessRunnerStartNode extends StartNode {
	
	private static final long serialVersionUID = -40721678220788546L;
	private StartNodeReference snr;
	private EndNodeReference enr;
	private EndNode en;
	private Fork fork;
	private Join join;
    /**
     * Length of the input array, null entries included, or 0 when the array is null; it bounds
     * every loop over toRunProcesses.
     */
    private int numProcesses;
    /**
     * One slot per input entry, in the same order; a slot stays null when its input was null, so
     * every loop checks for null. The array itself is left null when the input array is null.
     */
    protected ChildProcess[] toRunProcesses;
		
	/**
	 * useANDJoin picks join type 0 when true and 1 when false. A GtBpdContentException from
	 * setEventCapabilities stops construction. Example: input {A, null, B} gives numProcesses 3
	 * and processesAdded 2, fills slots 0 and 2, and builds the fork and join path.
	 */
	public ProcessRunnerStartNode (TypeDefinition[] processesToRun, 
		boolean useANDJoin, ProcessDefinition ownerDefinition) 
	throws GtBpdContentException {
		int processesAdded = 0;
		// Must come first, because setStraightThroughTransition and addJoinToEndPostTransition
		// both give their new EndNode this node's owner.
		setOwner (ownerDefinition);
			
		if (processesToRun == null)
			numProcesses = 0;
		else {
	   		numProcesses = processesToRun.length;
	   		toRunProcesses = new ChildProcess[numProcesses];
		}
		for (int i=0; i<numProcesses; i++) {
	   		if (processesToRun[i] != null) {
	   			ChildProcess cp = new ChildProcess();
	   			ProcessDefinitionReference pdr = 
				new ProcessDefinitionReference ();
	   			cp.setName (processesToRun[i].getName ());
	   			pdr.setName (processesToRun[i].getName ());
	   			pdr.setObject (processesToRun[i]);
	   			cp.setProcessDefinition (pdr);
	   			toRunProcesses [i] = cp;
	   			++processesAdded;
	   			// The cast throws ClassCastException for an entry that is not a ProcessDefinition;
	   			// it runs before any join transition is added to the child.
	   			setEventCapabilities (toRunProcesses[i], 
				(ProcessDefinition) processesToRun[i]);
	   		}
		}
		// A null, empty or all-null input adds no child, so fork and join stay null and the start
		// node links directly to an end node.
		if (processesAdded == 0)
			setStraightThroughTransition ();
		else {
			fork = new Fork ();
			// Fork and join are each their own container, and the transitions built later are
			// placed in them.
			fork.setContainer (fork);
			join = new Join ();
			join.setType (useANDJoin ? 0 : 1);
			join.setContainer (join);
			setTransitions ();
		}
	}
	
	void setStraightThroughTransition () {
		Transition trans = new Transition ();
		snr = new StartNodeReference ();
		snr.setObject (this);
		enr = new EndNodeReference ();
		en = new EndNode ();
		en.setOwner (this.getOwner());
		enr.setObject (en);
		trans.setFromProcess (snr);
		trans.setToProcess (enr);
		addTransition (trans);
	}
	
	void setTransitions () {
		addStartToForkPreTransition ();
		addForkToProcessToRunTransitions ();
		addProcessToRunToJoinTransitions ();
		addJoinToEndPostTransition ();
	}   
	
	/**
	 * The transition from this node's reference becomes the fork's pre transition, and the Fork
	 * object itself, not that transition, is added to this node's transitions.
	 */
	void addStartToForkPreTransition () {
		Transition trans = new Transition ();
		Fork.PreTransition pre = fork.new PreTransition ();
		snr = new StartNodeReference ();
		snr.setObject (this);
		trans.setContainer (fork);
		trans.setFromProcess (snr);
		fork.setFromProcess (snr);
		pre.setTransition (trans);
		fork.setPreTransition (pre);
		addTransition (fork);
	}		
	
	/**
	 * Adds one fork post transition per non-null child, aimed at a ToNode for that child; these
	 * transitions get no from process.
	 */
	void addForkToProcessToRunTransitions () {
		ToNode toNode;
		ChildProcess cp;
		Transition trans;
		for (int i=0; i<numProcesses; i++) {
			trans = new Transition ();
			trans.setContainer (fork);
			cp = toRunProcesses[i];
			if (cp == null)
				continue;
			toNode = new ToNode ();
			toNode.setObject (cp);
			trans.setToProcess (toNode);
			fork.addPostTransition (trans);
		}				
	}
	
	/**
	 * For each non-null child, one transition from a FromNode named after the child is both a join
	 * pre transition and one of the child's own transitions.
	 */
	void addProcessToRunToJoinTransitions () {
		ChildProcess cp;
		Transition trans;
		FromNode fromNode;
		for (int i=0; i<numProcesses; i++) {
			trans = new Transition ();
	    	trans.setContainer (join);
	    	cp = toRunProcesses[i];
	    	if (cp == null)
	    		continue;
	    	fromNode = new FromNode ();
	    	fromNode.setObject (cp);
	    	fromNode.setName (cp.getName ());
	    	trans.setFromProcess (fromNode);
	    	join.addPreTransition (trans);
	    	cp.addTransition (trans);
	    }
	}
	
	/**
	 * The end node made here is the one addEndDataFlowEntry feeds in the fork and join case.
	 */
	void addJoinToEndPostTransition () {
		en = new EndNode ();
		en.setOwner (this.getOwner());
		enr = new EndNodeReference ();
		enr.setObject (en);
		Join.PostTransition post = join.new PostTransition ();
		Transition trans = new Transition ();
		trans.setContainer (join);
		trans.setToProcess (enr);
		post.setTransition (trans);
		join.setPostTransition (post);
	}
	
	/**
	 * Reads slot 0 only and returns null when that slot is null; a null input array leaves
	 * toRunProcesses null, and an empty one gives no slot 0, so both throw here.
	 */
	public ProcessDefinition getProcessToRun () {
		ProcessDefinition ptorun=null;
		if (toRunProcesses[0] != null)
			ptorun = toRunProcesses[0].getProcessDefinition ().getProcessDefinition ();
		return ptorun;
	}
	
	public void addStartDataFlowEntry (DataFlowEntry dfe) {
		addOutwardDataFlow (dfe);
		for (int i=0; i<numProcesses; i++)
			if (toRunProcesses[i] != null)
				toRunProcesses[i].addInwardDataFlow (dfe);
	}
	
	/**
	 * The entry becomes outward flow only on children that have a result with the entry's field
	 * name, but it always becomes inward flow of the end node.
	 */
	void addEndDataFlowEntry (DataFlowEntry dfe) {
		ChildProcess childProcess;
		for (int i=0; i<numProcesses; i++) {
			childProcess = toRunProcesses[i];
			if (childProcess != null  &&  isValidOutwardDataFlow (childProcess, dfe))
				childProcess.addOutwardDataFlow (dfe);
		}
		en.addInwardDataFlow (dfe);
	}
	
	/**
	 * Matches the literal text of the entry's from field against the child's result names.
	 * Example: literal "total" with results "count" and "total" returns true on the second. A
	 * missing from field or literal, or no match, gives false.
	 */
	boolean isValidOutwardDataFlow (ChildProcess childProcess, DataFlowEntry dfe) {
		Result[] results = 
		childProcess.getProcessDefinition ().getProcessDefinition ().getResults ();
		Result result;
		if (dfe.getFromField () != null  &&  dfe.getFromField ().getLiteralValue () != null) {
			String fromFieldName = dfe.getFromField ().getLiteralValue ().getText ();
			for (int i=0; i<results.length; i++) {
				result = results [i];
				if (result.getName ().equals (fromFieldName))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Adds a capability for each event handler of the validated child definition, then resolves
	 * each event-typed transition of the child against processDef and adds its capability too.
	 */
	void setEventCapabilities (ChildProcess childProcess, ProcessDefinition processDef) 
	throws GtBpdContentException {
		ProcessDefinition childPD = 
		childProcess.getProcessDefinition ().getProcessDefinition ();
		childPD = Locator.getInstance ().validateDefinition (childPD);
        EventHandler[] ehArray = childPD.getEventHandlers ();
        for (int i=0; i<ehArray.length; i++)
            ProcessDefinitionInitialiser.addEventCapability (childProcess, 
			ehArray[i].getEventType ().getEventDefinition ());
        Transition[] trArray = childProcess.getTransitions ();
        if (trArray != null) {
			for (int i=0; i<trArray.length; i++) {
				if (trArray[i].getEventType () != null) {
					initializeEventReference (trArray[i].getEventType (), processDef);
					ProcessDefinitionInitialiser.addEventCapability (childProcess, 
					trArray[i].getEventType ().getEventDefinition ());
				}
			}
		}
	}
	
	/**
	 * Does nothing for a reference Initialiser.nonNullReference rejects. Otherwise it resolves
	 * relative to obj, then falls back to a search by name in the business process events package.
	 * It throws when nothing is found or the match is not an EventDefinition, and binds the
	 * reference only on success.
	 */
	void initializeEventReference (EventDefinitionReference edr, ObjectDefinition obj) 
	throws GtBpdContentException {
      if (Initialiser.nonNullReference (edr)) {
            Object ed = Locator.getInstance ().resolveEventDefinitionReference 
		    (edr, obj);
			if (ed == null) {
				BusinessProcess bp = BusinessProcess.getBusinessProcess ();
				KernelPackage eventsPackage = bp.getEventsPackage ();
				ed = Locator.getInstance ().findInPackage (eventsPackage, edr.getName ());
			}
            if (ed == null)
                throw new GtBpdContentException ("Could not find event definition " + 
				edr.getName (), null);
            else
                if (! (ed instanceof EventDefinition))
                    throw new GtBpdContentException ("Type named " + edr.getName () + 
					" incorrectly referenced as an EventDefinition", null);
                else
                    edr.setObject (ed);
        }
    }
}
