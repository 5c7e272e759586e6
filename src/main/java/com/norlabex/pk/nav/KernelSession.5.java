package com.norlabex.pk.nav;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import com.norlabex.common.bpd.base.AssignNode;
import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.DataZoneNode;
import com.norlabex.common.bpd.base.DoNothingNode;
import com.norlabex.common.bpd.base.EJBMethodCall;
import com.norlabex.common.bpd.base.EndNode;
import com.norlabex.common.bpd.base.EventPost;
import com.norlabex.common.bpd.base.ExceptionDefinition;
import com.norlabex.common.bpd.base.ExceptionDefinitionReference;
import com.norlabex.common.bpd.base.ExceptionHandler;
import com.norlabex.common.bpd.base.ExecutableNavigationNode;
import com.norlabex.common.bpd.base.Fork;
import com.norlabex.common.bpd.base.Join;
import com.norlabex.common.bpd.base.NavigationNode;
import com.norlabex.common.bpd.base.NavigationNodeReference;
import com.norlabex.common.bpd.base.OrSplitTransition;
import com.norlabex.common.bpd.base.PluginStructureGraphNode;
import com.norlabex.common.bpd.base.PluginStructureRunner;
import com.norlabex.common.bpd.base.PopupMessageNode;
import com.norlabex.common.bpd.base.PopupQuestionNode;
import com.norlabex.common.bpd.base.ProcedureCall;
import com.norlabex.common.bpd.base.RemotePluginStructureMonitorConnection;
import com.norlabex.common.bpd.base.RemotePluginStructureRunner;
import com.norlabex.common.bpd.base.RemotePluginStructureRunnerConnection;
import com.norlabex.common.bpd.base.RuleBookNode;
import com.norlabex.common.bpd.base.SOAPMethodCall;
import com.norlabex.common.bpd.base.ServiceObjectMethodCall;
import com.norlabex.common.bpd.base.Switch;
import com.norlabex.common.bpd.base.ToNode;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.bpd.base.UseCaseNavigationNode;
import com.norlabex.common.bpd.base.VerbRunner;
import com.norlabex.common.bpd.base.WebPlatformConfigurationNode;
import com.norlabex.common.bpd.base.WorkflowNavigationNode;
import com.norlabex.common.metrics.IMetricProvider;
import com.norlabex.common.metrics.MetricRuntimeUtilities;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.common.NavigationRequestInterrupt;
import com.norlabex.pk.ecmas.extensions.ModificationListener;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.systemProperties.SystemProperties;
import com.soltedex.aspects.IAspectManagerListener;
import java.io.Serializable;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

/**
 * Drives navigation for one session: it owns the process tree, the queue of pending events and the
 * event cache, and it turns transitions into process tree nodes.
 */
public class KernelSession implements IKernelSession, Serializable, ModificationListener, IAspectManagerListener {
    private IMetricProvider metricProvider;
    /**
     * Transition metrics are logged only while this is true; when it is, sessionID must be set,
     * because logTransition calls toString on it.
     */
    private boolean metricLoggingEnabledAndInstantiated = false;
    public IEcmascriptInterpreter interpreter;
    private EventCache cachedEvents;
    protected ProcessTree processTree;
    private final EventQueue eventQueue;
    private String sessionID = null;

    /**
     * Returns true only when a handler was found and its procedure was called with the exception
     * as the only argument. Returns false when no handler matches, or when the handler's procedure
     * does not exist on the process, so the caller can keep searching.
     */
    protected boolean checkExceptionHandlers(ChildReference processNode, GTXException gtxException) throws EcmaScriptException {
        ESObject process = (ESObject)(processNode.getProcess());
        ExceptionHandler exceptionHandler = ExceptionService.findExceptionHandler(gtxException, process, processNode.getProcessDefinition().getExceptionHandlers());
        if (exceptionHandler == null) {
            return false;
        }
        IESException exception = gtxException.getException();
        try {
            ESValue[] args = { (ESValue) exception };
            ShipsLog.out.asTrace("Found exception handler \"" + exceptionHandler.getProcedure() + "\" in process \"" + processNode.getName() + "\" for exception \"" + exception.getName() + "\"");
            process.doIndirectCall(process.getEvaluator(), process, exceptionHandler.getProcedure(),
                    args);
            return true;
        }
        catch (NoSuchMethodException e) {
            ShipsLog.out.asError("Could not find the procedure \"" + exceptionHandler.getProcedure() + "\" specified in the exception handler so continuing search.");
        }
        return false;
    }
    /**
     * Thread IDs are always passed on. Level 1 takes the future start node, level 2 takes the
     * future sibling keyed by id, and any other level sets the look-ahead node to null.
     */
    private static void passLookAheadData(
        ProcessTreeNode fromNode, StackBaseReference toNode, int id, int level) {
        fromNode.passThreadIDs(toNode);

        LookAheadBaseReference laNode = null;
        switch (level) {
            case 1 :
                laNode = fromNode.getFutureStart();
                break;
            case 2 :
                laNode = fromNode.getFutureSibling(id);
                break;
            default :
                break;
        }
        toNode.setLookAheadNode(laNode);

    }

