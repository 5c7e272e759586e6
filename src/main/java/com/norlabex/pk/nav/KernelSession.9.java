package com.norlabex.pk.nav;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RemoteTopic;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.common.bpd.base.Topic;
import com.norlabex.common.comms.IDebuggerInterface;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.common.kdi.state.ContextStateInformation;
import com.norlabex.common.kdi.state.IContextStateInformation;
import com.norlabex.common.kdi.state.IProcessFieldPrimitive;
import com.norlabex.common.kdi.state.IProcessStateInformation;
import com.norlabex.common.kdi.state.IRulebookStateInformation;
import com.norlabex.common.kdi.state.IStateData;
import com.norlabex.common.kdi.state.ProcessFieldObject;
import com.norlabex.common.kdi.state.ProcessStateInformation;
import com.norlabex.common.kdi.state.RulebookStateInformation;
import com.norlabex.common.kdi.state.StateData;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.jms.ObjectSerialiserDeserializer;
import com.norlabex.j2ee.comms.mux.jms.JMSTopicPublisher;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.extensions.EventDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.GTSessionDataPrototype;
import com.norlabex.pk.ecmas.extensions.IFormInstance;
import com.norlabex.pk.ecmas.extensions.ModificationListener;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.PluginContextPrototype;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.RuleBookPrototype;
import com.norlabex.pk.ecmas.extensions.RuleBookPrototypeReference;
import com.norlabex.pk.ecmas.extensions.TopicScopePrototype;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.subtypes.GTSubtype;
import com.norlabex.pk.kdi.DebuggerSession;
import com.norlabex.systemProperties.SystemProperties;
import com.soltedex.aspects.IAspectManagerListener;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.jms.JMSException;

public class KernelSession implements IKernelSession, Serializable, ModificationListener, IAspectManagerListener {
  private IDebuggerInterface debuggerInterface;
  private boolean haveSetSpecialLog = false;
  private ILog specialLog = null;
  private IEcmascriptProcess initialProcessDefinition;
  private DebuggerSession debuggerSession = null;
  public IEcmascriptInterpreter interpreter;
  protected ProcessTree processTree;
  private String sessionID = null;
  private final TopicScopeResolver topicScopeResolver;
  private String alternativeSessionID;

  public IStateData getCurrentFields() {
    // Called before any values are converted with DebuggerSession.convertES.
    DebuggerSession.resetID();
    ProcessTreeNode currentNode = processTree.branchingNode();
    if (currentNode instanceof ChildReference) {
      ChildReference childReference = (ChildReference)currentNode;
      IEcmascriptProcess process = childReference.getProcess();
      if (process instanceof ProcessDefinitionPrototype) {
        ProcessDefinitionPrototype pdp = (ProcessDefinitionPrototype)process;
        try
        {
          IStateData stateData = new StateData(); // the object which is to be sent
          stateData.setRulebookState(findRulebookStateData(pdp));
          stateData.setProcessState(findProcessStateData(pdp));
          return stateData;
        } 
        catch (Exception e) 
        {
          // Any failure while collecting state gives an empty StateData rather than an exception.
          return new StateData();
        }
      }
    }
    // Also reached when the branching node is not a child reference or its process is not a
    // process definition.
    return new StateData();
  }
  
  /**
   * Finds the state data of the node with the given process name. For process definitions the
   * URL must match and, unless objectId is 0, the object id too.
   */
  public IStateData getFields(String processName, String processURL, long objectId) {
    DebuggerSession.resetID();
    List nodes = processTree.getAllNodes();
    if (nodes == null)
    {
      return new StateData();
    }
    for (int i = 0; i < nodes.size(); i++)
    {
      ProcessTreeNode node = (ProcessTreeNode)nodes.get(i);

      if (node.getName().equals(processName))
      {
        if (node instanceof PluginStructureReference) {
          PluginStructureReference pluginStructureReference = (PluginStructureReference)node;
          IStateData stateData = new StateData(); // the object which is to be sent
          stateData.setContextState(findPluginStructureContextData(pluginStructureReference));
          return stateData;
        }
        if (node instanceof PluginProcessReference) {
          PluginProcessReference reference = (PluginProcessReference)node;
          IStateData stateData = new StateData();
          stateData.setContextState(findPluginProcessContextData(reference));
          return stateData;
        }
        // Nodes with the requested name that are neither plugin references nor child references
        // are skipped. The first plugin reference with that name is returned at once, without any
        // URL or object id check.
        if (!(node instanceof ChildReference))
          continue;
        ChildReference child = (ChildReference)node;
        IEcmascriptProcess iep = child.getProcess();
        if (iep instanceof ProcessDefinitionPrototype)
        {
          ProcessDefinitionPrototype pdp = (ProcessDefinitionPrototype)iep;
          String currentProcessURL = pdp.getProcessDefinitionAddress();
          // An objectId of 0 matches any object id. A URL mismatch does not end the search,
          // because another node with the same name may still match.
          if (objectId == 0L || pdp.getObjectId() == objectId) 
          {
            if (!currentProcessURL.equals(processURL))
              continue;
            try
            {
              IStateData stateData = new StateData(); // the object which is to be sent
              stateData.setRulebookState(findRulebookStateData(pdp));
              stateData.setProcessState(findProcessStateData(pdp));
              return stateData;
            } 
            catch (Exception e) 
            {
              // Any failure while collecting state gives an empty StateData rather than an
              // exception.
              return new StateData();
            }
          }
        }
      }

    }

    return new StateData();
  }
  
