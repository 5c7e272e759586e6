/*
 * Backs script-created PLSQLTable objects: a list-definition prototype that also carries an
 * integer capacity, which scripts read and write through the getCapacity and setCapacity
 * built-ins. Constructors that receive script arguments take the capacity from the first argument
 * after checking that it is a number; the others start at 0. Other built-in calls fall through to
 * the list behavior of the superclass, and freezing is handed to ExceptionService instead.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.PLSQLTable;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

public class PLSQLTablePrototype extends ListDefinitionPrototype 
{
    private static final long serialVersionUID = -7060612795374249120L;
    /**
     * Stored as given; nothing here checks it against the list size or rejects negatives.
     */
    private int capacity = 0;

    /**
     * @param constructor
     * @param prototype
     * @param evaluator
     * @throws EcmaScriptException
     */
    public PLSQLTablePrototype( PLSQLTableConstructor constructor, ESObject prototype,
        Evaluator evaluator ) throws EcmaScriptException
    {
        super( constructor, prototype, evaluator );
        capacity = 0;
    }

    /**
     * @param constructor
     * @param prototype
     * @param evaluator
     * @param arguments
     * @throws EcmaScriptException
     */
    public PLSQLTablePrototype( PLSQLTableConstructor constructor, ESObject prototype,
        Evaluator evaluator, ESValue[] arguments ) throws EcmaScriptException
    {
        super( constructor, prototype, evaluator, arguments );

        // The superclass receives the same arguments first; the capacity is then taken from the
        // first argument, converted with toInt32, so 7.9 becomes 7.
        ArgumentsValidator.checkArguments( "new GTPLSQL(Integer capacity)", arguments,
            ESNumber.class );
        setCapacity( ((ESNumber) arguments[0]).toInt32() );

    }

    /**
     * @param constructor
     * @param prototype
     * @param evaluator
     * @param initSize
     * @param parent
     * @param arguments
     * @throws EcmaScriptException
     */
    public PLSQLTablePrototype( PLSQLTableConstructor constructor, ESObject prototype,
        Evaluator evaluator, int initSize, ListDefinitionPrototype parent, ESValue[] arguments )
        throws EcmaScriptException
    {
        super( constructor, prototype, evaluator, initSize, parent, arguments );
        // Same capacity rule as the plain argument constructor; initSize and parent only reach the
        // superclass.
        ArgumentsValidator.checkArguments( "new GTPLSQL(Integer capacity)", arguments,
            ESNumber.class );
        setCapacity( ((ESNumber) arguments[0]).toInt32() );
    }

    /**
     * @param prototype
     * @param evaluator
     */
    public PLSQLTablePrototype( ESObject prototype, Evaluator evaluator )
    {
        super( prototype, evaluator );
        capacity = 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype#callInstanceBuiltInMethod(FESI.Interpreter.Evaluator,
     *      FESI.Data.ESObject, java.lang.String, int, FESI.Data.ESValue[])
     */
    public ESValue callInstanceBuiltInMethod( Evaluator evaluator, ESObject target,
        String functionName, int hash, ESValue[] arguments ) throws EcmaScriptException
    {
        ESValue retVal = ESUndefined.theUndefined;
        // Hashes are compared first as a cheap filter, then the name, to rule out collisions.
        if( hash == PLSQLTable.esIMgetCapacityHash && functionName.equals( "getCapacity" ) )
        {
            return ESNumber.valueOf( getCapacity() );
        }
        else if( hash == PLSQLTable.esIMsetCapacityHash && functionName.equals( "setCapacity" ) )
        {
            // setCapacity yields undefined to the script, while getCapacity returns the stored
            // value as a number.
            ArgumentsValidator.checkArguments( functionName, arguments, ESNumber.class );
            setCapacity( ((ESNumber) arguments[0]).toInt32() );
            return retVal;
        }
        else
            return super.callInstanceBuiltInMethod( evaluator, target, functionName, hash,
                arguments );
    }

    /**
     * @return the capacity
     */
    public int getCapacity()
    {
        return capacity;
    }

    /**
     * @param capacity the capacity to set
     */
    public void setCapacity( int capacity )
    {
        this.capacity = capacity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype#toString()
     */
    public String toString()
    {
        // Fixed label, whatever the contents or capacity.
        return "GTPLSQLTable";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype#freeze()
     */
    public void freeze() throws TypeError
    {
        // Freezing is routed to the exception service rather than to the inherited freeze.
        ExceptionService.throwCannotBeFrozen();
    }
}
