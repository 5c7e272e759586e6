/*
 * Base for call statements that change one attribute of controls on a form.
 * setControlAttributeValue first replaces the values of the image attributes PICTURE,
 * DISABLED_IMAGE, ROLLOVER_IMAGE and CLICKED_IMAGE with a resolved URL prefix. It then finds the
 * form through the context's form finder. With a non-empty component name it calls the ECMAScript
 * setAttribute built-in on each matching GTFormControl; with an empty name it marks the client
 * form non-cacheable and sends the setting to the client for the whole form. Script and client
 * communication failures surface as TplException.
 */
package com.norlabex.pk.tpl.functions;

import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.ImageResourceDescriptor;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.extensions.FormPrototype;
import com.norlabex.pk.ecmas.extensions.GTFormControl;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.tpl.ecmas.IFormLocation;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class ControlStatement extends CallStatement {

    public ControlStatement(String functionName) {
        super(functionName);
    }

    protected void setControlAttributeValue(ITplContext context, String formName, String componentName, 
            String attributeName, String unresolvedAttributeValue) throws TplException {
        
        // Only image attributes have their value rewritten; all other values pass through
        // unchanged.
        String attributeValue = unresolvedAttributeValue;
        if (isImageAttribute(attributeName)) {
            attributeValue = resolveImageReference(context, attributeValue);
        }

        // A null result and a lookup that throws both end in the message "Could not locate form X
        // to set control on", so callers cannot tell them apart.
        FormPrototype formPrototype = getFormPrototype(context, formName);

        // Form not found
        if (formPrototype == null)
            throw new TplException("Could not locate form " + formName + " to set control on");
        
        try {
            // An empty component name addresses the form itself instead of any control.
            if (!componentName.equals("")) {
                List components = getMatchingComponents(formPrototype, componentName);
                Iterator it = components.iterator();
                
                while (it.hasNext()) {
                    Object next = it.next();
                    // Entries that are not GTFormControl are skipped; with no matches nothing is
                    // set and no error is raised.
                    if (next instanceof GTFormControl) {
                        GTFormControl control = (GTFormControl) next;
                        setAttributeForControl(control, attributeName, attributeValue, getEvaluator(context));
                    }
                }
            } else
                sendControlSettingForm(formPrototype, attributeName, attributeValue, context);  
        } catch (EcmaScriptException e) {
            // Both failure types are wrapped with the form and component names, e.g. "Could not
            // set attribute on form control Main.Ok", and keep the cause.
            throw createTplException(formName, componentName, e);
        } catch (ClientCommunicationException e) {
            throw createTplException(formName, componentName, e);
        }
    }

    private TplException createTplException(String formName, String componentName,
            Throwable e) {
        return new TplException("Could not set attribute on form control " + formName + "." + componentName, e);
    }

    private void sendControlSettingForm(FormPrototype formPrototype,
            String attributeName, String attributeValue, ITplContext context)
            throws ClientCommunicationException {
        // Caching is switched off on the client form instance before the setting is sent, with an
        // empty string as the first argument and the form's client ID.
        IClient clientInterface = context.getEvaluator().getClientInterface();
        int clientFormID = formPrototype.getClientFormID();
        IClientFormInstance clientFormInstance = formPrototype.getClientFormInstance();
        clientFormInstance.setFormCacheable(false);
        clientInterface.sendAttributeControlSetting("", clientFormID, attributeName, attributeValue);
    }
    
    private Evaluator getEvaluator(ITplContext context) {
        return context.getEvaluator().getEvaluator();
    }

    private void setAttributeForControl(GTFormControl control, String attributeName, String attributeValue,
            Evaluator evaluator) throws EcmaScriptException {        
        // setAttribute gets exactly two string arguments, name then value, and runs with the
        // control itself as the this-object.
        ESValue[] arguments = new ESValue[2];
        arguments[0] = new ESString(attributeName);
        arguments[1] = new ESString(attributeValue);
        control.callInstanceBuiltInMethod(evaluator, control, "setAttribute", GTFormControl.setAttributeHash, arguments);
    }

    private boolean isImageAttribute(String attributeName) {
        // Exact, case-sensitive names, so "picture" is not resolved.
        return attributeName.equals("PICTURE") || attributeName.equals("DISABLED_IMAGE")
                    || attributeName.equals("ROLLOVER_IMAGE") || attributeName.equals("CLICKED_IMAGE");
    }

    

    protected void setControlFromParameters(ITplContext context, String attributeName, String attributeValue) throws TplException {
        // Parameter 0 names the form and parameter 1 the component; an empty parameter 1 sends the
        // setting to the whole form.
        setControlAttributeValue(context, getParamAsString(context, 0), getParamAsString(context, 1), attributeName, attributeValue);
    }

    
    /**
     * Finds the controls on a form whose item name is the given component name,
     * or the component name followed by "_" and digits.
     * @param form A form object
     * @param componentName The name of the component to be found
     * @return a list of the matching form controls
     * @throws EcmaScriptException
     */
    private List getMatchingComponents(FormPrototype form, String componentName) 
        throws EcmaScriptException {
        // Example for "Ok": items "Ok", "Ok_1", "Ok_12" and "Ok_" match, while "Ok1" and "Ok_a" do
        // not; matches keep item order.
        List components = new LinkedList();
        if (form != null) {
            FormItem[] items = form.getForm().getItems();
            Pattern pattern = Pattern.compile(componentName+"_" + "[0-9]*");
            for (int i = 0; i < items.length; i++) {
                String name = items[i].getName();
                if (name.equals(componentName) || pattern.matcher(name).matches()) {
                    // Relies on form control i corresponding to item i.
                    components.add(form.getFormControl(i));
                }
            }
        }
        return components;
    }
    
    private FormPrototype getFormPrototype(ITplContext context, String formName)
            throws TplException {
        FormPrototype formPrototype = null;
        try {
            IFormLocation location = context.getFormFinder().findForm(formName, context);
            if (location != null) {
                // Unwraps the location to the FormPrototype held by its form instance.
                formPrototype = location.getFormInstance().getFormInstance();
            }  
        } catch (EcmaScriptException e) {
            throw new TplException("Could not locate form " + formName + " to set control on");
        }
        return formPrototype;
    }

    /**
     * @param context
     * @param imageName The name of the image to be found
     * @return the image's binary URL up to its last '/', or the image name if it cannot be resolved
     */
    protected String resolveImageReference(ITplContext context, String imageName) {
        // FIXME: This is a cast to a specific evaluator class
        GtEvaluator eval = (GtEvaluator) context.getEvaluator();

        // Without a current process there is no definition to search, so the name is returned
        // unchanged.
        if (context.getCurrentProcess() == null) {
            return imageName;
        }
        
        // Lookup is scoped to the current process definition, and an unknown name also falls back
        // to the raw name.
        TypeDefinition type = eval.lookupObject(imageName, context.getCurrentProcess().getProcessDefinition());
        if (type == null) {
            return imageName;
        }
        
        // Should definitely be an image resource descriptor
        ImageResourceDescriptor image = (ImageResourceDescriptor)type;
        // Strip the last path segment from the URL
        String url = image.getBinaryURL().getValue();
        // Example: a binary URL of "res/img/logo.gif" yields "res/img".
        return url.substring(0, url.lastIndexOf('/'));
    }
}
