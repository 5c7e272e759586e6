/*
 * Builds the script constructor for campaign process definitions and adds two static script
 * functions, createList and createStringList, ahead of the dispatch inherited from
 * ProcessDefinitionConstructor. Both entry points, plain and scoped, check the precomputed hash
 * and then the exact name. They build an empty list from a type found by name in the default
 * documents package, then call the list's script-level add once per argument. createStringList
 * first wraps each argument in a record whose string property holds it. The list and record types
 * are looked up lazily and cached in fields, and any other function name falls through to the
 * superclass.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.CampaignProcess;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;

/**
 * Constructor for campaign processes
 */
class CampaignProcessConstructor extends ProcessDefinitionConstructor {

	private static final long serialVersionUID = 8869796212736318453L;
	/**
	 * Cached session type for GTList: it is null until createList first finds the definition, and
	 * while it stays null the lookup is repeated on every call.
	 */
	private ESValue list;
	/**
	 * Cached session type for GTStringList, resolved separately from the GTList cache by
	 * createStringList.
	 */
	private ESValue stringList;
	/**
	 * Cached session type for GTStringRecord, resolved by createStringRecord the first time
	 * createStringList wraps an argument.
	 */
	private ESValue stringRecord;

	/**
	 * Creates a new user class functionPrototype - the prototype object for
	 * the objects created evaluator - the evaluator that creates this user
	 * class userp - custom prototype that implements the user-defined type
	 * pdef - the campaign process definition referred to by the constructor's
	 * prototype
	 */
	protected CampaignProcessConstructor(ESObject functionPrototype, Evaluator evaluator, CampaignProcessPrototype userp,
			CampaignProcess pdef) {
		super(functionPrototype, evaluator, userp, pdef);
	}

	/**
	 * create a user prototype implemented by CampaignProcessPrototype
	 */
	@Override
	protected ObjectDefinitionPrototype createPrototype(ESValue arguments[], ESObject prototype)
			throws EcmaScriptException {
		// Each construction gets its own CampaignProcessPrototype, bound to this constructor and
		// to the arguments passed to the script constructor.
		return new CampaignProcessPrototype(this, prototype, getEvaluator(), arguments);
	}

	/**
	 * Initialize the CampaignProcessConstructor class.
	 */
	public static TypeDefinitionConstructor initializeConstructor(CampaignProcess objdef, Evaluator evaluator) {
		ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
		// This shared user prototype sits on the plain object prototype and has no constructor
		// yet; prototypes for each instance come from createPrototype instead.
		CampaignProcessPrototype userp = new CampaignProcessPrototype(op, evaluator);
		return new CampaignProcessConstructor(fp, evaluator, userp, objdef);
	}

	/**
	 * Call a static builtin method or constructor.
	 */
	@Override
	public ESValue callStaticBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash,
			ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		// Every branch below either assigns retval or throws, so this ESNull is never returned as
		// it stands.
		ESValue retval = ESNull.theNull;

