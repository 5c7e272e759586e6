/*
 * Builds the script-visible static object for the HTML parser utilities type.
 * initializeConstructor creates a master prototype and this constructor object, then registers
 * trimAllTags on the constructor, so scripts call it without making an instance; new with no
 * arguments yields a fresh object whose prototype is the master. trimAllTags checks the type codes
 * of its two arguments and forwards them to GTHtmlParserUtilsImplementation.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESBoolean;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTHtmlParserUtils;
import com.norlabex.pk.ecmas.extensions.DataGraphCallableObjectPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

public class GTHtmlParserUtilsConstructor extends DataGraphCallableObjectPrototype
{

    private static final long serialVersionUID = -2908564395241398336L;

    protected GTHtmlParserUtilsConstructor(ESObject functionPrototype, GTHtmlParserUtilsPrototype masterPrototype, Evaluator evaluator)
    {
        super(functionPrototype, evaluator);
        this.masterPrototype = masterPrototype;
    }

    public static GTHtmlParserUtilsConstructor initializeConstructor(GtEvaluator evaluator, ObjectPrototype objectPrototype)
    {
        try
        {
            // The same ObjectPrototype becomes the parent of both the master prototype and this
            // function object.
            GTHtmlParserUtilsPrototype prototype = new GTHtmlParserUtilsPrototype(objectPrototype, evaluator);
            GTHtmlParserUtilsConstructor staticObject = new GTHtmlParserUtilsConstructor(objectPrototype, prototype, evaluator);
            staticObject.registerStaticFunctions(prototype, evaluator);
            return staticObject;
        }
        catch(EcmaScriptException e)
        {
            // Setup failure is rethrown unchecked carrying only the message; the original
            // exception is not attached as a cause.
            throw new RuntimeException(e.getMessage());
        }
    }

    private void registerStaticFunctions(ESObject prototype, Evaluator evaluator) throws EcmaScriptException{
            putFunction(new BuiltinFunctionObject(prototype, evaluator, "trimAllTags", 2) { //$NON-NLS-1$

                private static final long serialVersionUID = -226820008926576516L;

                @Override
                public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException{
                    // Requires exactly two arguments by passing 2 as both the lower and upper
                    // bound.
                    ArgumentConvert.checkNumberOfArguments(arguments.length, 2, 2);
                    // Type codes are checked before the casts to ESString and ESBoolean below; a
                    // mismatch reports the offending typeof string together with the class and
                    // function name.
                    if(arguments[0].getTypeOf() != 5)
                        throw new EcmaScriptException((new StringBuilder()).append("Cannot use ").append(arguments[0].getTypeofString()).append(" as parameter for ").append(GTHtmlParserUtilsConstructor.esClassName).append(".").append("trimAllTags").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    if(arguments[1].getTypeOf() != 3)
                        throw new EcmaScriptException((new StringBuilder()).append("Cannot use ").append(arguments[1].getTypeofString()).append(" as parameter for ").append(GTHtmlParserUtilsConstructor.esClassName).append(".").append("trimAllTags").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    String input = ((ESString)arguments[0]).toString();
                    boolean inside = ((ESBoolean)arguments[1]).booleanValue();
                    return new ESString(GTHtmlParserUtilsImplementation.trimAllTags(input, inside));
                }

            });
    }

    @Override
    public ESObject doConstruct(ESObject thisObject, ESValue arguments[]) throws EcmaScriptException
    {
        // Any argument is refused; otherwise each call returns a new object sharing the master
        // prototype as its prototype.
        if(arguments.length > 0)
        {
            throw new EcmaScriptException("No constructor arguments expected."); //$NON-NLS-1$
        }
        else
        {
            GtEvaluator gtEvaluator = (GtEvaluator)getEvaluator();
            return new GTHtmlParserUtilsPrototype(masterPrototype, gtEvaluator);
        }
    }

    @Override
    public String getIdentifiableName()
    {
        return GTHtmlParserUtils.getESClassname();
    }

    public static boolean matchesTypename(String name, int hash)
    {
        return hash == esClassNameHash && name.equals(esClassName);
    }

    /**
     * Static fields initialize in textual order, so esClassName is already set when the static
     * block derives its hash, which matchesTypename compares before the string.
     */
    private static final String esClassName = GTHtmlParserUtils.getESClassname();
    private static final int esClassNameHash;
    static
    {
        esClassNameHash = esClassName.hashCode();
    }

    /**
     * Created once in initializeConstructor and shared by every instance that doConstruct returns.
     */
    private GTHtmlParserUtilsPrototype masterPrototype;
}
