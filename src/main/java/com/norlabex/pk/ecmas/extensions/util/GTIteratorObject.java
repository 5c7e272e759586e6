/*
 * Presents a Java Iterator to scripts: calls named hasNext, next and remove are matched by hash
 * and name in doIndirectCall and forwarded to the wrapped iterator, while any other name goes to
 * the ESObject default handling. The evaluator-only constructor and doConstruct both wrap an empty
 * Vector iterator, so hasNext is false at once.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTIterator;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.util.Iterator;
import java.util.Vector;

/**
 * <p>Script-side wrapper around a Java iterator.</p>
 * <p>Calls to hasNext(), next() and remove() are delegated to the wrapped iterator.</p>
 */
public class GTIteratorObject extends ESObject
{
    private static final long serialVersionUID = 1152323135268173763L;
    private Iterator iterator;

    public GTIteratorObject(Evaluator evaluator)
    {
        super(null, evaluator);
        iterator = (new Vector()).iterator();
    }

    static public boolean matchesTypename(String name, int hash)
    {
        return (hash == esClassNameHash) && GTIterator.getESClassname().equals(name);
    }

    public GTIteratorObject(Evaluator evaluator, Iterator iterator)
    {
        super(null, evaluator);
        this.iterator = iterator;
    }

    @Override
    public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue arguments[]) throws EcmaScriptException, NoSuchMethodException
    {
        ESValue retval = ESNull.theNull;

        int hash = functionName.hashCode();

        // A null iterator sends every call, the three iterator names included, to the default
        // handling.
        if(iterator == null)
            return super.doIndirectCall(evaluator, target, functionName, arguments);

        if(hash == GTIterator.esIMhasNextHash && functionName.equals("hasNext")) //$NON-NLS-1$
        {
            retval = hasNext();
        }
        else if(hash == GTIterator.esIMnextHash && functionName.equals("next")) //$NON-NLS-1$
        {
            retval = next();
        }
        else if(hash == GTIterator.esIMremoveHash && functionName.equals("remove")) //$NON-NLS-1$
        {
            // remove has no result, so the script receives null from retval's initial value.
            remove();
        }
        else
        {
            return super.doIndirectCall(evaluator, target, functionName, arguments);
        }

        return retval;
    }

    public static ESObject initializeConstructor(Evaluator evaluator)
    {
        return new GTIteratorObject(evaluator);
    }

    @Override
    public ESObject doConstruct(ESObject thisObject, ESValue arguments[]) throws EcmaScriptException
    {
        return new GTIteratorObject(this.getEvaluator());
    }

    public ESBoolean hasNext()
    {
        return ESBoolean.makeBoolean(iterator.hasNext());
    }

    public void remove()
    {
        iterator.remove();
    }

    public ESValue next()
    {
        // Each element must already be an ESValue; otherwise the cast throws ClassCastException.
        return (ESValue)(iterator.next());
    }

    @Override
    public Object toJavaObject()
    {
        // Returns the wrapped iterator itself, so Java code receiving it shares its position with
        // the script.
        return iterator;
    }

    @Override
    public String getESClassName()
    {
        return GTIterator.getESClassname();
    }

    @Override
    public void freeze() throws TypeError
    {
        // Freezing goes to ExceptionService.throwCannotBeFrozen instead of the default freeze.
        ExceptionService.throwCannotBeFrozen();
    }

    static private final String esClassName = GTIterator.getESClassname();
    /**
     * Hash computed once so matchesTypename can reject most names with an int comparison.
     */
    static private final int esClassNameHash = esClassName.hashCode();
}
