/*
 * Builds the PBX events posted by PBXController. Each create method puts the call and its phones
 * into a map under fixed key names and wraps every value for the script engine through wrapMap. It
 * then returns a PostBuiltInEventEvent named by one of the GTPBX constants, holding that map and
 * the controller. The key names and event names are public constants, so code that reads the event
 * data can use the same strings.
 */
package com.norlabex.j2ee.comms;

import FESI.Interpreter.Evaluator;

import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.routing.GTPhone;
import com.norlabex.common.routing.GTPhoneCall;
import com.norlabex.pk.ecmas.common.FESIWrapper;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PBXEventFactory {
  public static final String HELD = "GTPBX.Held";
  public static final String SERVICE_INITIATED = "GTPBX.ServiceInitiated";
  public static final String ESTABLISHED = "GTPBX.Established";
  public static final String CALL_CLEARED = "GTPBX.CallCleared";
  public static final String RETRIEVED = "GTPBX.Retrieved";
  public static final String FAILED = "GTPBX.Failed";

  /**
   * Despite its constant-style name this is an instance field, so each factory, and so each
   * PBXController, has its own GtEvaluator, which is used for all wrapping.
   */
  private final Evaluator EVALUATOR = new GtEvaluator(false);

  private final PBXController controller;

  /**
   * Keys of the event data map. Each event uses call plus the phone keys that match its
   * parameters: two phones, or one for call cleared.
   */
  public static final String CALL = "call";
  public static final String HELD_PHONE = "heldPhone";
  public static final String HOLDING_PHONE = "holdingPhone";
  public static final String ORIGINATING_PHONE = "originatingPhone";
  public static final String DESTINATION_PHONE = "destinationPhone";
  public static final String ANSWERING_PHONE = "answeringPhone";
  public static final String CLEARED_PHONE = "clearedPhone";
  public static final String RETRIEVED_PHONE = "retrievedPhone";
  public static final String RETRIEVING_PHONE = "retrievingPhone";
  public static final String FAILED_PHONE = "failedPhone";
  public static final String ANSWERED_PHONE = "answeredPhone";

  public PBXEventFactory(PBXController controller) {
    this.controller = controller;
  }

  public IEvent createHeldCallEvent(GTPhoneCall call, GTPhone heldPhone, GTPhone holdingPhone) {
    // A fresh map is built for each event, so events never share data.
    Map eventData = new HashMap();
    eventData.put(CALL, call);
    eventData.put(HELD_PHONE, heldPhone);
    eventData.put(HOLDING_PHONE, holdingPhone);
    eventData = wrapMap(eventData);
    return new PostBuiltInEventEvent(HELD, eventData, controller);
  }

  public IEvent createServiceInitiatedEvent(GTPhoneCall call, GTPhone originatingPhone, GTPhone destinationPhone) {
    Map eventData = new HashMap();
    eventData.put(CALL, call);
    eventData.put(ORIGINATING_PHONE, originatingPhone);
    eventData.put(DESTINATION_PHONE, destinationPhone);
    eventData = wrapMap(eventData);
    return new PostBuiltInEventEvent(SERVICE_INITIATED, eventData, controller);
  }

  public IEvent createEstablishedEvent(GTPhoneCall call, GTPhone originatingPhone, GTPhone answeringPhone) {
    Map eventData = new HashMap();
    eventData.put(CALL, call);
    eventData.put(ORIGINATING_PHONE, originatingPhone);
    eventData.put(ANSWERING_PHONE, answeringPhone);
    eventData = wrapMap(eventData);
    return new PostBuiltInEventEvent(ESTABLISHED, eventData, controller);
  }

  /**
   * Example: a cleared call gives the event name GTPBX.CallCleared with a map that holds two
   * wrapped entries, call and clearedPhone.
   */
  public IEvent createCallClearedEvent(GTPhoneCall call, GTPhone clearedPhone) {
    Map eventData = new HashMap();
    eventData.put(CALL, call);
    eventData.put(CLEARED_PHONE, clearedPhone);
    eventData = wrapMap(eventData);
    return new PostBuiltInEventEvent(CALL_CLEARED, eventData, controller);
  }

  /**
   * Builds a new map with the same keys and each value wrapped in a FESIWrapper bound to this
   * factory's evaluator. The input map is left unchanged and the callers drop it. Null values are
   * passed to the wrapper as they are.
   */
  private Map wrapMap(Map map) {
    Map wrappedMap = new HashMap();
    Iterator it = map.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      wrappedMap.put(entry.getKey(), new FESIWrapper(entry.getValue(), EVALUATOR));
    }
    return wrappedMap;
  }

  public IEvent createRetrievedEvent(GTPhoneCall call, GTPhone retrievedPhone, GTPhone retrievingPhone) {
    Map eventData = new HashMap();
    eventData.put(CALL, call);
    eventData.put(RETRIEVED_PHONE, retrievedPhone);
    eventData.put(RETRIEVING_PHONE, retrievingPhone);
    eventData = wrapMap(eventData);
    return new PostBuiltInEventEvent(RETRIEVED, eventData, controller);
  }

  public IEvent createFailedEvent(GTPhoneCall call, GTPhone failedPhone, GTPhone answeredPhone) {
    Map eventData = new HashMap();
    eventData.put(CALL, call);
    eventData.put(FAILED_PHONE, failedPhone);
    eventData.put(ANSWERED_PHONE, answeredPhone);
    eventData = wrapMap(eventData);
    return new PostBuiltInEventEvent(FAILED, eventData, controller);
  }
}
