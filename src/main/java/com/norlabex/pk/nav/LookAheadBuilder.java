package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.EndNode;
import com.norlabex.common.bpd.base.ExecutableNavigationNode;
import com.norlabex.common.bpd.base.Fork;
import com.norlabex.common.bpd.base.FromNode;
import com.norlabex.common.bpd.base.Join;
import com.norlabex.common.bpd.base.NavigationNode;
import com.norlabex.common.bpd.base.StartNode;
import com.norlabex.common.bpd.base.ToNode;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.systemProperties.SystemProperties;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Builds lookahead references for one process tree node. It creates references for the nodes
 * reachable through the node's exit transitions, then recurses into child processes and future
 * siblings. All builders in one walk share the same TupletIdentifier and interpreter.
 */
public class LookAheadBuilder {

	/**
	 * The depth read from this property is a configured starting depth; a child-level walk is
	 * given depth - 1 of the walk that enters it.
	 */
	public static final String LOOK_AHEAD_DEPTH_PROPERTY = "dialogue.lookahead.depth";
	
//  A local constant for the depth of lookahead for a given builder
	public static final int LOOK_AHEAD_DEPTH = 
			SystemProperties.getValueAsInt(LOOK_AHEAD_DEPTH_PROPERTY);
	
	TupletIdentifier tuplets;
	
	ProcessTreeNode theNode = null;
	
	protected LookAheadBuilder() {
		super();
	}
	
	public LookAheadBuilder(ProcessTreeNode node, 
			IEcmascriptInterpreter interpreter) {
		this();
		theNode = node;
		tuplets = new TupletIdentifier();
		this.interpreter = interpreter;
	}

	/**
	 * Used for recursive steps so that every builder records into the caller's tuplets.
	 */
	protected LookAheadBuilder(ProcessTreeNode node, TupletIdentifier tupletIdentifier,
			IEcmascriptInterpreter interpreter) {
		this(node, interpreter);
		// Replaces the fresh TupletIdentifier made by the chained constructor with the shared one.
		tuplets = tupletIdentifier;
	}
	
	private IEcmascriptInterpreter interpreter;
	
	
	/**
	 * Builds the lookahead list with a recursion depth to follow.
	 * @param depth the recursion depth, or depth through which lookahead
	 * 	information should follow.  Specifying "0" will restrict lookahead
	 * 	to look at the immediate siblings only.
	 */
	public void buildLookAheadList(int depth) {
		// Must run before both recursive steps. The sibling step iterates the future siblings this
		// adds, and the child step reads the future start this creates.
		buildLookAheadList();
		
		// The node's own futures are built even at depth 0; only the walk beyond them stops. For
		// example, depth 1 builds this node, then each future sibling with depth 0.
		if (depth < 1) {
			ShipsLog.out.asDebug("Recursion level exhausted - lookahead stopping");
			return;
		}
		
		lookAheadOnChildLevel(depth - 1);
		
		lookAheadOnSiblingLevel(depth);
	}

	/**
	 * Goes to the future siblings of the node we're calling this for, and 
	 * builds the lookahead list for each of those sibling nodes.
	 * @param depth the recursion depth
	 */
	protected void lookAheadOnSiblingLevel(int depth) {
		// This list also holds siblings attached by earlier passes, so those are walked again.
		List futureSiblings = theNode.getFutureSiblings();
		if (futureSiblings != null) {
			for (Iterator it = futureSiblings.iterator(); it.hasNext();) {
				ProcessTreeNode futureNode = (ProcessTreeNode) it.next();
				// The factory is looked up on each step, so a factory installed with setInstance
				// also makes the recursive builders.
				LookAheadBuilderFactory factory = LookAheadBuilderFactory.getInstance();
				LookAheadBuilder siblingBuilder = 
					factory.makeBuilder(futureNode, tuplets, interpreter);
				siblingBuilder.buildLookAheadList(depth - 1);
			}
		}
	}

