/*
 * Represents the cancel-search command, type "C", which has no segment values. marshal runs only
 * the base marshal step and then finaliseMarshalling. The byte-array constructor hands a received
 * message to the base class to decode.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.cancelSearch;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class CancelSearch extends AbstractAvayaPCMessage
{
   private static final String KEYWORD = "AGTCancelSearch";
   private static final String TYPE = "C";
   private static final int NUM_SEGMENTS = 0;


   public CancelSearch()
   {
      super(KEYWORD, TYPE, NUM_SEGMENTS);
   }

   public CancelSearch(byte[] rawMessage)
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
      // Java picks the handle overload from the static type of this, so the visitor receives its
      // CancelSearch-specific method.
      return operation.handle(this);
   }
}
