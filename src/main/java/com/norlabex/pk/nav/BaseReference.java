/*
 * Abstract base for the nodes of a process tree: each node wraps a definition element (navNode)
 * and links to its parent, its children and a list of look-ahead "future siblings". The fields and
 * methods track running and stable flags, build ProcessDialogueInfo objects for a node and,
 * recursively, for its future siblings, and hand thread identifiers from one node to the next
 * across forks and joins. Debugger calls go to a lazily created inner debug node. Subclasses
 * supply the name, history, exit and event rules.
 */
package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.Fork;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.Referenceable;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.channel.dialogue.AppDialogueInfo;
import com.norlabex.common.channel.dialogue.NavigableDialogueInfo;
import com.norlabex.common.channel.dialogue.ProcessDialogueInfo;
import com.norlabex.common.channel.dialogue.ThreadDialogueInfo;
import com.norlabex.common.channel.dialogue.ThreadIdentifier;
import com.norlabex.common.kdi.ProcessStackList;
import com.norlabex.common.kdi.requests.ProcessState;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptDataSource;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Supertype of all process references used.
 */
abstract class BaseReference implements ProcessTreeNode, ProcessState, Serializable {
	private static final long serialVersionUID = 5619331186682153879L;

	protected ProcessTreeNode parent;

	/**
	 * Only the one-argument constructor creates this list, so with the no-argument constructor it
	 * stays null until a subclass assigns it.
	 */
	protected List children;

	/**
	 * Created on first use by getFutureSiblings(), so code should read it through that getter
	 * rather than directly.
	 */
	private List futureSiblings;

	/** process tree that this node belongs to */
	protected ProcessTree processTree;

	/**
	 * Supplies the node's dialogue ID and its segment in getProcessTreeNodePath(); passThreadIDs
	 * casts it to Fork when this node is a fork reference.
	 */
	protected Referenceable navNode;

	private IDebugNode debugNode;

	/**
	 * Walks up the <code>ProcessTreeNode</code> hierarchy from this node to the top-most node, building a stack of
	 * the node names with the top-most node first.
	 * 
	 * @return An instance of <code>ProcessStackList</code> representing the current state.
	 */
	public List getProcessNamesOnStack() {
		// The parent's name is always added to the front, so for C under B under A the list is [A,
		// B, C].
		LinkedList retval = new ProcessStackList();
		retval.add(toString());
		ProcessTreeNode runningParent = this.parent;
		while (runningParent != null) {
			retval.addFirst(runningParent.toString());
			runningParent = runningParent.getParent();
		}
		return retval;
	}

	/**
	 * @param navNode
	 *        nav node
	 */
	public BaseReference(Referenceable navNode) {
		this.navNode = navNode;
		children = new ArrayList();
	}

	public BaseReference() {
	}

	public Referenceable getNavNode() {
		return navNode;
	}

	/**
	 * A null return indicates that this is the root node; other returns
	 * indicate the parent of this sub-tree document
	 * 
	 * @return the parent node if any
	 */
	public ProcessTreeNode getParent() {
		return parent;
	}

	public void setParent(ProcessTreeNode parent) {
		this.parent = parent;
	}

	/**
	 * Every node could have a list of children. Attention must be paid to whether this list has been initialised.
	 * 
	 * @return list of children or null
	 */
	public List getChildren() {
		return children;
	}

	public LookAheadStartReference getFutureStart() {
		return null;
	}

	/*
	 * default implementation does nothing, however where we have a subtree, we need to store a reference to next node
	 * just after our subtree root node.
	 */
	public void setFutureStart(LookAheadStartReference start) {
	}

	public List getFutureSiblings() {
		if (futureSiblings == null) {
			futureSiblings = new ArrayList();
		}
		return futureSiblings;
	}

	public int numberOfChildren() {
		return children.size();
	}

	public void addChild(ProcessTreeNode child) {
		this.children.add(child);
	}

	public void addFutureSibling(ProcessTreeNode sibling) {
		ShipsLog.out.asDebug("adding future sibling [" + sibling.getName() + "] to node [" + getName() + "]");
		getFutureSiblings().add(sibling);
	}

	public ProcessTreeNode getChild(int i) {
		return (ProcessTreeNode) children.get(i);
	}

	public ProcessTreeNode removeChild(ProcessTreeNode child) {
		if (children.remove(child)) {
			return child;
		}
		return null;
	}

	public void removeAllChildren() {
		int numToDo = this.children.size();
		for (int i = 0; i < numToDo; i++) {
			// The count is taken before the loop because each removal shrinks the list, and index
			// 0 is always the next child; each child must be a StackBaseReference or the cast
			// fails.
			removeChild((StackBaseReference) children.get(0));
		}
	}

