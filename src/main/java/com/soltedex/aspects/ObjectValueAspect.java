/*
 * Calls a configured procedure on a session type when performAction runs and returns its result,
 * while start and end do nothing. configure splits a string such as "a.B.f,x,y" into the type
 * name, the function name and the string arguments that performAction later uses, so configure
 * must run first.
 */
package com.soltedex.aspects;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

import java.util.ArrayList;
import java.util.List;

public class ObjectValueAspect extends Aspect {

    private String functionName;
    private ESValue[] arguments;
    private String qualifiedObjectName;
    
    public void start(ESObject invokedObject, String functionName, ESValue[] arguments){}

    public void end(ESObject invokedObject, String functionName, ESValue[] arguments,
            ESValue returnValue, Exception thrownException){}

    public ESValue performAction(Evaluator evaluator){
        return executeStaticProcedure(evaluator);
    }

    private ESValue executeStaticProcedure(Evaluator evaluator) {
        ESValue returnValue = null;
        // The qualified name is resolved to a type definition, and the evaluator then looks up the
        // session object for that type, on which the function is called by name.
        TypeDefinition findQualifiedTypeDefinition = Locator.getInstance().findQualifiedTypeDefinition(qualifiedObjectName);
        
        try {
            // These casts succeed only if the evaluator is a GtEvaluator and the looked-up value
            // is an ESObject.
            ESValue lookupSessionType = ((GtEvaluator)evaluator).lookupSessionType(findQualifiedTypeDefinition);
            returnValue = ((ESObject)lookupSessionType).doIndirectCall(evaluator, ((ESObject)lookupSessionType), functionName, arguments);
        } catch (EcmaScriptException e) {
            ShipsLog.out.asError("The execution of the aspect has failed, runtime will ignore it");
            ShipsLog.out.asError(e);
        } catch (NoSuchMethodException e) {
            ShipsLog.out.asError("The execution of the aspect has failed, runtime will ignore it");
            ShipsLog.out.asError(e);
        }

        return  returnValue;
    }

    public void configure(String parameters) {
        qualifiedObjectName =parseQualifiedObjectName(parameters);
        functionName=parseFunctionName(parameters);
        arguments=parseArguments(parameters);
    }
    
    private ESValue[] parseArguments(String value) {
        List<ESString> arguments = new ArrayList<ESString>();
        String[] objectAndFunctionAndArguments = value.split(",");
        // Index 0 holds the type and function, so arguments start at index 1; each is passed
        // untrimmed as an ESString, e.g. "a.B.f, x" gives the single argument " x".
        for (int i = 1; i < objectAndFunctionAndArguments.length; i++) {
            arguments.add(new ESString(objectAndFunctionAndArguments[i]));
        }
        
        ESValue[] array = new ESValue[arguments.size()];
        return arguments.toArray(array);
    }
    
    private String parseFunctionName(String value) {
        String[] objectAndFunctionAndArguments = value.split(",");
        int lastIndexOf = objectAndFunctionAndArguments[0].lastIndexOf(".");
        // With no dot, e.g. "f", the function name is empty.
        if(lastIndexOf == -1){
            return "";
        }
        return objectAndFunctionAndArguments[0].substring( lastIndexOf+ 1).trim();
    }

    private String parseQualifiedObjectName(String value) {
        String[] objectAndFunctionAndArguments = value.split(",");
        int lastIndexOf = objectAndFunctionAndArguments[0].lastIndexOf(".");
        if(lastIndexOf == -1){
            // With no dot the whole first part becomes the type name; for "a.B.f" the type name is
            // "a.B".
            lastIndexOf = objectAndFunctionAndArguments[0].length();
        }
        return objectAndFunctionAndArguments[0].substring(0,lastIndexOf);
    }
}
