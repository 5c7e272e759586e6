/*
 * Exposes a workflow message to FESI scripts as a script object. Script method calls arrive at
 * doIndirectCall, which matches the name against precomputed hashes and routes to private getters
 * and setters that read or write the wrapped IWorkflowMessage. Getters turn Java values into
 * script strings, numbers, dates or lists, and setters check their arguments and throw
 * EcmaScriptException on a mismatch. The work payload crosses the boundary as SOAP XML: setWork
 * serializes a script value and stores it as a complex session field, and getWork renders that
 * field back to XML and deserializes it. Several methods cast the evaluator to
 * IEcmascriptInterpreter, so the evaluator must implement it.
 */
package com.norlabex.pk.ecmas.extensions.workflow;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTWorkflowMessage;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.GtSOAPParser;
import com.norlabex.pk.ecmas.extensions.IGtSOAPParser;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.workflow.common.factories.SessionFieldFactory;
import com.norlabex.workflow.common.factories.WorkflowMessageFactory;
import com.norlabex.workflow.common.interfaces.IComplexSessionField;
import com.norlabex.workflow.common.interfaces.IWorkflowMessage;

import java.util.Collection;
import java.util.Iterator;

public class GTWorkflowMessageObject extends ESObject
{
	private static final long serialVersionUID = 6181264828736217880L;

	/**
	 * Element name passed to toXML when getWork serializes the stored work field.
	 */
	protected static final String WORK="work";
	/**
	 * Every script accessor dereferences this field, so it must hold a message before any script
	 * method is called.
	 */
	private IWorkflowMessage workflowMessage = null;

    /**
     * Chaining first gives the object a fresh factory message, which is then replaced by the given
     * one.
     */
    public GTWorkflowMessageObject(Evaluator evaluator, IWorkflowMessage message)
    {
        this(evaluator);
        this.workflowMessage = message;
    }

    public GTWorkflowMessageObject(Evaluator evaluator)
    {
        super(null, evaluator);
        workflowMessage = WorkflowMessageFactory.newMessage();
    }

    /**
     * The int comparison rejects most other names cheaply, and equals settles the rare case of two
     * names sharing a hash.
     */
    public static boolean matchesTypename( String pName, int pHashcode)
    {
        return ( pHashcode == GTWorkflowMessage.getESClassname().hashCode() && GTWorkflowMessage.getESClassname().equals( pName ));
    }

    /**
     * Each script construction yields an empty message; the arguments and the this-object are not
     * read.
     */
    public ESObject doConstruct( ESObject pThisObject, ESValue[] pArguments) throws EcmaScriptException
    {
        return new GTWorkflowMessageObject(getEvaluator());
    }

    public static ESObject initializeConstructor( Evaluator evaluator)
    {
    	return new GTWorkflowMessageObject(evaluator);
    }

