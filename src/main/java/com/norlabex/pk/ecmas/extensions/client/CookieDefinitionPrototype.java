/*
 * Gives scripts getter and setter methods over the fields of a CookieDefinition.
 * callInstanceBuiltInMethod matches each call first by a precomputed hash and then by exact name.
 * It validates the argument list with one of the check helpers, then reads or writes the cookie
 * reached through the constructor's type definition. Any name it does not recognise goes to the
 * inherited dispatcher. Every object made by the same constructor shares that one
 * CookieDefinition, so a setter called on one object is seen by all of them.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.CookieDefinition;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

/**
 * @see TypeDefinitionPrototype
 * @see CookieDefinition
 */
 public class CookieDefinitionPrototype extends TypeDefinitionPrototype
{
    private static final long serialVersionUID = -4636877984766720436L;

    public CookieDefinitionPrototype(CookieDefinitionConstructor constructor, ESObject prototype, Evaluator evaluator)
    {
        super(constructor, prototype, evaluator);
    }

    /**
     * Builds a prototype with no owning constructor, as initializeConstructor does for the
     * template it hands to the constructor.
     */
    public CookieDefinitionPrototype(ESObject prototype, Evaluator evaluator)
    {
        super(null, prototype, evaluator);
    }
    
    public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject targetObject,
                                             String functionName, int functionHash,
                                             ESValue[] arguments) throws EcmaScriptException
    {
        ESValue toreturn = null;
        // The hash comparison is a cheap first filter, and the string equals rules out two names
        // that share a hash.
        if(functionHash == CookieDefinition.esIMgetNameHash && functionName.equals("getName"))
        {
        	checkNoArgs(arguments, functionName);
        	toreturn = new ESString(getCookie().getName());
        }
        else
        if(functionHash == CookieDefinition.esIMgetValueHash && functionName.equals("getValue"))
        {
        	checkNoArgs(arguments, functionName);
        	toreturn = new ESString(getCookie().getValue());
        }
        else
        if(functionHash == CookieDefinition.esIMgetExpiresHash && functionName.equals("getExpires"))
        {
        	checkNoArgs(arguments, functionName);
        	// A missing expiry leaves toreturn null, which the final return turns into script null
        	// rather than a string.
        	if(getCookie().getExpires() != null)
        		toreturn = new ESString(getCookie().getExpires());
        }
        else
        if(functionHash == CookieDefinition.esIMgetSecureHash && functionName.equals("getSecure"))
        {
        	checkNoArgs(arguments, functionName);
        	toreturn = ESBoolean.makeBoolean(getCookie().getSecure());
        }
        else
        if(functionHash == CookieDefinition.esIMgetPathHash && functionName.equals("getPath"))
        {
        	checkNoArgs(arguments, functionName);
        	toreturn = new ESString(getCookie().getPath());
        }
        else
        if(functionHash == CookieDefinition.esIMsetValueHash && functionName.equals("setValue"))
        {
        	// The ESString cast below relies on checkOneString having accepted exactly one string
        	// value.
        	checkOneString(arguments, functionName);
        	getCookie().setValue(((ESString)arguments[0]).toString());
        }
        else
        if(functionHash == CookieDefinition.esIMsetExpiresHash && functionName.equals("setExpires"))
        {
        	checkOneString(arguments, functionName);
        	getCookie().setExpires(((ESString)arguments[0]).toString());
        }
        else
        if(functionHash == CookieDefinition.esIMsetSecureHash && functionName.equals("setSecure"))
        {
        	// The ESBoolean cast relies on checkOneBoolean having accepted exactly one boolean
        	// value.
        	checkOneBoolean(arguments, functionName);
        	getCookie().setSecure(((ESBoolean)arguments[0]).booleanValue());
        }
        else
        if(functionHash == CookieDefinition.esIMsetPathHash && functionName.equals("setPath"))
        {
        	checkOneString(arguments, functionName);
        	getCookie().setPath(((ESString)arguments[0]).toString());
        }
        else
        {
            toreturn = super.callInstanceBuiltInMethod(evaluator, targetObject, functionName, functionHash, arguments);
        }
        // Setters never assign toreturn, so they return ESNull.theNull, as does a null expiry. A
        // null result from the inherited dispatcher is mapped the same way.
        return toreturn == null ? ESNull.theNull : toreturn;
    }

    /**
     * The cookie is reached through the constructor rather than stored here, so every object of
     * one constructor sees the same cookie.
     */
    public CookieDefinition getCookie()
    {
        return (CookieDefinition)getConstructor().getTypeDefinition();
    }

    private void checkNoArgs(ESValue[] arguments, String functionName) throws EcmaScriptException
    {
        // A null argument array counts as an empty call, so a bare getName() passes whether the
        // engine supplies null or an empty array.
        ESValue[] args = arguments;
        if(args == null)
            args = new ESValue[0];
        if(args.length != 0)
		{
			String postmsg = "[" + functionName + "()]";
       		throw new EcmaScriptException("Wrong usage of " + functionName + 
       									  "! The correct syntax is " + postmsg + "!");
		}
    }

    private void checkOneArg(ESValue[] arguments, String functionName) throws EcmaScriptException
    {
        ESValue[] args = arguments;
        if(args == null)
            args = new ESValue[0];
        // A single null slot is rejected just like a wrong count. The message always names a
        // String parameter, whichever check called this method.
        if(args.length != 1 || args[0] == null)
		{
			String postmsg = "[" + functionName + "(String)]";
       		throw new EcmaScriptException("Wrong usage of " + functionName + 
       									  "! The correct syntax is " + postmsg + "!");
		}
    }

    private void checkOneString(ESValue[] arguments, String functionName) throws EcmaScriptException
    {
        checkOneArg(arguments, functionName);
        // arguments[0] is non-null here because checkOneArg has already thrown for a null array, a
        // wrong count or a null slot.
        if(!arguments[0].isStringValue())
		{
			String postmsg = "[" + functionName + "(String)]";
       		throw new EcmaScriptException("Wrong usage of " + functionName + 
       									  "! The correct syntax is " + postmsg + "!");
		}
    }

    private void checkOneBoolean(ESValue[] arguments, String functionName) throws EcmaScriptException
    {
        checkOneArg(arguments, functionName);
        // As in checkOneString, checkOneArg runs first so arguments[0] exists. A non-boolean value
        // such as setSecure("yes") then gets the Boolean usage message.
        if(!arguments[0].isBooleanValue())
		{
			String postmsg = "[" + functionName + "(Boolean)]";
       		throw new EcmaScriptException("Wrong usage of " + functionName + 
       									  "! The correct syntax is " + postmsg + "!");
		}
    }
}