	/***********************************************************************************************************************************************************************
	 * methods below support marking the node and reading of state flags. Nodes come pre constructed and they have to be
	 * later shown as running, and ultimately as stable.
	 */

	private boolean isRunning = false;

	private boolean isStable = false;

	/**
	 * Set by the predecessor's passThreadIDs(); createNodeInfo copies it into the dialogue info.
	 */
	private ThreadIdentifier threadIdentifier;

	public boolean isRunning() {
		return this.isRunning;
	}

	public void isRunning(boolean newVal) {
		isRunning = newVal;
	}

	public boolean isStable() {
		return isStable;
	}

	public void isStable(boolean newVal) {
		isStable = newVal;
	}

	public void setProcessTree(ProcessTree tree) {
		this.processTree = tree;
	}

	public ProcessTree getProcessTree() {
		return this.processTree;
	}

	protected ProcessDialogueInfo createNodeInfo(AppDialogueInfo info, ProcessDialogueInfo parentNodeInfo) {
		ProcessDefinition processDefinition = getParentNodeProcessDefinition();
		String processNm = getName();
		int nodeID = getDialogueInfoID();
		int stackInstanceID = getStackInstanceID();
		// The definition comes from the parent node, so it is null for the root.
		ProcessDialogueInfo nodeInfo = new ProcessDialogueInfo(processDefinition, null, processNm, nodeID, stackInstanceID, threadIdentifier, isLookAhead());

		updateThreadInfo(info, nodeInfo, parentNodeInfo);

		return nodeInfo;
	}

	private void updateThreadInfo(AppDialogueInfo info, ProcessDialogueInfo nodeInfo, ProcessDialogueInfo parentNodeInfo) {
		// A root node has no parent info, so any non-null thread identifier it holds counts as a
		// new thread.
		ThreadIdentifier parentThread = parentNodeInfo != null ? parentNodeInfo.getThreadID() : null;

		// A thread is only registered when this node's thread differs from its parent's, as for
		// the first node after a fork.
		if ((getThreadIdentifier() != null) && !getThreadIdentifier().equals(parentThread)) {
			ThreadDialogueInfo threadDialogueInfo = info.findThread(getThreadIdentifier());
			if (threadDialogueInfo == null) {
				ThreadDialogueInfo newThreadInfo = new ThreadDialogueInfo(nodeInfo);
				info.addThread(newThreadInfo);
			} else {
				// A thread first seen through a look-ahead node is taken over by the first real
				// node on it, so the thread reports what actually runs.
				if (threadDialogueInfo.getThreadCurrentProcess().isLookAhead() && !nodeInfo.isLookAhead()) {
					threadDialogueInfo.setThreadCurrentProcess(nodeInfo);
				}
			}
		}
	}

	protected void makeNextDialogueInfo(AppDialogueInfo info, NavigableDialogueInfo nodeInfo, ProcessDialogueInfo parentNodeInfo) {
		// Children are added first; each future sibling is then built with the same
		// parentNodeInfo, so it sits at this node's level, and siblings that return null are
		// skipped.
		addChildDialogueInfo(info, nodeInfo);

		Iterator it = getFutureSiblings().iterator();

		while (it.hasNext()) {
			ProcessTreeNode sibling = (ProcessTreeNode) it.next();
			NavigableDialogueInfo siblingNodeInfo = sibling.getDialogueInfo(info, parentNodeInfo);
			if (siblingNodeInfo != null) {
				nodeInfo.addSibling(siblingNodeInfo);
			}
		}
	}

	/**
	 * Default implementation creates the data represented by the DialogueInfo parent class.
	 * Derivations might need to add in extra forms, or change the form that is delivered.
	 * 
	 * @param info
	 *        the infrastructure used to populate the DialogueInfo
	 * @param parentNodeInfo
	 * @return the populated instance
	 */
	public NavigableDialogueInfo getDialogueInfo(AppDialogueInfo info, ProcessDialogueInfo parentNodeInfo) {
		// Order matters: the node info must exist before forms are added and before children and
		// siblings are attached to it.
		ProcessDialogueInfo nodeInfo = createNodeInfo(info, parentNodeInfo);

		addFormInfo(nodeInfo);

		makeNextDialogueInfo(info, nodeInfo, parentNodeInfo);
		return nodeInfo;
	}

	protected void addChildDialogueInfo(AppDialogueInfo info, NavigableDialogueInfo nodeInfo) {
	}

	protected void addFormInfo(ProcessDialogueInfo nodeInfo) {
	}

