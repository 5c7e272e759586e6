/*
 * Exposes a rule book definition to scripts as an object backed by a stateful rule session. The
 * full constructor builds a RuleSet, registers it with a rule service provider under the rule
 * book's logical URL, and opens a stateful session for that URL with the kernel session attached.
 * Property reads, field writes and the built-in getObjectAs/addObjectAs calls all go through the
 * session's named objects, so field values live in the session rather than in this object.
 * executeRules hands this object to the evaluator as an IExecutable, and execute is the entry that
 * runs the session's rules.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.api.bizrules.IRuleSession;
import com.norlabex.api.bizrules.IStatefulSession;
import com.norlabex.bizrules.engine.GTRuleServiceProvider;
import com.norlabex.bizrules.engine.RuleSet;
import com.norlabex.bizrules.engine.RuleSetManager;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.Rule;
import com.norlabex.common.bpd.base.RuleBook;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IExecutable;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.kdi.stack.IStackFrame;
import com.norlabex.pk.kdi.stack.RuleBookStackFrame;
import com.norlabex.pk.nav.IDebugNode;
import com.norlabex.pk.nav.ProcessTreeNode;
import com.norlabex.pk.nav.SimpleDebugNode;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.rules.InvalidRuleSessionException;
import javax.rules.RuleExecutionSetNotFoundException;
import javax.rules.RuleRuntime;
import javax.rules.RuleServiceProvider;
import javax.rules.RuleServiceProviderManager;
import javax.rules.RuleSessionCreateException;
import javax.rules.RuleSessionTypeUnsupportedException;
import javax.rules.admin.RuleAdministrator;

/**
 * This class represents a prototype for a rule book data object.
 */
public class RuleBookPrototype extends RecordDefinitionPrototype implements IExecutable
{
	private static final long serialVersionUID = -2663302372606308111L;

	/**
	 * Null in the master prototype, whose constructor loads no rule book and creates no session,
	 * and while the superclass constructor runs.
	 */
	protected IStatefulSession session;

	String rulebookName;

	String rulebookURL;

	/**
	 * Builds the variables object used by debug stack frames by passing this object and
	 * rulebookName to the evaluator.
	 */
	public ESObject createVariablesObject()	{
		GtEvaluator evaluator=(GtEvaluator)getGtEvaluator();
		return evaluator.createVariableObject(this,rulebookName);
	}

	/**
	 * @return {@link List} of rules that are able to fire.
	 */
	public List getAbleToFire() {
		// Needs a session, so this and the two getters below only work on instances built from a
		// rule book definition.
		return session.getAbleToFire();
	}

	/**
	 * @return a {@link List} of rules that cannot be fired.
	 */
	public List getUnableToFire() {
		return session.getUnableToFire();
	}

	/**
	 * @return {@link List} of rules that have fired.
	 */
	public List getFired() {
		return session.getFired();
	}

	/**
	 * Builds the master prototype: no rule set is registered and session stays null.
	 */
	public RuleBookPrototype(ESObject prototype, Evaluator evaluator)
	{
		super(prototype, evaluator);		
	}

