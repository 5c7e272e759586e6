/*
 * Creates the script constructor for queue objects defined by a QueueDefinition.
 * initializeConstructor builds a template GTQueuePrototype from the evaluator's object prototype,
 * with no constructor, so no queue is opened. createPrototype then builds one prototype per script
 * instance, passing this constructor, which makes that prototype open its JMS queue.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.QueueDefinition;

/*
 * Constructor for GtQueues
 */
class GTQueueConstructor extends ObjectDefinitionConstructor {

	private static final long serialVersionUID = 5600157836930072887L;

	/* package access since constructors are created by static methods here */
	protected GTQueueConstructor (ESObject		functionPrototype,
							Evaluator 		evaluator,
							GTQueuePrototype 	userp,
							QueueDefinition 	qdef) {
		super(functionPrototype,evaluator,userp,qdef);
	}

	/**
	 * Wraps the evaluator's object prototype in a queue prototype to serve as the shared template,
	 * and pairs it with the function prototype and the definition.
	 */
	public static TypeDefinitionConstructor initializeConstructor (QueueDefinition        objdef,
										Evaluator	 evaluator) {
		ObjectPrototype op = (ObjectPrototype)evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();
		GTQueuePrototype gtqp = new GTQueuePrototype(op, evaluator);
		return new GTQueueConstructor(fp, evaluator, gtqp, objdef);
	}

	/**
	 * @see com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor#createPrototype(FESI.Data.ESValue[], FESI.Data.ESObject)
	 */
	@Override
	protected ObjectDefinitionPrototype createPrototype(final ESValue[] arguments,
											final ESObject masterprot)
		throws EcmaScriptException {
		// Passing this constructor, which is non-null, is what makes the new prototype read the
		// definition and call setupQueue.
		return new GTQueuePrototype(this, masterprot, getEvaluator(), arguments);
	}
}
