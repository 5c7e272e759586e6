package com.norlabex.pk.comms.web;

import FESI.Data.ArrayPrototype;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Util.IAppendable;

import com.norlabex.common.bpd.base.CookieDefinition;
import com.norlabex.common.bpd.base.DataComponent;
import com.norlabex.common.bpd.base.ImageResourceDescriptor;
import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.bpd.base.PlatformReference;
import com.norlabex.common.bpd.base.RemoteProcedure;
import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.channel.configuration.IClientStateSetter;
import com.norlabex.common.channel.http.requestTranslator.HTTPHeaders;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.channel.web.properties.WebClientProperties;
import com.norlabex.common.client.grasp.CLIENT_EVENT_Transportable;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.COOKIE_Transportable;
import com.norlabex.common.client.grasp.EventType;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.client.grasp.FORM_LIST_UPDATE_Transportable;
import com.norlabex.common.client.grasp.FORM_LIST_VALUE_Transportable;
import com.norlabex.common.client.grasp.FORM_TEXT_UPDATE_Transportable;
import com.norlabex.common.client.grasp.FORM_TEXT_VALUE_Transportable;
import com.norlabex.common.client.grasp.FORM_TREE_IMAGE_LIST_Transportable;
import com.norlabex.common.client.grasp.FORM_TREE_VALUE_Transportable;
import com.norlabex.common.client.grasp.REPRESENTATION_PARAMETER_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.client.grasp.TransportableFactory;
import com.norlabex.common.client.grasp.WEB_SO_MESSAGE_REPLY_Transportable;
import com.norlabex.common.client.grasp.WEB_SO_MESSAGE_Transportable;
import com.norlabex.common.client.grasp.utils.ActiveXRequest;
import com.norlabex.common.client.grasp.utils.ActiveXUtil;
import com.norlabex.common.comms.ClientInterfaceException;
import com.norlabex.common.comms.broker.TimeoutException;
import com.norlabex.common.metrics.IVXMLMetricProvider;
import com.norlabex.common.metrics.MetricProviderException;
import com.norlabex.common.metrics.MetricRuntimeUtilities;
import com.norlabex.common.security.pwencrypter.SimpleEncryption;
import com.norlabex.common.security.sanitisation.TransportableSanitiser;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.common.util.DataHolder;
import com.norlabex.common.util.key.IntIntKey;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.grasp.GraspEvent;
import com.norlabex.pk.bpd.grasp.GraspForm;
import com.norlabex.pk.bpd.grasp.GraspMultiEvent;
import com.norlabex.pk.bpd.grasp.GraspWEB_SO_MESSAGE;
import com.norlabex.pk.comms.BrokerSession;
import com.norlabex.pk.comms.ClientSession;
import com.norlabex.pk.comms.IdLocaleKey;
import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IEcmascriptForm;
import com.norlabex.pk.ecmas.common.IEcmascriptFormHolder;
import com.norlabex.pk.ecmas.common.IEcmascriptTreeNodeControl;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IViewElement;
import com.norlabex.pk.ecmas.common.IViewProcessor;
import com.norlabex.pk.ecmas.extensions.ClientObjectPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.util.ListOperationData;
import com.norlabex.pk.ecmas.extensions.util.ListOperationDataDescendingIndexComparator;
import com.norlabex.systemProperties.SystemProperties;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class holds interface to web clients.
 * 
 */
public class WebClientSession extends ClientSession {

   private static final long serialVersionUID = -2216608857990485626L;

   /*
    * A map of imagelists from formids
    */
   protected Map treeimagelists = new Hashtable();

   /**
    * Image path strings already registered for a tree, keyed by the same form/object IntIntKey as
    * treeimagelists. It lets sendAddTreeNodeImageCommand skip duplicates, and it is replaced in
    * sendTreeImageList and purged alongside treeimagelists in removeFromClientCache.
    */
   protected Map treeImagePaths = new Hashtable();

   /**
    * Item ids of GraspForms that runFormInFrame has shown. popdownForm consults this set to decide
    * whether to forward the popdown, and it removes the id afterwards.
    */
   protected Set displayedForms = new HashSet();

   /**
    * No-argument constructor: agent, sessionID, clientStateSetter and transportableSanitiser stay
    * unset here, because only the other constructor assigns them.
    */
   public WebClientSession() {
   }

   /**
    * Set only by initialiseVXMLMetricProvider, and only when the platform path contains GT_VXML
    * and metric logging is allowed. Otherwise it stays null, which sendExit checks before logging
    * the session end.
    */
   private IVXMLMetricProvider vxmlMetricProvider;

   /*
    * This id for a web session represents the URL sessionid for the session.
    */
   private String sessionID = null;

   /**
    * Kept so that isAJAXOn can query WebClientProperties for this client's device.
    */
   private IAgent agent;

   private IClientStateSetter clientStateSetter;

   /**
    * Applied to list and component transportables in the send overrides near the end of the class,
    * just before the superclass sends them.
    */
   private TransportableSanitiser transportableSanitiser;

   /**
    * True only while super.handleClientEvent runs. While it is true, update() does nothing unless
    * sendImmediately has been set, so that changes made during event handling are gathered into
    * one response.
    */
   private boolean handlingClientEvent = false;

   /**
    * Set by sendAffirmation, updateImmediately and sendSuccessResponse for response types 130 and
    * 131. It is cleared by every sendToClient overload and by each update() that actually sends,
    * so a request for an immediate send lasts only until the next send.
    */
   private boolean sendImmediately = false;

   /**
    * Starts from a system property and is changed through setDeferredClientLogging, which pushes
    * any change to the client.
    */
   private boolean deferredClientLogging;

   public WebClientSession(IAgent agent, Map clientRuntimeParams, String sessionID) {
      super(agent, clientRuntimeParams);

      // Set the clientState object.
      ClientState clientState = new ClientState(true);
      // One ClientState object serves two roles: it is the superclass's clientState and it is the
      // setter that handleCookie and handleHeaders write into.
      this.clientState = clientState;
      this.clientStateSetter = clientState;
      this.agent = agent;

      // Set the session ID.
      setSessionID(sessionID);

      // Configure the server-side web platform.
      ServerSideWebConfigured serverSideWebConfigured;
      // The platform configuration is given this session, so it is built only after sessionID and
      // agent have been assigned.
      serverSideWebConfigured = new ServerSideWebConfigured(this);
      this.platformConfigured = serverSideWebConfigured;

      // The device entries are added to the same map that was just passed to super, so the
      // superclass constructor ran before these keys existed.
      setAgentDetails(agent, clientRuntimeParams);

      // The property is read once, at construction; later changes come only through
      // setDeferredClientLogging.
      deferredClientLogging = SystemProperties
         .getValueAsBoolean("webClient.ajax.serversidelogging.deferredLogging");
      // Created last, but before any list or component send can use it.
      transportableSanitiser = new TransportableSanitiser();
   }

