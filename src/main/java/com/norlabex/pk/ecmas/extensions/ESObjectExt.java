package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.soltedex.aspects.AspectList;
import com.soltedex.aspects.AspectManager;

import java.util.List;

/**
 * This class represents an extension to FESI's ESObject type.
 * Using this for ESObject's afford us the ability to add aspect
 * weaving we wouldn't normally have as a standard FESI object. 
 */
public abstract class ESObjectExt extends ESObject {
	
	/**
	 * The serial version unique id
	 */
	private static final long serialVersionUID = -7897258796139965095L;
	
	protected ESObjectExt(ESObject prototype,Evaluator evaluator,Object context,int initialSize) {
		super(prototype, evaluator, context, initialSize);
	}
	
	protected ESObjectExt(ESObject prototype,Evaluator evaluator,Object context) {
		super(prototype, evaluator, context);
	}
	protected ESObjectExt(ESObject prototype,Evaluator evaluator,int initialSize) {
		super(prototype, evaluator, initialSize);
	}	
	
	protected ESObjectExt(ESObject prototype,Evaluator evaluator) {
		super(prototype, evaluator);
	}	
	
	/**
	 * This method does the actual work to invoke the base class' doIndirectCall()
	 * method.
	 * @param evaluator The FESI evaluator
	 * @param target The target of the call
	 * @param functionName The function name
	 * @param arguments The arguments array
	 * @throws EcmaScriptException FESI exception
	 * @throws NoSuchMethodException Method invocation exception
	 * @return Returns an ESValue
	 */
	protected ESValue doIndirectCallImpl(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		// The super call goes straight to ESObject's implementation, so it never re-enters the
		// aspect weaving in the final doIndirectCall below.
		return super.doIndirectCall(evaluator, target, functionName, arguments);		
	}
	
	/**
	 * The method actually invoked by the executing ecmascript method.  This will determine 
	 * if any aspects need to be woven, potentially perform the aspects (before/around advice),
	 * call the actual method code, and perform the after/around advice.
	 * @param evaluator The FESI evaluator
	 * @param target The target of the call
	 * @param functionName The function name
	 * @param arguments The arguments array
	 * @throws EcmaScriptException FESI exception
	 * @throws NoSuchMethodException Method invocation exception	
	 * @return Returns an ESValue
	 */
	@Override
	public final ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		// The evaluator must implement IEcmascriptInterpreter or the cast fails; a null evaluator
		// passes the cast and yields no aspects.
		AspectList aspects = getAspectsForProcedure((IEcmascriptInterpreter)evaluator, functionName);
		ESValue retval = null;
		
		if(null != aspects) {
			String procedurePath = getESClassName() + "." + functionName;
			Exception thrownException = null;
			aspects.startAll(this, procedurePath, arguments);
			List<ESValue> results = aspects.performAction(getEvaluator());
			// The first non-null advice result short-circuits: the real call is skipped and that
			// value is returned.
			for(ESValue result : results) {
				if(null != result) {					
					retval = result;
					break;
				}				
			}
			
			try {
				if(retval == null) {
					retval = doIndirectCallImpl(evaluator, target, functionName, arguments);
				}
			}
			
			//Store the exception so the aspects can be told about it in the
			//finally statement, then rethrow it.
			catch(GTXException e) {
				thrownException = e;
				throw e;
			}
			catch(EcmaScriptException e) {
				thrownException = e;
				throw e;
			}			
			finally {
				// Runs even when advice short-circuited the call, and always receives the advice
				// results.
				aspects.endAll(this, procedurePath, arguments, results, thrownException);
			}
		} else {
			retval = doIndirectCallImpl(evaluator, target, functionName, arguments);
		}
		
		return retval;
	}	
	
	/**
	 * Gets the available aspects for the specified function name.
	 * @param evaluator The evaluator
	 * @param procedureName The function name
	 * @return Returns the AspectList, or null if there is none
	 */
	protected AspectList getAspectsForProcedure(IEcmascriptInterpreter evaluator, String procedureName) {
		if(null == evaluator) {
			return null;
		}
		
		IGtEvaluatorClient session = evaluator.getKernelSession();

		// Session aspects take priority. The global manager is consulted only when there is no
		// kernel session, and only while aspects are enabled.
		if(null != session) {
			return session.getAspectsForProcedure(this.getESClassName(), procedureName);			
		}
		else {
			if(AspectManager.aspectsEnabled) {
				return AspectManager.defaultAspectManager.getAspects(this.getESClassName(), procedureName);
			}
		}
		
		return null;
	}
}
