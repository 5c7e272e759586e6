/*
 * Script constructor for virtual records. initializeConstructor creates the master prototype and
 * the constructor. A new call with arguments produces a prototype that wraps the given record, and
 * doConstruct without arguments produces one that builds its own bound record. matchesTypename
 * gives a fast check of whether a class name denotes a virtual record by comparing a cached hash
 * before the string.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.VirtualRecord;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;

public class VirtualRecordConstructor extends ObjectDefinitionConstructor {
    private static final long serialVersionUID = 1206012702163341057L;


    public VirtualRecordConstructor(ESObject functionPrototype,
                                       Evaluator evaluator,
                                       VirtualRecordPrototype vRecProto,
                                       VirtualRecord vRec) {
        super(functionPrototype, evaluator, vRecProto, vRec);
    }

    /** Creates a new VirtualRecord prototype instance bound to this constructor */
    @Override
    protected ObjectDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype)
                    throws EcmaScriptException {
        return new VirtualRecordPrototype(this, prototype, getEvaluator(), arguments);
    }

    /**
     * Constructs a new virtual record instance without arguments and
     * calls its constructor function.
     */
    @Override
    public ESObject doConstruct() throws EcmaScriptException {
        // The three-argument prototype constructor runs setup with no arguments, so a default
        // instance of the bound record is created and wrapped.
        VirtualRecordPrototype theUD = new VirtualRecordPrototype(this, getMasterPrototype(), getEvaluator());
        // Runs the instance's constructor function with an empty argument list before the instance
        // is returned.
        theUD.callFunction(theUD, new ESObject[0]);
        return theUD;
    }

    public static TypeDefinitionConstructor initializeConstructor(VirtualRecord objdef, Evaluator evaluator){
        ObjectPrototype op = (ObjectPrototype)evaluator.getObjectPrototype();
        FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();
        VirtualRecordPrototype userp  = new VirtualRecordPrototype(op, evaluator);
        return new VirtualRecordConstructor(fp, evaluator, userp, objdef);
    }

    /**
     * Cached hash of the ES class name, used for quick type name checks.
     */

    private static int classNameHash = VirtualRecord.getESClassname().hashCode();


    /**
     * This matches the class name from VirtualRecord.getESClassname() to VirtualRecord.
     */
    public static boolean matchesTypename(String className, int cHash){
        boolean retVal = false;

        // The hash comparison cheaply rejects most names, but equals is still needed because
        // different names can share a hash. cHash is expected to be className.hashCode(); a
        // mismatched value makes the result false even for the right name.
        if(classNameHash == cHash){
            if(VirtualRecord.getESClassname().equals(className)){
                retVal = true;
            }
        }

        return retVal;
    }

}
