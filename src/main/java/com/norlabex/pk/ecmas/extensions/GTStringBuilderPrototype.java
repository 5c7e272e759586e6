package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import FESI.Util.IAppendable;
import FESI.Util.WrappedStringBuilder;

import com.norlabex.common.bpd.base.GTStringBuilder;
import com.norlabex.common.util.ArrayStringBuilder;
import com.norlabex.pk.ecmas.extensions.util.ArgumentConvert;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.ArrayList;

/**
 * A GTStringBuilder enables you to build up a large string from many smaller ones. It is much
 * more efficient than building up strings using concatenation
 */
public class GTStringBuilderPrototype extends DataGraphCallableObjectPrototype
{

	/** Default serial version id */
	private static final long serialVersionUID = 6689096311894640062L;

	/** 
	* This is the default type of StringBuilder, backed by an ArrayStringBuilder.
	*/
	private static final int defaultType = 1;
	
	/**
	 * The default number of appendable calls expected.
	 */
	private static final int defaultNumberOfAppends = 16;
	
	
	/**
	 * The default number of characters modelled.
	 */
	private static final int defaultNumberOfCharacters = 16;
	
	
	/**
	 * The minimum number of appendable calls expected.
	 */
	private static final int minimumNumberOfAppends = 2;
	
	
	/**
	 * The minimum number of characters modelled.
	 */
	private static final int minimumNumberOfCharacters = 16;
	
	
	/**
	* This is the type of StringBuilder being wrapped.
	*/
	private final int type;

	/**
	 * This is the estimate we should give our string builder being encapsulated.
	 */
	private final int sizeEstimate;
	

	/**
	* This is the appendable that is used as the implementation.
	*/
	private IAppendable appendable = null;

   
	/** 
	 * This creates a new GTStringBuilder.
	 * 
	 * @param prototype			the prototype for this object
	 * @param evaluator  the interpreter that will use this GTStringBuilder
	 * @param type 	the type of the string builder
	 * @param sizeEstimate		this is an estimate of how long the output string will be
	 * 
	 * @throws EcmaScriptException  an exception in the ECMA interpreter 
	 */
   public GTStringBuilderPrototype( ESObject prototype, Evaluator evaluator, int type, int sizeEstimate ) throws EcmaScriptException 
   {
      super( prototype, evaluator );
      
      this.type = type;
      
      // type 2 wraps a WrappedStringBuilder whose estimate counts characters
      if( type == 2 )
      {
    	  // Estimates below 16 are raised to 16, so a zero or negative estimate still gives a
    	  // 16-character builder.
    	  if( sizeEstimate < minimumNumberOfCharacters )
    	  {
    		  this.sizeEstimate = minimumNumberOfCharacters;
    	  }
    	  else
    	  {
    		  this.sizeEstimate = sizeEstimate;
    	  }
      }
      else
      {
    	  // Any other type counts append calls rather than characters; estimates under 2,
    	  // negatives included, become 2.
    	  if( sizeEstimate < minimumNumberOfAppends )
    	  {
    		  this.sizeEstimate = minimumNumberOfAppends;
    	  }
    	  else
    	  {
    		  this.sizeEstimate = sizeEstimate;
    	  }
      }
      
      
      // Each instance registers its own function objects. They act on this instance's appendable,
      // not on whatever thisObject the script passes.
      registerInstanceFunctions(prototype, evaluator);  
   }


   /**
    * Both defaults are 16, so either branch yields an estimate of 16.
    */
   public GTStringBuilderPrototype( ESObject prototype, Evaluator evaluator, int type) throws EcmaScriptException
   {
	   this( prototype, evaluator, type, ((type == 2) ? defaultNumberOfAppends : defaultNumberOfCharacters) );
   }    


   public GTStringBuilderPrototype( ESObject prototype, Evaluator evaluator) throws EcmaScriptException
   {
	   // Defaults to type 1, which is an ArrayStringBuilder sized for 16 appends.
	   this( prototype, evaluator, defaultType);
   }    
   
