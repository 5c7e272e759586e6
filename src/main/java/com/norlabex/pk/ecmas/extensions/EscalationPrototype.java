/*
 * Exposes an EscalateAction definition to scripts. The built-in methods getIncludes, setIncludes,
 * getExcludes and setExcludes copy target names between the action's TargetSet and GT lists of
 * strings. The secondaryTimeout property reads and writes the action's secondary timeout as a
 * number. The method and getter overrides compare the precomputed hash first and then the exact
 * name, and pass any name they do not handle to TypeDefinitionPrototype. All reads and writes go
 * through getTypeDefinition, so they act on the single escalation this prototype wraps.
 */
package com.norlabex.pk.ecmas.extensions;

import java.util.Arrays;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.EscalateAction;
import com.norlabex.common.bpd.base.ExcludeTarget;
import com.norlabex.common.bpd.base.IncludeTarget;
import com.norlabex.common.bpd.base.JavascriptFunction;
import com.norlabex.common.bpd.base.TargetSet;
import com.norlabex.common.bpd.base.Time;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

public class EscalationPrototype extends TypeDefinitionPrototype {

	private static final long serialVersionUID = -9134788451915570677L;

    public EscalationPrototype(Evaluator evaluator) 
    {
    	super(evaluator);
    }

   /**
    * Used by EscalationConstructor.doConstruct, with the constructor and the new object passed in
    * as the prototype.
    */
   public EscalationPrototype(EscalationConstructor constructor, ESObject prototype, Evaluator evaluator) 
   {
	   super(constructor, prototype, evaluator);
   }

