package com.norlabex.pk.ecmas.extensions.subtypes;

import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.EnumerationSubtypeDefinition;
import com.norlabex.common.bpd.base.EnumerationValue;
import com.norlabex.common.bpd.base.KernelDeploymentDescriptor;
import com.norlabex.common.bpd.base.TranslationCatalogueKey;
import com.norlabex.common.translation.IStringTranslation;
import com.norlabex.common.translation.TranslationUtils;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Enumeration subtype. Its values come from the definition, are localised for the current locale,
 * and are cached until the locale changes. Script code cannot construct instances.
 */
public class GTEnumerationSubtype extends GTPrimitiveSubtype
{
    private static final long serialVersionUID = 6791906497323650000L;

    // a quick lookup set for the values
    private final Set valueSet;
    
    // the current value set to be returned for this subtype - this
    // may be regenerated for localised values
    private ESValue[] values = null;

    // the value array that valueSet was last filled from
    private ESValue[] valueSetSource = null;

    // the current locale (stored to detect changes to locale)
    private String currentLocale = "";
    
    public GTEnumerationSubtype(ESObject functionPrototype,
                                Evaluator evaluator,
                                ESObject userp,
                                EnumerationSubtypeDefinition subtype)
    {
        super(functionPrototype, evaluator, userp, subtype);
        // Field initialisers have already run by this point, so values is null and currentLocale
        // is "" when the set is first filled.
        valueSet = new HashSet();
        repopulateValueSet();
    }

    /**
     * Builds the type definition of the constructor. This should be called when
     * creating the global constructor functions to add to the properties table
     * of the global object.
     */
    public static TypeDefinitionConstructor initializeConstructor(EnumerationSubtypeDefinition objdef,
                                                                 Evaluator evaluator)
    {
        final FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
        return new GTEnumerationSubtype(fp, evaluator, null, objdef);
    }

    public ESObject doConstruct(ESObject thisObject, ESValue[] arguments, ESObject prototype)
            throws EcmaScriptException
    {
        throw new EcmaScriptException("Programming Error: Cannot construct an instance of an enumeration subtype.");
    }

    protected ESValue callStaticSubtypeMethod(String functionName,
    			int hash,
    			ESValue[] arguments) throws EcmaScriptException
    {
        // The hash is tested first as a cheap filter, then the name to rule out collisions. Names
        // matched by none of these fall through to the parent class.
        if((hash == EnumerationSubtypeDefinition.esCMgetValuesHash) && ("getValues".equals(functionName)))
        {
            return getESValues();
        }
        else if((hash == EnumerationSubtypeDefinition.esCMfirstHash) && ("first".equals(functionName)))
        {
            return first();
        }
        else if((hash == EnumerationSubtypeDefinition.esCMlastHash) && ("last".equals(functionName)))
        {
            return last();
        }
        else if((hash == EnumerationSubtypeDefinition.esCMgetValueHash) && ("getValue".equals(functionName)))
        {
            ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
            // The number is truncated to an int. An index out of bounds yields undefined instead
            // of an error.
            final int index = arguments[0].toInt32();
            return getValue(index);
        }
        else if((hash == EnumerationSubtypeDefinition.esCMindexOfHash) && ("indexOf".equals(functionName)))
        {
            ArgumentsValidator.checkArguments(functionName, arguments, ESValue.class);
            return esIndexOf(arguments[0]);
        }
        else if((hash == EnumerationSubtypeDefinition.esCMgetNextHash) && ("getNext".equals(functionName)))
        {
            ArgumentsValidator.checkArguments(functionName, arguments, ESValue.class);
            return getNext(arguments[0]);
        }
        else if((hash == EnumerationSubtypeDefinition.esCMgetPreviousHash) && ("getPrevious".equals(functionName)))
        {
            ArgumentsValidator.checkArguments(functionName, arguments, ESValue.class);
            return getPrevious(arguments[0]);
        }
        return super.callStaticSubtypeMethod(functionName, hash, arguments);
    }

