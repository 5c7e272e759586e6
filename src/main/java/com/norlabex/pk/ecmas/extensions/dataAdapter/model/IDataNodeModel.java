/*
 * Contract for data-flow nodes: identity and sector, an instance value, named fields read and
 * written as script values, incoming mappings that are registered and satisfied until
 * inputsSatisfied holds, outgoing mappings, an execute step, an optional condition with its own
 * parameter values, and debugging views of state and condition outcome.
 */
package com.norlabex.pk.ecmas.extensions.dataAdapter.model;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.dataAdapter.GTDataAdapter;

import java.util.List;
import java.util.Map;

public interface IDataNodeModel {
   int getID();

   int getSector();

   void setEvaluator(IEcmascriptInterpreter evaluator);

   ESValue getInstance();

   void registerOutput(DataMappingModel mapping);

   List<DataMappingModel> getOutputs();

   ESValue getField(String fieldName) throws EcmaScriptException;

   void execute() throws EcmaScriptException;

   Map getStateData();

   String getConditionOutcome();

   void setInstance(ESValue value);

   boolean inputsSatisfied();

   void registerInput(DataMappingModel mapping);

   List getSatisfiedInputs();

   void setField(String fieldName, ESValue value) throws EcmaScriptException;

   void satisifyInput(DataMappingModel mapping);

   void setCanExecute(boolean canExecute);

   boolean canExecute();

   void setConditiontParameterField(String fieldName, ESValue value) throws EcmaScriptException;

   ESValue getConditionParameterField(String fieldName) throws EcmaScriptException;

   /**
    * Returns the condition's outcome and records it for getConditionOutcome.
    */
   boolean checkCondition(GTDataAdapter dataAdapter);
}