	/** Creates a new instance of RuleBookPrototype
	 * @param constructor
	 * @param prototype
	 * @param evaluator
	 * @param rulebookDefinition
	 * @throws EcmaScriptException 
	 */
	public RuleBookPrototype(RuleBookConstructor constructor, ESObject prototype, Evaluator evaluator,RuleBook rulebookDefinition) throws EcmaScriptException
	{
		// The order matters. The provider is registered first, then the execution set is bound
		// under the rule book's logical URL, then a session is created for that same URL. Any
		// failure reaches the caller as a script error, so no object is built without a session.
		super(constructor,prototype,evaluator);
		// Built before the try block so the generic catch below can name the rule set in its
		// message.
		RuleSet rules = new RuleSet(rulebookDefinition);
		RecordDefinition.InstanceFields obj=rulebookDefinition.getInstanceFields();
		FieldDefinition[] fields = null;
		if(obj!=null)
		  fields=obj.getFields();
		
		// One monitored slot per declared field; null when the definition has no instance fields
		// or an empty field list.
		if(fields!=null && fields.length>0)
			instance_variables = new MonitoredInstanceProperty[fields.length];
		else
			instance_variables=null;
		
		try
		{
		    // Registration runs for every rule book constructed; the next line looks the provider
		    // up by the same name.
		    RuleServiceProviderManager.registerRuleServiceProvider("RSP_GT_01", GTRuleServiceProvider.class); //$NON-NLS-1$
			RuleServiceProvider serviceProvider = RuleServiceProviderManager.getRuleServiceProvider("RSP_GT_01"); //$NON-NLS-1$
		    RuleAdministrator ruleAdministrator = serviceProvider.getRuleAdministrator();
		    String rulebookURL = rulebookDefinition.getLogicalUrl();
		    // The execution set is bound under the logical URL, and createSession below must be
		    // given the same URL to find it.
		    ruleAdministrator.registerRuleExecutionSet(rulebookURL, rules, null);
		    RuleRuntime ruleRuntime = serviceProvider.getRuleRuntime();
		   
		    // Gives the RuleSetManager a new GtEvaluator that shares this evaluator's kernel
		    // session, before the session exists.
		    RuleSetManager.setEvaluator(new GtEvaluator(null,getGtEvaluator().getKernelSession()));
		    session=createSession( ruleRuntime,  rulebookURL);		    		    
		}
		catch(IllegalArgumentException ex)
		{
      // Argument and state errors keep their own message; any other exception gets a message
      // naming the rule set and the exception class.
      throw new EcmaScriptException(ex.getMessage(), ex);
		}
		catch(IllegalStateException ex)
		{
      throw new EcmaScriptException(ex.getMessage(), ex);
		}
		catch(Exception ex)
		{
      throw new EcmaScriptException("Could not create rulebook ["+rules.getName()+" because of "+ex.getMessage()+"] "+ex.getClass(), ex); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

  /**
   * Creates a stateful rule session for the given rule execution set and
   * attaches the current kernel session to it.
   */
  protected IStatefulSession createSession(RuleRuntime ruleRuntime,
                                         String rulebookURL) throws RuleSessionTypeUnsupportedException,
                                                            RuleSessionCreateException, RuleExecutionSetNotFoundException,
                                                            RemoteException {
    IStatefulSession session;
    // Asks for a stateful session with no properties; the cast relies on the registered provider
    // returning an IStatefulSession.
    session=(IStatefulSession)ruleRuntime.createRuleSession(rulebookURL, null, RuleRuntime.STATEFUL_SESSION_TYPE);		    
		session.attachClient(((GtEvaluator) getGtEvaluator()).getKernelSession());
    return session;
  }

	/**
	 * overrides super putProperty to ignore IllegalArgumentException
	 * @param propertyName
	 * @param propertyValue
	 * @param hash
	 * @throws EcmaScriptException
	 */
	public void putProperty(String propertyName,ESValue propertyValue, int hash) throws EcmaScriptException{
		  try{
			  // An IllegalArgumentException from the superclass turns the write into a silent
			  // no-op.
			  super.putProperty(propertyName, propertyValue, hash);
		  }catch(IllegalArgumentException ex){
			  // ignored
		  }
	}
	
	public ESValue getProperty(String propertyName){
		try {
			// Goes through the override below, so reads come from the session; a name the session
			// lacks yields undefined.
			ESValue rval = super.getPropertyIfAvailable(propertyName, propertyName.hashCode());
			return rval!=null?rval:ESUndefined.theUndefined;
		} catch (EcmaScriptException ex){
			System.out.println(ex);
		}
		return null;
	}
	
	/**
	 * looks up property and returns null if not available
	 * @param propertyName
	 * @param hash
	 * @return
	 */
	public ESValue getPropertyIfAvailable(String propertyName, int hash) {
		try{
			// The session signals an unknown name with IllegalArgumentException, mapped to null so
			// getProperty can return undefined.
			return this.session.getObjectAs(propertyName);
		}catch (IllegalArgumentException x){
			// property not available
			return null;
		}catch (Exception x){
			System.out.println(x);
		}
		return null;
	}

	public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
		throws EcmaScriptException
	{
		return null;
	}
  
  public final RuleBook getRuleBook()
  {
    return (RuleBook)getTypeDefinition();
  }

  /**
   * open and close do nothing and give the script null.
   */
  private ESValue open()
  {
    return ESNull.theNull;
  }

  private ESValue close()
  {
    return ESNull.theNull;
  }
  
  public IRuleSession getSession() {
    return this.session;
  }

  public void resetRuleBook() {
    try	{
      // Reset failures are swallowed, so callers cannot tell whether the session was reset.
      this.session.reset();
    } catch (Exception x){
      /* NOP */
    }
  }
  
  public ESValue executeRules() throws EcmaScriptException
  {
    GtEvaluator evaluator=(GtEvaluator)getGtEvaluator();
    // This object is passed both as the executable and as the this object, with no arguments.
    return evaluator.evaluateExecutable(this,this,new ESValue[0]);
  }

  protected ESValue getObjectAs(ESValue[] values)
  {
    // Only the first argument is read and converted with toString; a call without arguments throws
    // ArrayIndexOutOfBoundsException.
    ESValue nameAsESValue=values[0];
    String nameAsString=nameAsESValue.toString();
    return getObjectAs(nameAsString);
  }

  protected ESValue getObjectAs(String nameAsString)
  {
    ESValue objectAsESValue=null;
    try
    {
      objectAsESValue=this.session.getObjectAs(nameAsString);
    }
    catch(Exception ex)
    {
      // Any failure, including an unknown name, becomes script null here, whereas
      // getPropertyIfAvailable returns Java null and getProperty then yields undefined.
      objectAsESValue=ESNull.theNull;
    }
    return objectAsESValue;
  }

  public List getAllObjects() {
    try {
      return this.session.getObjects();
    } catch (Exception x) {
      /* NOP */
    }
    // On failure the caller gets a new empty list, never null.
    return new ArrayList();
  }  

  protected void addObjectAs(String nameAsString, ESValue objectAsESValue)
  {    
    try {
      // Failures are swallowed, so script addObjectAs never reports a failed store.
      this.session.addObjectAs(nameAsString, objectAsESValue);
    } catch (Exception x) {
      /* NOP */
    }
  }

  protected ESValue addObjectAs(ESValue[] values)
  {
    // Requires two arguments: the name, taken via toString, and the value stored unchanged.
    ESValue nameAsESValue=values[0];
    String nameAsString=nameAsESValue.toString();
    ESValue objectAsESValue=values[1];    
    addObjectAs(nameAsString,objectAsESValue);
    return ESNull.theNull;
  }

  public RecordDefinition.InstanceFields getInstanceFields()
  {
    RuleBook rulebook=((RuleBook)getTypeDefinition());
    return rulebook.getInstanceFields();
  }

  public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target,	String functionName, int hash, ESValue[] arguments) throws EcmaScriptException
  {
    ESValue retval=null;
    // Each branch checks the precomputed hash first and confirms with the name; an unmatched name
    // returns Java null.
    if(hash==RuleBook.esIMexecuteHash && functionName.equals("execute")) //$NON-NLS-1$
    {
      retval=executeRules();
    }
    else
    if(hash==RuleBook.esIMgetObjectAsHash && functionName.equals("getObjectAs")) //$NON-NLS-1$
    {
      retval=getObjectAs(arguments);
    }
    else
    if(hash==RuleBook.esIMopenHash && functionName.equals("open")) //$NON-NLS-1$
    {
      retval=open();
    }
    else
    if(hash==RuleBook.esIMopenHash && functionName.equals("open")) //$NON-NLS-1$
    {
      retval=open();
    }
    else
    if(hash==RuleBook.esIMcloseHash && functionName.equals("close")) //$NON-NLS-1$
    {
      retval=close();
    }    
    else
    if(hash==RuleBook.esIMaddObjectAsHash && functionName.equals("addObjectAs")) //$NON-NLS-1$
    {
      retval=addObjectAs(arguments);
    }
		else
		if(hash == RuleBook.esIMaddRuleHash && functionName.equals("addRule")) //$NON-NLS-1$
		{
			retval = addRule(arguments);
		}
		else
		if(hash == RuleBook.esIMgetRulesHash && functionName.equals("getRules")) //$NON-NLS-1$
		{
			retval = getRules();
		}
		return retval;
  }

  private String getFieldName(int i)
  {
    return getInstanceFields().getField(i).getName();
  }

  public ESValue getInstanceVariableValue(int i)
	{
    String fieldName=getFieldName(i);
    // A field reads whatever the session holds under its name, including values stored by
    // addObjectAs or by rules, and script null if the lookup fails.
    return getObjectAs(fieldName);
	}
  
  protected void setCheckedValue(int i,ESValue value,ESValue cvalue) throws EcmaScriptException
  {
    // The superclass stores the value first. If it throws, the session is not updated. The session
    // then receives the value under the field's name; there is none yet while the superclass
    // constructor sets initial values.
    super.setCheckedValue(i,value,cvalue);
    String fieldName=getFieldName(i);
    if (this.session != null) {
      try {
        this.session.addObjectAs(fieldName,cvalue);
      } catch (Exception x) {
        // By this point the superclass has already stored the value, so only the session copy is
        // missing when this is thrown.
        throw new EcmaScriptException("Could not store field ["+fieldName+"]: "+x.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
  }

  public ESObject getObject()
  {
    return this;
  }
  
  private ESValue addRule(ESValue[] arguments) 
	{
		ESValue retval = null;
		// A non-rule argument is ignored, and the method always returns Java null.
		RulePrototype ruleObj = arguments[0] instanceof RulePrototype ? (RulePrototype) arguments[0] : null;
		if (ruleObj != null)
		{
			RuleBook rb = (RuleBook) getTypeDefinition();
			rb.addRule((Rule) ruleObj.getTypeDefinition());
		}
		return retval;
	}

	private ESValue getRules() throws EcmaScriptException 
	{
		// Returns a new script list holding the definition's rules; a null rule array gives an
		// empty list.
		ListDefinitionPrototype retval = (ListDefinitionPrototype) ((GtEvaluator)getGtEvaluator()).newGTList();
		RuleBook rb = (RuleBook) getTypeDefinition();
		Rule[] rules = rb.getRules();
		if (rules != null) {
			for (int i = 0; i < rules.length; i++) {
				retval.add(rules[i]);
			}
		}
		return retval;
	}

	public ESValue execute(IEcmascriptInterpreter evaluator, ESObject thisObject,	ESValue[] arguments) throws EcmaScriptException {
		try {
		  // this is where the rules actually run
			session.executeRules();
		}
		catch (InvalidRuleSessionException e) {
			// Session failures reach the script as an "Exception" carrying the original message
			// and cause.
			throw createGenericException(evaluator, e);
		}
		catch (RemoteException e) {
			throw createGenericException(evaluator, e);
		}
		return ESUndefined.theUndefined;
	}

	private GTXException createGenericException(IEcmascriptInterpreter evaluator, Exception e)
  {
    return ExceptionService.createException("Exception",  e.getMessage(), evaluator, e); //$NON-NLS-1$
  }

  public IStackFrame createStackFrame(ESObject thisObject)
  {
    // A plain frame carries no name, URL, variables object or debug node.
    return createFullRuleBookStackFrame(null,null,null,null);
  }

  private ProcessTreeNode getOwnerNode()
  {
    // The owner is the kernel session's branching node at the moment a frame is created.
    return  ((GtEvaluator)getGtEvaluator()).getKernelSession().getBranchingNode();
  }
  
  public String getName() {
    return getRuleBook().getName();
  }

  public IStackFrame createDebugStackFrame(ESObject thisObject)
  {
    // Debug frames add a fresh debug node, the rule book name, its logical URL and a variables
    // object.
    IDebugNode exitableNode=new SimpleDebugNode();
    String name=getName();
    String logicalUrl=getTypeDefinition().getLogicalUrl();
    ESObject variablesObject=createVariablesObject();
    return createFullRuleBookStackFrame(exitableNode, name, logicalUrl, variablesObject);
  }

  /**
   * @param exitableNode
   * @param name
   * @param logicalUrl
   * @param variablesObject
   * @return
   */
  private RuleBookStackFrame createFullRuleBookStackFrame(
      IDebugNode exitableNode, String name, String logicalUrl, ESObject variablesObject)
  {
    // Both frame kinds share the rule book's exception strategy and the current owner node.
    return new RuleBookStackFrame(name,
        logicalUrl,
        null,
        this,
        variablesObject,
        null,
        exitableNode,
        getRuleBook().getExceptionStrategy(),
        getOwnerNode());
  }

	/* (non-Javadoc)
	 * @see FESI.Data.ESObject#freeze()
	 */
	public void freeze() throws TypeError
	{
		// Rule book objects can never be frozen; this always throws.
		ExceptionService.throwCannotBeFrozen();
	}
}
