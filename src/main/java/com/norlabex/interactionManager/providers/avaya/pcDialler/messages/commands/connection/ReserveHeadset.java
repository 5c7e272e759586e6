/*
 * Builds the headset-reserve command, type "C", which carries a single segment holding the headset
 * id given to the constructor. marshal writes that one value between the base marshal step and
 * finalisation. The raw-bytes constructor leaves decoding to the base class.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class ReserveHeadset extends AbstractAvayaPCMessage
{
   private static final String KEYWORD = "AGTReserveHeadset";
   private static final String TYPE = "C";
   private static final int NUM_SEGMENTS = 1;

   /**
    * Stays null when the instance is built from a byte array, since only the String constructor
    * assigns it.
    */
   private String headsetId = null;

   public ReserveHeadset(String headsetId)
   {
      super(KEYWORD, TYPE, NUM_SEGMENTS);
      this.headsetId = headsetId;
   }

   public ReserveHeadset(byte[] rawMessage)
   {
      super(rawMessage);
   }

   @Override
   public void marshal()
   {
      super.marshal();

      this.addSegmentFieldValue(this.headsetId);

      this.finaliseMarshalling();
   }

   @Override
   public boolean accept(IAvayaPCVisitor operation)
   {
      return operation.handle(this);
   }
}