    public ESValue doIndirectCall(Evaluator evaluator,ESObject pObject,String pFunctionName,
                                ESValue[] pArguments) throws EcmaScriptException, NoSuchMethodException
    {
    // Setter branches leave this untouched, so every set call returns null to the script.
    ESValue lRetval=ESNull.theNull;

        // compare the precomputed hash first, then the exact name
        {
		// Every branch tests the hash before the string, so a name that only collides in hash
		// still falls through. Names that match no branch go to the base ESObject handler. The
		// script name getDescription is routed to getWorkDescription.
		int lHash=pFunctionName.hashCode();
		if(lHash==GTWorkflowMessage.esIMsetWorkTypeHash && pFunctionName.equals("setWorkType"))
            setWorkType(pArguments);
		else if(lHash==GTWorkflowMessage.esIMgetWorkTypeHash && pFunctionName.equals("getWorkType"))
            lRetval = getWorkType();
		else if(lHash==GTWorkflowMessage.esIMgetActivityNameHash && pFunctionName.equals("getActivityName"))
            lRetval = getActivityName();
		else if(lHash==GTWorkflowMessage.esIMgetWorkHash && pFunctionName.equals("getWork"))
            lRetval = getWork(evaluator);
		else if(lHash==GTWorkflowMessage.esIMgetMessageIdHash && pFunctionName.equals("getMessageId"))
            lRetval = getMessageId();
		else if(lHash==GTWorkflowMessage.esIMgetPriorityHash && pFunctionName.equals("getPriority"))
            lRetval = getPriority();
		else if(lHash==GTWorkflowMessage.esIMgetExpiryHash && pFunctionName.equals("getExpiry"))
            lRetval = getExpiry();
		else if(lHash==GTWorkflowMessage.esIMgetSessionIdHash && pFunctionName.equals("getSessionId"))
            lRetval = getSessionId();
		else if(lHash==GTWorkflowMessage.esIMgetTargetHash && pFunctionName.equals("getTarget"))
            lRetval = getTarget();
		else if(lHash==GTWorkflowMessage.esIMgetExcludesHash && pFunctionName.equals("getExcludes"))
            lRetval = getExcludes();
		else if(lHash==GTWorkflowMessage.esIMgetWorkflowNameHash && pFunctionName.equals("getWorkflowName"))
            lRetval = getWorkflowName();
		else if(lHash==GTWorkflowMessage.esIMsetWorkHash && pFunctionName.equals("setWork"))
            setWork(evaluator,pArguments);
		else if(lHash==GTWorkflowMessage.esIMsetWorkflowNameHash && pFunctionName.equals("setWorkflowName"))
    		setWorkflowName(pArguments);
		else if(lHash==GTWorkflowMessage.esIMgetRoleHash && pFunctionName.equals("getRole"))
            lRetval = getRole();
		else if(lHash==GTWorkflowMessage.esIMsetRoleHash && pFunctionName.equals("setRole"))
            setRole(pArguments);
		else if(lHash==GTWorkflowMessage.esIMsetActivityNameHash && pFunctionName.equals("setActivityName"))
    		setActivityName(pArguments);
		else if(lHash==GTWorkflowMessage.esIMsetActivityIdHash && pFunctionName.equals("setActivityId"))
    		setActivityId(pArguments);
		else if(lHash==GTWorkflowMessage.esIMgetActivityIdHash && pFunctionName.equals("getActivityId"))
            lRetval = getActivityId();
		else if(lHash==GTWorkflowMessage.esIMsetSessionIdHash && pFunctionName.equals("setSessionId"))
			setSessionId(pArguments);
		else if(lHash==GTWorkflowMessage.esIMsetPriorityHash && pFunctionName.equals("setPriority"))
			setPriority(pArguments);
		else if(lHash==GTWorkflowMessage.esIMsetDescriptionHash && pFunctionName.equals("setDescription"))
			setDescription(pArguments);
		else if(lHash==GTWorkflowMessage.esIMgetWorkflowLoadedHash && pFunctionName.equals("getWorkflowLoaded"))
            lRetval = getWorkflowLoaded();
		else if(lHash==GTWorkflowMessage.esIMsetWorkflowLoadedHash && pFunctionName.equals("setWorkflowLoaded"))
			setWorkflowLoaded(pArguments);
		else if(lHash==GTWorkflowMessage.esIMgetDescriptionHash && pFunctionName.equals("getDescription"))
            lRetval = getWorkDescription();
		else
                lRetval= super.doIndirectCall(evaluator,pObject,pFunctionName,pArguments);
		}
        return lRetval;
    }

    /**
     * Only the first argument is read and extras are ignored; toString accepts any value, so a
     * number 5 is stored as "5".
     */
    private void setWorkType(ESValue[] pArguments) throws EcmaScriptException
    {
        if(pArguments.length >0)
            workflowMessage.setWorkType(pArguments[0].toString());
        else
            throw new EcmaScriptException("Invalid arguments for method setWorkType");
    }

    private ESValue getWorkType()
    {
        return new ESString(workflowMessage.getWorkType());
    }

    private ESValue getWorkDescription()
    {
        return new ESString(workflowMessage.getDescription());
    }

    private ESValue getActivityName()
    {
        return new ESString(workflowMessage.getActivityName());
    }

