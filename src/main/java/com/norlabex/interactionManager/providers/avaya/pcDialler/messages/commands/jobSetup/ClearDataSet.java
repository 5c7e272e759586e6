/*
 * Builds the clear-data-set command, type "C", with one segment holding the list type passed to
 * the constructor. marshal writes that value between the base marshal step and
 * finaliseMarshalling. unmarshal only runs the base decoding, so no reply values are kept here.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class ClearDataSet extends AbstractAvayaPCMessage
{
   private static final String KEYWORD = "AGTClearDataSet";
   private static final String TYPE = "C";
   private static final int NUM_SEGMENTS = 1;
   /**
    * Set only by the String constructor; it stays null on an instance built from raw bytes.
    */
   private String listType;

   public ClearDataSet(String listType)
   {
      super(KEYWORD, TYPE, NUM_SEGMENTS);
      this.listType = listType;
   }

   public ClearDataSet(byte[] rawMessage)
   {
      super(rawMessage);
   }

   @Override
   public void marshal()
   {
      super.marshal();
      this.addSegmentFieldValue(this.listType);
      this.finaliseMarshalling();
   }

   @Override
   public void unmarshal()
   {
      super.unmarshal();
   }

   @Override
   public boolean accept(IAvayaPCVisitor operation)
   {
      return operation.handle(this);
   }

}
