package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.JTAXid;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import javax.transaction.xa.Xid;

/**
 * Script-side wrapper around an Xid. The Xid is transient and starts null; setXid must be called
 * before any getter, or the getters throw NullPointerException.
 */
public class JTAXidObject extends ESObject {

	private static final long serialVersionUID = 2016025879213651465L;
	protected transient Xid xid;

	public JTAXidObject(Evaluator eval) {
		super(null, eval);
	}

	/**
	 * Test wether an object can use this class as a factory
	 * 
	 * @param typeName
	 *            The name of the requested type
	 * @param hash
	 *            the hash value for the typeName
	 * @return true if typeName is the script class name of JTAXid, false otherwise
	 */
	public static boolean matchesTypename(String typeName, int hash) {
		// The int hash is only a quick pre-check; equals still confirms the name, since different
		// strings can share a hash code.
		return hash == JTAXid.getESClassname().hashCode() && JTAXid.getESClassname().equals(typeName);
	}

	public ESObject doConstruct(ESObject thisObj, ESValue[] values) throws EcmaScriptException {
		// Constructor arguments are ignored, and the new object has no Xid until setXid is called.
		return new JTAXidObject(getEvaluator());
	}

	/**
	 * Get a property of this object within the scope
	 * 
	 * @param propertyName
	 *            The name of the property to be retrieved
	 * @param previousScope
	 *            the current scope
	 * @param hash
	 *            the hash value for the propertyName
	 * @return the value of the property
	 * @exception EcmaScriptException
	 *                ECMA Script related problems
	 */
	public ESValue getPropertyInScope(String propertyName, ScopeChain previousScope, int hash) throws EcmaScriptException {
		// MAXBQUALSIZE and MAXGTRIDSIZE are served as constants from Xid rather than stored
		// properties; every other name falls through to the superclass.
		if (hash == JTAXid.esCFMAXBQUALSIZEHash) {
			if (propertyName.equals("MAXBQUALSIZE")) {
				return ESNumber.valueOf(Xid.MAXBQUALSIZE);
			}
		}
		if (hash == JTAXid.esCFMAXGTRIDSIZEHash) {
			if (propertyName.equals("MAXGTRIDSIZE")) {
				return ESNumber.valueOf(Xid.MAXGTRIDSIZE);
			}
		}

		return super.getPropertyInScope(propertyName, previousScope, hash);
	}

	public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {
		// Keep in step with getPropertyInScope so both lookups expose the same constants.
		if (hash == JTAXid.esCFMAXBQUALSIZEHash) {
			if (propertyName.equals("MAXBQUALSIZE")) {
				return ESNumber.valueOf(Xid.MAXBQUALSIZE);
			}
		}
		if (hash == JTAXid.esCFMAXGTRIDSIZEHash) {
			if (propertyName.equals("MAXGTRIDSIZE")) {
				return ESNumber.valueOf(Xid.MAXGTRIDSIZE);
			}
		}

		return super.getPropertyIfAvailable(propertyName, hash);
	}

	/**
	 * Call the Xid method with the given name
	 * 
	 * @param evaluator
	 *            the evaluator
	 * @param thisObject
	 *            the this object within this function call
	 * @param methodName
	 *            the name of the method to be called.
	 * @param arguments
	 *            the parameter array.
	 * @return the result of the method call
	 * @exception EcmaScriptException
	 *                ECMA Script related problems
	 * @exception NoSuchMethodException
	 *                If methodName is not found in this object
	 */
	public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String methodName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		// The three Xid getters ignore the arguments; any other name goes to the superclass.
		int methodNameHash = methodName.hashCode();
		if (methodNameHash == JTAXid.esIMgetBranchQualifierHash && methodName.equals("getBranchQualifier")) {
			return getBranchQualifier();
		} else if (methodNameHash == JTAXid.esIMgetFormatIdHash && methodName.equals("getFormatId")) {
			return getFormatId();
		} else if (methodNameHash == JTAXid.esIMgetGlobalTransactionIdHash && methodName.equals("getGlobalTransactionId")) {
			return getGlobalTransactionId();
		}

		return super.doIndirectCall(evaluator, thisObject, methodName, arguments);
	}

	/**
	 * Initialize the prototype for XidObject functions
	 * 
	 * @param evaluator
	 *            The evaluator
	 * @return the ESObject prototype object
	 */
	public static ESObject initializeConstructor(Evaluator evaluator) {
		return new JTAXidObject(evaluator);
	}

	public ESValue getBranchQualifier() throws EcmaScriptException {
		ESValue retval = ESNull.theNull;
		byte[] bytes = xid.getBranchQualifier();
		retval = constructGTList(bytes);
		return retval;
	}

	public ESValue getFormatId() {
		ESValue retval = ESNull.theNull;
		retval = ESNumber.valueOf(xid.getFormatId());
		return retval;
	}

	public ESValue getGlobalTransactionId() throws EcmaScriptException {
		ESValue retval = ESNull.theNull;
		byte[] bytes = xid.getGlobalTransactionId();
		retval = constructGTList(bytes);
		return retval;
	}

	private ListDefinitionPrototype constructGTList(byte[] bytes) throws EcmaScriptException {
		ListDefinitionConstructor constr = null;
		ListDefinitionPrototype list = null;
		// The list type comes from the GTList entry of the default documents package; without it
		// an EcmaScriptException is thrown.
		TypeDefinition listDefinition = BusinessProcess.getBusinessProcess().getDefaultDocumentsPackage().findPackageEntryTypeDef("GTList");
		if (listDefinition != null) {
			constr = (ListDefinitionConstructor) ((GtEvaluator) getEvaluator()).lookupSessionType(listDefinition);
			list = (ListDefinitionPrototype) constr.doConstruct(this, new ESValue[] {});
		} else {
			throw new EcmaScriptException("Cannot create List: missing GTList default document under /GT/Runtime/DefaultDocuments/");
		}

		// Java bytes are signed, so each element is -128..127, e.g. bytes {0x01, 0xFF} become the
		// list [1, -1]. An empty array yields an empty list.
		for (int i = 0; i < bytes.length; i++) {
			list.add(ESNumber.valueOf(bytes[i]));
		}
		return list;
	}

	public void setXid(Xid xid) {
		this.xid = xid;
	}

	@Override
	public Object toJavaObject() {
		// Returns the wrapped Xid itself, or null if setXid was never called.
		return this.xid;
	}

	@Override
	public void freeze() throws TypeError {
		ExceptionService.throwCannotBeFrozen();
	}

}
