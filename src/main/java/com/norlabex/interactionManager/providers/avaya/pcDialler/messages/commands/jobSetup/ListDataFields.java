/*
 * Sends a request that carries one segment, the list type, and decodes the reply into a list of
 * data-field objects. For sending, marshal writes the list type between the base step and
 * finalisation. For a received message, unmarshal first runs the base decoding. Then, only for a
 * data message, it reads segment values until none remain, creating one field object per value.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AvayaPCDataField;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

import java.util.ArrayList;
import java.util.List;

public class ListDataFields extends AbstractAvayaPCMessage
{
   private static final String KEYWORD = "AGTListDataFields";
   private static final String TYPE = "C";
   private static final int NUM_SEGMENTS = 1;
   private String listType;
   /**
    * Starts empty and is only filled by unmarshalDataFields, so it stays empty for a request being
    * sent or for a reply that is not a data message.
    */
   private List<AvayaPCDataField> dataFieldList = new ArrayList<AvayaPCDataField>();

   public ListDataFields(String listType)
   {
      super(KEYWORD, TYPE, NUM_SEGMENTS);
      this.listType = listType;
   }

   public ListDataFields(byte[] rawMessage)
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
      // Skipping this check would read fields from non-data replies; here only data messages add
      // entries.
      if (this.isDataMessage())
      {
         this.unmarshalDataFields();
      }
   }

   public List<AvayaPCDataField> getDataFieldList()
   {
      // Returns the internal list itself rather than a copy, so callers share and can change this
      // instance's contents.
      return this.dataFieldList;
   }

   private void unmarshalDataFields()
   {
      // Every remaining value is added, and a null value ends the loop. Each becomes a field
      // object created with Boolean.FALSE.
      String dataField = this.getNextSegmentFieldValue();

      // For example, remaining values "NAME" and "PHONE" followed by null give two field objects,
      // in that order.
      while (dataField != null)
      {
         this.dataFieldList.add(this.createDataFieldObj(dataField, Boolean.FALSE));
         dataField = this.getNextSegmentFieldValue();
      }
   }

   @Override
   public boolean accept(IAvayaPCVisitor operation)
   {
      return operation.handle(this);
   }
}