   /**
    * Brackets the superclass handling with handlingClientEvent so that update() calls made during
    * the handling are held back unless an immediate send is requested.
    */
   protected void handleClientEvent(CLIENT_EVENT_Transportable[] transportables) {

      handlingClientEvent = true;
      super.handleClientEvent(transportables);
      handlingClientEvent = false;

   }

   /**
    * Walks a batch of client events in order. Runs of list-select, tree-select and input-changed
    * events on the same control are collapsed into one kernel call, and one response is sent per
    * handled group or event. Entries already absorbed into an earlier group are skipped with no
    * response of their own. Example: entries 0 and 2 are type 6 on ParentID 3 and ObjectID 5.
    * Entry 0 gathers both and marks entry 2, and when the loop reaches entry 2 it continues
    * without sending a response.
    */
   protected void handleMultipleClientEvents(CLIENT_EVENT_Transportable[] transportables) {

      // processedTransportables[k] is set only when entry k is pulled into a group started by an
      // earlier entry.
      boolean[] processedTransportables = new boolean[transportables.length];

      for (int i = 0; i < transportables.length; i++) {
         CLIENT_EVENT_Transportable t = transportables[i];

         // When no kernel instance is found, the event is dropped entirely, including its
         // response.
         IEventTranslator kernelInstance = locateKernelInstance(t);

         // If we dont have the relevant kernel form instance then we cant do
         // anything with this event so forget it.
         if (kernelInstance != null) {

            // Type 13 matches none of the branches below, so after going back in history it is
            // also dispatched as a plain GraspEvent through the final else.
            if (t.EventType == 13) {
               kernelSession.goBackInHistory();
            }

            // Extract out all list selection events for this list that occur
            // later in this batch (as these client events can be interpreted as
            // part of a multiple selection at the server side). Then convert the
            // list of client events into a "grasp" multi-select event for the
            // server-side handling.

            if (t.EventType == 6) {
               if (processedTransportables[i]) {
                  // Previously processed, so ignore
                  continue;
               }
               CLIENT_EVENT_Transportable[] listSelectEvents;
               listSelectEvents = extractMultipleListSelectEvents(i, transportables,
                  processedTransportables);

               // The multi-event is built from the grouped array, the combined selection is echoed
               // to the client, and then the kernel handles the event.
               GraspMultiEvent graspEvent = new GraspMultiEvent(listSelectEvents, kernelInstance);

               handleMultipleListSelectEvent(listSelectEvents);
               kernelSession.handleEvent(graspEvent);

            } else if (t.EventType == 16) {
               if (processedTransportables[i]) {
                  // Previously processed, so ignore
                  continue;
               }
               CLIENT_EVENT_Transportable[] treeSelectEvents;
               treeSelectEvents = extractMultipleTreeSelectEvents(i, transportables,
                  processedTransportables);

               // Unlike list selections, grouped tree selections are not echoed back to the client
               // before the kernel handles them.
               GraspMultiEvent graspEvent = new GraspMultiEvent(treeSelectEvents, kernelInstance);
               kernelSession.handleEvent(graspEvent);
            } else if (t.EventType == 31) {
               spellCheck(t);
            } else if (t.EventType == EventType.INPUT_CHANGED) {
               if (processedTransportables[i]) {
                  // Previously processed, so ignore
                  continue;
               }

               CLIENT_EVENT_Transportable[] valueChangedSelectEvents;
               valueChangedSelectEvents = extractMultipleValueChangedEvents(i, transportables,
                  processedTransportables);

               // Each grouped input change becomes its own GraspEvent, but the kernel receives
               // them together in one handleEvents call.
               List<IEvent> events = new ArrayList<IEvent>(valueChangedSelectEvents.length);

               for (CLIENT_EVENT_Transportable clientEventTransportable : valueChangedSelectEvents) {
                  events.add(new GraspEvent(clientEventTransportable, kernelInstance));
               }
               kernelSession.handleEvents(events);
            } else if (t.EventType == 14) {
               handleHistoryNavigationTransportable(t);
            } else {
               GraspEvent graspEvent = new GraspEvent(t, kernelInstance);
               kernelSession.handleEvent(graspEvent);
            }
            // Reached for each event that was not skipped, and it uses the type of the first event
            // of a group.
            sendTransportableResponse(t, t.EventType);
         }
      }

   }

   /**
    * Groups later type 6 events on the same control; see extractMultipleSelectEvents.
    */
   CLIENT_EVENT_Transportable[] extractMultipleListSelectEvents(int index,
      CLIENT_EVENT_Transportable[] transportables, boolean[] processedTransportables) {
      return extractMultipleSelectEvents(index, transportables, processedTransportables, 6);
   }

   /**
    * Groups later type 16 events on the same control; see extractMultipleSelectEvents.
    */
   CLIENT_EVENT_Transportable[] extractMultipleTreeSelectEvents(int index,
      CLIENT_EVENT_Transportable[] transportables, boolean[] processedTransportables) {
      return extractMultipleSelectEvents(index, transportables, processedTransportables, 16);
   }

   /**
    * Groups later type 1 events on the same control; see extractMultipleSelectEvents.
    */
   CLIENT_EVENT_Transportable[] extractMultipleValueChangedEvents(int index,
      CLIENT_EVENT_Transportable[] transportables, boolean[] processedTransportables) {
      return extractMultipleSelectEvents(index, transportables, processedTransportables, 1);
   }

   /**
    * Returns transportables[index] followed by every later entry that has the given eventType and
    * the same ParentID and ObjectID, in batch order. It marks those later entries as processed but
    * leaves the starting entry unmarked. Example: entries 0, 2 and 3 are type 6 with ParentID 4
    * and ObjectID 9, and entry 1 differs. Calling with index 0 returns entries 0, 2 and 3 and
    * marks 2 and 3. The result holds at least one element.
    */
   CLIENT_EVENT_Transportable[] extractMultipleSelectEvents(int index,
      CLIENT_EVENT_Transportable[] transportables, boolean[] processedTransportables, int eventType) {
      CLIENT_EVENT_Transportable firstSelect = transportables[index];

      List selectEvents = new ArrayList();
      selectEvents.add(firstSelect);

      for (int i = index + 1; i < transportables.length; i++) {
         CLIENT_EVENT_Transportable transportable = transportables[i];
         if ((transportable.EventType == eventType) && (transportable.ParentID == firstSelect.ParentID)
            && (transportable.ObjectID == firstSelect.ObjectID)) {
            selectEvents.add(transportable);
            processedTransportables[i] = true;
         }
      }

      // Passing a presized array lets toArray fill and return it with the right element type for
      // the cast.
      CLIENT_EVENT_Transportable[] selectionArray = new CLIENT_EVENT_Transportable[selectEvents
         .size()];
      return (CLIENT_EVENT_Transportable[]) selectEvents.toArray(selectionArray);
   }

