/*
 * Exposes connect, login and swing to ECMAScript on top of the ordinary interaction-manager host
 * object. doIndirectCallImpl matches the called method name. For these three methods it converts
 * the script arguments into Java strings, lists and LoginParameters and forwards them to the
 * backwards-compatible interaction manager fetched from the kernel session in the constructor. Any
 * other name goes to the superclass. Argument counts or types that fit no signature raise
 * EcmaScriptException with a usage message before the manager is called, and
 * createInteractionManager is overridden to build the backwards-compatible manager.
 */
package com.norlabex.pk.ecmas.extensions.backwardsCompatibility;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTInteractionManager;
import com.norlabex.interactionManager.InteractionManagerInterface;
import com.norlabex.interactionManager.InvalidChannelListException;
import com.norlabex.interactionManager.KeyValuePair;
import com.norlabex.interactionManager.backwardsCompatibility.BackwardsCompatibleInteractionManager;
import com.norlabex.interactionManager.backwardsCompatibility.BackwardsCompatibleInteractionManagerInterface;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.interactions.ESInteractionManager;
import com.norlabex.pk.ecmas.extensions.util.GTNameValuePairPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.LinkedList;
import java.util.List;

public class ESBackwardsCompatibleInteractionManager extends ESInteractionManager
{
    private static final String SWING = "swing";
	private static final long serialVersionUID = 444673943332110073L;
    /**
     * Transient, so not part of serialized state; the constructor casts the kernel session's
     * manager to this interface, so a manager of another type fails with ClassCastException.
     */
    private transient BackwardsCompatibleInteractionManagerInterface interactionManager;
	
    public ESBackwardsCompatibleInteractionManager(GtEvaluator evaluator) {
    	super(evaluator);
    	IGtEvaluatorClient kernelSession = evaluator.getKernelSession();
    	interactionManager = (BackwardsCompatibleInteractionManagerInterface)kernelSession.getInteractionManager();
    }
    
    
    
    @Override
    protected InteractionManagerInterface createInteractionManager(GtEvaluator evaluator, IGtEvaluatorClient kernelSession)
    {
    	// Builds the backwards-compatible implementation from the evaluator and kernel session
    	// instead of the superclass default.
    	return new BackwardsCompatibleInteractionManager(evaluator,kernelSession);
    }

    
    @Override
    protected ESValue doIndirectCallImpl(Evaluator evaluator, ESObject thisObject, String methodName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
        int methodNameHash = methodName.hashCode();
		// connect, login and swing all return ESNull.theNull to the script; only delegated calls
		// can return another value.
		ESValue  pResult = ESNull.theNull;
		
    	// comparing hashCode first is an optimization to keep the common case fast
        if ((methodNameHash == GTInteractionManager.esCMconnectHash) && (methodName.equals("connect"))){
			callConnect(arguments);
        } 
        else if ((methodNameHash == GTInteractionManager.esCMloginHash) && (methodName.equals("login"))){
        	callLogin(arguments);
        }
        else if ((methodNameHash == (SWING.hashCode())) && methodName.equals(SWING)){
        	callSwing(arguments);
        }
        else {
            pResult = super.doIndirectCallImpl(evaluator, thisObject, methodName, arguments);
        }
        
		return pResult;        
    }
    
    
	private void callConnect(ESValue[] arguments) throws EcmaScriptException {
		String primaryAddress, primaryPort, secondaryAddress, secondaryPort;
		// check for a single parameter of type GTList, if so this means use new pair method
		if((arguments.length >= 1) && (arguments[0] instanceof ListDefinitionPrototype))
		{	
			callConnectWithKeyValueList((ListDefinitionPrototype)arguments[0]);
		}
		else // otherwise use the old parameter passing method
		{
			// Positional form: connect("host", "1234") sets the primary address and port and
			// passes null for both secondary values; more than four arguments are rejected.
			if(arguments.length > 4) throw new EcmaScriptException("connect() has 4 optional parameters : [String primaryServerAddress, String primaryServerPort, String secondaryServerAddress, String secondaryServerPort]");
			
			primaryAddress = primaryPort = secondaryAddress = secondaryPort = null;
			if (arguments.length > 0) {
				primaryAddress = checkForESString(arguments[0],"connect()","primaryServerAddress");
				if (arguments.length > 1){
					primaryPort = checkForESString(arguments[1],"connect()","primaryServerPort");
					if(arguments.length > 2){
						secondaryAddress = checkForESString(arguments[2],"connect()","secondaryServerAddress");
						if(arguments.length > 3) {
							secondaryPort = checkForESString(arguments[3],"connect()","secondaryServerPort");
						}
					}
				}
			} 
		    interactionManager.connect(primaryAddress, primaryPort, secondaryAddress, secondaryPort);
		}
	}
	