	public int getDialogueInfoID() {
		// A name hash of 0 means the name was never recorded, so the name and its hash are filled
		// in here on first use; the value returned is navNode's own hashCode().
		if (navNode.getNameHash() == 0) {
			String name = getName();
			navNode.setName(name);
			navNode.setNameHash(name.hashCode());
		}

		return navNode.hashCode();
	}

	protected int getForkDialogueInfoID(Fork fork) {
		// The key is the fork's source process name followed by every target name with no
		// separator; for a fork from A to B and C it hashes "ABC".
		StringBuilder buffer = new StringBuilder();
		buffer.append(fork.getPreTransition().getTransition().getFromProcess().getName());
		Transition[] postTransitions = fork.getPostTransitions();
		for (int i = 0; i < postTransitions.length; i++) {
			Transition postTransition = postTransitions[i];
			buffer.append(postTransition.getToProcess().getName());
		}
		String s = buffer.toString();
		return s.hashCode();
	}

	public ProcessDefinition getParentNodeProcessDefinition() {
		ProcessDefinition parentProcessDefinition = null;

		ProcessTreeNode parentNode = getParent();

		if (parentNode == null) {
			return null;
		}

		// Only parents implementing IHaveProcessDefinition can supply a definition; any other
		// parent gives a warning on standard output and a null result.
		if (parentNode instanceof IHaveProcessDefinition) {
			IHaveProcessDefinition processDefKnowAll = (IHaveProcessDefinition) parentNode;
			parentProcessDefinition = processDefKnowAll.getProcessDefinition();
		}
		else {
			System.out.println("**WARNING** parent node of node [" + getName() + "] doesn't know it's process definition, parent node type is [" + parentNode.getClass().getName() + "]");
		}

		return parentProcessDefinition;
	}

	abstract public String getName();

	abstract public boolean appearsInHistory();

	abstract public boolean canAddToHistory();

	abstract public boolean waitOnChildren();

	abstract public boolean waitOnParent();

	/** how many times will this node exit */
	abstract public int numberExits();

	/**
	 * Call at the end of behaviour, indicate that more processing is not required.
	 */
	public void completed() {
		// The tree links are dropped so the node can be released; children is cleared rather than
		// nulled, so later addChild calls still work.
		parent = null;
		if (children != null) {
			children.clear();
		}
		processTree = null;
	}

	abstract public boolean represents(Object object);

	abstract public Transition[] exitTransitions();

	abstract public boolean canPostEvent(IEcmascriptEvent event);

	abstract public boolean hasEventCapability(EventDefinition event);

	public void transferResults() {
	}

	public String getDebugString(String indent) {
		StringBuilder sb = new StringBuilder(64);

		Iterator it = null;

		LookAheadStartReference futureStart = getFutureStart();
		// getFutureSiblings() creates the list if needed, so the sibling count prints as 0 rather
		// than failing.
		sb.append(indent + "Node: name [").append(getName()).append("] start [").append((futureStart == null) ? "NO" : futureStart.getName()).append("] number of siblings [").append(getFutureSiblings().size()).append("]\n");

		if (futureStart != null) {
			sb.append(futureStart.getDebugString(indent + "\t"));
		}

		sb.append(indent).append("Future Siblings [").append(getFutureSiblings().size()).append("]:\n");

		it = getFutureSiblings().iterator();

		while (it.hasNext()) {
			ProcessTreeNode siblingNode = (ProcessTreeNode) it.next();

			sb.append(siblingNode.getDebugString(indent));
		}

		return sb.toString();
	}

	public ThreadIdentifier getThreadIdentifier() {
		return threadIdentifier;
	}

	public void setThreadIdentifier(ThreadIdentifier threadIdentifier) {
		this.threadIdentifier = threadIdentifier;
	}

	public void passThreadIDs(ProcessTreeNode toNode) {
		ThreadIdentifier toNodeThread = null;

		// Leaving a fork starts a new thread: the group ID is this fork's dialogue ID and the
		// thread ID is the target's, for example group 17 and thread 42 under the current thread;
		// if this node has no thread, the target gets null.
		if (this instanceof ForkReference || this instanceof LookAheadForkReference) {
			int threadGroupID = getDialogueInfoID();
			int threadID = toNode.getDialogueInfoID();

			ThreadIdentifier parentThreadID = threadIdentifier;

			Fork fork = (Fork) getNavNode();
			if (parentThreadID != null) {
				toNodeThread = parentThreadID.addThread(fork, threadGroupID, threadID);
			}
		}
		else if (toNode instanceof JoinReference || toNode instanceof LookAheadJoinReference) {
			// Entering a join returns to the parent thread, and the join records the arriving
			// thread as its group; with no current thread the target gets null.
			if (this.threadIdentifier != null) {
				toNodeThread = this.threadIdentifier.getParent();

				if (toNode instanceof JoinReference) {
					((JoinReference) toNode).setThreadGroup(threadIdentifier);
				}
				else if (toNode instanceof LookAheadJoinReference) {
					((LookAheadJoinReference) toNode).setThreadGroup(threadIdentifier);
				}
			}

		}
		else {
			// An ordinary step keeps the target on the same thread.
			toNodeThread = threadIdentifier;
		}

		// The target's identifier is always overwritten, even with null.
		toNode.setThreadIdentifier(toNodeThread);
	}

