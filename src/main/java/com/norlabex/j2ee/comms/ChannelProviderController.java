/*
 * Turns channel and interaction notifications into named events for a process layer: each public
 * post method builds a fresh map of script-ready values and hands it to postEvent, which logs it
 * and publishes it on the interaction manager topic through the universal controller given to the
 * constructor. Map values are FESI script values, not plain Java objects: text becomes ESString,
 * numbers ESNumber, flags ESBoolean, string lists a GT list, and interactions a wrapper chosen by
 * runtime type, with ESNull where a value is absent. Shared helpers build the common channel-ID
 * and failure-reason maps, so payloads of one kind carry the same keys. The controller also
 * remembers the one chat last escalated to co-browse and, after posting, copies that chat's
 * received messages to the co-browse push controller.
 */
package com.norlabex.j2ee.comms;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.util.logging.NullLog;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.TelephonyInteraction;
import com.norlabex.interactionManager.WorkItemInteraction;
import com.norlabex.interactionManager.diallerInteraction.DiallerInteraction;
import com.norlabex.interactionManager.textChatInteraction.ITextChatMessage;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;
import com.norlabex.interactionManager.textChatInteraction.TextChatMessage;
import com.norlabex.j2ee.components.ejb.GTProcessEngine;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.interactions.ESDiallerInteraction;
import com.norlabex.pk.ecmas.extensions.interactions.ESTelephonyInteraction;
import com.norlabex.pk.ecmas.extensions.interactions.ESTextChatInteraction;
import com.norlabex.pk.ecmas.extensions.interactions.ESTextChatMessage;
import com.norlabex.pk.ecmas.extensions.interactions.ESWorkItemInteraction;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.nav.PublishEventToTopicEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Event source for the interaction manager: it implements the channel provider callback interface
 * and passes itself as the source of every published event. Each post call builds its own raw
 * HashMap payload.
 */
