/*
 * Applies a web platform configuration to a process when its navigation node is entered. On entry
 * it initialises data flows and logs the node. It then reads the target process from the hidden
 * .targetProcess field, builds a configuration prototype from the node's configuration definition,
 * and applies it to that target. A script-layer failure is logged on the session and rethrown as
 * an exception built by ExceptionService.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.WebPlatformConfigurationNode;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.client.WebPlatformConfigurationDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.client.WebPlatformConfigurationDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

public class WebPlatformConfigurationNodeReference extends ExecutableReference
{   
   
   private static final long serialVersionUID = 5234044481562682758L;

   public WebPlatformConfigurationNodeReference(WebPlatformConfigurationNode wpcNode, IEcmascriptProcess ownerProcess,
         IEcmascriptInterpreter interpreter)
   {
      super(wpcNode, ownerProcess, interpreter);
   }

   public void enteringTree(boolean enterStartNode) throws SecurityViolationException
   {
      ShipsLog.out.asTrace("CR003", getName(), "Attempting to call enteringTree for WebPlatformConfigurationNode[{0}]");

      // Runs before the .targetProcess lookup below, which reads a data flow value.
      initialiseDataFlows();
      logNodeIn();

      try
      {
         //
         // We need to find the targetProcess data flow value, which is
         // stored as a hidden field.
         //
         ESValue value = getFieldValue(".targetProcess");
         // Any other value, including a missing field, skips the configuration without an error.
         if (value instanceof ProcessDefinitionPrototype)
         {
            ProcessDefinitionPrototype targetProcess = (ProcessDefinitionPrototype) value;
            WebPlatformConfigurationDefinitionPrototype platformConfiguration = getPrototype();
            // This is null when the session type lookup does not yield a configuration
            // constructor, and nothing is applied then.
            if (platformConfiguration != null)
            {
               platformConfiguration.applyTo(targetProcess);
            }
         }
      }
      catch (EcmaScriptException esException)
      {
         session.logEcmaException(esException);
         throw ExceptionService.createException("Exception", "Exception when entering '" + getName() + "'", getGtEvaluator(),
               esException);
      }
   }

   private WebPlatformConfigurationDefinitionPrototype getPrototype() throws EcmaScriptException
   {
      WebPlatformConfigurationNode wpcNode = (WebPlatformConfigurationNode)getNavNode();
      TypeDefinition typeDefinition = wpcNode.getWebPlatformConfigurationDefinitionReference().getWebPlatformConfigurationDefinition();
      // This is the session's script object for the definition; only a
      // WebPlatformConfigurationDefinitionConstructor can build the prototype.
      ESObject instance = (ESObject)getGtEvaluator().lookupSessionType(typeDefinition);
      if (instance instanceof WebPlatformConfigurationDefinitionConstructor)
      {
         WebPlatformConfigurationDefinitionConstructor constructor = (WebPlatformConfigurationDefinitionConstructor) instance;
         // The constructed object is cast to the prototype type that applyTo is called on.
         return (WebPlatformConfigurationDefinitionPrototype) constructor.doConstruct();
      }
      else
         return null;
   }
}
