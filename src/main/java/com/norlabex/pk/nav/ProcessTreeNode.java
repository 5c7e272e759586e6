package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.Referenceable;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.channel.dialogue.AppDialogueInfo;
import com.norlabex.common.channel.dialogue.NavigableDialogueInfo;
import com.norlabex.common.channel.dialogue.ProcessDialogueInfo;
import com.norlabex.common.channel.dialogue.ThreadIdentifier;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptDataSource;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEventTranslator;

import java.util.List;

/**
 * This is a node in the {@link ProcessTree}, which is the run-time
 * equivalent of the navigation.
 * 
 */
public interface ProcessTreeNode extends IDebugNode {

    /**
     * Returned by getStackInstanceID for a node that belongs to no stack. It is distinct from
     * DEFAULT_STACK_INSTANCE (0), so a caller must compare against this value and not treat 0 as
     * "no stack".
     */
    int NON_STACK_INSTANCE_ID = -1;

    /**
     * The stack instance value 0. Keep it different from NON_STACK_INSTANCE_ID, so that "first
     * instance" and "no stack" stay apart.
     */
    int DEFAULT_STACK_INSTANCE = 0;

    /**
     * Indicates that the current node does not make use of the child
     * relationships.
     * 
     * @return true if the node is of the look-ahead kind where there are no
     *         parent-child relationships, and false otherwise.
     */
    boolean isLookAhead();

    /**
     * Indicates whether the specified event has been catered for by this node.
     * 
     * @param anEvent
     *            identifies the event being checked for.
     * @return returns true if there is a reference to the specified event in
     *         this navigation node, and false otherwise.
     */
    boolean hasEventCapability(EventDefinition anEvent);

    /**
     * Identifies and returns the parent node for this process tree node.
     * 
     * @return the parent of this process tree node, or null if it is the root.
     */
    ProcessTreeNode getParent();

    /**
     * Identifies and returns the navigation node instance that this process
     * tree node corresponds to.
     * 
     * @return the corresponding navigation node instance.
     */
    Referenceable getNavNode();

    /**
     * Sets the parent node for this process tree node.
     * 
     * @param parentNode
     *            is an instance of ProcessTreeNode, which defines where this
     *            node is attached in the tree.
     */
    void setParent(ProcessTreeNode parentNode);

    /**
     * Retrieves the child reference identifying the parent process.
     * 
     * @param inParent
     *            indicates whether the enquiry is applying to the input or
     *            output element of the parent reference.
     * @return the child reference for the parent process which is relevant to
     *         the treatment of this node.
     */
    ChildReference getParentProcess(boolean inParent);

    /**
     * This tells us if the node can post the specified event
     * 
     * @param event
     *            is the event that is to be posted.
     * @return returns true if the node can handle the post, and false
     *         otherwise.
     */
    boolean canPostEvent(IEcmascriptEvent event);

    /**
     * Identifies the sub-trees directly below this node.
     * 
     * @return an ordered list of child process tree node(s).
     */
    List getChildren();

    /**
     * Identifies the process instance that represents this navigation node.
     * 
     * @return the current corresponding process instance.
     */
    IEcmascriptProcess getCurrentProcessPrototype();

    /**
     * Identifies the process instance data source that is visible to the
     * navigation node.
     * 
     * @return the data source holding data local to the nearest enclosing
     *         process instance.
     */
    IEcmascriptDataSource getDataSource();

    /**
     * Retrieves the look-ahead start reference under the current process tree
     * node, if any.
     * 
     * @return the look-ahead start reference defined for this process tree
     *         node, or null otherwise.
     */
    LookAheadStartReference getFutureStart();

    /**
     * Sets the look-ahead start reference under the current process tree node.
     * 
     * @param futureStart
     *            the look-ahead start reference for this process tree node.
     */
    void setFutureStart(LookAheadStartReference futureStart);

    /**
     * Retrieves a list of the future sibling references of the current node.
     * 
     * @return a list of look-ahead base node references, which is the
     *         representation of the look-ahead siblings defined for the current
     *         node.
     */
    List getFutureSiblings();

    /**
     * Retrieves a look-ahead base node reference at the specified position in
     * the list of future (look-ahead) sibling references of the current node.
     * 
     * @param index
     *            identifies which sibling is being requested, with 0 identifies
     *            the first sibling, 1 identifies the second sibling, and so on.
     * @return the look-ahead base reference of the specified sibling.
     */
    LookAheadBaseReference getFutureSibling(int index);

    /**
     * Identifies the number of child node(s) directly below this node.
     * 
     * @return the number of child nodes.
     */
    int numberOfChildren();

    /**
     * Identifies the child tree node at the specified position.
     * 
     * @param childNumber
     *            is the index position of the child node, counting from zero
     *            for the first child.
     * @return the process tree node representing the nominated child node.
     */
    ProcessTreeNode getChild(int childNumber);

    /**
     * Indicates whether the node's isRunning data variable is true
     * 
     * @return flag indicating whether node is running, with true meaning that
     *         it is running and false that it is not.
     */
    boolean isRunning();

    /**
     * Sets the node's isRunning data variable
     * 
     * @param isRunning
     *            flag to store in isRunning data variable of node
     */
    void isRunning(boolean isRunning);

    /**
     * Called on entering the process tree node.
     * 
     * @param enterStartNode
     *            flag passed on entering the node.
     * @throws SecurityViolationException
     */
    void enteringTree(boolean enterStartNode) throws SecurityViolationException;

    /**
     * Called on exit when all processing phases for this node have been
     * executed.
     * 
     * @param throwable
     *            is reference containing any uncaught throwables that is to be
     *            transmitted to the exception handler, if any.
     */
    void exitingTree(IESException throwable);

