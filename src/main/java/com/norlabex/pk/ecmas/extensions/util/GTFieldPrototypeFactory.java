/*
 * Turns a field definition into its script-side field prototype by looking up the registered
 * constructor object in the evaluator's globals and asking it to construct one. Object fields
 * become reference fields, except form-holder fields, which are built as plain fields tagged with
 * their type name.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.GTField;
import com.norlabex.common.bpd.base.GTReferenceField;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.pk.ecmas.extensions.GTFieldConstructor;
import com.norlabex.pk.ecmas.extensions.GTFieldPrototype;
import com.norlabex.pk.ecmas.extensions.GTReferenceFieldConstructor;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

public class GTFieldPrototypeFactory {

	public static GTFieldPrototype createGTFieldPrototype(GtEvaluator evaluator, FieldDefinition field) 
		throws EcmaScriptException {
		GTFieldPrototype fieldPrototype;
		
		// An ObjectField whose type definition is null does not count as a form holder, so it also
		// takes the reference branch.
		if (field instanceof ObjectField && !isFormHolderField(field)) {
			String classname = GTReferenceField.getESClassname();
			GTReferenceFieldConstructor referenceFieldConstructor =
				(GTReferenceFieldConstructor) evaluator.lookupGlobal(classname, classname.hashCode());
			fieldPrototype = referenceFieldConstructor.doConstruct((ObjectField) field); 
			}
		else {
			String classname = GTField.getESClassname();
			GTFieldConstructor fieldConstructor =
				(GTFieldConstructor) evaluator.lookupGlobal(classname, classname.hashCode());
			fieldPrototype = fieldConstructor.doConstruct(field);
			// Only form-holder object fields reach this point, so the field type set here is
			// always "GTFormHolderControl".
			if (field instanceof ObjectField) {
				fieldPrototype.setFieldType(((ObjectField) field).getTypeDefinition().getName());
			}
		}
		return fieldPrototype;
	}


	private static boolean
	isFormHolderField(FieldDefinition field) {

		if (!(field instanceof ObjectField)) {
			return false; 
		}
		if (((ObjectField) field).getTypeDefinition() == null) {
			return false;
		}
		
		return "GTFormHolderControl".equals(((ObjectField) field).getTypeDefinition().getName()); 
	}
}
