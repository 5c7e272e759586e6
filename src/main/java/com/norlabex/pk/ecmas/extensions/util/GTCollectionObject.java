package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTCollection;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.util.Collection;
import java.util.Vector;

/**
 * ECMAScript wrapper around a Java collection. Instances cannot be frozen.
 */
public class GTCollectionObject extends ESObject {

    private static final long serialVersionUID = 7315767473973069260L;

    protected Collection collection;
    
    /*
     * Creates an object wrapping an empty collection
     */
    public GTCollectionObject (Evaluator evaluator)
    {
       super(null, evaluator);
       
       this.collection = new Vector();
    }
    
    /**
     * Returns true if the given object can be assigned to a GTCollectionObject variable.
     * @param s
     * @param hash
     * @return
     */
    public static boolean matchesTypename (String s, int hash)
    {
       // The hash test is a cheap first filter; equals still decides, because different names can
       // share a hash.
       return (hash == GTCollection.getESClassname().hashCode()) &&
                   GTCollection.getESClassname().equals(s);
    }
        
    /**
    * indirectCall calls a method with a given name. Using doIndirectCall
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
        // The hash is computed once and compared with the stored method-name hashes before each
        // string comparison.
        int hash = methodName.hashCode();
        
        /*
         * Without an underlying collection, defer to the default method lookup.
         */
        if (this.collection == null)
            return super.doIndirectCall(evaluator, thisObject, methodName, args);
       
        if (hash == GTCollection.esIMaddHash && methodName.equals("add"))
        {
            // A missing argument is reported as a script error rather than an
            // ArrayIndexOutOfBoundsException.
            if ((args.length <= 0))
                throw new EcmaScriptException ("Method add requires an object parameter");
                
            // add stores the ESValue itself, while addAll stores the elements of a Java
            // collection, so the collection can hold both kinds. contains and remove match with
            // the stored objects' equals.
            retval = this.add(args[0]);
        }
        else if (hash == GTCollection.esIMaddAllHash && methodName.equals("addAll"))
        {
            // From script, a non-Collection argument throws here. A direct Java call to addAll
            // returns false instead.
            if ((args.length <= 0) || !(args[0].toJavaObject() instanceof Collection))
                throw new EcmaScriptException ("Method addAll requires a Collection parameter");
                
            retval = this.addAll(args[0]);
        }
        else if (hash == GTCollection.esIMclearHash && methodName.equals("clear"))
        {
            // clear leaves retval at ESNull.theNull, so the script receives null.
            this.clear();
        }
        else if (hash == GTCollection.esIMisEmptyHash && methodName.equals("isEmpty"))
        {
            retval = this.isEmpty();
        }
        else if (hash == GTCollection.esIMsizeHash && methodName.equals("size"))
        {
            retval = this.size();
        }
        else if (hash == GTCollection.esIMiteratorHash && methodName.equals("iterator"))
        {
            retval = this.iterator();
        }
        else if (hash == GTCollection.esIMcontainsHash && methodName.equals("contains"))
        {
            if ((args.length <= 0))
                throw new EcmaScriptException ("Method contains requires an object parameter");
                
            retval = this.contains(args[0]);
        }
        else if (hash == GTCollection.esIMcontainsAllHash && methodName.equals("containsAll"))
        {
            if ((args.length <= 0) || !(args[0].toJavaObject() instanceof Collection))
                throw new EcmaScriptException ("Method containsAll requires a Collection parameter");
                    
            retval = this.containsAll(args[0]);
        }
        else if (hash == GTCollection.esIMretainAllHash && methodName.equals("retainAll"))
        {
	        if ((args.length <= 0) || !(args[0].toJavaObject() instanceof Collection))
	            throw new EcmaScriptException ("Method retainAll requires a Collection parameter");
	            
	        retval = this.retainAll(args[0]);
        }
        else if (hash == GTCollection.esIMremoveHash && methodName.equals("remove"))
        {
	        if ((args.length <= 0))
	            throw new EcmaScriptException ("Method remove requires an object parameter");
	            
	        retval = this.remove(args[0]);
        }
        else if (hash == GTCollection.esIMremoveAllHash && methodName.equals("removeAll"))
        {
	        if ((args.length <= 0) || !(args[0].toJavaObject() instanceof Collection))
	            throw new EcmaScriptException ("Method removeAll requires a Collection parameter");
	            
	        retval = this.removeAll(args[0]);
        }
        else
            return super.doIndirectCall(evaluator, thisObject, methodName, args);
       
