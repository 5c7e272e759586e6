package com.norlabex.pk.tpl.dictionary;

import com.norlabex.common.util.logging.ShipsLog;

/**
 * Internal class used to log any use of a value in the dictionary
 * that is not ready to be used by TPL written code.
 * 
 *
 */
public class IntegerWarningDictionaryValue extends IntegerDictionaryValue
{
    private String m_field;
    
    public IntegerWarningDictionaryValue( String field )
    {
        m_field = field;
    }
    
    /**
     * Each read and write logs at info level with the field name. Nulling bypasses these hooks and
     * is not logged, and a clone is a plain unlogged IntegerDictionaryValue.
     */
    protected void setInternalValue( int value )
    {
        logUsage( "Setting" );
        super.setInternalValue( value );
    }
    
    protected int getInternalValue()
    {
        logUsage( "Getting" );
        return super.getInternalValue();
    }
    
    private void logUsage( String operation )
    {
        ShipsLog.out.asInfo( operation + " value of unsupported SYSTEM value: SYSTEM." + m_field );
    }
}
