/*
 * Builds a new instance of the escape procedures object definition, found under a fixed qualified
 * name. It looks up the definition's session type in the given evaluator and runs that type's
 * constructor. Every failure path logs an error and returns null, so callers must handle null.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;

public class EscapeProceduresObject
{
	public static ObjectDefinitionPrototype getObject(GtEvaluator eval)
	{
      ObjectDefinition escapeDef = (ObjectDefinition)Locator.getInstance().findQualifiedObject("Resources.DialogueResources.EscapeProcedures");
      
      try
      {
         ESValue val = eval.lookupSessionType(escapeDef);

         // The value is null when the evaluator holds no session type for this definition.
         if (val == null)
         {
            ShipsLog.out.asError("Cannot find escape procedures object.");
            return null;
         }
         if (!(val instanceof ObjectDefinitionConstructor))
         {
            ShipsLog.out.asError("Don't know how to deal with escape procedures object.");
            return null;
         }
         
         ObjectDefinitionConstructor constr = (ObjectDefinitionConstructor)val;
         // The cast assumes doConstruct yields an ObjectDefinitionPrototype.
         return (ObjectDefinitionPrototype)constr.doConstruct();
      }
      catch (EcmaScriptException ee)
      {
         ShipsLog.out.asError(ee);
         return null;
      }
	}
}