    /**
     * Clears the set and repopulates it with the current lookup values
     */
    protected void repopulateValueSet()
    {
        // isValid consults only this set, which holds the non-null values from the call that
        // filled it. getValues alone does not refresh it.
        valueSet.clear();
        ESValue[] values = getValues();
        valueSetSource = values;
        if (values != null)
        {
            ESValue value = null;
            for (int i = 0; i < values.length; i++)
            {
                value = values[i];
                if (value != null)
                {
                    valueSet.add(value);
                }
            }
        }
    }
    
    /**
     * Utility to quickly access the enumeration subtype definition
     */
    public EnumerationSubtypeDefinition getEnumerationSubtypeDefinition()
    {
        return (EnumerationSubtypeDefinition) getSubtypeDefinition();
    }

    /**
     * This method should always be called to obtain the values of the enumeration.
     * Values are stored in a raw state and any localisation is applied on-the-fly and 
     * subsequently cached. Values are re-localised when the locale changes.    
     */
    public ESValue[] getValues()
    {
        // hasLocaleChanged records the locale as a side effect. It is skipped while values is
        // null, so the first build leaves currentLocale at "", and the next call rebuilds once
        // more.
        if (values != null && !hasLocaleChanged())
        {
            // values exist and the locale has NOT changed
            return values;
        }

        // get enum values 
        final EnumerationSubtypeDefinition subtype = getEnumerationSubtypeDefinition();
        // The cache stays as it was, so a later call retries the build.
        if (subtype == null)
        {
            // nothing to return
            return null;
        }
        final EnumerationValue[] enumValues = subtype.getValues();
        if (enumValues == null)
        {
        	return null;
        }
        // A new array is built each time. Arrays returned earlier keep their old values.
        values = new ESValue[enumValues.length];
        for (int i = 0; i < enumValues.length; i++)
        {
            final EnumerationValue enumVal = enumValues[i];
            if(enumVal != null)
            {
                final String localisedValue = getLocalisedValue(enumVal);
                values[i] = convertToBaseType(localisedValue);
            }
            else
            {
                // a missing enumeration value is kept as null
                values[i] = null;
            }
        }
        return values;
    }
    
    /**
     * Returns true if the locale has changed from the last invocation of this
     * method. This is not really the best way to detect any locale change but
     * is a good starting point.
     *  
     * @return true if the locale has changed, false otherwise
     */
    protected boolean hasLocaleChanged()
    {
        // what has been cached
        String newLocale = getCurrentLocale();
        
        // A null locale always counts as changed, so values are rebuilt on every call while no
        // locale is available.
        if (newLocale == null || !newLocale.equals(currentLocale))
        {
            // yes, the locale has changed from the last invocation of this method
            currentLocale = newLocale;
            return true;
        }
        else
        {
            // no, the locale has not changed from the last invocation of this method.
            return false;
        }

    }

    /**
     * Gets a localised value from the given Enumeration value instance. If a
     * translation key is set, the value is translated for the current locale.
     *  
     * @param enumVal the enumeration value to localise
     * @return the localised value, or the static value if no translation applies
     */
    protected String getLocalisedValue(EnumerationValue enumVal)
    {
        // check whether the translation key is set and try 
        // and use it when looking up the value. If the key is unset, then use
        // the static value.
        TranslationCatalogueKey translationKey = enumVal.getTranslationKey();
        String value = enumVal.getValue();
        
        // An empty key counts as unset, the same as a null key.
        if (translationKey != null && !translationKey.getKey().equals(""))
        {
            // attempt to localise the value using build-time translation
            String locale = getCurrentLocale();
            final IStringTranslation stringTranslation = TranslationUtils
                    .getStringTranslation(translationKey, locale, null);
            // When no translation is found, the static value is kept.
            if (stringTranslation != null)
            {
                value = stringTranslation.getStringValue();
            }
        }
        return value;
    }
    
