/*
 * Carries the result of an asynchronous process back into a session. The rebuilder wakes the
 * matching child reference in a process tree and copies the results into it. The events processor
 * replays events that the process published, and getAsyncException exposes any error it recorded.
 * The event has no script-side form and reports no data modification. Equality and hash depend
 * only on the two collaborators.
 */
package com.norlabex.pk.nav;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IKernelSession;

/**
 * Event that wakes a sleeping asynchronous process and carries its results.
 */
public class AsyncProcWakeGraspEvent implements IEvent {

  private final AsyncProcessRebuilder asyncProcessRebuilder;

  private final AsyncProcessEventsProcessor asyncProcessEventsProcessor;

   public AsyncProcWakeGraspEvent(AsyncProcessRebuilder asyncProcessRebuilder,
                                 AsyncProcessEventsProcessor asyncProcessEventsProcessor) {
    this.asyncProcessRebuilder = asyncProcessRebuilder;
    this.asyncProcessEventsProcessor = asyncProcessEventsProcessor;
  }

  /**
   * Returns the exception raised by the asynchronous process, if any.
   *
   * @return GTXException
   */
  public GTXException getAsyncException() {
    // Reads the error stored in the transportable's parameters; null when none was stored.
    final ESValueAsyncError esvalue = asyncProcessRebuilder.getException();
    if(esvalue != null) {
      return esvalue.getGTXException();
    }
    return null;
  }



  @Override
  public IEventTranslator getEventTranslator() {
    // A new translator is made on each call, and it returns null for both the translated event and
    // its type definition.
    return new IEventTranslator(){
      @Override
      public IEcmascriptEvent translateEvent(IEvent postedEvent) throws EcmaScriptException {
         return null;
      }

      @Override
      public TypeDefinition getTypeDefinition() {
        return null;
      }
    };
  }

  @Override
  public boolean isDataModificationEvent() {
    // Both this flag and hasModifiedData are false, so posting the event is not treated as a data
    // change.
    return false;
  }

  @Override
  public boolean hasModifiedData() {
    return false;
  }

  /**
   * Returns null when the tree has no child with the transportable's id; otherwise the child is
   * woken and updated before it is returned.
   */
  public ChildReference getUpdatedChildRefFromTree(ProcessTree processTree) throws EcmaScriptException {
    return asyncProcessRebuilder.getUpdatedChildRefFromTree(processTree);
  }

  /**
   * Script errors on single events are logged inside the processor and do not reach the caller.
   */
  public void processPublishedEventsList(IKernelSession kernelSession) {
    asyncProcessEventsProcessor.processPublishedEventsList(kernelSession);
  }


  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("AsyncProcWakeGraspEvent{");
    sb.append("asyncProcessRebuilder=").append(asyncProcessRebuilder);
    sb.append(", asyncProcessEventsProcessor=").append(asyncProcessEventsProcessor);
    sb.append('}');
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if(this == o) return true;
    if(o == null || getClass() != o.getClass()) return false;

    AsyncProcWakeGraspEvent that = (AsyncProcWakeGraspEvent) o;

    // Both fields are compared null-safely, so two events are equal when their rebuilders and
    // processors are equal, nulls included.
    if(asyncProcessEventsProcessor != null ? !asyncProcessEventsProcessor
        .equals(that.asyncProcessEventsProcessor) : that.asyncProcessEventsProcessor != null)
      return false;
    if(asyncProcessRebuilder != null ? !asyncProcessRebuilder.equals(that.asyncProcessRebuilder)
        : that.asyncProcessRebuilder != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result;
    result = (asyncProcessRebuilder != null ? asyncProcessRebuilder.hashCode() : 0);
    // Example: hashes 7 and 3 give 31*7+3 = 220; a null collaborator counts as 0.
    result = 31*result + (asyncProcessEventsProcessor != null ? asyncProcessEventsProcessor.hashCode() : 0);
    return result;
  }


}
