/*
 * Wraps a JTA XAResource so scripts can drive a two-phase commit: start and end a branch, prepare,
 * commit or roll back, forget, recover in-doubt Xids, and read or set the timeout. doIndirectCall
 * matches each call name, checks argument types with ArgumentsValidator, unwraps JTAXidObject
 * arguments to Xid through toJavaObject, and calls a private helper on the resource field. The
 * XAResource flag and vote constants are served as properties by both property lookup methods. The
 * resource must be set with setXAResource before any call, as JMSXASessionObject.getXAResource
 * does.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.JTAXAResource;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class JTAXAResourceObject extends ESObject {
	
	private static final long serialVersionUID = 5952481129397086985L;
	
	/**
	 * Transient, so it is not serialized: a deserialized instance holds null until setXAResource
	 * runs again, and every helper would then throw NullPointerException.
	 */
	protected transient XAResource resource;
	
	public JTAXAResourceObject(Evaluator evaluator) {
		// Passes a null prototype to ESObject; names this class does not match are left to
		// ESObject's own lookup.
		super(null, evaluator);
	}

	public static boolean matchesTypename(String name, int hash) {
		return 	((hash == JTAXAResource.getESClassname().hashCode()) && JTAXAResource.getESClassname().equals(name));
	}
	
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		return new JTAXAResourceObject(this.getEvaluator());
	}

	/**
	 * Script code such as resource.TMNOFLAGS reads the XAResource constant straight from the Java
	 * interface, matching on hash first and then on the exact name. The same eleven names must be
	 * kept in step with getPropertyIfAvailable, or a constant would resolve through one lookup
	 * path but not the other.
	 */
	public ESValue getPropertyInScope(String propertyName, ScopeChain previousScope, int hash) throws EcmaScriptException {
		if((hash == JTAXAResource.esCFTMENDRSCANHash ) && propertyName.equals("TMENDRSCAN"))
			return ESNumber.valueOf(XAResource.TMENDRSCAN);
		if((hash == JTAXAResource.esCFTMFAILHash ) && propertyName.equals("TMFAIL"))
			return ESNumber.valueOf(XAResource.TMFAIL);
		if((hash == JTAXAResource.esCFTMJOINHash ) && propertyName.equals("TMJOIN"))
			return ESNumber.valueOf(XAResource.TMJOIN);
		if((hash == JTAXAResource.esCFTMNOFLAGSHash ) && propertyName.equals("TMNOFLAGS"))
			return ESNumber.valueOf(XAResource.TMNOFLAGS);
		if((hash == JTAXAResource.esCFTMONEPHASEHash ) && propertyName.equals("TMONEPHASE"))
			return ESNumber.valueOf(XAResource.TMONEPHASE);
		if((hash == JTAXAResource.esCFTMRESUMEHash ) && propertyName.equals("TMRESUME"))
			return ESNumber.valueOf(XAResource.TMRESUME);
		if((hash == JTAXAResource.esCFTMSTARTRSCANHash ) && propertyName.equals("TMSTARTRSCAN"))
			return ESNumber.valueOf(XAResource.TMSTARTRSCAN);
		if((hash == JTAXAResource.esCFTMSUCCESSHash ) && propertyName.equals("TMSUCCESS"))
			return ESNumber.valueOf(XAResource.TMSUCCESS);
		if((hash == JTAXAResource.esCFTMSUSPENDHash ) && propertyName.equals("TMSUSPEND"))
			return ESNumber.valueOf(XAResource.TMSUSPEND);
		if((hash == JTAXAResource.esCFXA_OKHash ) && propertyName.equals("XA_OK"))
			return ESNumber.valueOf(XAResource.XA_OK);
		if((hash == JTAXAResource.esCFXA_RDONLYHash ) && propertyName.equals("XA_RDONLY"))
			return ESNumber.valueOf(XAResource.XA_RDONLY);
		return super.getPropertyInScope(propertyName, previousScope, hash);
	}
	
	/**
	 * Mirrors getPropertyInScope for lookups without a scope chain, returning the same eleven
	 * constants before delegating.
	 */
	public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {
		if((hash == JTAXAResource.esCFTMENDRSCANHash ) && propertyName.equals("TMENDRSCAN"))
			return ESNumber.valueOf(XAResource.TMENDRSCAN);
		if((hash == JTAXAResource.esCFTMFAILHash ) && propertyName.equals("TMFAIL"))
			return ESNumber.valueOf(XAResource.TMFAIL);
		if((hash == JTAXAResource.esCFTMJOINHash ) && propertyName.equals("TMJOIN"))
			return ESNumber.valueOf(XAResource.TMJOIN);
		if((hash == JTAXAResource.esCFTMNOFLAGSHash ) && propertyName.equals("TMNOFLAGS"))
			return ESNumber.valueOf(XAResource.TMNOFLAGS);
		if((hash == JTAXAResource.esCFTMONEPHASEHash ) && propertyName.equals("TMONEPHASE"))
			return ESNumber.valueOf(XAResource.TMONEPHASE);
		if((hash == JTAXAResource.esCFTMRESUMEHash ) && propertyName.equals("TMRESUME"))
			return ESNumber.valueOf(XAResource.TMRESUME);
		if((hash == JTAXAResource.esCFTMSTARTRSCANHash ) && propertyName.equals("TMSTARTRSCAN"))
			return ESNumber.valueOf(XAResource.TMSTARTRSCAN);
		if((hash == JTAXAResource.esCFTMSUCCESSHash ) && propertyName.equals("TMSUCCESS"))
			return ESNumber.valueOf(XAResource.TMSUCCESS);
		if((hash == JTAXAResource.esCFTMSUSPENDHash ) && propertyName.equals("TMSUSPEND"))
			return ESNumber.valueOf(XAResource.TMSUSPEND);
		if((hash == JTAXAResource.esCFXA_OKHash ) && propertyName.equals("XA_OK"))
			return ESNumber.valueOf(XAResource.XA_OK);
		if((hash == JTAXAResource.esCFXA_RDONLYHash ) && propertyName.equals("XA_RDONLY"))
			return ESNumber.valueOf(XAResource.XA_RDONLY);
		return super.getPropertyIfAvailable(propertyName, hash);
	}

	public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String functionName, ESValue[] arguments)
				throws EcmaScriptException, NoSuchMethodException {
		ESValue retval      = ESNull.theNull ;
		int hash = functionName.hashCode();
		try {
			if((hash == JTAXAResource.esIMcommitHash ) && functionName.equals("commit")){
				// Xid arguments must be JTAXidObject wrappers; toJavaObject unwraps them, and the
				// cast to Xid relies on that object returning an Xid. Passing true as onePhase
				// commits without a prior prepare, as the XA protocol allows.
				ArgumentsValidator.checkArguments(functionName, arguments, JTAXidObject.class, ESBoolean.class);
				commit((Xid)arguments[0].toJavaObject(), arguments[1].booleanValue());
				return retval;
			} else if((hash == JTAXAResource.esIMendHash ) && functionName.equals("end")){
				ArgumentsValidator.checkArguments(functionName, arguments, JTAXidObject.class, ESNumber.class);
				// Flags are plain ints; scripts pass the exposed constants, for example
				// resource.TMSUCCESS to end a branch normally or resource.TMSUSPEND to suspend it.
				end((Xid)arguments[0].toJavaObject(),  arguments[1].toInt32());
				return retval;
			} else if((hash == JTAXAResource.esIMforgetHash ) && functionName.equals("forget")){
				ArgumentsValidator.checkArguments(functionName, arguments, JTAXidObject.class);
				forget((Xid)arguments[0].toJavaObject());
				return retval;
			} else if((hash == JTAXAResource.esIMgetTransactionTimeoutHash ) && functionName.equals("getTransactionTimeout")){
				retval = getTransactionTimeout();
				return retval;
			} else if((hash == JTAXAResource.esIMisSameRMHash ) && functionName.equals("isSameRM")){
				// The argument must be another JTAXAResourceObject, whose toJavaObject gives the
				// raw XAResource to compare with this one.
				ArgumentsValidator.checkArguments(functionName, arguments, JTAXAResourceObject.class);
				retval = isSameRM((XAResource)arguments[0].toJavaObject());
				return retval;
			} else if((hash == JTAXAResource.esIMprepareHash) && functionName.equals("prepare")){
				ArgumentsValidator.checkArguments(functionName, arguments, JTAXidObject.class);
				// The result is the resource's vote, XA_OK or XA_RDONLY, which scripts can compare
				// with the matching properties; a failed prepare arrives as an XAException
				// instead.
				retval = prepare((Xid)arguments[0].toJavaObject());
				return retval;
			} else if((hash == JTAXAResource.esIMrecoverHash ) && functionName.equals("recover")){
				ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
				// The script passes a scan flag such as resource.TMSTARTRSCAN as a number.
				retval =  recover(arguments[0].toInt32());
				return retval;
			} else if((hash == JTAXAResource.esIMrollbackHash ) && functionName.equals("rollback")){
				ArgumentsValidator.checkArguments(functionName, arguments, JTAXidObject.class);
				rollback((Xid)arguments[0].toJavaObject());
				return retval;
			} else if((hash == JTAXAResource.esIMsetTransactionTimeoutHash ) && functionName.equals("setTransactionTimeout")){
				ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
				// Returns the resource's answer as a script boolean; under JTA, a value of 0
				// resets the timeout to the resource's default.
				retval = setTransactionTimeout(arguments[0].toInt32());
				return retval;
			} else if((hash == JTAXAResource.esIMstartHash) && functionName.equals("start")){
				ArgumentsValidator.checkArguments(functionName, arguments, JTAXidObject.class, ESNumber.class);
				start((Xid)arguments[0].toJavaObject(), arguments[1].toInt32());
				return retval;
			} else {
				return super.doIndirectCall(evaluator, thisObject, functionName,arguments);
			}
		} catch (XAException e) {
			RemoteErrorHandler.fireJMSError("RemoteError",
					JTAXAResource.getESClassname(), functionName, e, getEvaluator());
		}
		return retval;
	}

	public static ESObject initializeConstructor(Evaluator evaluator) {
		return new JTAXAResourceObject(evaluator);
	}

	private void commit(Xid xid, boolean onePhase) throws XAException {
		resource.commit(xid, onePhase);
	}

	private void end(Xid xid, int flags) throws XAException {
		resource.end(xid, flags);
	}

	private void forget(Xid xid) throws XAException {
		resource.forget(xid);
	}

	private ESValue getTransactionTimeout() throws XAException {
		ESValue retval      = ESNull.theNull ;
		retval =  ESNumber.valueOf(resource.getTransactionTimeout());
		return retval;
	}

	private ESValue isSameRM(XAResource xares) throws XAException {
		ESValue retval      = ESNull.theNull ;
		retval = ESBoolean.makeBoolean(resource.isSameRM(xares));
		return retval;
	}

	private ESValue prepare(Xid xid) throws XAException {
		ESValue retval      = ESNull.theNull ;
		retval =  ESNumber.valueOf(resource.prepare(xid));
		return retval;
	}

	private ESValue recover(int flag) throws XAException, EcmaScriptException {
		Xid[] xids = resource.recover(flag);
		ListDefinitionConstructor constr = null;
		ListDefinitionPrototype list = null;
		// The list type is looked up by the name GTList in the current business process's default
		// documents package, so recover works only where that type is defined.
		TypeDefinition listDefinition = BusinessProcess.getBusinessProcess().getDefaultDocumentsPackage().findPackageEntryTypeDef("GTList");
		if(listDefinition != null){
			// The evaluator must be a GtEvaluator for the session type lookup; doConstruct with no
			// arguments yields an empty list that the loop below fills.
			constr = (ListDefinitionConstructor) ((GtEvaluator)getEvaluator()).lookupSessionType(listDefinition);
			list = (ListDefinitionPrototype) constr.doConstruct(this,new ESValue[] {});
		} else throw new EcmaScriptException("Cannot create List: missing GTList default document under /GT/Runtime/DefaultDocuments/");
		// Keeps the order of the returned Xids, wrapping each in its own JTAXidObject; two
		// in-doubt Xids give a list of two wrappers, and an empty array gives an empty list.
		for(int i = 0; i < xids.length; i ++) {
			JTAXidObject xidObject = new JTAXidObject(getEvaluator());
			xidObject.setXid(xids[i]);
			list.add(xidObject);
		}
		return list;
	}


	private void rollback(Xid xid) throws XAException {
		resource.rollback(xid);
	}

	private ESValue setTransactionTimeout(int seconds) throws XAException {
		return ESBoolean.makeBoolean(resource.setTransactionTimeout(seconds));
	}

	private void start(Xid xid, int flags) throws XAException {
		resource.start(xid, flags);
	}

	/**
	 * Must be called before any script call; JMSXASessionObject.getXAResource calls it right after
	 * creating the wrapper.
	 */
	public void setXAResource(XAResource resource) {
		this.resource = resource;
	}
	

	/**
	 * Lets isSameRM on another wrapper unwrap this object to its raw XAResource.
	 */
	public Object toJavaObject() {
		return resource;
	}
	
	/**
	 * Replaces the inherited freeze with ExceptionService.throwCannotBeFrozen, so freezing never
	 * goes through ESObject's own freeze.
	 */
	public void freeze() throws TypeError {
		ExceptionService.throwCannotBeFrozen();
	}
}
