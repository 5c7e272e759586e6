/*
 * Script constructor for object view definitions that builds each new
 * GTObjectViewDefinitionPrototype from the master prototype stored at construction, passing the
 * script call's arguments through unchanged.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTGroup;
import com.norlabex.common.bpd.base.ObjectViewDefinition;

public class GTObjectViewDefinitionConstructor extends GTBuiltInConstructor {
        private static final long serialVersionUID = -6904205300659978379L;
        private GTObjectViewDefinitionPrototype masterPrototype = null;

        protected GTObjectViewDefinitionConstructor(ESObject functionPrototype,
                        GTObjectViewDefinitionPrototype prototype, Evaluator evaluator) {
                super(functionPrototype, evaluator, ObjectViewDefinition.getESClassname(), 0);
                this.masterPrototype = prototype;
        }

        public ESObject doConstruct(ESObject thisObject, ESValue[] arguments)
                        throws EcmaScriptException {
                return new GTObjectViewDefinitionPrototype(masterPrototype,
                                getEvaluator(), arguments);
        }

        public static boolean matchesTypename(String name, int nameHash) {
                // Compares the hash first as a cheap filter, then the full name, so a hash
                // collision alone never matches.
                return ObjectViewDefinition.getESClassname().hashCode() == nameHash
                                && ObjectViewDefinition.getESClassname().equals(name);
        }

        public static GTObjectViewDefinitionConstructor initializeConstructor(
                        GtEvaluator evaluator, ObjectPrototype objectPrototype) {
                // The object prototype serves as this constructor's function prototype, and no
                // master prototype is passed, so doConstruct hands null as the master to each new
                // prototype.
                return new GTObjectViewDefinitionConstructor(
                                objectPrototype, null, evaluator);
        }

}
