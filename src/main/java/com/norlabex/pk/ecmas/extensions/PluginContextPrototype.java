package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

/**
 * The PluginContextPrototype class is a context in a PluginContext chain. Fields it does not define are
 * delegated to the context of its superclass.
 *
 */
public class PluginContextPrototype extends RecordDefinitionPrototype
{

    /** serial version  */
    private static final long serialVersionUID = 3533840894626672086L;

    /**
     * Null for root contexts and for the master prototype.
     */
    private PluginContextPrototype superInstance;

    /**
     * Logs an error but still returns a usable instance.
     */
    public PluginContextPrototype()
    {
        //Empty constructor is for test classes only, lets issue a log but not a hard error
        ShipsLog.out.asError("PCR-35: Invalid runtime constructor called, for unit testing only");
    }

    PluginContextPrototype(PluginContextConstructor constructor, ESObject masterProto, Evaluator evaluator, ESValue[] arguments, PluginContextPrototype superInstance)
        throws EcmaScriptException
    {
        super(constructor, masterProto, evaluator, arguments);
        this.superInstance = superInstance;
    }

    /**
     * Constructor used by the master constructor.
     *
     * @param masterProto the record definition that is master to all sub records
     * @param evaluator   the evaluator
     */
    PluginContextPrototype(ESObject masterProto, Evaluator evaluator)
    {
        super(masterProto, evaluator);
        superInstance = null;
    }

    /**
     * Only the last segment of a dotted name is matched, e.g. "a.b.total" becomes "total". An
     * unknown field is passed up with the original name and hash. The root throws.
     */
    @Override
    public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException
    {
        String fieldName = resolveFieldName(propertyName);
        int fieldIndex = findInstanceAttributeIndex(fieldName.hashCode(), fieldName);
        if (fieldIndex > -1)
        {
            // The hash is recomputed, because the caller's hash belongs to the full dotted name.
            super.putProperty(fieldName, propertyValue, fieldName.hashCode());
        }
        else
        {
            if (superInstance == null)
            {
                throw new EcmaScriptException("Attempt to assign value [" + propertyValue + "] to invalid context field [" + fieldName + "]");
            }
            superInstance.putProperty(propertyName, propertyValue, hash);
        }
    }
    
    /**
     * Throws, instead of returning null, when no level in the chain defines the field.
     */
    @Override
    public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException
    {
        String fieldName = resolveFieldName(propertyName);
        ESValue propertyValue = null;
        int fieldIndex = findInstanceAttributeIndex(fieldName.hashCode(), fieldName);
        if (fieldIndex > -1)
        {
            propertyValue = super.getPropertyIfAvailable(fieldName, fieldName.hashCode());
        }
        else
        {
            if (superInstance == null)
            {
                throw new EcmaScriptException("Attempt to get value for invalid context field [" + fieldName + "]");
            }
            propertyValue = superInstance.getPropertyIfAvailable(propertyName, hash);
        }
        return propertyValue;
    }

    private String resolveFieldName(String dottedName)
    {
        // Splits on a literal dot. A name with no dot is returned unchanged.
        String[] splitName = dottedName.split("\\.");
        return splitName[splitName.length - 1];
    }

    /**
     * Plugin contexts cannot be frozen; this always throws.
     */
    @Override
    public void freeze() throws TypeError
    {
        ExceptionService.throwCannotBeFrozen();
    }
    
}
