package com.norlabex.pk.nav;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import com.norlabex.api.so.IBrokerSession;
import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.AuthorisationCondition;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.IdentityConstraint;
import com.norlabex.common.bpd.base.IdentityDefinition;
import com.norlabex.common.bpd.base.InteractiveProcessRunner;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.NoConstraint;
import com.norlabex.common.bpd.base.ParameterAssignment;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessRunner;
import com.norlabex.common.bpd.base.SecurityConstraint;
import com.norlabex.common.bpd.base.SecurityRoleConstraint;
import com.norlabex.common.bpd.base.SecurityRoleDefinition;
import com.norlabex.common.comms.IBusinessProcessContext;
import com.norlabex.common.comms.broker.BrokerEvent;
import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.kdi.IDataGraphState;
import com.norlabex.common.kdi.IKdiSession;
import com.norlabex.common.kdi.locations.ProcessLocation;
import com.norlabex.common.kdi.locations.TypeLocation;
import com.norlabex.common.metrics.IMetricProvider;
import com.norlabex.common.security.ISecurityStore;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.debug.command.NavigationCommand;
import com.norlabex.pk.bpd.so.SOEvent;
import com.norlabex.pk.comms.BrokerSession;
import com.norlabex.pk.comms.HotUpdateSession;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IExecutable;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ModificationListener;
import com.norlabex.pk.ecmas.extensions.dataAdapter.GTDataAdapter;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.jdbc.JdbcConnectionManager;
import com.norlabex.pk.kdi.DebuggerSession;
import com.norlabex.pk.kdi.stack.IKernelStack;
import com.norlabex.pk.kdi.stack.IStackFrame;
import com.norlabex.pk.kdi.stack.ProcedureStackFrame;
import com.norlabex.systemProperties.SystemProperties;
import com.soltedex.aspects.IAspectManagerListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.SessionContext;

