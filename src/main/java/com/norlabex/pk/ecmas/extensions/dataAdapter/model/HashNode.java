/*
 * A node that stores any number of named values in a map. setField puts a value under any name
 * except condition parameter names, which go to the parameter store, and getField reads values
 * back, giving null for unknown names. Both the field names and the reported satisfied inputs are
 * the current map keys, copied into new lists. execute does nothing beyond the debug snapshot.
 */
package com.norlabex.pk.ecmas.extensions.dataAdapter.model;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HashNode extends BaseNode {
   private final Map fields = new HashMap();

   public HashNode(int ID, IEcmascriptInterpreter evaluator, int sector, String condition, FieldDefinition[] conditionParameters) {
      super(ID, sector, evaluator, condition, conditionParameters);
   }

   public ESValue getField(String fieldName) throws EcmaScriptException {
      return (ESValue)this.fields.get(fieldName);
   }

   public void execute() {
      if (this.debugging()) {
         this.storeStateData();
      }

   }

   public List getFieldNames() {
      return new LinkedList(this.fields.keySet());
   }

   public List getSatisfiedInputs() {
      return new ArrayList(this.fields.keySet());
   }

   public void setField(String fieldName, ESValue value) throws EcmaScriptException {
      if (this.conditionParameterNames.contains(fieldName)) {
         this.setConditiontParameterField(fieldName, value);
      } else {
         this.fields.put(fieldName, value);
      }

   }

   public String toString() {
      return "HashNode [ID=" + this.getID() + "]";
   }
}
