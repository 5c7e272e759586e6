/*
 * Builds the script constructor for one topic type. initializeConstructor creates a master
 * GTTopicPrototype on the evaluator's object prototype and hands it, along with the
 * TopicDefinition, to the parent constructor. createPrototype then makes the per-instance objects.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.TopicDefinition;

/**
 * This class is the GTTopic Constructor/Prototype pair.
 */
class GTTopicConstructor extends ObjectDefinitionConstructor
{
	private static final long serialVersionUID = -8660972113590980738L;

	
	protected GTTopicConstructor( final ESObject functionPrototype, final Evaluator evaluator, final GTTopicPrototype topicPrototype, final TopicDefinition topicDefinition)
	{
		super( functionPrototype, evaluator, topicPrototype, topicDefinition );
	}
	
	   
	   /**
	    * This creates the topic constructor together with its prototype.
	    */
	   public static TypeDefinitionConstructor initializeConstructor( final TopicDefinition topicDefinition, final Evaluator evaluator)
	   {
		   // These casts assume the evaluator returns these concrete prototype types; any other
		   // type would throw a ClassCastException here.
		   final ObjectPrototype  objectPrototype   = (ObjectPrototype)evaluator.getObjectPrototype();
		   final FunctionPrototype functionPrototype = (FunctionPrototype)evaluator.getFunctionPrototype();
		   final GTTopicPrototype   topicPrototype   = new GTTopicPrototype( objectPrototype, evaluator );  //create the prototype.

		   return new GTTopicConstructor( functionPrototype, evaluator, topicPrototype, topicDefinition );
	   }
	   
	  
	   
	   /**
	    * The new object gets this constructor, the given prototype and the constructor arguments,
	    * tying each instance to its topic constructor.
	    */
	   protected GTTopicPrototype createPrototype( final ESValue[] arguments, final ESObject prototype ) throws EcmaScriptException
	   {
		   return new GTTopicPrototype( this, prototype, getEvaluator(), arguments );
	   }
 
}
