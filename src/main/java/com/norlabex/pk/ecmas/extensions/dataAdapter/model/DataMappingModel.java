/*
 * Describes one edge of the data flow: a source field name, the destination node and field, an
 * optional flag and an optional script condition. checkCondition compiles the condition as a
 * function body with parameters value and source, calls it with the data adapter as this, and
 * records the boolean so getConditionOutcome can report it. Unlike node conditions, no return is
 * prepended, so the condition text must return a value itself.
 */
package com.norlabex.pk.ecmas.extensions.dataAdapter.model;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.InExecutionScope;
import com.norlabex.pk.ecmas.extensions.dataAdapter.GTDataAdapter;

public class DataMappingModel {
   /**
    * Positional names: checkCondition builds its arguments in this same order.
    */
   private static final String[] VALUE_SOURCE_PARAMETERS = new String[]{"value", "source"};
   private String sourceField;
   private IDataNodeModel destination;
   private String destinationField;
   private String condition;
   private boolean conditionOutcome;
   private boolean conditionEvaluated;
   private boolean optional;

   public DataMappingModel(String sourceField, IDataNodeModel destination, String destinationField, String condition, boolean optional) {
      this.setSourceField(sourceField);
      this.setDestination(destination);
      this.setDestinationField(destinationField);
      this.setCondition(condition);
      this.setOptional(optional);
      this.conditionOutcome = false;
      this.conditionEvaluated = false;
   }

   public String getSourceField() {
      return this.sourceField;
   }

   public String getCondition() {
      return this.condition;
   }

   /**
    * Null until checkCondition has run, then "true" or "false".
    */
   public String getConditionOutcome() {
      return this.conditionEvaluated ? (new Boolean(this.conditionOutcome)).toString() : null;
   }

   /**
    * Null value or source arrives as undefined; for example, the condition "return value != null;"
    * with a null value yields false.
    */
   public boolean checkCondition(final GTDataAdapter dataAdapter, ESValue value, ESValue source) {
      if (this.condition != null && this.condition.length() != 0) {
         final ESValue[] arguments = new ESValue[]{this.nullToUndefined(value), this.nullToUndefined(source)};

         try {
            final ESObject functionObject = ((GtEvaluator)dataAdapter.getGtEvaluator()).parseFunction(this.condition, VALUE_SOURCE_PARAMETERS, dataAdapter.getESClassName());
            ESValue result = InExecutionScope.execute(dataAdapter.getGtEvaluator(), dataAdapter, new InExecutionScope.Function() {
               public ESValue execAndReturn() throws EcmaScriptException {
                  return functionObject.callFunction(dataAdapter, arguments);
               }
            });
            this.conditionOutcome = result.booleanValue();
         } catch (EcmaScriptException ese) {
            System.out.println(ese);
            this.conditionOutcome = false;
         }
      } else {
         // A null or empty condition always passes.
         this.conditionOutcome = true;
      }

      this.conditionEvaluated = true;
      return this.conditionOutcome;
   }

   private ESValue nullToUndefined(ESValue source) {
      return source == null ? ESUndefined.theUndefined : source;
   }

   public void setSourceField(String sourceField) {
      this.sourceField = sourceField;
   }

   public void setCondition(String condition) {
      this.condition = condition;
   }

   public void setOptional(boolean optional) {
      this.optional = optional;
   }

   public boolean getOptional() {
      return this.optional;
   }

   public IDataNodeModel getDestination() {
      return this.destination;
   }

   public void setDestination(IDataNodeModel destination) {
      this.destination = destination;
   }

   public String getDestinationField() {
      return this.destinationField;
   }

   public void setDestinationField(String destinationField) {
      this.destinationField = destinationField;
   }
}
