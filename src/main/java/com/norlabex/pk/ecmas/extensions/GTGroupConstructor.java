/*
 * Script constructor for GTGroup that looks up and lists groups held in the security store of the
 * kernel session. doIndirectCall first requires a store to exist, then checks the arguments and
 * dispatches on hash and name. Each RuntimeGroup it gets back is turned into a GTGroupPrototype
 * through GroupUtil, and lists are wrapped in a script GT list. Failures become either a plain
 * EcmaScriptException or a typed exception from ExceptionService, depending on the
 * kernel.backwardsCompatibility.exceptionHandling system property. The ID, NAME, DESCRIPTION and
 * MASTER properties read back as their own names so scripts can pass them as orderBy, and they
 * cannot be assigned.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTGroup;
import com.norlabex.common.security.ISecurityStore;
import com.norlabex.common.security.RuntimeGroup;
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

class GTGroupConstructor extends GTBuiltInConstructor 
{

	private static final long serialVersionUID = -954391771842259248L;
	private static final String TYPE_NAME = "GTGroup";

	/**
	 * Holds the orderBy values accepted by the paged listings, and also the property names that
	 * putProperty refuses to assign; the list cannot be modified.
	 */
	private static final List VALID_GROUP_ORDER_BY_COLUMNS;
	static
	{
	    String[] validColumns = {"ID" , "NAME" , "DESCRIPTION", "MASTER"};
	    VALID_GROUP_ORDER_BY_COLUMNS = Collections.unmodifiableList(Arrays.asList(validColumns));
	}
	/**
	 * Passed to every GTGroupPrototype built by doConstruct; initializeConstructor leaves it null.
	 */
	private GTGroupPrototype masterPrototype = null;
		
	private ISecurityStore getSecurityStore()
	{
		// The store is fetched again on each call, and the cast requires the evaluator to be a
		// GtEvaluator.
		return ((GtEvaluator)getEvaluator()).getKernelSession().getSecurityStore();
	}
	
	protected GTGroupConstructor(ESObject functionPrototype, GTGroupPrototype prototype, Evaluator evaluator) 
	{
		super(functionPrototype, evaluator, GTGroup.getESClassname(), 0);
		this.masterPrototype = prototype;
	}
	

	public ESObject doConstruct(ESObject thisObject, ESValue[] argv) throws EcmaScriptException
    {
		// Constructor arguments are ignored; every new object starts from masterPrototype.
		return new GTGroupPrototype(masterPrototype, getEvaluator());
    }
	
	public static GTGroupConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype op)
	{
		return new GTGroupConstructor(op, null, evaluator);
	}

	public static boolean matchesTypename(String name, int hash) {
		return (GTGroup.getESClassname().hashCode() == hash) && (GTGroup.getESClassname().equals(name));
	}

	
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String name, ESValue[] argv)
	throws EcmaScriptException, NoSuchMethodException
	{
		ESValue retval = null;
		// No hash is passed into this method, so it is computed here to match the precomputed
		// GTGroup hash constants.
		int hash = name.hashCode();
		
		// The store check comes before dispatch, so without a store even names that would fall
		// through to the superclass throw here.
		if (getSecurityStore() == null)
		{
			String reason = "GTGroup cannot function without a valid Security Provider setup.";
			ShipsLog.out.asError(reason);
			if (SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling"))
			{
				throw new EcmaScriptException(reason);
			}
			else
			{
				throw ExceptionService.createException( "SecurityProviderException", reason, ((GtEvaluator)evaluator), null);
			}
		}
		// An UnsupportedOperationException from the store is reported as NoSuchMethodException.
		// Any other exception raised in the block, including one from the argument checks, is
		// logged and rethrown as SecurityProviderException, or as EcmaScriptException in
		// compatibility mode.
		try
		{
			if (hash == GTGroup.esCMgetGroupHash && name.equals("getGroup")) {
		        assertStringArgs(argv, 1, name);
		        retval = getGroup(((String)argv[0].toJavaObject()));
			} 
			else if(hash == GTGroup.esCMgetGroupByIDHash && name.equals("getGroupByID")) {
		        assertStringArgs(argv, 1, name);
		        // The argument passes the string check and is then converted with toInt32, so "12"
		        // looks up group 12.
		        retval = getGroupByID(argv[0].toInt32());
			}
			else if(hash == GTGroup.esCMlistAllGroupsHash && name.equals("listAllGroups")) {
		        
		        retval = listAllGroups();
			}
			else if(hash == GTGroup.esCMlistBaseGroupsByAttributeHash  && name.equals("listBaseGroupsByAttribute")) {
		        assertStringArgs(argv, 2, name);
		        retval = listBaseGroupsByAttribute(((String)argv[0].toJavaObject()), (String)argv[1].toJavaObject());
			} 
			else if(hash == GTGroup.esCMlistGroupsByAttributeHash  && name.equals("listGroupsByAttribute")) {
		        assertStringArgs(argv, 2, name);
		        retval = listGroupsByAttribute(((String)argv[0].toJavaObject()), (String)argv[1].toJavaObject()); 
			}
			else if( hash == GTGroup.esCMlistGroupsPagedHash && name.equals("listGroupsPaged")) {
		        // Takes four arguments in this order: page, pageSize, orderBy (one of the four
		        // column names) and a name pattern.
		        assertPagedArgs(argv, 4, name);
		        
		        int page = argv[0].toInt32();
		        int pageSize = argv[1].toInt32();
		        String orderBy = argv[2].toString();
		        String likeName = (String)argv[3].toJavaObject();
		        retval = listGroupsPaged(page, pageSize, orderBy, likeName);
			}
			else if(hash == GTGroup.esCMlistGroupsByAttributePagedHash && name.equals("listGroupsByAttributePaged")) {
		        // Same as listGroupsPaged plus an attribute name and value in positions 4 and 5.
		        assertPagedArgs(argv, 6, name);
		        
		        int page = argv[0].toInt32();
		        int pageSize = argv[1].toInt32();
		        String orderBy = argv[2].toString();
		        String likeName = (String)argv[3].toJavaObject();
		        String attrName = (String)argv[4].toJavaObject();
		        String attrValue = (String)argv[5].toJavaObject();
		        retval = listGroupsByAttributePaged(page, pageSize, orderBy, likeName, attrName, attrValue);
			}
		} catch (UnsupportedOperationException e)
		{
			ShipsLog.out.asError("Method " + name + "() in GTGroup not supported by the Security Provider.");
			if (SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling"))
			{
				throw new EcmaScriptException("Exception invoking GTGroup", e);
			}
			else
			{
				throw ExceptionService.createException( "NoSuchMethodException", "Exception invoking " + name +" GTGroup", ((GtEvaluator)evaluator), e);
			}
		} catch (Exception e)
		{
			ShipsLog.out.asError("Exception invoking " + name + "() in GTGroup - "+e.getMessage());
			if (SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling"))
			{
				throw new EcmaScriptException("Exception invoking GTGroup", e);
			}
			else
			{
				throw ExceptionService.createException( "SecurityProviderException", "Exception invoking " + name + "() in GTGroup"+ " - "+e.getMessage(), ((GtEvaluator)evaluator), e);
			}
		}

		// If not a static call then call the super.doIndirectCall()
		return retval == null ? super.doIndirectCall(evaluator, target, name, argv) : retval;
	}   
    
	public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException
	{
		ESValue retval;
		// Each constant returns its own name, e.g. GTGroup.NAME gives "NAME", which is a valid
		// orderBy value.
		if (propertyName.equals("ID") && hash == GTGroup.esCFIDHash) {
			retval = new ESString("ID");
		} 
		else if(propertyName.equals("NAME") && hash == GTGroup.esCFNAMEHash) {
			retval = new ESString("NAME");
		}
		else if(propertyName.equals("DESCRIPTION") && hash == GTGroup.esCFDESCRIPTIONHash) {
			retval = new ESString("DESCRIPTION");
		}
		else if(propertyName.equals("MASTER") && hash == GTGroup.esCFMASTERHash) {
			retval = new ESString("MASTER");        
		}
		else
		{
			retval = super.getPropertyIfAvailable(propertyName, hash);
		}
		return retval;
	}
	
    public void putProperty(String propertyName, ESValue propertyValue, int hash )
    throws EcmaScriptException
    {
        
        // Matching is by name only; any of the four column names throws, and every other name goes
        // to the superclass.
        if(VALID_GROUP_ORDER_BY_COLUMNS.contains(propertyName))
        {    
            String message = TYPE_NAME+" property '"+propertyName+"' is a read-only property.";
            throwException("Exception", message, null);
        }
        
        super.putProperty(propertyName, propertyValue, hash);
    }
    
    /**
     * In compatibility mode this throws a plain EcmaScriptException and the cause is dropped;
     * otherwise the typed exception carries the cause.
     */
    private void throwException(String exceptionType, String errorMessage, Throwable exception)
    throws EcmaScriptException
    {
        if (SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling"))
        {
            throw new EcmaScriptException(errorMessage);
        }
        
        GTXException gtxException = ExceptionService.createException( 
        		exceptionType, errorMessage,
                ((GtEvaluator)getEvaluator()), exception);
        throw gtxException;
    }
	
	private ESValue listBaseGroupsByAttribute(String attName, String attValue)
    	throws Exception
    {
		List groups = this.getSecurityStore().listBaseGroupsByAttribute(attName, attValue);
		List groupPTList = new ArrayList();
		Iterator iter = groups.iterator();
		while (iter.hasNext())
		{
			groupPTList.add(this.convertToGTGroupPrototype((RuntimeGroup) iter.next()));
		}
    	return getGTList(groupPTList);
    	
    }

    private ESValue listGroupsByAttribute(String attName, String attValue)  throws Exception
    {
		// Unlike listBaseGroupsByAttribute, this uses getGroupsByAttribute on the store and passes
		// null as its first argument.
		List rtObjs = this.getSecurityStore().getGroupsByAttribute(null, attName, attValue);
    	List groupProtoList = new ArrayList();
    	Iterator iter = rtObjs.iterator();
    	while (iter.hasNext())
    	{
        	groupProtoList.add(this.convertToGTGroupPrototype((RuntimeGroup) iter.next()));    		
    	}
    	return getGTList(groupProtoList);
    }
    
    private ESValue getGTList(List list) throws Exception
    {
	   	// A null input list gives an empty GT list rather than null.
	   	ListDefinitionPrototype listDef = (ListDefinitionPrototype) ((GtEvaluator) this.getEvaluator()).newGTList();
	   	if (list != null)
	   	{	
		   	Iterator iter = list.iterator();
		   	while (iter.hasNext())
		   	{
		   		listDef.add(iter.next());
		   	}
	   	}
	   	return listDef;
    }
   
    public static String getTypename()
    {
        return GTGroup.getESClassname();
    }

	private ESValue getGroupByID(int groupID)  throws Exception
	{
		RuntimeGroup rtGroup = this.getSecurityStore().getGroupByID(groupID);
		if (rtGroup != null)
		{
			return this.convertToGTGroupPrototype(rtGroup);
		}
		// An unknown group gives script null, not an exception.
		return ESNull.theNull;
	}

	private ESValue getGroup(String groupName) throws Exception 
	{
		RuntimeGroup rtGroup = this.getSecurityStore().getGroup(groupName);
		if (rtGroup != null)
		{
			return this.convertToGTGroupPrototype(rtGroup);
		}
		return ESNull.theNull;
	}
	
	
	private GTGroupPrototype convertToGTGroupPrototype(RuntimeGroup rtGroup) 
	{
		return GroupUtil.convertToGroupPrototype(getEvaluator(), rtGroup);
	}

    private void assertStringArgs(ESValue[] arguments, int length, String functionName )
    {
        GTEntityHelper.validArguments(arguments, length, TYPE_NAME, functionName);
    }

    private void assertPagedArgs(ESValue[] arguments, int length, String functionName )
    throws EcmaScriptException
    {
        GTEntityHelper.validPagedArguments(arguments, length, VALID_GROUP_ORDER_BY_COLUMNS, TYPE_NAME, functionName );
    }
    
    private ESValue listAllGroups() throws Exception
    {
        List groups = getSecurityStore().listAllGroupObjects();
        return convertGroupList(groups);
    }
    
    private ESValue listGroupsPaged(int page, int pageSize, String orderBy, String likeName)
    	throws Exception
    {
        // Uses the same store method as the attribute-filtered variant, with a null attribute name
        // and value.
        List groups = getSecurityStore().listGroupsByAttributePaged(page, pageSize, orderBy, likeName, null, null);
        return convertGroupList(groups);
    }
    
    private ESValue listGroupsByAttributePaged(int page, int pageSize, String orderBy, String likeName, String name, String value)
    	throws Exception
    {
        List groups = getSecurityStore().listGroupsByAttributePaged(page, pageSize, orderBy, likeName, name, value);
        return convertGroupList(groups);  
    }
    
    /**
     * Order is kept. Each element must be a RuntimeGroup; a ClassCastException would reach
     * doIndirectCall's general handler.
     */
    private ESValue convertGroupList(List groupList) throws Exception
    {
    	List groups = new ArrayList();
        Iterator iter = groupList.iterator();
        while (iter.hasNext())
        {
            groups.add(convertToGTGroupPrototype((RuntimeGroup) iter.next()));
        }
        return getGTList(groups);    
 
    }
}
