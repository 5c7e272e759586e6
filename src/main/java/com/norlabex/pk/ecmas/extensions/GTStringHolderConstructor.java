package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
* This class is the GTStringHolder Constructor.
*/
class GTStringHolderConstructor extends GTBuiltInConstructor 
{
	private static final long serialVersionUID = -3665252993009818958L;

	/**
	 * This is the prototype given to every holder this constructor creates; it is set once in the
	 * constructor.
	 */
	private GTStringHolderPrototype masterPrototype = null;
    
    /**
     * The ESClass name.
     */
    private static final String esClassname = "GTStringHolder".intern();
    
    /**
	 * The ESClass name hash.
	 */
	private static final int esClassnameHash = esClassname.hashCode();
 
	
    /**
     * This returns the esClassname.
     * 
     * @return the esClassname
     */
    public String getESClassName(){
    	return esClassname;
    }
    

	/**
   	 * The helper method that returns true if the type string and its precalculated hash match
   	 * the GTStringHolderConstructor and passing matching hash.
   	 */
   	public static boolean matchesTypename( final String name, final int hash )
   	{
   		// The int hash is compared first as a cheap rejection. equals then confirms the match,
   		// since different names can share a hash.
   		return( 
   				hash == GTStringHolderConstructor.esClassnameHash && 
   				esClassname.equals( name ) 
   		);
   	}
    
   	

   	
    /** 
     * This is the basic constructor interface.
     * This is a call that is made when this constructor is invoked with a "new" call rather than
     * used as a conversion function. Builtin objects that do NOT wish to override this default
     * behavior should inherit from BuiltinCallableObject rather than from BuiltinConstructorObject
     * Note that some objects may be initialized when their constructor is called, but before
     * their prototype is created. In such cases, the constructor itself will often set the prototype
     * for such objects. For example, for the Object constructor, see the source forthis file.
     * @param thisObject     Will be the object to lay out during construction
     * @param arguments      a list of arguments passed to the constructor ("new x(a,b,c,...)") 
     * @return 			 	 the new GTStringHolderPrototype object
     * @exception EcmaScriptException   an exception in the ECMAScript interpreter
     */
    @Override
	public ESObject doConstruct( ESObject thisObject, ESValue[] arguments)
    throws EcmaScriptException 
    {
    	
    	// A null argument array is treated the same as an empty one.
    	int numberOfArgs = arguments == null ?  0 : arguments.length;
    	
		if ( numberOfArgs > 0 ) 
		{
			// Any arguments go to the argument-taking constructor. With none, the holder starts
			// null, or "" when the backward-compatibility property is true.
			return new GTStringHolderPrototype( masterPrototype, getEvaluator(), arguments );
		} 
		else 
		{
			return new GTStringHolderPrototype( masterPrototype, getEvaluator() );
		}
	}    
	
 
	 /**
	   * This creates the GTStringHolder constructor.
	   * @param evaluator     the associated interpreter
	   * @param objectPrototype    the global ObjectPrototype for the interpreter
	   * @return 			 	 the new GTStringHolderConstructor object
	   */
	  public static GTStringHolderConstructor initializeConstructor( Evaluator evaluator, ObjectPrototype objectPrototype )
	  {
		  // The master prototype is parented on the global object prototype, and the constructor
		  // is given the Function prototype as its function prototype.
		  GTStringHolderPrototype prototype = new GTStringHolderPrototype( objectPrototype, evaluator );
		  return new GTStringHolderConstructor( evaluator.getFunctionPrototype(), prototype, evaluator );
	  }
    

  	protected GTStringHolderConstructor( final ESObject functionPrototype, final GTStringHolderPrototype prototype, final Evaluator evaluator) 
   	{
		super( functionPrototype, evaluator, "GTStringHolder", 5 );
		this.masterPrototype = prototype;
	}    
    
    /**
     * Static form of getESClassName, for use where no constructor instance is at hand.
     */
    public static String getTypename(){
    	return esClassname;
	}	

}