   @Override
   public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] ESargs) throws EcmaScriptException 
   {
       // retVal stays null after a setter, so setIncludes and setExcludes hand Java null back to
       // the interpreter.
       ESValue retVal = null;
       
       // The hash is tested first and the name second, because a different name can share the
       // hash; such a name falls through to the superclass.
       if (hash == EscalateAction.esIMsetExcludesHash) 
       {
           if (functionName.equals("setExcludes")) 
           {
               setExcludes(ESargs);
           } 
           else 
           {
               // We have no idea what to do with this one.
               retVal = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, ESargs);
           }
       } 
       else if (hash == EscalateAction.esIMsetIncludesHash) 
       {
           if (functionName.equals("setIncludes")) 
           {
               setIncludes(ESargs);
           } 
           else 
           {
               // Same as above.
               retVal = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, ESargs);
           }
       } 
       else if (hash == EscalateAction.esIMgetExcludesHash) 
       {
           if (functionName.equals("getExcludes")) 
           {
               retVal = getExcludes();
           } 
           else 
           {
               // Same as above.
               retVal = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, ESargs);
           }
       } 
       else if (hash == EscalateAction.esIMgetIncludesHash) 
       {
           if (functionName.equals("getIncludes")) 
           {
               retVal = getIncludes();
           } 
           else 
           {
               // Same as above.
               retVal = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, ESargs);
           }
       } 
       else 
       {
           // Same as above.
           retVal = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, ESargs);
       }
       
       return retVal;
   }

   /**
    * Gets the excluded targets
    * @return a GTList of the excluded target names
    * @throws EcmaScriptException
    */
   private ESValue getExcludes() throws EcmaScriptException 
   {
       // The cast assumes the wrapped definition is an EscalateAction, as built by
       // EscalationConstructor.initializeConstructor.
       EscalateAction esc = (EscalateAction) this.getTypeDefinition();
       TargetSet ts = esc.getTargetSet();
       // A new list of new strings is built on each call, so editing the returned list does not
       // change the escalation; changes need setExcludes.
       ListDefinitionPrototype list = (ListDefinitionPrototype) ((GtEvaluator) this.getEvaluator()).newGTList();

       // The excludes are stored as the TargetSet's omittings; an empty array gives an empty list.
       ExcludeTarget[] ets = ts.getOmittings();
       
       for (int i = 0; i < ets.length; i++) 
       {
           // Each entry is the text of the target's name, the same text that setExcludes stores
           // through JavascriptFunction.setText.
           list.add(new ESString(ets[i].getTargetName().getText()));
       }
       return list;
   }

   /**
    * gets the targets to include
    * @return a GTList of the included target names
    * @throws EcmaScriptException
    */
   private ESValue getIncludes() throws EcmaScriptException 
   {
       EscalateAction esc = (EscalateAction) this.getTypeDefinition();
       TargetSet ts = esc.getTargetSet();
       ListDefinitionPrototype list = (ListDefinitionPrototype) ((GtEvaluator) this.getEvaluator()).newGTList();
       // The includes are stored under getTargetss, mirroring setIncludes, which writes through
       // setTargetss.
       IncludeTarget[] its = ts.getTargetss();
       
       for (int i = 0; i < its.length; i++) 
       {
           list.add(new ESString(its[i].getTargetName().getText()));
       }
       return list;
   }

   /**
    * sets the targets to include
    * @param arguments a GTList of target names as the first argument
    */
   private void setIncludes(ESValue[] arguments) 
   {
	   // The same message is logged for an argument that is not a list and for each entry that is
	   // not a string.
	   String errorMsg = "setIncludes() in class EscalateAction expects a GTList of Strings";
       EscalateAction esc = (EscalateAction) this.getTypeDefinition();
       // With no arguments at all, nothing is changed and nothing is logged.
       if (arguments.length > 0) 
       {
           if (arguments[0] instanceof ListDefinitionPrototype) 
           {
               ListDefinitionPrototype list = (ListDefinitionPrototype) arguments[0];
               TargetSet ts = esc.getTargetSet();
               // The array is sized to the whole list. A non-string entry is logged and skipped.
               // The string entries are stored after the loop, so an empty list clears the includes.
               IncludeTarget[] includes = new IncludeTarget[list.size()];
               // count is both the next free slot and, after the loop, the number of entries kept.
               int count = 0;
               
               for (int i = 0; i < list.size(); i++) 
               {
                   Object obj = list.getItem(i);
                   
                   if (obj instanceof ESString) 
                   {
                       ESString s_obj = (ESString) obj;
                       // Each name is wrapped as the text of a JavascriptFunction, which is the
                       // form getIncludes reads back with getText.
                       JavascriptFunction jsf = new JavascriptFunction();
                       jsf.setText(s_obj.toString());
                       IncludeTarget inc = new IncludeTarget();
                       inc.setTargetName(jsf);
                       includes[count++] = inc;
                   } 
                   else 
                   {
                       ShipsLog.out.asError(errorMsg);
                   }
               }
               // For the list ["a", 5, "b"], the array has size 3, one error is logged for 5,
               // count ends at 2, and the includes become [a, b].
               ts.setTargetss(Arrays.copyOf(includes, count));
           } 
           else 
           {
               // A first argument that is not a list leaves the existing includes untouched.
               ShipsLog.out.asError(errorMsg);
           }
       }
   }

   /**
    * sets the targets to exclude
    * @param arguments a GTList of target names as the first argument
    */
   private void setExcludes(ESValue[] arguments) 
   {
	   String errorMsg = "setExcludes() in class EscalateAction expects a GTList of Strings";
       // Excludes follow the same flow as includes, only writing to the omittings.
       EscalateAction esc = (EscalateAction) this.getTypeDefinition();
       if (arguments.length > 0) 
       {
           if (arguments[0] instanceof ListDefinitionPrototype) 
           {
               ListDefinitionPrototype list = (ListDefinitionPrototype) arguments[0];
               TargetSet ts = esc.getTargetSet();
               // Same rules as setIncludes: full-size array, non-strings skipped, and an empty
               // list clears the excludes.
               ExcludeTarget[] excludes = new ExcludeTarget[list.size()];
               int count = 0;
               
               for (int i = 0; i < list.size(); i++) 
               {
                   Object obj = list.getItem(i);
                   if (obj instanceof ESString) 
                   {
                       ESString s_obj = (ESString) obj;
                       JavascriptFunction jsf = new JavascriptFunction();
                       jsf.setText(s_obj.toString());
                       ExcludeTarget exc = new ExcludeTarget();
                       exc.setTargetName(jsf);
                       excludes[count++] = exc;
                   } 
                   else 
                   {
                       ShipsLog.out.asError(errorMsg);
                   }
               }
               // Whatever excludes existed before are replaced; for example, ["x"] leaves exactly
               // one exclude.
               ts.setOmittings(Arrays.copyOf(excludes, count));
           } 
           else 
           {
               // A first argument that is not a list leaves the existing excludes untouched.
               ShipsLog.out.asError(errorMsg);
           }
       }
   }

   /**
    * Get properties from this object
    *
    * @param  propertyName Property name
    * @param  hash Hashcode
    * @return Requested property
    * @exception  EcmaScriptException An exception
    */
   @Override
   public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException 
   {
       // secondaryTimeout is read from the escalation; every other property name is looked up
       // by the superclass.
       if (hash == EscalateAction.esIFsecondaryTimeoutHash) 
       {
           // The name is compared as well, because another property name may hash to the same
           // value.
           if (propertyName.equals("secondaryTimeout")) 
           {
        	   return this.getTimeout();
           } 
           else 
           {
               return super.getPropertyIfAvailable(propertyName, hash);
           }
       } 
       else 
       {
           return super.getPropertyIfAvailable(propertyName, hash);
       }
   }
    
   private ESValue getTimeout()
   {
       EscalateAction esc = (EscalateAction) this.getTypeDefinition();
       Time timeout = esc.getSecondaryTimeout();
       
       // A missing Time, or one without a value, reads as script null rather than as a number.
       if (timeout == null || timeout.getValue() == null) 
       {
           return ESNull.theNull;
       }
       // The stored text must be a number, for example "30" gives 30. Other text throws
       // NumberFormatException.
       double tval = Double.parseDouble(timeout.getValue().getText());
       return ESNumber.valueOf(tval);
   }
    
   @Override
   public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException 
   {
       // Only the name is compared here, so "secondaryTimeout" is intercepted whatever hash is
       // passed.
       if (propertyName.equals("secondaryTimeout")) 
       {
           // A value that is not a number is ignored by setTimeout, so assigning a string leaves
           // the timeout as it was.
           this.setTimeout(propertyValue);
       } 
       else 
       {
           super.putProperty(propertyName, propertyValue, hash);
       }
   }
    
   private void setTimeout(ESValue propertyValue)
   {
       EscalateAction esc = (EscalateAction) this.getTypeDefinition();
    	
       if (propertyValue instanceof ESNumber) 
       {
    	   // A new Time replaces the old one, so nothing from a previous timeout carries over.
    	   Time timeVal = new Time();
           JavascriptFunction jsf = new JavascriptFunction();
           // The number's string form becomes the text that getTimeout later parses back with
           // Double.parseDouble.
           jsf.setText(propertyValue.toString());
           // The stored timeout is marked as a duration.
           timeVal.setIsDuration(true);
           timeVal.setValue(jsf);
           esc.setSecondaryTimeout(timeVal);
       }
   }
}
