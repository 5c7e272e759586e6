package com.norlabex.pk.nav;

import FESI.Data.ESNull;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import com.norlabex.common.bpd.base.AllPrompts;
import com.norlabex.common.bpd.base.BinaryURL;
import com.norlabex.common.bpd.base.Button;
import com.norlabex.common.bpd.base.DialogueExtension;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormComponent;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.Grammar;
import com.norlabex.common.bpd.base.GrammarReference;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.MatchActionProcedure;
import com.norlabex.common.bpd.base.MatchActionProcedures;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcedureReference;
import com.norlabex.common.bpd.base.Prompt;
import com.norlabex.common.bpd.base.Representation;
import com.norlabex.common.bpd.base.TextField;
import com.norlabex.common.bpd.base.TextLabel;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.interfaces.IRepresentationReference;
import com.norlabex.common.channel.dialogue.AppDialogueInfo;
import com.norlabex.common.channel.dialogue.DisabledGrammarRulesManager;
import com.norlabex.common.channel.dialogue.MatchActionInfo;
import com.norlabex.common.channel.dialogue.MatchActionParameters;
import com.norlabex.common.channel.dialogue.MatchActionResult;
import com.norlabex.common.channel.grasp.RepresentationFinder;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.comms.testSuite.TestFailure;
import com.norlabex.common.comms.testSuite.TestResults;
import com.norlabex.common.kdi.state.IStateData;
import com.norlabex.common.kdi.state.ProcessFieldPrimitive;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.common.util.dialogue.ExternalDialoguePropertiesUtil;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptObject;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.common.ISoapEvent;
import com.norlabex.pk.ecmas.common.NavigationRequestInterrupt;
import com.norlabex.pk.ecmas.common.ProcessingTypeState;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ModificationListener;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.soap.SoapProcessPrototype;
import com.norlabex.pk.ecmas.extensions.util.IRefreshCompleteListener;
import com.norlabex.pk.kdi.DebuggerSession;
import com.soltedex.aspects.IAspectManagerListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class KernelSession implements IKernelSession, Serializable, ModificationListener, IAspectManagerListener {
    private DebuggerSession debuggerSession = null;
    public IEcmascriptInterpreter interpreter;
    protected ProcessTree processTree;
    private DisabledGrammarRulesManager disabledGrammarRulesManager;
    private ProcessingTypeState state;
    private boolean exitRequested = false;
    private TestResults testResultsObject;

    private ISoapEvent pendingSoapEvent = null;
    private ChildReference  pendingSoapProcess = null;
    private LookAheadFormFinder finder;
    private boolean suspendSession = false;

    private void refreshClientIfNeeded(IEvent event, boolean eventHandled,
            boolean exceptionOcurred) {
        try {
            if (weNeedToRefreshClient(event, eventHandled)) {
                if (interpreter.getClientInterface() != null) {
                    
                    // refreshClient may throw a NavigationRequestInterrupt;
                    // here it is logged and not rethrown.
                    try {
                        // The interrupt is logged and swallowed so that the event response, the
                        // SOAP reply and the exit notice below are still sent.
                        refreshClient(processTree, interpreter.getClientInterface());
                    } catch (NavigationRequestInterrupt nri) {
                        ShipsLog.out.asError(nri);
                    }
                }
            }

            
            /*
             * If we were processing a client interface event, send a response
             * including any event result back to the client.
             */
            if ((event instanceof IClientInterfaceEvent) && (interpreter.getClientInterface() != null)) {
                interpreter.getClientInterface().sendEventResponse(
                        (IClientInterfaceEvent) event);

            }

            /*
             * Now check for a pending SOAP event.
             */

            boolean sendSoapReply = false;
            // A SOAP reply is due when a SOAP event is pending and either no process is tied to it
            // or that process's exit method has fired.
            if (this.pendingSoapEvent != null) {
                if (this.pendingSoapProcess != null) {
                    if (this.pendingSoapProcess.exitMethodFired) {
                        sendSoapReply = true;
                    }
                } else {
                    sendSoapReply = true;
                }
            }
            if (sendSoapReply) {
                // The top-level node is exited only if event handling raised no exception.
                if (!exceptionOcurred) {
                    /*
                     * Mark this top-level process as exited.
                     */
                    this.exitTreeNode(true);
                }

                /*
                 * Send back the SOAP event response.
                 */
                if (this.pendingSoapProcess != null) {
                    ((SoapProcessPrototype) this.pendingSoapEvent
                            .getEventTranslator())
                            .setEventResponse(this.pendingSoapEvent);
                }
                this.pendingSoapEvent = null;
                this.pendingSoapProcess = null;
            }
            /*
             * If the application has terminated, send the exit to the client.
             */
            if (!processTree.active() && interpreter.getClientInterface() != null) {
                // check for suspended sessions.
                if (suspendSession) {
                    interpreter.getClientInterface().sendSuspendSession();
                } else {
                    interpreter.getClientInterface().sendExit();
                }
            }
        } catch (ClientCommunicationException cce) {
            // A client communication failure is handled by posting an exit event instead of
            // propagating.
            postExitEvent();
        } catch (EcmaScriptException ese) {
            postExitEvent();
        }
    }

    /**
     * Checks to see which ProcessTreeNode is capable of handling the specified
    * exception. This could be the top node in the tree or it could be lower
    * in the tree.
     * 
     * @param p process reference that is starting state for the search
     * @return process tree node for the node that can handle the specified
     * exception
     */
    private static ProcessTreeNode getExceptionHandlingNode(ChildReference p,
            GTXException ex) {
        // Returns the first running process whose exit transitions match the exception. The parent
        // used for the match is p's parent for every candidate. Returns null when that parent is
        // not a ChildReference or when nothing matches.
        Iterator<ProcessTreeNode> runningProcesses = p.getProcessTree()
                .getRunningProcesses();
        while (runningProcesses.hasNext()) {
            ProcessTreeNode treeNode = runningProcesses.next();
            ProcessTreeNode potentialChildReference = p.getParent();
            if (potentialChildReference instanceof ChildReference) {
                ChildReference parent = (ChildReference) potentialChildReference;
                if (getExceptionTransitionPosition(ex.getException(), parent,
                        treeNode.exitTransitions()) != -1)
                    return treeNode;
            }
        }
        return null;
    }

    private void logTestFailure(String failureReason) {
        // Failures are recorded under the current test process if there is one; otherwise they
        // become the overall error string.
        String processPath = testResultsObject.getCurrentTestProcess();
        if (processPath != null) {
            TestFailure failure = new TestFailure(processPath, failureReason);
            testResultsObject.addError(processPath, failure);
        } else {
            testResultsObject.setErrorString(failureReason);
        }
    }

    /**
     * Builds a <code>String</code> representation of a <code>Throwable</code>
     * instance.
     * @param exception any <code>Throwable</code> object
     * @return a <code>String</code> representation of the exception and
     * all throwable objects that caused it.  These in turn are identified through
     * the <code>Throwable.getCause()</code> function evaluation.
     * @see Throwable#getCause()
     */
    private String buildExceptionString(Throwable exception) {
        // The causes are pushed outermost first, so popping prints the root cause first and the
        // original exception last. For example, A caused by B gives B's message and trace, then
        // "caused:", then A's.
        Stack stack = new Stack();
        Throwable current = exception;
        Throwable last = null;
        // Stops at the end of the cause chain, or when getCause() returns the same instance, which
        // would otherwise loop forever.
        while ((current != null) && (current != last)) {
            stack.push(current);
            last = current;
            current = current.getCause();
        }
        StringBuilder exceptionString = new StringBuilder(128);
        while (!stack.isEmpty()) {
            current = (Throwable) stack.pop();
            String message = current.getLocalizedMessage();
            // A null or empty localized message is replaced by a fixed placeholder so that every
            // level still starts with some text.
            if ((null == message) || ("".equals(message))) {
                message = "[ no message available ]";
            }
            exceptionString.append(message);
            StackTraceElement[] stackTrace = current.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                exceptionString.append("\n\tat ");
                exceptionString.append(stackTrace[i]);
            }
            if (!stack.isEmpty()) {
                exceptionString.append("\ncaused:\n");
            }
        }
        return exceptionString.toString();
    }

    public void ignoreException(GTXException gtxException) {
        IESException exception = gtxException.getException();
        if (exception != null) {
            ShipsLog.out.asTrace("KS000", new Object[] { exception.getName(),
                    exception.getErrorMessage(), exception.getProcessesString(),
                    exception.getProceduresString() },
                    "Ignoring exception {0} \"{1}\"");
        } else {
            ShipsLog.out.asTrace("KS000", gtxException,
                    "Ignoring null exception: {0}");
        }
    }

    public void ignoreExceptions(List exceptions) {
        // A null or empty list is a no-op. Every element is cast to GTXException.
        if ((exceptions == null) || (exceptions.size() <= 0)) {
            return;
        }
        for (int i = 0; i < exceptions.size(); i++) {
            ignoreException((GTXException) exceptions.get(i));
        }
    }

    public String expandPlaceholders(String text) {
        // placeholders are expanded in the scope of the current branching process.
        IEcmascriptObject topProcess = ((ChildReference) (processTree.branchingNode()))
                .getProcess();
        return interpreter.expandPlaceholders(text, topProcess);
    }

    /*
     * IKernelSession implementation.
     */

    public void refreshClients() {
        refreshClient(processTree, interpreter.getClientInterface());
    }

    private void refreshClient(ProcessTree processTree,
            final IClient client) {
        // Null entries and nodes that are not ChildReference are skipped. Listeners from all
        // processes are collected before any of them is notified.
        List processes = processTree.getAllNodes();
        List refreshCompleteListeners = new ArrayList();
        if (processes != null) {
            for (int i = 0; i < processes.size(); i++) {
                if (processes.get(i) != null) {
                    if (processes.get(i) instanceof ChildReference) {
                        final ChildReference childReference = (ChildReference) processes.get(i);
                        final IEcmascriptProcess process = childReference.getProcess();
                        if(process != null) {
                            final List listeners = process.refreshClient(client);
                            if(listeners != null) {
                                refreshCompleteListeners.addAll(listeners);
                            }
                        }
                    }
                }
            }
        }
        // Forms are refreshed and the cached state is sent before the listeners run, so the
        // listeners see a completed refresh.
        refreshForms();
        client.sendCachedState();
        notifyRefreshCompleteListeners(refreshCompleteListeners);
    }

    private static void notifyRefreshCompleteListeners(List refreshCompleteListeners) {
        final Iterator listeners = refreshCompleteListeners.iterator();
        while (listeners.hasNext()) {
            final IRefreshCompleteListener listener = (IRefreshCompleteListener) listeners.next();
            listener.refreshComplete();
        }
    }

    public boolean setPromptString(String componentName, String formName,
            int position, String value, int timeout) {
        ShipsLog.out.asInfo("KernelSession.setPromptString - called");
        boolean set = false;
        FormComponent fc;
        FormItem fi;
        Form form = null;
        // find the correct form
        List processes = processTree.getAllNodes();
        if (processes == null)
            return set;
        // The first process that has a form with this name wins. Later processes are not searched.
        for (int i = 0; i < processes.size(); i++) {
            Object obj = processes.get(i);
            if (obj != null && obj instanceof ChildReference) {
                ChildReference childReference = (ChildReference) obj;
                IEcmascriptProcess process = childReference.getProcess();
                if (process != null && process instanceof ProcessDefinitionPrototype) {
                    ProcessDefinitionPrototype pdp = (ProcessDefinitionPrototype)process;
                    form = pdp.getForm(formName);
                    if (form != null)
                        break;
                }
            }
        }
        // Returns false when there are no nodes, when no form matches, or when no FormComponent
        // item has the given name.
        if(form == null)
            return set;
        // found the form, now update the component
        for (int i = 0; i < form.getNumberItems(); i++) {
            fi = form.getItem(i);
            String fiName = fi.getName();
            if (fiName.equals(componentName)) {
                if ((Object) fi instanceof FormComponent) {
                    fc = (FormComponent) (Object) fi;
                    DialogueExtension dex =
                        ExternalDialoguePropertiesUtil.getDialogueExtension(fc, form);
                    // A missing dialogue extension is created with an empty prompt list and
                    // attached to the component.
                    if (dex == null) {
                        dex = new DialogueExtension();
                        dex.getLocale().setAllPrompts(new AllPrompts());
                        fc.setDialogueExtension(dex);
                    }
                    AllPrompts prompts = dex.getLocale().getAllPrompts();
                    // An existing extension may still lack prompts, so an empty list is created
                    // for it.
                    if (prompts == null) {
                        prompts = new AllPrompts();
                        dex.getLocale().setAllPrompts(prompts);
                    }
                    Prompt prompt = new Prompt();
                    prompt.setPromptText(value);
                    prompt.setTimeout(timeout);
                    // A position past the end appends instead of indexing. For example, position 5
                    // with 2 prompts adds the new prompt at index 2.
                    if (position >= prompts.getNumberPrompts()) {
                        prompts.addPrompt(prompt);
                    } else {
                        prompts.setPrompt(position, prompt);
                    }
                    set = true;
                    // Only the first matching component is updated.
                    break;
                }
            }
        }
        return set;
    }

    public AppDialogueInfo getCurrentDialogueState() {
        long start = System.currentTimeMillis();
        //find the top-most node.
        ProcessTreeNode topNode = processTree.topProcess();

        //wrap the node in a process node builder and build its
        //verbose dialogueLookahead map for each "next" process node.
        AppDialogueInfo info = new AppDialogueInfo(disabledGrammarRulesManager);
        if (topNode != null) {
            //first, build the look-ahead map.
            for (int i = 0; i < topNode.numberOfChildren(); i++) {
                ProcessTreeNode child = topNode.getChild(i);
                LookAheadBuilder laBuilder = new LookAheadBuilder(child, getInterpreter());
                laBuilder.buildLookAheadList(LookAheadBuilder.LOOK_AHEAD_DEPTH);
            }

            //then, build the app dialogue info object with branching nodes.
            topNode.getDialogueInfo(info, null);
        }

        long end = System.currentTimeMillis();
        // Milliseconds are converted to seconds. For example, 1500 ms is logged as 1.5.
        ShipsLog.out.asInfo("Building dialogue state took: " + ((end - start) / 1000.0) + " seconds");
        return info;
    }

    public IEventTranslator getLookAheadForm(int formID) {
        return finder.getLookAheadForm(formID);
    }

    public HashMap<String, String> getDialogueOutputRepresentations(String platform) {
        HashMap<String, String> representations = new HashMap<String, String>();
        String btnClass = Button.class.getName();
        String labClass = TextLabel.class.getName();
        String fldClass = TextField.class.getName();
        String frmClass = Form.class.getName();
        
        KernelPackage kp = Locator.getInstance().findDialogueRepresentationsPackage(platform);
        Representation repBtn = findRepresentation(kp, btnClass);
        Representation repLab = findRepresentation(kp, labClass);
        Representation repFld = findRepresentation(kp, fldClass);
        Representation repFrm = findRepresentation(kp, frmClass);
        
        // Each value is the representation's parameters with a trailing space. Classes without a
        // representation are left out of the map.
        if (repBtn != null)
            representations.put(btnClass, repBtn.getPlatformRepresentation().getParameters() + " ");
        if (repLab != null)
            representations.put(labClass, repLab.getPlatformRepresentation().getParameters() + " ");
        if (repFld != null)
            representations.put(fldClass, repFld.getPlatformRepresentation().getParameters() + " ");
        if (repFrm != null)
            representations.put(frmClass, repFrm.getPlatformRepresentation().getParameters() + " ");
        
        return representations;
    }

    public String getDialogueRulesEngineResult() {
        // Returns the value of the first primitive field named "outputXML" in that process state,
        // or null if there is none.
        IStateData stateData = getFields("Main", "Resources.DialogueResources.DRE.Main", 0L);
        List processFields = stateData.getProcessState().getProcessFields();
        for (int i = 0; i < processFields.size(); i++) {
            if (processFields.get(i) instanceof ProcessFieldPrimitive) {
                ProcessFieldPrimitive primitive = (ProcessFieldPrimitive) processFields.get(i);
                if (primitive.getName().equals("outputXML")) {
                    return primitive.getValue();
                }
            }
        }
        return null;
    }

    public ESValue executeProcedure(MatchActionInfo info, ObjectDefinitionPrototype proto) {
        try {
            Procedure procedure = info.getProcRef().getProcedure();
            ESValue[] args = MatchActionParameters.getArgValues(info, proto.getEvaluator());

            // Without a procedure object, the call goes by reference. Otherwise the parameter
            // names are set on the procedure before it is called.
            if (procedure == null) {
                return proto.callMatchActionProcedure(info.getProcRef(), args);
            } else {
                procedure.setParameters(MatchActionParameters.getArgNames());
                return proto.callProcedure(procedure, args);
            }
        } catch (EcmaScriptException ee) {
            ShipsLog.out.asError(ee);
            return null;
        } catch (GTXException gtxe) {
            ShipsLog.out.asError(gtxe);
            return null;
        }
    }

    /**
     * Depth-first, parent before children. Returns the first node whose dialogue info ID matches,
     * or null. currentNode must not be null.
     */
    private ProcessTreeNode getCurrentProcessRecursive(int currentPID, ProcessTreeNode currentNode) {
        if (currentPID == currentNode.getDialogueInfoID()) return currentNode;
        List children = currentNode.getChildren();
        for (int i = 0; i < children.size(); i++) {
            ProcessTreeNode currentChild = (ProcessTreeNode) children.get(i);
            ProcessTreeNode found = getCurrentProcessRecursive(currentPID, currentChild);
            if (found != null) return found;
        }
        return null;
    }

    public MatchActionResult executeMatchAction(MatchActionInfo info, int currentPID) {
        IEcmascriptProcess eventProc = null;

        ProcessTreeNode currentNode = getCurrentProcessRecursive(currentPID, processTree.topProcess());

        // eventProc stays null when no node matches or when the node is not a ChildReference.
        if (currentNode instanceof ChildReference) {
            eventProc = ((ChildReference)currentNode).getProcess();
        }

        ESValue esResult = null;
        // Only escape actions are executed. Any other action is logged and yields null.
        if (info.isEscapeAction()) {
            esResult = executeProcedure(info, EscapeProceduresObject.getObject((GtEvaluator) interpreter));
            return processMatchActionResult(esResult, eventProc);
        } else {
            ShipsLog.out.asError("Match action is not an escape action!");
        }

        return null;
    }

    private static MatchActionResult processMatchActionResult(ESValue esResult, IEcmascriptProcess eventProc) {
        // Null, ESNull, undefined and any value that is not an event all yield no result.
        if (esResult == null || esResult == ESNull.theNull || esResult == ESUndefined.theUndefined || !(esResult instanceof IEcmascriptEvent)) return null;

        ((IEcmascriptEvent)esResult).setProcess(eventProc);
        EcmaEventWrapper event = new EcmaEventWrapper((IEcmascriptEvent)esResult);
        MatchActionResult result = new MatchActionResult(event);
        return result;
    }

    /**
     * The map is keyed by each grammar's binary URL value. A later procedure with the same URL
     * replaces an earlier one.
     */
    public Map<String, ProcedureReference> loadEscapeProcedures() {
        HashMap<String, ProcedureReference> map = new HashMap<String, ProcedureReference>();
        ObjectDefinitionPrototype proto = EscapeProceduresObject.getObject((GtEvaluator) interpreter);
        if (proto == null) {
            ShipsLog.out.asWarning("Escape procedures object not found!");
            return map;
        }

        ObjectDefinition def = (ObjectDefinition) proto.getTypeDefinition();
        MatchActionProcedures procs = def.getMatchActionProcedures();
        for (int i = 0; i < procs.getNumberProcedures(); i++) {
            MatchActionProcedure proc = procs.getProcedure(i);
            GrammarReference ref = null;
            if (proc != null) ref = proc.getRef();
            // A procedure is skipped when it is null, has no grammar reference, resolves to a type
            // that is not a Grammar, or has no binary URL.
            if (ref != null) {
                TypeDefinition td = Locator.getInstance().findScopedType(def, ref.getName());
                if (td != null && (Object) td instanceof Grammar) {
                    Grammar grd = (Grammar) (Object) td;
                    BinaryURL url = grd.getBinaryURL();
                    if (url != null) {
                        ProcedureReference procRef = new ProcedureReference();
                        procRef.setName(procs.getProcedure(i).getProcedure().getName());
                        map.put(url.getValue(), procRef);
                    }
                }
            }
        }
        return map;
    }
    
    private Representation findRepresentation(KernelPackage kp, String cmpClass) {
        IRepresentationReference btnRepRef = RepresentationFinder.findDefaultRepresentation(cmpClass, kp.getName());
        String repName = btnRepRef.getName();
        ShipsLog.out.asInfo("FindRepresentation: searching kernel package [" + kp.getName() + "] for class [" + cmpClass + "] representation [" + repName + "]");
        Representation rep = (Representation) (Object) Locator.getInstance().findInPackage(kp, repName);
        // The search moves up through parent packages until a match is found. It stops before any
        // parent named "Representations", which is never searched itself.
        if (rep == null) {
            KernelPackage parentPackage = kp.getParentPackage();
            if (parentPackage.getName().compareTo("Representations") != 0) {
                rep = findRepresentation(parentPackage, cmpClass);
            }
        }
        return rep;
    }

    private void runUntilGuarded(ProcessTreeNode initialNode)
            throws EcmaScriptException, NoSuchMethodException,
                SecurityViolationException {

        ProcessTreeNode treeNode = initialNode;

        // The loop runs until no node is left to enter. Each pass either moves to another node or
        // ends with a null node.
        while (treeNode != null) {
            try {
                /*
                 * Enter the node if it is not running yet, otherwise make it
                 * the branching node.
                 */
                if (!treeNode.isRunning()) {
                    processTree.enterTreeNode(treeNode);
                }
                else {
                    processTree.setBranchingNode(treeNode);
                }

                // Check for immediate transitions out of start and fork nodes
                if (processTree.branchingNode() instanceof StartReference) {
                    treeNode = checkImmediateTransitions(processTree.branchingNode());
                    if (treeNode != null) {
                        // A node reached by an immediate transition restarts the loop with that
                        // node.
                        continue;
                    }
                }

                if (treeNode instanceof ForkReference) {
                    treeNode = checkImmediateTransitions((ForkReference) treeNode);
                    if (treeNode != null) {
                        continue;
                    }
                }

                // Find out what node should be entered next.
                ProcessTreeNode nextNode = processTree.nextNodeToRun();
                // Pending nodes run before an exit request is honored.
                if (nextNode != null) {
                    treeNode = nextNode;
                    continue;
                }

                // An exit request deactivates the tree and ends the loop.
                if (exitRequested) {
                    treeNode = null;
                    deactivateProcessTree();
                    continue;
                }

                /*
                 * Check for any immediate transitions; a null result ends the
                 * loop and the tree becomes stable.
                 */
                treeNode = checkImmediateTransitions();
            } catch (GTXException exception) {
                // The state decides which node to continue from after an exception. A null result
                // ends the loop.
                treeNode = state.handleProcessException(exception, getBranchingNode());
            }
        }

        // The tree is marked stable only after the loop ends, and the debugger is told after that.
        processTree.setStable();
        if (debuggerSession != null) {
            // notify the debugger that the tree is stable.
            debuggerSession.sendTreeStableEvent();
        }

    }

}
