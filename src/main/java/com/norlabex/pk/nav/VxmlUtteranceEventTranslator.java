package com.norlabex.pk.nav;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype;

/**
 * This is a class that translates a client interface event to an
 * IEcmascriptEvent by using the specified top process node and evaluator.
 */
public class VxmlUtteranceEventTranslator implements IEventTranslator
{
   private ProcessDefinitionPrototype topProcess;
   private GtEvaluator evaluator;

   /**
    * Creates an instance of a VxmlUtteranceEventTranslator
    */
   public VxmlUtteranceEventTranslator(GtEvaluator evaluator,
         ProcessDefinitionPrototype topProcess )
   {
      this.topProcess = topProcess;
      this.evaluator = evaluator;
   }

   /**
    * Translate the specified client interface event into an IEcmascriptEvent
    * instance.
    * 
    * @param postedEvent -
    *           the client interface event to translate
    * @return the new IEcmascriptEvent instance, translated from the specified
    *         event
    */
   public IEcmascriptEvent translateEvent( IEvent postedEvent )
         throws EcmaScriptException
   {
      // The posted event must be an IClientInterfaceEvent or the cast throws; the top process is
      // passed for both process arguments.
      IEcmascriptEvent event = evaluator
            .newClientEventInstance( ( IClientInterfaceEvent ) postedEvent,
                  topProcess, topProcess );
      return event;
   }

   public IEventTranslator getEventTranslator()
   {
      // The translator acts as its own translator.
      return this;
   }

   public boolean isDataModificationEvent()
   {
      // Events from this translator are never treated as data modifications.
      return false;
   }

   public TypeDefinition getTypeDefinition()
   {
      // No type definition is tied to these events, so callers always get null.
      return null;
   }
}
