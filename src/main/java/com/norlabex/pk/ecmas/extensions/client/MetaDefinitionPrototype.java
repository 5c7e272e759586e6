/*
 * Gives scripts five string setters over a MetaDefinition and turns away freezing.
 * callInstanceBuiltInMethod matches a call by precomputed hash and then by exact name, and checks
 * that exactly one string argument was passed. It then writes the argument's text into the
 * MetaDefinition reached through the constructor. Unrecognised names go to the inherited
 * dispatcher. Because the definition is looked up through the constructor, every object made by
 * one constructor writes into the same MetaDefinition.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.MetaDefinition;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

/**
 * @see TypeDefinitionPrototype
 * @see MetaDefinition
 */
 public class MetaDefinitionPrototype extends TypeDefinitionPrototype
{
    private static final long serialVersionUID = 2689626112272383869L;

    public MetaDefinitionPrototype(MetaDefinitionConstructor constructor, ESObject prototype, Evaluator evaluator)
    {
        super(constructor, prototype, evaluator);
    }

    public MetaDefinitionPrototype(ESObject prototype, Evaluator evaluator)
    {
        super(null, prototype, evaluator);
    }

    public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject targetObject,
                                             String functionName, int functionHash,
                                             ESValue[] arguments) throws EcmaScriptException
    {
        ESValue toreturn = null;
        // Comparing the hash first keeps a non-matching name cheap to reject, and equals then
        // rules out a collision.
        if(functionHash == MetaDefinition.esIMsetDirectionHash && functionName.equals("setDirection"))
        {
        	checkArgs(functionName, arguments);
            // checkArgs has ensured a single non-null string value, whose toString() is handed to
            // the setter.
            getMeta().setDirection(arguments[0].toString());
        }
        else
        if(functionHash == MetaDefinition.esIMsetLanguageHash && functionName.equals("setLanguage"))
        {
        	checkArgs(functionName, arguments);
            getMeta().setLanguage(arguments[0].toString());
        }
        else
        if(functionHash == MetaDefinition.esIMsetContentHash && functionName.equals("setContent"))
        {
        	checkArgs(functionName, arguments);
            getMeta().setContent(arguments[0].toString());
        }
        else
        if(functionHash == MetaDefinition.esIMsetTypeHash && functionName.equals("setType"))
        {
        	checkArgs(functionName, arguments);
            getMeta().setType(arguments[0].toString());
        }
        else
        if(functionHash == MetaDefinition.esIMsetMetaContentHash && functionName.equals("setMetaContent"))
        {
        	checkArgs(functionName, arguments);
			getMeta().setMetaContent(arguments[0].toString());
        }
        else
        {
            toreturn = super.callInstanceBuiltInMethod(evaluator, targetObject, functionName, functionHash, arguments);
        }
        // None of the setters assigns toreturn, so each returns ESNull.theNull. A null from the
        // inherited dispatcher maps the same way.
        return toreturn == null ? ESNull.theNull : toreturn;
    }

    /**
     * A null array and a bad argument list get different messages. The first message covers a null
     * array. The second covers a wrong count, a null slot or a non-string value such as
     * setType(3).
     */
    private void checkArgs(String fname, ESValue[] args) throws EcmaScriptException 
	{
	    if(args == null)
	      throw new EcmaScriptException(fname + " allows ONLY NON-NULL values!");
	    if(!(args.length == 1 && args[0] != null && 
	            args[0].isStringValue()))
	      throw new EcmaScriptException("Syntax for " + fname + " is: " + fname + "(String)!");
	}

    public MetaDefinition getMeta()
    {
        return (MetaDefinition)getConstructor().getTypeDefinition();
    }

    /**
     * Does not call the inherited freeze; the request is handed to
     * ExceptionService.throwCannotBeFrozen instead.
     */
    public void freeze() throws TypeError
    {
        ExceptionService.throwCannotBeFrozen();
    }
}
