/*
 * Turns PBX telephony notifications into events for the universal controller. Each post method
 * asks its event factory for an event that carries the call and the phones involved, then passes
 * it straight to handlePBXEvent. The factory is built in the constructor with this controller,
 * which it passes to each event it creates.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.comms.IPBXController;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.routing.GTPhone;
import com.norlabex.common.routing.GTPhoneCall;
import com.norlabex.j2ee.components.ejb.GTProcessEngine;

public class PBXController extends Controller implements IPBXController {
  /** The default version id for serialisation */
  private static final long serialVersionUID = 2949092336393340341L;

  private final IUniversalController universalController;

  private final PBXEventFactory factory;

  public PBXController(IUniversalController universalController, GTProcessEngine processEngineEJB) {
    super(processEngineEJB);
    this.universalController = universalController;
    // The factory receives this before the constructor finishes, but its constructor only stores
    // the reference and does not read the controller.
    factory = new PBXEventFactory(this);
  }

  /**
   * Exposes the universal controller given at construction, the same one the post methods use.
   */
  public IUniversalController getUniversalController() {
    return universalController;
  }

  @Override
  public void postHeldEvent(GTPhoneCall call, GTPhone heldPhone, GTPhone holdingPhone) {
    IEvent callHeldEvent = factory.createHeldCallEvent(call, heldPhone, holdingPhone);
    universalController.handlePBXEvent(callHeldEvent);
  }

  @Override
  public void postServiceInitiatedEvent(GTPhoneCall call, GTPhone originatingPhone, GTPhone destinationPhone) {
    IEvent serviceInitiatedEvent = factory.createServiceInitiatedEvent(call, originatingPhone, destinationPhone);
    universalController.handlePBXEvent(serviceInitiatedEvent);
  }

  @Override
  public void postEstablishedEvent(GTPhoneCall call, GTPhone originatingPhone, GTPhone answeringPhone) {
    IEvent establishedEvent = factory.createEstablishedEvent(call, originatingPhone, answeringPhone);
    universalController.handlePBXEvent(establishedEvent);
  }

  @Override
  public void postCallClearedEvent(GTPhoneCall call, GTPhone clearedPhone) {
    // Call cleared is the only event with one phone. The other events pass two phones, in the
    // roles their parameter names give.
    IEvent callClearedEvent = factory.createCallClearedEvent(call, clearedPhone);
    universalController.handlePBXEvent(callClearedEvent);
  }

  @Override
  public void postRetrievedEvent(GTPhoneCall call, GTPhone retrievedPhone, GTPhone retrievingPhone) {
    IEvent callRetrievedEvent = factory.createRetrievedEvent(call, retrievedPhone, retrievingPhone);
    universalController.handlePBXEvent(callRetrievedEvent);
  }

  @Override
  public void postFailedEvent(GTPhoneCall call, GTPhone failedPhone, GTPhone answeredPhone) {
    IEvent callFailedEvent = factory.createFailedEvent(call, failedPhone, answeredPhone);
    universalController.handlePBXEvent(callFailedEvent);
  }
}
