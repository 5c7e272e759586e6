/*
 * Keeps named script values for a workflow session in a Hashtable and converts them between live
 * script values and session fields, depending on the evaluator it holds. addValue stores ESValues
 * and maps null to ESNull.theNull, so no entry is ever null. Calling toValues with a null
 * evaluator while a GtEvaluator is held turns every entry into a SessionField, then drops the
 * evaluator. Records go through their SOAP text and other values go through SessionFieldFactory.
 * While an evaluator is set, getValue turns session fields back into ESValues, so setBaseContext
 * must be called before a complex object field is read.
 */
package com.norlabex.pk.comms.workflow;

import FESI.Data.ESNull;
import FESI.Data.ESValue;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.comms.IProcessEngineValueHolder;
import com.norlabex.common.comms.IProcessEngineValues;
import com.norlabex.common.comms.ProcessEngineValueException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.GtSOAPParser;
import com.norlabex.pk.ecmas.extensions.ModificationListener;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;
import com.norlabex.workflow.common.factories.SessionFieldFactory;
import com.norlabex.workflow.common.interfaces.IComplexSessionField;
import com.norlabex.workflow.common.interfaces.ISimpleSessionField;
import com.norlabex.workflow.common.interfaces.SessionField;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Represent values for a workflow session.
 */
public class ProcessEngineValues implements IProcessEngineValueHolder, IProcessEngineValues
{
    /**
     * Default constructor.
     */
    public ProcessEngineValues()
    {
        super();
    }

    private static final long serialVersionUID = -6557065472227070273L;
    /**
     * Maps each name to an ESValue, or to a SessionField once toValues has converted it. Values
     * are never null because addValue substitutes ESNull.theNull.
     */
    private Hashtable sessionValues = new Hashtable(); //Table of session values
    /**
     * A non-null value means getValue converts entries to ESValues on read, and null means stored
     * entries are returned as they are. When it is a GtEvaluator it also supplies the SOAP parser
     * that toValues uses.
     */
    private Evaluator evaluator;

    /**
     * @see com.norlabex.common.comms.IProcessEngineValueHolder#addValue(String, FESI.Data.ESValue)
     */
    public void addValue(String name, ESValue value)
    {
        // A null name is ignored, because Hashtable rejects null keys.
        if (name != null)
        {
            if (value != null)
            {
                ////  update this object in the table
                sessionValues.put(name, value);
            }
            else // we are setting null so update table with new non-null value
            {
                // Hashtable rejects null values, so null is stored as ESNull.theNull, which also
                // keeps the later value.toString call in toValues from failing.
                sessionValues.put(name, ESNull.theNull);
            }
        }
    }

    /**
     * @see com.norlabex.common.comms.IProcessEngineValueHolder#toValues(Evaluator)
     */
    public IProcessEngineValues toValues(Evaluator evaluator)
    {
        // Conversion runs only when moving from a GtEvaluator to no evaluator. Any other call just
        // replaces the evaluator and leaves the entries untouched.
        if (evaluator == null && this.evaluator instanceof GtEvaluator) //Transform all the secondary values
        {
            // The names are taken as a snapshot array, and replacing the value of an existing key
            // never changes the key set being walked.
            String[] names = getNames();
            for (int i = 0; i < names.length; i++) //For each of the values
            {
                ESValue value = (ESValue)sessionValues.get(names[i]);
                if (value instanceof RecordDefinitionPrototype) //Records are converted through their SOAP form
                {
                    try
                    {
                        ESValue[] soapArgs = { value };
                        GtSOAPParser soapParser = (GtSOAPParser)((GtEvaluator)this.evaluator).getSoapParser();
                        // The record is passed to the parser's toSoap function, and the string
                        // form of the result is rebuilt as a SessionField.
                        String soapString = soapParser.doIndirectCall(null, null, "toSoap", soapArgs).toString();
                        SessionField newField = SessionFieldFactory.createSessionField(soapString, true);
                        sessionValues.put(names[i], newField);
                    }
                    catch (Exception e)
                    {
                        // On failure the entry keeps its original record value, and the loop
                        // carries on with the next name.
                        e.printStackTrace();
                    }
                }
                else
                {
                    SessionField newField = SessionFieldFactory.createSessionField(value);
                    if (newField != null)
                    {
                        sessionValues.put(names[i], newField);
                    }
                    else
                    {
                        // When the factory returns null, the original ESValue stays in the table
                        // and only an error is logged.
                        ShipsLog.stateless.asError("Failed to create SessionField for:" + names[i] + " with value " + value.toString());
                    }
                }
            }
        }
        // Assigned after the loop, because the conversion needs the previous evaluator's SOAP
        // parser.
        this.evaluator = evaluator;
        return this;
    }