    private ESValue getWork(Evaluator evaluator) throws EcmaScriptException
    {
    // Three outcomes: null when no work is stored, the deserialized script value on success, or an
    // EcmaScriptException when parsing fails.
    ESValue workValue = ESUndefined.theUndefined;
    IComplexSessionField work = workflowMessage.getWork();
        if(work !=null)
        {
        // The work field is rendered as XML under the WORK element, with the message's session id
        // passed along.
        String workSoap =
            work.toXML(WORK, true, workflowMessage.getSessionId());

        IGtSOAPParser gtSoapParser=createSOAPParser(evaluator);
           try
           {
               workValue=gtSoapParser.deserializeObject(workSoap);
           }
           catch(Exception e)
           {
               // The error is logged and then rethrown, so the script sees the failure rather than
               // an undefined value.
               ShipsLog.out.asError("Unable to parse work object : " + e.toString());
               throw new EcmaScriptException("Unable to parse work object : " + e.toString());
           }
        }
        else
            return ESNull.theNull;
        return workValue;
    }

	/**
	 * Overridable hook for the parser used by getWork and setWork; the cast throws
	 * ClassCastException if the evaluator is not an IEcmascriptInterpreter.
	 */
	public IGtSOAPParser createSOAPParser(Evaluator evaluator) {
		return new GtSOAPParser((IEcmascriptInterpreter)evaluator);
	}

    private ESValue getMessageId()
    {
        return ESNumber.valueOf(workflowMessage.getMessageId());
    }

    private ESValue getPriority()
    {
        return ESNumber.valueOf(workflowMessage.getPriority());
    }

    private ESValue getExpiry()
    {
    // A zero or negative expiry is reported to the script as null; only a positive value becomes a
    // date.
    long expiry = workflowMessage.getExpiry();
    ESValue date = ESNull.theNull;
        if(expiry > 0)
        {
            date= getGtEvaluator().newDate(expiry);
        }
        return date;
    }

    private ESValue getSessionId()
    {
        return new ESString(workflowMessage.getSessionId());
    }

    private ESValue getTarget() throws EcmaScriptException
    {
    // Each target is converted with toString and appended in iterator order, so an empty
    // collection gives an empty list.
    Collection targetCollection = workflowMessage.getAllTargets();
    IEcmascriptInterpreter gtEval = getGtEvaluator();
    ListDefinitionPrototype gtList;
        try
        {
            gtList = (ListDefinitionPrototype)gtEval.newGTList();
        }
        catch(Exception ex)
        {
            // Any failure creating the list is rethrown as an EcmaScriptException carrying the
            // cause's text.
            throw new EcmaScriptException("Exception during getAllTargets : " + ex.toString());
        }

    Iterator iter = targetCollection.iterator();
          while(iter.hasNext())
          {
          String targ = iter.next().toString();
            ESValue esTarget = new ESString(targ);
            gtList.add(esTarget);
          }
          return gtList;
    }

	protected IEcmascriptInterpreter getGtEvaluator() {
		return (IEcmascriptInterpreter)getEvaluator();
	}

    private ESValue getExcludes() throws EcmaScriptException
    {
      // Same steps as getTarget, applied to the excluded entries.
      Collection excludesCollection = workflowMessage.getAllExcludes();
      IEcmascriptInterpreter gtEval=getGtEvaluator();
      ListDefinitionPrototype gtList;
          try
          {
              gtList = (ListDefinitionPrototype)gtEval.newGTList();
          }
          catch(Exception ex)
          {
              throw new EcmaScriptException("Exception during getAllExcludes : " + ex.toString());
          }

      Iterator iter = excludesCollection.iterator();
          while(iter.hasNext())
          {
          String targ = iter.next().toString();
              ESValue esExclude = new ESString(targ);
              gtList.add(esExclude);
          }
          return gtList;
    }

    private ESValue getWorkflowName()
    {
        return new ESString(workflowMessage.getWorkflowName());
    }

    private void setWork(Evaluator evaluator, ESValue[] pArguments) throws EcmaScriptException
    {
        if(pArguments.length>0)
        {
        IComplexSessionField sf=null;
        IGtSOAPParser soapParser = createSOAPParser(evaluator);

        // The flag is set before toSoap runs so that serialization honours it.
        soapParser.setIncludeStatic(true);
        String soapString = null;
          try
            {
            ESValue[] args = {pArguments[0]};
                // toSoap is reached through the parser's own script dispatcher with null evaluator
                // and object, and only the first argument is passed.
                soapString = soapParser.doIndirectCall(null,null,"toSoap",args).toString();
            }
            catch(Exception ex)
            {
              throw new EcmaScriptException("Exception during toSOAP : " + ex.toString());
            }

                // The SOAP text is parsed into a session field here, the reverse of the toXML step
                // in getWork.
                sf=createSessionField(soapString);
                workflowMessage.setWork(sf);
        }
        else
          throw new EcmaScriptException("Invalid arguments for method setWork");
    }