	public IEventTranslator getLookAheadForm(int formID) {
		IEventTranslator form = null;

		Iterator itSib = getFutureSiblings().iterator();

		// Siblings are searched in insertion order and each searches its own siblings, so the
		// first match wins; futureStart is tried only if none match.
		while (itSib.hasNext() && (form == null)) {
			ProcessTreeNode sibling = (ProcessTreeNode) itSib.next();
			form = sibling.getLookAheadForm(formID);
		}

		if (form == null) {
			LookAheadStartReference futureStart = getFutureStart();
			if (futureStart != null) {
				form = futureStart.getLookAheadForm(formID);
			}
		}

		return form;
	}

	public LookAheadBaseReference getFutureSibling(int dialogueID) {
		LookAheadBaseReference sibling = null;

		Iterator it = getFutureSiblings().iterator();

		while (it.hasNext()) {
			// Every future sibling must be a LookAheadBaseReference for this cast; the first one
			// whose dialogue ID matches is returned, otherwise null.
			LookAheadBaseReference localSibling = (LookAheadBaseReference) it.next();
			if (localSibling.getDialogueInfoID() == dialogueID) {
				sibling = localSibling;
				break;
			}
		}

		return sibling;
	}

	public void callOnUncaughtExceptionProcedure(IESException exceptionCurrentlyBeingThrown) {
		// by default do nothing
	}

	public int getExceptionStrategy() {
		// 0 is the default strategy; subclasses may return another value.
		return 0;
	}

	public ChildReference getParentProcess(boolean recurse) {
		ProcessTreeNode parentNode = getParent();
		if (recurse) {
			// With recurse the walk climbs to the nearest ChildReference ancestor; without it only
			// the immediate parent is checked.
			while ((parentNode != null) && !(parentNode instanceof ChildReference)) {
				parentNode = parentNode.getParent();
			}
		}
		if (parentNode instanceof ChildReference) {
			return (ChildReference) parentNode;
		}
		return null;
	}

	public IEcmascriptDataSource getDataSource() {
		return getCurrentProcessPrototype();
	}

	public void addExitListener(DebugNodeExitListener listener) {
		getDebugNode().addExitListener(listener);
	}

	public boolean debuggableLocation() {
		return getDebugNode().debuggableLocation();
	}

	public void fireExitEvent(DebugNodeExitEvent event) {
		getDebugNode().fireExitEvent(event);
	}

	public IDebugNode getStepOutDebugNode() {
		return getDebugNode().getStepOutDebugNode();
	}

	public IDebugNode getStepOverDebugNode() {
		return getDebugNode().getStepOverDebugNode();
	}

	public void removeExitListener(DebugNodeExitListener listener) {
		getDebugNode().removeExitListener(listener);
	}

	public String getProcessTreeNodePath() {
		List nodes = new ArrayList();
		nodes.add(this);
		// The nodes are collected from this node up to the root, then joined in reverse, giving
		// paths such as "main.sub.step".
		for (ProcessTreeNode parent = getParent(); parent != null; parent = parent.getParent()) {
			nodes.add(parent);
		}
		// reverse order
		StringBuilder path = new StringBuilder();
		for (int i = nodes.size() - 1; i >= 0; i--) {
			ProcessTreeNode node = (ProcessTreeNode) nodes.get(i);
			path.append(node.getNavNode().getName());
			if (i != 0) {
				path.append(".");
			}
		}
		return path.toString();
	}

	public boolean isProcessReference() {
		return false;
	}

	private IDebugNode getDebugNode() {
		// Created on the first debugger call and kept after that.
		if (debugNode == null) {
			debugNode = new ProcessDebugNode();
		}
		return debugNode;
	}

	class ProcessDebugNode extends AbstractDebugNode {
		@Override
		public IDebugNode getStepOutDebugNode() {
			// Stepping out moves to the parent tree node, which is null for the root.
			return BaseReference.this.getParent();
		}

		@Override
		public boolean debuggableLocation() {
			// No node of this kind is a place where the debugger stops.
			return false;
		}
	}
}