   /**
    * Builds the platform path by prefixing each ancestor's name, so a platform B whose mother
    * family is A, with no further parent, yields "A/B". A metric provider is created and a
    * session-begin entry is logged only when that path contains GT_VXML and metric logging is
    * allowed. The kernel session and its initial process must already exist when this runs.
    */
   public void initialiseVXMLMetricProvider(IAgent agent, String sessionID) {
      Platform platform = agent.getPlatform();

      String platformName = platform.getName();

      PlatformReference parentRef = platform.getMotherFamily();
      Platform parent;

      while (parentRef != null) {
         parent = parentRef.getPlatform();
         platformName = parent.getName() + "/" + platformName;
         parentRef = parent.getMotherFamily();
      }

      // Only VXML platforms (whose platform path contains GT_VXML) get a
      // metric provider
      if (platformName.indexOf("GT_VXML") < 0) {
         return; // Not vxml
      }

      // Check if metric is wanted
      if (MetricRuntimeUtilities.allowMetricLogging("VxmlMetricProvider")) {
         // create vxml metric provider
         try {
            // If creation or the begin entry fails, the error is logged and the session continues.
            // The field then stays as it was, and sendExit checks it for null.
            vxmlMetricProvider = MetricRuntimeUtilities.getVXMLMetricProvider();

            // Log session begin metric entry
            vxmlMetricProvider.logSessionBegin(System.currentTimeMillis(), sessionID.toString(),
               this.getKernelSession().getInitialProcess().getProcessDefinitionAddress(),
               this.getKernelSession().getUsername());

         } catch (MetricProviderException e) {
            ShipsLog.out.asError("Error instantiating the VXML metric provider");
            ShipsLog.out.asError(e);
         }
      }
   }

   /**
    * Writes into the caller's map under three fixed keys, overwriting any existing values for
    * them.
    */
   private void setAgentDetails(IAgent agent, Map clientRuntimeParams) {
      // Store away the client's NorlaBex device details in an accessible place.
      clientRuntimeParams.put("DEVICE_PLATFORM", agent.getBasicFamilyName());
      clientRuntimeParams.put("DEVICE_SPECIFIC_PLATFORM", agent.getSpecificPlatformName());
      clientRuntimeParams.put("DEVICE_IDENTIFIER", agent.getAgentString());
   }

   private void setSessionID(String sessionID) {
      this.sessionID = sessionID;
   }

   /**
    * Resends the cached image list of the first node's form and object before the node values, so
    * that the client has the images the nodes refer to. The list is expected to hold at least one
    * node, because treeNodes[0] is read unconditionally.
    */
   public void setTreeNodeValue(List treeNodeList, String treeName) throws ClientCommunicationException {

      IEcmascriptTreeNodeControl[] treeNodes = (IEcmascriptTreeNodeControl[]) treeNodeList
         .toArray(new IEcmascriptTreeNodeControl[0]);

      Object key = createKey(treeNodes[0].getFormID(), treeNodes[0].getObjectID());
      List treeImages = (List) treeimagelists.get(key);

      if (treeImages != null) {
         sendToClientAsList(treeImages);
      }
      super.setTreeNodeValue(treeNodeList, treeName);
   }

   /**
    * Sends one node as a tree value with ParentID -2 instead of a real parent. It returns true
    * after sending without checking any outcome.
    */
   public boolean sendSingleTreeNodeValue(IEcmascriptTreeNodeControl treeNode, String name) {
      FORM_TREE_VALUE_Transportable formTreeValue = new FORM_TREE_VALUE_Transportable();
      formTreeValue.FormID = treeNode.getFormID();
      formTreeValue.ObjectID = treeNode.getObjectID();
      formTreeValue.NodeID = treeNode.getNodeID();
      formTreeValue.ParentID = -2; // -2 = special parent ID value
      formTreeValue.Value = treeNode.getText();
      formTreeValue.ImageID = treeNode.getImageID();
      formTreeValue.Flags = treeNode.getFlags();
      formTreeValue.ObjectName = name;
      sendToClient(formTreeValue);
      return true;
   }

   /**
    * A null value sends nothing; ESNull is handled, as an empty string, only inside the populate
    * step.
    */
   public void sendRepresentationParameter(String componentName, int formID, String name,
      Object value) throws ClientCommunicationException, EcmaScriptException {
      if (value != null) {
         REPRESENTATION_PARAMETER_Transportable transportable;
         transportable = new REPRESENTATION_PARAMETER_Transportable();
         populateRepresentationParameterTransportable(transportable, componentName, formID, name,
            value);
         sendToClient(transportable);
      }
   }

   /**
    * Maps a script value to a typed transportable: ESString gives type S and ESNumber gives type
    * N, both using toString, while ESNull gives type S with an empty value. ArrayPrototype gives
    * type A, with each element populated recursively into a child that has the same component,
    * form and name, so nested arrays nest. Example: an array holding a string and a number becomes
    * type A with two children typed S and N. Any other value type throws an EcmaScriptException
    * that names the class and the parameter.
    */
   private void populateRepresentationParameterTransportable(
      REPRESENTATION_PARAMETER_Transportable transportable, String componentName, int formID,
      String name, Object value) throws EcmaScriptException {
      transportable.setComponentName(componentName);
      transportable.setFormID(formID);
      transportable.setParameterName(name);
      if (value instanceof ESString) {
         transportable.setValue(value.toString());
         transportable.setType("S");
      } else if (value instanceof ESNumber) {
         transportable.setValue(value.toString());
         transportable.setType("N");
      } else if (value instanceof ArrayPrototype) {
         ArrayPrototype arrayPrototype = (ArrayPrototype) value;
         int size = arrayPrototype.size();
         REPRESENTATION_PARAMETER_Transportable[] representationParameterArray = new REPRESENTATION_PARAMETER_Transportable[size];
         for (int i = 0; i < representationParameterArray.length; i++) {
            representationParameterArray[i] = new REPRESENTATION_PARAMETER_Transportable();
            populateRepresentationParameterTransportable(representationParameterArray[i],
               componentName, formID, name, arrayPrototype.getProperty(i));
         }
         transportable.setArrayValues_Transportables(representationParameterArray);
         transportable.setType("A");
      } else if (value instanceof ESNull) {
         transportable.setValue("");
         transportable.setType("S");
      } else {
         throw new EcmaScriptException("Unsupported value type (" + value.getClass().getName()
            + ") for parameter [" + name + "]!");
      }
   }