    /**
     * Sets the result error.
     * 
     * @param theError the error message.
     */
    public void setResultError(String theError)
    {
        // no implementation required
    }

    /**
     * @see com.norlabex.common.comms.IProcessEngineValues#getNames()
     */
    public String[] getNames()
    {
        // Names come in Hashtable enumeration order, which is unspecified and may shift when names
        // are added, so an index into this array only holds for the same table contents.
        Enumeration keys = sessionValues.keys();
        ArrayList list = new ArrayList();
        while (keys.hasMoreElements())
        {
            list.add(keys.nextElement());
        }
        String[] result = new String[list.size()];
        for (int i = 0; i < list.size(); i++)
        {
            result[i] = (String)list.get(i);
        }
        return result;
    }

    /**
     * Listener that ignores modification updates and only hands back the evaluator it was built
     * with.
     */
    static class DummyModificationListener implements ModificationListener
    {
        private IEcmascriptInterpreter evaluator;

        DummyModificationListener(IEcmascriptInterpreter evaluator)
        {
            this.evaluator = evaluator;
        }

        public void updateModificationNumber(Object modifiedObject)
        {
        }

        public IEcmascriptInterpreter getGtEvaluator()
        {
            return evaluator;
        }
    }

    /**
     * @see com.norlabex.common.comms.IProcessEngineValues#getValue(int, FieldDefinition)
     */
    public ESValue getValue(int nameIndex, FieldDefinition fieldDefn) throws ProcessEngineValueException
    {
        String[] names = getNames();
        // The index is resolved against a fresh getNames call, and an index outside zero to size
        // minus one throws ArrayIndexOutOfBoundsException.
        String name = names[nameIndex];
        return getValue(name, fieldDefn);
    }

    /**
     * @see com.norlabex.common.comms.IProcessEngineValues#getValue(String, FieldDefinition)
     */
    public ESValue getValue(String name, FieldDefinition fieldDefn) throws ProcessEngineValueException
    {
        ESValue sessionField = (ESValue)sessionValues.get(name);
        if (evaluator != null)
        { /** Primary calls should have a context **/
            // Default result when no conversion applies, so an unsupported field yields ESNull
            // rather than null.
            ESValue parameter = ESNull.theNull;
            if (fieldDefn instanceof ObjectField)
            {
                if (sessionField != null && sessionField instanceof IComplexSessionField)
                {
                    IComplexSessionField csfGtObject = (IComplexSessionField)sessionField;
                    String soap = csfGtObject.toXML(name, true, null);
                    // Checked only after the field is known to be complex, so other reads work
                    // without a base context.
                    if (baseContext == null)
                    {
                        throw new ProcessEngineValueException("Base context is not set");
                    }
                    GtSOAPParser soapParser = (GtSOAPParser)((GtEvaluator)evaluator).getSoapParser();
                    try
                    {
                        // The XML built from the field under its own name is parsed relative to
                        // baseContext into a script value.
                        parameter = soapParser.fromSoap(soap, baseContext);
                        if (parameter instanceof TypeDefinitionPrototype)
                        {
                            // A parsed TypeDefinitionPrototype gets a listener that exposes the
                            // current evaluator while ignoring modification numbers.
                            DummyModificationListener dummyModificationListener = new DummyModificationListener((GtEvaluator)evaluator);
                            ((TypeDefinitionPrototype)parameter).addModificationListener(dummyModificationListener);
                        }
                    }
                    catch (Exception ex)
                    {
                        // A parse failure is printed and then rethrown with the field name and the
                        // original message.
                        ex.printStackTrace();
                        // A parse failure is reported to the caller as an exception.
                        throw new ProcessEngineValueException("Failed to read object field " + name + ": " + ex.getMessage());
                    }
                }
            }
            else // only simple session fields are converted, anything else stays null
            {
                // A non-object field that is not an ISimpleSessionField returns ESNull, and so
                // does a name that was never added.
                if (sessionField instanceof ISimpleSessionField)
                {
                    parameter = ((ISimpleSessionField)sessionField).toESValue(evaluator);
                }
            }
            return parameter;
        }
        // Without an evaluator, the raw stored entry is returned, or null when the name was never
        // added.
        return sessionField;
    }

    /**
     * Represent the error string.
     */
    private String errorString;

    /**
     * Set the error string.
     * 
     * @param theError the error message.
     */
    public void setErrorString(String theError)
    {
        this.errorString = theError;
    }

    /**
     * Get the error string.
     * 
     * @return the error string.
     */
    public String getErrorString()
    {
        return errorString;
    }

    /**
     * Read only by getValue, for complex object fields.
     */
    private TypeDefinition baseContext;

    /**
     * Set the base context.
     * 
     * @param baseType the base type to set as the context.
     */
    public void setBaseContext(TypeDefinition baseType)
    {
        baseContext = baseType;
    }
}