	/**
	 * Overridable hook that builds the stored work field from SOAP text; the result is cast to
	 * IComplexSessionField.
	 */
	protected IComplexSessionField createSessionField(String soapString) {
		return (IComplexSessionField)SessionFieldFactory.createSessionField(soapString, true);
	}

    private void setWorkflowName(ESValue[] pArguments)
        throws EcmaScriptException
    {
        if(pArguments.length>0)
            workflowMessage.setWorkflowName(pArguments[0].toString());
        else
            throw new EcmaScriptException("Invalid arguments for method setWorkflowName");
    }

    private ESValue getRole()
    {
        return new ESString(workflowMessage.getRole());
    }

    private void setRole(ESValue[] pArguments)
        throws EcmaScriptException
    {
        if(pArguments.length> 0 )
            workflowMessage.setRole(pArguments[0].toString());
        else
            throw new EcmaScriptException("Invalid arguments for method setRole");
    }

    private void setActivityName(ESValue[] pArguments) throws EcmaScriptException
    {
        if(pArguments.length>0)
            workflowMessage.setActivityName(pArguments[0].toString());
        else
            throw new EcmaScriptException("Invalid arguments for method setActivityName");
		}

	/**
	 * Only a number is accepted; the cast truncates toward zero, so 12.9 is stored as 12 and -3.5
	 * as -3.
	 */
	private void setActivityId(ESValue[] pArguments) throws EcmaScriptException
	{
		if(pArguments.length>0 && pArguments[0].isNumberValue())
			workflowMessage.setActivityId((long)pArguments[0].doubleValue());
		else
				throw new EcmaScriptException("Invalid arguments for method setActivityId");
		}

    private ESValue getActivityId()
    {
		return ESNumber.valueOf(workflowMessage.getActivityId());
    }

	private void setSessionId(ESValue[] pArguments)
		throws EcmaScriptException
	{
		if(pArguments.length > 0)
			workflowMessage.setSessionId(pArguments[0].toString());
		else
			throw new EcmaScriptException("Invalid arguments for method setSessionId");
	}

	private void setPriority(ESValue[] pArguments) throws EcmaScriptException
	{
		// toInt32 applies the ECMAScript ToInt32 conversion, so 3.7 becomes 3 and 4294967297 wraps
		// to 1.
		if(pArguments.length>0 && pArguments[0].isNumberValue())
			workflowMessage.setPriority(pArguments[0].toInt32());
		else
			throw new EcmaScriptException("Invalid arguments for method setPriority");
    }

	private void setDescription(ESValue[] pArguments)
	  throws EcmaScriptException
	{
		// Unlike the other string setters, this one rejects non-string values, so passing the
		// number 5 throws.
		if(pArguments.length > 0 && pArguments[0].isStringValue())
			workflowMessage.setDescription(pArguments[0].toString());
		else
			throw new EcmaScriptException("Invalid arguments for method setDescription");
	}

    private ESValue getWorkflowLoaded()
    {
        return ESNumber.valueOf(workflowMessage.getWorkflowLoaded());
    }

    private void setWorkflowLoaded(ESValue[] pArguments)
        throws EcmaScriptException
    {
        // Same number check and truncation as setActivityId.
        if(pArguments.length >0 && pArguments[0].isNumberValue())
            workflowMessage.setWorkflowLoaded((long)pArguments[0].doubleValue());
        else
            throw new EcmaScriptException("Invalid arguments for method setWorkflowLoaded");
    }

	/**
	 * Lets Java code reach the wrapped message directly, bypassing the script dispatcher.
	 */
	public IWorkflowMessage getWorkflowMessage() {
		return workflowMessage;
	}

	public void setWorkflowMessage(IWorkflowMessage workflowMessage) {
		this.workflowMessage = workflowMessage;
	}

    /**
     * Same class name that matchesTypename compares against.
     */
    public static String getTypename()
    {
        return GTWorkflowMessage.getESClassname();
    }

	/**
	 * Delegates to ExceptionService.throwCannotBeFrozen instead of freezing the object.
	 */
	public void freeze() throws TypeError {
              ExceptionService.throwCannotBeFrozen();
      }
}
