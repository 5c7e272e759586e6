/*
 * Stands in for a form holder whose forms are shown on the remote client rather than locally.
 * showForm records the form, binds the form instance to this holder, sends command 692 with the
 * form ID to the client through the evaluator's client interface, then notifies every registered
 * observer. onPopdownForm reverses these steps, sending the same command with an empty form ID.
 * Both commands carry the fixed REMOTE_FORM_ID and REMOTE_FORMHOLDER_ID values. clear, refresh,
 * getFormItem and getStaticForms only log an error, returning nothing or null.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.FormReference;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IFormHolder;
import com.norlabex.pk.ecmas.common.IFormHolderObserver;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>RemoteFormHolder mimics the functionality of a form holder
 * where the form is actually being shown on the remote client.</p>
 */
public class RemoteFormHolder extends ESObject implements IFormHolder
{
	private static final long serialVersionUID = -2178551553752948394L;
	
	/**
	 * Observers are notified in the order they were added, and duplicates are not filtered, so an
	 * observer added twice is notified twice.
	 */
	private final List observers = new ArrayList();

	public final static int REMOTE_FORM_ID = -1000000001;
	public final static int REMOTE_FORMHOLDER_ID = -1000000002;
	
	/**
	 * Holds the last form passed to showForm; it becomes null after onPopdownForm or after
	 * showForm(null).
	 */
	private FormPrototypeReference displayedForm;
	
	protected RemoteFormHolder(Evaluator evaluator) 
	{
		super(null, evaluator);	}

	
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments)
			throws EcmaScriptException
	{
		// Arguments are ignored; each construction yields a fresh holder on the same evaluator
		// with no form and no observers.
		return new RemoteFormHolder(getEvaluator() );
	}

	public ESValue doIndirectCall(Evaluator evaluator, ESObject target,
			String functionName, ESValue[] arguments) throws EcmaScriptException,
			NoSuchMethodException
	{
		return super.doIndirectCall(evaluator, target, functionName, arguments);
	}

	public static String getTypeName()
	{
		return com.norlabex.common.bpd.base.RemoteFormHolder.getESClassname();
	}
	
	public static ESValue makeFESIRemoteFormHolder(GtEvaluator gtEvaluator) 
	{
		return new RemoteFormHolder(gtEvaluator);
	}

	public void addObserver(IFormHolderObserver observer)
  {
    observers.add(observer);
  }

  public void showForm(FormPrototypeReference form) throws EcmaScriptException
  {
    ShipsLog.out.asDebug("Popping up form [" + (form != null ? form.getIdentifiableName() : "null") + 
                "] in remote form holder");
    // The field is assigned before the null check, so showForm(null) clears the displayed form but
    // sends nothing to the client and notifies no observer.
    displayedForm = form;
    if (form == null)
      return;
    FormPrototype instance = form.getFormInstance();
    // With no form instance, the holder binding is skipped but the client command is still sent.
    if (instance != null)
    {
      instance.setFormHolder(this);
    }
    
    // The numeric form ID becomes the character argument by string concatenation, so form ID 42 is
    // sent as "42".
    COMMAND_Transportable trans = createCommandTrans(""+ form.getFormID(), 692);
    getClient().sendToClient(trans);

    // Observers run only after sendToClient returns; an exception from the send leaves them
    // un-notified while displayedForm already holds the new form.
    Iterator itr = observers.iterator();
    while (itr.hasNext())
    {
      IFormHolderObserver observer = (IFormHolderObserver)itr.next();
      observer.handleShowForm(form);
    }
  }

  /** Pops down the form (use this instead of calling showForm(null)) */
  public void onPopdownForm(FormPrototypeReference form) throws EcmaScriptException
  {
    // Requires a non-null form with a non-null form instance; otherwise a NullPointerException is
    // thrown before anything is sent.
    ShipsLog.out.asDebug("Popping down form [" + form.getIdentifiableName() + "] in remote form holder");
    displayedForm = null;
    form.getFormInstance().setFormHolder(null);
    
    // An empty form ID with the same command type is what distinguishes popdown from showing a
    // form.
    COMMAND_Transportable trans = createCommandTrans("", 692);
    getClient().sendToClient( trans );
    
    for (Iterator it = observers.iterator(); it.hasNext();)
    {
      IFormHolderObserver observer = (IFormHolderObserver)it.next();
      observer.handlePopdownForm(form);
    }
  }
  
  private COMMAND_Transportable createCommandTrans(String formID, int commandType)
  {
    COMMAND_Transportable cmdTrans = new COMMAND_Transportable();

    cmdTrans.CommandID = commandType;
    cmdTrans.CommandArg = REMOTE_FORM_ID;
    cmdTrans.CommandArg2 = REMOTE_FORMHOLDER_ID;

    cmdTrans.CommandCharArg = formID;
    // The second character argument is always "1" for both show and popdown.
    cmdTrans.CommandCharArg2 = "1";
    
    return cmdTrans;        
  }
  
	public void clear() throws EcmaScriptException
	{
		// Not supported by the remote form holder.
		ShipsLog.out.asError("RemoteFormHolder.clear called - unexpected method call");
	}

	public List refresh()
	{
		// Not supported by the remote form holder.
		ShipsLog.out.asError("RemoteFormHolder.refresh called - unexpected method call");
		// Callers get null rather than an empty list and must check for it.
		return null;
	}

  public FormPrototypeReference getDisplayedForm()
  {
    return displayedForm;
  }
  
	public int getFormHolderFormID()
	{
		return REMOTE_FORM_ID;
	}

	public int getFormHolderType()
	{
		return 1;
	}
	
	public FormItem getFormItem()
	{
		ShipsLog.out.asError("RemoteFormHolder.getFormItem called - unexpected method call");
		return null;
	}
	
	public FormReference[] getStaticForms()
	{
		ShipsLog.out.asError("RemoteFormHolder.getStaticForms called - unexpected method call");
		return null;
	}

	public int getFormHolderID()
	{
		return REMOTE_FORMHOLDER_ID;
	}
	
	/** Helper method to get the client interface */
  private IClient getClient()
  {
    // Requires the evaluator to be a GtEvaluator; any other evaluator causes a ClassCastException.
    return ((GtEvaluator)getEvaluator()).getClientInterface();
  }

  public void freeze() throws TypeError {
    ExceptionService.throwCannotBeFrozen();
  }

	public String getWindowID()
	{
		return "";
	}
}
