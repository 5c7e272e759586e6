package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

/**
 * Represents the available-work command, type "C", with no segment values. marshal runs only the
 * base step and finalisation. unmarshal adds nothing to the base decoding, so a reply yields no
 * extra fields on this class.
 */
public class AvailWork extends AbstractAvayaPCMessage
{
   private static final String KEYWORD = "AGTAvailWork";
   private static final String TYPE = "C";
   private static final int NUM_SEGMENTS = 0;

   public AvailWork()
   {
      super(KEYWORD, TYPE, NUM_SEGMENTS);
   }

   public AvailWork(byte[] rawMessage)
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
   public void unmarshal()
   {
      // Only the base decoding runs; this class reads no segment values of its own.
      super.unmarshal();
   }

   @Override
   public boolean accept(IAvayaPCVisitor operation)
   {
      return operation.handle(this);
   }
}
