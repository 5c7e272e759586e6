/*
 * Gives scripts an iterator over a ListDefinitionPrototype by wrapping the Java ListIterator that
 * the list returns. callInstanceBuiltInMethod maps six method names onto the matching ListIterator
 * calls and hands any other name to the superclass. A null result is returned as script null. The
 * iterator's position is the object's only changing state. toJavaObject exposes the iterator
 * itself.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTIterator;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.util.ListIterator;

public class IteratorDefinitionPrototype extends TypeDefinitionPrototype
{

    private static final long serialVersionUID = 34987601124391531L;
    /**
     * Obtained once in the constructor. next and previous move its cursor, and later calls see
     * that position.
     */
    private final ListIterator lIterator;

    /**
     * Each name is interned and its hash cached, so dispatch compares an int first and calls
     * equals only on a hash match.
     */
    private static final String hasNextString = "hasNext".intern();
    private static final int hasNextHash = hasNextString.hashCode();

    private static final String nextString = "next".intern();
    private static final int nextHash = nextString.hashCode();

    private static final String hasPreviousString = "hasPrevious".intern();
    private static final int hasPreviousHash = hasPreviousString.hashCode();

    private static final String previousString = "previous".intern();
    private static final int previousHash = previousString.hashCode();

    private static final String nextIndexString = "nextIndex".intern();
    private static final int nextIndexHash = nextIndexString.hashCode();

    private static final String previousIndexString = "previousIndex".intern();
    private static final int previousIndexHash = previousIndexString.hashCode();

    public IteratorDefinitionPrototype(ListDefinitionPrototype list)
    {
        super(list.getEvaluator());
        lIterator = list.toJavaListIterator();
    }

    @Override
    public ESValue callInstanceBuiltInMethod(Evaluator evaluator,
            ESObject target, String functionName, int hash, ESValue[] arguments)
            throws EcmaScriptException
    {
        ESValue retval = ESNull.theNull;
        if (hash == hasNextHash && functionName.equals(hasNextString))
        {
            retval = ESBoolean.makeBoolean(lIterator.hasNext());
        }
        else if (hash == nextHash && functionName.equals(nextString))
        {
            // The cast requires the list elements to be ESValue instances. An exhausted iterator
            // throws NoSuchElementException under the ListIterator contract.
            retval = (ESValue) lIterator.next();
        }
        else if (hash == hasPreviousHash
                && functionName.equals(hasPreviousString))
        {
            retval = ESBoolean.makeBoolean(lIterator.hasPrevious());
        }
        else if (hash == previousHash && functionName.equals(previousString))
        {
            retval = (ESValue) lIterator.previous();
        }
        else if (hash == nextIndexHash && functionName.equals(nextIndexString))
        {
            // On a fresh iterator, nextIndex is 0 and previousIndex is -1.
            retval = ESNumber.valueOf(lIterator.nextIndex());
        }
        else if (hash == previousIndexHash
                && functionName.equals(previousIndexString))
        {
            retval = ESNumber.valueOf(lIterator.previousIndex());
        }
        else
        {
            retval = super.callInstanceBuiltInMethod(evaluator, target,
                    functionName, hash, arguments);
        }
        // The null check covers a null list element as well as a null result from the superclass.
        if (retval == null)
        {
            retval = ESNull.theNull;
        }
        return retval;
    }

    @Override
    public boolean isCallAgainstMasterPrototype()
    {
        return false;
    }

    /*
     * 
     * @see FESI.Data.ESObject#toJavaObject()
     */
    @Override
    public Object toJavaObject()
    {
        return lIterator;
    }

    @Override
    public String getESClassName()
    {
        return GTIterator.getESClassname();
    }

    /**
     * Freezing is handed to ExceptionService.throwCannotBeFrozen rather than freezing the object.
     */
    @Override
    public void freeze() throws TypeError{
        ExceptionService.throwCannotBeFrozen();
    }
}