    /**
     * Gets the locale from the evaluator's client interface or from
     * the Kernel deployment descriptor if no client interface instance is present.
     * 
     * @return the active locale for the thread
     */
    private String getCurrentLocale()
    {
        String newLocale = null;
        // The client's locale takes precedence. The deployment default is used only when there is
        // no client, and the result is null if neither gives one.
        final IClient client = getGtEvaluator().getClientInterface();
        if (client != null)
        {
            newLocale = client.getCurrentLocale();
        }
        else
        {
            final KernelDeploymentDescriptor kdd = BusinessProcess.getBusinessProcess().getKernelDeploymentDescriptor();
            if (kdd != null)
            {
                newLocale = kdd.getDefaultLocale();
            }
        }
        return newLocale;
    }

    public ListDefinitionPrototype getESValues() throws EcmaScriptException
    {
        ListDefinitionPrototype list = (ListDefinitionPrototype) getGtEvaluator().newGTList();
        final ESValue[] values = getValues();
        // A null or empty value array produces an empty list rather than undefined.
        if (values != null && values.length > 0)
        {
            ((List) list.toJavaObject()).addAll(Arrays.asList(values));
        }
        return list;
    }

    public ESValue first()
    {
        final ESValue[] values = getValues();
        if (values != null && values.length > 0)
        {
            return values[0];
        }
        return ESUndefined.theUndefined;
    }

    public ESValue last()
    {
        final ESValue[] values = getValues();
        if (values != null && values.length > 0)
        {
            return values[values.length - 1];
        }
        return ESUndefined.theUndefined;
    }

    public ESValue getValue(int index)
    {
        final ESValue[] values = getValues();
        // Any index outside 0..length-1 yields undefined.
        if (values == null || index < 0 || values.length - 1 < index)
        {
            return ESUndefined.theUndefined;
        }
        return values[index];
    }

    public int indexOf(ESValue value)
    {
        // Matching uses equals, and the first duplicate wins. A value that is absent gives -1.
        final ESValue[] values = getValues();
        if (values == null)
        {
            return -1;
        }
        return Arrays.asList(values).indexOf(value);
    }

    public ESNumber esIndexOf(ESValue value)
    {
        return ESNumber.valueOf(indexOf(value));
    }

    public ESValue getNext(ESValue value)
    {
        // An absent value gives index -1, so getNext returns the first value. For the last value
        // it returns undefined.
        return getValue(indexOf(value) + 1);
    }
    
    public ESValue getPrevious(ESValue value)
    {
        // For the first value the index is -1, and for an absent value it is -2; both yield
        // undefined.
        return getValue(indexOf(value) - 1);
    }

    protected String getViolationMessage(ESValue value)
    {
        return "The value '" + value + "' was not contained in the enumeration '" + getName() + "'";
    }

    /**
     * Checks to see if the given value, or the value converted to the
     * subtype's base type, is contained within this enumeration subtype.
     */
    public boolean isValid(ESValue value)
    {
        if (value != null)
        {
            if (getValues() != valueSetSource)
            {
                repopulateValueSet();
            }
            // Order of checks: special values first, then the raw value, then the value converted
            // to the base type. A null value is always invalid.
            if (checkSpecial(value))
            {
                // special values are always accepted
                return true;
            }
            else if (valueSet.contains(value))
            {
                // value is good - no need to check again
                return true;
            }
            else if (valueSet.contains(convertToBaseType(value)))
            {
                // the stored values are in the base type, so also
                // check the converted value
                return true;
            }
        }
        return false;
    }

    /**
     * Enumerations support only rounding to the first or last value.
     */
    protected ESValue round(ESValue value) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("Programmig Error: Enumerations cannot "
                + "handle violations by rounding.\nTry either 'round to first' "
                + "or 'round to last'");
    }

    /**
     * An empty or missing value list yields undefined.
     */
    protected ESValue roundToFirst()
    {
        ESValue retVal = ESUndefined.theUndefined;
        final ESValue[] vals = getValues();
        if (vals != null && vals.length > 0)
        {
            retVal = vals[0];
        }
        return retVal;
    }

    protected ESValue roundToLast()
    {
        ESValue retVal = ESUndefined.theUndefined;
        final ESValue[] vals = getValues();
        if (vals != null && vals.length > 0)
        {
            retVal = vals[vals.length - 1];
        }
        return retVal;
    }
}