  /**
   * Finds the context data from a plugin structure reference
   * 
   * @param reference the plugin structure reference
   * @return the context state information for this context data
   */
  private static IContextStateInformation findPluginStructureContextData(PluginStructureReference reference)
  {
    Collection contextInstances = reference.getContextInstances();
    List contextFields = new ArrayList();
    Iterator itr = contextInstances.iterator();
    while (itr.hasNext()) {
      PluginContextPrototype prototype = (PluginContextPrototype)itr.next();
      contextFields.add(getFieldsFromContextPrototype(prototype));
    }
    IContextStateInformation pluginStructureContextInformation = new ContextStateInformation(contextFields);
    return pluginStructureContextInformation;
  }

  /**
   * Takes a single context prototype and finds the process fields
   * 
   * @param contextPrototype the context prototype, may be null
   * @return the single link in the process fields hierarchy
   */
  private static IProcessFieldPrimitive getFieldsFromContextPrototype(PluginContextPrototype contextPrototype)
  {
    if (contextPrototype == null) 
    {
      return null;
    }
    List fields = new ArrayList();
    List instanceFields = contextPrototype.getAllInstanceFields();
    String contextName = contextPrototype.getTypeDefinition().getName();

    try
    {
      for (int i = 0; i < instanceFields.size(); i++)
      {
        StringField stringField = (StringField)instanceFields.get(i);
        String fieldName = stringField.getName();
        // The property lookup takes the name together with that name's own hashCode.
        ESValue value = contextPrototype.getProperty(fieldName, fieldName.hashCode());
        
        IProcessFieldPrimitive field = DebuggerSession.convertES(fieldName, value);
        fields.add(field);
      }
    }
    catch (EcmaScriptException e) 
    {
      // A script error on any field drops all fields collected so far, so the returned object
      // never holds a partial field list.
      fields.clear();
    }
    ProcessFieldObject fieldObject = new ProcessFieldObject(contextName, "", 9);
    fieldObject.setObjectFields(fields);
    return fieldObject;
  }

  /**
   * Finds the context data from a plugin process reference
   * 
   * @param reference the plugin process reference
   * @return the context state information for this context data
   */
  private static IContextStateInformation findPluginProcessContextData(PluginProcessReference reference)
  {
    List contextFields = new ArrayList();
    // This is null when the reference has no context prototype; the result is then a context state
    // with an empty list.
    IProcessFieldPrimitive processFieldPrimitive = getFieldsFromContextPrototype(reference.getContextPrototype());
    if (processFieldPrimitive != null)
      contextFields.add(processFieldPrimitive);
    IContextStateInformation contextState = new ContextStateInformation(contextFields);
    return contextState;
  }

  private static IRulebookStateInformation findRulebookStateData(ProcessDefinitionPrototype pdp)
  {
    RecordDefinition.InstanceFields instanceFields = pdp.getRecordDefinition().getInstanceFields();
    RulebookStateInformation information = null;
    if (instanceFields != null)
    {
      for (int i = 0; i < instanceFields.getNumberFields(); i++)
      {
        FieldDefinition fieldDefinition = instanceFields.getField(i);
        String fieldName = fieldDefinition.getName();
        // A failure while reading or inspecting one field skips only that field; the other fields
        // are still examined.
        try
        {
          ESValue fieldValue = pdp.getProperty(fieldName, fieldName.hashCode());
          if (!(fieldValue instanceof RuleBookPrototypeReference)) 
          {
            continue;
          }
          RuleBookPrototypeReference rulebookReference = (RuleBookPrototypeReference)fieldValue;
          RuleBookPrototype rulebook = rulebookReference.getInstance();
          List fields = rulebook.getAllObjects();
          List able = rulebook.getAbleToFire();
          List unable = rulebook.getUnableToFire();
          List fired = rulebook.getFired();
          // A rulebook with no objects does not replace an earlier result.
          if (fields != null && fields.size() != 0)
          {
            information = new RulebookStateInformation(able, unable, fired, fields);
          }
        }
        catch (Exception e) {
        }
      }
    }
    // Null when no instance field holds a rulebook with at least one object. When several do, the
    // last such field in definition order wins.
    return (IRulebookStateInformation)(Object)information;
  }

