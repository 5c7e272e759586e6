package com.norlabex.pk.tpl.dictionary;

import FESI.Data.ESNumber;
import FESI.Data.ESValue;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.tpl.types.TplException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

/**
 * Holds a Java int; a new or nulled value holds 0.
 */
public class IntegerDictionaryValue extends DictionaryValue
{
    private int m_value = 0;
    
    /** The type of this dictionary value. */
    public static final DictionaryType TYPE = DictionaryType.INTEGER_TYPE;

    /**
     * @see IDictionaryValue.asString
     */
    public String asString()
    {
        return Integer.toString( asInteger() );
    }
    
    /**
     * @see IDictionaryValue.asNumber
     */
    public double asNumber()
    {
        return asInteger();
    }
    
    /**
     * @see IDictionaryValue.setValueAsString
     */
    public void setValueAsString( String value ) throws TplException
    {
        try
        {
            // The text is parsed as a double and then truncated, so "3.7" stores 3. Text that does
            // not parse stores 0 instead of failing.
            setValueAsNumber( Double.parseDouble(value) );
        }
        catch( NumberFormatException e )
        {
            setValueAsNumber( 0 );
        }
    }
    
    /**
     * @see IDictionaryValue.setValueAsNumber
     */
    public void setValueAsNumber( double number ) throws TplException
    {
        // This is Java narrowing: -2.5 stores -2, values beyond int range clamp to the int limits,
        // and NaN stores 0.
        setInternalValue( (int) number );
    }
    
    /**
     * @see IDictionaryValue.asInteger
     */
    public int asInteger()
    {
        return getInternalValue();
    }
    
    /**
     * @see IDictionaryValue.asObject
     */
    public Object asObject()
    {
        return Integer.valueOf( asInteger() );
    }

    /**
     * Stores the given date as a number of days.
     * @throws TplException 
     */
    protected void setValueAsDate( Date date ) throws TplException
    {
        // The value is stored through setValueAsNumber, so the day count is truncated to an int.
        setValueAsNumber( convertDateToDays( date ) );
    }
    
    /**
     * @throws TplException 
     * @see IDictionaryValue.asDate
     */
    public Date asDate() throws TplException
    {
        // An integer cannot be read as a date; null is returned only if the inherited handler does
        // not throw.
        handleInvalidDateAssignment();
        return null;
    }
    
    /**
     * Sets this value from another dictionary value's integer form.
     * @throws TplException
     */
    protected void setValueAsValue( IDictionaryValue value ) throws TplException
    {
        setValue( value.asInteger() );
    }
    
    /**
     * @see IDictionaryValue.asESValue
     */
    public ESValue asESValue( IEcmascriptInterpreter interpreter, IDictionaryValue value ) throws TplException
    {
        return ESNumber.valueOf( value.asInteger() );
    }
    
    /**
     * @see IDictionaryValue.getType
     */
    public DictionaryType getType()
    {
        return TYPE;
    }
    
    /**
     * Compares the two values as integers.
     */
    public int compare( DictionaryValue lhs, DictionaryValue rhs ) throws TplException
    {
        // The sign gives the order: 3 against 5 returns a negative number, and equal values return 0.
        return Integer.compare( lhs.asInteger(), rhs.asInteger() );
    }
    
    /**
     * Adds the given value to the statement as an integer.
     * @throws TplException
     */
    public void addToPreparedStatement( PreparedStatement statement, IDictionaryValue value, int index ) throws TplException, SQLException
    {
        // Binds the given value's integer, not this one's. index is the 1-based JDBC parameter
        // position.
        statement.setInt( index, value.asInteger() );
    }
    
    protected DictionaryValue getCloneValue() throws TplException
    {
        IntegerDictionaryValue clonedValue = new IntegerDictionaryValue();
        // The copy is a new plain IntegerDictionaryValue, whatever the subclass of this value.
        clonedValue.setValue( getInternalValue() );

        return clonedValue;
    }

    /**
     * Subclasses override these two to see every read and write this class makes, except
     * setValueToNull, which sets the field directly.
     */
    protected void setInternalValue( int value )
    {
        m_value = value;
    }

    protected int getInternalValue()
    {
        return m_value;
    }
    
    protected void setValueToNull()
    {
        // Null is stored as 0, so a nulled value and a stored 0 hold the same int here.
        m_value = 0;
    }
}
