/*
 * Wraps an InteractionInterface so that scripts run by the FESI interpreter can call interaction
 * operations as methods on an object. A script call reaches doIndirectCallImpl, which matches the
 * method name and hands the script arguments to a private helper. Each helper checks the count and
 * types of its arguments and throws an EcmaScriptException with a usage message on a mismatch;
 * otherwise it forwards plain Java values to the wrapped interaction. List data travels both ways:
 * script lists become lists of Java strings on the way in, and Java string lists are rebuilt as
 * new script lists on the way out. Names that are not matched fall through to the superclass, so a
 * subclass can add operations by dispatching first and delegating here.
 */
package com.norlabex.pk.ecmas.extensions.interactions;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTInteraction;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.ESObjectExt;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract base for the script interaction types. Subclasses supply the concrete class name and
 * any extra operations, and share the wrapped interaction through the protected field.
 */
public abstract class ESInteraction extends ESObjectExt 
{  
    private static final long serialVersionUID = 2406856466767244041L;

    /**
     * Shared suffix for the one-string-argument operations; the signatures below put their method
     * name in front of it.
     */
    protected static final String STRING_PARAM_SIG = "requires 1 parameter : [String url]";
    private static final String EXECUTE_SIGNATURE = "execute() requires at least 1 parameter : execute(String methodName, [GTList methodParameters]";
    static final String GET_PROPERTY_SIGNATURE = "getProperty() requires at least 1 parameter: one or more individual String objects";
    static final String SET_USER_DATA_SIGNATURE = "setUserData() requires 1 parameter : [GTList nameValuePairList] optional parameter [boolean useDelimitedEntries]";
    private static final String SS_TRANSFER_SIGNATURE = "singleStepTransfer() " + STRING_PARAM_SIG;
    private static final String CONSULT_TRANSFER_START_SIGNATURE = "consultTransferStart() " + STRING_PARAM_SIG;
    private static final String MAKE_CONNECTION_SIGNATURE = "makeConnection() " + STRING_PARAM_SIG;

	/**
	 * The interaction that every helper forwards to. It is set by the constructor, and equals()
	 * compares it by identity.
	 */
	protected InteractionInterface interaction;
	
	public ESInteraction(Evaluator ev,  InteractionInterface interactionInterface)
	{
		// New instances take the evaluator's generic Object prototype as their prototype.
		super(ev.getObjectPrototype(), ev);
		this.interaction = interactionInterface;
	}

	protected ESValue doIndirectCallImpl(Evaluator evaluator, 
	    					ESObject  target, 
	    					String functionName, 
	    					ESValue[] arguments) 
        						throws EcmaScriptException, 
        								NoSuchMethodException
    {
	    // The hash is a cheap first filter and equals() confirms the name, so a colliding hash
	    // never runs the wrong branch. A branch can only match when its GTInteraction constant
	    // equals this name's hashCode.
	    int hash = functionName.hashCode();
	      
        // The do-while(false) block lets each void operation break out to the shared return of the
        // script null value, while the value-returning branches return directly.
        do {
            if (hash == GTInteraction.esIManswerHash
                    && functionName.equals("answer")) {
                answer(arguments);
                break;
            } else if (hash == GTInteraction.esIMdropConnectionHash
                    && functionName.equals("dropConnection")) {
                dropConnection(arguments);
                break;
            } else if (hash == GTInteraction.esIMmarkWorkDoneHash
                    && functionName.equals("markWorkDone")) {
                markWorkDone(arguments);
                break;
            } else if (hash == GTInteraction.esIMgetUserDataHash
                    && functionName.equals("getUserData")) {
                // When the interaction has no data, getUserData yields Java null and the call
                // breaks out, so the script receives null rather than an empty list.
                ListDefinitionPrototype list = getUserData(arguments);
                if (list != null)
                    return list;
                break;
            } else if (hash == GTInteraction.esIMsetUserDataHash
                    && functionName.equals("setUserData")) {
                setUserData(arguments);
                break;
            } else if (hash == GTInteraction.esIMexecuteHash
                    && functionName.equals("execute")) {
                execute(arguments);
                break;
            } else if (hash == GTInteraction.esIMgetPropertyHash
                    && functionName.equals("getProperty")) {
                return getProperty(arguments);
            } else if (hash == GTInteraction.esIMequalsHash
                    && functionName.equals("equals")) {
                return isEqual(arguments);
            } else if (hash == GTInteraction.esIMsingleStepTransferHash
                    && functionName.equals("singleStepTransfer")) {
                singleStepTransfer(arguments);
                break;
            } else if (hash == GTInteraction.esIMconsultTransferStartHash
                    && functionName.equals("consultTransferStart")) {
                consultTransferStart(arguments);
                break;
            } else if (hash == GTInteraction.esIMconsultTransferExecuteHash
                    && functionName.equals("consultTransferExecute")) {
                consultTransferExecute(arguments);
                break;
            } else if (hash == GTInteraction.esIMsingleStepConferenceHash
                    && functionName.equals("singleStepConference")) {
                singleStepConference(arguments);
                break;
            } else if (hash == GTInteraction.esIMconsultConferenceStartHash
                    && functionName.equals("consultConferenceStart")) {
                consultConferenceStart(arguments);
                break;
            } else if (hash == GTInteraction.esIMconsultConferenceExecuteHash
                    && functionName.equals("consultConferenceExecute")) {
                consultConferenceExecute(arguments);
                break;
            } else if (hash == GTInteraction.esIMmakeConnectionHash
                    && functionName.equals("makeConnection")) {
                makeConnection(arguments);
                break;
            } else if (hash == GTInteraction.esIMgetWorkItemReferenceHash
                       && functionName.equals("getWorkItemReference")) {
            	  return ESString.valueOf(this.interaction.getWorkItemReference());
            } else if (hash == GTInteraction.esIMsetWorkItemReferenceHash
                       && functionName.equals("setWorkItemReference")) {
            	  callSetWorkItemReference(arguments);
            	  return ESNull.theNull;
            } else
                return super.doIndirectCallImpl(evaluator, target, functionName,
                        arguments);
        } while (false);
        return ESNull.theNull;
    }

