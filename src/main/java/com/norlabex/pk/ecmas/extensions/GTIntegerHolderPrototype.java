/*
 * Holds an optional Integer for scripts and converts it to and from script values. setValue
 * narrows whatever it is given to an Integer, and Java null, script null and undefined clear the
 * value instead. The constructor that takes only a prototype may start the value at 0 when a
 * backwards-compatibility system property is on. While the value is empty, the string and number
 * conversions both answer script null.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.systemProperties.SystemProperties;

public class GTIntegerHolderPrototype extends GTHolderObject
{

    private static final long serialVersionUID = 4791959991748940965L;

    public GTIntegerHolderPrototype(final Evaluator evaluator, final Integer integer) throws EcmaScriptException
    {
        super(evaluator, integer);
    }

    public GTIntegerHolderPrototype(final ESObject prototype, final Evaluator evaluator)
    {
        super(prototype, evaluator);
        // Read on every construction through this constructor, which includes the master prototype
        // made by GTIntegerHolderConstructor.initializeConstructor.
        boolean init = SystemProperties.getInstance().getValueAsBoolean(
                "Kernel.backwardsCompatibility.initialiseIntegerHolders");
        if (init)
        {
            try
            {
                // Goes through the overridden setValue below, so 0d is narrowed by toInt32 and
                // stored as Integer 0.
                this.setValue(ESNumber.valueOf(0d));
            }
            catch (final EcmaScriptException e)
            {
                // The exception is only printed; construction still completes, with the value left
                // as the superclass set it.
                e.printStackTrace();
            }
        }
    }

    public GTIntegerHolderPrototype(final ESObject prototype, final Evaluator evaluator, final ESValue[] args)
            throws EcmaScriptException
    {
        super(prototype, evaluator, args);
    }

    @Override
    public void setValue(final Object value) throws EcmaScriptException
    {
        Integer newValue = null;
        // Java null, script null and undefined skip conversion and leave newValue null, which
        // clears the holder.
        if ((value != null) && (value != ESNull.theNull) && (value != ESUndefined.theUndefined))
        {
            try
            {
                if (value instanceof ESNumber)
                {
                    newValue = ((ESNumber)value).toInt32();
                }
                else if (value instanceof GTDecimalHolderPrototype)
                {
                    // The cast truncates toward zero, e.g. 2.9 becomes 2 and -2.9 becomes -2.
                    newValue = (int)((GTDecimalHolderPrototype)value).doubleValue();
                }
                else
                {
                    // Parses the string form: "42" gives 42, while "4.2" or " 42" throws
                    // NumberFormatException, which is rethrown as a script error.
                    newValue = Integer.valueOf(value.toString());
                }
            }
            catch (final NumberFormatException nfe)
            {
                throw new EcmaScriptException("value does not represent an integer");
            }
        }
        super.setValue(newValue);

    }

    @Override
    public ESValue getESValue()
    {
        return this.toESNumber();
    }

    @Override
    public ESValue toESString()
    {
        if (this.value == null)
        {
            return ESNull.theNull;
        }

        return new ESString(this.toString());
    }

    @Override
    public ESValue toESNumber()
    {
        if (this.value == null)
        {
            return ESNull.theNull;
        }
        // Assumes the stored value is an Integer, as setValue guarantees for values it stores.
        return ESNumber.valueOf(((Integer)this.value).doubleValue());
    }

}
