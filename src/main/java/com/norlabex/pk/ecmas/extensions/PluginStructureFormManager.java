package com.norlabex.pk.ecmas.extensions;

import com.norlabex.pk.ecmas.common.IFormHolder;
import com.norlabex.pk.ecmas.common.IFormHolderObserver;
import com.norlabex.pk.nav.ChildReference;
import com.norlabex.pk.nav.PluginProcessReference;
import com.norlabex.pk.nav.ProcessTreeNode;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * This class is used to manage the order of the forms shown by each plugin
 * process in a plugin structure.  Each managed plugin process keeps a stack of
 * its forms, with the most recently shown form on top.
 *
 */
public class PluginStructureFormManager implements IFormHolderObserver
{

	/**
	 * Maps a process name (getHashKey) to a LinkedList of forms with the current form first.
	 * Processes with the same name share one stack.
	 */
	private HashMap processToForm;
	
	public PluginStructureFormManager(IFormHolder holder)
	{
		holder.addObserver(this);
		
		processToForm = new HashMap();
	}
	
	/**
	 * Called to request a management of a plugin process' displayed form.
	 * 
	 * @param pluginProcess
	 */
	public void managePluginProcess(PluginProcessReference pluginProcess)
	{
		// Calling this again keeps the existing stack and its forms.
		if(! processToForm.containsKey(getHashKey(pluginProcess)))
		{
			LinkedList formStack = new LinkedList();
			// The null sentinel at the bottom lets getFirst return null, rather than throw, once
			// no form is showing.
			formStack.addFirst(null);
			processToForm.put(getHashKey(pluginProcess), formStack);			
		}
	}
	
	public FormPrototypeReference getForm(PluginProcessReference pluginProcess)
	{
		FormPrototypeReference form = null;		
		// An unmanaged process has no stack and gets null.
		LinkedList formStack = (LinkedList)processToForm.get(getHashKey(pluginProcess));

		if(formStack != null)
		{
			form = (FormPrototypeReference)formStack.getFirst();
		}
		
		return form;
	}

    /**
     * Called when a form is popped down.  This method manages the form's position.
     *
     * @param form - reference to the form being popped down.
     *
     */
    @Override
    public void handlePopdownForm(FormPrototypeReference form)
    {
        PluginProcessReference pluginFormOwner = getOwningPluginProcess(form);
        
        if(pluginFormOwner != null)
        {
        	LinkedList formStack = (LinkedList)processToForm.get(getHashKey(pluginFormOwner));
        	
        	if(formStack != null)
        	{
        		// pushForm keeps at most one entry per form, so this removes it completely. Forms
        		// of unmanaged processes are ignored.
        		formStack.remove(form);
        	}
        }
    }

	/**
	 * Called when a form is popped up.  This method manages the form's position.
	 * 
	 * @param form - reference to the form being popped up.
	 * This method is accessed like a callback. 
	 */
	@Override
	public void handleShowForm(FormPrototypeReference form)
	{
        PluginProcessReference pluginFormOwner = getOwningPluginProcess(form);
        
        if(pluginFormOwner != null)
        {
        	LinkedList formStack = (LinkedList)processToForm.get(getHashKey(pluginFormOwner));
        	
        	if(formStack != null)
        	{
        		pushForm(formStack, form);
        	}
        }
	}
	
    private void pushForm(LinkedList formStack, FormPrototypeReference form)
	{   
    	// A form that is shown again moves to the top instead of appearing twice.
    	if(formStack.contains(form))
    	{   	
    	   	formStack.remove(form);
    	}
    	
    	formStack.addFirst(form);
	}
	
	private String getHashKey(PluginProcessReference pluginProcess)
	{
		return pluginProcess.getProcessName();
	}
	
	/**
	 * Walks up from the form's parent process reference to the nearest PluginProcessReference. It
	 * returns null when the form has no parent process or no plugin process above it.
	 */
	private PluginProcessReference getOwningPluginProcess(FormPrototypeReference form)
	{
        ProcessTreeNode ownerNode = null;
        FormPrototype formProto = form.getFormInstance();
        ProcessDefinitionPrototype parentProcess = formProto.getParentProcess();
        if(parentProcess != null)
        {
            ChildReference childRefrence = parentProcess.getChildReference();
            ownerNode = childRefrence;
            
            while(ownerNode != null && !(ownerNode instanceof PluginProcessReference))
            {
            	ownerNode = ownerNode.getParent();
            }
        }
        
        return (PluginProcessReference)ownerNode;
	}
	
}