public class ChannelProviderController
   extends Controller
   implements IChannelProviderController,
      Serializable
{
   private static final long serialVersionUID = -2117591291003636366L;
   /**
    * Receives every published event and supplies the session ID and the co-browse controller; set
    * once in the constructor.
    */
   private final IUniversalController universalController;

   /** The ID of the chat escalated to co-browse; null before one is. */
   private String cobrowseChatId;

   /**
    * Logger for posting traces; it may be unset, in which case getLog substitutes a NullLog.
    */
   private ILog log;

   /**
    * Payload keys that process-layer scripts read. Most builders below write the same text as
    * string literals rather than using these constants, so changing a key means changing both the
    * constant and the literals to keep payloads consistent.
    */
   static final String ADDITIONAL_STATE = "additionalState";
   static final String CHANNEL_ID = "channelID";
   static final String DATA = "data";
   static final String DROPPED_INTERACTION = "droppedInteraction";
   static final String EXTENDED_EVENT_ID = "eventID";
   static final String FAILED_INTERACTION = "failedInteraction";
   static final String FAILURE_REASON = "failureReason";
   static final String INTERACTION = "interaction";
   static final String CONSULT_INTERACTION_ID = "consultInteractionId";
   static final String INTERACTION_MANAGER_TOPIC = "GT.Runtime.Topics.InteractionManager";
   static final String MESSAGE_TEXT = "messageText";
   static final String MESSAGE_SENDER = "sender";
   static final String REASON_CODE = "reasonCode";
   static final String REASONS = "reasons";
   static final String RECIPIENT_INTERACTION = "recipientInteraction";
   static final String REMAINING_INTERACTION = "remainingInteraction";
   static final String TRANSFERRED_INTERACTION = "transferredInteraction";
   static final String WORKMODE = "workMode";

   static final String AVAILABLE_CAMPAIGNS = "availableCampaigns";
   static final String CURRENT_CAMPAIGN = "currentCampaign";

   static final String IS_WHISPER_MESSAGE = "isWhisperMessage";

   static final String TEXT_CHAT_MESSGAGE = "textChatMessage";

   /**
    * Keys used only inside this class; several are typed Object because they go into raw maps,
    * where a String held in an Object field is still matched by its text.
    */
   private static final String CALLBACK_DATA = "callbackData";
   private static final Object LINK_CAMPAIGN = "linkCampaign";
   private static final Object CURRENT_CALL_FIELDS = "currentCallFields";
   private static final String RESERVATION_CALL_ID = "reservationCallID";
   private static final String COBROWSE_SESSION_ID = "cobrowseSessionID";
   static final String DUE_TO_NON_ANSWER = "dueToNonAnswer";
   /**
    * One evaluator shared by every instance of this class; it is passed to every interaction and
    * message wrapper and creates the GT lists. Being static, it is not part of the serialized
    * state.
    */
   static final Evaluator EVALUATOR = new GtEvaluator(false);
   private static final Object REASON = "reason";
   private static final Object FIELD_NAME = "fieldName";
   private static final Object LIST_TYPE = "listType";

   /**
    * Hands the process engine to the base Controller and keeps the universal controller for
    * publishing; the log stays unset until setLog or the first getLog.
    */
   public ChannelProviderController(IUniversalController universalController, GTProcessEngine processEngineEJB)
   {
      super(processEngineEJB);
      this.universalController = universalController;
   }

   /**
    * Failure payload: channelID plus failureReason, which is ESNull when the reason is null.
    */
   public void postLoginFailureEvent(String channelID, String failureReason)
   {
      Map eventData = buildMapForFailure(channelID, failureReason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.LoginFailure", eventData);
   }

   /**
    * Success events of this kind carry only channelID.
    */
   public void postLoginSuccessEvent(String channelID)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      postEvent("GT.System.InternalObjects.GTInteractionManager.LoginSuccess", eventData);
   }

   public void postNotLoggedInEvent(String channelID, String failureReason)
   {
      Map eventData = buildMapForFailure(channelID, failureReason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.NotLoggedIn", eventData);
   }

   /**
    * Payload carries channelID, workMode and additionalState, with both numbers wrapped as
    * ESNumber values unchanged.
    */
   public void postSetAvailableEvent(String channelID, int additionalState, int workMode)
   {
      Map eventData = buildMapForSetAvailable(channelID, additionalState, workMode);
      postEvent("GT.System.InternalObjects.GTInteractionManager.SetAvailable", eventData);
   }

   /**
    * Same keys as SetAvailable plus reasonCode, also passed through as a number.
    */
   public void postSetUnavailableEvent(String channelID, int additionalState, int workMode, int reasonCode)
   {
      Map eventData = buildMapForSetUnavailable(channelID, additionalState, workMode, reasonCode);
      postEvent("GT.System.InternalObjects.GTInteractionManager.SetUnavailable", eventData);
   }

   public void postActivateSuccessEvent(String channelID)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      postEvent("GT.System.InternalObjects.GTInteractionManager.ActivateSuccess", eventData);
   }

   public void postActivateFailureEvent(String channelID, String failureReason)
   {
      Map eventData = buildMapForFailure(channelID, failureReason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.ActivateFailure", eventData);
   }

   public void postLogoutSuccessEvent(String channelID)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      postEvent("GT.System.InternalObjects.GTInteractionManager.LogoutSuccess", eventData);
   }

   public void postLogoutFailureEvent(String channelID, String failureReason)
   {
      Map eventData = buildMapForFailure(channelID, failureReason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.LogoutFailure", eventData);
   }

   /**
    * Single-interaction events use the key "interaction"; its value is ESNull when the interaction
    * is null or of a type addInteractionToEventData does not recognise.
    */
   public void postNewInteractionEvent(String channelID, InteractionInterface interaction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.NewInteraction", eventData);
   }

   /**
    * Same payload as NewInteraction; only the event name tells work items apart.
    */
   public void postNewWorkItemInteractionEvent(String channelID, InteractionInterface interaction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.NewWorkItemInteraction", eventData);
   }

   public void postInteractionAcceptedEvent(String channelID, InteractionInterface interaction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionAccepted", eventData);
   }

   /**
    * Wraps the interaction in the script class for its runtime type and stores it under fieldName,
    * so the key always gets a value and any earlier entry under that key is replaced. The checks
    * run in order and the first match wins: DiallerInteraction is tested before
    * TelephonyInteraction, so an object matching both gets the dialler wrapper. Null, or an
    * implementation matching none of the four types, stores ESNull.
    */
   public void addInteractionToEventData(InteractionInterface interaction, Map eventData, String fieldName)
   {
      // Default for null and unmatched types, so the key is still written.
      ESValue value = ESNull.theNull;
      if (interaction != null)
      {
         if ((interaction instanceof DiallerInteraction))
         {
            value = new ESDiallerInteraction(EVALUATOR, (DiallerInteraction)interaction);
         }
         else if ((interaction instanceof TelephonyInteraction))
         {
            // Unlike the other branches, the telephony wrapper receives the interface reference
            // without a cast.
            value = new ESTelephonyInteraction(EVALUATOR, interaction);
         }
         else if ((interaction instanceof WorkItemInteraction))
         {
            value = new ESWorkItemInteraction(EVALUATOR, (WorkItemInteraction)interaction);
         }
         else if ((interaction instanceof TextChatInteraction))
         {
            value = new ESTextChatInteraction(EVALUATOR, (TextChatInteraction)interaction);
         }
      }
      eventData.put(fieldName, value);
   }

   public void postInteractionAcceptFailureEvent(String channelID, String failureReason)
   {
      Map eventData = buildMapForFailure(channelID, failureReason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionAcceptFailure", eventData);
   }

   /**
    * Central publishing path for every post method: it logs the event name at info level, dumps
    * the payload at debug level, then publishes a PublishEventToTopicEvent with this controller as
    * its source. Logging happens before publishing, so the trace is written even if the universal
    * controller throws.
    */
   public void postEvent(String eventName, Map eventData)
   {
      getLog()
         .asInfo(
            new StringBuilder().append("Posting event [").append(eventName).append("] to process layer").toString());

      logData(eventData);

      // The topic text equals INTERACTION_MANAGER_TOPIC; every event from this class goes to that
      // one topic and is told apart only by eventName.
      this.universalController.handlePublishEventToTopicEvent(new PublishEventToTopicEvent(
         "GT.Runtime.Topics.InteractionManager", eventName, eventData, this));
   }

   public IUniversalController getUniversalController()
   {
      return this.universalController;
   }

   /**
    * Writes one debug line per payload entry, sorted as strings so the order is stable even though
    * the HashMap iterates in no fixed order. An empty payload writes nothing, not even the header
    * line. For example, a login success for channel "c1" logs the header and then a single line
    * made of "channelID : " followed by the ESString's text form.
    */
   private void logData(Map eventData)
   {
      List debugMessages = createMessageStringsForEventData(eventData);

      if (debugMessages.size() > 0)
      {
         getLog().asDebug("Event data payload is as follows :");
         // Sorting is lexicographic on the whole "key : value" line, so entries come out roughly
         // by key; for example "channelID : ..." precedes "failureReason : ...".
         Collections.sort(debugMessages);
         Iterator iter = debugMessages.iterator();
         while (iter.hasNext())
         {
            getLog().asDebug((String)iter.next());
         }
      }
   }

   /**
    * Builds "key : value" strings from each entry's text forms; a null value prints as "null". The
    * parameter is typed with String keys, but the raw maps passed in also hold keys from
    * Object-typed constants; these are Strings at runtime, so the unchecked iteration does not
    * fail.
    */
   private List createMessageStringsForEventData(Map<String, Object> eventData)
   {
      List debugMessages = new ArrayList();

      Iterator<Map.Entry<String, Object>> iter = eventData.entrySet().iterator();
      while (iter.hasNext())
      {
         Map.Entry<String, Object> next = iter.next();
         debugMessages.add(new StringBuilder().append(next.getKey()).append(" : ")
            .append(next.getValue()).toString());
      }

      return debugMessages;
   }

   public void postDisconnectSuccessEvent(String channelID)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      postEvent("GT.System.InternalObjects.GTInteractionManager.DisconnectSuccess", eventData);
   }

   public void postDisconnectFailureEvent(String channelID, String reason)
   {
      Map eventData = buildMapForFailure(channelID, reason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.DisconnectFailure", eventData);
   }

   /**
    * OutOfService reuses the failure shape, with the reason under failureReason.
    */
   public void postOutOfServiceEvent(String channelID, String reason)
   {
      Map eventData = buildMapForFailure(channelID, reason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.OutOfService", eventData);
   }

   /**
    * Starting point for every payload: a new mutable map holding only channelID as an ESString,
    * which callers then extend.
    */
   public Map buildMapWithChannelIDSet(String channelID)
   {
      Map eventData = new HashMap();
      eventData.put("channelID", new ESString(channelID));
      return eventData;
   }

   private Map buildMapForSetAvailable(String channelID, int additionalState, int workMode)
   {
      Map eventData = new HashMap();
      eventData.put("channelID", new ESString(channelID));
      eventData.put("workMode", ESNumber.valueOf(workMode));
      eventData.put("additionalState", ESNumber.valueOf(additionalState));
      return eventData;
   }

   private Map buildMapForSetUnavailable(String channelID, int additionalState, int workMode, int reasonCode)
   {
      Map eventData = new HashMap();
      eventData.put("channelID", new ESString(channelID));
      eventData.put("workMode", ESNumber.valueOf(workMode));
      eventData.put("additionalState", ESNumber.valueOf(additionalState));
      eventData.put("reasonCode", ESNumber.valueOf(reasonCode));
      return eventData;
   }

   /**
    * Extends the channel-ID map with failureReason, so every failure event carries both keys. For
    * example ("c1", null) gives channelID as ESString "c1" and failureReason as ESNull.
    */
   public Map buildMapForFailure(String channelID, String failureReason)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      if (failureReason != null)
         eventData.put("failureReason", new ESString(failureReason));
      else
      {
         eventData.put("failureReason", ESNull.theNull);
      }
      return eventData;
   }

   /**
    * Delegates to the universal controller; this class holds no session ID itself.
    */
   public String getSessionID()
   {
      return this.universalController.getSessionID();
   }

   /**
    * The three-argument form posts dueToNonAnswer as false, so the key is present in every
    * InteractionFinished payload.
    */
   public void postInteractionFinishedEvent(String channelID, InteractionInterface remainingInteraction,
      InteractionInterface droppedInteraction)
   {
      Map eventData = setInteractionFinishedEventData(channelID, remainingInteraction, droppedInteraction, false);
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionFinished", eventData);
   }

   public void postInteractionFinishedEvent(String channelID, InteractionInterface remainingInteraction,
      InteractionInterface droppedInteraction, boolean dueToNonAnswer)
   {
      Map eventData = setInteractionFinishedEventData(channelID, remainingInteraction, droppedInteraction,
         dueToNonAnswer);
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionFinished", eventData);
   }

   /**
    * Shared payload for both InteractionFinished overloads: the remaining interaction goes under
    * "interaction" and the dropped one under "droppedInteraction", each ESNull when absent, plus
    * the boolean flag as ESBoolean.
    */
   private Map setInteractionFinishedEventData(String channelID, InteractionInterface remainingInteraction,
      InteractionInterface droppedInteraction, boolean dueToNonAnswer)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(remainingInteraction, eventData, "interaction");
      addInteractionToEventData(droppedInteraction, eventData, "droppedInteraction");
      eventData.put("dueToNonAnswer", ESBoolean.makeBoolean(dueToNonAnswer));
      return eventData;
   }

   public void postConnectFailureEvent(String channelID, String failureReason)
   {
      Map eventData = buildMapForFailure(channelID, failureReason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.ConnectFailure", eventData);
   }

   public void postConnectSuccessEvent(String channelID)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      postEvent("GT.System.InternalObjects.GTInteractionManager.ConnectSuccess", eventData);
   }

   public void postInteractionConferenceFailureEvent(String channelID, String failureReason)
   {
      Map eventData = buildMapForFailure(channelID, failureReason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionConferenceFailure", eventData);
   }

   /**
    * Unlike the finished events, the conference payload names its remaining interaction
    * "remainingInteraction" rather than "interaction", so scripts handling both must read
    * different keys.
    */
   public void postInteractionConferencedEvent(String channelID, InteractionInterface droppedInteraction,
      InteractionInterface remainingInteraction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(droppedInteraction, eventData, "droppedInteraction");
      addInteractionToEventData(remainingInteraction, eventData, "remainingInteraction");

      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionConferenced", eventData);
   }

   /**
    * Uses the same key layout as InteractionFinished but has no dueToNonAnswer entry.
    */
   public void postInteractionConsultFinishedEvent(String channelID, InteractionInterface remainingInteraction,
      InteractionInterface droppedInteraction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(remainingInteraction, eventData, "interaction");
      addInteractionToEventData(droppedInteraction, eventData, "droppedInteraction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionConsultFinished", eventData);
   }

   public void postInteractionQueuedEvent(String channelID, InteractionInterface interaction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionQueued", eventData);
   }

   public void postInteractionDeliveredEvent(String channelID, InteractionInterface interaction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionDelivered", eventData);
   }

   public void postInteractionFinishedNonCurrentEvent(String channelID, InteractionInterface interaction,
      InteractionInterface droppedInteraction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      addInteractionToEventData(droppedInteraction, eventData, "droppedInteraction");

      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionFinishedNonCurrent", eventData);
   }

   public void postInteractionHeldEvent(String channelID, InteractionInterface gtInteraction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(gtInteraction, eventData, "interaction");

      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionHeld", eventData);
   }

   /**
    * Failure-style rejection with the reason under failureReason. The three-argument overload
    * further down posts the same event name but uses the key "reason" and adds the interaction.
    */
   public void postInteractionRejectedEvent(String channelID, String failureReason)
   {
      Map eventData = buildMapForFailure(channelID, failureReason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionRejected", eventData);
   }

   public void postInteractionReleaseFailureEvent(String channelID, String failureReason)
   {
      Map eventData = buildMapForFailure(channelID, failureReason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionReleaseFailure", eventData);
   }

   public void postInteractionRetrievedEvent(String channelID, InteractionInterface interaction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionRetrieved", eventData);
   }

   public void postInteractionTransferFailureEvent(String channelID, String failureReason)
   {
      Map eventData = buildMapForFailure(channelID, failureReason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionTransferFailure", eventData);
   }

   /**
    * Keys are transferredInteraction and recipientInteraction; neither uses the plain
    * "interaction" key.
    */
   public void postInteractionTransferredEvent(String channelID, InteractionInterface transferredInteraction,
      InteractionInterface recipientInteraction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(transferredInteraction, eventData, "transferredInteraction");
      addInteractionToEventData(recipientInteraction, eventData, "recipientInteraction");

      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionTransferred", eventData);
   }

   public void postInteractionAlreadyInProgressEvent(String channelID, InteractionInterface interaction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionAlreadyInProgress", eventData);
   }

   /**
    * Carries both failure keys plus the failing interaction under failedInteraction.
    */
   public void postInteractionFailureEvent(String channelID, String failureReason,
      InteractionInterface failedInteraction)
   {
      Map eventData = buildMapForFailure(channelID, failureReason);
      addInteractionToEventData(failedInteraction, eventData, "failedInteraction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionFailure", eventData);
   }

   /**
    * eventID is stored as a number and data becomes a GT list of strings, or ESNull when data is
    * null.
    */
   public void postExtendedEvent(String channelID, int eventID, List data)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      eventData.put("eventID", ESNumber.valueOf(eventID));

      eventData.put("data", convertListToListDefinitionPrototype(data));

      postEvent("GT.System.InternalObjects.GTInteractionManager.ExtendedEvent", eventData);
   }

   /**
    * Converts a Java list of Strings into a script GT list: null input gives ESNull, otherwise a
    * new list is created through the shared evaluator and filled with an ESString for each
    * element, in order. An empty input yields an empty list, not ESNull. If creating the list
    * throws EcmaScriptException, the error is logged and ESNull is returned instead of the
    * exception propagating.
    */
   private ESValue convertListToListDefinitionPrototype(List data)
   {
      if (data == null) return ESNull.theNull;

      ListDefinitionPrototype list = null;
      try
      {
         // The shared Evaluator is cast to IEcmascriptInterpreter to reach newGTList, and the
         // result is cast to ListDefinitionPrototype; a ClassCastException from either cast is not
         // caught here.
         list = (ListDefinitionPrototype)((IEcmascriptInterpreter)EVALUATOR).newGTList();

         // A non-String element throws ClassCastException from convertDataToESStrings before
         // anything is added, and it escapes this method because only EcmaScriptException is
         // caught.
         List esStringList = convertDataToESStrings(data);

         ((List)list.toJavaObject()).addAll(esStringList);
      }
      catch (EcmaScriptException e)
      {
         // Logged to the global ShipsLog rather than this controller's own log.
         ShipsLog.out.asError(e);
      }

      return list != null ? list : ESNull.theNull;
   }

   /**
    * Each element must be a String, since the cast fails otherwise. The output keeps input order
    * and size; for example ["A","B"] becomes [ESString "A", ESString "B"].
    */
   private List convertDataToESStrings(List listData)
   {
      List stringList = new ArrayList();

      Iterator iter = listData.iterator();
      while (iter.hasNext())
      {
         String stringVal = (String)iter.next();
         ESString esString = new ESString(stringVal);
         stringList.add(esString);
      }
      return stringList;
   }

   public void postInteractionHoldFailureEvent(String channelID, String failureReason)
   {
      Map eventData = buildMapForFailure(channelID, failureReason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionHoldFailure", eventData);
   }

   public void postInteractionRetrieveFailureEvent(String channelID, String failureReason)
   {
      Map eventData = buildMapForFailure(channelID, failureReason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionRetrieveFailure", eventData);
   }

   public void postInteractionAlternateFailureEvent(String channelID, String reason)
   {
      Map eventData = buildMapForFailure(channelID, reason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionAlternateFailure", eventData);
   }

   public void postInteractionAlternateSuccessEvent(String channelID, InteractionInterface interaction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionAlternateSuccess", eventData);
   }

   public void postInteractionConsultFailureEvent(String channelID, String reason)
   {
      Map eventData = buildMapForFailure(channelID, reason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionConsultFailure", eventData);
   }

   /**
    * Posts the same InteractionConsultFailure event name as the two-argument form but also sets
    * "interaction", so handlers of that event may or may not find that key.
    */
   public void postInteractionConsultFailureEventWithInteraction(String channelID, String reason,
      InteractionInterface interaction)
   {
      Map eventData = buildMapForFailure(channelID, reason);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionConsultFailure", eventData);
   }

   public void postSetAvailableFailureEvent(String channelID, String reason)
   {
      Map eventData = buildMapForFailure(channelID, reason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.SetAvailableFailure", eventData);
   }

   public void postSetUnavailableFailureEvent(String channelID, String reason)
   {
      Map eventData = buildMapForFailure(channelID, reason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.SetUnavailableFailure", eventData);
   }

   public void postMarkWorkDoneFailureEvent(String channelID, String reason)
   {
      Map eventData = buildMapForFailure(channelID, reason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.MarkWorkDoneFailure", eventData);
   }

   public void postMarkWorkDoneSuccessEvent(String channelID, InteractionInterface interaction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.MarkWorkDoneSuccess", eventData);
   }

   public void postInteractionParticipantChangedEvent(String channelID, InteractionInterface interaction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionParticipantChanged", eventData);
   }

   /**
    * Adds consultInteractionId as text to the plain participant-changed payload; the event name
    * matches the two-argument form.
    */
   public void postInteractionParticipantChangedEvent(String channelID, InteractionInterface interaction,
      String consultInteractionId)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      eventData.put("consultInteractionId", new ESString(consultInteractionId));
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionParticipantChanged", eventData);
   }

   public void postInteractionSetDataFailureEvent(String channelID, String reason)
   {
      Map eventData = buildMapForFailure(channelID, reason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionSetDataFailure", eventData);
   }

   /**
    * Payload holds only channelID; the overload below posts the same event with the interaction
    * added.
    */
   public void postInteractionSetDataSuccessEvent(String channelID)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionSetDataSuccess", eventData);
   }

   public void postInteractionSetDataSuccessEvent(String channelID, InteractionInterface interaction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionSetDataSuccess", eventData);
   }

   public void postInteractionNonConsultingFinishedEvent(String channelID, InteractionInterface interaction,
      InteractionInterface droppedInteraction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      addInteractionToEventData(droppedInteraction, eventData, "droppedInteraction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionNonConsultingFinished", eventData);
   }

   public void postInteractionWaitingEvent(String channelID, InteractionInterface interaction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionWaiting", eventData);
   }

   public void postInteractionDeliveryServiceInitiatedEvent(String channelID, InteractionInterface interaction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionDeliveryServiceInitiated", eventData);
   }

   /**
    * reasons goes through the same GT-list conversion as extended-event data, so null gives ESNull
    * and every element must be a String.
    */
   public void postInteractionInformationUpdatedEvent(String channelID, InteractionInterface interaction, List reasons)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      eventData.put("reasons", convertListToListDefinitionPrototype(reasons));
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionInformationUpdated", eventData);
   }

   /**
    * The parameter type is TelephonyInteraction, but addInteractionToEventData still picks the
    * wrapper by the object's runtime type.
    */
   public void postServerFailoverEvent(String channelID, TelephonyInteraction interaction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.ServerFailover", eventData);
   }

   /**
    * Sent messages carry the raw text under messageText, while the received-message events below
    * carry a wrapped message object under textChatMessage instead.
    */
   public void postInteractionMessageSentEvent(String channelID, TextChatInteraction interaction, String messageText)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addMessageTextToEventData(messageText, eventData);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionMessageSent", eventData);
   }

   /**
    * Builds a message object from the bare text, posts it under textChatMessage with the chat
    * interaction, and only after publishing copies the text to co-browse if this chat is the
    * escalated one.
    */
   public void postInteractionMessageReceivedEvent(String channelID, TextChatInteraction interaction,
      String messageText)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      ITextChatMessage textChatMessage = new TextChatMessage.TextChatMessageBuilder(messageText).createMessage();

      addTextChatMessageToEventData(new ESTextChatMessage(EVALUATOR, textChatMessage), eventData);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionMessageReceived",
         eventData);
      // Runs after postEvent, so the process layer gets the event before the co-browse window;
      // once a chat has been escalated the interaction must be non-null here, because its chat ID
      // is read.
      pushToCobrowse(interaction, messageText);
   }

   /**
    * Like the text-only overload, but the builder also records the sender inside the message
    * object rather than as a separate payload key.
    */
   public void postInteractionMessageReceivedEvent(String channelID, TextChatInteraction interaction,
      String messageText, String sender)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      ITextChatMessage textChatMessage = new TextChatMessage.TextChatMessageBuilder(messageText).sender(
         sender).createMessage();

      addTextChatMessageToEventData(new ESTextChatMessage(EVALUATOR, textChatMessage), eventData);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionMessageReceived",
         eventData);
      pushToCobrowse(interaction, messageText);
   }

   /**
    * Takes a ready-made message; its getMessage text is what reaches co-browse, so the message
    * must not be null.
    */
   public void postInteractionMessageReceivedEvent(String channelID, TextChatInteraction interaction,
      ITextChatMessage message)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addTextChatMessageToEventData(new ESTextChatMessage(EVALUATOR, message), eventData);

      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionMessageReceived",
         eventData);
      pushToCobrowse(interaction, message.getMessage());
   }

   /**
    * Failure payload plus the unsent text under messageText and the chat interaction.
    */
   public void postInteractionMessageSentFailureEvent(String channelID, TextChatInteraction interaction,
      String messageText, String failureReason)
   {
      Map eventData = buildMapForFailure(channelID, failureReason);
      addMessageTextToEventData(messageText, eventData);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionMessageSentFailure",
         eventData);
   }

   /**
    * The reason is stored under "reason" (ESNull when null), not failureReason, so this payload
    * differs from the two-argument InteractionRejected event of the same name.
    */
   public void postInteractionRejectedEvent(String channelID, String reason,
      InteractionInterface rejectedInteraction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      ESValue esReason = ESNull.theNull;
      if (reason != null)
         esReason = new ESString(reason);

      eventData.put(REASON, esReason);
      addInteractionToEventData(rejectedInteraction, eventData, "interaction");

      postEvent("GT.System.InternalObjects.GTInteractionManager.InteractionRejected", eventData);
   }

   public void postDoNotCallSuccessEvent(String channelID, InteractionInterface interaction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");

      postEvent("GT.System.InternalObjects.GTInteractionManager.DoNotCallSuccess", eventData);
   }

   public void postDoNotCallFailureEvent(String channelID, InteractionInterface interaction, String reason)
   {
      Map eventData = buildMapForFailure(channelID, reason);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.DoNotCallFailure", eventData);
   }

   public void postRegisterCallbackSuccessEvent(String channelID, InteractionInterface interaction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");

      postEvent("GT.System.InternalObjects.GTInteractionManager.RegisterCallbackSuccess", eventData);
   }

   public void postRegisterCallbackFailureEvent(String channelID, InteractionInterface interaction, String reason)
   {
      Map eventData = buildMapForFailure(channelID, reason);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.RegisterCallbackFailure", eventData);
   }

   /**
    * The job name is published under currentCampaign, ESNull when null; the event names in this
    * group call jobs campaigns.
    */
   public void postAttachJobSuccessEvent(String channelID, String jobName)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      ESValue attachJobES = jobName == null ? ESNull.theNull : new ESString(jobName);
      eventData.put(CURRENT_CAMPAIGN, attachJobES);

      postEvent("GT.System.InternalObjects.GTInteractionManager.AttachCampaignSuccess", eventData);
   }

   public void postAttachJobFailureEvent(String channelID, String reason)
   {
      Map eventData = buildMapForFailure(channelID, reason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.AttachCampaignFailure", eventData);
   }

   public void postDetachJobSuccessEvent(String channelID)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      postEvent("GT.System.InternalObjects.GTInteractionManager.DetachCampaignSuccess", eventData);
   }

   public void postDetachJobFailureEvent(String channelID, String reason)
   {
      Map eventData = buildMapForFailure(channelID, reason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.DetachCampaignFailure", eventData);
   }

   /**
    * availableCampaigns holds the job names as a GT list, or ESNull when the list is null.
    */
   public void postListAvailableJobsSuccessEvent(String channelID, List availableJobs)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      eventData.put(AVAILABLE_CAMPAIGNS, convertListToListDefinitionPrototype(availableJobs));

      postEvent("GT.System.InternalObjects.GTInteractionManager.ListAvailableCampaignsSuccess", eventData);
   }

   public void postListAvailableJobsFailureEvent(String channelID, String reason)
   {
      Map eventData = buildMapForFailure(channelID, reason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.ListAvailableCampaignsFailure", eventData);
   }

   /**
    * The callback details travel as one text value under callbackData.
    */
   public void postCallbackPendingEvent(String channelID, String callbackData)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addStringToEventData("callbackData", callbackData, eventData);

      postEvent("GT.System.InternalObjects.GTInteractionManager.CallbackPending", eventData);
   }

   public void postPrepareForCallbackSuccess(String channelID)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      postEvent("GT.System.InternalObjects.GTInteractionManager.PrepareForCallbackSuccess", eventData);
   }

   public void postPrepareForCallbackFailure(String channelID, String reason)
   {
      Map eventData = buildMapForFailure(channelID, reason);

      postEvent("GT.System.InternalObjects.GTInteractionManager.PrepareForCallbackFailure", eventData);
   }

   private void addMessageTextToEventData(String messageText, Map eventData)
   {
      eventData.put("messageText", new ESString(messageText));
   }

   /**
    * Stores the given text under the sender key; used for the composer and whisper sender names.
    */
   private void addMessageSenderToEventData(String messageText, Map eventData)
   {
      eventData.put("sender", new ESString(messageText));
   }

   /**
    * Stores the script message wrapper under textChatMessage.
    */
   private void addTextChatMessageToEventData(ESTextChatMessage message, Map eventData)
   {
      eventData.put(TEXT_CHAT_MESSGAGE, message);
   }

   /**
    * Puts the co-browse session ID under cobrowseSessionID as text.
    */
   private void addCobrowseSessionIdToEventData(String cobrowseSessionId, Map eventData)
   {
      eventData.put(COBROWSE_SESSION_ID, new ESString(cobrowseSessionId));
   }

   public void setLog(ILog log)
   {
      this.log = log;
   }

   /**
    * Lazily installs a NullLog so callers never get null; a later setLog replaces it, and after
    * setLog(null) the next call installs a fresh NullLog.
    */
   public ILog getLog()
   {
      if (this.log == null)
      {
         this.log = new NullLog();
      }
      return this.log;
   }

   /**
    * Generic text setter, used here for callbackData.
    */
   private void addStringToEventData(String key, String data, Map eventData)
   {
      eventData.put(key, new ESString(data));
   }

   /**
    * The failure text travels under messageText, not failureReason, so this payload does not have
    * the failure shape.
    */
   public void postHeadsetConnBrokenEvent(String channelID, String failureMessage)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addMessageTextToEventData(failureMessage, eventData);
      postEvent("GT.System.InternalObjects.GTInteractionManager.HeadsetConnectionBroken", eventData);
   }

   /**
    * linkCampaign holds the linked job name or ESNull; the swing event below uses the same layout.
    */
   public void postCampaignEndedEvent(String channelID, String linkJob)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      ESValue linkJobES = linkJob == null ? ESNull.theNull : new ESString(linkJob);
      eventData.put(LINK_CAMPAIGN, linkJobES);

      postEvent("GT.System.InternalObjects.GTInteractionManager.CampaignEnded", eventData);
   }

   public void postCampaignSwingEvent(String channelID, String linkJob)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      ESValue linkJobES = linkJob == null ? ESNull.theNull : new ESString(linkJob);
      eventData.put(LINK_CAMPAIGN, linkJobES);

      postEvent("GT.System.InternalObjects.GTInteractionManager.CampaignSwing", eventData);
   }

   /**
    * currentCallFields holds the field names as a GT list, or ESNull when the list is null.
    */
   public void postListCallFieldsSuccess(String channelID, List<String> dataFields)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      eventData.put(CURRENT_CALL_FIELDS, convertListToListDefinitionPrototype(dataFields));

      postEvent("GT.System.InternalObjects.GTInteractionManager.ListCallFieldsSuccess", eventData);
   }

   public void postListCallFieldsFailure(String channelID, String failureReason)
   {
      Map eventData = buildMapForFailure(channelID, failureReason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.ListCallFieldsFailure", eventData);
   }

   /**
    * Failure keys plus fieldName naming the field that could not be set.
    */
   public void postSetCallFieldFailure(String channelID, String failureReason, String fieldName)
   {
      Map eventData = buildMapForFailure(channelID, failureReason);

      eventData.put(FIELD_NAME, new ESString(fieldName));
      postEvent("GT.System.InternalObjects.GTInteractionManager.SetCallFieldFailure", eventData);
   }

   public void postSetCallFieldSuccess(String channelID, String fieldName)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      postEvent("GT.System.InternalObjects.GTInteractionManager.SetCallFieldSuccess", eventData);
   }

   /**
    * Both fieldName and listType are stored as text; the event name refers to including a field in
    * the campaign record.
    */
   public void postSetDataFieldSuccessEvent(String channelID, String fieldName, String listType)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);

      eventData.put(FIELD_NAME, new ESString(fieldName));
      eventData.put(LIST_TYPE, new ESString(listType));
      postEvent("GT.System.InternalObjects.GTInteractionManager.IncludeInCampaignRecordSuccess", eventData);
   }

   public void postSetDataFieldFailureEvent(String channelID, String failureReason, String fieldName)
   {
      Map eventData = buildMapForFailure(channelID, failureReason);

      eventData.put(FIELD_NAME, new ESString(fieldName));
      postEvent("GT.System.InternalObjects.GTInteractionManager.IncludeInCampaignRecordFailure", eventData);
   }

   /**
    * reservationCallID is added as text beside the wrapped dialler interaction.
    */
   public void postReplaceReservationCallEvent(String channelID, DiallerInteraction interaction,
      String reservationCallID)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      eventData.put("reservationCallID", new ESString(reservationCallID));

      postEvent("GT.System.InternalObjects.GTInteractionManager.ReplaceReservationCall", eventData);
   }

   public void postNoLongerPendingContactEvent(String channelID)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      postEvent("GT.System.InternalObjects.GTInteractionManager.NoLongerPendingContact", eventData);
   }

   public void postComposingEvent(String channelID, InteractionInterface interaction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");

      postEvent("GT.System.InternalObjects.GTInteractionManager.Composing", eventData);
   }

   /**
    * The composer's name goes under the sender key.
    */
   public void postComposingEvent(String channelID, InteractionInterface interaction, String composer)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      addMessageSenderToEventData(composer, eventData);

      postEvent("GT.System.InternalObjects.GTInteractionManager.Composing", eventData);
   }

   public void postComposingCancelEvent(String channelID, InteractionInterface interaction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");

      postEvent("GT.System.InternalObjects.GTInteractionManager.ComposingCancel", eventData);
   }

   public void postStatusMessageEvent(String channelID, InteractionInterface interaction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");

      postEvent("GT.System.InternalObjects.GTInteractionManager.StatusMessage", eventData);
   }

   public void postAgentMonitorEvent(String channelID, InteractionInterface interaction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");

      postEvent("GT.System.InternalObjects.GTInteractionManager.MonitorAgents", eventData);
   }

   /**
    * Whisper messages carry sender and messageText as separate text keys rather than a message
    * object, and they are not copied to co-browse.
    */
   public void postWhisperMessageReceivedEvent(String channelID, TextChatInteraction interaction,
      String messageText, String sender)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addMessageSenderToEventData(sender, eventData);
      addMessageTextToEventData(messageText, eventData);
      addInteractionToEventData(interaction, eventData, "interaction");

      postEvent("GT.System.InternalObjects.GTInteractionManager.WhisperMessageReceived", eventData);
   }

   /**
    * Posts the same event with the same payload as postNoLongerPendingContactEvent.
    */
   public void postNoLongerPendingContact(String channelID)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      postEvent("GT.System.InternalObjects.GTInteractionManager.NoLongerPendingContact", eventData);
   }

   /**
    * Swing events carry only the channel ID; the direction is in the event name.
    */
   public void postSwingInboundEvent(String channelID)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      postEvent("GT.System.InternalObjects.GTInteractionManager.SwingInbound", eventData);
   }

   public void postSwingOutboundEvent(String channelID)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      postEvent("GT.System.InternalObjects.GTInteractionManager.SwingOutbound", eventData);
   }

   /**
    * Records this chat's ID before posting, so from then on every message received for it is also
    * pushed to co-browse; a later successful escalation replaces the tracked chat. The interaction
    * must be non-null, since its chat ID is read first.
    */
   public void postEscalateToCobrowseSuccessEvent(String channelID, TextChatInteraction interaction,
      String cobrowseSessionId)
   {
      cobrowseChatId = interaction.getTextChatId();
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      addCobrowseSessionIdToEventData(cobrowseSessionId, eventData);

      postEvent("GT.System.InternalObjects.GTInteractionManager.EscalateToCobrowseSuccess", eventData);
   }

   /**
    * What the customer of the chat escalated to co-browse sends goes to the session's co-browse
    * window too, in the answer to its waiting request.
    */
   private void pushToCobrowse(TextChatInteraction interaction, String messageText)
   {
      // The null check skips the comparison before any escalation, and equals runs on the stored
      // ID, so a null chat ID on the interaction simply does not match.
      if (cobrowseChatId != null && cobrowseChatId.equals(interaction.getTextChatId()))
      {
         // The push controller is fetched through the universal controller on each call, so this
         // class keeps no co-browse reference.
         universalController.cobrowseController().getCobrowseServerPushController().depositPushMessage(messageText);
      }
   }

   /**
    * A failed escalation leaves the tracked co-browse chat as it was; the payload has only
    * channelID and the interaction.
    */
   public void postEscalateToCobrowseFailureEvent(String channelID, TextChatInteraction interaction)
   {
      Map eventData = buildMapWithChannelIDSet(channelID);
      addInteractionToEventData(interaction, eventData, "interaction");
      postEvent("GT.System.InternalObjects.GTInteractionManager.EscalateToCobrowseFailure", eventData);
   }

   /**
    * Loss of the chat server connection reuses the failure payload shape.
    */
   public void postChatServerConnectionLostEvent(String channelID, String failureReason)
   {
      Map eventData = buildMapForFailure(channelID, failureReason);
      postEvent("GT.System.InternalObjects.GTInteractionManager.ChatServerConnectionLost", eventData);
   }
}
