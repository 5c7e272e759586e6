package com.norlabex.pk.ecmas.extensions.formControls;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.pk.ecmas.extensions.FormPrototype;
import com.norlabex.pk.ecmas.extensions.GTFormControl;

/**
 * Control for a single radio label within a radio button group.
 */
public class GTRadioLabelControl extends GTFormControl {

	private static final long serialVersionUID = -1903784425552819856L;


	/**
     * Creates a new GTRadioLabelControl class for the named label of the given group component.
     */
    public GTRadioLabelControl(String componentName, FormPrototype formPrototype, int groupComponentID) {
        // Shares the group's component id. The label itself is identified only by componentName.
        super(formPrototype, groupComponentID);
        // Overrides the name set by the superclass with the qualified label name.
        this.componentName = componentName;
    }

    @Override
    public void sendControl(String propertyName, String value) throws EcmaScriptException {
    	try {
            // The attribute is recorded only after the send succeeds. On failure the cause is
            // wrapped and setAttribute is skipped.
            client.sendAttributeControlSetting(componentName, getFormId(), propertyName, value);
            attributes.put(propertyName, value);
        } catch (ClientCommunicationException cce) {
            throw new EcmaScriptException("Client Session send when sending Control_Setting", cce);
        }
        super.setAttribute(propertyName, value);
    }
}
