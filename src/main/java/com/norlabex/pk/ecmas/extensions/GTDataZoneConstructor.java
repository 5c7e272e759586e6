package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.DataZone;

/**
 * Constructor for DataZone script objects.
 */
public class GTDataZoneConstructor extends ObjectDefinitionConstructor {
	private static final long serialVersionUID = -4389950969661848240L;


	// This is a constructor for working with dataZones in the eCMAS environment.
   public GTDataZoneConstructor(ESObject functionPrototype, Evaluator evaluator, GTDataZonePrototype dzp, DataZone dz) {
      super(functionPrototype, evaluator, dzp, dz);
   }
   
   /** Initialize the dataZone constructor.
    *  
    * @param dzDef the DataZone bpd
    * @param evaluator the evaluator we will be working with
    * @return the DataZone constructor
    */
   public static TypeDefinitionConstructor initializeConstructor(DataZone dzDef, Evaluator evaluator) {
      // Instantiate a Java version of the DataZone object definition.
      ObjectPrototype op = (ObjectPrototype)evaluator.getObjectPrototype();
      // The constructor hangs off the Function prototype, while the DataZone template prototype
      // hangs off the Object prototype.
      FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();
      GTDataZonePrototype userp = new GTDataZonePrototype(op, evaluator, dzDef);
      // The template wraps dzDef, and instances later read their entries from it.
      return new GTDataZoneConstructor(fp, evaluator, userp, dzDef);
   }

   /** Inherited from TypeDefinitionConstructor */
   protected GTDataZonePrototype createPrototype(ESValue [] arguments, ESObject prototype) throws EcmaScriptException{
      // The GTDataZonePrototype constructor casts the given prototype back to GTDataZonePrototype
      // to get the DataZone. Any other prototype type fails with ClassCastException.
      return new GTDataZonePrototype(this, prototype, getEvaluator(), arguments);
   }
   

	/**
	 * Return true if hash and name are GT dz
	 * @param name GT dz name
	 * @param hash hash code of the name
	 * @return true if match
	 */
   public static boolean matchesTypename(String name, int hash) {
      // The hash comparison is a cheap reject before the string comparison.
      return ((hash == DataZone.getESClassname().hashCode()) &&
                DataZone.getESClassname().equals(name));
   }

   
   /** Not supported; always returns null. */
   public static GTDataZoneConstructor initializeConstructor(GtEvaluator evaluator, ObjectPrototype prototype) {
      return null;
   }

}
