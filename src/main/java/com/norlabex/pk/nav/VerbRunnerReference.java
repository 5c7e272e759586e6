/*
 * Runs a verb runner node as a child process. It does not instantiate the verb's own definition;
 * it instantiates the process named by the verbInvocation.processPath system property, wraps it
 * together with the verb runner, and installs the wrapper as this reference's process.
 * pushResultMap later copies each entry of the wrapper's resultMap property onto a given process.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESNull;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.VerbRunner;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.VerbInvokerWrapper;
import com.norlabex.pk.ecmas.extensions.util.MapUtil;
import com.norlabex.systemProperties.SystemProperties;

import java.util.Enumeration;

public class VerbRunnerReference extends ChildReference
{
   private static final long serialVersionUID = 1295744797182732291L;
   /**
    * Definition resolved from the verbInvocation.processPath property. It stays null when that
    * path does not resolve to a ProcessDefinition, and both getters then return null.
    */
   private ProcessDefinition processDefinition;

   /**
    * Wrapper that becomes this reference's process; pushResultMap reads its resultMap property.
    */
   private VerbInvokerWrapper verbInvokerProcess;
      
   /**
    * parentProcess must be non-null, because it supplies the scoping type, data zone and locale.
    */
   public VerbRunnerReference(VerbRunner verbRunner, IEcmascriptProcess parentProcess,
            IEcmascriptInterpreter interpreter) throws EcmaScriptException
   {
      super(verbRunner, parentProcess, interpreter);

      verbInvokerProcess = loadVerbInvokerProcess(verbRunner, parentProcess, interpreter);

      // Scope the entity interface to the parent process type.
      verbRunner.getEntityInterface().setScopingType(parentProcess.getTypeDefinition());
      
      verbInvokerProcess.setDataZonePrototype(parentProcess.getDataZonePrototype());
      verbInvokerProcess.setLocale(parentProcess.getLocale());

      // The wrapper is installed last, after its data zone and locale have been copied from the
      // parent.
      this.setProcess(verbInvokerProcess);
   }

   private VerbInvokerWrapper loadVerbInvokerProcess(
         VerbRunner verbRunner, IEcmascriptProcess parentProcess,
         IEcmascriptInterpreter interpreter) throws EcmaScriptException
   {
      ProcessDefinitionPrototype process = null;

      // The same invoker process path serves every verb runner; the verb runner itself only
      // reaches the wrapper.
      String invokerProcess = SystemProperties.getValue("verbInvocation.processPath");
      
      TypeDefinition typeDefinition = Locator.getInstance()
            .findQualifiedTypeDefinition(invokerProcess);
      // Any other type, or no match, leaves process null, so the wrapper is then built around
      // null.
      if (typeDefinition != null && typeDefinition instanceof ProcessDefinition)
      {
         processDefinition = ( ProcessDefinition ) typeDefinition;
         process = (ProcessDefinitionPrototype )instantiateProcess(verbRunner, parentProcess,
            (GtEvaluator)interpreter, (ProcessDefinition) typeDefinition);
         process.setLocale(parentProcess.getLocale());
      }

      return new VerbInvokerWrapper(process, verbRunner);
   }
   
   public ProcessDefinition getProcessDefinition()
   {
      return processDefinition;
   }
   
   protected ProcessDefinition getProcessDefinitionFromReference()
   {
      return processDefinition;
   }


   protected void pushResultMap( IEcmascriptProcess fromProcess )
         throws EcmaScriptException
   {
      ESValue resultMapProperty = verbInvokerProcess.getProperty("resultMap", "resultMap".hashCode());
      // Both undefined and null mean there is no result map; any other value is cast to
      // ObjectDefinitionPrototype.
      if (resultMapProperty != ESUndefined.theUndefined &&
          resultMapProperty != ESNull.theNull)
      {
         putResultsOnFromProcess(fromProcess, (ObjectDefinitionPrototype)resultMapProperty);
      }
      else
      {
         ShipsLog.out.asWarning(
               "No result map on verb invoker, results will not be passed through");
      }
   }
   
   private void putResultsOnFromProcess(IEcmascriptProcess fromProcess, ObjectDefinitionPrototype map)
         throws EcmaScriptException
   {
      // Each key of the map becomes a property of the same name on fromProcess, replacing any
      // existing value. An empty map changes nothing.
      for (Enumeration keyIterator = MapUtil.callKeys(map); keyIterator
            .hasMoreElements();)
      {
         String name = (String) keyIterator.nextElement();
         ESValue value = MapUtil.callGet(map, name);
         fromProcess.putProperty(name, value, name.hashCode());
      }
   }
   
   protected boolean checkSecurity()
   {
      // Security is not checked for verb runners.
      return false;
   }
}
