/*
 * Builds the set-notify-key-field command, type "C", with two segments: a list type and a field
 * name. The constructor stores both, and marshal writes them in that order after the base step and
 * before finaliseMarshalling. The byte-array constructor leaves decoding to the base class.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class SetNotifyKeyField extends AbstractAvayaPCMessage
{
   private static final String KEYWORD = "AGTSetNotifyKeyField";
   private static final String TYPE = "C";
   private static final int NUM_SEGMENTS = 2;
   /**
    * Null on instances built from raw bytes, since only the two-argument constructor sets them.
    */
   private String listType;
   private String fieldName;

   public SetNotifyKeyField(String listType, String fieldName)
   {
      super(KEYWORD, TYPE, NUM_SEGMENTS);
      this.listType = listType;
      this.fieldName = fieldName;
   }

   public SetNotifyKeyField(byte[] rawMessage)
   {
      super(rawMessage);
   }

   @Override
   public void marshal()
   {
      super.marshal();
      this.addSegmentFieldValue(this.listType);
      this.addSegmentFieldValue(this.fieldName);
      this.finaliseMarshalling();
   }

   @Override
   public boolean accept(IAvayaPCVisitor operation)
   {
      return operation.handle(this);
   }
}