		// The int hash is compared first and is cheap; the name must also match, so a name that
		// merely shares the hash still reaches the superclass.
		if ((hash == CampaignProcess.esCMcreateListHash) && functionName.equals("createList")) {
			try {
				ESObject theList = createList();
				// Arguments go to add unchanged and in order; for example createList(a, b) calls
				// add(a) and then add(b), and with no arguments the new list is returned empty.
				for (int i = 0; i < arguments.length; i++) {
					ESValue[] stringArg = { arguments[i] };
					theList.doIndirectCall(evaluator, theList, "add", stringArg);
				}
				retval = theList;
			} catch (EcmaScriptException ese) {
				// The exception is logged and then rethrown unchanged, so the script still sees
				// the original error, such as the missing-GTList message.
				ShipsLog.out.asError("Could not create List");
				throw ese;
			}
		} else if ((hash == CampaignProcess.esCMcreateStringListHash) && functionName.equals("createStringList")) {
			try {
				ESObject theList = createStringList();
				for (int i = 0; i < arguments.length; i++) {
					// Unlike createList, each argument first becomes a new GTStringRecord
					// instance, and that record is what gets added.
					ESValue[] recArg = { createStringRecord(arguments[i]) };
					theList.doIndirectCall(evaluator, theList, "add", recArg);
				}
				retval = theList;
			} catch (EcmaScriptException ese) {
				ShipsLog.out.asError("Could not create List");
				throw ese;
			}
		} else {
			retval = super.callStaticBuiltInMethod(evaluator, target, functionName, hash, arguments);
		}
		return retval;
	}

	/**
	 * Call a static builtin method or constructor.
	 */
	@Override
	public ESValue callStaticBuiltInMethodInScope(Evaluator evaluator, ScopeChain previousScope, ESObject thisObject,
			String functionName, int hash, ESValue[] arguments) throws EcmaScriptException {
		ESValue retval = ESNull.theNull;

		// Same dispatch as callStaticBuiltInMethod, except that add is invoked through the
		// scope-aware call, which receives the caller's scope chain and the hash of "add".
		if ((hash == CampaignProcess.esCMcreateListHash) && functionName.equals("createList")) {
			try {
				ESObject theList = createList();
				for (int i = 0; i < arguments.length; i++) {
					ESValue[] stringArg = { arguments[i] };
					theList.doIndirectCallInScope(evaluator, previousScope, theList, "add", "add".hashCode(), stringArg);
				}
				retval = theList;
			} catch (EcmaScriptException ese) {
				ShipsLog.out.asError("Could not create List");
				throw ese;
			}
		} else if ((hash == CampaignProcess.esCMcreateStringListHash) && functionName.equals("createStringList")) {
			try {
				ESObject theList = createStringList();
				for (int i = 0; i < arguments.length; i++) {
					ESValue[] recArg = { createStringRecord(arguments[i]) };
					theList.doIndirectCallInScope(evaluator, previousScope, theList, "add", "add".hashCode(), recArg);
				}
				retval = theList;
			} catch (EcmaScriptException ese) {
				ShipsLog.out.asError("Could not create List");
				throw ese;
			}
		} else {
			// This scoped variant declares no NoSuchMethodException, so an unknown name is left to
			// the superclass's scoped dispatch.
			retval = super.callStaticBuiltInMethodInScope(evaluator, previousScope, thisObject, functionName, hash,
					arguments);
		}
		return retval;

	}

	/**
	 * Finds GTList in the default documents package once, caches its session type, and constructs
	 * a fresh instance with no arguments on each call.
	 */
	private ESObject createList() throws EcmaScriptException {
		if (list == null) {
			KernelPackage ddPackage = BusinessProcess.getBusinessProcess().getDefaultDocumentsPackage();
			TypeDefinition listDefinition = Locator.getInstance().findInPackage(ddPackage, "GTList");
			if (listDefinition != null) {
				list = getGtEvaluator().lookupSessionType(listDefinition);
			}
		}
		// This check follows the lookup instead of sitting in an else branch, so it catches both a
		// definition that is not found and a session type lookup that yields null.
		if (list == null) {
			throw new EcmaScriptException(
					"Cannot create List: missing GTList default document under /GT/Runtime/DefaultDocuments/");
		}
		// A new object is built on every call, so lists handed to scripts are separate instances
		// even though the type is cached.
		return list.doConstruct(this, new ESValue[0]);
	}

	/**
	 * Uses the same lazy caching as createList, but for GTStringList and in its own field.
	 */
	private ESObject createStringList() throws EcmaScriptException {
		if (stringList == null) {
			KernelPackage ddPackage = BusinessProcess.getBusinessProcess().getDefaultDocumentsPackage();
			TypeDefinition listDefinition = Locator.getInstance().findInPackage(ddPackage, "GTStringList");
			if (listDefinition != null) {
				stringList = getGtEvaluator().lookupSessionType(listDefinition);
			}
		}
		if (stringList == null) {
			throw new EcmaScriptException(
					"Cannot create List: missing GTStringList default document under /GT/Runtime/DefaultDocuments/");
		}
		return stringList.doConstruct(this, new ESValue[0]);
	}

	/**
	 * Uses the same lazy caching for GTStringRecord, then returns a new record that holds the
	 * given value.
	 */
	private ESObject createStringRecord(ESValue string) throws EcmaScriptException {
		if (stringRecord == null) {
			KernelPackage ddPackage = BusinessProcess.getBusinessProcess().getDefaultDocumentsPackage();
			TypeDefinition recordDefinition = Locator.getInstance().findInPackage(ddPackage, "GTStringRecord");
			if (recordDefinition != null) {
				stringRecord = getGtEvaluator().lookupSessionType(recordDefinition);
			}
		}
		if (stringRecord == null) {
			throw new EcmaScriptException(
					"Cannot create Record: missing GTStringRecord default document under /GT/Runtime/DefaultDocuments/");
		}
		// The object held here is a fresh record instance, not a shared prototype, so each wrapped
		// argument gets its own record.
		ESObject stringRecordPrototype = stringRecord.doConstruct(this, new ESValue[0]);
		// The property key's hash is computed with String.hashCode, matching the way this file
		// passes "add".hashCode() when it calls add.
		stringRecordPrototype.putProperty("string", string, "string".hashCode());
		return stringRecordPrototype;
	}

}
