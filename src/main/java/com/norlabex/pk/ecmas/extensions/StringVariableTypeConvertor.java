package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESBoolean;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.exceptions.TypeConversionException;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Lenient variant: number, decimal and boolean text that the base class rejects is turned into a
 * value instead of an exception.
 */
public class StringVariableTypeConvertor extends StringToTypeConvertor implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Hides the base singleton. StringToTypeConvertor.getInstance() still returns the strict
     * converter.
     */
    private static final StringToTypeConvertor theInstance = new StringVariableTypeConvertor();
    
    /**
     * Constructor for StringVariableTypeConvertor.
     */
    private StringVariableTypeConvertor()
    {
        super();
    }
    
    /**
     * @return the singleton instance
     */
    public static StringToTypeConvertor getInstance()
    {
        return theInstance;
    }

    /**
     * If TypeConversionException is thrown during super.convertStringToNumber,
     * return an ESString holding the original value so that the calling 
     * rule can handle it.
     * 
     * @param value
     * @return
     */
    @Override
    protected ESValue convertStringToNumber(String value)
    {
        ESValue esValue;
        try 
        {
            esValue = super.convertStringToNumber(value);
        } catch (TypeConversionException e)
        {
            // Example: "abc" comes back as the ESString "abc". An empty string still gives ESNull
            // from the base class.
            esValue = new ESString(value);
        }
        return esValue;
    }
    
    /**
     * Lenient variant of convertStringToDecimal: an unparsable value becomes a decimal zero.
     * @param value
     * @return
     */
    @Override
    protected ESValue convertStringToDecimal(String value, IEcmascriptInterpreter evaluator)
    {
        ESValue esValue;
        try 
        {
            esValue = super.convertStringToDecimal(value, evaluator);
        } catch (TypeConversionException e)
        {
            // Example: "12x" becomes a decimal zero, the same result as an empty string.
            esValue = new GTDecimalPrototype(null, (Evaluator)evaluator, new BigDecimal("0"));
        }
        return esValue;
    }
    
    /**
     * "1" and "0" map to true and false; anything else is converted with Boolean.valueOf.
     * @param value
     * @return
     */
    @Override
    protected ESValue convertStringToBoolean(String value)
    {
        ESValue theValue;
        if (value.equals("1"))
        {
            theValue = ESBoolean.makeBoolean(true);
        } 
        else if (value.equals("0"))
        {
            theValue = ESBoolean.makeBoolean(false);
        } 
        else
        {
            // Boolean.valueOf is true only for a case-insensitive "true", so "yes" or "2" gives
            // false.
            theValue = ESBoolean.makeBoolean(Boolean.valueOf(value));
        }
        return theValue;
    }
}