	/**
	 * Every list item must be a name/value pair; the first one that is not aborts with an
	 * exception before connect is called, so a partly converted list is never sent. Pairs keep
	 * list order, and an empty list sends an empty parameter list.
	 */
	private void callConnectWithKeyValueList(ListDefinitionPrototype keyValueList) throws EcmaScriptException
	{
	    List<KeyValuePair> parameters = new LinkedList<KeyValuePair>();
	    int length = keyValueList.size();
	    for(int ii =0; ii < length; ii++)
	    {
	        ESValue item = keyValueList.getItem(ii);
	        if(!(item instanceof GTNameValuePairPrototype))
	        {
	            throw new EcmaScriptException("connect() called with one parameter. Parameter must be GTList containing GTNameValuePairs");
	        }
            GTNameValuePairPrototype nameValue = (GTNameValuePairPrototype) item;
            parameters.add(new KeyValuePair(nameValue.name,nameValue.value));
	    }
        interactionManager.connect(parameters);
	}
	
	/**
	 * Builds one LoginParameters from the script arguments; whether the third argument is a list
	 * decides between the multiple-channel and single-channel forms.
	 */
	private void callLogin(ESValue[] arguments) throws EcmaScriptException {
	    // TODO find a way to separate the logic for multiple channel or single channel login
	    if (arguments.length < 1) throw new EcmaScriptException("login() requires at least 1 parameter : login (String username, [String password, String queue], [String placeName], [int workMode])");
	    
        LoginParameters  loginParams = new LoginParameters();
        // Work mode starts at -1 and is replaced only by the fifth argument in the single-channel
        // form.
        loginParams.setWorkmode(-1);
        loginParams.setUserName(checkForESString(arguments[0],"login()","username"));
        
        
        // Check arg 2 to see if we are talking single or multiple channel login
        if(arguments.length > 2 && (arguments[2] instanceof ListDefinitionPrototype))
        {
            // assume this is meant to be a multiple channel login
            loginParams.setMultipleChannels(true);
            
            // In this branch the third argument is a list, so at least three arguments exist and
            // password and channel list are always read. The count then picks the rest: 4
            // arguments give property/value pairs at index 3, 5 add assigned channels before them,
            // and 6 or more also add workflow targets.
            if(arguments.length > 1)
            {
                loginParams.setPassword(checkForESString(arguments[1],"login()","password"));
                if(arguments.length > 2)
                {
                    // irregular strangeness here:  
                    // we are locating channelList in 3rd place to distinguish this login signature
                    // from the original 3-parameter login call. So now we must account for the 
                    // difference between channelList in position 3 vs. position 2.
                    loginParams.setChannelList(checkForGTList(arguments[2],"login()","channelList"));
                    if(arguments.length > 5)
                    {
                        loginParams.setAssignedChannelList(checkForGTList(arguments[3],"login()","assignedChannelList"));
                        loginParams.setWorkflowTargets(checkForGTList(arguments[4],"login()","workflowTargets"));
                        loginParams.setPropertyValuePairList(checkForGTList(arguments[5],"login()","propertyValuePairList"));
                    }
                    else if(arguments.length > 4)
                    {
                        loginParams.setAssignedChannelList(checkForGTList(arguments[3],"login()","assignedChannelList"));
                        loginParams.setPropertyValuePairList(checkForGTList(arguments[4],"login()","propertyValuePairList"));
                    }
                    else if(arguments.length > 3)
                    {
                        loginParams.setPropertyValuePairList(checkForGTList(arguments[3],"login()","propertyValuePairList"));
                    }
                }
            }
        }
        else
        {
            // assume this is meant to be a single channel login
            loginParams.setMultipleChannels(false);
            // Reads password, queue, place and a numeric work mode in that order, stopping at the
            // last argument given; login("u", "p") never sets queue or place and keeps work mode
            // -1.
            if (arguments.length > 1) {
                loginParams.setPassword(checkForESString(arguments[1],"login()","password"));
                if (arguments.length > 2) {
                    loginParams.setQueue(checkForESString(arguments[2],"login()","queue"));
                    if (arguments.length > 3) {
                        loginParams.setPlace(checkForESString(arguments[3],"login()","place"));
                        if (arguments.length > 4) {
                            loginParams.setWorkmode (checkForESNumber(arguments[4],"login() has been misused : " +
                            "void login(String username, String password, GTList channelList, " +
                            "GTList assignedChannelList, GTList propertyValuePairList)"));
                        }
                    }
                }
            }
        }
        interactionManager.login(loginParams);
	}
	
	private void callSwing(ESValue[] arguments) throws EcmaScriptException {
		// Exactly one argument is accepted, either a list or null; null passes a null channel list
		// on to swing.
		if (arguments.length != 1) throw new EcmaScriptException("swing() requires 1 parameter : [GTStringList channels]");
        if (!(arguments[0] instanceof ListDefinitionPrototype) && !(arguments[0] instanceof ESNull)) throw new EcmaScriptException("channels parameter to swing() is not an GTStringList"); 

		List swingToChannels = null;
		if (arguments[0] instanceof ListDefinitionPrototype) {
			ListDefinitionPrototype theListDefn = (ListDefinitionPrototype)arguments[0];
			// The script list is converted to a Java List and then through createStringList, with
			// "swing()" passed along.
			List listObject = (List)theListDefn.toJavaObject();
			swingToChannels = createStringList(listObject, "swing()");
		}
		
		try
		{
		    interactionManager.swing(swingToChannels);
		}
		catch (InvalidChannelListException e)
		{
		    // A rejected channel list reaches the script as an EcmaScriptException carrying the
		    // manager's message.
		    throw new EcmaScriptException(e.getMessage());
		}
		
	}
}