    private void consultTransferExecute(ESValue[] arguments) throws EcmaScriptException {
    	if (arguments.length > 0) {
    		// Any argument at all is rejected, so a stray argument is reported rather than
    		// silently ignored.
    		throw new EcmaScriptException("consultTransferExecute() does not take any parameters");
    	}
    	this.interaction.consultTransferExecute();
	}

	private void consultTransferStart(ESValue[] arguments) throws EcmaScriptException {
		if (arguments.length != 1) {
			throw new EcmaScriptException(CONSULT_TRANSFER_START_SIGNATURE);
		}
		// A non-string argument is rejected with the same usage message as a wrong argument count.
		if (!arguments[0].isStringValue()) {
  			throw new EcmaScriptException(CONSULT_TRANSFER_START_SIGNATURE);
  		}	
 		this.interaction.consultTransferStart(((ESString) arguments[0]).toString());
	}

	private void singleStepTransfer(ESValue[] arguments) throws EcmaScriptException {
		if (arguments.length != 1) {
			throw new EcmaScriptException(SS_TRANSFER_SIGNATURE);
		}
		if (!arguments[0].isStringValue()) {
  			throw new EcmaScriptException(SS_TRANSFER_SIGNATURE);
  		}	
 		this.interaction.singleStepTransfer(((ESString) arguments[0]).toString());
	}

	private void consultConferenceExecute(ESValue[] arguments) throws EcmaScriptException {
		if (arguments.length > 0) {
			throw new EcmaScriptException("consultConferenceExecute() does not take any parameters");
		}
        this.interaction.consultConferenceExecute();
     }

	 private void consultConferenceStart(ESValue[] arguments) throws EcmaScriptException {
	    	// Unlike the transfer helpers, this checks with instanceof ESString and reads the
	    	// value through toString() without a cast. ESTelephonyInteraction dispatches this name
	    	// before reaching this class.
	    	if (arguments.length != 1 || !(arguments[0] instanceof ESString)) {
	    		throw new EcmaScriptException("consultConferenceStart() takes one parameter of type ESString");
	    	}
   		    this.interaction.consultConferenceStart(arguments[0].toString());
	}

	 private void singleStepConference(ESValue[] arguments) throws EcmaScriptException {
	    	if (arguments.length != 1 || !(arguments[0] instanceof ESString)) {
	    		throw new EcmaScriptException("singleStepConference() takes one parameter of type ESString");
	    	}
   		    this.interaction.singleStepConference(arguments[0].toString());
		}

	private void makeConnection(ESValue[] arguments)  throws EcmaScriptException {
	    if (arguments.length != 1) {
	    	throw new EcmaScriptException(MAKE_CONNECTION_SIGNATURE);
	    }
	    if (!arguments[0].isStringValue()) {
            throw new EcmaScriptException(MAKE_CONNECTION_SIGNATURE);
        }       
        this.interaction.makeConnection(((ESString) arguments[0]).toString());
	}
	
	private ESBoolean isEqual(ESValue[] arguments) throws EcmaScriptException {
		// Equality means the two objects wrap the same interaction, so two script objects over one
		// interaction compare equal. An argument that is not an interaction object is an error
		// rather than false.
		if (arguments.length != 1 || !(arguments[0] instanceof ESInteraction)) {
			throw new EcmaScriptException("equals() takes one parameter of type ESInteraction");
		}
		ESInteraction compareWith = (ESInteraction) arguments[0];
		return ESBoolean.makeBoolean(compareWith.interaction == this.interaction);
	}
	
