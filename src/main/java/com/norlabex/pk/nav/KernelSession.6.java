package com.norlabex.pk.nav;
import FESI.Data.ESNumber;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import com.norlabex.broker.RequestQueueListener;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventDefinitionReference;
import com.norlabex.common.bpd.base.EventSignature;
import com.norlabex.common.bpd.base.EventSignatureList;
import com.norlabex.common.bpd.base.Fork;
import com.norlabex.common.bpd.base.HistoryNavigationEvent;
import com.norlabex.common.bpd.base.Join;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.OrSplitTransition;
import com.norlabex.common.bpd.base.Switch;
import com.norlabex.common.bpd.base.ToNode;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.comms.IBrokerInterface;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.extensions.ModificationListener;
import com.norlabex.pk.ecmas.extensions.MonitoredPrototype;
import com.norlabex.pk.kdi.DebuggerSession;
import com.soltedex.aspects.IAspectManagerListener;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class KernelSession implements IKernelSession, Serializable, ModificationListener, IAspectManagerListener {
  private IBrokerInterface brokerInterface;
  private DebuggerSession debuggerSession = null;
  public IEcmascriptInterpreter interpreter;
  private EventCache cachedEvents;
  protected ProcessTree processTree;
  private String sessionID = null;
  private boolean breakInitial;

  private ProcessTreeNode checkTransition(Transition transition,
                                          ChildReference parent
  ) throws EcmaScriptException {
    EventDefinitionReference eventLabel = transition.getEventType();

    // Only immediate transitions are handled here, meaning no event label and not an exception
    // transition; anything else returns null.
    if (eventLabel == null && !transition.getIsExceptionTransition()) {
      ProcessTreeNode fromNode = processTree.branchingNode();
      ProcessTreeNode toNode = null;
      if (transition instanceof OrSplitTransition) {

        // An OrSplit takes its own target when the condition matches and its else target
        // otherwise.
        if (parent.getProcess().conditionMatches(transition)) {
          toNode = getToNode(fromNode, transition, parent);
        } else {
          toNode = getElseToNode(fromNode, (OrSplitTransition) transition, parent);
        }
      } else {
        boolean bConditionTested = false;

        if (fromNode instanceof PopupQuestionNodeReference) {
          PopupQuestionNodeReference popupQNR = (PopupQuestionNodeReference) fromNode;
          // On a popup question node, a condition written exactly as "true" or "false" is compared
          // with the ".result" field instead of being evaluated. If that result is not boolean, no
          // target is chosen, and the general condition test below is still skipped.
          if (transition.getCondition() != null && (transition.getCondition().getText().equals("true") || transition.getCondition().getText().equals("false"))) {
            bConditionTested = true;
            ESValue fromValue = null;

            fromValue = popupQNR.getFieldValue(".result");
            if (fromValue.isBooleanValue()) {
              if ((transition.getCondition().getText().equals("true") && fromValue.booleanValue()) ||
                      (transition.getCondition().getText().equals("false") && !fromValue.booleanValue())) {
                toNode = getToNode(fromNode, transition, parent);
              }
            }
          }
        }

        if (!bConditionTested && parent.getProcess().conditionMatches(transition)) {
          toNode = getToNode(fromNode, transition, parent);
        }
      }
      if (toNode != null) {
        ShipsLog.out.asTrace("KS405", fromNode, toNode, "Immediate Transition: [{0} -> {1}]");
        logTransition(parent, fromNode, toNode);

        // make the quick assignments
        makeSimpleAssignments(transition, parent);

        // process any post from dataflows
        if (fromNode instanceof ChildReference
                || fromNode instanceof UseCaseChildReference
                || fromNode instanceof WorkflowChildReference
                || fromNode instanceof ExecutableReference) {
          // Data flows are made only when the source is one of these reference kinds; any other
          // source gets the simple assignments only.
          makeTransitionDataFlows(transition, parent, fromNode);
        }

        // The source exits after assignments and data flows, and the target resolved above is then
        // returned.
        exitTreeNode(fromNode, transition, null);

        return toNode;
      }
    }
    return null;
  }

  private ProcessTreeNode checkImmediateTransitions(ForkReference forkRef)
          throws EcmaScriptException {
    // Every eventless transition whose condition matches fires, not just the first.
    Transition[] transitions = forkRef.exitTransitions();
    int numberTransitions = forkRef.numberExits();
    List processesToRun = new ArrayList();
    if (numberTransitions > 0) {
      ChildReference parent = (ChildReference) forkRef.getParent();
      for (int j = 0; j < numberTransitions; j++) {
        EventDefinitionReference eventLabel = transitions[j].getEventType();
        if (eventLabel == null && !transitions[j].getIsExceptionTransition()) {
          if (parent.getProcess().conditionMatches(transitions[j])) {
            ProcessTreeNode fromNode = forkRef;
            ProcessTreeNode toNode = getToNode(fromNode, transitions[j], parent);

            ShipsLog.out.asTrace("KS405", fromNode, toNode, "Immediate Transition: [{0} -> {1}]");
            logTransition(parent, fromNode, toNode);

            // make the quick assignments
            makeSimpleAssignments(transitions[j], parent);

            // Each fired transition is removed from the fork. The fork exits only when its last
            // exit is gone; otherwise the branching node moves back to the parent.
            forkRef.removePostTransition(transitions[j]);
            if (forkRef.numberExits() == 0) {
              exitTreeNode(fromNode, transitions[j], null);
            } else {
              processTree.setBranchingNode(parent);
            }
            processesToRun.add(toNode);
          }
        }
      }
    }
    if (processesToRun.size() == 0) {
      return null;
    } else {
      // The first target is returned to run now, and the rest, from index 1, are scheduled with
      // their parent set. For example, with three matches the first is returned and two are
      // scheduled.
      for (int i = 1; i < processesToRun.size(); i++) {
        processTree.schedule((ProcessTreeNode) processesToRun.get(i), true);
      }

      return (ProcessTreeNode) processesToRun.get(0);
    }
  }

  @Override
  public void scheduleProcess(ProcessTreeNode treeNode, boolean setParent) {
    processTree.schedule(treeNode, setParent);
  }

  private ProcessTreeNode checkImmediateTransitions(JoinReference joinNode)
          throws EcmaScriptException {
    // Returns null until the join can use its post transition.
    if (!joinNode.canUsePostTransition()) {
      if (KernelProperties.verboseSessionLogging) {
        ShipsLog.out.asTrace("KS404", joinNode.getName(), "Join [{0}] not ready for post transition.");
      }
      return null;
    }
    ProcessTreeNode retval = checkImmediateTransitions((ProcessTreeNode) joinNode);
    return retval;
  }

  private void exitTreeNode(ProcessTreeNode processTreeNode, Transition transition, IESException exceptionCurrentlyBeingThrown)
          throws EcmaScriptException {
    // For an exception transition, the uncaught-exception procedure runs before the node leaves
    // the tree.
    if (transition.getIsExceptionTransition() == true) {
      processTreeNode.callOnUncaughtExceptionProcedure(exceptionCurrentlyBeingThrown);
    }
    // The order of these tests matters. A fork is checked first, then a transition into a join (a
    // Join container with no target process), and only then the node itself being a join.
    if (processTreeNode instanceof ForkReference) {
      ((ForkReference) processTreeNode).removePostTransition(transition);
      if (processTreeNode.numberExits() == 0) {
        processTree.exitTreeNode(processTreeNode);
      } else {
        processTree.setBranchingNode(((ProcessTreeNode) processTreeNode).getParent());
      }
    } else if ((transition.getContainer() instanceof Join)
            && (transition.getToProcess() == null)) {
      ChildReference cr = (ChildReference) processTreeNode.getParent();
      JoinReference joinRef = cr.getJoinReference((Join) transition.getContainer());
      // The arriving transition is removed from the parent's join reference before the source
      // exits.
      joinRef.removePreTransition(transition);
      processTree.exitTreeNode(processTreeNode);
    } else if (processTreeNode instanceof JoinReference) {
      ChildReference cr = (ChildReference) processTreeNode.getParent();
      // A join that is itself leaving is destroyed in its parent before it exits.
      cr.destroyJoinReference((JoinReference) processTreeNode);
      processTree.exitTreeNode(processTreeNode);
    } else {
      processTree.exitTreeNode(processTreeNode);
    }
  }

  private ProcessTreeNode exitTreeNode(boolean forceExit) throws EcmaScriptException {
    return exitTreeNode(forceExit, null);
  }

  protected ProcessTreeNode exitTreeNode(boolean forceExit, IESException exceptionCurrentlyBeingThrown) throws EcmaScriptException {
    ProcessTreeNode processTreeNode = processTree.branchingNode();

    // A fork with exits left does not leave the tree; the branching node moves to its parent and
    // null is returned.
    if (processTreeNode instanceof ForkReference) {
      if (processTreeNode.numberExits() == 0) {
        return processTree.exitTreeNode(forceExit);
      }
      processTree.setBranchingNode(((ProcessTreeNode) processTreeNode).getParent());
      return null;
    }
    if (processTreeNode instanceof JoinReference) {
      JoinReference joinRef = (JoinReference) processTreeNode;
      // A join with no pre-transitions left is exited first, and the tree exit below then runs as
      // well.
      if (joinRef.numberOfPreTransitions() == 0) {
        processTree.exitTreeNode(joinRef);
      }
    }

    return processTree.exitTreeNode(forceExit, exceptionCurrentlyBeingThrown);
  }

  private FireResult checkCachedEvents() throws EcmaScriptException,
          NoSuchMethodException, SecurityViolationException {
    ShipsLog.out.asDebug("KS101", "Checking Cached Events");
    int numberOfEvents;
    // Events are taken from the front one at a time. The loop stops at the first that either
    // yields a process to run or is handled internally, leaving later events cached.
    while ((numberOfEvents = cachedEvents.numberOfEvents()) > 0) {
      ShipsLog.out.asDebug("KS101", numberOfEvents, "Events in cache: {0}");
      IEcmascriptEvent event = (IEcmascriptEvent) cachedEvents.remove(0);
      FireResult fr = fireEvent(processTree, event);
      // The listener is removed only after the event has been fired.
      if (event instanceof MonitoredPrototype) { // de-activate any modified event listener
        ((MonitoredPrototype) event).removeModificationListener(cachedEvents);
      }
      if (fr.process_to_run != null) {
        ShipsLog.out.asTrace("KEY", event.toString(), "Cached Event fired {0}");
        return fr;
      }
      if (fr.internally_actioned) {
        ShipsLog.out.asTrace("KEY", event.toString(), "Cached Event internally actioned {0}");
        return fr;
      }
    }
    ShipsLog.out.asDebug("KS101", numberOfEvents, "Events in cache: {0}");
    // The modified flag is reset only once the cache is empty; an early return leaves it set.
    cachedEvents.resetModified();
    return null;
  }


  /**
   * Immutable context of an event procedure; toString gives, for example, "Event Procedure: [C]:a
   * [E]:b [S]:c".
   */
  public static final class EventContext {
    private final String m_conditionText;
    private final String m_eventText;
    private final String m_sourceText;

    @Override
    public String toString() {
      return new StringBuilder().append("Event Procedure: [C]:").append(m_conditionText).append(" ").
              append("[E]:").append(m_eventText).append(" ").
              append("[S]:").append(m_sourceText).toString();
    }

    public EventContext(String conditionText, String eventText, String sourceText) {
      m_conditionText = conditionText;
      m_eventText = eventText;
      m_sourceText = sourceText;
    }
  }

  public void goForwardInHistory() {
    try {
      KernelPackage kp = getEventsPackage();
      EventDefinition e = (EventDefinition) com.norlabex.common.bpd.base.Locator.getInstance().findInPackage(kp,
              "GoForward");
      IEcmascriptEvent ev = interpreter.newEventInstance(e, null);
      // Moves one step; the hash passed is the String hash code of the property name. Exceptions
      // below are logged, not thrown, and the tree is marked stable only when navigation succeeds.
      ev.putProperty("howMany", ESNumber.valueOf(1L), "howMany".hashCode());
      processTree.historyNavigate(ev);
      processTree.setStable();
      if (debuggerSession != null) {
        debuggerSession.sendTreeStableEvent();
      }
    } catch (EcmaScriptException ese) {
      ShipsLog.out.asError(ese);
    } catch (SecurityViolationException sve) {
      ShipsLog.out.asError(sve);
    }
  }

  @Override
  public void goBackInHistory() {
    try {
      KernelPackage kp = getEventsPackage();
      EventDefinition e = (EventDefinition) com.norlabex.common.bpd.base.Locator.getInstance().findInPackage(kp,
              "GoBack");
      IEcmascriptEvent ev = interpreter.newEventInstance(e, null);
      ev.putProperty("howMany", ESNumber.valueOf(1L), "howMany".hashCode());
      processTree.historyNavigate(ev);
      processTree.setStable();
      if (debuggerSession != null) {
        debuggerSession.sendTreeStableEvent();
      }
    } catch (EcmaScriptException ese) {
      ShipsLog.out.asError(ese);
    } catch (SecurityViolationException sve) {
      ShipsLog.out.asError(sve);
    }
  }

  /**
   * History navigation always counts as handled internally and never yields a process to run.
   */
  private FireResult processHistoryNavigation(IEcmascriptEvent event) throws EcmaScriptException, SecurityViolationException {
    processTree.historyNavigate(event);
    FireResult retval = new FireResult();
    retval.internally_actioned = true;
    retval.process_to_run = null;
    return retval;
  }

  private FireResult processNavigation(NavigationEvent ne)
          throws EcmaScriptException {
    // A restart clears both cached and queued events before its result is produced.
    if (ne instanceof RestartEvent) {
      clearEventCache();
      clearEventQueue();
    }
      FireResult retval = new FireResult();
      ne.produceResult(processTree, retval);
      return retval;
  }

  private FireResult fireEvent(ProcessTree processTree,
                               IEcmascriptEvent event)
          throws EcmaScriptException, NoSuchMethodException, SecurityViolationException {// check each tree node to see if event matches
    interpreter.setCurrentEvent(event);
    String eventName = "unknown";
    if (event.getEventDefinition() != null) {
      eventName = event.getEventDefinition().getName();
      ShipsLog.out.asDebug("KS102", eventName, "Checking Event type {0}");
    }
    // History navigation is recognized by the event's definition and other navigation by the
    // event's class; both bypass the tree search.
    if (event.getEventDefinition() instanceof HistoryNavigationEvent) {
      return processHistoryNavigation(event);
    } else if (event instanceof NavigationEvent) {
      return processNavigation((NavigationEvent) event);
    }

    FireResult retval = new FireResult();
    retval.internally_actioned = false;
    retval.process_to_run = null;
    List nodesForEvent = processTree.getTreeNodesForEvent(event);
    // null means no node takes the event, and the result then reports neither a process to run nor
    // an internal action.
    if (nodesForEvent == null) {
      return retval;
    }

    ShipsLog.out.asDebug("KS113", nodesForEvent.size(), eventName, "{0} process(es) found for event {1}");

    boolean checkSignatures = false;

    // Nodes are tried from the end of the list back to the start. The first transition that passes
    // ends the search, so for the same event a node nearer the end wins over one nearer the front.
    for (int i = nodesForEvent.size() - 1; i >= 0; i--) {
      ProcessTreeNode nodeForEvent = (ProcessTreeNode) nodesForEvent.get(i);
      if (nodeForEvent != null) {
        if (KernelProperties.verboseSessionLogging) {
          ShipsLog.out.asDebug("KS109", nodeForEvent, "Checking event on process tree node {0}");
        }
        if (nodeForEvent instanceof ChildReference) {
          ChildReference childReference = (ChildReference) nodeForEvent;

          IEcmascriptProcess process = childReference.getProcess();

          // An internal action ends the search at once, before signatures or transitions are
          // looked at.
          if (internalAction(childReference, event)) {
            retval.internally_actioned = true;
            return retval;
          }

          // Once a node running the event's own process is reached, that ChildReference and every
          // one visited after it is checked against its process's event signatures. An event
          // missing from such a list is blocked and nothing fires.
          if (!checkSignatures) { // need to see if event signatures apply
            if (event.getProcess().equals(process)) {
              checkSignatures = true;
            }
          }

          if (checkSignatures) {
            EventSignatureList eventSignatureList = process.getProcessDefinition().getEventSignatureList();
            if (eventSignatureList != null && !containsEvent(eventSignatureList, event)) {
              if (KernelProperties.verboseSessionLogging) {
                ShipsLog.out.asTrace("KEY", event.getEventDefinition().getName(), childReference.toString(), "Event [{0}] blocked at: [{1}]");
              }

              return retval;
            }
          }

        }

        Transition transitions[] = nodeForEvent.exitTransitions();
        // -1 marks a node with no exit array, so the > 0 test below skips the transition loop.
        int numberTransitions = transitions != null ? transitions.length : -1;

        ProcessTreeNode parentNode = nodeForEvent.getParent();

        // Only nodes whose parent is a ChildReference can take a transition here, because the
        // parent's process tests the condition and receives the assignments.
        if (parentNode instanceof ChildReference && numberTransitions > 0) {
          ChildReference parent = (ChildReference) parentNode;
          for (int j = 0; j < numberTransitions; j++) {
            Transition tr = transitions[j];
            // dest only feeds the context text passed to the condition test; it does not choose
            // the target.
            String dest = "undefined";
            if (tr.getToProcess() == null) {
              if (tr.getContainer() instanceof Fork) {
                Fork fork = (Fork) tr.getContainer();
                dest = "Fork[" + fork.getName() + "]";
              } else if (tr.getContainer() instanceof com.norlabex.common.bpd.base.Join) {
                com.norlabex.common.bpd.base.Join join = (com.norlabex.common.bpd.base.Join) tr.getContainer();
                JoinReference joinRef = parent.getJoinReference(join);
                dest = joinRef.toString();
              } else if (tr instanceof Switch) {
                Switch s = (Switch) tr;
                dest = "Switch[" + s.getName() + "]";
              }

            } else if (tr.getFromProcess() == null && tr.getContainer() instanceof com.norlabex.common.bpd.base.Join) {
              com.norlabex.common.bpd.base.Join join = (com.norlabex.common.bpd.base.Join) tr.getContainer();
              JoinReference joinRef = parent.getJoinReference(join);
              // A transition leaving a join is skipped until the join is ready, and the node's
              // remaining transitions are still tried.
              if (!joinRef.canUsePostTransition()) {
                if (KernelProperties.verboseSessionLogging) {
                  ShipsLog.out.asTrace("KS404", joinRef, "Join [{0}] not ready for post transition.");
                }
                continue;
              }
              dest = joinRef.toString();
            } else {
              ToNode tp = tr.getToProcess();
              if (tp != null) {
                dest = tp.getName();
                if (dest == null) {
                  dest = "undefined!";
                }
              }
            }
            String context = "Transition from " + nodeForEvent.toString()
                    + " to " + dest;

            Transition possibleTransitions[] = null;
            // A Switch is tested through its post transitions in order; any other transition is
            // tested alone.
            if (tr instanceof Switch) {
              Switch s = (Switch) tr;
              possibleTransitions = s.getPostTransitions();
            } else {
              possibleTransitions = new Transition[1];
              possibleTransitions[0] = tr;
            }

            if (possibleTransitions != null) {
              for (int k = 0; k < possibleTransitions.length; k++) {
                if (parent.getProcess().testEventAndCondition(
                        possibleTransitions[k], event, context)) {
                  // make the quick assignments
                  makeSimpleAssignments(possibleTransitions[k], parent);

                  // process any post from dataflows
                  makeTransitionDataFlows(possibleTransitions[k], parent, nodeForEvent);

                  // The source node exits after the assignments and data flows are made, and the
                  // target is resolved only after that exit.
                  exitTreeNode(nodeForEvent, possibleTransitions[k], null);

                  retval.process_to_run = getToNode(nodeForEvent,
                          possibleTransitions[k], parent);

                  ShipsLog.out.asTrace("KS402", nodeForEvent, retval.process_to_run, "Event Transition: [{0} -> {1}]");
                  logTransition(parent, nodeForEvent, retval.process_to_run);

                  return retval;
                }
              }
            }
          }
        }
      }
    }
    return retval;
  }


  /**
   * Checks to see if the event signature list contains the event.
   *
   * @param eventSignatureList the event signature list
   * @param inputEvent the event to check
   * @return true if the input event matches one in the list
   */
  public static boolean containsEvent(EventSignatureList eventSignatureList,
                                      IEcmascriptEvent inputEvent) {
    // The input event must have a definition. Only the first signature with the same name decides;
    // a later signature with that name is never tried.
    String eventName = inputEvent.getEventDefinition().getName();
    int numberOfEventSignatures = eventSignatureList.getNumberEventSignatures();
    for (int i = 0; i < numberOfEventSignatures; i++) {
      EventSignature eventSignature = eventSignatureList.getEventSignature(i);
      if (eventSignature.getEventDefinition().getName().equals(eventName)) {
        return (com.norlabex.common.bpd.base.Locator.eventMatches(eventSignature.getEventDefinition(),
                inputEvent.getEventDefinition()));
      }
    }
    return false;
  }

  @Override
  public void checkBrokerJMSLink() {
    // -1 means there is no broker session to check.
    int oid = getOid();
    if (oid == -1) {
      return;
    }
    Hashtable liveJMSBrokerSessions = RequestQueueListener.getBrokerSessions();

    // The int is boxed to an Integer, so this matches only if the table's keys are Integers.
    if (!liveJMSBrokerSessions.containsKey(oid)) {
      try {
        // A failed release is only printed, and the connection is still re-created.
        brokerInterface.releaseBrokerLink();
      } catch (RemoteException e) {
        e.printStackTrace();
      }

      ShipsLog.out.asTrace("KEY", "Broker session with oid [" + oid + "] not found in JMS - re-registering");
      createBrokerConnection();
    }

  }

  private Map<String, ESValue> initialArgumentsMap;


  public void setInitialArgumentsMap(Map<String, ESValue> initialArgumentsMap) {
    this.initialArgumentsMap = initialArgumentsMap;
  }

  @Override
  public Map<String, ESValue> getInitialArgumentsMap() {
    return initialArgumentsMap;
  }

  /**
   * Lets the process of the given node handle the event itself; the previous
   * target node is restored when the process does not handle it.
   */
  private boolean internalAction(ChildReference childRef, IEcmascriptEvent event)
          throws EcmaScriptException, NoSuchMethodException {
    IEcmascriptProcess process = childRef.getProcess();
    if (process == null) {
      return false;
    }
    // The target node points at the child while it handles the event, and on success it stays
    // there.
    ProcessTreeNode oldNode = processTree.getTargetNode();
    processTree.setTargetNode(childRef);
    boolean result = process.handleEvent(childRef.toString(), event);
    if (result) {
      if (debuggerSession != null) {
        debuggerSession.sendTreeStableEvent();
      }
    } else {
      processTree.setUncheckedTargetNode(oldNode);
    }
    return result;
  }

  public String getCurrentSourceText() {
    return interpreter.getCurrentEvaluationSourceText();
  }

  /**
   * start - start off event state machine
   */
  @Override
  public void start() {
      // -1 is passed for both the event class code and the event type.
      start(sessionID, -1, -1);
  }

  /**
   * start - start off event state machine
   */
  @Override
  public void start(Object sessionID, int eventClassCode, int eventType) {
    // The debugger sees entry before the start event is handled, and breaks at start only when
    // breakInitial is set.
    if (debuggerSession != null) {
      debuggerSession.onEntry(this);

      if (breakInitial) {
        debuggerSession.onStart();
      }
    }

    StartExecutionEvent event = new StartExecutionEvent(eventClassCode, eventType);
    event.setSessionID(sessionID);

    handleEvent(event);
  }

  @Override
  public String currentProcess() {
    return ((ProcessTreeNode) processTree.branchingNode()).toString();
  }

  public ProcessTreeNode getTargetNode() {
    return processTree.getTargetNode();
  }

  /**
   * get the current branching process tree node
   */
  @Override
  public ProcessTreeNode getBranchingNode() {
    return processTree.branchingNode();
  }
}
