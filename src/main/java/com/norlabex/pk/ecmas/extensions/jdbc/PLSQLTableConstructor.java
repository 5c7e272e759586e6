/*
 * Builds the script-side constructor for PLSQLTable type definitions and decides by name whether
 * it handles a given type. initializeConstructor pairs a shared prototype object with a
 * constructor tied to the given definition. The prototype's parent is the evaluator's Object
 * prototype and its capacity starts at 0; the constructor's parent is the Function prototype.
 * createPrototype then makes each new instance through the argument-checking PLSQLTablePrototype
 * constructor.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.PLSQLTable;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

public class PLSQLTableConstructor extends ListDefinitionConstructor 
{
    private static final long serialVersionUID = 1377809848688171623L;

    /**
     * @param prototype
     * @param evaluator
     * @param userp
     * @param odef
     * @throws EcmaScriptException
     */
    public PLSQLTableConstructor( ESObject prototype, Evaluator evaluator,
        ListDefinitionPrototype userp, ListDefinition odef ) throws EcmaScriptException
    {
        super( prototype, evaluator, userp, odef );
    }

    /* (non-Javadoc)
     * @see com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor#createPrototype(FESI.Data.ESValue[], FESI.Data.ESObject)
     */
    protected ObjectDefinitionPrototype createPrototype( ESValue[] arguments, ESObject prototype )
        throws EcmaScriptException
    {
        // Each instance gets this constructor, the given prototype and the script arguments; that
        // prototype constructor checks the arguments against a single number, the capacity.
        return new PLSQLTablePrototype( this, prototype, getEvaluator(), arguments );
    }

    public static TypeDefinitionConstructor initializeConstructor( PLSQLTable td,
        Evaluator evaluator ) throws EcmaScriptException
    {
        ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
        FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
        PLSQLTablePrototype userp = new PLSQLTablePrototype( op, evaluator );

        return new PLSQLTableConstructor( fp, evaluator, userp, td );
    }

    /**
     * Computed once at class load so matchesTypename can reject most names with an int comparison
     * before the string comparison.
     */
    private static int classNameHash = PLSQLTable.getESClassname().hashCode();

    public static boolean matchesTypename( String name, int nameHash )
    {
        // The hash alone can collide, so a match also needs an equal string; a nameHash other than
        // the hash of this class name never matches.
        if( classNameHash == nameHash && PLSQLTable.getESClassname().equals( name ) )
        {
            return true;
        }
        return false;
    }
}