	private void answer(ESValue[] arguments) throws EcmaScriptException 
    {
		if (arguments.length > 0) {
			throw new EcmaScriptException("answer() does not take any parameters");
		} 
		this.interaction.answer();
	}
	
	private ListDefinitionPrototype getUserData(ESValue[] arguments) throws EcmaScriptException 
    {
		 // No argument, or an empty string, becomes a null key that is passed to the interaction
		 // as is; getUserData("") and getUserData() both call getUserData(null).
		 String key = null;
		 if (arguments.length > 0)  {		 
			ESValue value = arguments[0];
			if (!(value instanceof ESString)) {
				throw new EcmaScriptException("getUserData() optional parameter must be a string");
			}
			key = value.toString().length() > 0 ? value.toString() : null;
		 }
		 List listData = this.interaction.getUserData(key);
		 if (listData == null) {
			return null;
		}
		return convertListToListDefinitionPrototype(listData);
	}
	
	private void setUserData(ESValue[] arguments) throws EcmaScriptException
	{
		if (arguments.length < 1) {
			throw new EcmaScriptException(SET_USER_DATA_SIGNATURE);
		}
		// The first argument must be a script list, null or undefined. Null and undefined leave
		// userData as Java null, and that null is what the interaction receives.
		if (!(arguments[0] instanceof ListDefinitionPrototype) &&
			!(arguments[0] instanceof ESNull) && 
			!(arguments[0] instanceof ESUndefined)) {
			throw new EcmaScriptException(SET_USER_DATA_SIGNATURE);
		}
		List userData = null;
		// Entries must contain "=" unless exactly two arguments are given and the second is a
		// boolean. A second argument of any other type is ignored and the check stays on:
		// setUserData(list, false) accepts "bob", while setUserData(list, "no") rejects it.
		boolean delimeterCheck = true;
		if (arguments.length == 2 && arguments[1] instanceof ESBoolean) {
			delimeterCheck = arguments[1].booleanValue();
		}
		
		if (arguments[0] instanceof ListDefinitionPrototype ) {
			ListDefinitionPrototype theListDefn = (ListDefinitionPrototype) arguments[0];
			// The script list's backing Java list holds script values; createStringList validates
			// them and converts them to Java strings.
			List listObject = (List) theListDefn.toJavaObject();
			userData = createStringList(listObject, "setUserData()", delimeterCheck);	
		}
		
		this.interaction.setUserData(userData);
	}	
	
	private void markWorkDone(ESValue[] arguments) 
	{
		// This never throws. Exactly one string argument selects the overload that takes a value;
		// any other arguments, including ones of the wrong type, fall back to the no-argument
		// call.
		if (arguments.length == 1 && arguments[0] instanceof ESString) {		
			this.interaction.markWorkDone(arguments[0].toString());			
		} else  {
			this.interaction.markWorkDone();
		}	
	}
	
	private void dropConnection(ESValue[] arguments) throws EcmaScriptException 
	{
		// No argument calls the no-reason overload. An empty string becomes a null reason, but it
		// still goes to the one-argument overload.
		if (arguments.length == 0) {
			this.interaction.dropConnection();
			return;
		}  else if (arguments.length != 1) {
			throw new EcmaScriptException("dropConnection() - wrong number of parameters");
		}
		ESValue value = arguments[0];
		String reason = "";
		if (!(value instanceof ESString)) {
			throw new EcmaScriptException("dropConnection() optional parameter must be a string");
		}
		reason = value.toString().length() > 0 ? value.toString() : null;
		this.interaction.dropConnection(reason);
	}

	private ESValue getProperty(ESValue[] arguments) throws EcmaScriptException 
	{
		// Every argument is a property-name string, and all of them are passed to the interaction
		// together as one list; processGetPropertyReturnValue maps the answer back.
		if (arguments.length == 0) {
			throw new EcmaScriptException(GET_PROPERTY_SIGNATURE);
		}
		List stringList = processGetPropertyArguments(arguments);
		return processGetPropertyReturnValue(interaction.getProperty(stringList));
	}

	private ESValue processGetPropertyReturnValue(Object returned) throws EcmaScriptException {
		// A String result becomes a script string and a List becomes a new script list of strings;
		// null or any other type becomes the script null.
		if (returned instanceof String) {
			return new ESString((String) returned);
		} else if (returned instanceof List) {
			return convertListToListDefinitionPrototype((List) returned);
		} else {
			return ESNull.theNull;
		}		
	}
	