  private static IProcessStateInformation findProcessStateData(ProcessDefinitionPrototype pdp) {
    RecordDefinition.InstanceFields instanceFields = pdp.getRecordDefinition().getInstanceFields();
    ProcessStateInformation information = null;
    List processFields = new ArrayList();
    if (instanceFields != null)
    {
      for (int i = 0; i < instanceFields.getNumberFields(); i++)
      {
        FieldDefinition fieldDefinition = instanceFields.getField(i);
        String fieldName = fieldDefinition.getName();
        try
        {
          ESValue fieldValue = pdp.getProperty(fieldName, fieldName.hashCode());
          IProcessFieldPrimitive field = DebuggerSession.convertES(fieldName, fieldValue);
          // Values that convertES turns into null are left out rather than sent as empty entries.
          if (field != null)
          {
            processFields.add(field);
          }
        }
        catch (Exception e)
        {
        }
      }

    }

    // Null, not an empty state, when no field could be converted.
    if (processFields.size() != 0)
    {
      information = new ProcessStateInformation(processFields, 2);
    }
    return (IProcessStateInformation)information;
  }

  public void setInterpreter(IEcmascriptInterpreter interpreterToSet) {
    interpreter = interpreterToSet;
  }

  public void updateModificationNumber(Object modifiedObject) {
  }

  public IEcmascriptInterpreter getGtEvaluator() {
    return interpreter;
  }

  private void removeInitialProcessListener() {
    // Only type definition prototypes carry modification listeners; the instanceof test is already
    // false for null.
    if ((initialProcessDefinition != null) && (initialProcessDefinition instanceof TypeDefinitionPrototype)) {
      TypeDefinitionPrototype tdp = (TypeDefinitionPrototype)initialProcessDefinition;
      tdp.removeModificationListener(this);
    }
  }

  public void logEcmaException(EcmaScriptException ese) {
    ShipsLog.out.asError(ese.toString());
  }

  public boolean allowsDebugging() {
    // Debugging is allowed only once a debugger session has been set.
    return (debuggerSession != null);
  }

  public void stopDebuggerThread() {
    try
    {
      // A remote failure is logged and not rethrown.
      debuggerInterface.stopDebuggerThread();
    }
    catch (RemoteException e) {
      ShipsLog.out.asError(e);
    }
  }

  private final FormSet m_forms = new FormSet();
  /**
   * These transient fields are not serialised with the session.
   */
  private transient IMux mux;
  private transient JMSTopicPublisher publisher;
  private boolean isBatch;
  private boolean retainFormsOnExit = false;
  private boolean suspendSession = false;
  private GTSessionDataPrototype distributableSessionData;
  private final List<String> testProcessList = new ArrayList();
  private GTSubtype defaultValidationSubtype;
  private boolean aspectsEnabled;
  private int timeZoneOffset;
  private String timeZoneString;

  public void pushForm(IFormInstance reference)
  {
    // The form is refreshed before it joins the set, so refreshForms later refreshes it alongside
    // the others.
    reference.conditionalRefresh();
    m_forms.add(reference);
  }

  public void popForm(IFormInstance reference)
  {
    m_forms.remove(reference);
  }

  public void refreshForms() {
    Iterator iterator = m_forms.iterator();

    while (iterator.hasNext()) {
      IFormInstance form = (IFormInstance)iterator.next();

      form.conditionalRefresh();
    }
  }

  public FormSet getFormSet() {
    return m_forms;
  }

  public void setSpecialLog(ILog specialLog)
  {
    this.specialLog = specialLog;
    // The flag is set even when a null log is passed.
    haveSetSpecialLog = true;
  }

  public void setAlternativeSessionID(String alternativeSessionID) {
    this.alternativeSessionID = alternativeSessionID;
  }

