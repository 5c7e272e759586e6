/*
 * A node that merges several incoming mappings into one instance. It counts satisifyInput calls
 * and reports its inputs satisfied once the count equals the expected number given at
 * construction. The first instance written, through setInstance or the .instance field, is kept;
 * later writes are dropped unless the current instance is null or the no-value marker. Only
 * .instance can be read or written; other names read as null, and writes to them are ignored.
 */
package com.norlabex.pk.ecmas.extensions.dataAdapter.model;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.kdi.ESNoValue;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class JoinNode extends BaseNode {
   private int expectedInputsCount;
   private int satisfiedInputsCount;

   public JoinNode(int ID, int sector, IEcmascriptInterpreter evaluator, int expectedInputsCount, String condition, FieldDefinition[] conditionParameters) {
      super(ID, sector, evaluator, condition, conditionParameters);
      this.expectedInputsCount = expectedInputsCount;
      this.satisfiedInputsCount = 0;
   }

   public void execute() throws EcmaScriptException {
      if (this.debugging()) {
         this.storeStateData();
      }

   }

   public List getSatisfiedInputs() {
      List satisfiedFields = new LinkedList();
      satisfiedFields.add(".instance");
      return satisfiedFields;
   }

   protected List getFieldNames() {
      List fieldNames = new ArrayList(1);
      fieldNames.add(".instance");
      return fieldNames;
   }

   public void satisifyInput(DataMappingModel mapping) {
      // Every call counts, even a repeat for the same mapping, and nothing here resets the count.
      ++this.satisfiedInputsCount;
   }

   public boolean inputsSatisfied() {
      // Exact equality: with an expected count of 2, two calls give true and a third gives false.
      return this.satisfiedInputsCount == this.expectedInputsCount;
   }

   public void setInstance(ESValue value) {
      ESValue currentInstance = this.getInstance();
      if (currentInstance == null || currentInstance == ESNoValue.theNoValue) {
         super.setInstance(value);
      }

   }

   public void setField(String fieldName, ESValue value) throws EcmaScriptException {
      // Comparing the hash first is a cheap filter before the full string check.
      if (fieldName.hashCode() == SpecialFields.RECORD_INSTANCE_HASH && fieldName.equals(".instance")) {
         this.setInstance(value);
      }
   }

   public ESValue getField(String fieldName) throws EcmaScriptException {
      if (fieldName.hashCode() == SpecialFields.RECORD_INSTANCE_HASH && fieldName.equals(".instance")) {
         return this.getInstance();
      }
      return null;
   }
}