   /**
    * The form and object ids form a composite key for both tree image maps; removeFromClientCache
    * matches on the first int, the form id.
    */
   private IntIntKey createKey(int formID, int objectID) {
      return new IntIntKey(formID, objectID);
   }

   /**
    * The session-end entry is written and flushed before the superclass exit, and only when a
    * provider was created and metric logging is still allowed.
    */
   public void sendExit() throws ClientCommunicationException {
      // Log session end metric entry
      if (MetricRuntimeUtilities.allowMetricLogging("VxmlMetricProvider") && vxmlMetricProvider != null) {
         vxmlMetricProvider.logSessionEnd(System.currentTimeMillis(), sessionID);
         vxmlMetricProvider.flush();        
      }
      super.sendExit();
   }

   /**
    * Routes through this class's runFormInFrame, so a rerun form is recorded in displayedForms
    * again.
    */
   protected void rerunFormInFrame(IClientFormInstance clientForm, String frameName) {
      runFormInFrame(clientForm, frameName);
   }

   /**
    * Some transport codes get web-specific handling first; every code except 153 then falls
    * through to super.onInput. For code 14, only the first transportable is inspected, and
    * commands with the listed IDs are echoed back to the client; other command IDs get no local
    * handling.
    */
   public void onInput(int transportCode, Transportable[] transports) {
      switch (transportCode) {
         case 14 :
            COMMAND_Transportable commandTransportable = (COMMAND_Transportable) transports[0];
            switch (commandTransportable.CommandID) {
               case 68 :
               case 130 :
               case 131 :
               case 404 :
               case 724 :
               case 725 :
                  sendToClient(transports[0]);
                  break;
               default :

            }
            break;
         case 128 :
            // Decodes Param1 in place on the shared array, so the handling below and super.onInput
            // both see the decoded text. The array must really be a CLIENT_EVENT_Transportable
            // array for this cast to succeed.
            decodeParam1Values((CLIENT_EVENT_Transportable[]) transports);

            CLIENT_EVENT_Transportable clientEventTransportable = (CLIENT_EVENT_Transportable) transports[0];

            int eventType = clientEventTransportable.EventType;
            // Tab select events are a special case as they can occur at any
            // time (e.g. whilst a server side form is blocked by a promptcall)
            if (eventType == EventType.TAB_SELECTED) {
               handleTabSelectEvent(clientEventTransportable);
            }
            // List select events are a special case as the client can just
            // inform the server of the index that was selected, and the server
            // can do the validation later.
            else if (eventType == 6) {
               // Only a lone list select is echoed here; batched selections are echoed per group
               // by handleMultipleClientEvents.
               if (transports.length == 1) {
                  handleListSelectEvent(clientEventTransportable);
               }
               // Else multiple list select events - these will be handled
               // elsewhere.
            } else if (eventType == EventType.INPUT_CHANGED) {
               // Similar to list select events a text area can contain hotkeys
               // so we need to tell the Ajax client about the index of the hot
               // links.
               handleListSelectEvent(clientEventTransportable);
            }
            break;
         case 151 :
            handleWEB_SO_MESSAGE((WEB_SO_MESSAGE_Transportable) transports[0]);
            break;
         case 153 :
            ShipsLog.out.asDebug("CS107", transports[0], "Received new WEB_SO_MESSAGE_REPLY: {0}");
            // Returns without calling super.onInput, so a reply arriving through this path is only
            // logged. getClientObjectMethodResult inspects replies before they would reach
            // onInput.
            return;
         case 155 :
            handleCookie(transports);
            break;
         case 157 :
            handleHeaders(transports);
            break;
         default :
            break;
      }
      super.onInput(transportCode, transports);
   }

   /**
    * URL-decodes Param1 as UTF-8 for input-changed and type 30 events. For example, "a%20b" and
    * "a+b" both become "a b". If decoding fails, for instance on a malformed escape such as "%zz",
    * a warning with encrypted content is logged and Param1 keeps its original text, and the loop
    * continues with the next event.
    */
   private void decodeParam1Values(CLIENT_EVENT_Transportable[] transports) {
      for (CLIENT_EVENT_Transportable transportable : transports) {
         if (transportableRequiresParam1Decoding(transportable)) {

            try {
               transportable.Param1 = URLDecoder.decode(transportable.Param1, "UTF-8");
            } catch (UnsupportedEncodingException e) {

               // This branch encrypts and logs the whole batch, whereas the branch below logs only
               // the failing event.
               ShipsLog.out.asWarning("Could not URLDecode event. Encrypted content: "
                  + SimpleEncryption.encrypt(Arrays.toString(transports)));
            } catch (IllegalArgumentException ie) {
               ShipsLog.out.asWarning("URLDecode threw IllegalArgumentException. Encrypted content: "
                  + SimpleEncryption.encrypt(transportable.toString()));
            }
         }
      }
   }

   private boolean transportableRequiresParam1Decoding(CLIENT_EVENT_Transportable transportable) {
      return transportable.EventType == EventType.INPUT_CHANGED
         || transportable.EventType == 30;
   }

   /**
    * Echoes a grouped list selection as one command 727. The SubObjectIDs are joined with spaces,
    * with a trailing space, and the first event's ParentID and ObjectID are used. Example:
    * SubObjectIDs 0 and 2 give "0 2 ". An empty array sends nothing.
    */
   protected void handleMultipleListSelectEvent(CLIENT_EVENT_Transportable[] transports) {
      int size = transports.length;
      if (size < 1) {
         return;
      }

      IAppendable selected = AppendableFactory.createAppendable(size * 2, 100);
      for (int i = 0; i < transports.length; i++) {
         selected.append(transports[i].SubObjectID).append(" ");
      }

      final COMMAND_Transportable listSelect;
      listSelect = (COMMAND_Transportable) TransportableFactory.newTransportable(14);
      listSelect.CommandID = 727;

      listSelect.CommandArg = transports[0].ParentID;
      listSelect.CommandArg2 = transports[0].ObjectID;
      listSelect.CommandCharArg = selected.toString();

      sendToClient(listSelect);
   }

