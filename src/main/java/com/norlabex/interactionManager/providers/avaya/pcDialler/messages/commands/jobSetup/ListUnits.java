/*
 * Sends the unit-list request, type "C", with no segments, and decodes the reply into a list of
 * unit ids. After the base decoding, unmarshal reads the unit ids only for a data message. It
 * takes a single segment value and splits it on the data field separator.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListUnits extends AbstractAvayaPCMessage
{
   private static final String KEYWORD = "AGTListUnits";
   private static final String TYPE = "C";
   private static final int NUM_SEGMENTS = 0;

   /**
    * Holds an empty mutable list until a data message is unmarshalled; after that it holds the
    * fixed-size list built by Arrays.asList.
    */
   private List<String> unitIds = new ArrayList<String>();

   public ListUnits()
   {
      super(KEYWORD, TYPE, NUM_SEGMENTS);
   }

   public ListUnits(byte[] rawMessage)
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
      super.unmarshal();
      // Non-data replies leave unitIds as the initial empty list.
      if (this.isDataMessage())
      {
         this.unpackUnitFields();
      }
   }

   public List<String> getUnitIds()
   {
      return this.unitIds;
   }

   private void unpackUnitFields()
   {
      String rawUnitIds = this.getNextSegmentFieldValue();

      // String.split treats the separator as a regular expression and drops trailing empty
      // strings; with a comma separator, "A,B," would give the two ids A and B.
      this.unitIds = Arrays.asList(rawUnitIds.split(this.getDataFieldSeparator()));
   }

   @Override
   public boolean accept(IAvayaPCVisitor operation)
   {
      return operation.handle(this);
   }
}
