/*
 * A node whose only value comes from evaluating a fixed script text. execute runs the function's
 * text against the evaluator's current this object and keeps the result, which getField returns
 * for any name. The instance is undefined, and the only listed field is .result, so a condition
 * sees the value as result. Writes are accepted only for condition parameter names.
 */
package com.norlabex.pk.ecmas.extensions.dataAdapter.model;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.JavascriptFunction;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

import java.util.ArrayList;
import java.util.List;

public class ConstantNode extends BaseNode {
   private final JavascriptFunction function;
   private ESValue result;

   public ConstantNode(int ID, IEcmascriptInterpreter evaluator, JavascriptFunction function, int sector, String condition, FieldDefinition[] conditionParameters) {
      super(ID, sector, evaluator, condition, conditionParameters);
      this.setInstance(ESUndefined.theUndefined);
      this.function = function;
   }

   /**
    * The name is ignored; the result is null until execute has run.
    */
   public ESValue getField(String fieldName) throws EcmaScriptException {
      return this.result;
   }

   public void setField(String fieldName, ESValue value) throws EcmaScriptException {
      if (this.conditionParameterNames.contains(fieldName)) {
         this.setConditiontParameterField(fieldName, value);
      } else {
         // Any name that is not a condition parameter is rejected with a script exception.
         throw new EcmaScriptException("Programming Error: Constant nodes can never be set.");
      }
   }

   public void execute() throws EcmaScriptException {
      Evaluator evaluator = this.getGtEvaluator();
      ESObject theThis = evaluator.getThisObject();
      this.result = evaluator.evaluate(this.function.getText(), theThis, true);
      if (this.debugging()) {
         this.storeStateData();
      }

   }

   protected List getFieldNames() {
      List names = new ArrayList(1);
      names.add(".result");
      return names;
   }

   public String toString() {
      return "ConstantNode [ID=" + String.valueOf(this.getID()) + "]";
   }
}
