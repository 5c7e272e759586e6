/*
 * Provides the script-level GTAgent constructor, whose static functions look up agents in the
 * kernel session's security store. doIndirectCall requires a security store, picks a branch by
 * name and hash, and checks arguments through GTEntityHelper before calling the store. Each
 * RuntimeUser found becomes a GTAgentPrototype, and list results are wrapped by getGTList. The
 * system property kernel.backwardsCompatibility.exceptionHandling decides whether failures are
 * raised as plain EcmaScriptException or as script exceptions built by ExceptionService. USERNAME
 * and FULLNAME are read-only constant properties naming the columns accepted for ordering paged
 * listings.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTAgent;
import com.norlabex.common.security.ISecurityStore;
import com.norlabex.common.security.RuntimeUser;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.systemProperties.SystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class GTAgentConstructor extends GTBuiltInConstructor {
    private static final long serialVersionUID = -4313699078419908200L;
    private final static String TYPE_NAME = "GTAgent";
    /**
     * Column names accepted as orderBy for paged listings. They are also the property names that
     * putProperty refuses to overwrite. The list is unmodifiable, so it cannot change at runtime.
     */
    private final static List VALID_AGENT_ORDER_BY_COLUMNS;
    
    static {
    	String[] validColumns = {"USERNAME", "FULLNAME"};
    	VALID_AGENT_ORDER_BY_COLUMNS =  Collections.unmodifiableList(
    			Arrays.asList(validColumns));
    }

    private ISecurityStore getSecurityStore() {
    	// Resolved on every call rather than cached, so it always goes through the evaluator's
    	// current kernel session.
    	return ((GtEvaluator)getEvaluator()).getKernelSession().getSecurityStore();
    }
    
    protected GTAgentConstructor(ESObject functionPrototype, Evaluator evaluator) {
        super(functionPrototype, evaluator, TYPE_NAME, 0);
    }

    /**
     * Creates a new, empty GTAgent object.
     */
    public ESObject doConstruct(ESObject thisObject, ESValue[] argv) throws EcmaScriptException {
    	// Ignores argv; the new agent has none of its fields set.
    	return new GTAgentPrototype(getEvaluator());
    }
    
    /**
     * Validates the arguments supplied to a GTAgent function call.
     * 
     * @param arguments Supplied array of arguments to a function call.
     * @param length Expected number of arguments to the call.
     * @param functionName The name of the function for the error message, if required.
     */
    private void assertStringArgs(ESValue[] arguments, int length, String functionName) {
    	GTEntityHelper.validArguments(arguments, length, TYPE_NAME, functionName);
    }
    
    private void assertPagedArgs(ESValue[] arguments, int length, String functionName) throws EcmaScriptException {
        // Unlike assertStringArgs, this also hands GTEntityHelper the allowed order-by columns.
        GTEntityHelper.validPagedArguments(arguments, length, VALID_AGENT_ORDER_BY_COLUMNS, TYPE_NAME, functionName);
    }

    public static GTAgentConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype op) {
        return new GTAgentConstructor(op, evaluator);
    }
    
    /**
     * Determines if this class handles the supplied type-name or not.
     * 
     * @return True if this type is to be processed, otherwise false.
     */
    public static boolean matchesTypename(String name, int namehash) {
    	return namehash == GTAgent.getESClassname().hashCode() && GTAgent.getESClassname().equals(name);
    }
    

    /**
     * Called when a static method of this built-in object is invoked.
     * @param evaluator the evaluator for this ECMAScript engine
     * @param target the object the method is invoked on
     * @param name the name of the method to be invoked
     * @param argv the arguments to the function call
     * @return the result of the function call
     * @exception EcmaScriptException thrown if anything has gone wrong evaluating the builtin function.
     * @exception NoSuchMethodException thrown if the property is not recognized or is not accessible  by method.
     */
    public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String name, ESValue[] argv)
            throws EcmaScriptException, NoSuchMethodException {
        ESValue retval = null;

        // Computed once and compared before each string equality check, so most branches are
        // rejected without comparing strings.
        int hash = name.hashCode();
        // This check runs before any branch is chosen. Even names that would fall through to the
        // superclass fail when no security store is configured.
        if(getSecurityStore() == null) {
        	String reason = "GTAgent cannot function without a valid Security Provider setup.";
        	ShipsLog.out.asError(reason);
			if (SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling")) {
            	throw new EcmaScriptException(reason);
            } else {
            	throw com.norlabex.pk.ecmas.extensions.exceptions.
            		ExceptionService.createException("SecurityProviderException", reason, (GtEvaluator)evaluator, null);
            }
        }
        // Any exception from argument checks or from the store, EcmaScriptException included, is
        // caught below and raised again in the form the compatibility flag selects. The
        // UnsupportedOperationException handler must come before the general one to keep its own
        // message and type.
        try {
			if (hash == GTAgent.esCMgetAgentHash && name.equals("getAgent")) {
				assertStringArgs(argv, 1, name);
			    // The argument was checked as a string first, so the result of toJavaObject is
			    // cast to String.
			    String username = (String)argv[0].toJavaObject();
			    retval = getUser(username);
			} else if (hash == GTAgent.esCMlistAgentsByAttributeHash && name.equals("listAgentsByAttribute")) {
				assertStringArgs(argv, 2, name);
			    String attributeName = (String)argv[0].toJavaObject();
			    String value = (String)argv[1].toJavaObject();
			    retval = getAgentsByAttribute(attributeName, value);
			} else if (hash == GTAgent.esCMlistAllAgentsHash && name.equals("listAllAgents")) {
			    retval = listAllAgents();
			} else if (hash == GTAgent.esCMlistAgentsPagedHash && name.equals("listAgentsPaged")) {
			    assertPagedArgs(argv, 4, name);
			    // Paged calls take page, pageSize, orderBy and likeName in that order. For
			    // example, listAgentsPaged(2, 25, GTAgent.USERNAME, "j") asks the store for page
			    // 2, with 25 agents per page, ordered by USERNAME.
			    int page = argv[0].toInt32();
			    int pageSize = argv[1].toInt32();
			    String orderBy = argv[2].toString();
			    String likeName = (String)argv[3].toJavaObject();
			    retval = listAgentsPaged(page, pageSize, orderBy, likeName);
			} else if (hash == GTAgent.esCMlistAgentsByAttributePagedHash && name.equals("listAgentsByAttributePaged")) {
			    assertPagedArgs(argv, 6, name);
			    int page = argv[0].toInt32();
			    int pageSize = argv[1].toInt32();
			    String orderBy = argv[2].toString();
			    String likeName = (String)argv[3].toJavaObject();
			    // The attribute variant adds the attribute name and value as the fifth and sixth
			    // arguments.
			    String attrName = (String)argv[4].toJavaObject();
			    String attrValue = (String)argv[5].toJavaObject();
			    retval = listAgentsByAttributePaged(page, pageSize, orderBy, likeName, attrName, attrValue);
			}
        } catch (UnsupportedOperationException e) {
        	// The security store rejected the operation. With the compatibility flag off, this
        	// becomes a script NoSuchMethodException.
        	ShipsLog.out.asError("Method GTAgent " + name + "() is not supported by the current Security Provider");
			if (SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling")) {
            	throw new EcmaScriptException("Exception invoking GTAgent", e);
            } else {
            	throw com.norlabex.pk.ecmas.extensions.exceptions.
            		ExceptionService.createException("NoSuchMethodException", 
            				"Exception invoking " + name + " GTAgent", (GtEvaluator)evaluator, e);
            }
        } catch (Exception e) {
        	ShipsLog.out.asError("Method " + name + "() in GTAgent failed. " + e.getMessage());
			if (SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling")) {
            	throw new EcmaScriptException("Exception invoking GTAgent", e);
            } else {
            	throw com.norlabex.pk.ecmas.extensions.exceptions.
            		ExceptionService.createException("SecurityProviderException", 
            				"Method " + name + "() in GTAgent failed. " + e.getMessage(), (GtEvaluator)evaluator, e);
            }
        }
        // Only unmatched names leave retval null. getUser returns ESNull for a missing user, so
        // that case does not fall through to the superclass.
        if (retval == null) {
            retval = super.doIndirectCall(evaluator, target, name, argv);
        }
        return retval;
    } 
    
    public ESValue getPropertyIfAvailable(String propertyName, int propertyHash) throws EcmaScriptException {
    	ESValue retval;
    	// Each constant evaluates to its own name, so scripts can pass GTAgent.USERNAME or
    	// GTAgent.FULLNAME as orderBy.
    	if (propertyName.equals("USERNAME") && propertyHash == GTAgent.esCFUSERNAMEHash) {
		    retval = new ESString("USERNAME"); 
		} else if (propertyName.equals("FULLNAME") && propertyHash == GTAgent.esCFFULLNAMEHash) {
		    retval = new ESString("FULLNAME"); 
		} else {
		    retval = super.getPropertyIfAvailable(propertyName, propertyHash);
		}
		return retval;
    }
    
    public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException {
    	String message;
    	// throwException always throws, so a write to USERNAME or FULLNAME never reaches
    	// super.putProperty.
    	if (VALID_AGENT_ORDER_BY_COLUMNS.contains(propertyName)) {
    		message = "GTAgent property '" + propertyName + "' is a read-only property.";
    		throwException("Exception", message, null);
    	}
    	super.putProperty(propertyName, propertyValue, hash);
    }
    
    private void throwException(String exceptionType, String errorMessage, Throwable exception) throws EcmaScriptException {
    	// With the compatibility flag on, the exception type and cause are dropped and only the
    	// message is kept.
    	if (SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling")) {
    		throw new EcmaScriptException(errorMessage);
    	} else {
    		GTXException gtxException = ExceptionService.createException(
    				exceptionType, errorMessage, (GtEvaluator)getEvaluator(), exception);
    		throw gtxException;
    	}
    }
    
    /**
     * Returns the type-name of this class.
     * 
     * @return This object's typename.
     */
    public static String getTypename() {
    	return GTAgent.getESClassname();
    }
    
    private ESValue getAgentsByAttribute(String attName, String attValue) throws Exception {
    	// Passes null as the first argument to the store, together with the attribute name and
    	// value.
    	List agents = getSecurityStore().getAgentsByAttribute(null, attName, attValue);
    	List agentPTs = new ArrayList();
    	Iterator iter = agents.iterator();
    	while(iter.hasNext()) {
    		agentPTs.add(convertToGTAgentPrototype((RuntimeUser)iter.next()));
    	}
    	return getGTList(agentPTs);
    }
    
    private ESValue getGTList(List list) throws Exception {
    	// Builds the script list through the evaluator and adds elements in iteration order. A
    	// null input gives an empty list rather than null.
    	ListDefinitionPrototype listDef = (ListDefinitionPrototype) ((GtEvaluator)getEvaluator()).newGTList();
    	if(list != null) {
	    	Iterator iter = list.iterator();
	    	while(iter.hasNext()) {
	    		listDef.add(iter.next());
	    	}
    	}
    	return listDef;
    }
    
    private ESValue listAllAgents() throws Exception {
    	List rtUsers = getSecurityStore().listAllAgentObjects();
    	List agents = new ArrayList();
    	Iterator iter = rtUsers.iterator();
    	while(iter.hasNext()) {
    		agents.add(convertToGTAgentPrototype((RuntimeUser)iter.next()));
    	}
    	return getGTList(agents);
    }
    
    private ESValue listAgentsPaged(int page, int pageSize, String orderBy, String likeName) 
    		throws Exception {
    	// A paged listing without an attribute reuses the attribute query, passing null for the
    	// attribute name and value.
    	List agents = getSecurityStore().listAgentsByAttributePaged(page, pageSize, orderBy, likeName, null, null);
    	return convertAgentList(agents);
    }
    
    private ESValue listAgentsByAttributePaged(int page, int pageSize, String orderBy, String likeName, 
    		String name, String value) throws Exception {
    	List agents = getSecurityStore().listAgentsByAttributePaged(page, pageSize, orderBy, likeName, name, value);
    	return convertAgentList(agents);
    }
    
    private ESValue convertAgentList(List users) throws Exception {
    	List agents = new ArrayList();
    	Iterator iter = users.iterator();
    	while(iter.hasNext()) {
    		agents.add(convertToGTAgentPrototype((RuntimeUser)iter.next()));
    	}
    	return getGTList(agents);
    }
    
    private ESValue getUser(String username) throws Exception {
    	ESValue retval;
    	// A user the store cannot find becomes script null rather than an exception.
    	RuntimeUser user = getSecurityStore().getUser(username);
    	if(user != null) {
    		retval = convertToGTAgentPrototype(user);
		} else {
		    retval = ESNull.theNull;
		}
    	return retval;
    }
    
    /**
     * Transforms a RuntimeUser into a GTAgentPrototype.
     * 
     * @param user RuntimeUser to be converted.
     * @return Prototype of GTAgent based on RuntimeUser supplied.
     */
    public GTAgentPrototype convertToGTAgentPrototype(RuntimeUser user) {
    	// Copies each RuntimeUser field one-to-one onto a new prototype, the password included, so
    	// the script object holds whatever the store returned.
    	GTAgentPrototype ptype = new GTAgentPrototype(getEvaluator());
    	
    	ptype.setAllowsConcurrentSessions(user.allowsConcurrentSessions);
    	ptype.setConsistentIPOnly(user.consistentIPOnly);
    	ptype.setCreated(user.created);
    	ptype.setDisabled(user.disabled);
    	ptype.setFullName(user.fullname);
    	ptype.setGrace(user.grace);
    	ptype.setPassword(user.password);
    	ptype.setUserName(user.username);
    	ptype.setExpires(user.expires);
    	
    	return ptype;
    }
}