   /**
    * Sends the same command 727 as the grouped form, but with only the single SubObjectID as
    * decimal text, for example "4", with no trailing space.
    */
   protected void handleListSelectEvent(CLIENT_EVENT_Transportable clientEvent) {
      final COMMAND_Transportable listSelect;

      listSelect = (COMMAND_Transportable) TransportableFactory.newTransportable(14);
      listSelect.CommandID = 727;

      listSelect.CommandArg = clientEvent.ParentID;
      listSelect.CommandArg2 = clientEvent.ObjectID;
      listSelect.CommandCharArg = "" + clientEvent.SubObjectID;

      sendToClient(listSelect);
   }

   /**
    * Wraps every transportable of the batch in one HTTPHeaders object and stores it in the client
    * state.
    */
   private void handleHeaders(Transportable[] transports) {
      clientStateSetter.setClientHeaders(new HTTPHeaders(transports));
   }

   /**
    * Copies each COOKIE_Transportable field by field into a CookieDefinition and stores the whole
    * set in one call. The secure flag comes from Boolean.parseBoolean, so only "true", ignoring
    * case, sets it; null or any other text gives false.
    */
   private void handleCookie(Transportable[] transports) {

      CookieDefinition[] cookieDefinitions = new CookieDefinition[transports.length];
      for (int i = 0; i < cookieDefinitions.length; i++) {
         COOKIE_Transportable cookieTransportable = (COOKIE_Transportable) transports[i];
         cookieDefinitions[i] = new CookieDefinition();
         cookieDefinitions[i].setName(cookieTransportable.getName());
         cookieDefinitions[i].setValue(cookieTransportable.getValue());
         cookieDefinitions[i].setDomain(cookieTransportable.getDomain());
         cookieDefinitions[i].setExpires(cookieTransportable.getExpires());
         cookieDefinitions[i].setPath(cookieTransportable.getPath());
         cookieDefinitions[i].setSecure(Boolean.parseBoolean(cookieTransportable.getSecure()));
      }

      clientStateSetter.setClientCookies(cookieDefinitions);
   }

   /**
    * Tab selections are echoed as a set-active-tab command without waiting for the kernel, so they
    * work even while a form is blocked.
    */
   protected void handleTabSelectEvent(CLIENT_EVENT_Transportable t) {
      final COMMAND_Transportable setActiveTab;
      setActiveTab = createSetActiveTabCommand(t.ParentID, t.ObjectID, t.SubObjectID);

      sendToClient(setActiveTab);
   }

   /**
    * Builds command 695 with the ids in the two numeric arguments and the tab index as decimal
    * text in the character argument.
    */
   private COMMAND_Transportable createSetActiveTabCommand(int parentID, int objectID,
      int activeTab) {
      final COMMAND_Transportable setActiveTab;
      setActiveTab = (COMMAND_Transportable) TransportableFactory.newTransportable(14);
      setActiveTab.CommandID = 695;

      setActiveTab.CommandArg = parentID;
      setActiveTab.CommandArg2 = objectID;
      setActiveTab.CommandCharArg = "" + activeTab;
      return setActiveTab;
   }

   /**
    * Passes the message to the kernel and then acknowledges it. Messages for an unknown form are
    * ignored and get no acknowledgement.
    */
   private void handleWEB_SO_MESSAGE(WEB_SO_MESSAGE_Transportable t) {
      IEventTranslator kernelInstance = getKernelInstance(t.FormID);
      if (kernelInstance != null) {
         GraspWEB_SO_MESSAGE graspSO_MESSAGE = new GraspWEB_SO_MESSAGE(t, kernelInstance);
         kernelSession.handleEvent(graspSO_MESSAGE);
         sendEventHandled(t.code(), -1, 1, "");
      }
   }

   /**
    * After the superclass call, the path is recorded in the per-form-and-object cache. A path
    * already recorded returns early, leaving both maps unchanged. A new path is given ImageID
    * equal to the current size of that key's image list: with two images cached, it gets ImageID
    * 2. Nothing is sent from here; the list is resent by setTreeNodeValue.
    */
   public void sendAddTreeNodeImageCommand(int iFormId, int iObjectId, String sImagePath)
      throws ClientCommunicationException {
      super.sendAddTreeNodeImageCommand(iFormId, iObjectId, sImagePath);
      // Add the image to the client-side image cache
      Object key = createKey(iFormId, iObjectId);
      List currentImages = (List) treeImagePaths.get(key);
      if (currentImages != null) {
         if (currentImages.contains(sImagePath)) {
            // It's already loaded into the client-cache so don't do it again
            return;
         }
      } else {
         currentImages = new ArrayList();
      }

      currentImages.add(sImagePath);
      treeImagePaths.put(key, currentImages);

      List formTreeImages = (List) treeimagelists.get(key);
      if (formTreeImages == null) {
         formTreeImages = new ArrayList();
      }

      FORM_TREE_IMAGE_LIST_Transportable formTreeImage = new FORM_TREE_IMAGE_LIST_Transportable();
      formTreeImage.FormID = iFormId;
      formTreeImage.ObjectID = iObjectId;
      formTreeImage.ImageID = formTreeImages.size();
      formTreeImage.ImageName = sImagePath;
      formTreeImage.LocaleID = getFormLocaleId();
      formTreeImages.add(formTreeImage);
      treeimagelists.put(key, formTreeImages);
   }

   /**
    * Command 715 carries the URL as its character argument and the redirectParent flag as 1 or 0.
    */
   public void sendRedirect(final String url, final boolean redirectParent) {
      COMMAND_Transportable t = new COMMAND_Transportable();
      t.setCommandID(715);
      t.setCommandCharArg(url);
      t.setCommandArg(redirectParent ? 1 : 0);
      this.sendToClient(t);
   }

   /**
    * Sends a fire-and-forget object message whose method name is decoded from data. It throws a
    * RuntimeException when AJAX is disabled for this agent, and it never waits for a reply even
    * though the message is marked as having a result.
    */
   public void sendSOMessage(int formID, String objectName, byte[] data, ESValue[] arguments) {
      if (!isAJAXOn()) {
         throw new RuntimeException(
            "Cannot call Active X method with web session when AJAX is disabled.");
      }
      ActiveXRequest request = ActiveXUtil.decodeSOMessageData(data);

      WEB_SO_MESSAGE_Transportable soTransportable = new WEB_SO_MESSAGE_Transportable();
      soTransportable.FormID = formID;
      soTransportable.ObjectName = objectName;
      soTransportable.setMethodName(request.getOpName());
      soTransportable.setParameters(constructParameterString(arguments));
      soTransportable.setHasResult("t");
      sendToClient(soTransportable);
   }

   private boolean isAJAXOn() {
      return WebClientProperties.isAJAXOn(agent, true);
   }