    /**
     * Builds the tree node a transition leads to, or returns null when the target is not one of
     * the handled kinds. Each branch records the parent as the target node before building the
     * reference.
     */
    protected final ProcessTreeNode getToNode(
        ProcessTreeNode fromNode,
        Transition transition,
        ChildReference parent)
        throws EcmaScriptException {
        ToNode toProcess = transition.getToProcess();

        // A transition without a target process belongs to a Fork or Join container.
        if (toProcess == null) {
            Transition container = transition.getContainer();
            if (container instanceof Fork) {
                // A Fork gets a new reference every time. A Join is looked up on the parent, so
                // every branch arriving at the same Join meets the same reference.
                ForkReference fork = new ForkReference((Fork) container);
                passLookAheadData(fromNode, fork, fork.getDialogueInfoID(), 2);
                return fork;
            }
            if (container instanceof Join) {
                JoinReference join =
                    parent.getJoinReference((Join) container);
                passLookAheadData(fromNode, join, container.hashCode(), 2);
                return join;
            }
            return null;
        }

        // The first instanceof check that matches wins. A node type that passes more than one
        // check is handled by the earlier branch.
        NavigationNode nn =
            ((NavigationNodeReference) toProcess).getNavigationNode();

        if (nn instanceof UseCaseNavigationNode) {
            UseCaseNavigationNode ucnn = (UseCaseNavigationNode) nn;
            processTree.setTargetNode(parent);

            UseCaseChildReference uccr =
                new UseCaseChildReference(
                    ucnn,
                    parent.getProcess(),
                    interpreter);
            uccr.setParent(parent);
            passLookAheadData(fromNode, uccr, ucnn.hashCode(), 2);
            return uccr;
        }
        if (nn instanceof VerbRunner) {
            VerbRunner verbRunner = (VerbRunner) nn;
            processTree.setTargetNode(parent);

            VerbRunnerReference toNode =
                new VerbRunnerReference(
                    verbRunner,
                    parent.getProcess(),
                    interpreter);
            passLookAheadData(fromNode, toNode, nn.hashCode(), 2);
            return toNode;
        }
        if (nn instanceof ChildProcess) {
            ChildProcess cp = (ChildProcess) nn;
            processTree.setTargetNode(parent);

            ChildReference toNode =
                new ChildReference(
                    cp,
                    parent.getProcess(),
                    interpreter);
            passLookAheadData(fromNode, toNode, nn.hashCode(), 2);
            return toNode;
        }
        if (nn instanceof WorkflowNavigationNode) {
            WorkflowNavigationNode wnn = (WorkflowNavigationNode) nn;
            processTree.setTargetNode(parent);

            WorkflowChildReference wfcr =
                new WorkflowChildReference(
                    wnn,
                    parent.getProcess(),
                    interpreter);
            passLookAheadData(fromNode, wfcr, wnn.hashCode(), 2);
            return wfcr;

        }
        if (nn instanceof ExecutableNavigationNode) {
            ExecutableNavigationNode enn = (ExecutableNavigationNode) nn;
            processTree.setTargetNode(parent);

            ExecutableReference er = null;

            if (enn instanceof EJBMethodCall) {
                er =
                    new EJBMethodCallNodeReference(
                        (EJBMethodCall) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof ProcedureCall) {
                er =
                    new ProcedureCallNodeReference(
                        (ProcedureCall) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof ServiceObjectMethodCall) {
                er =
                    new ServiceObjectMethodCallNodeReference(
                        (ServiceObjectMethodCall) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof SOAPMethodCall) {
                er =
                    new SOAPMethodCallNodeReference(
                        (SOAPMethodCall) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof DoNothingNode) {
                er =
                    new DoNothingNodeReference(
                        (DoNothingNode) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof AssignNode) {
                er =
                    new AssignNodeReference(
                        (AssignNode) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof PopupMessageNode) {
                er =
                    new PopupMessageNodeReference(
                        (PopupMessageNode) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof PopupQuestionNode) {
                er =
                    new PopupQuestionNodeReference(
                        (PopupQuestionNode) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof EventPost) {
                er =
                    new EventPostNodeReference(
                        (EventPost) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof RuleBookNode) {
                er =
                    new RuleBookNodeReference(
                        (RuleBookNode) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof PluginStructureRunner) {
                er =
                    new PluginStructureRunnerReference(
                        enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof RemotePluginStructureRunner) {
                // A RemotePluginStructureRunner becomes a remote reference only when the
                // multiSession.enabled system property is true. Otherwise it runs as a local
                // PluginStructureRunnerReference.
                if (SystemProperties.getInstance().getValueAsBoolean("multiSession.enabled")) {
                    er =
                        new RemotePluginStructureRunnerReference(
                            enn,
                            parent.getProcess(),
                            interpreter);
                } else {
                    // Sessions are disabled, use a local RSR instead
                    er =
                        new PluginStructureRunnerReference(
                            enn,
                            parent.getProcess(),
                            interpreter);
                    ShipsLog.out.asDebug("KS2517: RemotePluginStructureRunner invoked with remote sessions disabled - falling back to PluginStructureRunner");
                }
            } else if (enn instanceof RemotePluginStructureRunnerConnection) {
                er =
                    new RemotePluginStructureRunnerConnectionReference(
                        enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof RemotePluginStructureMonitorConnection) {
                er =
                    new RemotePluginStructureMonitorConnectionReference(
                        enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof WebPlatformConfigurationNode) {
                er =
                    new WebPlatformConfigurationNodeReference(
                        (WebPlatformConfigurationNode) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof DataZoneNode) {
                er =
                    new DataZoneNodeReference(
                        (DataZoneNode) enn,
                        parent.getProcess(),
                        interpreter);
            }

            passLookAheadData(fromNode, er, enn.hashCode(), 2);
            return er;
        }
        if (nn instanceof PluginStructureGraphNode) {
            PluginStructureGraphNode graphNode = (PluginStructureGraphNode) nn;
            processTree.setTargetNode(parent);
            PluginStructureReference ref =
                new PluginStructureReference(graphNode, parent, interpreter);
            passLookAheadData(fromNode, ref, graphNode.hashCode(), 2);
            return ref;
        }

        if (nn instanceof EndNode) {
            EndReference end = new EndReference((EndNode) nn);
            passLookAheadData(fromNode, end, nn.hashCode(), 2);
            return end;
        }
        return null;
    }

    private final ProcessTreeNode getElseToNode(
        ProcessTreeNode fromNode,
        OrSplitTransition transition,
        ChildReference parent)
        throws EcmaScriptException {
        Transition elseTransition = null;
        elseTransition = transition.getElseBranch();
        return getToNode(fromNode, elseTransition, parent);
    }

    /**
     * The exit event is posted while holding the queue's monitor.
     */
    private void postExitEvent() {
        synchronized (eventQueue) {
            postEvent(new ExitEvent());
        }
    }

    void postEventToFront(IEvent event) {
        eventQueue.postEventToFront(event);
    }

    /**
     * The requested event goes to the front of the queue, so it is handled before any events
     * already waiting.
     */
    @Override
    public void handleNavigationRequestInterrupt(NavigationRequestInterrupt nri) {
        postEventToFront(nri.getRequestedEvent());
    }

    private void postEvent(IEvent eventToPost) {
        eventQueue.postEvent(eventToPost);
    }

    @Override
    public void cacheEvent(IEcmascriptEvent event) {
        cachedEvents.add(event);
    }

    @Override
    public void clearEventCache() {
        cachedEvents.clear();
    }

    public void clearEventQueue() {
        eventQueue.clear();
    }

    /**
     * Check the exception transitions out of this node.
     */
    protected ProcessTreeNode checkExceptionTransitions(ProcessTreeNode fromNode, IESException exception) throws EcmaScriptException {

        ProcessTreeNode potentialChildReference = fromNode.getParent();

        if (!(potentialChildReference instanceof ChildReference)) {
            return null;
        }

        ChildReference parent =
            (ChildReference) potentialChildReference;

        Transition[] transitions = fromNode.exitTransitions();
        if ((transitions == null) || (transitions.length == 0)) {
            return null;
        }

        int position = getExceptionTransitionPosition(exception, parent, transitions);

        if (position != -1) {

            // The target is resolved before the children are killed and fromNode is exited.
            // Assignments and data flows also run before the exit, while fromNode is still in the
            // tree.
            ProcessTreeNode toNode = getToNode(fromNode, transitions[position], parent);

            ShipsLog.out.asTrace("KS405", fromNode, toNode, "Immediate Exception Transition: [{0} -> {1}]");

            logTransition(parent, fromNode, toNode);

            makeSimpleAssignments(transitions[position], parent);
            // Data flows are copied only out of child and workflow child processes.
            if (fromNode instanceof ChildReference || fromNode instanceof WorkflowChildReference) {
                makeTransitionDataFlows(transitions[position], parent, fromNode);
            }

            processTree.killAllChildren(fromNode);
            exitTreeNode(fromNode, transitions[position], exception);

            return toNode;
        }
        return null;
    }

    /**
     * Returns the index of the best matching exception transition, or -1 if none matches. A
     * definition whose URL is not among the inherited URLs gets indexOf -1, so it can never beat
     * the starting depth. On equal depth the earlier transition is kept. For example, with
     * inherited URLs [A, B, C] and transitions for A at index 0 and C at index 3, the result is 3
     * (depth 2).
     */
    private static int getExceptionTransitionPosition(IESException exception, ChildReference parent, Transition[] transitions) {
        int depth = -1;
        int position = -1;
        List inheritedURLs = exception.getInheritedURLs();
        for (int i = 0; i < transitions.length; i++) {
            if (transitions[i].getIsExceptionTransition()) {
                ExceptionDefinitionReference transitionEDR = transitions[i].getExceptionDefinitionReference();
                if (transitionEDR != null) {
                    // The scoping type is set on the reference before the definition is looked up,
                    // because the lookup depends on it.
                    transitionEDR.setScopingType(parent.getScopingType());
                    ExceptionDefinition transitionED = transitionEDR.getExceptionDefinition();
                    if (transitionED != null) {
                        int currentDepth = inheritedURLs.indexOf(transitionED.getLogicalUrl());
                        // keep the transition whose exception has the highest position in the inherited URLs
                        if (currentDepth > depth) {
                            depth = currentDepth;
                            position = i;
                        }
                    } else {
                        ShipsLog.out.asError("Exception \"" + transitionEDR.getName() + "\" is not in scope for \"" + parent.getScopingType().getName() + "\"");
                    }
                }
            }
        }
        return position;
    }

    /**
     * The scan starts at the current branching node and then visits the other running processes,
     * skipping that original node. The first process found with an immediate transition is
     * returned. If none is found, the cached events are tried.
     */
    private ProcessTreeNode checkImmediateTransitions()
        throws EcmaScriptException, NoSuchMethodException, SecurityViolationException {
        ProcessTreeNode currentProcess = processTree.branchingNode();
        ProcessTreeNode originalCurrentProcess = currentProcess;
        Iterator runningProcesses = processTree.getRunningProcesses();
        boolean firstPass = true;
        while (runningProcesses.hasNext()) {
            // On the first pass the iterator is not advanced, so the branching node is checked
            // before any element of the iterator.
            if (firstPass) {
                firstPass = false;
            }
            else {
                ProcessTreeNode next = null;
                try {
                    next = (ProcessTreeNode) runningProcesses.next();
                } catch (ConcurrentModificationException cme) {
                    // This will happen if someone else modifies the running processes meanwhile;
                    // just try again.
                    return checkImmediateTransitions();
                }
                if (originalCurrentProcess == next) {
                    continue;
                }
                currentProcess = next;
            }

            // The node being checked becomes the branching node, so exitTreeNode(false) below
            // works from it.
            processTree.setBranchingNode(currentProcess);
            if (KernelProperties.verboseSessionLogging)
                ShipsLog.out.asDebug("KS103",currentProcess,"Checking Immediate Transitions on process {0}");

            // Nodes with no exits are exited one after another, moving up the tree until a node
            // with exits is reached or nothing is left.
            while ((currentProcess != null)
                && (currentProcess.numberExits() == 0)) {
                currentProcess = exitTreeNode(false);
            }
            if (currentProcess != null) {
                ProcessTreeNode processToRun = null;

                if (currentProcess instanceof ForkReference) {
                    processToRun =
                        checkImmediateTransitions(
                            (ForkReference) currentProcess);
                }
                else if (currentProcess instanceof JoinReference) {
                    processToRun =
                        checkImmediateTransitions(
                            (JoinReference) currentProcess);
                }
                else if (currentProcess instanceof ChildReference
                    && ((ChildReference) currentProcess).isSleeping()) {
                    // A sleeping child process is skipped and the scan moves on to the next
                    // running process.
                    continue;
                }
                else {
                    processToRun =
                        checkImmediateTransitions(currentProcess);
                }
                if (processToRun != null) {
                    return processToRun;
                }
            }
        }
        FireResult targetOnCache = checkCachedEvents();
        if (targetOnCache != null) {
            // A cached event that was handled internally may have changed the tree, so the whole
            // scan runs again. A cached event that names a process returns that process directly.
            if (targetOnCache.internally_actioned) {
                return checkImmediateTransitions();
            }
            return targetOnCache.process_to_run;
        } else {
            return null;
        }
    }

    /**
     * Never returns null. A node without a metric name, or one that is not an IMetricReference, is
     * reported as "unnamed:" followed by its class name.
     */
    private static String getNodeInstanceName(ProcessTreeNode node) {
        String niName = null;
        if (node instanceof IMetricReference) {
            IMetricReference imrFromNode = (IMetricReference) node;
            niName = imrFromNode.getNodeName();
        }
        if (niName == null) {
            niName = "unnamed:" + node.getClass().getName();
        }
        return niName;
    }

    private void logTransition(ChildReference parent, ProcessTreeNode fromNode, ProcessTreeNode toNode) {
        if (metricLoggingEnabledAndInstantiated) {
            // Transitions are logged only when metrics are enabled and the provider named
            // "KernelMetricProvider" asks for transitions.
            if (MetricRuntimeUtilities.shouldLogTransitions("KernelMetricProvider")) {
                String fromInstance = getNodeInstanceName(fromNode);

                if (fromInstance != null) {
                    String toInstance = getNodeInstanceName(toNode);
                    if (toInstance != null) {
                        metricProvider.logTransition(
                            System.currentTimeMillis(),
                            sessionID.toString(),
                            parent.getChildAddress(),
                            fromInstance,
                            toInstance);
                    }
                }
            }
        }
    }
    /**
     * Returns the node reached by the first transition that fires, or null if none fires. Exit
     * transitions are tried in order.
     */
    private ProcessTreeNode checkImmediateTransitions(ProcessTreeNode treeNode)
            throws EcmaScriptException {
        Transition[] exitTransitions = treeNode.exitTransitions();
        int numberExitTransitions = treeNode.numberExits();
        if (numberExitTransitions == 0) {
            return null;
        }
        ProcessTreeNode parentNode = treeNode.getParent();

        // A plugin structure run by a plugin structure runner does not follow its own transitions here.
        if (treeNode instanceof PluginStructureReference && parentNode instanceof PluginStructureRunnerReference) {
            return null;
        }

        // Apart from the plugin structure case above, the parent must be a ChildReference, or this
        // cast throws ClassCastException.
        ChildReference parentProcessNode = (ChildReference) parentNode;

        ProcessTreeNode toNode = null;
        for (int i = 0; i < numberExitTransitions && toNode == null; i++) {
            // A Switch fires through its post transitions, which are tried in order. The first one
            // that yields a target ends the search.
            if (exitTransitions[i] instanceof Switch) {
                Switch switchTrans = (Switch) exitTransitions[i];
                for (int j = 0; j < switchTrans.getNumberPostTransitions() &&
                        toNode == null; j++) {
                    toNode = checkTransition(switchTrans.getPostTransition(j), parentProcessNode);
                }
            } else {
                toNode = checkTransition(exitTransitions[i], parentProcessNode);
            }
        }
        return toNode;
    }
}
