/*
 * Exposes a stored procedure to scripts as an object whose fields hold its arguments, preceded by
 * a result field when the procedure has a result type. A script call to execute reads the fields,
 * finds the named database connection and procedure, and passes the values with non-zero-direction
 * parameters wrapped in holder objects. The argument array and its holders are built on the first
 * execute and refreshed in place afterwards. When the call returns, holder contents and plain
 * values are copied back into the fields, so scripts read the output values there.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.SQLType;
import com.norlabex.common.bpd.base.StoredProcedure;
import com.norlabex.common.bpd.base.StoredProcedureObject;
import com.norlabex.common.bpd.base.StoredProcedureParameter;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.GTHolderObject;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

public class StoredProcedureObjectPrototype extends ObjectDefinitionPrototype 
{
    private static final long serialVersionUID = -8193830623402142350L;
    /**
     * Argument array reused across execute calls; it is null until the first one, when its length
     * is fixed to the procedure's parameter count and its holders are created.
     */
    private ESValue[] args = null;

    /**
     * @param constructor
     * @param prototype
     * @param evaluator
     * @param arguments
     * @throws EcmaScriptException
     */
    public StoredProcedureObjectPrototype( ObjectDefinitionConstructor constructor, ESObject prototype,
        Evaluator evaluator, ESValue[] arguments ) throws EcmaScriptException
    {
        super( constructor, prototype, evaluator, arguments );
    }

    /**
     * @param prototype
     * @param evaluator
     */
    public StoredProcedureObjectPrototype( ESObject prototype, Evaluator evaluator )
    {
        super( prototype, evaluator );
    }

    /**
     * @param constructor
     * @param prototype
     * @param evaluator
     * @throws EcmaScriptException
     */
    public StoredProcedureObjectPrototype( ObjectDefinitionConstructor constructor, ESObject prototype,
        Evaluator evaluator ) throws EcmaScriptException
    {
        super( constructor, prototype, evaluator );
    }

    /**
     * @param evaluator
     */
    public StoredProcedureObjectPrototype( Evaluator evaluator )
    {
        super( evaluator );
    }

    /* (non-Javadoc)
     * @see com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype#callInstanceBuiltInMethod(FESI.Interpreter.Evaluator, FESI.Data.ESObject, java.lang.String, int, FESI.Data.ESValue[])
     */
    public ESValue callInstanceBuiltInMethod( Evaluator evaluator, ESObject target,
        String functionName, int hash, ESValue[] arguments ) throws EcmaScriptException
    {
        // Script arguments to execute are ignored; the procedure's inputs come from the object's
        // fields.
        if( hash == StoredProcedureObject.esIMexecuteHash && functionName.equals( "execute" ) )
        {
            return executeStoredProcedure();
        }
        else
        {
            return super.callInstanceBuiltInMethod( evaluator, target, functionName, hash, arguments );
        }
    }

    private StoredProcedureObject getStoredProcedureObject()
    {
        // The type definition is expected to be a StoredProcedureObject; anything else fails this
        // cast.
        return (StoredProcedureObject) getTypeDefinition();
    }

    private ESValue executeStoredProcedure() throws EcmaScriptException
    {
        StoredProcedureObject obj = getStoredProcedureObject();
        String databaseConnectionName = obj.getDatabaseQualifiedName();

        // The connection and procedure are looked up again on every execute, by the qualified
        // connection name and the procedure name from the definition.
        GTDatabaseConnection conn = GTDatabaseConnection.findConnection( getGtEvaluator(),
            databaseConnectionName );
        StoredProcedure proc = conn.findStoredProcedure( obj.getProcedureName() );

        // Field values are gathered before prepareArguments, which indexes them with the result
        // offset.
        ESValue[] inputArgs = convertFieldsToArguments();
        ESValue[] arguments = prepareArguments( proc, inputArgs );

        // call database, with OUT and IN/OUT as holders, and return.
        ESValue result = conn.callStoredProcedure( (Evaluator) getGtEvaluator(), arguments, proc );
        // Example: with a result type and fields r, a, b, the result lands in field 0 and the two
        // arguments in fields 1 and 2; without one, fields a and b take the arguments directly.
        if( proc.getResultType() != null )
        {
            // the result goes into the first field, the arguments into the fields after it
            this.setInstanceVariableValue( 0, result );
            convertArgumentsToFields( arguments, 1 );
            return result;
        }
        convertArgumentsToFields( arguments, 0 );
        return ESUndefined.theUndefined;
    }

    /**
     * @return the StoredProcedure for this prototype
     * @throws EcmaScriptException
     */
    public StoredProcedure getStoredProcedure() throws EcmaScriptException
    {
        // Same lookup as execute performs, without calling the procedure.
        StoredProcedureObject obj = getStoredProcedureObject();
        String databaseConnectionName = obj.getDatabaseQualifiedName();

        GTDatabaseConnection conn = GTDatabaseConnection.findConnection( getGtEvaluator(),
            databaseConnectionName );
        return conn.findStoredProcedure( obj.getProcedureName() );
    }

    private ESValue[] convertFieldsToArguments() throws EcmaScriptException
    {
        // Reads every instance field by name in declaration order, including the result field when
        // one exists, so in that case the array has one more entry than the parameter list.
        FieldDefinition[] fields = getRecordDefinition().getInstanceFields().getFields();
        ESValue[] args = new ESValue[fields.length];
        String fieldName = null;
        for( int i = 0; i < fields.length; i++ )
        {
            fieldName = fields[i].getName();
            args[i] = getProperty( fieldName, fieldName.hashCode() );
        }
        return args;
    }

    private void convertArgumentsToFields( ESValue[] args, int indexFrom ) throws EcmaScriptException
    {
        FieldDefinition[] fields = getRecordDefinition().getInstanceFields().getFields();
        int index = indexFrom;
        // Stops at whichever runs out first, arguments or fields, so extra arguments are dropped.
        for( int i = 0; i < args.length && index < fields.length; i++, index++ )
        {
            ESValue value = args[i];
            if( value instanceof GTHolderObject )
            {
                // Holders are unwrapped so fields receive the value the call left in them, not the
                // holder itself.
                value = ((GTHolderObject) value).getESValue();
            }
            this.setInstanceVariableValue( index, value );
        }
    }

    /**
     * 
     * @param proc
     * @param inputArgs
     * @return the List of arguments for the procedure
     * @throws EcmaScriptException
     */
    private ESValue[] prepareArguments( StoredProcedure proc, ESValue[] inputArgs )
        throws EcmaScriptException
    {
        StoredProcedureParameter[] params = proc.getParameters();
        // Skips the result field at index 0 of inputArgs: with a result type, parameter 0 reads
        // inputArgs[1]. inputArgs needs at least the parameter count plus this offset entries.
        int resultOffset = (proc.getResultType() != null) ? 1 : 0;
        if( args == null )
        {
            // first time through, created instances of Holder for OUT and IN/OUT args and populate.
            args = new ESValue[params.length];
            StoredProcedureParameter param = null;
            for( int i = 0; i < params.length; i++ )
            {
                param = params[i];
                // Direction 0 takes the field value as is; any other direction goes through
                // createHolder, which may still return the value unwrapped.
                if( param.getDirection() != 0 )
                {
                    args[i] = createHolder( param.getParameterType(), inputArgs[i + resultOffset] );
                }
                else
                {
                    args[i] = inputArgs[i + resultOffset];
                }
            }
        }
        else
        {
            // refresh instances of Holder with new values.
            for( int i = 0; i < args.length; i++ )
            {
                // .. don't do holders for IN params
                if( args[i] instanceof GTHolderObject )
                {
                    ((GTHolderObject) args[i]).setValue( inputArgs[i + resultOffset] );
                }
                else
                {
                    // Slots that are not holders, including parameters whose type had no holder,
                    // take the current field value; holder slots keep their object and only
                    // receive a new value.
                    args[i] = inputArgs[i + resultOffset];
                }
            }
        }
        return args;
    }

    /**
     * @param type
     * @param value the value to wrap, if desired
     * @return the ESValue, possibly a GTHolder<x>, for the given SQLType that wraps the value given
     */
    ESValue createHolder( SQLType type, ESValue value ) throws EcmaScriptException
    {
        final int sqlType = type.getType();
        // DBTypeMapper picks a fresh holder for the SQL type code; a null result means no holder
        // exists for that type, and the value is passed through unwrapped.
        GTHolderObject holder = DBTypeMapper.getHolderForType( sqlType, getGtEvaluator() );
        if( holder == null )
        {
            // type 24 is passed through without a warning
            if( sqlType != 24 )
            {
                ShipsLog.out.asWarning( "Couldn't map stored procedure parameter type \""
                    + SQLType.getStringEnumForType( sqlType )
                    + "\" to a value holder, using value directly" );
            }
            return value;
        }

        // Classes must match exactly, so a subclass of the mapped holder is also rejected; on a
        // match the freshly mapped holder is simply discarded.
        if( value instanceof GTHolderObject )
        {
            // already wrapped, check it's the same type. If so, leave alone, else throw exception
            if( !value.getClass().equals( holder.getClass() ) )
            {
                throw new EcmaScriptException( "Error: Cannot rewrap holder \"" + value
                    + "\" as holder \"" + holder + "\"" ); //$NON-NLS-1$
            }
            return value;
        }
        // wrap with correct holder type
        holder.setValue( value );
        return holder;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype#freeze()
     */
    public void freeze() throws TypeError
    {
        // Freezing is routed to the exception service instead of the inherited freeze.
        ExceptionService.throwCannotBeFrozen();
    }
}