  public void postBuiltInEvent(String eventName, Map eventData) {
    IEvent event = createBuiltInEvent(eventName, eventData);
    dealWithEvent(event);
  }

  public void postBuiltInEventSourced(String eventName, Map eventData, IEcmascriptProcess sourceProcess) {
    IEvent event = createBuiltInEvent(eventName, eventData, sourceProcess);
    dealWithEvent(event);
  }

  private void dealWithEvent(IEvent event) {
    // The event is handled before the client is updated, so the client sees the state the event
    // produced.
    handleEvent(event);
    updateClient();
  }

  public void throwBuiltInException(String nodePath, String exceptionName, String exceptionReason) {
    ShipsLog.out.asDebug("KernelSession.throwBuiltInException - path [" + nodePath + "] exception [" + exceptionName + "] reason [" + exceptionReason + "]");
    ProcessTreeNode throwingNode = processTree.getTreeNode(nodePath);
    // An unknown path is logged, and no exception event is raised.
    if (throwingNode == null) {
      ShipsLog.out.asError("KS:4610 - failed to find process tree node for [" + nodePath + "] will not throw exception [" + exceptionName + "]");
      return;
    }
    ThrowExceptionEvent exceptionEvent = new ThrowExceptionEvent(throwingNode, exceptionName, exceptionReason);
    // Unlike posted events, the client is not updated after the exception event is handled.
    handleEvent(exceptionEvent);
  }

  public void postTopicEvent(String topicPath, String eventPath, Map eventData) {
    ShipsLog.out.asDebug("KS114", eventPath, topicPath, "Looking for processes subscribed to event [{0}] from topic [{1}]");

    Topic typeDef = (Topic)Locator.getInstance().findQualifiedObject(topicPath);
    List subscribedProcesses = getSubscribedActiveProcesses(typeDef, eventPath, eventData);

    ShipsLog.out.asDebug("KS115", new Object[] { Integer.valueOf(subscribedProcesses.size()), eventPath, topicPath }, "{0} subscription(s) found for event [{1}] from topic [{2}]");

    // This aliases the caller's map, so converting SOAP values rewrites the caller's entries too.
    Map remappedEventData = eventData;
    // SOAP decoding applies only to remote topics and only when remoteEventTopic.enabled is true;
    // otherwise values are passed on unchanged.
    if ((((Object)typeDef instanceof RemoteTopic)) && (SystemProperties.getInstance().getValueAsBoolean("remoteEventTopic.enabled")))
      remappedEventData = getEventDataFromSoap(remappedEventData);
    List eventsToPost = createEventsForTargetProcesses(subscribedProcesses, eventPath, remappedEventData);
    Iterator iter = eventsToPost.iterator();
    while (iter.hasNext()) {
      IEvent event = (IEvent)iter.next();
      handleEvent(event);
    }
    // The client is updated once, after all events for all subscribed processes have been handled.
    updateClient();
  }

  public Map getEventDataFromSoap(Map<String, Object> eventData)
  {
    if ((eventData != null) && (eventData.size() > 0)) {
      for (Map.Entry entry : eventData.entrySet()) {
        String keyName = (String)entry.getKey();
        try {
          Object mapValue = entry.getValue();
          if ((mapValue instanceof String)) {
            ObjectSerialiserDeserializer soapParser = new ObjectSerialiserDeserializer(interpreter);
            ESValue value = soapParser.deserializeObject(new ESValue[] { new ESString((String)mapValue) });
            // This replaces the value of a key that already exists, which does not change the
            // map's structure while its entry set is being iterated. Only String values are
            // decoded.
            eventData.put(keyName, value);
          }
        }
        catch (EcmaScriptException ese) {
          // A value that fails to decode is logged and keeps its original String value.
          ShipsLog.out.asError("Exception during fromSOAP : " + ese.getMessage());
        } catch (NoSuchMethodException nsme) {
          ShipsLog.out.asError("Exception during fromSOAP : " + nsme.getMessage());
        }
      }
    }
    return eventData;
  }

