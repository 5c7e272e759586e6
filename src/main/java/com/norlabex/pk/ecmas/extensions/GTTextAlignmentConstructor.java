package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTTextAlignment;

/**
 * This class is the GTTextAlignment Constructor.
 */
public class GTTextAlignmentConstructor extends GTBuiltInConstructor 
{
	private static final long serialVersionUID = 4227636176654127864L;

	protected GTTextAlignmentConstructor( final ESObject functionPrototype, final Evaluator evaluator) 
	{
		super( functionPrototype, evaluator, GTTextAlignment.getESClassname(), 0 );
	}
	
	/**
   	 * The helper method that returns true if the type string and its precalculated hash match
   	 * the GTTextAlignmentConstructor and passing matching hash.
   	 */
   	public static boolean matchesTypename( final String name, final int nameHash )
   	{
   		// Unlike the holder constructor, the class name's hash is recomputed on every call rather
   		// than cached.
   		return( 
   				GTTextAlignment.getESClassname().hashCode() == nameHash &&
   				GTTextAlignment.getESClassname().equals( name ) 
   		);
   	}
   	
   	
	 /**
	   * This creates the GTTextAlignment constructor.
	   * @param evaluator     the associated interpreter
	   * @param objectPrototype    the global ObjectPrototype for the interpreter
	   * @return 			 	 the new GTTextAlignmentConstructor object
	   */
	  public static GTTextAlignmentConstructor initializeConstructor( GtEvaluator evaluator, ObjectPrototype objectPrototype)
	  {
		  // Only the constructor is created here; there is no prototype object, since scripts use
		  // it for its constants.
		  return new GTTextAlignmentConstructor( objectPrototype, evaluator );
	  }
	  

	  /**
 	   * This method returns the property for a given name and hash. It simply allows the property to
 	   * avoid having a doGetProperty case for each and every type wrapped.
 	   */
	  public ESValue getPropertyIfAvailable( final String propertyName, final int hash ) throws EcmaScriptException
	  {
		  // The constants are plain numbers 1, 2 and 3. Names are matched exactly and the hash is
		  // not consulted; CENTRE uses that spelling.
		  if( "LEFT_ALIGNED".equals( propertyName ) )
		  {
			  return ESNumber.valueOf( 1L );
		  }
		  else if( "CENTRE_ALIGNED".equals( propertyName ) )
		  {
			  return ESNumber.valueOf( 2L );
		  }		  
		  else if( "RIGHT_ALIGNED".equals( propertyName ) )
		  {
			  return ESNumber.valueOf( 3L );
		  }
		  else
		  {
			  // Any other name falls back to the inherited property lookup.
			  return super.getPropertyIfAvailable( propertyName, hash );
		  }
	  }	  
	  
    

    
}
