/*
 * Lets scripts place child forms inside a holder on a form and keeps them in childFormList, newest
 * first, where the entry at index 0 is the one displayed. Scripts reach it through putForm,
 * removeForm, clear and getDisplayedForm, or through the deprecated innerForm property. Each
 * change to the list ends in popupFormInHolder, which sends command 692 to the client with the
 * front form's ID, or an empty ID when the list is empty, and then refreshes that form. removeForm
 * only calls popdown on the child; the list entry is dropped in onPopdownForm. Registered
 * observers are told after each show and each popdown.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.FormHolder;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.FormReference;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.common.IFormHolder;
import com.norlabex.pk.ecmas.common.IFormHolderObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class GTFormHolderControl extends GTFormControl implements IFormHolder
{
	private static final long serialVersionUID = 4896773634883685181L;

	/**
	 * The string is interned and its hash computed once, so property lookups can compare the int
	 * hash before doing the string comparison.
	 */
	public static final String INNER_FORM_STRING = "innerForm".intern();
	public static final int INNER_FORM_HASH = INNER_FORM_STRING.hashCode();

	/**
	 * The definition item for this holder; it is read only by getStaticForms and getFormItem.
	 */
	private FormHolder formHolder;
	private List observers;
	/**
	 * Index 0 is the displayed form; clear replaces this list with a new one rather than emptying
	 * it.
	 */
	private List childFormList = new LinkedList();

	/**
	 * @return the currently displayed child form, or null if there is none
	 */
	FormPrototypeReference getChildForm()
	{
		// An empty list yields null, which getPropertyIfAvailable turns into ESNull for scripts.
		if (childFormList.size() > 0)
			return (FormPrototypeReference)childFormList.get(0);

		return null;
	}

	/**
	 * Child forms, with the most recently shown form first.
	 * @return
	 */
	public List getChildForms()
	{
		// The list itself is returned, so a caller that changes it changes what the holder shows
		// next.
		return this.childFormList;
	}

	public GTFormHolderControl(FormPrototype fPrototype, int componentId, FormHolder formHolder)
	{
		super(fPrototype, componentId);
		this.formHolder = formHolder;
		this.observers = new Vector();
	}

	public ESValue callInstanceBuiltInMethod(
		Evaluator evaluator,
		ESObject thisObject,
		String functionName,
		int hash,
		ESValue[] arguments)
		throws EcmaScriptException
	{
		ESValue retval = ESNull.theNull;

		// The hash test filters cheaply before the name check. Names that match nothing go to the
		// superclass, and methods without a result leave retval as ESNull.
		if (hash == FormHolder.esIMputFormHash && functionName.equals("putForm"))
		{
			this.putForm(arguments);
		}
		else if (hash == FormHolder.esIMremoveFormHash && functionName.equals("removeForm"))
		{
			this.removeForm(arguments);
		}
		else if (hash == FormHolder.esIMclearHash && functionName.equals("clear"))
		{
			this.clear();
		}
		else if (hash == FormHolder.esIMgetDisplayedFormHash && functionName.equals("getDisplayedForm"))
		{
			retval = this.getDisplayedForm();
		}
		else
		{
			retval = super.callInstanceBuiltInMethod(evaluator, thisObject, functionName, hash, arguments);
		}

		return retval;
	}

	/**
	 * At least one argument is required and any extra ones are ignored; a null argument and a
	 * non-form argument get different error messages.
	 */
	public void putForm(ESValue[] arguments) throws EcmaScriptException
	{
		// Check that the correct number of arguments
		if (arguments.length < 1)
		{
			throw new EcmaScriptException("Wrong Number of arguments supplied");
		}

		ESValue value = arguments[0];

		if (value instanceof FormPrototypeReference)
		{
			this.showForm((FormPrototypeReference) value);
		}
		else if (value == ESNull.theNull)
		{
			throw new EcmaScriptException("Parameter 'form' cannot be null");
		}
		else
		{
			throw new EcmaScriptException("Parameter 'form' must be a type of Form");
		}
	}

	/**
	 * A null argument is accepted and does nothing; a form argument is popped down, and the holder
	 * updates its list when onPopdownForm is called.
	 */
	private void removeForm(ESValue[] arguments) throws EcmaScriptException
	{
		// Check that the correct number of arguments
		if (arguments.length < 1)
		{
			throw new EcmaScriptException("Wrong Number of arguments supplied");
		}

		ESValue value = arguments[0];

		if (value instanceof FormPrototypeReference)
		{
			FormPrototypeReference childForm = (FormPrototypeReference) value;
			childForm.popdown();
		}
		else if (value == ESNull.theNull)
		{
			// Just return
		}
		else
		{
			throw new EcmaScriptException("Parameter 'form' must be a type of Form");
		}

	}

	/**
	 * Tells the client which form to show, namely the list's front entry or none. The refresh runs
	 * only after the command is sent, and only when there is a front form.
	 */
	private void popupFormInHolder() throws EcmaScriptException
	{
		FormPrototypeReference childForm;
		String childFormID;
		
		if (this.childFormList.size() > 0)
		{
			childForm = (FormPrototypeReference)childFormList.get(0);
			FormPrototype formInstance = childForm.getFormInstance();
			// When the form has no client instance yet, processListsWithNoView(true) runs before
			// the next line reads the form ID from the client instance.
			if (formInstance.getClientFormInstance() == null)
			{
			    formInstance.processListsWithNoView(true);
			}
			// Prefixing an empty string turns the int ID into text, e.g. 42 becomes "42".
			childFormID = "" + formInstance.getClientFormInstance().getFormID();
		}
		else
		{
			childForm = null;
			childFormID = "";
		}

		Command rfihCommand = new Command();
		rfihCommand.CommandID = 692;
		rfihCommand.CommandArg = this.getFormId(); 
		rfihCommand.CommandArg2 = this.objectID; 
		rfihCommand.CommandCharArg = childFormID;
		rfihCommand.CommandCharArg2 = "1";
		client.sendCommand(rfihCommand);
		
		if (childForm!=null)
		{
			childForm.getFormInstance().refresh();
		}
	}

	/*============================================================
	 * The following methods implement IFormHolder
	 */

	public int getFormHolderID()
	{
		return this.objectID;
	}

	public int getFormHolderFormID()
	{
		return this.getFormId();
	}

	public int getFormHolderType()
	{
		return 1;
	}

	/**
	 * @param childForm
	 * @throws EcmaScriptException
	 */
	public void onPopdownForm(FormPrototypeReference childForm) throws EcmaScriptException
	{
		// Entries are matched by identity and only the first match is removed. Removing index 0
		// resends the holder so that the next form, now at the front, is shown; removing a hidden
		// entry sends nothing. Observers are notified even when the form was not found.
		for(int i = 0; i < childFormList.size(); i++)
		{
			FormPrototypeReference fpr = (FormPrototypeReference) childFormList.get(i);
			
			if (fpr == childForm)
			{
				childFormList.remove(i);
				if (i == 0)
				{
					popupFormInHolder();
				}
				break;

			}
		}

		Iterator it = observers.iterator();

		while (it.hasNext())
		{
			IFormHolderObserver observer = (IFormHolderObserver) it.next();

			observer.handlePopdownForm(childForm);
		}
	}

	/**
	 * Place a form inside the form holder. Once a form is placed
	 * inside the form holder the form will be displayed.
	 * @param 	childForm is the form to place inside 
	 * 			the formholder.
	 */
	public void showForm(FormPrototypeReference childForm) throws EcmaScriptException
	{
		// Check if form to be displayed is already in the list
		int index = this.childFormList.indexOf(childForm);
		// A new form is linked to this holder, put at the front and given the calling script
		// process as its event processor. A form already in the list is only moved, e.g. [A,B,C]
		// showing C gives [C,A,B]; at index 0 it stays put. The holder is resent in every case.
		if (index == -1)
		{
			// set the form holder with this form holder
			childForm.getFormInstance().setFormHolder(this);

			// Place the form at the front of the list
			this.childFormList.add(0, childForm);

			// Set the event processor here
			childForm.getFormInstance().setEventProcessor(getGtEvaluator().getCallingEcmaProcess());
		}
		else
		{
			// Remove it from the list then place it at the front
			if (index > 0)
			{
				this.childFormList.remove(index);
				this.childFormList.add(0, childForm);
			}
		}

		this.popupFormInHolder();

		// Notify the observers
		Iterator it = observers.iterator();

		while (it.hasNext())
		{
			IFormHolderObserver observer = (IFormHolderObserver) it.next();

			observer.handleShowForm(childForm);
		}
	}

	public void clear() throws EcmaScriptException
	{
		// The old list is dropped without calling popdown on its forms or notifying observers; the
		// resend then carries an empty form ID.
		this.childFormList = new LinkedList();

		this.popupFormInHolder();

	}

	public FormPrototypeReference getDisplayedForm()
	{
		return this.getChildForm();
	}

	public void putProperty(
		String pName, // String to use in property lookup.
		ESValue value, // Value to be associated with the property.
		int hash)
		throws EcmaScriptException
	{
		// Assigning a form to innerForm behaves like showForm, and assigning null behaves like
		// clear; both log a deprecation notice. Any other value throws.
		if ((hash == INNER_FORM_HASH) && pName.equals(INNER_FORM_STRING))
		{
			if (value instanceof FormPrototypeReference)
			{
				ShipsLog.out.as_deprecated("formHolders should now used the method form.popup(formHolder)");
				this.showForm((FormPrototypeReference) value);
			}
			else if (value == ESNull.theNull)
			{
				ShipsLog.out.as_deprecated("formHolders should now be used the method formHolder.clear() to clear the formHolder.");
				this.clear();
			}
			else
			{
				throw new EcmaScriptException("FormHolder.innerForm must be a type of Form");
			}
		}
		else
		{
			super.putProperty(pName, value, hash);
		}
	}

	/**
	 * @see FESI.Data.ESObject#getPropertyIfAvailable()
	 */
	public ESValue getPropertyIfAvailable(String propertyName, // property ID 
		int hash) // Hash of property ID
		throws EcmaScriptException
	{
		if ((hash == INNER_FORM_HASH) && propertyName.equals(INNER_FORM_STRING))
		{
			FormPrototypeReference childForm = this.getChildForm();
			if (childForm == null)
			{
				return ESNull.theNull;
			}

			return childForm;

		}
		else
		{
			return super.getPropertyIfAvailable(propertyName, hash);
		}
	}

	/**
	 * Returns a one-element array with the definition's inner form, or null when there is no
	 * definition or it has no inner form.
	 */
	public FormReference[] getStaticForms()
	{
		if (formHolder != null)
		{
			FormReference fr = formHolder.getInnerForm();
			if (fr != null)
			{
				return new FormReference[] {fr };
			}
		}

		return null;
	}
	
	/**
	 * Gathers the listeners returned by conditionalRefresh from every child in list order. Null
	 * entries and entries without a form instance are skipped, so the result may be empty but is
	 * never null.
	 */
	public List refresh()
	{   
		List refreshListeners = new ArrayList();
        for(int i = 0; i < childFormList.size(); i++)
		{
            if (childFormList.get(i) != null)
            {
                FormPrototypeReference fpr = (FormPrototypeReference) childFormList.get(i);
                if (fpr.getFormInstance() != null)
                {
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

	public FormItem getFormItem()
	{
		return this.formHolder;
	}

	/**
	 * There is no duplicate check, so an observer added twice is notified twice.
	 */
	public void addObserver(IFormHolderObserver observer)
	{
		observers.add(observer);
	}

}
