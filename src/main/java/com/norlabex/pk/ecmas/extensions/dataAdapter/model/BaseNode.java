/*
 * Shared base for data-flow nodes. It tracks which incoming mappings are still pending, keeps the
 * outgoing mappings, an instance value and the condition-parameter values, and can evaluate an
 * optional script condition over them. Callers register inputs with registerInput and clear them
 * with satisifyInput, and inputsSatisfied holds once none are pending. checkCondition builds a
 * script function whose parameters are the condition parameter names followed by the subclass's
 * field names, calls it through the data adapter and caches the boolean result. When the kernel
 * session has debugging on, per-input flags and a string snapshot of field values are also kept.
 */
package com.norlabex.pk.ecmas.extensions.dataAdapter.model;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.InExecutionScope;
import com.norlabex.pk.ecmas.extensions.dataAdapter.GTDataAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class BaseNode implements IDataNodeModel {
   private final int ID;
   private final int sector;
   /**
    * Starts true and changes only through setCanExecute.
    */
   private boolean canExecute;
   protected boolean conditionOutcome;
   /**
    * Tells a false outcome apart from "not yet checked", so that getConditionOutcome can return
    * null before the first check.
    */
   protected boolean conditionEvaluated;
   private String condition;
   /**
    * Subclass setField methods send these names to parameterFieldValues instead of their own
    * fields.
    */
   protected List conditionParameterNames;
   private final Map<String, ESValue> parameterFieldValues;
   private ESValue instance;
   /**
    * Created only if debugging is on at construction; otherwise it stays null and only the
    * debugging branches touch it.
    */
   protected Map satisfiedInputs;
   private final List<DataMappingModel> outputs;
   protected IEcmascriptInterpreter evaluator;
   /**
    * Field name to printable value, filled by storeStateData; created only when debugging is on at
    * construction.
    */
   private Map stateData;
   /**
    * Pending incoming mappings; as a set, registering the same mapping twice still needs only one
    * satisifyInput to clear it.
    */
   private final HashSet<DataMappingModel> unsatisfiedInputSet;

   public BaseNode(int ID, int sector, IEcmascriptInterpreter evaluator, String condition, FieldDefinition[] conditionParameters) {
      this.ID = ID;
      this.sector = sector;
      this.evaluator = evaluator;
      this.condition = condition;
      this.canExecute = true;
      this.conditionOutcome = false;
      this.conditionEvaluated = false;
      this.outputs = new LinkedList<>();
      this.unsatisfiedInputSet = new HashSet<>();
      this.parameterFieldValues = new HashMap<>();
      // debugging() is called just below, so the evaluator must already work as a GtEvaluator with
      // a kernel session when a node is built.
      this.setUpConditionParameterNames(conditionParameters);
      if (this.debugging()) {
         this.satisfiedInputs = new Hashtable();
         this.stateData = new HashMap();
      }

   }

   public int getID() {
      return this.ID;
   }

   public int getSector() {
      return this.sector;
   }

   public void setEvaluator(IEcmascriptInterpreter evaluator) {
      this.evaluator = evaluator;
   }

   /**
    * Throws ClassCastException if the evaluator is not a GtEvaluator.
    */
   public GtEvaluator getGtEvaluator() {
      return (GtEvaluator)this.evaluator;
   }

   public boolean inputsSatisfied() {
      return this.unsatisfiedInputSet.isEmpty();
   }

   public String getCondition() {
      return this.condition;
   }

   /**
    * A null array gives an immutable empty list; otherwise the names keep array order, which fixes
    * the leading argument positions in checkCondition.
    */
   private void setUpConditionParameterNames(FieldDefinition[] conditionParameters) {
      if (conditionParameters == null) {
         this.conditionParameterNames = Collections.EMPTY_LIST;
      } else {
         this.conditionParameterNames = new ArrayList(conditionParameters.length);

         for(int i = 0; i < conditionParameters.length; ++i) {
            this.conditionParameterNames.add(conditionParameters[i].getName());
         }
      }

   }

   /**
    * Returns null for a name never set; checkCondition passes that on as undefined.
    */
   public ESValue getConditionParameterField(String fieldName) throws EcmaScriptException {
      return this.parameterFieldValues.get(fieldName);
   }

   public void setConditiontParameterField(String fieldName, ESValue value) throws EcmaScriptException {
      this.parameterFieldValues.put(fieldName, value);
   }

   /**
    * Example: condition parameters a and b with field names [".instance"] give parameters [a, b,
    * instance] and arguments [a's value or undefined, b's value or undefined,
    * getField(".instance") or undefined]. The outcome is stored in conditionOutcome and
    * conditionEvaluated is set on every path.
    */
   public boolean checkCondition(GTDataAdapter dataAdapter) {
      try {
         // A null or empty condition always passes.
         if (this.condition != null && this.condition.length() != 0) {
            final int conditionParameterCount = this.conditionParameterNames.size();
            final List fieldNames = this.getFieldNames();
            final int fieldCount = fieldNames.size();
            // Both arrays share one index: parameter names first, then fields, so each name lines
            // up with its value.
            final ESValue[] arguments = new ESValue[conditionParameterCount + fieldCount];
            String[] parameters = new String[conditionParameterCount + fieldCount];

            int i;
            String fieldName;
            for(i = 0; i < conditionParameterCount; ++i) {
               parameters[i] = (String)this.conditionParameterNames.get(i);
               ESValue parameterValue = this.getConditionParameterField(parameters[i]);
               arguments[i] = parameterValue != null ? parameterValue : ESUndefined.theUndefined;
            }

            for(i = 0; i < fieldCount; ++i) {
               fieldName = (String)fieldNames.get(i);
               ESValue fieldValue = this.getField(fieldName);
               arguments[conditionParameterCount + i] = fieldValue != null ? fieldValue : ESUndefined.theUndefined;
               // special fields are passed to the condition without their leading dot
               if (fieldName.equals(".instance")) {
                  fieldName = "instance";
               } else if (fieldName.equals(".result")) {
                  fieldName = "result";
               } else if (fieldName.equals(".sourceList")) {
                  fieldName = "sourceList";
               } else if (fieldName.equals(".destinationList")) {
                  fieldName = "destinationList";
               } else if (fieldName.equals(".startIndex")) {
                  fieldName = "startIndex";
               } else if (fieldName.equals(".stopIndex")) {
                  fieldName = "stopIndex";
               } else if (fieldName.equals(".step")) {
                  fieldName = "step";
               }

               parameters[conditionParameterCount + i] = fieldName;
            }

            // Prepending return makes the condition a single expression; for example, "a > 1"
            // becomes "return a > 1".
            String functionBody = "return " + this.condition;
            final ESObject function = ((GtEvaluator)dataAdapter.getGtEvaluator()).parseFunction(functionBody, parameters, dataAdapter.getESClassName());
            // The call runs inside InExecutionScope with the data adapter as the this object of
            // the function.
            ESValue result = InExecutionScope.execute(dataAdapter.getGtEvaluator(), dataAdapter, new InExecutionScope.Function() {
               public ESValue execAndReturn() throws EcmaScriptException {
                  return function.callFunction(dataAdapter, arguments);
               }
            });
            this.conditionOutcome = result.booleanValue();
         } else {
            this.conditionOutcome = true;
         }
      } catch (EcmaScriptException ese) {
         this.conditionOutcome = false;
         ese.printStackTrace();
      }

      this.conditionEvaluated = true;
      return this.conditionOutcome;
   }

   public void registerOutput(DataMappingModel mapping) {
      this.outputs.add(mapping);
   }

   /**
    * Returns the destination field names of inputs flagged as satisfied. It is empty when
    * debugging is off, and its order follows the Hashtable's iteration.
    */
   public List getSatisfiedInputs() {
      LinkedList satisfiedFields = new LinkedList();
      if (this.debugging()) {
         Iterator keyIterator = this.satisfiedInputs.keySet().iterator();

         while(keyIterator.hasNext()) {
            DataMappingModel mapping = (DataMappingModel)keyIterator.next();
            String destinationField = mapping.getDestinationField();
            if ((Boolean)this.satisfiedInputs.get(mapping)) {
               satisfiedFields.add(destinationField);
            }
         }
      }

      return satisfiedFields;
   }

   public List<DataMappingModel> getOutputs() {
      return this.outputs;
   }

   /**
    * Records each field as a string; a null value or a failed read is stored as the text "null".
    * It needs stateData, so it only works if debugging was on at construction.
    */
   public void storeStateData() {
      Iterator it = this.getFieldNames().iterator();

      while(it.hasNext()) {
         String fieldName = (String)it.next();

         ESValue value;
         try {
            value = this.getField(fieldName);
         } catch (EcmaScriptException e) {
            value = null;
         }

         this.stateData.put(fieldName, value != null ? value.toString() : "null");
      }

   }

   /**
    * Gives null before any checkCondition call, else "true" or "false".
    */
   public String getConditionOutcome() {
      return this.conditionEvaluated ? (new Boolean(this.conditionOutcome)).toString() : null;
   }

   /**
    * Names of the node's readable fields; their order sets the argument order after the condition
    * parameters in checkCondition.
    */
   protected abstract List getFieldNames();

   protected boolean debugging() {
      return this.getGtEvaluator().getKernelSession().debugEnabled();
   }

   public Map getStateData() {
      return this.stateData;
   }

   /**
    * Adds the mapping as pending and, when debugging, flags it as not yet satisfied.
    */
   public void registerInput(DataMappingModel mapping) {
      this.unsatisfiedInputSet.add(mapping);
      if (this.debugging()) {
         this.satisfiedInputs.put(mapping, Boolean.FALSE);
      }

   }

   /**
    * Removing an unknown mapping has no effect on the pending set.
    */
   public void satisifyInput(DataMappingModel mapping) {
      this.unsatisfiedInputSet.remove(mapping);
      if (this.debugging()) {
         this.satisfiedInputs.put(mapping, Boolean.TRUE);
      }

   }

   public void setInstance(ESValue value) {
      this.instance = value;
   }

   public ESValue getInstance() {
      return this.instance;
   }

   public String toString() {
      return "BasicNode [ID=" + this.getID() + "]";
   }

   public boolean canExecute() {
      return this.canExecute;
   }

   public void setCanExecute(boolean canExecute) {
      this.canExecute = canExecute;
   }
}