	/**
	 * Goes to the future start of a lookahead child process, or to the 
	 * children of a child reference, and builds the lookahead list for 
	 * those nodes.
	 * @param depth the recursion depth given to each child-level walk
	 */
	private void lookAheadOnChildLevel(int depth) {
//		Only follow into the child process if we're at one that uses it
		if (theNode instanceof LookAheadChildReference) {
			// Created by updateFutureChildProcessTreeNode during the buildLookAheadList call
			// above.
			ProcessTreeNode futureStart = theNode.getFutureStart();
			if (futureStart != null) {
				LookAheadBuilderFactory factory = LookAheadBuilderFactory.getInstance();
				LookAheadBuilder childBuilder = 
						factory.makeBuilder(futureStart, tuplets, interpreter);
				// depth is already one less than the walk that entered this node.
				childBuilder.buildLookAheadList(depth);
			}
		} else if (theNode instanceof ChildReference) {
			// Walks the node's existing children, skipping null entries.
			for (int i = 0; i < theNode.numberOfChildren(); i++) {
				ProcessTreeNode child = theNode.getChild(i);
				if (child != null) {
					LookAheadBuilderFactory factory = LookAheadBuilderFactory.getInstance();
					LookAheadBuilder childBuilder = 
							factory.makeBuilder(child, tuplets, interpreter);
					childBuilder.buildLookAheadList(depth);
				}
			}
		}
	}
	
	/**
	 * This method will build a collection of lookahead processtreeNodes
	 * which represent the next things to happen to the current node
	 * from the calling class
	 */
	private void buildLookAheadList() {
		// The result holds navigation nodes, or a Fork or Join container when a transition has no
		// to-node.
		Vector futureNodes = findFutureNodesNavigableFromHere();

	    //if we haven't visited the future sibling before, add it to the 
	    //list of future siblings of this one
		for (Iterator it = futureNodes.iterator(); it.hasNext();) {
			Object obj = it.next();
			updateFutureSiblingProcessTreeNode(obj);
		}
		// Has an effect only when this node is a LookAheadChildReference.
		updateFutureChildProcessTreeNode();
	}

			
	/**
	 * Returns the nodes reachable through the exit transitions of the 
	 * current node, toPortion only
	 * @return Vector of Unique nodes found in the transitions
	 */
	protected Vector findFutureNodesNavigableFromHere() {
		Vector futureNodes = new Vector();
		// first I get my own transitions
		Transition[] transitions = theNode.exitTransitions();
//		Find all possible futures which we should jot down as siblings
		getFutureNodesFromTransitions(futureNodes, transitions);
		return futureNodes;
	}

	private void getFutureNodesFromTransitions(Vector futureNodes,
			Transition[] transitions) {
		// A null transitions array gives an empty result.
		for (int i = 0; transitions != null && i < transitions.length; i++) {
			Transition t = transitions[i];
			FromNode fromNode = t.getFromProcess();
			ToNode toNode = t.getToProcess();
			
			// A transition with a missing end is kept; only a transition whose from and to share
			// one navigation node is skipped.
			if (fromNode == null || 	
			    toNode == null || 
			    fromNode.getNavigationNode() !=
			    toNode.getNavigationNode()) {  // exclude self references
				if (toNode == null) {
					/*
					 *  from an end node, or straight from a fork or join
					 *  it's from the fork or join that we want to be looking ahead
					 */
					Transition container = t.getContainer();
					// No duplicate check here. updateFutureSiblingProcessTreeNode matches existing
					// siblings by ID, so a repeated container reuses the same reference.
					if (container != null &&
							(container instanceof Fork ||
							 container instanceof Join)) {
						futureNodes.add(container);
					} else {
						ShipsLog.out.asError("**ERROR** toNode not specified");
					}
				} else {  //get the toNode
					NavigationNode navNode = toNode.getNavigationNode();
					// Duplicates are detected with equals, so each navigation node is kept once.
					if (! futureNodes.contains(navNode)) {
						futureNodes.add(navNode); //the object
					}
				}
			}
		}
	}


