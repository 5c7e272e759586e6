/*
 * Represents the logoff command, type "C", with zero segments. marshal runs the base step and then
 * finalises, with nothing written between them. The byte-array constructor gives a received
 * message to the base class, and accept dispatches to the visitor.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class Logoff extends AbstractAvayaPCMessage
{
   private static final String KEYWORD = "AGTLogoff";
   private static final String TYPE = "C";
   private static final int NUM_SEGMENTS = 0;

   public Logoff()
   {
      super(KEYWORD, TYPE, NUM_SEGMENTS);
   }

   public Logoff(byte[] rawMessage)
   {
      super(rawMessage);
   }

   @Override
   public void marshal()
   {
      super.marshal();
      this.finaliseMarshalling();
   }

   @Override
   public boolean accept(IAvayaPCVisitor operation)
   {
      return operation.handle(this);
   }
}
