package com.norlabex.pk.ecmas.extensions.workflow;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.Workflow;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.nav.KernelSession;

/**
 * Creates WorkflowPrototype objects that carry the current session's username and password. Every
 * path takes these credentials only when the evaluator is a GtEvaluator whose session is a
 * KernelSession; otherwise both stay null.
 */
public class WorkflowConstructor extends ObjectDefinitionConstructor
{
	///////////////////////////////////////////////////////////////////////////////////////////
	// Serial Version Constant
	///////////////////////////////////////////////////////////////////////////////////////////
	private static final long serialVersionUID = 144634367667778367L;
	
	/**
	 * Constructors are created with a reference to the type object, whose prototype they manufacture, the prototype
	 * for all functions, and the master Prototype object
	 * @param functionPrototype The prototype for functions.
	 * @param evaluator The current evaluator being used.
	 * @param userp The WorkflowPrototype that this constructor is associated with.
	 * @param objdef The Workflow that this constructor is associated with.
	 */
	public WorkflowConstructor (ESObject functionPrototype, Evaluator evaluator, WorkflowPrototype userp, Workflow objdef)
	{
		super ( functionPrototype, evaluator, userp, objdef);
	}

	/**
	 * Called to create the prototype. Overridden to pass the current user's
	 * credentials to the new prototype.
	 */
	protected ObjectDefinitionPrototype createPrototype (ESValue[] arguments, ESObject prototype)
		throws EcmaScriptException
	{
		// Credentials are applied only after the WorkflowPrototype constructor has returned.
		WorkflowPrototype workflowPrototype = new WorkflowPrototype(this, getMasterPrototype(), getEvaluator(), arguments);
		
		String username = null;
		String password = null;
		
		if (this.getEvaluator() instanceof GtEvaluator)
		{
			IGtEvaluatorClient client = ((GtEvaluator) this.getEvaluator()).getKernelSession();

			if (client instanceof KernelSession)
			{
				username = ((KernelSession) client).getUsername();
				password = ((KernelSession) client).getPassword();
			}
		}
		
		// Null values are passed through unchanged when no KernelSession is available.
		workflowPrototype.setUsername(username);
		workflowPrototype.setPassword(password);
		
		return workflowPrototype;
	}
	
	/**
	 * Called to construct the object with a prototype.
	 * @return The "newed" workflow
	 * @throws EcmaScriptException
	 */
	public ESObject doConstruct ()
		throws EcmaScriptException
	{
		WorkflowPrototype theUD = new WorkflowPrototype(this, getMasterPrototype(), getEvaluator());

		String username = null;
		String password = null;
		
		if (this.getEvaluator() instanceof GtEvaluator)
		{
			IGtEvaluatorClient client = ((GtEvaluator) this.getEvaluator()).getKernelSession();

			if (client instanceof KernelSession)
			{
				username = ((KernelSession) client).getUsername();
				password = ((KernelSession) client).getPassword();
			}
		}

		theUD.setUsername(username);
		theUD.setPassword(password);

		// Credentials are set before this no-argument call, so the call can use them.
		theUD.callFunction(theUD, new ESObject []{/*No args*/});
		return theUD;
	}

	public static TypeDefinitionConstructor initializeConstructor(Workflow objdef, Evaluator evaluator)
	{
		ObjectPrototype op = (ObjectPrototype)evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();
		
		String username = null;
		String password = null;
		
		if (evaluator instanceof GtEvaluator)
		{
			IGtEvaluatorClient client = ((GtEvaluator) evaluator).getKernelSession();

			if (client instanceof KernelSession)
			{
				username = ((KernelSession) client).getUsername();
				password = ((KernelSession) client).getPassword();
			}
		}
		
		WorkflowPrototype userp = null;
		
		// The credentialed constructor is used only when both values are present. A username
		// without a password falls back to the plain constructor.
		if ((username != null) && (password != null))
		{
			userp = new WorkflowPrototype(op, evaluator, objdef, username, password);
		}
		else
		{
			userp = new WorkflowPrototype(op, evaluator, objdef);
		}
		
		return new WorkflowConstructor(fp, evaluator, userp, objdef);
	}
}
