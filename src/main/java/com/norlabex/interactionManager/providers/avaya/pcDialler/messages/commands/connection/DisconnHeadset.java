/*
 * Represents the headset-disconnect command, type "C", with zero segments. marshal only runs the
 * base step and then finalisation. The raw-bytes constructor leaves decoding to the base class.
 * accept double-dispatches, so the visitor handles this concrete type.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class DisconnHeadset extends AbstractAvayaPCMessage
{
   private static final String KEYWORD = "AGTDisconnHeadset";
   private static final String TYPE = "C";
   private static final int NUM_SEGMENTS = 0;

   public DisconnHeadset()
   {
      super(KEYWORD, TYPE, NUM_SEGMENTS);
   }

   public DisconnHeadset(byte[] rawMessage)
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