   /**
    * Joins the arguments with ", ". Values whose class is exactly ESString, not a subclass, go
    * through JavascriptStringConverter, and all others use toString. Example: an ESString hi and a
    * number 5 give the converted "hi", then ", 5". An empty array gives an empty string.
    */
   private String constructParameterString(ESValue[] arguments) {
      StringBuilder buff = new StringBuilder();

      for (int i = 0; i < arguments.length; i++) {
         if (i > 0) {
            buff.append(", ");
         }

         ESValue current = arguments[i];
         if (current.getClass().equals(ESString.class)) {
            buff.append(JavascriptStringConverter.convert(current.toString()));
         } else {
            buff.append(current.toString());
         }
      }
      return buff.toString();
   }

   /**
    * Replaces the cached image list and path list for this form and object. A null or empty array
    * stores two empty lists and sends nothing. A null entry is sent with an empty name but keeps
    * its position as its ImageID, so IDs match array indexes, while only non-null paths go into
    * treeImagePaths. A width is added when DataHolder has a descriptor for the name.
    */
   public void sendTreeImageList(String[] sImagePaths, int form, int objectid) {
      Object key = createKey(form, objectid);

      List validPaths = new ArrayList();
      List imageList = new ArrayList();

      if (sImagePaths != null) {
         if (sImagePaths.length > 0) {
            FORM_TREE_IMAGE_LIST_Transportable[] formTreeImages = new FORM_TREE_IMAGE_LIST_Transportable[sImagePaths.length];
            for (int i = 0; i < sImagePaths.length; i++) {
               FORM_TREE_IMAGE_LIST_Transportable formTreeImage = new FORM_TREE_IMAGE_LIST_Transportable();
               formTreeImage.FormID = form;
               formTreeImage.ObjectID = objectid;
               formTreeImage.ImageID = i;
               formTreeImage.ImageName = sImagePaths[i] == null ? "" : sImagePaths[i];
               formTreeImage.LocaleID = getFormLocaleId();

               // AJAX tree images: Add image width information
               ImageResourceDescriptor imageDesc;
               imageDesc = (ImageResourceDescriptor) DataHolder
                  .getBinaryResourceDescriptor(formTreeImage.ImageName);

               if (imageDesc == null) {
                  // It has no image defined, so don't get the width.
               } else {
                  formTreeImage.ImageWidth = Integer.toString(imageDesc.getWidth());
               }
               formTreeImages[i] = formTreeImage;
               imageList.add(formTreeImage);

               if (sImagePaths[i] != null) {
                  validPaths.add(sImagePaths[i]);
               }
            }
            sendToClientAsList(imageList);
         }
      }
      treeimagelists.put(key, imageList);
      treeImagePaths.put(key, validPaths);
   }

   /**
    * Drops every tree image entry whose form id matches the evicted key, whatever its object id.
    * Removal goes through the iterator so the key-set walk does not throw
    * ConcurrentModificationException, and the path map entry with the same key is removed
    * alongside.
    */
   protected void removeFromClientCache(IdLocaleKey key) {
      super.removeFromClientCache(key);
      //Remove all of the images for this form from the cache
      Set treeImageKeys = treeimagelists.keySet();
      for (Iterator treeImagesIterator = treeImageKeys.iterator(); treeImagesIterator.hasNext();) {
         IntIntKey treeImagesKey = (IntIntKey) treeImagesIterator.next();
         if (treeImagesKey.getFirstInt() == key.id) {
            treeImagesIterator.remove();
            treeImagePaths.remove(treeImagesKey);
         }
      }
   }

   /**
    * The id is recorded after the superclass has run the form, and only for GraspForm instances.
    */
   protected void runFormInFrame(IClientFormInstance clientForm, String frameName) {
      super.runFormInFrame(clientForm, frameName);

      // Record that the form has been presented in the frame.

      if (clientForm instanceof GraspForm) {
         GraspForm graspForm = (GraspForm) clientForm;

         int formId = graspForm.getItemId();
         displayedForms.add(formId);
      }
   }

   /**
    * A GraspForm is popped down only when its kernel form has a holder or it was shown in a frame.
    * Its id is removed from displayedForms in either case. Other form types are always forwarded.
    * The kernel instance is expected to be an IEcmascriptForm.
    */
   public void popdownForm(IClientFormInstance clientForm) {
      if (clientForm instanceof GraspForm) {

         GraspForm graspForm = (GraspForm) clientForm;

         IEcmascriptFormHolder fh = ((IEcmascriptForm) graspForm.getKernelInstance()).getFormHolder();

         // Kept as Integer so that contains and remove look up the boxed id that runFormInFrame
         // added.
         Integer formId = graspForm.getItemId();

         // Only pop the form down if the form has been displayed in a frame (or
         // if it has a form holder).
         if (fh != null || displayedForms.contains(formId)) {
            super.popdownForm(clientForm);
         }
         displayedForms.remove(formId);
      } else {
         super.popdownForm(clientForm);
      }
   }

   /**
    * When the procedure declares a result, the request is pended, the message is sent, and the
    * call blocks until a matching reply arrives or the wait ends. The reply text, or null when
    * none came, is converted to the declared result type. Without a declared result, the message
    * is sent one way and ESNull is returned at once.
    */
   public ESValue callClientObjectMethod(RemoteProcedure proc, ESValue[] arguments, long timeout,
      int formID, String componentName, ClientObjectPrototype clientObjProto)
      throws EcmaScriptException {
      String methodName = proc.getName();
      boolean returnsResult = (proc.getResult() != null);

      WEB_SO_MESSAGE_Transportable soTransportable = new WEB_SO_MESSAGE_Transportable();
      soTransportable.FormID = formID;
      soTransportable.ObjectName = componentName;
      soTransportable.HasResult = returnsResult ? "T" : "F";
      soTransportable.setMethodName(methodName);

      String parametersString = constructParameterString(arguments);
      soTransportable.setParameters(parametersString);

      if (returnsResult) {
         ShipsLog.out.asTrace("Pending request for method " + proc.getName());

         String clientObjectName = clientObjProto.getClientObjectDefinition().getName();
         // Records the pending request; getClientObjectMethodResult matches incoming replies
         // against it by object and method name.
         pendRequest(kernelSession.getSessionID(), clientObjectName, methodName);

         sendToClient(soTransportable);
         // Calls super.update() directly rather than this class's update(), which would hold the
         // message back while a client event is being handled, leaving the server waiting on a
         // request the client never received.
         super.update();

         WEB_SO_MESSAGE_REPLY_Transportable soReply = getClientObjectMethodResult(timeout);
         String value = (soReply != null) ? soReply.Result : null;
         return RecordDefinitionConstructor.convertStringForVariable(proc.getResult(), value,
            kernelSession.getInterpreter());
      } else {
         ShipsLog.out.asTrace("Sending one way request for method " + proc.getName());
         sendToClient(soTransportable);
         return ESNull.theNull;
      }

   }

