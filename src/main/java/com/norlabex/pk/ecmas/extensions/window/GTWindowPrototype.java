/*
 * Holds the forms shown in one named window as a most-recent-first list and asks the client to pop
 * up whichever form is at the front. showForm can be reached directly, through putForm or through
 * a FormPrototypeReference. It adds or promotes a form, takes the client from that form's
 * evaluator, then sends the popup command. onPopdownForm only drops a form from the list. The name
 * set through setWindow travels with every popup command, and the remaining holder methods return
 * fixed defaults.
 */
package com.norlabex.pk.ecmas.extensions.window;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.FormReference;
import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IFormHolder;
import com.norlabex.pk.ecmas.common.IFormHolderObserver;
import com.norlabex.pk.ecmas.extensions.FormPrototype;
import com.norlabex.pk.ecmas.extensions.FormPrototypeReference;

import java.util.LinkedList;
import java.util.List;

public class GTWindowPrototype implements IFormHolder
{
    private String window;
    /**
     * Index 0 is always the most recently shown form and the one popupFormOnScreen targets. A form
     * appears at most once because showForm checks indexOf before adding.
     */
    private final List<FormPrototype> childFormList = new LinkedList<FormPrototype>();
    /**
     * Replaced on every showForm call, so commands go to the client of the last form shown;
     * popupFormOnScreen is only reached after it has been set.
     */
    private IClient client;

    /**
     * IFormHolder methods
     */
    public int getFormHolderID() { return 0; }
    public int getFormHolderFormID() { return 0; }
    public int getFormHolderType() { return 0; }
    public void putForm(FormPrototype formPrototype) {
        showForm(formPrototype);
    }
    public void showForm(FormPrototypeReference childForm)
    { 
        FormPrototype formPrototype = childForm.getFormInstance();
        showForm(formPrototype);
    }
    public void showForm(FormPrototype childForm)
    {
        // indexOf relies on FormPrototype equality. With [A, B, C], showing C finds index 2 and
        // reorders to [C, A, B], showing A finds index 0 and leaves the list as it is, and showing
        // D inserts it to give [D, A, B, C].
        int index = childFormList.indexOf(childForm);
        
        if (index == -1)
        {
            // Add it
            childForm.setFormHolder(this);
            childFormList.add(0, childForm);
            // Only a newly added form gets its holder and event processor set; a promoted form
            // keeps the ones it already has.
            childForm.setEventProcessor(childForm.getGtEvaluator().getCallingEcmaProcess());
        }
        else if (index > 0)
        {
            // If there...move it to front of list..otherwise leave alone...
            childFormList.remove(index);
            childFormList.add(0, childForm);
        }
        
        // Pop up form
        client = childForm.getGtEvaluator().getClientInterface();
        popupFormOnScreen();
    }
    
    private void popupFormOnScreen()
    {
        // The guard skips sending when the list is empty; when called from showForm the list
        // always holds at least the form just shown.
        if (childFormList.size() > 0)
        {
            FormPrototype childForm = childFormList.get(0);
            Command rfihCommand = new Command();
            rfihCommand.CommandID = 746;
            rfihCommand.CommandArg = childForm.getFormId();;
            // window is null until setWindow has succeeded, so an unnamed holder sends a null
            // character argument.
            rfihCommand.CommandCharArg = getWindow();
            rfihCommand.WindowID = "primaryWindow";
            client.sendCommand(rfihCommand);
        }
    }
    /**
     * Removal sends no new popup command for the form that becomes the front of the list, and a
     * form that is not held is ignored.
     */
    public void onPopdownForm(FormPrototypeReference childForm) throws EcmaScriptException
    {
        FormPrototype childFormProto = childForm.getFormInstance();
        int index = childFormList.indexOf(childFormProto);
        
        if (index != -1)
        {
            // Remove it
            childFormList.remove(index);
        }
    }
    public void clear() throws EcmaScriptException {}
    public FormPrototypeReference getDisplayedForm() { return null; }
    public FormReference[] getStaticForms() { return null; }
    public List refresh() { return null; }
    public FormItem getFormItem() { return null; }
    public void addObserver(IFormHolderObserver observer) {}

    public String setWindow(String window) throws EcmaScriptException
    {
        // matches tests the whole string, so "main_1" passes while "main-1", "my window" and the
        // empty string fail. A null name raises NullPointerException from matches instead of the
        // script error. On failure the previous name is kept.
        if (!validWindowName(window))
        {
            throw new EcmaScriptException("Window name must be alpha numeric characters " +
                    "and underlines only");
        }
        
        this.window = window;
        
        return this.window;
    }
    public String getWindow() { return window; }
    
    private boolean validWindowName(String window)
    {
        // Only A-Za-z0-9_
        String regEx = "[A-Za-z0-9_]+";
        
        if (window.matches(regEx))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    
}