   /**
    * The functions are anonymous inner classes. The builder is allocated lazily on the first
    * append, so a fresh instance holds no buffer.
    */
   private void registerInstanceFunctions(ESObject prototype, Evaluator evaluator) throws EcmaScriptException
   {
	   
	   //append
	   putFunction( new BuiltinFunctionObject( prototype, evaluator, "append", 1 )
	   {
		      
		/** Default serial version id */
	   	private static final long serialVersionUID = 2933978469447762447L;

	   	
		// With no arguments nothing is allocated. Otherwise each argument is appended in order,
		// and thisObject is returned so calls can be chained.
		public ESValue callFunction( final ESObject thisObject, final ESValue[] arguments )                
		 throws EcmaScriptException 
		 {
	
			if( arguments.length > 0 ){			
				allocateAppendable();				
				for( ESValue argument : arguments )
				{
					append(argument);
				}
			}
			
			return( thisObject);
		 }
	   	
	   });
	   

	   
	   //appendSubstring
	   putFunction( new BuiltinFunctionObject( prototype, evaluator, "appendSubstring", 3 ) 
	   {
		      
		/** Default serial version id */
	   	private static final long serialVersionUID = 1661919776514477555L;

		public ESValue callFunction( final ESObject thisObject, final ESValue[] arguments )                
		 throws EcmaScriptException 
		 {
	         // Exactly three arguments are required: the string, the start index and the end
	         // index.
	         ArgumentConvert.checkNumberOfArguments( arguments.length, 3, 3 );
	         String string = ArgumentConvert.getArgumentAsString( arguments , 0 );
	         int start = ArgumentConvert.getArgumentAsInt( arguments , 1 );
	         int end = ArgumentConvert.getArgumentAsInt( arguments , 2 );      

	         // Must run before appendSubstring, which assumes the appendable is not null.
	         allocateAppendable();
	         appendSubstring(string, start, end);
	         	         
	         return thisObject;
			
		 }
	   	
	   });

	   //clear
	   putFunction( new BuiltinFunctionObject( prototype, evaluator, "clear", 0 )
	   {
			      
		/** Default serial version id */
	   	private static final long serialVersionUID = 1661919776514477555L;

	   		
		public ESValue callFunction( final ESObject thisObject, final ESValue[] arguments )                
		 throws EcmaScriptException 
		 {
	         ArgumentConvert.checkNumberOfArguments( arguments.length, 0, 0 );

			 //Dose not allocate if it dose not exist. Its already clear
			 if( appendable != null ){
				 appendable.clear(); 
			 }

		     return( thisObject );
		 }
	  
	   });  

	   
	   //length
	   putFunction( new BuiltinFunctionObject( prototype, evaluator, "length", 0 )
	   {
		      
		/** Default serial version id */
		private static final long serialVersionUID = -3275869368892724472L;

		public ESValue callFunction( final ESObject thisObject, final ESValue[] arguments )                
		 throws EcmaScriptException 
		 {
	         ArgumentConvert.checkNumberOfArguments( arguments.length, 0, 0 );
	     
	         //Dose not allocate if it dose not exist. If it dose not exist then it is 0 length.
	         if( appendable != null ){
	        	return ESNumber.valueOf( appendable.length() );
	         }
	         else{
	        	return ESNumber.valueOf(0L);
	         }
		 }
	   
	   });
	   
	   //toStringAndClear
	   putFunction( new BuiltinFunctionObject( prototype, evaluator, "toStringAndClear", 0 )
	   {
		      
		/** Default serial version id */
		private static final long serialVersionUID = -3395951038332832512L;

		public ESValue callFunction( final ESObject thisObject, final ESValue[] arguments )                
		 throws EcmaScriptException 
		 {
	         ArgumentConvert.checkNumberOfArguments( arguments.length, 0, 0 );
	     
	         ESString retval;
	         // An empty builder and a never-allocated builder both yield an empty string.
	         if( appendable == null || appendable.length() == 0 ){
	        	 retval = ESString.valueOf("");
	         }else{
	        	 retval =  new ESString( appendable.toString() );
	        	 
	         }

	         appendable = null; //So that we always have a new appendable should asked next time.         
	         return retval;
		 }
	   
	   });
   }
   
   /**
    * Only the first call builds the appendable. Type 2 gets a WrappedStringBuilder and any other
    * type an ArrayStringBuilder, both sized by sizeEstimate.
    */
   private void allocateAppendable(){
	   if( appendable == null )
	   {
		   if( type == 2 ){
			   appendable = new WrappedStringBuilder( sizeEstimate );
		   }else{
			   appendable = new ArrayStringBuilder( sizeEstimate );

		   }
	   }     
   }
   
   private void append( ESValue value ) throws EcmaScriptException {
	   // Lists are flattened recursively, so nested lists contribute their elements in order.
	   if( value instanceof ListDefinitionPrototype ){
			ArrayList<ESValue> list = ArgumentConvert.convertListDefinitionToArrayList( (ListDefinitionPrototype)value );
			for( ESValue esvalue : list ){ append(esvalue); }
			
	   }else if( value instanceof GTStringBuilderPrototype ){
		   
		   GTStringBuilderPrototype stringBuilder = (GTStringBuilderPrototype) value;
		   
		   
		   // Self-append is rejected because the builder would read from the buffer it is writing
		   // to.
		   if( stringBuilder == this ){
			   throw new EcmaScriptException( "You can not append a GTStringBuilder to itself." );
		   }
		   
		   // A source builder never written to, or emptied by toStringAndClear, has no appendable
		   // and adds nothing.
		   if( stringBuilder.appendable != null ){
			   appendable.append( stringBuilder.appendable );
			   
		   }
	   }else{
		   // Every other value is appended by its toString form.
		   appendable.append( value.toString() );
	   }
   }

   private void appendSubstring( String string, int start, int end ) throws EcmaScriptException
   {
	      
	   try
	   {
		   appendable.append( string, start, end );
	   }
	   catch( IndexOutOfBoundsException e )
	   {
	      // Out-of-range indices reach the script as an EcmaScriptException carrying the original
	      // message.
	      throw new EcmaScriptException( e.getMessage() );
	   }
	   
   }
   
   
   @Override
public String getIdentifiableName()
{
   return GTStringBuilder.getESClassname();
}



}