    /**
     * Applies processing when an exception is uncaught by the enclosing
     * exception handlers.
     * 
     * @param throwable
     *            is reference containing the uncaught throwable that is to be
     *            transmitted to the uncaught exception handler, if any.
     */
    void callOnUncaughtExceptionProcedure(IESException throwable);

    /**
     * Obtains the exception handling strategy that is to be used for popping
     * off any exception stack entries for the current node.
     * 
     * @return an integer identifying the strategy to use.
     */
    int getExceptionStrategy();

    /**
     * Obtains the current process's name
     * 
     * @return the name
     */
    String getName();

    /**
     * Add new node is child of this node
     * 
     * @param node
     */
    void addChild(ProcessTreeNode node);

    /**
     * Adds the specified node to the list of sibling references
     * 
     * @param node
     *            is added to the list of future sibling references.
     */
    void addFutureSibling(ProcessTreeNode node);

    /**
     * Remove specific child from this node
     * 
     * @param server
     * @return removed child
     */
    ProcessTreeNode removeChild(ProcessTreeNode server);

    /**
     * Just empty itself of all its children
     * 
     */
    void removeAllChildren();

    /**
     * Asks the node whether it should appear in the history.
     * 
     * @return returns true if this node should be stored in the history, and
     *         false otherwise.
     */
    boolean appearsInHistory();

    /**
     * Indicates whether the node can be added a historical representation.
     * 
     * @return true if the node may be added to a log of historical
     *         transitions, and false if it should not.
     */
    boolean canAddToHistory();

    /**
     * Returns true if the node has more children to process, false if it is
     * completed
     * 
     * @return is true if more processing must be done
     */
    boolean waitOnChildren();

    /**
     * Indicates if node should wait on parent()
     * 
     * @return true if the node must know whether the parent is about to
     *         complete
     */
    boolean waitOnParent();

    /**
     * Tells the caller if the node has had its data overwritten since the last
     * time it was started
     * 
     * @return true if current data is up-to-date, false if it should be
     *         refreshed
     */
    boolean isStable();

    /**
     * Indicates that the current data is stable
     * 
     * @param stable
     *            old data, so don't update if true
     */
    void isStable(boolean stable);

    /**
     * Tells the caller how many exit transitions exist from the node
     * 
     * @return is the count of transitions on this node.
     */
    int numberExits();

    /**
     * Is called when the navigation node has completed.
     */
    void completed();

    /**
     * Dispatches newly obtained data to the parent node
     */
    void transferResults();

    /**
     * Determines whether the specified navigation node instance is represented
     * by this process tree node.
     * 
     * @param targetObject
     *            is the navigation element that is being tested against.
     * @return true if this process tree node involves the specified navigation
     *         object, and false otherwise.
     */
    boolean represents(Object targetObject);

    /**
     * Retrieves the ordered set of transition details for this process tree
     * node.
     * 
     * @return an array of transitions representing the transition metadata that
     *         is available for this node.
     */
    Transition[] exitTransitions();

    /**
     * Helper setter to connect to the owning process tree reference.
     * 
     * @param processTree
     *            the process tree for which this is a node
     */
    void setProcessTree(ProcessTree processTree);

    /**
     * Identifies the process tree that this node belongs.
     * 
     * @return the referencing process tree.
     */
    ProcessTree getProcessTree();

    /**
     * Obtains the navigable dialogue information for this node.
     * 
     * @param browserEvents
     *            is the application dialogue state information.
     * @param navigationContainmentDialogue
     *            is the process dialogue information.
     * @return the navigable dialogue information for this node.
     */
    NavigableDialogueInfo getDialogueInfo(AppDialogueInfo browserEvents,
            ProcessDialogueInfo navigationContainmentDialogue);

    /**
     * Obtains the look ahead form associated with the specified index number,
     * as defined by the navigation node. This index is relative to the current
     * process tree node.
     * 
     * @param lookAheadIndex
     *            identifies which level of look-ahead is being requested.
     * @return the look ahead form for the specified look ahead index.
     */
    IEventTranslator getLookAheadForm(int lookAheadIndex);

    /**
     * Obtains the dialogue map reference storage index associated with this
     * node.
     * 
     * @return the element index of the node's dialogue information.
     */
    int getDialogueInfoID();

    /**
     * Obtains the stack instance identifier that is associated with the
     * navigation node instance that this node represents.
     * 
     * @return the stack instance identifier, or {@link #NON_STACK_INSTANCE_ID}
     *         if the node is not member of any stack.
     */
    int getStackInstanceID();

    /**
     * Obtains a debugging string describing the state of the current process
     * tree node and prefixing all sub-lines with the provided indent string.
     * 
     * @param indentString
     *            is the String that should be used in constructing the lines
     *            inside the debug string.
     * @return a debug-style string representing the process tree node
     */
    String getDebugString(String indentString);

    /**
     * Retrieve the thread identifier currently associated with this node.
     * 
     * @return the thread identifier currently associated with the navigation
     *         node instance.
     */
    ThreadIdentifier getThreadIdentifier();

    /**
     * Sets the thread identifier associated with this node.
     * 
     * @param threadID
     *            the thread identifier to associate with this node
     */
    void setThreadIdentifier(ThreadIdentifier threadID);

    /**
     * Passes the thread identifiers from this process tree node to the
     * specified node.
     * 
     * @param destinationNode
     *            provides the target process tree node to pass the
     *            identifiers to.
     */
    void passThreadIDs(ProcessTreeNode destinationNode);

    /**
     * Helper method to return the path to this node within the process tree.
     * 
     * @return the process tree node path.
     */
    String getProcessTreeNodePath();

    /**
     * This tells us if the node is a ProcessReference.
     * 
     * @return returns true if we are a ProcessReference.
     */
    boolean isProcessReference();
}
