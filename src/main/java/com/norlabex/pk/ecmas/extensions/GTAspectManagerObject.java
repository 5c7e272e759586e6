/*
 * Exposes a script object whose built-in functions pass work to the shared
 * AspectManager.defaultAspectManager: adding and removing aspects by identifier, aspect and method
 * strings, clearing all aspects, and switching aspects on or off for the current kernel session or
 * for all sessions. The constructor registers each function as a hidden property under the
 * function's own name. Two abstract function bases adapt a Java method to a script call: one hands
 * the script undefined, the other wraps a boolean result. Functions that act on the current
 * session get it from the evaluator that EvaluatorAccess returns, and do nothing or report false
 * when there is none.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESBoolean;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.ProgrammingError;
import FESI.Interpreter.Evaluator;
import FESI.Util.EvaluatorAccess;

import com.norlabex.pk.ecmas.common.IKernelSession;
import com.soltedex.aspects.AspectManager;

public class GTAspectManagerObject extends ObjectPrototype implements IDataGraphCallable
{
	public static String getTypename() {
		return esClassname;
	}
	
	/**
	 * functionProto must be a FunctionPrototype or the cast throws. An EcmaScriptException from
	 * construction is printed and rethrown as an unchecked ProgrammingError, so callers need not
	 * declare it.
	 */
	public static GTAspectManagerObject initialise(Evaluator evaluator, ESObject objectProto, ESObject functionProto) {
		try {
			return new GTAspectManagerObject(objectProto, evaluator, (FunctionPrototype) functionProto);
		} catch (EcmaScriptException ese) {
			ese.printStackTrace();
			throw new ProgrammingError(ese.getMessage());
		}
	}
	
	private GTAspectManagerObject(ESObject objectProto, Evaluator evaluator, FunctionPrototype functionProto) throws EcmaScriptException {
		super(objectProto, evaluator);
		
		// Every function below is stored as a hidden property of this object, keyed by the name
		// passed to its constructor, such as "addAspect".
		putFunction(new BuiltinSystemFunctionVoid("addAspect", evaluator, functionProto) {

			private static final long serialVersionUID = 1L;

			void applySystemFunction(ESValue[] argumentValues) throws EcmaScriptException {
				ESValue argument0;
				ESValue argument1;
				ESValue argument2;
				
				// Validate arguments length
				if (argumentValues.length < 3) {
					throw new EcmaScriptException("Wrong number of arguments.");
				}
				
				argument0 = argumentValues[0];
				argument1 = argumentValues[1];
				argument2 = argumentValues[2];

				
				// Each value is turned into a string with toString, so values that are not strings
				// arrive in their string form.
				String identifier = argument0.toString();
				String aspect = argument1.toString();
				String method = argument2.toString();
				
				// The change goes to the single manager reached through the class, not to anything
				// held by this object.
				AspectManager.defaultAspectManager.addAspect(identifier, aspect, method);
			}
		});
		
		putFunction(new BuiltinSystemFunctionVoid("removeAspect", evaluator, functionProto) {

			private static final long serialVersionUID = 1L;

			void applySystemFunction(ESValue[] argumentValues) throws EcmaScriptException {
				ESValue argument0;
				ESValue argument1;
				ESValue argument2;
				
				// Validate arguments length
				if (argumentValues.length < 3) {
					throw new EcmaScriptException("Wrong number of arguments.");
				}
				
				argument0 = argumentValues[0];
				argument1 = argumentValues[1];
				argument2 = argumentValues[2];
				
				String identifier = argument0.toString();
				String aspect = argument1.toString();
				String method = argument2.toString();
				
				AspectManager.defaultAspectManager.removeAspect(identifier, aspect, method);
			}
		});
		
		putFunction(new BuiltinSystemFunctionVoid("removeAllAspects", evaluator, functionProto) {

			private static final long serialVersionUID = 1L;

			void applySystemFunction(ESValue[] argumentValues) throws EcmaScriptException {
				// Takes no arguments; any that are passed are ignored.
				AspectManager.defaultAspectManager.removeAllAspects();
			}
		});
		
		putFunction(
				new BuiltinSystemFunctionBoolean("aspectsEnabledForCurrentSession", evaluator, functionProto) {
					private static final long serialVersionUID = 1L;

					boolean applySystemFunction(ESValue[] argumentValues) throws EcmaScriptException {
						// With no kernel session the script gets false rather than an error.
						IKernelSession currentSession = getSession();
						
						if(null != currentSession) {
							return currentSession.getAspectsEnabled();
						}
						else {
							return false;
						}
					}
				});
		
		putFunction(new BuiltinSystemFunctionVoid("enableAspectsForCurrentSession", evaluator, functionProto) {

			private static final long serialVersionUID = 1L;

			void applySystemFunction(ESValue[] argumentValues) throws EcmaScriptException {
			
				IKernelSession currentSession = getSession();
				
				// Without a session the call silently does nothing.
				if(null != currentSession) {
					AspectManager.defaultAspectManager.enableAspectsForSession(currentSession);
				}
			}
		});
		
		putFunction(new BuiltinSystemFunctionVoid("disableAspectsForCurrentSession", evaluator, functionProto) {

			private static final long serialVersionUID = 1L;

			void applySystemFunction(ESValue[] argumentValues) throws EcmaScriptException {
			
				IKernelSession currentSession = getSession();
				
				if(null != currentSession) {
					AspectManager.defaultAspectManager.disableAspectsForSession(currentSession);
				}
			}
		});
		
		putFunction(new BuiltinSystemFunctionVoid("disableAspectsForAllSessions", evaluator, functionProto) {

			private static final long serialVersionUID = 1L;

			void applySystemFunction(ESValue[] argumentValues) throws EcmaScriptException {
			
				// Acts on every session, whether or not a current session exists.
				AspectManager.defaultAspectManager.disableAllSessions();
			}
		});
		
		putFunction(new BuiltinSystemFunctionVoid("enableAspectsForAllSessions", evaluator, functionProto) {

			private static final long serialVersionUID = 1L;

			void applySystemFunction(ESValue[] argumentValues) throws EcmaScriptException {

				AspectManager.defaultAspectManager.enableAllSessions();
			}
		});
	}
	
	/**
	 * Every built-in method call goes through doIndirectCall; methodHash is not used.
	 */
	public ESValue callBuiltInMethod(Evaluator evaluator, ESObject _this, String methodName, int methodHash, ESValue[] arguments) throws EcmaScriptException ,NoSuchMethodException {
		return doIndirectCall(evaluator, _this, methodName, arguments);

	}

	public ESValue callUserDefinedMethodWithInheritance(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException {
		// Returns null for every call; no lookup of user-defined methods happens here.
		return null;
	}

	public String getIdentifiableName() {
		return getESClassName();
	}

	
	// /////////////
	// PRIVATE
	// /////////////
	
	private IKernelSession getSession() {
		// The current evaluator must be a GtEvaluator; any other evaluator type makes the cast
		// throw ClassCastException.
		Evaluator evaluator = EvaluatorAccess.getEvaluator();
		GtEvaluator gtEvaluator = (GtEvaluator) evaluator;
		
		return (IKernelSession) gtEvaluator.getKernelSession();
	}	
	
	private void putFunction(BuiltinFunctionObject fo) throws EcmaScriptException {
		
		this.putHiddenProperty(fo.getFunctionName(), fo);
	}
	
	private abstract static class BuiltinSystemFunctionVoid extends BuiltinFunctionObject {
		BuiltinSystemFunctionVoid(String functionName, Evaluator evaluator, FunctionPrototype functionPrototype) {
			// The base is given an arity of 0 for every function, whatever number of arguments the
			// function reads.
			super(functionPrototype, evaluator, functionName, 0);
		}
		
		private static final long serialVersionUID = -543713688203473932L;

		abstract void applySystemFunction(ESValue[] argumentValues) throws EcmaScriptException;
		
		public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
			applySystemFunction( arguments);
			// Whatever the Java method did, the script caller receives undefined.
			return ESUndefined.theUndefined;
		}
	}
	
	private abstract class BuiltinSystemFunctionBoolean extends BuiltinFunctionObject {
		BuiltinSystemFunctionBoolean(String functionName, Evaluator evaluator, FunctionPrototype functionPrototype) {
			super(functionPrototype, evaluator, functionName, 0);
		}
		
		private static final long serialVersionUID = 1381049873520162111L;

		abstract boolean applySystemFunction(ESValue[] argumentValues) throws EcmaScriptException;
		
		public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
			// ESBoolean.makeBoolean turns the Java boolean into a script boolean value.
			return ESBoolean.makeBoolean(applySystemFunction( arguments));
		}
	}
	
	// ////////////////
	// PRIVATE MEMBER
	// ////////////////
	
	private static final long serialVersionUID = 2321304260044293251L;
	/**
	 * Returned by getTypename as the type name of this object.
	 */
	private static final String esClassname = "GTAspectManager".intern();
}