	private void callSetWorkItemReference(ESValue[] arguments) throws EcmaScriptException 
	{
		if (arguments.length != 1) {
			throw new EcmaScriptException("setWorkItemReference() requires 1 parameter : [String workItemReference]");
		}
		
		if (ESString.class.isInstance(arguments[0])) {
			this.interaction.setWorkItemReference(arguments[0].toString());
		} else {
			throw new EcmaScriptException("setWorkItemReference() requires first parameter should be : [String workItemReference]");
		}	
	}


	private ListDefinitionPrototype convertListToListDefinitionPrototype(List returned) throws EcmaScriptException {
		// Both casts assume that the evaluator implements IEcmascriptInterpreter and that
		// newGTList returns a ListDefinitionPrototype. The converted strings are appended to the
		// new list's backing Java list.
		ListDefinitionPrototype list = (ListDefinitionPrototype) ((IEcmascriptInterpreter) getEvaluator()).newGTList();
		List esStringList = convertDataToESStrings(returned);
		((List) list.toJavaObject()).addAll(esStringList);
		return list;
	}
	
	private List processGetPropertyArguments(ESValue[] arguments) throws EcmaScriptException {
		List <String> stringList = new ArrayList<String>();
		// A non-string argument fails the cast and is reported with the getProperty usage message;
		// getProperty("a", 3) is rejected even though "a" was already added.
		try {
			for(int i = 0; i < arguments.length; i++) {
				stringList.add(((ESString) arguments[i]).toString());
			}
		} catch(ClassCastException e) {
			throw new EcmaScriptException(GET_PROPERTY_SIGNATURE);
		}
		return stringList;
	}

	private void execute(ESValue[] arguments) throws EcmaScriptException {
		if (arguments.length == 0) {
			throw new EcmaScriptException(EXECUTE_SIGNATURE);
		}
		if (!arguments[0].isStringValue()) {
			throw new EcmaScriptException(EXECUTE_SIGNATURE);
		}
		
		String methodName = ((ESString) arguments[0]).toString();
		List userData = null;
		// The optional second argument accepts the same list, null or undefined forms as
		// setUserData, but its entries are not checked for "=". Any arguments after it are
		// ignored.
		if (arguments.length > 1) {	
			if (!(arguments[1] instanceof ListDefinitionPrototype) && 
				!(arguments[1] instanceof ESNull) && 
				!(arguments[1] instanceof ESUndefined)) {
				throw new EcmaScriptException(EXECUTE_SIGNATURE);
			}
				if (arguments[1] instanceof ListDefinitionPrototype) {
					ListDefinitionPrototype theListDefn = (ListDefinitionPrototype) arguments[1];
					List listObject = (List) theListDefn.toJavaObject();
					userData = createStringList(listObject, "execute", false);
				}
		}

		this.interaction.execute(methodName, userData);
	}
	
	/**
	 * Each element is cast to String, so a non-String element in a list from the interaction
	 * raises ClassCastException.
	 */
	private List convertDataToESStrings(List listData) {
		List stringList = new ArrayList();
		for(Iterator iter = listData.iterator(); iter.hasNext(); ) {
			String stringVal = (String) iter.next();
			ESString esString = new ESString(stringVal);
			stringList.add(esString);
		}
		return stringList;
	}

	/**
	 * Copies a list of script strings into Java strings in the same order and fails on the first
	 * element that is not a string. With checkForDelimiter each entry needs an "=" somewhere:
	 * "name=bob" passes and "bob" fails. The method argument only labels the error text.
	 */
	protected List createStringList(List theListObject, String method, boolean checkForDelimiter) throws EcmaScriptException {
		List result = new ArrayList();
		
		for( Iterator iter = theListObject.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			if (!(obj instanceof ESString)) {
				throw new EcmaScriptException(method + " : list supplied must only contain String data");
			}
			String stringValue = ((ESString) obj).toString();
			if (checkForDelimiter && stringValue.indexOf("=")==-1) {
				throw new EcmaScriptException(method + " : String object found in name value pair list without delimiter " + "=");
			}
			result.add(stringValue);
		}
		return result;
	}
	
	/**
	 * The precomputed hash argument is unused; dispatch goes through the inherited doIndirectCall,
	 * and the hash is recomputed from the name.
	 */
	public ESValue callBuiltInMethod(Evaluator evaluator, 
			ESObject  target, 
			String functionName, 
			int hash,
			ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException 
	{
		return doIndirectCall(evaluator, target, functionName, arguments);
	}

	/**
	 * Interaction objects cannot be frozen: the request is handed to ExceptionService and no state
	 * is changed.
	 */
	public void freeze() throws TypeError {
		ExceptionService.throwCannotBeFrozen();	
	}
	
}
