/*
 * Exposes a radio button group to scripts, with each radio label reachable as a read-only property
 * of the group. A control setting on the group is sent to the client once per label, addressed as
 * "group.label", and recorded in the attributes. A label property lookup yields a
 * GTRadioLabelControl that is created on first access and cached by label index, so repeated reads
 * return the same object.
 */
package com.norlabex.pk.ecmas.extensions.formControls;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.RadioButtonGroup;
import com.norlabex.common.bpd.base.RadioLabel;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.pk.ecmas.extensions.AbstractProperty;
import com.norlabex.pk.ecmas.extensions.FormPrototype;
import com.norlabex.pk.ecmas.extensions.GTFormControl;
import com.norlabex.pk.ecmas.extensions.ReadOnlyProperty;

/**
 * Control for a radio button group; exposes each of its radio labels as a property.
 */
public class GTRadioButtonGroupControl extends GTFormControl {

	private static final long serialVersionUID = -8733295672455638747L;

    private final RadioButtonGroup rbg;
    /**
     * One slot per label, filled lazily by getRadioLabelControl. The size is fixed from the label
     * count at construction.
     */
    private final GTRadioLabelControl[] radioLabelControls;

    /**
     * Creates a new GTRadioButtonGroupControl class.
     */
    public GTRadioButtonGroupControl(FormPrototype fPrototype, int componentId) {
        super(fPrototype, componentId);
        rbg = (RadioButtonGroup)fPrototype.getFormItem(componentId);
        radioLabelControls = new GTRadioLabelControl[rbg.getNumberRadioLabels()];
    }

    /**
     * Sends the control setting to every radio label of the group.
     */
    @Override
    public void sendControl(String propertyName, String value) throws EcmaScriptException {
    	try {
	        // The label name is qualified with the group name, so each label receives the setting
	        // on its own. If a send fails, the labels after it are skipped and the error is
	        // wrapped.
	        for (int i=0; i<rbg.getNumberRadioLabels(); i++) {
		    	RadioLabel rl = rbg.getRadioLabel(i);
		    	String componentName = rbg.getName() + "." + rl.getName();
		        client.sendAttributeControlSetting(componentName, getFormId(), propertyName, value);
		        // The same key and value are stored on each pass, so the attributes hold a single
		        // entry.
		        attributes.put(propertyName, value);
	        }
        } catch (ClientCommunicationException cce) {
            throw new EcmaScriptException("Client Session send when sending Control_Setting", cce);
        }
        super.setAttribute(propertyName, value);
    }

    @Override
    protected AbstractProperty findInstanceProperty(String name, int hash) throws EcmaScriptException {
        for (int i=0; i<rbg.getNumberRadioLabels(); i++) {
            RadioLabel rl = rbg.getRadioLabel(i);
            // Checks the hash first, then the exact name. The first matching label wins.
            if (rl.getNameHash() == hash && rl.getName().equals(name)) {
                // create proxy field within controller
            	final GTRadioLabelControl radioLabelControl = getRadioLabelControl(i);
                // The property reads through to the cached label control, so scripts always see
                // the same instance.
                return new ReadOnlyProperty(name) {
	                @Override
	                public ESValue getValue() throws EcmaScriptException {
	                	return radioLabelControl;
	                }
                };
                
            }
        }
        // Names that match no label fall back to the superclass lookup.
        return super.findInstanceProperty(name, hash);
    }

    /**
     * Returns the radio label control at the given index, creating it on first use.
     */
    private GTRadioLabelControl getRadioLabelControl(int i) {
    	// Created only on first request. The label control uses the group's component id but the
    	// qualified "group.label" name.
    	if (radioLabelControls[i] == null) {
	    	RadioLabel rl = rbg.getRadioLabel(i);
	    	String componentName = rbg.getName() + "." + rl.getName();
	        radioLabelControls[i] = new GTRadioLabelControl(componentName, formPrototype, componentId);
    	}
        return radioLabelControls[i];
    }

}
