package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.nav.ProcessTreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Prototype for EventDefinitions.
 */
public class EventDefinitionPrototype extends ObjectDefinitionPrototype
                                    implements IEcmascriptEvent, IEventTranslator 
{
  private static final long serialVersionUID = -1201721315855179810L;

  private static final String sourceName = "source";
  /**
   * The name and its hash are always passed together to getProperty and putProperty. The hash must
   * equal sourceName.hashCode(), which is also what setField computes for the same name.
   */
  private static final int    sourceNameHash = sourceName.intern().hashCode();

  private static final String processName = "process";
  private static final int    processNameHash = processName.intern().hashCode();

  /**
   * Name for properties of this prototype-capability of event managing.
   */
  public final static String eventProto = "eventProto";
  public final static Object topicscope = "topicscope";

  /**
   * Appended to without a duplicate check, so publishing twice to one topic URL records it twice.
   * Only clearPublishedToTopicList empties it.
   */
  private List publishedToTopicList = new ArrayList();
  private TopicScopePrototype topicScopePrototype;
  private String gtTargetSessionId;

  private IEcmascriptProcess process;

  public EventDefinitionPrototype()
  {
    super();
  } // end constructor()

  /**
   * @param FunctionPrototype, the next prototype level
   * @param evaluator
   * @throws EcmaScriptException
   */
  public EventDefinitionPrototype(
      EventDefinitionConstructor ecmascriptConstructor,
      ESObject functionPrototype,
      Evaluator evaluator,
      ESValue[] arguments)
  throws EcmaScriptException
  {
    super(ecmascriptConstructor, functionPrototype, evaluator, arguments);
  } // end constructor()

  /**
   * @param FunctionPrototype
   * @param evaluator
   */
  public EventDefinitionPrototype(ESObject functionPrototype, Evaluator evaluator)
  {
    super(functionPrototype, evaluator);
  } // end constructor()

  /**
   * Returns the IEventDefinition that corresponds to this EventDefinitionPrototype.
   * @return EventDefinition
   */
  public final EventDefinition getEventDefinition()
  {
    return (EventDefinition)getTypeDefinition();
  } // end getEventDefinition()

  /**
   * Get the EventTranslator for this event.  The EventTranslator converts an event that
   * is published on the event bus (the IEvent) to the EventPrototype that is saved off
   * as a recently published event.  There is no meaning to this distinction yet--the
   * IEvent and the EventPrototype are the same things.
   *
   * @return IEventTranslator
   */
  public IEventTranslator getEventTranslator() { return (IEventTranslator)this; }

  /**
   * Get the source of the Event (a RecordDefinition, Record, ProcessDefinition, Process). 
   * @return IEcmastType
   */
  public IEcmascriptType getSource()  {  
    // Stays null when the property is missing, holds a non-IEcmascriptType value, or the lookup
    // throws.
    IEcmascriptType retval = null;
    try {
      ESValue esvalue = getProperty(sourceName, sourceNameHash);
      if (esvalue instanceof IEcmascriptType) {
        retval = (IEcmascriptType) esvalue;
      }
    } catch (EcmaScriptException cmse) {
      // Should never get here.
    }
    return retval;
  } // end getSource()
  

  /**
   * Set the source of the EventPrototype (a ProcessDefinition, Process, 
   * RecordDefinition, or Record).
   * @return None
   * @param IEcmascriptType Source
   */
  public void setSource(IEcmascriptType source) 
  {
    try {
      // This goes through the override below, and "source" falls through to super.putProperty. A
      // non-null source that is not an ESValue throws ClassCastException here.
      putProperty(sourceName, (ESValue)source, sourceNameHash);
    } catch (EcmaScriptException cmse) {
      // Should never get here.
    }
  } // end setSource
  
  /**
   * Stores the process object associated with the GT Process which caused the 
   * original LF Event to be delivered.  This is only set on the LF Event In envelope
   * and only used internally by GT.
   */
  public void setProcess(IEcmascriptProcess process) {
    this.process = process;
  } // end setProcess()

  /**
   * Returns the process object associated with the GT Process which caused the 
   * original LF Event to be delivered.  This is only set on the LF Event In envelope
   * and only used internally by GT.
   */
  public IEcmascriptProcess getProcess() {
    return process;
  } // end getProcess()

  /**
   * Call instance built-in method
   */
  public ESValue callInstanceBuiltInMethod(
      Evaluator evaluator,
      ESObject thisObject,
      String methodName,
      int callHash,
      ESValue[] args)
  throws EcmaScriptException
  {
    ESValue retval = super.callInstanceBuiltInMethod(
        evaluator, thisObject, methodName, callHash, args);

    return retval;
  } // end callInstanceBuiltInMethod()

  /**
   *  Override DataObject's putProperty method to save off values of the fields on the Event instance.
   * @param pname
   * @param value
   * @param pnameHash
   * @throws EcmaScriptException
   */
  public void putProperty(String pname, ESValue value, int pnameHash)
  throws EcmaScriptException 
  {
    // The hash test is only a cheap filter, and equals confirms the name. targetSessionID lives in
    // a Java field, not in the script property table, and a null value throws
    // NullPointerException.
    if (pnameHash == EventDefinition.esIFtargetSessionIDHash
         && pname.equals("targetSessionID"))
    {
      gtTargetSessionId = (value instanceof ESNull) ? null : value.toString();
    } else if (pnameHash == processNameHash && pname.equals(processName)) {
      // A script assignment to "process" is logged and dropped without throwing. Reads keep
      // returning the Java field set through setProcess.
      ShipsLog.out.asError("Cannot set an EventDefinition's process field");
    } else {
      super.putProperty(pname, value, pnameHash);
    }
  } // end putProperty()

  /**
   * Override DataObject's findProperty to get proper values from this event instance.  This might
   * be useful if there's ever a way to listen for variable changes on all events.
   */
  public ESValue getPropertyIfAvailable(String propertyName, int hash)
  throws EcmaScriptException
  {
    ESValue retval = null;

    // This mirrors putProperty, so these two names never reach super. An unset field reads as
    // script null rather than undefined.
    if (hash == EventDefinition.esIFtargetSessionIDHash 
        && propertyName.equals("targetSessionID")) 
    {
      if (gtTargetSessionId == null) {
        retval = ESNull.theNull;
      } else {
	      retval = new ESString(gtTargetSessionId);
      }
    } else if (hash == processNameHash && propertyName.equals(processName)) {
      if (process != null) {
        retval = (ESValue)process;
      } else {
        retval = ESNull.theNull;
      }
    } else {
      retval = super.getPropertyIfAvailable(propertyName, hash);
    }

    return retval;
  } // end getPropertyIfAvailable()

  /**
   * Sets a field on this event, ignoring any failure.
   */
  public void setField(String fieldName, ESValue value) 
  {
    try {
      // String.hashCode matches the precomputed hashes, so "targetSessionID" and "process" still
      // reach their special cases in putProperty.
      putProperty(fieldName, value, fieldName.hashCode());
    } catch (EcmaScriptException e) {
      // Do nothing at this time.
    }
  } // end setField()

  /**
   * Translate an IEvent off the bus into an IEcmascriptEvent for delivery to
   * onReceived and selects.
   */
  public IEcmascriptEvent translateEvent(IEvent postedEvent) throws EcmaScriptException
  {
    // The same object is returned when it already is an IEcmascriptEvent. Any other IEvent yields
    // null.
    IEcmascriptEvent newEvent = null;
    
    if (postedEvent instanceof IEcmascriptEvent) {                    
      newEvent = (IEcmascriptEvent)postedEvent;
    }
    
    return newEvent;
  } // end translateEvent()

  // ----------------------------------
  //    IEcmascriptEvent methods
  // ----------------------------------

  public boolean isDataModificationEvent()
  {
    return false;
  }

  public boolean hasModifiedData()
  {
    return false;
  }

  /**
   * @return the sourceProcessNode
   */
  public ProcessTreeNode getProcessTreeNode() 
  {
    // An explicitly set node takes precedence. Otherwise the delivering process's child reference
    // is used, and the result is null when neither is set.
    ProcessTreeNode retval = processNode;
    if (retval == null) {
      IEcmascriptProcess p = getProcess();
      if (p == null) {
        return null;
      } else {
        return p.getChildReference();
      }
    }
    return retval;
  } // end getProcessTreeNode()

  /**
   * @param sourceProcessNode the sourceProcessNode to set
   */
  public void setProcessNode(ProcessTreeNode sourceProcessNode) 
  {
    this.processNode = sourceProcessNode;
  } // end setProcessNode()
  
  private ProcessTreeNode processNode;

  /**
   * @param topicURL
   * @return boolean
   */
  public boolean hasBeenPublishedToTopic(String topicURL) 
  {
    // Matches topic URLs with equals by scanning the whole list.
    return publishedToTopicList.contains(topicURL);
  }

  /**
   * @param topicURL
   */
  public void publishedToTopic(String topicURL) 
  {
    publishedToTopicList.add(topicURL);    
  } // end publishedToTopic()

  public void clearPublishedToTopicList() 
  {
    publishedToTopicList.clear();
  } // end clearPublishedToTopicList()

  /**
   * @return the targetSessionID
   */
  public String getGtTargetSessionId() 
  {
    return gtTargetSessionId;
  } // end getGtTargetSessionId()

  /**
   * @param gtTargetSessionId the targetSessionID to set
   */
  public void setGtTargetSessionId(String gtTargetSessionId) {
    this.gtTargetSessionId = gtTargetSessionId;
  } // end setGtTargetSessionId()  

  /**
   * @param object
   */
  public void setTopicScopePrototype(TopicScopePrototype object) 
  {
    topicScopePrototype = object;    
  }

  /**
   * @return the topic scope prototype
   */
  public TopicScopePrototype getTopicScopePrototype() 
  {
    return topicScopePrototype;    
  }

  /**
   * Events should never be frozen.
   * @throws TypeError
   */
  public void freeze()
  throws TypeError
  {
    // Always throws, so an event never becomes frozen.
    ExceptionService.throwCannotBeFrozen();    
  }

}