   /**
    * Reads client events until one whose first transportable is a WEB_SO_MESSAGE_REPLY matches the
    * pending request: the object name must match exactly and the method name ignoring case. Any
    * other event is passed to onInput so it is still handled during the wait. A timeout of -1 is
    * passed on as 0. When the event source returns null, a timeout event is fired and null is
    * returned. Remote and client-interface errors are logged at debug level and also return null,
    * without a timeout event. With no client interface, null is returned at once.
    */
   private WEB_SO_MESSAGE_REPLY_Transportable getClientObjectMethodResult(long timeout) {

      if (clientInterface != null) {
         try {

            for (ISendCommandDescriptor scd; (scd = clientInterface.getNextClientEvent(timeout == -1
               ? 0 : timeout)) != null;) {
               if (scd.getTransportables()[0] instanceof WEB_SO_MESSAGE_REPLY_Transportable) {
                  WEB_SO_MESSAGE_REPLY_Transportable soReply = (WEB_SO_MESSAGE_REPLY_Transportable) scd
                     .getTransportables()[0];

                  String objName = soReply.ObjectName;
                  String opName = soReply.MethodName;

                  if (objName.equals(pendedRequest.getObjectName())
                     && opName.equalsIgnoreCase(pendedRequest.getMethodName())) {
                     return soReply;
                  }
               }
               onInput(scd.getTransportCode(), scd.getTransportables());
            }

            // No matching reply arrived before the wait ended, so fire a
            // timeout event for the pending request.
            TimeoutException timeoutException = new TimeoutException(pendedRequest);
            BrokerSession.fireTimeoutEvent(timeoutException,
               (GtEvaluator) this.kernelSession.getInterpreter());

         } catch (RemoteException re) {
            ShipsLog.out.asDebug("Ignoring RemoteException that occurred during ActiveX method");
         } catch (ClientInterfaceException cie) {
            ShipsLog.out
               .asDebug("Ignoring ClientInterfaceException that occurred during ActiveX method");
         }
      }
      return null;
   }

   /**
    * Only updates the client when no client event is being handled, or when an
    * immediate send has been requested.
    */
   public void update() {
      // After an update that actually sends, the immediate request is consumed.
      if (!handlingClientEvent || sendImmediately) {
         super.update();
         sendImmediately = false;
      }
   }

   /**
    * Sends an affirmation dialog to the client and marks the next update() to
    * be sent immediately.
    */
   public void sendAffirmation(String text, String question, String backgroundColour,
      String foregroundColour, String pos_text, String pos_backgroundColour,
      String pos_foregroundColour, String neg_text, String neg_backgroundColour,
      String neg_foregroundColour) throws ClientCommunicationException {

      super.sendAffirmation(text, question, backgroundColour, foregroundColour, pos_text,
         pos_backgroundColour, pos_foregroundColour, neg_text, neg_backgroundColour,
         neg_foregroundColour);
      // Set after the superclass call, because any of this class's sendToClient overloads reached
      // during that call would clear it; setting it here keeps it for the next update().
      sendImmediately = true;
   }

   /**
    * Each send clears any pending immediate request, in this overload and the two below.
    */
   public void sendToClient(int transportCode, Transportable[] transportables) {
      super.sendToClient(transportCode, transportables);
      sendImmediately = false;
   }

   public void sendToClient(Transportable[] transportables) {
      super.sendToClient(transportables);
      sendImmediately = false;
   }

   public void sendToClient(Transportable transportable) {
      super.sendToClient(transportable);
      sendImmediately = false;
   }

   /**
    * Forces one superclass update even while a client event is being handled, then leaves the flag
    * cleared.
    */
   public void updateImmediately() {
      sendImmediately = true;
      update();
      sendImmediately = false;
   }

   public void sendSuccessResponse(int responseType, int success, String supplemental,
      boolean isSecure) {
      super.sendSuccessResponse(responseType, success, supplemental, isSecure);

      // For response types 130 and 131, the next update() is allowed through even during event
      // handling.
      if ((responseType == 131)
         || (responseType == 130)) {
         sendImmediately = true;
      }
   }

   /**
    * Override to send all update transportables in a single AJAX response
    * 
    * @see ClientSession#sendSingleListUpdate(IClientFormInstance,
    *      DataComponent, IViewProcessor, List, List, BitSet)
    */
   public boolean sendSingleListUpdate(IClientFormInstance clientFormInstance,
      DataComponent dataComponent, IViewProcessor viewProcessor,
      List<ListOperationData> operationHistory, List changedElements, BitSet selectionSet)
      throws ClientCommunicationException, EcmaScriptException {

      // Builds one FORM_LIST_UPDATE per changed element and sends them together as transport code
      // 173 through the sanitising override. Element i is paired with operationHistory entry i and
      // selection bit i: with two elements and only bit 1 set, the first is sent with Selected 0
      // and the second with Selected 1. operationHistory must have at least as many entries as
      // changedElements, and the form must be a GraspForm.
      if (viewProcessor == null) {
         // A list updated cannot be sent if the view processor is not defined
         return false;
      }

      GraspForm graspForm = (GraspForm) clientFormInstance;
      int formid = graspForm.getItemId();
      int objectId = dataComponent.getObjectId();

      FORM_LIST_UPDATE_Transportable[] transportables = new FORM_LIST_UPDATE_Transportable[operationHistory
         .size()];

      for (int i = 0; i < changedElements.size(); i++) {
         Object rowValue = changedElements.get(i);
         boolean selected = selectionSet.get(i);
         IViewElement viewElement = viewProcessor.applyView(rowValue);
         ListOperationData data = operationHistory.get(i);
         FORM_LIST_UPDATE_Transportable t;
         t = buildUpdateTransportable(viewProcessor, formid, viewElement, data, objectId, selected);
         transportables[i] = t;
      }
      sendListUpdateTransportables(173, transportables, dataComponent);
      return true;
   }

   /**
    * Sanitises the list values against the data component before the superclass sends them.
    */
   protected void sendListTransportables(int transportcode, FORM_LIST_VALUE_Transportable[] transportables, DataComponent dataComponent) {
      transportableSanitiser.sanitiseTransportableContent(transportables, dataComponent);
      super.sendListTransportables(transportcode, transportables, dataComponent);
   }
   