  public void postRemoteTopicEvent(String topicPath, String eventPath, Map<String, Object> eventData, String gtTargetSessionId)
  {
    // Without a publisher, the event is logged and dropped, and no exception reaches the caller.
    if (this.publisher == null) {
      ShipsLog.out.asInfo("Remote topics are not available, ignoring post request for event: " + eventPath);
      return;
    }
    try
    {
      Map propertyMap = new HashMap();
      propertyMap.put("GT_REMOTE_TOPIC_PATH", topicPath);
      propertyMap.put("GT_EVENT_PATH", eventPath);
      propertyMap.put("GT_SESSION_ID", this.sessionID);
      // An empty string is sent when no target session is given, so the property is always
      // present.
      String targetSessionID = "";
      if ((gtTargetSessionId != null) && (!gtTargetSessionId.equals("")))
        targetSessionID = gtTargetSessionId;
      propertyMap.put("GT_TARGET_SESSION_ID", targetSessionID);

      for (Map.Entry<String, Object> entry : eventData.entrySet()) {
        Object mapValue = entry.getValue();
        if ((mapValue instanceof ObjectDefinitionPrototype)) {
          ObjectSerialiserDeserializer soapParser = new ObjectSerialiserDeserializer(this.interpreter);
          // Object definitions are replaced in the caller's map by their serialised string form.
          // Replacing an existing key's value does not change the map's structure during
          // iteration.
          eventData.put(entry.getKey(), soapParser.serializeObject(new ESValue[] { (ESValue)mapValue }).toString());
        }
      }
      ShipsLog.out.asDebug("KEY", new Object[] { eventPath, topicPath, gtTargetSessionId }, "Sending remote event [{0}] to session [{2}] for topic [{1}]");

      // The event data must be a HashMap. Any other map type fails this cast, and the failure is
      // only logged by the general catch below.
      this.publisher.sendMessage((HashMap)eventData, propertyMap);
    }
    catch (JMSException e) {
      ShipsLog.out.asError("Error occured while publishing Remote Event Topic , error message " + e.getMessage());
    }
    catch (EcmaScriptException ese) {
      ShipsLog.out.asError("Exception during toSOAP : " + ese.getMessage());
    }
    catch (NoSuchMethodException nsme) {
      ShipsLog.out.asError("Exception during toSOAP : " + nsme.getMessage());
    }
    catch (Exception e) {
      ShipsLog.out.asError(e);
    }
  }

  boolean isEventWithinProcessTopicScope(ProcessTreeNode treeNode, String eventPath, Map eventData)
  {
    String eventTopicScopeKey = null;

    // An attached event definition takes precedence over a topic scope carried directly in the
    // data.
    EventDefinitionPrototype eventProto = (EventDefinitionPrototype)eventData.get("eventProto");

    if (eventProto != null) {
      TopicScopePrototype eventTopicScopeProto = eventProto.getTopicScopePrototype();
      eventTopicScopeKey = eventTopicScopeProto.getTopicScopeRuntime().getTopicScopeKey();
    }
    else {
      if (!eventData.containsKey(EventDefinitionPrototype.topicscope)) {
        if (KernelProperties.verboseSessionLogging) {
          ShipsLog.out.asDebug("KS000", eventPath, "Event {0} does not carry an associated Topic Scope");
        }
        // An event without any topic scope is treated as in scope for every process.
        return true;
      }

      TopicScopePrototype eventTopicScopeProto = (TopicScopePrototype)eventData.get(EventDefinitionPrototype.topicscope);
      eventTopicScopeKey = eventTopicScopeProto.getTopicScopeRuntime().getTopicScopeKey();
    }

    TopicScopePrototype processTopicScopePrototype = treeNode.getCurrentProcessPrototype().getTopicScopePrototype();

    // A scoped event never reaches a process that has no topic scope of its own.
    if (processTopicScopePrototype == null) {
      return false;
    }

    // The process scope is expanded by the resolver, and the event matches if its key equals any
    // key in that list.
    List processTopicScopePrototypes = this.topicScopeResolver.getTopicScopes(new TopicScopeResolverKey(processTopicScopePrototype));

    for (int i = 0; i < processTopicScopePrototypes.size(); i++) {
      processTopicScopePrototype = (TopicScopePrototype)processTopicScopePrototypes.get(i);

      String processTopicScopeKey = processTopicScopePrototype.getTopicScopeRuntime().getTopicScopeKey();

      if (processTopicScopeKey.equals(eventTopicScopeKey)) {
        return true;
      }
    }

    return false;
  }

  boolean shouldPublishTopicEvent(Topic topicDefinition, ProcessTreeNode treeNode, String eventPath, Map eventData)
  {
    // Global topics reach every subscribed process without the scope check, and the scope check is
    // then not evaluated.
    return (isGlobalBroadcast(topicDefinition)) || (isEventWithinProcessTopicScope(treeNode, eventPath, eventData));
  }

  private static boolean isGlobalBroadcast(Topic topicDefinition)
  {
    return topicDefinition.getGlobalScope();
  }
}
