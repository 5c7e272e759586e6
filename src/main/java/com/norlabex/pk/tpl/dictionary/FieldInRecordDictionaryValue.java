package com.norlabex.pk.tpl.dictionary;

import FESI.Data.DatePrototype;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ESWrapper;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.IRecord;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;

/**
 * A dictionary value that gets its values from a field that is an instance
 * variable of an ECMAScript Record that is appropriately aligned.  This is how
 * "values" of item variables get communicated back to the original records.
 * 
 */
public class FieldInRecordDictionaryValue 
    extends RecordCacheDictionaryValue 
    implements IRecordDictionaryValue
{

    /** The underlying record this object is aligned to. */
    private RecordDefinitionPrototype m_recordInstance;

    /** The index of the field in the alignedRecordPrototype we are aligned to. */
    private int m_fieldIndex;
    
    /**
     * This is an example "underlying value" that this dictionary value gets
     * "non-type specific" information from.  The value given at construction
     * is used as the holder of type-specific information.
     */
    private DictionaryValue m_exampleUnderlyingValue;
    
    /**
     * Constructs a new FieldInRecordDictionaryValue and aligns 
     * it to the given field in the given record prototype.
     * 
     * @param alignedValue the value in the TPL dictionary this is aligned to.
     * @param rdp the underlying ECMAScript RecordDefinitionPrototype it is
     * aligned to.
     * @param index the index position of the field in the underlying
     * ECMAScript RecordDefinitionPrototype.
     */
    public FieldInRecordDictionaryValue( DictionaryValue alignedValue, RecordDefinitionPrototype rdp, int index )
    {
        // The record and index are kept, not a copied value. Every read goes back to the record
        // field, so a change made to the field elsewhere is seen on the next read. alignedValue is
        // used only for its type behaviour: conversions, comparison and statement binding.
        m_recordInstance = rdp;
        m_fieldIndex = index;
        m_exampleUnderlyingValue = alignedValue;
    }
    
    /**
     * Sets this value to null.
     */
    public void setAsNull()
    {
        // Both the inherited null state and the record field are cleared. isNull here looks only
        // at the record field.
        super.setAsNull();
        setValueInRecord( ESNull.theNull );
    }

    /**
     * @see IDictionaryValue.asString
     */
    public String asString()
    {
        // A null or undefined field reads as an empty string.
        if( isNull() )
        {
            return "";
        }

        ESValue value = getValue();

        // Script dates are formatted in the TPL date format instead of their ECMAScript string
        // form.
        if( value instanceof DatePrototype )
        {
            return dateToStringInTPLFormat( (Date) value.toJavaObject() );
        }

        return value.toString();
    }
    
    private ESValue getValue()
    {
        return m_recordInstance.getInstanceVariableValue( m_fieldIndex );
    }
    
    /**
     * @see IDictionaryValue.asNumber
     */
    public double asNumber()
    {
        // The example value converts the raw script value, so the number follows the aligned
        // field's type.
        ESValue value = getValue();
        return m_exampleUnderlyingValue.asNumber( value );
    }

    /**
     * @see IDictionaryValue.asInteger
     */
    public int asInteger()
    {
        // This is Java narrowing: the fraction is dropped toward zero (2.9 gives 2, -2.9 gives
        // -2), out-of-range values clamp to the int limits, and NaN gives 0.
        return (int) asNumber();
    }
    
    /**
     * @throws TplException 
     * @see IDictionaryValue.asRecord
     */
    public IRecord asRecord() throws TplException
    {
        ESValue value = getValue();
        // Only values that implement IRecord are records. Anything else goes to the inherited
        // type-mismatch handler.
        if( !( value instanceof IRecord ) )
        {
            super.handleInvalidRecordTypeConversion();
        }
        
        return (IRecord) value;
    }
    
    /**
     * @see IDictionaryValue.asObject
     */
    public Object asObject()
    {
        ESValue value = getValue();
        return m_exampleUnderlyingValue.asObject( value );
    }
    
    public boolean isNull()
    {
        ESValue value = getValue();
        // ECMAScript null and undefined both count as null. They are compared by identity with the
        // shared singleton instances.
        return value == ESNull.theNull || value == ESUndefined.theUndefined;
    }
    
    /**
     * @see IDictionaryValue.setValueAsString
     */
    public void setValueAsString( String value )
    {
        setValueInRecord( new ESString( value ) );
    }
    
    public void setValueAsObject( Object object )
    {
        // The Java object is wrapped for the evaluator that owns the record.
        setValueInRecord( new ESWrapper(object, m_recordInstance.getGtEvaluator().getEvaluator()) );
    }

    /**
     * All writes go through here. An EcmaScriptException from the record is printed and not
     * rethrown, so the setters never tell their callers that a write failed.
     */
    private void setValueInRecord( ESValue esValue )
    {
        try
        {
            m_recordInstance.setInstanceVariableValue( m_fieldIndex, esValue );
        }
        catch (EcmaScriptException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @see IDictionaryValue.setValueAsNumber
     */
    public void setValueAsNumber( double number )
    {
        setValueInRecord( ESNumber.valueOf( number ) );
    }
    
    /**
     * Stores the given date in the aligned record field.
     */
    protected void setValueAsDate( Date date )
    {
        setValueInRecord( m_recordInstance.getGtEvaluator().newDate( date ) );
    }
    
    /**
     * @see IDictionaryValue.asDate
     */
    public Date asDate() throws TplException
    {
        return m_exampleUnderlyingValue.asDate( getValue() );
    }
    
    /**
     * Stores the given dictionary value in the aligned record field.
     * @throws TplException
     */
    protected void setValueAsValue( IDictionaryValue value ) throws TplException
    {
        // The example value converts the source to the script form of the aligned type before it
        // is stored.
        setValueInRecord( m_exampleUnderlyingValue.asESValue( m_recordInstance.getGtEvaluator(), value ) );
    }

    /**
     * @see IDictionaryValue.setValueAsRecord
     */
    public void setValueAsRecord(IRecord record) throws TplException
    {
        setValueInRecord( (ESValue) record );
    }
    
    /**
     * @see IDictionaryValue.asESValue
     */
    public ESValue asESValue( IEcmascriptInterpreter interpreter, IDictionaryValue value ) throws TplException
    {
        // Builds a string script value from the given value's text, whatever the aligned type is.
        return new ESString( value.asString() );
    }
    
    /**
     * @see IDictionaryValue.getType
     */
    public DictionaryType getType()
    {
        return m_exampleUnderlyingValue.getType();
    }
    
    public boolean isEqual( DictionaryValue other ) throws TplException 
    {
        // Equality and ordering use the example value's comparison with this value on the left, so
        // both follow the aligned type's rules. isEqual means compare returns 0.
        return m_exampleUnderlyingValue.compare( this, other ) == 0;
    }
    
    public boolean isMatch( DictionaryValue other ) throws TplException 
    {
        return m_exampleUnderlyingValue.isMatch( this, other);
    }
    
    public int compareTo( DictionaryValue other ) throws TplException 
    {
        return m_exampleUnderlyingValue.compare( this, other );
    }

    /**
     * This is never actually called.
     */
    public int compare( DictionaryValue lhs, DictionaryValue rhs ) throws TplException
    {
        throw new TplException( "Should never be called" );
    }
    
    /**
     * @see IRecordDictionaryValue.getValue
     * @throws TplException 
     */
    public DictionaryValue getValue( Dictionary dictionary, String fieldName ) throws TplException
    {
        // Only a field holding another record can be dereferenced. Any other content, null
        // included, raises a TplException naming the field.
        ESValue value = getValue();
        if( !(value instanceof RecordDefinitionPrototype) )
        {
            FieldDefinition field = m_recordInstance.getField( m_fieldIndex );
            throw new TplException( "Attempting to dereference " + field.getName() + " which is not a record reference" );
        }
        
        return getValueViaCacheFromRecord( fieldName, (RecordDefinitionPrototype) value, dictionary );
    }

    /**
     * Stores the given ECMAScript value in the aligned record field.
     */
    public void setESValue( ESValue value ) throws TplException
    {
        setValueInRecord( value );
    }

    /**
     * Adds the given value to the statement using the underlying value's type.
     */
    public void addToPreparedStatement( PreparedStatement statement, IDictionaryValue value, int index ) throws TplException, SQLException
    {
        m_exampleUnderlyingValue.addToPreparedStatement( statement, value, index );
    }
    
    protected DictionaryValue getCloneValue() throws TplException
    {
        // The copy is a clone of the example value, so it has the aligned type, and it is loaded
        // with this field's current value.
        DictionaryValue dictionaryValue = (DictionaryValue) m_exampleUnderlyingValue.clone();
        dictionaryValue.setValue( this );

        return dictionaryValue;
    }
    
    protected void setValueToNull()
    {
        // Nulling writes the script null into the record field.
        setValueInRecord( ESNull.theNull );
    }
    
    /**
     * Sets a value to a field in this RecordDefinitionPrototype. 
     * Enables the Tpl rt method invocations on Records. In this case the
     * Record field is another Record one.
     * 
     * @param value the value to set.
     * @param fieldName the name of the field to be set.
     * @param context the Tpl context.
     * @throws TplException if it can't find the field or if it can't set its value.
     * @throws EcmaScriptException
     */
    public void setFieldToValue( IDictionaryValue value, 
                                 String fieldName, 
                                 ITplContext context ) throws TplException, EcmaScriptException
    {
        // Get the current value of the field we are trying to set.
        DictionaryValue currentValue = getValue( context.getDictionary(), fieldName.toUpperCase() );
        // Set its value.
        currentValue.setValue( value );
    }
    
    /**
     * Returns the iterator for the field names in the DictionaryValue.
     * 
     * @param dictionary the TPL dictionary.
     * @return the iterator for the field names in the DictionaryValue.
     * @throws TplException if the field value is not a RecordDefinitionPrototype.
     */
    public Iterator getFieldNames( Dictionary dictionary ) throws TplException
    {
        // Same rule as getValue: the field must hold a record for its field names to be listed.
        ESValue value = getValue();
        if( !( value instanceof RecordDefinitionPrototype ) )
        {
            FieldDefinition field = m_recordInstance.getField( m_fieldIndex );
            throw new TplException( "Attempting to dereference " + field.getName() + 
                " which is not a record reference" );
        }
        
        return ((RecordDefinitionPrototype) value).getFieldNames();
    }

    /**
     * Sets the record this value is aligned to.
     */
    public void setRecord( RecordDefinitionPrototype recordDefinitionPrototype)
    {
        // The field index is kept, so reads and writes then use the same position in the new
        // record.
        m_recordInstance = recordDefinitionPrototype;
    }

    
}
