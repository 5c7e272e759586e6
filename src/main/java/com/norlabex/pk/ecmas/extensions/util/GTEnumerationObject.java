package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTEnumeration;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An ECMAScript Enumeration wrapper
 * 
 * @see com.norlabex.common.bpd.base.GTEnumeration
 */
public class GTEnumerationObject extends ESObject {

    private static final long serialVersionUID = -7836262072325564083L;

    protected Enumeration enumeration;
    
    /*
     * Creates an object wrapping an empty enumeration
     */
    public GTEnumerationObject (Evaluator evaluator)
    {
       super(null, evaluator);
       
       // Because the Vector is empty, hasMoreElements is false from the start and nextElement
       // throws NoSuchElementException.
       this.enumeration = (new Vector()).elements();
    }
    
    /**
     * Returns true if the given object can be assigned to a GTEnumerationObject variable.
     * @param s
     * @param hash
     * @return
     */
    public static boolean matchesTypename (String s, int hash)
    {
       // The hash test is a cheap first filter; equals still decides, because different names can
       // share a hash.
       return (hash == GTEnumeration.getESClassname().hashCode()) &&
                   GTEnumeration.getESClassname().equals(s);
    }
    /*
     * Creates an object wrapping the given enumeration
     */
    public GTEnumerationObject (Evaluator evaluator, Enumeration enumeration)
    {
        super(null, evaluator);
        
        // The enumeration is used as given, not copied, so advancing it here advances it for every
        // other holder too. A null enumeration sends every script call to the default lookup.
        this.enumeration = enumeration;
    }
    
    /**
     * indirectCall calls a method with a given name. Using indirectCall
     * the fast, hash value based jump mechanism can be used.
     * 
     * @param evaluator
     *            The evaluator is needed to represent results and runtime
     *            exception
     * @param thisObject
     *            The object (not this.thisObject) to be used as
     *            "this" in the executed function
     * @param methodName
     *            The name of the method to be called
     * @param args
     *            the arguments to be used
     * @return The result. If the result is a jump
     *         (ResultNormal is false) all bets are off what is intended to
     *         be happening. Cannot deal with it (well, eval could...)
     * @exception EcmaScriptException all the regular ecmascript runtime errors
     *            see class EcmaScriptException
     * @exception NoSuchMethodException in case getMethodValue throws
     *                it
     */
    public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject,
                String methodName, ESValue[] args) throws EcmaScriptException,
                NoSuchMethodException
    {
       ESValue retval = ESNull.theNull;
       int hash = methodName.hashCode();
        
        /*
         * Without an underlying enumeration, defer to the default method lookup.
         */
        if (this.enumeration == null)
            return super.doIndirectCall(evaluator, thisObject, methodName, args);
       
        // determine method to be invoked
        if (hash == GTEnumeration.esIMhasMoreElementsHash && methodName.equals("hasMoreElements"))
        {
            retval = this.hasMoreElements();
        }
        else if (hash == GTEnumeration.esIMnextElementHash && methodName.equals("nextElement"))
        {
            // Each element must be an ESValue, because an enumeration over plain Java objects
            // throws ClassCastException here. Past the end, nextElement throws
            // NoSuchElementException.
            retval = (ESValue)this.nextElement();
        }
        else
            return super.doIndirectCall(evaluator, thisObject, methodName, args);
       
       return retval;
    }

    /**
     * Called each time when a new global object is created. 
     * Returns the GTEnumerationObject constructor function. To be
     * added to the global object.
     */
    public static ESObject initializeConstructor(Evaluator evaluator)
    {
        // The constructor object itself wraps an empty enumeration.
        return new GTEnumerationObject(evaluator);
    }
    
    /**
    * Get an instance of  GTEnumerationObject 
    */
    public ESObject doConstruct(ESObject thisObject, ESValue[] args) throws EcmaScriptException
    {
        // Arguments are ignored, so a script-constructed enumeration is always empty.
        return new GTEnumerationObject(getEvaluator());
    }
    
    /**
     * Returns true if the underlying enumeration has more elements.
     * @return
     */
    public ESBoolean hasMoreElements()
    {
        return ESBoolean.makeBoolean(this.enumeration.hasMoreElements());
    }

    /**
     * Returns the next object in the enumeration.
     * @return the next object
     */
    public Object nextElement()
    {
        return this.enumeration.nextElement();
    }

    /**
     * Returns the underlying enumeration
     */
    public Object toJavaObject()
    {
            // The live enumeration is returned, and its position is shared with this object.
            return this.enumeration;
    }
    
    /*
     *  Returns the ECMAScript class name
     */
    public String getESClassName()
    {
       return GTEnumeration.getESClassname();        	
    }

    public void freeze()
    throws TypeError
    {
       // This always throws, so no instance can be frozen.
       ExceptionService.throwCannotBeFrozen();
    }
}
