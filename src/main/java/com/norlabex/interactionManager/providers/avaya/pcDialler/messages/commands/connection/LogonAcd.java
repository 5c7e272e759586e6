/*
 * Builds the ACD logon command, type "C", with two segment values: an extension and a value stored
 * as pxbId. Both come from the two-argument constructor and are written in marshal between the
 * base step and finaliseMarshalling. Received messages are decoded by the base class through the
 * byte-array constructor.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class LogonAcd extends AbstractAvayaPCMessage
{
   private static final String KEYWORD = "AGTLogonAcd";
   private static final String TYPE = "C";
   private static final int NUM_SEGMENTS = 2;

   /**
    * Both fields stay null on instances built from raw bytes, because only the two-argument
    * constructor assigns them.
    */
   private String extension;
   private String pxbId;

   public LogonAcd(String extension, String pxbId)
   {
      super(KEYWORD, TYPE, NUM_SEGMENTS);
      this.extension = extension;
      this.pxbId = pxbId;
   }

   public LogonAcd(byte[] rawMessage)
   {
      super(rawMessage);
   }

   @Override
   public void marshal()
   {
      super.marshal();

      // The extension is written first and pxbId second; the two calls match NUM_SEGMENTS of 2.
      this.addSegmentFieldValue(this.extension);
      this.addSegmentFieldValue(this.pxbId);

      this.finaliseMarshalling();
   }

   @Override
   public boolean accept(IAvayaPCVisitor operation)
   {
      return operation.handle(this);
   }
}
