/*
 * Wraps a message that arrived from another kernel session (kernel ID, session ID and a parameter
 * string) as an event that acts as its own translator. When the event is translated,
 * translateEvent looks up the GT.Runtime.Events.MessageArrived definition through the Locator. It
 * creates a script event from that definition and fills it from the three stored fields. If the
 * definition cannot be found, it logs an error and yields null. No process is attached until
 * translation.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;

public class SerialisedEvent implements IEvent, IEventTranslator, IEcmascriptType {

  private final String parameters;
  private final String fromSessionID;
  private final String fromKernelID;
  private final IEcmascriptInterpreter interpreter;

  /**
   * The constructor takes the kernel ID first, and translateEvent passes the values in that same
   * order.
   */
  public SerialisedEvent(String fromKernelID, String fromSessionID, String parameters, IEcmascriptInterpreter interpreter) {
    this.fromKernelID = fromKernelID;
    this.fromSessionID = fromSessionID;
    this.parameters = parameters;
    this.interpreter = interpreter;
  }

  public String getParameters() {
    return this.parameters;
  }

  public IEcmascriptType getSource() {
    return this;
  }

  public IEcmascriptProcess getProcess() {
    return null;
  }

  @Override
  public IEventTranslator getEventTranslator() {
    return this;
  }

  @Override
  public boolean isDataModificationEvent() {
    // The event always counts as a data modification and always reports modified data.
    return true;
  }

  @Override
  public boolean hasModifiedData() {
    return true;
  }

  public EventDefinition getEventDefinition() {
    return null;
  }

  @Override
  public TypeDefinition getTypeDefinition() {
    return null;
  }

  @Override
  public IEcmascriptEvent translateEvent(IEvent event) throws EcmaScriptException {
    //We translate this into a GT.Runtime.Events.MessageArrived wrapper
    final Object locatedEvent = Locator.getInstance().findQualifiedObject("GT.Runtime.Events.MessageArrived");
    // A lookup that returns null or a non-event object also fails this test and falls through to
    // the error path.
    if(locatedEvent instanceof EventDefinition) {
      final EventDefinition td = (EventDefinition) locatedEvent;
      final IEcmascriptEvent edp = this.interpreter.newEventInstance(td, this.interpreter.getCallingEcmaProcess());
      // The instance is created against the calling process but then assigned to the top process.
      edp.setProcess(this.interpreter.getTopProcess());
      // The definition's first instance procedure receives the values, as kernel ID, session ID
      // and parameters, in that order.
      final Procedure setValues = td.getInstanceProcedures().getProcedure(0);
      final ESValue[] args = new ESValue[3];
      args[0] = new ESString(fromKernelID);
      args[1] = new ESString(fromSessionID);
      args[2] = new ESString(parameters);
      try {
        edp.callProcedure(setValues, args);
      } catch(NoSuchMethodException e) {
        e.printStackTrace();
      }
      return edp;
    }
    ShipsLog.out.asError("SE000", "Failed to locate event GT.Runtime.Events.MessageArrived.");
    return null;
  }

  @Override
  public String toString() {
    return "SerialisedEvent";
  }
}
