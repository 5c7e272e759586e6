/*
 * Turns a text value into a FESI script value whose kind follows the field definition: numeric
 * fields become numbers, decimal fields become decimal objects, boolean fields become booleans,
 * dates and blob object fields go through the interpreter's factories, and anything else stays a
 * string. convert is the single entry point; it handles null itself and dispatches to the
 * protected helpers, which StringVariableTypeConvertor overrides to soften conversion failures.
 * One shared instance is built eagerly and handed out by getInstance.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.BooleanField;
import com.norlabex.common.bpd.base.CharacterField;
import com.norlabex.common.bpd.base.DateField;
import com.norlabex.common.bpd.base.DecimalField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FloatField;
import com.norlabex.common.bpd.base.GTBlob;
import com.norlabex.common.bpd.base.IntegerField;
import com.norlabex.common.bpd.base.NumberField;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.common.exceptions.TypeConversionException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.jdbc.InMemoryBlob;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;

/**
 * This class is used to convert a soap string into an ESValue. It decides which value to convert to based on the
 * field type of the soap object, then parses the string into the appropriate value.
 */
public class StringToTypeConvertor 
{
    /**
     * Created when the class loads; the subclass keeps its own separate instance, so this
     * getInstance always returns the strict variant.
     */
    private static final StringToTypeConvertor theInstance = new StringToTypeConvertor();
	
	/**
	 * Constructor for StringToTypeConvertor
	 */
	protected StringToTypeConvertor()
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
	
    public ESValue convert(FieldDefinition fdef, String value, IEcmascriptInterpreter evaluator) 
    {
        // Any field type not matched by the chain below keeps this plain string.
        ESValue esValue = new ESString(value);
        if (value != null)
        {
            // Integer, number and float fields all parse as a double, so "42" becomes 42.0 and an
            // empty string becomes script null rather than zero.
            if (fdef instanceof IntegerField)
            {
                esValue = convertStringToNumber(value);
            } 
            else if (fdef instanceof NumberField)
            {
                esValue = convertStringToNumber(value);
            } 
            else if (fdef instanceof BooleanField)
            {
                esValue = convertStringToBoolean(value);
            } 
            else if (fdef instanceof StringField)
            {
                esValue = new ESString(value);
            } 
            else if (fdef instanceof CharacterField)
            {
                esValue = new ESString(value);
            } 
            else if (fdef instanceof FloatField)
            {
                esValue = convertStringToNumber(value);
            } 
            else if (fdef instanceof DecimalField)
            {
                esValue = convertStringToDecimal(value, evaluator);
            } 
            else if (fdef instanceof DateField)
            {
                esValue = evaluator.newDate(value);
            }
            else if (fdef instanceof ObjectField)
            {
                esValue = convertStringToObject(fdef, value, evaluator);
            }
        }
        else
        {
            // A missing value reads as false for booleans and as script null for every other type,
            // strings included.
            if(fdef instanceof BooleanField)
            {
                esValue = ESBoolean.makeBoolean(false);
            }
            else
            {
                esValue = ESNull.theNull;
            }
        }
        return esValue;
    }
    
    protected ESValue convertStringToObject(FieldDefinition fdef, String value, IEcmascriptInterpreter evaluator)
    {
        ESValue esValue = new ESString(value);
        // Only object fields whose type is the blob class are converted; the cast assumes an
        // ObjectField, which convert guarantees.
        if(((ObjectField)fdef).getTypeDefinition().getName().equals(GTBlob.getESClassname()))
        {
            try
            {
                // ISO-8859-1 maps each character up to 255 to exactly one byte, so the blob's
                // bytes match the characters one for one; any failure is logged and the plain
                // string is returned.
                ByteArrayInputStream bais = new ByteArrayInputStream(value.getBytes("ISO-8859-1"));
                InMemoryBlob imb = new InMemoryBlob(bais);
                esValue = evaluator.newBlob(imb);
            }
            catch (Exception e)
            {
                ShipsLog.out.asError("Error creating GTBlob from soap, defaulting to string");
            }
        }
        return esValue;
    }

    protected ESValue convertStringToDecimal(String value, IEcmascriptInterpreter evaluator)
    {
        ESValue esValue; 
        if (value == null || value.length() == 0)
        {
            // Unlike the numeric helper, empty text yields a decimal zero; the cast requires the
            // interpreter to be a FESI Evaluator.
            esValue = new GTDecimalPrototype(null, (Evaluator)evaluator, new BigDecimal("0")); 
        }
        else
        {
            try
            {
                // BigDecimal keeps the text's scale, so "12.50" stays 12.50 rather than 12.5.
                esValue = new GTDecimalPrototype(null, (Evaluator)evaluator, new BigDecimal(value));
            } catch (NumberFormatException e)
            {
                // Rethrown as one exception type for any bad text; the lenient subclass catches
                // it.
                throw new TypeConversionException(e);
            }
        }
        return esValue;
    }
    
    protected ESValue convertStringToNumber(String value)
    {
        ESValue esValue;
        // Null gives 0.0, but convert never passes null here because it checks first.
        if (value == null)
        {
            esValue = ESNumber.valueOf(0.0);
        }
        else if (value.length() == 0)
        {
            esValue = ESNull.theNull;
        } else
        {
            try
            {
                // "3.5" gives 3.5; text such as "abc" throws NumberFormatException, rethrown below
                // as TypeConversionException.
                esValue = ESNumber.valueOf(Double.parseDouble(value));
            } 
            catch (NumberFormatException e)
            {
                throw new TypeConversionException(e);
            }
        }
        return esValue;
    }
    
    protected ESValue convertStringToBoolean(String contentValue)
    {
        ESValue theValue;
        // Accepts "1" or any case of "true", and "0" or any case of "false"; "yes" or "" throws,
        // and a null argument would fail on equals, which convert prevents.
        if (contentValue.equals("1") || contentValue.equalsIgnoreCase("true"))
        {
            theValue = ESBoolean.makeBoolean(true);
        } 
        else if (contentValue.equals("0") || contentValue.equalsIgnoreCase("false"))
        {
            theValue = ESBoolean.makeBoolean(false);
        } 
        else
        {
            throw new TypeConversionException("Invalid valid value for boolean expression: " + contentValue);
        }
        return theValue;
    }
}