   /**
    * Same sanitising step as above, applied to list update transportables.
    */
   protected void sendListUpdateTransportables(int transportcode, FORM_LIST_UPDATE_Transportable[] transportables, DataComponent dataComponent) {
      transportableSanitiser.sanitiseTransportableContent(transportables, dataComponent);
      super.sendListUpdateTransportables(transportcode, transportables, dataComponent);
   }

   /**
    * Copies the rendered row value and option list ids from the view element, and the line
    * position and update type from the history entry.
    */
   private FORM_LIST_UPDATE_Transportable buildUpdateTransportable(IViewProcessor viewProcessor,
      int formid, IViewElement viewElement, ListOperationData data, int objectId, boolean selected) {
      FORM_LIST_UPDATE_Transportable t = new FORM_LIST_UPDATE_Transportable();
      t.FormID = formid;
      t.Selected = selected ? 1 : 0;
      t.Value = viewElement.getValue();
      t.LinePos = data.getModifiedElementIndex();
      t.ViewName = viewProcessor.getViewName();
      t.ObjectID = objectId;
      t.OptionListIDs = viewElement.getOptionListIDs();
      t.setUpdateType(data.getModificationType());
      return t;
   }

   /**
    * Overriding to deal with the AJAX client
    */
   public boolean sendSingleListRemove(IClientFormInstance clientFormInstance,
      DataComponent dataComponent, String viewName, List<ListOperationData> operationHistory)
      throws ClientCommunicationException {

      // Builds one remove transportable per history entry and sends them all together as transport
      // code 173. The caller's operationHistory list is sorted in place by descending index.
      GraspForm graspForm = (GraspForm) clientFormInstance;
      int formid = graspForm.getItemId();
      int objectId = dataComponent.getObjectId();

      FORM_LIST_UPDATE_Transportable[] transportables = new FORM_LIST_UPDATE_Transportable[operationHistory
         .size()];

      // To remove a whole load of elements it makes the updating easier on
      // the clientside if we remove items backwards
      Collections.sort(operationHistory, ListOperationDataDescendingIndexComparator.getInstance());
      int index = 0;
      for (ListOperationData data : operationHistory) {
         FORM_LIST_UPDATE_Transportable t = buildRemoveTransportable(viewName, formid, data,
            objectId);
         transportables[index++] = t;
      }
      sendListUpdateTransportables(173, transportables, dataComponent);

      return true;
   }

   private FORM_LIST_UPDATE_Transportable buildRemoveTransportable(String viewName, int formid,
      ListOperationData data, int objectId) {
      // Only history entries of modification type 2 are accepted. Any other type throws an
      // AssertionError explicitly, whether or not assertions are enabled.
      if (data.getModificationType() != 2) {
         throw new AssertionError("Wrong list update type for remove.");
      }
      FORM_LIST_UPDATE_Transportable t = new FORM_LIST_UPDATE_Transportable();

      t.FormID = formid;
      t.Selected = 0;
      t.Value = null;
      t.LinePos = data.getModifiedElementIndex();
      t.ViewName = viewName;
      t.ObjectID = objectId;
      t.setUpdateType(data.getModificationType());
      return t;

   }

   /**
    * Sends the clear command (709) before the select command (708), so the client first drops any
    * existing selection on that tree and then selects the given node index.
    */
   public void selectTreeNode(int formID, int objectID, int selectedNodeIndex) {
      clearTreeNodeSelection(formID, objectID);
      COMMAND_Transportable newCommandTransportable = new COMMAND_Transportable();
      newCommandTransportable.CommandArg = formID;
      newCommandTransportable.CommandArg2 = objectID;
      newCommandTransportable.CommandCharArg = "" + selectedNodeIndex;
      newCommandTransportable.CommandID = 708;
      sendToClient(newCommandTransportable);
   }

   public void clearTreeNodeSelection(int formID, int objectID) {
      COMMAND_Transportable newCommandTransportable = new COMMAND_Transportable();
      newCommandTransportable.CommandArg = formID;
      newCommandTransportable.CommandArg2 = objectID;
      // The clear command uses "-1" as its node index text.
      newCommandTransportable.CommandCharArg = "-1";
      newCommandTransportable.CommandID = 709;
      sendToClient(newCommandTransportable);
   }

   /**
    * Sends the new text of a single component as a text update with the update type from
    * getUpdateType, going through the sanitising override. It returns true after sending, and the
    * form must be a GraspForm.
    */
   @Override
   public boolean sendComponentValueUpdate(IClientFormInstance formInstance, DataComponent dataComponent, String value) throws ClientCommunicationException {
      GraspForm graspForm = (GraspForm)formInstance;
      FORM_TEXT_UPDATE_Transportable t = new FORM_TEXT_UPDATE_Transportable();
      t.Fieldname = dataComponent.getName();
      t.Filename = "this";
      t.FormID = graspForm.getItemId();
      t.Value = value;
      t.ObjectID = dataComponent.getObjectId();
      t.UpdateType = getUpdateType();
      sendComponentUpdateTransportable(t, dataComponent);
      return true;
   }
   
   /**
    * Sanitises the text value against the data component before the superclass sends it.
    */
   protected void sendComponentTransportable(FORM_TEXT_VALUE_Transportable t, DataComponent dataComponent) {
      transportableSanitiser.sanitiseTransportableContent(t, dataComponent);
      super.sendComponentTransportable(t, dataComponent);
   }

   /**
    * Same sanitising step for text update transportables.
    */
   protected void sendComponentUpdateTransportable(FORM_TEXT_UPDATE_Transportable t, DataComponent dataComponent) {
      transportableSanitiser.sanitiseTransportableContent(t, dataComponent);
      super.sendComponentUpdateTransportable(t, dataComponent);
   }
   
   /**
    * Hook for the update type stamped on component value updates; this class returns 1.
    */
   protected int getUpdateType() {
      return 1;
   }

   public boolean getDeferredLogging() {
      return deferredClientLogging;
   }

   /**
    * Only a real change is stored and sent to the client, so setting the current value again sends
    * nothing.
    */
   public void setDeferredClientLogging(boolean deferLogging) {
      //Only send the client command to change the deferred logging mode
      //if the mode has changed.
      if (deferLogging != deferredClientLogging) {
         deferredClientLogging = deferLogging;

         sendDeferredClientLoggingTransportable();
      }
   }

   /**
    * Sends command 736 with argument 1 for deferred logging and 0 otherwise. The update() that
    * follows is held back while a client event is being handled, unless an immediate send is
    * pending.
    */
   private void sendDeferredClientLoggingTransportable() {
      Command command = new Command();
      command.CommandID = 736;
      command.CommandArg = deferredClientLogging ? 1 : 0;
      sendCommand(command);
      update();
   }
   
}