public class KernelSession
  implements IKernelSession, Serializable, ModificationListener, IAspectManagerListener {

  /**
   * Transient fields are not serialised and are null after deserialisation.
   */
  private transient SessionContext sessionContext = null;

  /** The metric provider instance used to report metrics */
  private IMetricProvider  metricProvider;
  private boolean          metricLoggingEnabledAndInstantiated = false;
  private HotUpdateSession hotUpdateSession;

  /**
   * Cached hash of "SecurityViolation", so isSecurityViolationEvent can reject most events with an
   * int compare before comparing names.
   */
  private static final int securityViolationHash = ("SecurityViolation").hashCode();

  private IBrokerSession brokerSession;

  /** The debugger session we are using, will only be set if we have started a debugging session */
  private DebuggerSession debuggerSession = null;

  public IEcmascriptInterpreter interpreter;

  private EventCache cachedEvents;

  /** A tree that shows which processes have been invoked, and models a process stack */
  protected ProcessTree processTree;

  /** We store all our events in this queue, and process the event at the head. */
  private final EventQueue eventQueue;

  /** The name of the current user */
  private String username;

  /** The name of the current user for authorisation purposes */
  private String authorisationUsername;

  private transient ISecurityStore securityStore;

  private final IKernelStack stack;

  private static void pushDataFlowToProcess(IEcmascriptProcess parentProcess, String fromNodeName,
      DataFlowEntry dataFlowEntry, String fromString, ESValue fromValue)
  throws EcmaScriptException {
    // check if we are trying to flow-in using 'this' (e.g. 'this.name=.result')
    if (dataFlowEntry.getToThis()) {
      // push onto parent var
      String fieldName = dataFlowEntry.getToField().getField().getName();
      // A 'this' flow writes straight into the parent's property of that name. Any other flow is
      // stored as a data-flow entry on the parent.
      parentProcess.putProperty(fieldName, fromValue, fieldName.hashCode());
      ShipsLog.out.asTrace("KS400", new Object[]{fromString, fromValue, fieldName, fromNodeName, parentProcess.getChildReference()},
          "Pushing [{0}], value [{1}], to parent field [{2}], from node [{3}], to parent process [{4}]");
    } else {
      parentProcess.putDataFlowEntry(dataFlowEntry, fromValue);
      ShipsLog.out.asTrace("KS401", new Object[]{fromString, fromValue, (dataFlowEntry.getToField()).getField().getName(), fromNodeName},
          "Pushing [{0}], value [{1}], to field [{2}], from node [{3}]");
    }
  }

  private boolean handleProcessRunner(IEcmascriptProcess parentProcess, IEcmascriptProcess fromProcess,
      DataFlowEntry dataFlowEntry, String fromString) throws EcmaScriptException {
    boolean handledAsProcRunner = false;
    ProcessDefinition theProcess = fromProcess.getProcessDefinition();
    // ProcessRunner child must pass fields through by default
    if (theProcess instanceof ProcessRunner &&
        (!fromString.equals("toRun")) &&
        !(theProcess instanceof InteractiveProcessRunner && fromString.equals("status"))) {
      // Returning true tells the caller the flow was dealt with here. In this branch nothing is
      // pushed, because a runner's fields pass through; only "toRun", and "status" on an
      // interactive runner, are left to the caller.
      handledAsProcRunner = true;
    }
    // if the parent is a process runner, push the field on to the parent's parent
    else if (parentProcess.getProcessDefinition() instanceof ProcessRunner && !fromString.equals("toRun")) {
      ShipsLog.out.asTrace("KS403", "Pushing Process Runner Field on parent");
      IEcmascriptProcess grandParentProcess = (KernelSession.getGrandParent(parentProcess));
      pushDataFlow(grandParentProcess, fromProcess, dataFlowEntry);
      handledAsProcRunner = true;
    }
    return handledAsProcRunner;
  }

  private static IEcmascriptProcess getGrandParent(IEcmascriptProcess parentProcess)
  throws EcmaScriptException {
    // Property lookups take the name's hashCode alongside the name, and the two must always match.
    return (IEcmascriptProcess)(parentProcess.getProperty(
        "parent", "parent".hashCode()));
  }

  private static void pushDataFlow(IEcmascriptProcess parentProcess, PluginStructureReference pluginStructure,
      DataFlowEntry dataFlowEntry) throws EcmaScriptException {
    ESValue fromValue = pluginStructure.getContextValue(dataFlowEntry.getFromField());
    pushDataFlowToProcess(parentProcess, pluginStructure.getNavNodeName(), dataFlowEntry,
        getFromFieldName(dataFlowEntry), fromValue);
  }

  private static String getFromFieldName(final DataFlowEntry dataFlowEntry)
  {
    final DataFlowEntry.FromField fromField = dataFlowEntry.getFromField();

    if(fromField == null)
    {
      // Literal flows have no source field; this label is used only in trace output.
      return "<literal>";
    }

    final FieldDefinitionReference fdr = fromField.getField();
    return fdr == null ? "<literal>" : fdr.getName();
  }

  private static void pushDataFlow(IEcmascriptProcess parentProcess, ExecutableReference fromNode,
      DataFlowEntry dataFlowEntry) throws EcmaScriptException {
    if (fromNode != null) {
      if (parentProcess != null) {

        String fromString = "unknown";
        ESValue fromValue = null;

        // This overload requires a from-field; only its field reference may be null, which marks a
        // literal or special variable.
        final FieldDefinitionReference fdr = dataFlowEntry.getFromField().getField();
        if (fdr != null) {
          // Normal data flow
          fromString = fdr.getName();
          fromValue = fromNode.getFieldValue(fromString);
        } // else a paramater assignment or special variable
        else {
          // Perform an assignment
          ParameterAssignment pa = dataFlowEntry.getFromField().getLiteralValue();
          fromString = pa.getText();
          // The literal text is first looked up as a value on the node, such as a special
          // variable, and is evaluated as script only if that lookup gives null.
          fromValue = fromNode.getFieldValue(fromString);
          if (fromValue == null) {
            // An unset ".result" becomes undefined rather than being evaluated as script text.
            if (fromString.equals(".result")) {
              // == undefined
              fromValue = ESUndefined.theUndefined;
            } else {
              // We have an ECMAscript literal e.g. -1 or "abc" or a function.
              try {
                  fromValue = parentProcess.evaluateAssignment(pa);
              } catch (EcmaScriptException esException) {
                  // With the backwards-compatibility property set, the raw script exception
                  // propagates. Otherwise it is wrapped in a GTXException whose message names the
                  // process, node and data flow.
                  if(SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling"))
                      throw esException;
                  final String functionName = fromString;
                  final GTXException gtxException = ExceptionService.createException(
                          "Exception",
                          "EcmaScriptException in ParameterAssignment: \""+ functionName +"\"\n" +
                          "Process: "+parentProcess.getChildReference().getName()+"\n" +
                          "Node: "+fromNode.getName()+"\n" +
                          "Dataflow: "+functionName+"---->"+dataFlowEntry.getToField().getField().getName()+"\n" +
                          esException.getLocalizedMessage(),
                          fromNode.evaluator,
                          esException
                          );
                  throw gtxException;
              }
            }
          }
        }

        final String fromNodeName = fromNode.toString();

        pushDataFlowToProcess(parentProcess, fromNodeName, dataFlowEntry, fromString, fromValue);
      } else {
        // A missing parent or source node is only logged; the flow is dropped and no exception is
        // thrown.
        ShipsLog.out.asError("KEY", "Failed to push dataflow because the parent of [" + fromNode + "] was null!");
      }
    } else {
      ShipsLog.out.asError("KEY", "Failed to push dataflow because the from procedure call was null!");
    }
  }

  @Override
  public IBusinessProcessContext getBusinessProcessContext() {
    return new BusinessProcessContext(BusinessProcess.getBusinessProcess().getPlatformsTable());
  }

  @Override
  public void onMessage(final String senderKernelID, final String senderSessionID, final String message) {
    // The event is fully handled before the client is refreshed, so the client sees its effects.
    final SerialisedEvent serialEvent = new SerialisedEvent(senderKernelID, senderSessionID, message, interpreter);

    handleEvent(serialEvent);
    updateClient();
  }

  @Override
  public void onReferenceableChange(String uri, int change, Object argument) {
    if (hotUpdateSession != null) {
      hotUpdateSession.onReferenceableChange(uri, change, argument);
    }
  }

  @Override
  public void onBrokerEvent(BrokerEvent brokerEvent) {
    final SOEvent soEvent = new SOEvent(brokerEvent);
    ((BrokerSession)brokerSession).setEventTranslator(soEvent);
    handleEvent(soEvent);

    updateClient();
  }

  private void updateClient() {
    if (interpreter.getClientInterface() != null) {
      interpreter.getClientInterface().update();
    }
  }

  private void initDebugger() {
    // Creates only what is missing and keeps existing objects. Because debugEnabled tests
    // debuggerSession, any debug request turns on debug stack frames from then on.
    if (debuggerSession == null) {
      debuggerSession = new DebuggerSession(this);
    }
    if (interpreter == null) {
      JdbcConnectionManager jdbcConnectionManager = new JdbcConnectionManager(this);
      interpreter = new GtEvaluator(jdbcConnectionManager, this);
    }
  }

  @Override
  public IDebuggerCommandReply onDebugRequest(IDebuggerCommand event) {
    IDebuggerCommandReply response = null;
    initDebugger();
    if (debuggerSession != null) {
      response = event.processDebugRequest(debuggerSession);
      // Only navigation commands refresh the client view.
      if (interpreter.getClientInterface() != null && (event instanceof NavigationCommand)) {
        interpreter.getClientInterface().update();
      }
    }
    return response;
  }

  @Override
  public void closeJdbcConnections() {
    interpreter.closeAllJdbcConnections();
  }

  /**
   * This method should be called before all services. It will notify the metric provider
   * that an event of interest has occured and that the various aspect-based mechanisms
   * should be activated.
   */
  @Override
  public void beginServiceRequest() {
    // Metrics are reported only when a provider is set up and logging is enabled.
    if (metricLoggingEnabledAndInstantiated) {
      metricProvider.beginClientEvent();
    }
  }

  /**
   * This method should be called after all services have finished processing. It
   * will notify the metric provider
   * that an event of interest has completed and that the various aspect-based mechanisms
   * should be deactivated. It also clears the interpreter's transaction cache.
   */
  @Override
  public void endServiceRequest() {
    if (metricLoggingEnabledAndInstantiated) {
      metricProvider.endClientEvent();
    }
    // Runs whether or not metrics are enabled, so every service request ends with an empty
    // transaction cache.
    interpreter.clearTransactionCache();
  }

  /**
   * Determines if the user associated with this session is authorised to access a process
   * definition. This will determine if this user is authorised to perform a given action
   *
   * @param processDefinition   The process definition that we are interested in
   * @return boolean Whether or not the authenticated user is authorised to access that
   *    process definition
   */
  @Override
  public boolean isAuthorised(ProcessDefinition processDefinition) {
    // A process definition with no security constraint is always authorised.
    boolean authorised = true;

    SecurityConstraint securityConstraint = KernelProperties.getSecurityConstraint(processDefinition);
    if (securityConstraint != null) {
      // this object has a constraint so we need to evaluate it
      authorised = evaluateSecurityConstraint(processDefinition, securityConstraint);
    }

    return authorised;
  }

  /**
   * Evaluates the supplied SecurityConstraint for the process definition, returning the calculated
   * security check (whether they are allowed to perform it or not).  If the security constraint
   * is a SecurityRoleConstraint, an IdentityConstraint or an AuthorisationCondition then this will
   * require calculation.
   *
   * @param processDefinition   The process definition that we are currently working on
   * @param securityConstraint  The security constraint in the process definition
   * @return boolean  whether the current user is allowed to run this process
   */
  public boolean evaluateSecurityConstraint(ProcessDefinition processDefinition, SecurityConstraint securityConstraint) {

    // A constraint of any type not tested below leaves this as true, so it grants access.
    boolean result = true;

    // Refreshes the store that evaluateSecurityRoleConstraint and evaluateIdentityConstraint read.
    // Calling those methods directly uses whatever store this method last fetched, and the field
    // is transient, so it is null again after deserialisation until this runs.
    securityStore = getSecurityStore();

    if ((Object)securityConstraint instanceof AuthorisationCondition) {
      result = evaluateAuthorisationCondition(processDefinition, (AuthorisationCondition)(Object)securityConstraint);
    } else if ((Object)securityConstraint instanceof SecurityRoleConstraint) {
      result = evaluateSecurityRoleConstraint(processDefinition, (SecurityRoleConstraint)(Object)securityConstraint);
    } else if ((Object)securityConstraint instanceof IdentityConstraint) {
      result = evaluateIdentityConstraint(processDefinition, (IdentityConstraint)(Object)securityConstraint);
    } else if ((Object)securityConstraint instanceof NoConstraint) {
      result = true;
    }

    return result;
  }

  /**
   * Evaluates the supplied AuthorisationCondition to determine whether the user can access
   * the component
   *
   * @param processDefinition   The process definition that this constraint will apply to
   * @param condition           The authorisation condition that is being evaluated
   * @return boolean            Whether this constraint evaluates to true
   */
  public boolean evaluateAuthorisationCondition(ProcessDefinition processDefinition,
      AuthorisationCondition condition) {
    boolean result = true;

    // evaluate the left hand side
    SecurityConstraint left = condition.getOperand(0);
    boolean leftResult = evaluateSecurityConstraint(processDefinition, left);

    // operator 0 short-circuits like "and", operator 1 like "or"
    if (condition.getOperator() == 0 && !leftResult) {
      result = false;
    } else if (condition.getOperator() == 1 && leftResult) {
      result = true;
    } else {
      // evaluate the right hand side
      SecurityConstraint right = condition.getOperand(1);
      // Reached when the left side does not decide the outcome, and for any operator other than 0
      // or 1; the result is then the right operand alone. Operands may themselves be conditions,
      // so nested trees are evaluated recursively.
      result = evaluateSecurityConstraint(processDefinition, right);
    }

    return result;
  }

  /**
   * Determines whether the user is able to access the a ProcessDefinition with this
   * SecurityRoleConstraint
   *
   * @param processDefinition   The process definition that this constraint will apply to
   * @param constraint          The security role constraint that is being evaluated
   * @return boolean            Whether this constraint evaluates to true
   */
  public boolean evaluateSecurityRoleConstraint(ProcessDefinition processDefinition,
      SecurityRoleConstraint constraint) {
    boolean result = false;

    // get the SecurityRoleDefinition and then find out if the field is mapped to it or not
    SecurityRoleDefinition role =
      (SecurityRoleDefinition) Locator.getInstance().resolveReference(constraint.getRole(), processDefinition);

    if (role != null) {
      String roleAddress = Locator.getTypeDefinitionAddress(role);
      // The role's type-definition address is mapped through KernelProperties to the role name
      // actually checked at runtime.
      String actualRole = KernelProperties.getActualConstraint(roleAddress);

      // if there is a security store then check if the user is in the role
      if (securityStore != null) {
        try {
          // If the store does not support role checks, the container's session context is asked
          // instead. That check uses the caller's identity, not authorisationUsername.
          result = securityStore.isCallerInRole(authorisationUsername, actualRole);
        } catch (java.lang.UnsupportedOperationException uoe) {
          // fall back to the session context
          result = sessionContext.isCallerInRole(actualRole);
        }
      } // else there is no security store, so access is denied

    } else {
      ShipsLog.out.asError("KEY", "Unable to resolve reference to security role: " + constraint.getRole().getName());
      result = false;
    }

    return result;
  }

  /**
   * Determines whether the user is able to access the a ProcessDefinition with this
   * IdentityConstraint
   *
   * @param processDefinition   The process definition that this constraint will apply to
   * @param constraint          The security identity constraint that is being evaluated
   * @return boolean            Whether this constraint evaluates to true
   */
  public boolean evaluateIdentityConstraint(ProcessDefinition processDefinition, IdentityConstraint constraint) {
    boolean result = false;

    // get the IdentityDefinition and then find out if the field is mapped to it or not
    IdentityDefinition identity =
      (IdentityDefinition) Locator.getInstance().resolveReference(constraint.getIdentity(), processDefinition);

    String identityAddress = "";
    String actualIdentity = "";

    if (identity != null) {
      identityAddress = Locator.getTypeDefinitionAddress(identity);
      actualIdentity = KernelProperties.getActualConstraint(identityAddress);

      if (securityStore != null) {
        try {
          result = securityStore.matchesIdentity(authorisationUsername, actualIdentity);
        } catch (java.lang.UnsupportedOperationException uoe) {
          // compare the identity with the caller principal's name
          if (sessionContext.getCallerPrincipal() != null) { //paranoia about returning null
            String name = sessionContext.getCallerPrincipal().getName();

            result = actualIdentity.equals(name);
          }
        }
      } // else there is no security store, so access is denied

    } else {
      ShipsLog.out.asError("KEY", "Unable to resolve reference to identity: " + constraint.getIdentity().getName());
      result = false;
    }

    return result;
  }

  /**
   * Sets the username of the user used to determine whether they are allowed to access
   * processes or not.
   *
   * @param authUsername The username used by the security store to determine if they have
   *      permission to access processes.
   */
  @Override
  public void setAuthorisationUsername(String authUsername) {
    // Null falls back to the session's own username, so authorisation checks never run with a null
    // name when a username is set.
    if (authUsername == null) {
      authorisationUsername = this.username;
    } else {
      authorisationUsername = authUsername;
    }
  }

  /**
   * Returns true if the event is a SecurityViolationEvent
   *
   * @param event   the event that should be checked
   * @return true if the event is a SecurityViolationEvent, false otherwise
   */
  public static boolean isSecurityViolationEvent(IEcmascriptEvent event) {
    if (event != null && event.getEventDefinition() != null) {
      EventDefinition eventDefinition = event.getEventDefinition();
      // The hash check is only a fast filter; equal hashes can come from different names, so the
      // name must still match exactly.
      return (eventDefinition.getNameHash() == securityViolationHash &&
          eventDefinition.getName().equals("SecurityViolation"));
    }
    return false;
  }

  /**
   * Returns the debugger session associated with this kernel session.
   */
  @Override
  public IKdiSession getDebuggerSession() {
    return debuggerSession;
  }

  @Override
  public Object getCurrentState() {
    return processTree.branchingNode();
  }

  @Override
  public void pushExecutableOnStack(Evaluator evaluator, IExecutable executable, final ESObject thisObject) {
    boolean debugging = debugEnabled();

    IStackFrame frame;

    // if we have a debugger then we should push a separate type of stack frame
    if (debugging) {
      // The frame type is fixed when the frame is pushed; turning debugging on or off later does
      // not change frames already on the stack.
      frame = executable.createDebugStackFrame(thisObject);
    } else {
      // otherwise let's just push the normal one
      frame = executable.createStackFrame(thisObject);
    }

    pushStackFrame(frame);
  }

  /*
   * Fires an exit event for the exitable node held by the top stack frame,
   * then pops that frame from the stack.
   */
  @Override
  public void popExecutableFromStack() {
    // get the exitable node from the very top stack frame
    IStackFrame topFrame = peekStackFrame();
    // Requires a non-empty stack. The exit event fires before the pop, so handlers that peek the
    // stack still see the exiting frame.
    final IDebugNode exitableNode = topFrame.getExitableNode();

    if (exitableNode != null) {
      exitableNode.fireExitEvent(new DebugNodeExitEvent(exitableNode));
    }

    // remove that scope from the stack
    popStackFrame();
  }

  @Override
  public void pushStackFrame(IStackFrame state) {
    stack.pushStackFrame(state);
  }

  @Override
  public IStackFrame peekStackFrame() {
    return stack.peekStackFrame();
  }

  @Override
  public IStackFrame peekParentStackFrame() {
    // With fewer than two frames there is no parent frame. Otherwise index size - 2 is the frame
    // just below the top; with 3 frames that is index 1.
    if (stack.getStackSize() < 2) {
      return null;
    }

    return stack.getStackFrame(stack.getStackSize() - 2);
  }

  @Override
  public void popStackFrame() {
    stack.popStackFrame();
  }

  @Override
  public int getStackSize() {
    return stack.getStackSize();
  }

  public IStackFrame getStackFrame(int index) {
    return stack.getStackFrame(index);
  }

  public List getStackFrameList() {
    return stack.getStackState();
  }

  /**
   * Sets the current position of execution on this stack, telling the stack
   * how far execution has progressed in the current execution scope.
   */
  @Override
  public void setPosition(Object position) {
    IStackFrame frame = stack.peekStackFrame();
    // Does nothing if the peek returns no frame.
    if (frame != null) {
      frame.setPosition(position);
    }
  }

  /**
   * Returns the name of the current function (as known by the Kernel).  This
   * can be null if the current function is anonymous, or some other
   * case of that sort.
   */
  @Override
  public String getProcedureName() {
    // An empty stack, or a top frame that is not a procedure frame, gives null.
    if ((stack == null) || (stack.getStackSize() == 0)) {
      return null;
    }

    IStackFrame frame = stack.peekStackFrame();
    if (frame instanceof ProcedureStackFrame) {
      ProcedureStackFrame pFrame = (ProcedureStackFrame)frame;
      return pFrame.getFunctionName();
    }
    return null;
  }

  /**
   * Returns the URL of the current function (as known by the Kernel).  This
   * can actually not be a URL at all, sometimes.
   */
  @Override
  public String getProcedureURL() {
    if ((stack == null) || (stack.getStackSize() == 0)) {
      return null;
    }

    IStackFrame frame = stack.peekStackFrame();
    if (frame instanceof ProcedureStackFrame) {
      ProcedureStackFrame pFrame = (ProcedureStackFrame)frame;
      return pFrame.getUrl();
    }
    return null;
  }

  @Override
  public TypeLocation getProcessLocation() {
    // Requires a calling ECMAScript process; its logical URL becomes the location.
    String processUrl = getCallingEcmaProcess().getTypeDefinition().getLogicalUrl();
    final TypeLocation processUrn = new ProcessLocation(processUrl);
    return processUrn;
  }

  /**
  * Indicates whether or not we are debugging.
  * @return  boolean - is debugging allowed in this runtime mode.
  */
  @Override
  public boolean debugEnabled() {
    return debuggerSession != null;
  }

  /**
   * Enabling always replaces any existing debugger session with a new one; disabling discards it,
   * which also turns off debug stack frames.
   */
  public void setAllowsDebugging(boolean allowed) {
    if (allowed) {

      ShipsLog.out.asDebug("Enabling debugging");
      debuggerSession = new DebuggerSession(this);
    } else {
      ShipsLog.out.asDebug("Debugging is disabled");
      debuggerSession = null;
    }
  }

  @Override
  public IDataGraphState getGraphState() {
    IStackFrame frame = peekStackFrame();

    if (frame == null) {
      return null;
    }

    Object potentialAdapter = frame.getThisObject();

    // Only frames whose this-object is a data adapter carry graph state; all others give null.
    if (potentialAdapter instanceof GTDataAdapter) {
      GTDataAdapter adapter = (GTDataAdapter)potentialAdapter;
      return adapter.getGraphState();
    }

    return null;
  }

  @Override
  public List<String> getKernelEventQueue() {
    // Queued events are listed first, in queue order, followed by the cached events; each entry is
    // the event's toString.
    List<String> eventNames = new ArrayList<String>();

    int size = eventQueue.getSize();
    for (int i = 0; i < size; i++) {
      IEvent event = eventQueue.peek(i);
      eventNames.add(event.toString());
    }

    size = cachedEvents.getSize();
    for (int i = 0; i < size; i++) {
      IEcmascriptEvent event = cachedEvents.peek(i);
      eventNames.add(event.toString());
    }

    return eventNames;
  }

}
