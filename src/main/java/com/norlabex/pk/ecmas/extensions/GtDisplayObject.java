/*
 * Builds the script-side display object, whose hidden function properties pass script calls on to
 * the client interface held by the GtEvaluator. makeDisplayObject constructs it, and the
 * constructor registers four builtins, each under its own function name. Every builtin's
 * callFunction fetches the client from its evaluator, does nothing when there is no client, and
 * returns undefined whether or not it acted. The reported class name and the type-name check both
 * come from GTDisplay.getESClassname.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.ProgrammingError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTDisplay;
import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.common.IClient;

class GtDisplayObject extends ObjectPrototype {

	private static final long serialVersionUID = 5333375860832316313L;

	private GtDisplayObject(ESObject objectPrototype, Evaluator eval, FunctionPrototype fp) throws EcmaScriptException {
		super(objectPrototype, eval);
		putFunction(new ExecuteCommandFunction(eval, fp));
		putFunction(new RaiseFunction(eval, fp));
		putFunction(new LowerFunction(eval, fp));
		putFunction(new SetTitleFunction(eval, fp));
	}

	private void putFunction(BuiltinFunctionObject fo) throws EcmaScriptException {
		putHiddenProperty(fo.getFunctionName(), fo);
	}
	
	public static GtDisplayObject makeDisplayObject(Evaluator evaluator, ESObject objectPrototype, ESObject fp) {
		try {
			// The casts require the given prototypes to already be an ObjectPrototype and a
			// FunctionPrototype. A checked EcmaScriptException raised while registering the
			// functions is printed and rethrown as an unchecked ProgrammingError.
			return new GtDisplayObject((ObjectPrototype)objectPrototype, evaluator, (FunctionPrototype) fp);
		} catch (EcmaScriptException e) {
			e.printStackTrace();
			throw new ProgrammingError(e.getMessage());
		}
		
	}
	
	@Override
	public String getESClassName() {
		return GTDisplay.getESClassname();
	}
	
	/**
	 * Cached once so that matchesTypename can reject most names with an int comparison before
	 * doing the string equality test.
	 */
	private static final int classnameHash = GTDisplay.getESClassname().hashCode();
	
	/**
	 * The caller must pass typename's own hashCode; a hash computed any other way makes the match
	 * fail even for the right name.
	 */
	public static boolean matchesTypename(String typename, int hash) {
		return hash == classnameHash && GTDisplay.getESClassname().equals(typename);
	}
	
	public static String getTypename() {
		return GTDisplay.getESClassname();
	}
	
	private static abstract class BuiltinClientFunctionVoid extends BuiltinFunctionObject {

		private static final long serialVersionUID = 2067547022399103333L;

		BuiltinClientFunctionVoid(String functionName, Evaluator evaluator, FunctionPrototype fp) {
			// Every builtin is registered with a declared length of 0, whatever number of
			// arguments its applyClientFunction actually reads.
			super(fp, evaluator, functionName, 0);
		}
		
		abstract void applyClientFunction(IClient rtClient, ESValue[] arguments) throws EcmaScriptException; 

		@Override
		public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
			IClient rtClient = getClient();
			// Without a client the call silently does nothing, so scripts run unchanged when no
			// client is attached.
			if (rtClient != null) {
				applyClientFunction(rtClient, arguments);
			}
			return ESUndefined.theUndefined;
		}
		
		protected IClient getClient() {
			// The evaluator must be a GtEvaluator, otherwise this cast throws ClassCastException.
			GtEvaluator gtEval = (GtEvaluator) getEvaluator();
			return gtEval.getClientInterface();
		}

	}
	
	private static class ExecuteCommandFunction extends BuiltinClientFunctionVoid {
		
		private static final long serialVersionUID = -4115839172721538596L;

		public ExecuteCommandFunction(Evaluator evaluator, FunctionPrototype functionPrototype) {
			super("executeCommand", evaluator, functionPrototype);
            }

		@Override
		public void applyClientFunction(IClient rtClient, ESValue[] args) {
			// A call with no arguments sends nothing. The first argument's string form fills
			// CommandCharArg, a second fills CommandCharArg2, and any further arguments are
			// ignored.
			if (args.length > 0) {
				Command cmd = new Command();
				cmd.CommandID = 498;
				cmd.CommandCharArg = args[0].toString();
				if (args.length > 1) cmd.CommandCharArg2 = args[1].toString();
				
				rtClient.sendCommand(cmd);
			}
		}

	}
	
	/**
	 * Raises the client form.
	 */
	private static class RaiseFunction extends BuiltinClientFunctionVoid {
		
		private static final long serialVersionUID = 2530707241202528545L;

		public RaiseFunction(Evaluator evaluator, FunctionPrototype functionPrototype) {
			super("raise", evaluator, functionPrototype);
		}

		@Override
		public void applyClientFunction(IClient rtClient, ESValue[] args) {
			rtClient.raiseForm(null);
		}
	}

	/**
	 * Lowers the client form.
	 */
	private static class LowerFunction extends BuiltinClientFunctionVoid {
		
		private static final long serialVersionUID = 7360645341810509801L;

		public LowerFunction(Evaluator evaluator, FunctionPrototype functionPrototype) {
			super("lower", evaluator, functionPrototype);
		}

		@Override
		public void applyClientFunction(IClient rtClient, ESValue[] args) {
			rtClient.lowerForm(null);
		}
	}
	
	private static class SetTitleFunction extends BuiltinClientFunctionVoid {
		
		private static final long serialVersionUID = 5754445680687834772L;

		public SetTitleFunction(Evaluator evaluator, FunctionPrototype functionPrototype) {
			super("setTitle", evaluator, functionPrototype);
	    }

		@Override
		public void applyClientFunction(IClient rtClient, ESValue[] args) throws EcmaScriptException {
			// The args[0] null test only catches Java null. A script null is ESNull.theNull, so
			// setTitle(null) passes this check and reaches the null-title branch below.
			if (args != null && args.length >= 1 && args[0] != null) {
				// For example, setTitle("A", "B") throws here before the client is touched.
				if (args.length > 1) {
					throw new EcmaScriptException("Attempted to call GTDisplay.setTitle with more than one argument");
				} 
				ESValue esTitle = args[0];
				String title;
				// Both script null and undefined become a Java null title for the client.
				if (esTitle == ESNull.theNull || esTitle == ESUndefined.theUndefined) {
					title = null;
				} else {
					title = esTitle.toString();
				}
				rtClient.setTitle(title);
			} else {
				throw new EcmaScriptException("Attempted to call GTDisplay.setTitle with no title argument");
			}
			
		}
		
	}

}
