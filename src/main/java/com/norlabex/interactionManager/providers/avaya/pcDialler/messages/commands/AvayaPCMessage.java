/*
 * Builds an outgoing message from a keyword and message type chosen by the caller, plus any number
 * of text segments, for commands that have no class of their own. Segments are gathered through
 * addSegment or addSegments and written only when marshal runs. They go out after the base marshal
 * step and before finaliseMarshalling.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AvayaPCMessage extends AbstractAvayaPCMessage
{

   /**
    * Keeps insertion order, and each entry becomes one segment value in marshal, so every segment
    * must be added before marshal is called.
    */
   private List<String> dataSegments = new ArrayList<String>();

   public AvayaPCMessage(String keyword, String messageType)
   {
      super(keyword, messageType, 0);
   }

   public AvayaPCMessage(String keyword, String messageType, String client)
   {
      this(keyword, messageType);
      this.setClient(client);
   }

   public AvayaPCMessage(String keyword, String messageType, String client, String processId, String invokeId)
   {
      // Chains to the two-argument constructor first, so the base setup is in place before the
      // client, process and invoke ids are set in turn.
      this(keyword, messageType);
      this.setClient(client);
      this.setProcessId(processId);
      this.setInvokeId(invokeId);
   }

   public void addSegment(String segmentText)
   {
      this.dataSegments.add(segmentText);
   }
   
   public void addSegments(Collection<String> segmentTextCollection)
   {
      this.dataSegments.addAll(segmentTextCollection);
   }

   @Override
   public void marshal()
   {
      super.marshal();

      // Segments are handed to the base class in the order they were added; with an empty list,
      // only the base marshal step and finalisation run.
      for (String segment : this.dataSegments)
      {
         this.addSegmentFieldValue(segment);
      }

      this.finaliseMarshalling();
   }

   
   @Override
   public boolean accept(IAvayaPCVisitor operation)
   {
      // Generic messages are not dispatched to a visitor
      return false;
   }
}
