/*
 * Builds the logon command, type "C", which carries three segment values: agent name, password and
 * API version. The three-argument constructor stores these values, and marshal writes them between
 * the base marshal step and finalisation. The byte-array constructor hands a received message to
 * the base class.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class Logon extends AbstractAvayaPCMessage
{
   private static final String KEYWORD = "AGTLogon";
   private static final String TYPE = "C";
   private static final int NUM_SEGMENTS = 3;

   /**
    * These three fields are set only by the three-argument constructor; an instance built from raw
    * bytes leaves them null.
    */
   private String agentName;
   private String password;
   private String apiVersion;


   public Logon(String agentName, String agentPassword, String apiVersion)
   {
      super(KEYWORD, TYPE, NUM_SEGMENTS);
      this.agentName = agentName;
      this.password = agentPassword;
      this.apiVersion = apiVersion;
   }

   public Logon(byte[] rawMessage)
   {
      super(rawMessage);
   }

   @Override
   public void marshal()
   {
      super.marshal();

      // The order of these calls sets the segment order of name, password, then version, and the
      // three calls match NUM_SEGMENTS of 3.
      this.addSegmentFieldValue(this.agentName);
      this.addSegmentFieldValue(this.password);
      this.addSegmentFieldValue(this.apiVersion);

      this.finaliseMarshalling();
   }

   @Override
   public boolean accept(IAvayaPCVisitor operation)
   {
      return operation.handle(this);
   }
}