	/**
	 * Finds or creates the lookahead reference for a future node and 
	 * records it in the tuplets.
	 * Side effect: a newly created reference is added to the future siblings
	 * of the current node.
	 * @param node the toNode of a transition 
	 */
	protected void updateFutureSiblingProcessTreeNode(Object node) {
		LookAheadBaseReference lookAheadNode = null;
		
		List futureSiblings = theNode.getFutureSiblings();
find_sibling:		
		if (futureSiblings != null) {
				for (Iterator it = futureSiblings.iterator(); it.hasNext();) {
					LookAheadBaseReference b = (LookAheadBaseReference) it.next();
					// Existing siblings are matched by comparing their dialogue info ID with the
					// graph node's hashCode. Both must be derived the same way, or a duplicate
					// reference is created.
					if (b.getDialogueInfoID() == node.hashCode()) {
						lookAheadNode = b;
						// The labeled break leaves the whole if block, not just the loop.
						break find_sibling; // go to "if (lookAheadNode == null" stmt
					}
				}
			}
		
		if (lookAheadNode == null) {
			try {
				lookAheadNode = createFutureProcessTreeNode(node);
				//			 Add to the current node's list of future nodes.
				if (lookAheadNode != null) { // node can be ignored
					theNode.addFutureSibling(lookAheadNode);
					// Thread IDs are passed only to a newly created reference, after it is
					// attached.
					theNode.passThreadIDs(lookAheadNode);
				}
			} catch (UnknownProcessGraphNodeTypeException e) {
				// For an unknown node type nothing is attached and nothing is recorded in tuplets.
				ShipsLog.out.asError("Unknown process graph node type in lookahead builder!");
				return;
			}
		}
		
		if (lookAheadNode != null) { 
			// Runs for reused references as well as new ones.
			tuplets.addNode(node, lookAheadNode);
		}
	}
	
	/**
	 * Populates the future childs, future start items appropriately
	 */
	private void updateFutureChildProcessTreeNode() {
		LookAheadChildReference process;
		LookAheadStartReference start;
		if (theNode instanceof LookAheadChildReference) {
			process = (LookAheadChildReference) theNode;
			start = theNode.getFutureStart();
			// Parent and thread IDs are set only when the start is first created here.
			if (start == null) {
				start = process.createFutureStart();
				start.setParent(process);
				process.passThreadIDs(start);
			}
		} else {
			return;
		}
	}

	/**
	 * This will build the new LookAheadBaseReference node based on the 
	 * current GraphNode
	 * @param node the GraphNode that you're building a lookahead reference for
	 * @throws UnknownProcessGraphNodeTypeException
	 */
	protected LookAheadBaseReference createFutureProcessTreeNode(Object node) throws UnknownProcessGraphNodeTypeException {
//		Get the future node that we're looking at, and find out what it is
		LookAheadBaseReference lookAheadNode = null;
		// The first matching type wins, so a subtype has to be tested before its supertype.
		if (node instanceof StartNode) {
			lookAheadNode = new LookAheadStartReference((StartNode) node);
		} else if (node instanceof EndNode) {
			lookAheadNode = new LookAheadEndReference((EndNode) node);
		} else if (node instanceof ChildProcess) {
//			We only need to hook onto the tuplet's children, not create a new 
//			one that is manufactured from scratch.
			LookAheadChildReference tuplet = 
				(LookAheadChildReference) tuplets.getFirstTuplet(node);
			// A null tuplet means no reference exists yet for this ChildProcess, so its forms are
			// created and fetched. Otherwise the first reference's forms are shared.
			lookAheadNode = new LookAheadChildReference((ChildProcess) node, tuplet, interpreter);
		} else if (node instanceof Fork) {
			lookAheadNode = new LookAheadForkReference((Fork) node);
		} else if (node instanceof Join) {
			lookAheadNode = new LookAheadJoinReference((Join) node);
		} else if (node instanceof ExecutableNavigationNode) {
			lookAheadNode = new LookAheadExecutableNodeReference((ExecutableNavigationNode)node);
		} else {
			throw new UnknownProcessGraphNodeTypeException();
		}
		// The parent of this node, may have gotten attached already
		lookAheadNode.setParent(theNode.getParent());
		return lookAheadNode;
	}
}
