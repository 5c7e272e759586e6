/*
 * Builds the set-unit command, type "C", with one segment holding the unit id. marshal writes it
 * between the base step and finalisation.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class SetUnit extends AbstractAvayaPCMessage
{
   private static final String KEYWORD = "AGTSetUnit";
   private static final String TYPE = "C";
   private static final int NUM_SEGMENTS = 1;
   private String unitId;

   /**
    * The argument, named userId, is stored as unitId and becomes the single segment value.
    */
   public SetUnit(String userId)
   {
      super(KEYWORD, TYPE, NUM_SEGMENTS);
      this.unitId = userId;
   }

   public SetUnit(byte[] rawMessage)
   {
      super(rawMessage);
   }

   @Override
   public void marshal()
   {
      super.marshal();
      this.addSegmentFieldValue(this.unitId);
      this.finaliseMarshalling();
   }

   @Override
   public boolean accept(IAvayaPCVisitor operation)
   {
      return operation.handle(this);
   }
}
