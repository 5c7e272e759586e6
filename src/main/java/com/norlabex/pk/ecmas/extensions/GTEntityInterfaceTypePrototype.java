/*
 * Exposes an entity interface definition to scripts, together with the verb signatures that it and
 * its ancestors declare. The constructor that takes a definition runs the superclass setup first.
 * It then fills the instance verb list, then the static one. Each pass wraps the definition's own
 * signatures as verb prototypes through the globally registered verb-signature constructor, then
 * repeats on every parent that resolves to an entity interface. Script calls to getInstanceVerbs
 * or getStaticVerbs put the matching list into a list from the evaluator, and any other method
 * name goes to the superclass.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.IncrementalLoader;
import com.norlabex.common.bpd.base.EntityInterfaceDefinition;
import com.norlabex.common.bpd.base.GTEntityInterfaceType;
import com.norlabex.common.bpd.base.GTVerbSignatureType;
import com.norlabex.common.bpd.base.InstanceVerbSignatures;
import com.norlabex.common.bpd.base.InterfaceDefinition;
import com.norlabex.common.bpd.base.InterfaceDefinitionReference;
import com.norlabex.common.bpd.base.ParentInterfaces;
import com.norlabex.common.bpd.base.StaticVerbSignatures;
import com.norlabex.common.bpd.base.VerbSignature;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.ArrayList;
import java.util.List;

public class GTEntityInterfaceTypePrototype extends
        GTInterfaceDefinitionTypePrototype {
    private static final long serialVersionUID = 1L;

    /** List of instance verb signatures */
    private List<GTVerbSignatureTypePrototype> instanceVerbsList = new ArrayList<GTVerbSignatureTypePrototype>();

    /** List of static verb signatures */
    private List<GTVerbSignatureTypePrototype> staticVerbsList = new ArrayList<GTVerbSignatureTypePrototype>();
    
    public GTEntityInterfaceTypePrototype(ESObject objectPrototype, GtEvaluator evaluator) {
        super(objectPrototype, evaluator);
    }

	public GTEntityInterfaceTypePrototype(GTEntityInterfaceTypeConstructor constructor,
            ESObject prototype, Evaluator evaluator) throws EcmaScriptException {
        super(constructor, prototype, evaluator);
    }

    public GTEntityInterfaceTypePrototype(
            GTEntityInterfaceTypeConstructor constructor, ESObject prototype,
            Evaluator evaluator, EntityInterfaceDefinition entityInterfaceDefinition)
            throws EcmaScriptException {
        super(constructor, prototype, evaluator, entityInterfaceDefinition);

        // Instance verbs, own and inherited, are all collected before any static verbs; both
        // passes cast the evaluator, so it must be a GtEvaluator.
        addInstanceVerbs(evaluator, entityInterfaceDefinition);
        addStaticVerbs(evaluator, entityInterfaceDefinition);
    }

    private void addInstanceVerbs(Evaluator evaluator,
            EntityInterfaceDefinition entityInterfaceDefinition) throws EcmaScriptException {
        // Add all the instance verb signatures in the EntityInterface
        InstanceVerbSignatures instanceVerbs = entityInterfaceDefinition.getInstanceVerbs();
        // A definition with no instance verb block adds nothing of its own, but its parents are
        // still searched below.
        if (instanceVerbs != null) {
        	VerbSignature[] verbs =
                instanceVerbs.getVerbss();
            addAllVerbSignatures((GtEvaluator)evaluator, verbs, instanceVerbsList, entityInterfaceDefinition);
        }
        
        // Look at the parent interfaces for any verbs
        recurseThroughParentInterfaces(entityInterfaceDefinition, "getInstanceVerbs");
    }

    private void addStaticVerbs(Evaluator evaluator, EntityInterfaceDefinition entityInterfaceDefinition)
            throws EcmaScriptException {
        // Add all the static verb signatures in the EntityInterface
        StaticVerbSignatures staticVerbs = entityInterfaceDefinition.getStaticVerbs();
        if (staticVerbs != null) {
        	VerbSignature[] verbs =
                staticVerbs.getVerbss();
            addAllVerbSignatures((GtEvaluator)evaluator, verbs, staticVerbsList, entityInterfaceDefinition);
        }
        
        // Look at the parent interfaces for any verbs
        recurseThroughParentInterfaces(entityInterfaceDefinition,
                "getStaticVerbs");
    }

    /**
     * Each signature is attached to the declaring definition and has its type definition loaded
     * before a verb prototype is built from it; prototypes are appended in array order.
     */
    private void addAllVerbSignatures(GtEvaluator evaluator, VerbSignature[] verbs,
            List<GTVerbSignatureTypePrototype> verbSignatureList,
            EntityInterfaceDefinition entityInterfaceDefinition)
            throws EcmaScriptException {

        for (VerbSignature verbSignature : verbs) {
            verbSignature.setContainingObject(entityInterfaceDefinition);
            IncrementalLoader.loadTypeDefinition(verbSignature);
            // The verb constructor is looked up in the evaluator's globals by class name and that
            // name's hash, and the cast assumes that global is a GTVerbSignatureTypeConstructor.
            String classname = GTVerbSignatureType.getESClassname();
    		GTVerbSignatureTypeConstructor verbConstructor = (GTVerbSignatureTypeConstructor)
        			evaluator.
        				lookupGlobal(classname, classname.hashCode());
    		
            GTVerbSignatureTypePrototype verbPrototype = verbConstructor.doConstruct(verbSignature);
            verbSignatureList.add(verbPrototype);
        }
    }

    /**
     * Returns null for any name it does not handle, which the public override takes as the signal
     * to defer to the superclass. The cheap hash test runs first, and the name comparison then
     * rules out another method whose hash collides.
     */
    private ESValue callInstanceBuiltInMethod(Evaluator evaluator,
            String functionName, int hash) throws EcmaScriptException {
        if (hash == GTEntityInterfaceType.esIMgetInstanceVerbsHash &&
                functionName.equals("getInstanceVerbs")) {
            return getInstanceVerbs(evaluator);
        } else if (hash == GTEntityInterfaceType.esIMgetStaticVerbsHash &&
                functionName.equals("getStaticVerbs")) {
            return getStaticVerbs(evaluator);
        }
        return null;
    }

    private ESValue getInstanceVerbs(Evaluator evaluator) throws EcmaScriptException {
		return createListForVerbs(evaluator, instanceVerbsList);
    }

    private ESValue getStaticVerbs(Evaluator evaluator) throws EcmaScriptException {
		return createListForVerbs(evaluator, staticVerbsList);
    }

    private ESValue createListForVerbs(Evaluator evaluator,
			List<GTVerbSignatureTypePrototype> verbList)
			throws EcmaScriptException
	{
		// Each call asks the evaluator for a list and adds the stored prototypes in order, so
		// scripts see verbs in collection order.
		ListDefinitionPrototype list = (ListDefinitionPrototype)
			((GtEvaluator)evaluator).
				newGTList();
		
		list.addAll(verbList);
		
		return list;
    }

    /**
     * methodName picks which pass to repeat on each parent; any value other than the two verb
     * getter names does nothing for every parent.
     */
    private void recurseThroughParentInterfaces(
            EntityInterfaceDefinition entityInterfaceDefinition,
            String methodName) throws EcmaScriptException {
        // Recurse through the parent interfaces
        ParentInterfaces parentInterfaces = entityInterfaceDefinition.getParentInterfaces();
        if (parentInterfaces == null) {
            return;
        }

        // Loop through all the parent interface definitions
        InterfaceDefinitionReference[] parentInterfaceRefs =
            parentInterfaces.getInterfaceDefinitionss();

        for (InterfaceDefinitionReference interfaceDefinitionRef : parentInterfaceRefs) {
            // The reference is scoped to the child definition before it is resolved. A result that
            // is null or not an entity interface is skipped, because instanceof is false for both.
            interfaceDefinitionRef.setScopingType(entityInterfaceDefinition);
            InterfaceDefinition parentInterfaceDef = interfaceDefinitionRef.getInterfaceDefinition();
            if (parentInterfaceDef instanceof EntityInterfaceDefinition) {
                // Only concerned with Interface Types
                // Call the appropriate method for the parent interface
                if (methodName.equals("getInstanceVerbs")) {
                    // Each call in turn searches that parent's own parents, so verbs from every
                    // entity-interface ancestor are gathered.
                    addInstanceVerbs(getEvaluator(), (EntityInterfaceDefinition)parentInterfaceDef);
                } else if (methodName.equals("getStaticVerbs")) {
                    addStaticVerbs(getEvaluator(), (EntityInterfaceDefinition)parentInterfaceDef);
                }
            }
        }
    }

    /**
     * Tries the verb getters first and falls back to the superclass only when the local dispatch
     * returned null.
     */
    @Override
    public ESValue callInstanceBuiltInMethod(Evaluator evaluator,
            ESObject target, String functionName, int hash, ESValue[] arguments)
            throws EcmaScriptException {
        ESValue retval =
            callInstanceBuiltInMethod(evaluator, functionName, hash);

        if (retval == null) {
            retval =
                super.callInstanceBuiltInMethod(evaluator, target,
                        functionName, hash, arguments);
        }
        
        return retval;
    }

	@Override
	protected ESString getReflectionType()
	{
		return GTReflectionObject.ENTITY_INTERFACE_TYPE_STRING;
	}
}
