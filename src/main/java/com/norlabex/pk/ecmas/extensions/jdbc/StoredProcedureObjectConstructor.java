/*
 * Builds the script-side constructor for StoredProcedureObject type definitions and tells by name
 * whether a type is one. initializeConstructor creates a shared StoredProcedureObjectPrototype
 * whose parent is the evaluator's Object prototype. It pairs that with a constructor whose parent
 * is the Function prototype, tied to the given definition. createPrototype makes each
 * script-created instance from this constructor, the given prototype and the script arguments.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.StoredProcedureObject;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;

public class StoredProcedureObjectConstructor extends ObjectDefinitionConstructor 
{
    private static final long serialVersionUID = -2743600681291001578L;

    /**
     * @param prototype
     * @param evaluator
     * @param userp
     * @param odef
     */
    public StoredProcedureObjectConstructor( ESObject prototype, Evaluator evaluator, ESObject userp,
        ObjectDefinition odef )
    {
        super( prototype, evaluator, userp, odef );
    }

    /* (non-Javadoc)
     * @see com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor#createPrototype(FESI.Data.ESValue[], FESI.Data.ESObject)
     */
    protected ObjectDefinitionPrototype createPrototype( ESValue[] arguments, ESObject prototype )
        throws EcmaScriptException
    {
        return new StoredProcedureObjectPrototype( this, prototype, getEvaluator(), arguments );
    }

    public static TypeDefinitionConstructor initializeConstructor( StoredProcedureObject td,
        Evaluator evaluator )
    {
        ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
        FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
        // Created without a constructor or arguments and passed on to the superclass as userp.
        StoredProcedureObjectPrototype userp = new StoredProcedureObjectPrototype( op, evaluator );

        return new StoredProcedureObjectConstructor( fp,
            evaluator, userp, td );
    }

    /**
     * Hash of the script class name, computed once so matchesTypename can compare ints before
     * strings.
     */
    private static int classNameHash = StoredProcedureObject.getESClassname().hashCode();

    public static boolean matchesTypename( String name, int nameHash )
    {
        // Both the hash and the exact name must agree; an equal hash with a different name does
        // not match.
        if( classNameHash == nameHash && StoredProcedureObject.getESClassname().equals( name ) )
        {
            return true;
        }
        return false;
    }
}