       return retval;
    }

    /*
     * Creates an object wrapping a copy of the given value's collection
     */
    public GTCollectionObject (Evaluator evaluator, ESValue value)
    {
        // Elements are copied into a new Vector, so later changes to the source collection are not
        // seen here. If the value is not a Collection, collection stays null, and direct Java
        // calls such as add throw NullPointerException.
        super(null, evaluator);
        
        /*
         * Initialize the collection with the same values as the given Java collection
         */
        Object javaObject = value.toJavaObject();
        if (javaObject instanceof Collection)
                this.collection = new Vector ((Collection)javaObject);
    }
    
    /**
     * Called each time when a new global object is created. 
     * Returns the GTCollectionObject constructor function. To be
     * added to the global object.
     */
    public static ESObject initializeConstructor(Evaluator evaluator)
    {
        // The constructor object itself wraps an empty collection, so collection methods called on
        // it work on that collection.
        return new GTCollectionObject(evaluator);
    }
    
    /**
    * Get an instance of  GTCollectionObject 
    */
    public ESObject doConstruct(ESObject thisObject, ESValue[] args) throws EcmaScriptException
    {
        // Only the first argument is used, and any others are ignored.
        if (args != null && args.length > 0)
            return new GTCollectionObject(getEvaluator(), args[0]);
        else        
            return new GTCollectionObject(getEvaluator());
    }
    
    /**
     * Adds the item, returning a boolean indicating whether actual 
     * additions took place
     * @param value
     * @return
     */
    public ESValue add (ESValue value)
    {
            return ESBoolean.makeBoolean(collection.add(value));
    }
    
    public ESValue addAll (ESValue otherCollection)
    {
        Object javaObject = otherCollection.toJavaObject();
        if (javaObject instanceof Collection)
            return ESBoolean.makeBoolean(collection.addAll((Collection)javaObject));
        else
            return ESBoolean.makeBoolean(false);
    }

    public void clear ()
    {
        this.collection.clear();
    }

    public ESValue contains (ESValue value)
    {
        return ESBoolean.makeBoolean(collection.contains(value));
    }

    public ESValue containsAll (ESValue otherCollection)
    {
        Object javaObject = otherCollection.toJavaObject();
        if (javaObject instanceof Collection) 
            return ESBoolean.makeBoolean(collection.containsAll((Collection) javaObject));
        else
            return ESBoolean.makeBoolean(false);
    }
    
    /**
     * This overloads rather than overrides Object.equals, and "equals" is not among the names
     * dispatched in doIndirectCall.
     */
    public ESValue equals (ESValue otherCollection)
    {
        Object javaObject = otherCollection.toJavaObject();
        
        if (javaObject instanceof Collection)
            return ESBoolean.makeBoolean(collection.equals(javaObject));
        else
            return ESBoolean.makeBoolean(false);
    }

    public ESValue isEmpty()
    {
        return ESBoolean.makeBoolean(collection.isEmpty());
    }
    
    public ESValue iterator ()
    {
            // The iterator runs over this same Vector, so changing the collection during iteration
            // makes the next step throw ConcurrentModificationException.
            return new GTIteratorObject(getEvaluator(), collection.iterator());
    }

    public ESValue remove (ESValue value)
    {
            return ESBoolean.makeBoolean(collection.remove(value));
    }
    
    public ESValue removeAll (ESValue otherCollection)
    {
        Object javaObject = otherCollection.toJavaObject();
        if (javaObject instanceof Collection)
            return ESBoolean.makeBoolean(collection.removeAll((Collection)javaObject));
        else
            return ESBoolean.makeBoolean(false);
    }
    
    public ESValue retainAll (ESValue otherCollection)
    {
        Object javaObject = otherCollection.toJavaObject();
        if (javaObject instanceof Collection)
            return ESBoolean.makeBoolean(collection.retainAll((Collection)javaObject));
        else
            return ESBoolean.makeBoolean(false);
    }
    
    public ESValue size()
    {
        return ESNumber.valueOf(collection.size());
    }            
    
    /**
     * Returns the underlying collection
     */
    public Object toJavaObject()
    {
            // The collection itself is returned rather than a copy. A GTCollectionObject built
            // from this one therefore copies these elements, while addAll with this object adds
            // them directly.
            return this.collection;
    }
	
	/*
	 *  Returns the ECMAScript class name
	 */
	public String getESClassName()
	{
	   return GTCollection.getESClassname();        	
	}

	public void freeze()
	throws TypeError
	{
	   // This always throws, so no instance can be frozen.
	   ExceptionService.throwCannotBeFrozen();
	}
}
