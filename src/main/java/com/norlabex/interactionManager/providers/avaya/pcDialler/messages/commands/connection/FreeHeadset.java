/*
 * Builds or wraps the command that frees a headset, type "C", with no segment values. Outgoing
 * instances are marshalled in two steps: the base step first, then finaliseMarshalling. Received
 * bytes go to the base constructor, and accept calls the visitor's matching handle overload.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

/**
 * Release a reserved headset
 */
public class FreeHeadset extends AbstractAvayaPCMessage
{
   private static final String KEYWORD = "AGTFreeHeadset";
   private static final String TYPE = "C";
   private static final int NUM_SEGMENTS = 0;

   public FreeHeadset()
   {
      super(KEYWORD, TYPE, NUM_SEGMENTS);
   }

   public FreeHeadset(byte[] rawMessage)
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
