/*
 * Exposes a holder of several child forms, shown as tabs, to EcmaScript and keeps the client in
 * step with it. Script calls arrive through callInstanceBuiltInMethod and are routed to helpers
 * that check their arguments and then work on childFormList, whose order is the tab order. Showing
 * a form attaches it to this holder, sends a client command to run it inside the holder, and
 * appends it as an implicitly selected tab. The shared state is activeTabIndex plus the
 * implicitTabSelect flag: explicit selections send a client command first and then record the
 * index, while passive defaults only record it. Collapse, expand and active-tab changes are each
 * sent as a client Command carrying this control's form id, objectID and a tab index.
 */
package com.norlabex.pk.ecmas.extensions.formControls;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.FormHolder;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.FormReference;
import com.norlabex.common.bpd.base.MultipleFormHolder;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.grasp.GraspForm;
import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IFormHolderObserver;
import com.norlabex.pk.ecmas.extensions.FormProcessPrototype;
import com.norlabex.pk.ecmas.extensions.FormPrototype;
import com.norlabex.pk.ecmas.extensions.FormPrototypeReference;
import com.norlabex.pk.ecmas.extensions.GTFormControl;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.IFormInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class GTMultipleFormHolderControl extends GTFormControl implements IMultipleFormHolder {
    private static final long serialVersionUID = 6979428894001495956L;
    
    /**
     * Index into childFormList of the active tab; -1 means no tab has been chosen yet.
     */
    private int activeTabIndex = -1;
    /**
     * True while the active tab is only a default; getDisplayedForm then ignores activeTabIndex
     * and returns the first tab.
     */
    private boolean implicitTabSelect = true;
    
    private final MultipleFormHolder formHolder;
    /**
     * Holds FormPrototypeReference entries in tab order, so a form's position in this list is its
     * tab index.
     */
    private ArrayList childFormList;

    public GTMultipleFormHolderControl(FormPrototype fPrototype, int componentId, MultipleFormHolder theHolder) {
        super(fPrototype, componentId);
        this.childFormList = new ArrayList();
        formHolder = theHolder;
    }
    
    /**
     * Each branch checks the precomputed hash before comparing the method name. Names not handled
     * here fall through to the superclass. Void operations return ESNull.theNull.
     */
    @Override
    public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject theObject, String methodName,
                                             int hash, ESValue[] params) throws EcmaScriptException {
        ESValue retval = ESNull.theNull;
        if (hash == FormHolder.esIMputFormHash && methodName.equals("putForm")) {
            putForm(params);
        } else if (hash == FormHolder.esIMremoveFormHash && methodName.equals("removeForm")) {
            removeForm(params);
        } else if (hash == MultipleFormHolder.esIMsetActiveTabHash && methodName.equals("setActiveTab")) {
            setActiveTab(params);
        } else if (hash == MultipleFormHolder.esIMgetActiveTabHash && methodName.equals("getActiveTab")) {
            retval = getActiveTab();
        } else if (hash == MultipleFormHolder.esIMgetTabCountHash && methodName.equals("getTabCount")) {
            retval = getTabCount();
        } else if (hash == MultipleFormHolder.esIMgetFormAtHash && methodName.equals("getFormAt")) {
            retval = getFormAt(params);
        } else if (hash == MultipleFormHolder.esIMgetFormIndexHash && methodName.equals("getFormIndex")) {
            retval = getFormIndex(params);
        } else if (hash == FormHolder.esIMclearHash && methodName.equals("clear")) {
            clear();
        } else if (hash == FormHolder.esIMgetDisplayedFormHash && methodName.equals("getDisplayedForm")) {
            retval = getDisplayedForm();
            // A missing displayed form, from an empty holder or a bad active index, reaches script
            // as undefined rather than Java null.
            if(retval == null) {
            	retval = ESUndefined.theUndefined;
            }
        } else {
            retval = super.callInstanceBuiltInMethod(evaluator, theObject, methodName,  hash,  params);
        }
        return retval;
    }
    
    /**
     * Primary method of the interface that takes care of showing the form. Also keeps track of the
     * child forms that have been shown.
     */
     public void showForm(FormPrototypeReference childForm, boolean toPop) throws EcmaScriptException {
    	 // A null reference is ignored silently and sends nothing to the client.
    	 if (childForm == null) {
    		 return;
    	 }
    	 FormPrototype kernelFormInstance = childForm.getFormInstance();

         IClientFormInstance clientFormInstance = kernelFormInstance.getClientFormInstance();
         // If the form has no client instance yet, processing its lists without a view is expected
         // to create one, so the instance is fetched again afterwards.
         if (clientFormInstance == null)
         {
        	 kernelFormInstance.processListsWithNoView(true);
        	 clientFormInstance = kernelFormInstance.getClientFormInstance();
         }
    	 kernelFormInstance.setFormHolder(this); 

    	 // The child id sent to the client is the item id of the client instance, so that instance
    	 // must be a GraspForm.
    	 String childFormID = "" + ((GraspForm) clientFormInstance).getItemId();
    	 
    	 //send run Form in holder command
    	 Command rfihCommand = buildRunFormInHolderClientCmd(childFormID); 
    	 // The run-in-holder command goes out before refresh and before the event processor is
    	 // set, so the client already hosts the form when refresh runs.
    	 client.sendCommand(rfihCommand);
    	 kernelFormInstance.refresh();
    	 kernelFormInstance.setEventProcessor(getGtEvaluator().getCallingEcmaProcess());
    	 // The first show appends the form and selects it passively, without a client command. For
    	 // example, with two tabs a new form becomes index 2, the implicit active tab. A form
    	 // already present keeps its position.
    	 if (!childFormList.contains(childForm)) {
    		 childFormList.add(childForm);
    		 int tabIndex = childFormList.size() -1;
    		 setActiveTab(tabIndex, true);
    	 }
    	 // With toPop the tab is also selected explicitly and the client is told. putForm uses
    	 // this path.
    	 if (toPop) {
    		 int tabIndex = childFormList.indexOf(childForm);
    		 setActiveTabAndNotifyClient(tabIndex);
    	 }
     }
     
     private Command buildRunFormInHolderClientCmd(String childFormID)
     {
    	Command rfihCommand = new Command();                       
        // The last argument is the same value that getFormHolderType returns.
        rfihCommand.CommandID = 692;
        rfihCommand.CommandArg = this.getFormId();                 
        rfihCommand.CommandArg2 = this.objectID;  
        rfihCommand.CommandCharArg = childFormID;                  
        rfihCommand.CommandCharArg2 = "10";   
        
        return rfihCommand;
     }

     @Override
     public void showForm(FormPrototypeReference childForm) throws EcmaScriptException {
      showForm(childForm, false);
      
     }
     /**
      * Opens the forms up client side again
      * 
      * posConditional: child forms have popped up before, therefore show
      *  the forms up client side again
      */
     @Override
     public void showForms() throws EcmaScriptException
     {
    	 // Resends the run command for each child already held, using its form id. It does not
    	 // refresh the forms or change the list or the active tab.
    	 Iterator iter = (getChildForms()).iterator();
    	 while (iter.hasNext()) {
    		FormPrototypeReference fpr = (FormPrototypeReference) iter.next();
    	 	String childFormID = fpr.getFormID() + "";
    	 	
    	 	Command rfihCommand = buildRunFormInHolderClientCmd(childFormID);
    	 	client.sendCommand(rfihCommand);
    	}
    }
    
    @Override
    public void clear() throws EcmaScriptException {
        // Always pops down the first entry. The loop ends only if each popdown shrinks
        // childFormList, which happens when it leads to onPopdownForm removing the entry.
        while (childFormList.size() > 0) {
            FormPrototypeReference currentForm = (FormPrototypeReference) childFormList.get(0);
            currentForm.popdown();
        }
    }
    
    @Override
    public FormPrototypeReference getDisplayedForm() {
    	try {
    		// An implicit selection always resolves to index 0, even when activeTabIndex holds
    		// another value.
    		if (implicitTabSelect) {
    			return (FormPrototypeReference) childFormList.get(0);
    		} else {
    			return (FormPrototypeReference) childFormList.get(activeTabIndex);
    		}
    	} catch (IndexOutOfBoundsException ioobe) {
    		ShipsLog.out.asError("Invalid active tab [" +activeTabIndex+"]");
    		return null;
    	}
    }
    
    public List getChildForms() {
        return childFormList;
    }

    @Override
    public int getFormHolderID() {
        return this.objectID;
    }

    public String getFormHolderName() {
        return this.componentName;
    }

    public MultipleFormHolder getFormHolder() {
        return formHolder;
    }

    @Override
    public int getFormHolderFormID() {
        return getFormId();
    }

    public String getFormHolderFormName() {
        return formName;
    }

    @Override
    public int getFormHolderType() {
        return 10;
    }

    /**
     * Removes the popped down form from this holder and detaches it.
     */
    @Override
    public void onPopdownForm(FormPrototypeReference childFormReference) throws EcmaScriptException {
    	FormPrototype formInstance = childFormReference.getFormInstance();
    	// Matches on identity of the underlying form instance, not of the reference, and removes
    	// only the first match. activeTabIndex is left unchanged.
    	for (int i=0; i<childFormList.size(); i++) {
    		FormPrototypeReference fpr = (FormPrototypeReference)childFormList.get(i);
    		if (fpr.getFormInstance() == formInstance) {
    			childFormList.remove(i);
    			break;
    		}
    	}
    	// The form is detached from this holder even when no matching entry was found.
    	formInstance.setFormHolder(null);
    }
    
    protected void putForm(ESValue[] arguments) throws EcmaScriptException
    {
    	if(arguments.length < 1)
    	{
    		throwEcmaScriptExceptionInProcessLayer("Wrong Number of arguments supplied");
    		return;
    	}
    	ESValue value = arguments[0];
		// A Form value is shown with toPop set, so it becomes the explicitly selected tab and the
		// client is told.
		if(value instanceof FormPrototypeReference)
		{
			showForm((FormPrototypeReference)value, true);
		}
		else if(value == ESNull.theNull)
		{
			throwEcmaScriptExceptionInProcessLayer("Parameter 'form' cannot be null");
			return;
		}
		else
		{
			throwEcmaScriptExceptionInProcessLayer("Parameter 'form' must be a type of Form");
			return;
		}
    }
    
    protected void removeForm(ESValue[] arguments) throws EcmaScriptException
    {
    	if(arguments.length < 1)
    	{
    		throwEcmaScriptExceptionInProcessLayer("Wrong Number of arguments supplied");
    		return;
    	}
    	ESValue value = arguments[0];
		if(value instanceof FormPrototypeReference)
		{
			FormPrototypeReference childForm = (FormPrototypeReference)value;
			// A form that is not held here is ignored. A null argument is also accepted silently
			// (see the branch below).
			if (childFormList.contains(childForm)) {
				childForm.popdown();
				int index = getFormIndex(childForm);
				// When the last tab is removed, the selection moves passively to the tab before
				// it. For example, removing index 2 of 3 tabs leaves tab 1 active. Removing the
				// only tab leaves -1.
				if (index == (childFormList.size()-1)) {
					int tabIndex = index -1;
					setActiveTab(tabIndex, true);
				}
				// Removal and detaching are repeated here after popdown, so the list and holder
				// link are cleared even if popdown did not do it.
				childFormList.remove(childForm);
				childForm.getFormInstance().setFormHolder(null);
			}
		}
		else if(value != ESNull.theNull)
		{
			throwEcmaScriptExceptionInProcessLayer("Parameter 'form' must be a type of Form");
			return;
		}
    }
    
    protected void setActiveTab(ESValue[] arguments) throws EcmaScriptException
    {
    	if(arguments.length < 1)
    	{
    		throwEcmaScriptExceptionInProcessLayer("Wrong Number of arguments supplied");
    		return;
    	}
    	ESValue value = arguments[0];
		// A number is truncated to a 32-bit int. An index outside 0..size-1 is ignored without an
		// error (see setActiveTabAndNotifyClient(int)).
		if(value instanceof ESNumber)
		{
			int tabIndex = value.toInt32();
			setActiveTabAndNotifyClient(tabIndex);
		}
		//besides a tab index, either a form instance or a form process is accepted
		else if(value instanceof IFormInstance)
		{
			setActiveTabAndNotifyClient((IFormInstance)value);
		}
		else if(value instanceof FormProcessPrototype)
		{
			setActiveTabAndNotifyClient((FormProcessPrototype)value);
		}
		else if(value != ESNull.theNull)
		{
			throwEcmaScriptExceptionInProcessLayer("Parameter must be of type Number, GTForm or GTFormProcess.");
		}
    }
    
    @Override
    public void notifyClientActiveTab() {
    	// Resends the current selection. When it is -1 or out of range nothing is sent.
    	setActiveTabAndNotifyClient(activeTabIndex);
    }

    /**
     * Changes the active tab in this tabbed pane and notifies the client (by communicating the change as well).
     * The change is treated as an explicit selection (see isActiveTabImplicitlySet()).
     */
    @Override
    public void setActiveTabAndNotifyClient(int tabIndex)
    {
    	// The bounds check guards both the client command and the state change, so an invalid
    	// index leaves the current tab untouched.
    	if (tabIndex >= 0 && tabIndex < childFormList.size()) {
    		Command setActiveTabCommand = buildSetActiveTabClientCmd(tabIndex);
    		// The client is notified before the index is stored, and the stored selection is
    		// marked explicit.
    		client.sendCommand(setActiveTabCommand);
    		setActiveTab(tabIndex, false);
    	}
    }

    /**
     * Changes the active to that which contains the passed form and notifies the client (by communicating the change as well).
     * The change is treated as an explicit selection (see isActiveTabImplicitlySet()).
     */
    @Override
    public void setActiveTabAndNotifyClient(IFormInstance activeForm) {
    	int childFormListSize = childFormList.size();
    	int tabIndex = 0;
    	while (tabIndex < childFormListSize) {
    		// Compares by reference identity with the list entries. If no entry matches, nothing
    		// changes and nothing is sent.
    		if (childFormList.get(tabIndex) == activeForm) {
    			setActiveTabAndNotifyClient(tabIndex);
    			return;
    		}
    		tabIndex++;
    	}
    }

    /**
     * Changes the active to that which contains the passed form's process and notifies the client (by communicating the change as well).
     * The change is treated as an explicit selection (see isActiveTabImplicitlySet()).
     */
    @Override
    public void setActiveTabAndNotifyClient(FormProcessPrototype activeFormProcess) {
    	IFormInstance formInstance = activeFormProcess.getFormReference();
    	if (formInstance != null) {
    		setActiveTabAndNotifyClient(activeFormProcess.getFormReference());
    	}
    }

    private Command buildSetActiveTabClientCmd(int tab) {
    	Command setActiveTabCommand = new Command();                       
    	setActiveTabCommand.CommandID = 695;
    	setActiveTabCommand.CommandArg = this.getFormId();                 
    	setActiveTabCommand.CommandArg2 = this.objectID;                   
    	setActiveTabCommand.CommandCharArg = String.valueOf(tab);
    	return setActiveTabCommand;
    }

    /**
     * getActiveTab() in ECMA script yields a number.
     */
    @Override
    public ESValue getActiveTab() throws EcmaScriptException {
    	// The first read on a non-empty holder with no selection defaults to tab 0 passively,
    	// without telling the client. An empty holder still reports -1.
    	if (getActiveTabInt() == -1 && childFormList.size() > 0) {
    		setActiveTab(0, true);
    	}
        return ESNumber.valueOf(getActiveTabInt());
    }

    /**
     * getActiveTabInt() in java code yields an int.
     */
    @Override
    public int getActiveTabInt() {
        return activeTabIndex;
    }
    
    protected ESValue getTabCount()
    {
        return ESNumber.valueOf(childFormList.size());
    }
    
    protected ESValue getFormAt(ESValue[] arguments) throws EcmaScriptException
    {
    	if(arguments.length < 1)
    	{
    		throwEcmaScriptExceptionInProcessLayer("Wrong Number of arguments supplied");
    		return ESUndefined.theUndefined;
    	}
		ESValue value = arguments[0];
		if(value.isNumberValue())
		{
			// The index is truncated to int and must lie in 0..size-1. For example, with three
			// tabs an index of 3 throws "(0 - 2)". On an empty holder every index fails, and the
			// message reads "(0 - -1)".
			if(value.toInt32() < childFormList.size() && value.toInt32() >= 0)
				return (ESValue)childFormList.get(value.toInt32());
			else
			{
				throwEcmaScriptExceptionInProcessLayer("Parameter 'tabIndex' is out of range (0 - " + (childFormList.size() - 1) + ")");
				return ESUndefined.theUndefined;
			}
		}
		else
		{
			throwEcmaScriptExceptionInProcessLayer("Parameter 'tabIndex' must be of type Number");
			return ESUndefined.theUndefined;
		}
    }
    
    protected ESValue getFormIndex(ESValue[] arguments)
    {
    	if(arguments.length < 1)
    	{
    		throwEcmaScriptExceptionInProcessLayer("Wrong Number of arguments supplied");
    		return ESUndefined.theUndefined;
    	}
		ESValue value = arguments[0];
		// Returns -1 when the value is not held here.
		return ESNumber.valueOf(getFormIndex(value));
    }
    
    public int getFormIndex(ESValue form)
    {
    	int childFormCount = childFormList.size();
		// Uses equals rather than identity, unlike the lookup that selects by form instance.
		for(int i = 0; i < childFormCount; i++)
			if(childFormList.get(i).equals(form))
				return i;
		return -1;
    }

    /**
     * Used by internal code to set the active tab of this control. The change is treated as an
     * explicit selection (see isActiveTabImplicitlySet()).
     */
    @Override
    public void setActiveTab(int activeTabIndex) {
        setActiveTab(activeTabIndex, false);
    }

    /**
     * Returns whether the active tab was set implicitly (passively, as a default) rather than by an
     * explicit selection.
     */
    @Override
    public boolean isActiveTabImplicitlySet() {
    	return implicitTabSelect;
    }

    /**
     * Used to change the active tab on this control. Additionally allows to set whether it should be treated as "implicit" or not (see @link:isActiveTabImplicitlySet)
     * @param passive set to true to make this call be judged as implicitly set default one. Set to false to make it explicit call.
     */
    @Override
    public void setActiveTab(int activeTabIndex, boolean passive)
    {
        // Stores the index without bounds checks and without a client command. Callers that need
        // the client updated use setActiveTabAndNotifyClient.
        this.activeTabIndex = activeTabIndex;
        implicitTabSelect = passive;
    }

    /**
     * Propagate the current event processor to all children.
     */
    public void setEventProcessor(IEcmascriptProcess eventProcessor) {
        // Entries that are null, or have no form instance, are skipped.
        for (int i=0; i<childFormList.size(); i++) {
            if (childFormList.get(i) != null) {
                FormPrototypeReference fpr = (FormPrototypeReference)childFormList.get(i);
                if (fpr.getFormInstance() != null) {
                    fpr.getFormInstance().setEventProcessor(eventProcessor);
                }
            }
        }
    }
    
    /**
     * Returns the statically associated forms to this control.
     */
	@Override
	public FormReference[] getStaticForms() {
		// Returns the holder's static tab entries, or null when it has none.
		if(formHolder.getTabEntries() != null)
		{
			return formHolder.getTabEntries();
		}
		else
			return null;
	}

	/**
	 * Ensures any loaded forms are correctly refreshed.
	 * @return the refresh listeners collected from the child forms
	 */
	@Override
	public List refresh()
	{
		List refreshListeners = new ArrayList();
        for (int i=0; i<childFormList.size(); i++) {
            if (childFormList.get(i) != null) {
                FormPrototypeReference fpr = (FormPrototypeReference)childFormList.get(i);
                if (fpr.getFormInstance() != null) {
                	// Each child decides for itself whether to refresh. A null listener list adds
                	// nothing, so the result is never null and may be empty.
                	List listeners = fpr.getFormInstance().conditionalRefresh();
                	if (listeners != null)
                	{
                		refreshListeners.addAll(listeners);
                	}
                }
            }
        }
        return refreshListeners;
	}
	
	public void setChildFormList(ArrayList childFormList) {
		this.childFormList = childFormList;
	}

    @Override
    public FormItem getFormItem() {
        return formHolder;
    }
    
    @Override
    public void addObserver(IFormHolderObserver observer)
	{
    	ShipsLog.out.asError("GTMFHC-432: Failed to add observer to multiple for control - not implemented");
    }
	
	protected void collapseAll(ESValue[] arguments) {
		// Takes no arguments. Collapses every tab using 0-based indices.
		if(arguments.length != 0)
    	{
    		throwEcmaScriptExceptionInProcessLayer("Wrong Number of arguments supplied");
    		return;
    	}    
		collapseAllAndNotifyClient();
    }
	
	protected void collapse(ESValue[] arguments) throws EcmaScriptException {
		
		if(arguments.length < 1)
		{
			throwEcmaScriptExceptionInProcessLayer("Wrong Number of arguments supplied");
			return;
		}
		
		ESValue value = arguments[0];
		if(value != ESNull.theNull)
		{
			if(value instanceof ESNumber)
			{
				// Script tab numbers are 1-based: the value must be above 0 and is shifted down by
				// one. A non-null value that is not an ESNumber sends nothing and raises nothing.
				if(value.toInteger() > 0)
				{
					int tabIndex = getArrayTabIndex(value);
					Command collapseCommand = buildCollapseCommand(tabIndex);
					client.sendCommand(collapseCommand);
				} else {
					throwEcmaScriptExceptionInProcessLayer("Parameter 'tabIndex' is invalid, must be greater than 0");
				}
			}		
		} else {
			// A null argument is reported as a wrong type.
			throwEcmaScriptExceptionInProcessLayer("Parameter 'tabIndex' must be a Number type");	
		}
		
	}
	
	private int getArrayTabIndex(ESValue value) throws EcmaScriptException 
	{
		// Converts a 1-based script index to a 0-based tab index. For example, 2 becomes tab 1.
		return value.toInt32() - 1;
	}
	
	public void collapseAllAndNotifyClient() {
		// Sends one collapse command per held tab, 0-based. An empty holder sends nothing.
		for(int tabIndex = 0; tabIndex < getChildForms().size(); tabIndex++)
		{
			Command collapseCommand = buildCollapseCommand(tabIndex);
			client.sendCommand(collapseCommand);
		}
	}

	protected Command buildCollapseCommand(int tab) {
		Command collapseCommand = new Command();                       
		collapseCommand.CommandID = 725;
		collapseCommand.CommandArg = this.getFormId();                 
		collapseCommand.CommandArg2 = this.objectID;                   
		collapseCommand.CommandCharArg = String.valueOf(tab);
		return collapseCommand;
	}
	
	protected void expandAll(ESValue[] arguments) {
		// Takes no arguments. Expands every tab using 0-based indices.
		if(arguments.length != 0)
    	{
    		throwEcmaScriptExceptionInProcessLayer("Wrong Number of arguments supplied");
    		return;
    	}    
		expandAllAndNotifyClient();
    }

	
	protected void expand(ESValue[] arguments) throws EcmaScriptException {
		
		if(arguments.length < 1)
		{
			throwEcmaScriptExceptionInProcessLayer("Wrong Number of arguments supplied");
			return;
		}
		
		ESValue value = arguments[0];
		if(value != ESNull.theNull)
		{
			if(value instanceof ESNumber)
			{
				// Same 1-based rule as collapse: for example, a script value of 1 expands tab 0,
				// and 0 or below raises an error.
				if(value.toInteger() > 0)
				{
					int tabIndex = getArrayTabIndex(value);
					Command expandCommand = buildExpandCommand(tabIndex);
					client.sendCommand(expandCommand);
				} else {
					throwEcmaScriptExceptionInProcessLayer("Parameter 'tabIndex' is invalid, must be greater than 0");
				}
			}		
		} else {
			throwEcmaScriptExceptionInProcessLayer("Parameter 'tabIndex' must be a Number type");	
		}
		
	}
	
	
	public void expandAllAndNotifyClient() {
		// Sends one expand command per held tab, 0-based. An empty holder sends nothing.
		for(int tabIndex = 0; tabIndex < getChildForms().size(); tabIndex++)
		{
			Command expandCommand = buildExpandCommand(tabIndex);
			client.sendCommand(expandCommand);
		}
	}

	protected Command buildExpandCommand(int tab) {
		Command expandCommand = new Command();                       
		expandCommand.CommandID = 724;
		expandCommand.CommandArg = this.getFormId();                 
		expandCommand.CommandArg2 = this.objectID;                   
		expandCommand.CommandCharArg = String.valueOf(tab);
		return expandCommand;
	}


    /**
     * Callers return right after this call, so their control flow does not depend on it throwing.
     */
    protected void throwEcmaScriptExceptionInProcessLayer(String message)
    {
        new ProcessLayerExceptionThrower().throwEcmaScriptException(message, (GtEvaluator)getEvaluator());

    }

}
