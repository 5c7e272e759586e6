/*
 * Builds the set-data-field command, type "C", carrying two segments: a list type and a field
 * name. marshal writes them in that order between the base marshal step and finalisation. The
 * getters return the values passed to the two-argument constructor.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class SetDataField extends AbstractAvayaPCMessage
{
   private static final String KEYWORD = "AGTSetDataField";
   private static final String TYPE = "C";
   private static final int NUM_SEGMENTS = 2;
   /**
    * Both fields are assigned only by the two-argument constructor, so on an instance built from
    * raw bytes they and their getters return null.
    */
   private String listType;
   private String fieldName;

   public SetDataField(String listType, String fieldName)
   {
      super(KEYWORD, TYPE, NUM_SEGMENTS);
      this.listType = listType;
      this.fieldName = fieldName;
   }

   public SetDataField(byte[] rawMessage)
   {
      super(rawMessage);
   }

   @Override
   public void marshal()
   {
      super.marshal();
      // List type is written before field name; the two calls match NUM_SEGMENTS of 2.
      this.addSegmentFieldValue(this.listType);
      this.addSegmentFieldValue(this.fieldName);
      this.finaliseMarshalling();
   }

   public String getListType()
   {
      return this.listType;
   }

   public String getFieldName()
   {
      return this.fieldName;
   }

   @Override
   public boolean accept(IAvayaPCVisitor operation)
   {
      return operation.handle(this);
   }
}
