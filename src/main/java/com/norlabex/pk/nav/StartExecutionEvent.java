/*
 * Starts execution of a process tree. When fired, it tells the tree to run its initial node. It
 * also acts as its own client-interface event, translator and source. All client queries return
 * neutral values: IDs of -1, null parameters, response and process, and false flags. Its setters
 * discard what they are given.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.common.IClientEventResponse;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;

/**
 * A StartExecutionEvent is used to initiate execution of a tree.
 */

public class StartExecutionEvent extends NavigationEvent implements IClientInterfaceEvent {



  private static final long serialVersionUID = 85307895403999136L;


  /**
   * Set only by the constructor and returned unchanged by the getters.
   */
  private int eventClassCode;
  private int eventType;

  public StartExecutionEvent(int eventClassCode, int eventType) {
    this.eventClassCode = eventClassCode;
    this.eventType = eventType;
  }
  /**
   * Implemented here as the StartEvent for the initial
   * node
   */
  public void produceResult(ProcessTree processTree, FireResult result) throws EcmaScriptException {
    // The fire result is pointed at the tree's initial node, and internally_actioned is cleared so
    // the result is not reported as handled internally.
    result.process_to_run = processTree.getInitialTreeNode();
    result.internally_actioned = false;
  }
  
  public ESValue callProcedure(Procedure proc, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
     
        // Every procedure call fails with NoSuchMethodException carrying the procedure's name.
        throw new NoSuchMethodException(proc.getName());
      
    
  }

  public EventDefinition getEventDefinition() {
    return null;
  }
  
  /**
   * Returns itself whatever event is passed in.
   */
  public IEcmascriptEvent translateEvent(IEvent event) {
      return this;
  }
  
  public IEventTranslator getEventTranslator() {
      return this;
  }
  
  public IEcmascriptType getSource() {
        return this;
    }
  /**
   * Every property lookup yields null.
   */
  public ESValue getProperty(String propertyName, int hash) throws EcmaScriptException {
    return null;
  }
 
  
 
  public String toString(){
      return "StartExecutionEvent";
  }
  
  public TypeDefinition getTypeDefinition() {
    return null;
  }

  
  public int getEventClassCode() {
    return this.eventClassCode;
  }
  
  public int getEventType() {
    return this.eventType;
  }
  
  /**
   * -1 is returned because the event refers to no object or sub-object.
   */
  public int getObjectID() {
    return -1;
  }
  
  public int getSubObjectID() {
    return -1;
  }
  
  public  String getParam1() {
    return null;
  }
  
  public String getParam2() {
    return null;
  }
  
  public boolean isBoundValue() {
    return false;
  }
  
  public boolean isSelection() {
    return false;
  }
  
  public boolean isTreeExpand() {
    return false;
  }
  
  public IClientEventResponse getResponse() {
    return null;
  }
  
  /**
   * The response is not stored, so getResponse stays null.
   */
  public void setResponse(IClientEventResponse response){}
  
  public IEcmascriptProcess getProcess() {
    return null;
  }

  /**
   * Ignored, so getProcess always returns null.
   */
  public void setProcess(IEcmascriptProcess p){
    
  }

 
  public void setDataModified(boolean hasBeenModified) {
    
    
  }
}
