/*
 * Replays events that an asynchronous process published. They are read from an events wrapper
 * stored in the transportable's parameters, rebound to the current kernel session and its topic
 * scope, and then handed to that session. Only InternalPublishEvent instances are replayed, and a
 * script error on one is logged while the loop moves on. Equality and hash depend only on the
 * transportable.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.client.grasp.ASYNC_PROC_Transportable;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.extensions.EventDefinitionPrototype;

import java.util.Collections;
import java.util.List;

/**
 * Re-publishes events raised during asynchronous processing in the current session.
 */
public class AsyncProcessEventsProcessor {

  private ASYNC_PROC_Transportable asyncProcTransportable;

   public AsyncProcessEventsProcessor(ASYNC_PROC_Transportable asyncProcTransportable) {
    this.asyncProcTransportable = asyncProcTransportable;
  }

  public void processPublishedEventsList(IKernelSession kernelSession){
    List<IEvent> publishedEventsList = getPublishedEventsList();
      for (IEvent event : publishedEventsList){
        // Events of any other type in the list are skipped without a log entry.
        if(event instanceof InternalPublishEvent){
          try {
            // Each event is rebound before handleEvent; if rebinding throws, that event is not
            // handled.
            transformInternalPublishEventToScope((InternalPublishEvent)event, kernelSession);
            kernelSession.handleEvent(event);
          } catch (EcmaScriptException e) {
            // An error on one event is logged and processing continues with the remaining events.
            ShipsLog.out.asDebug("Problem processing internal published event to current scope: " + e);
          }
        }
      }

  }

  private void transformInternalPublishEventToScope(InternalPublishEvent internalEvent, IKernelSession kernelSession) throws
      EcmaScriptException{
    //Now here is it important to set the correct values in currentSession and swap out the eventDefPrototype
    internalEvent.setKernelSession(kernelSession);
    // The prototype stored under "eventProto" is changed in place, so its topic scope then comes
    // from the receiving session's resolver.
    EventDefinitionPrototype prototype = (EventDefinitionPrototype)internalEvent.getEventData().get("eventProto");
    prototype.setTopicScopePrototype(kernelSession.resolveTopicFromTopicScopeResolver());
  }

  private List<IEvent> getPublishedEventsList(){
    ESValue esValue = (ESValue) asyncProcTransportable.getParametersMap().get("_ESValueEventsWrapper_");
    // A missing entry or a value of another type gives an empty list, and processing then does
    // nothing.
    if(esValue != null && esValue instanceof ESValueEventsWrapper){
      return ((ESValueEventsWrapper)esValue).getEventList();
    }
    // The returned empty list is immutable; it is only iterated here.
    return Collections.emptyList();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("AsyncProcessEventsProcessor{");
    sb.append("asyncProcTransportable=").append(asyncProcTransportable);
    sb.append('}');
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if(this == o) return true;
    if(o == null || getClass() != o.getClass()) return false;

    AsyncProcessEventsProcessor that = (AsyncProcessEventsProcessor) o;

    if(asyncProcTransportable != null ? !asyncProcTransportable
        .equals(that.asyncProcTransportable) : that.asyncProcTransportable != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    return (asyncProcTransportable != null ? asyncProcTransportable.hashCode() : 0);
  }


}
