package com.norlabex.common.security.sanitisation;

import com.norlabex.common.bpd.base.DataComponent;
import com.norlabex.common.client.grasp.FORM_LIST_UPDATE_Transportable;
import com.norlabex.common.client.grasp.FORM_LIST_VALUE_Transportable;
import com.norlabex.common.client.grasp.FORM_TEXT_UPDATE_Transportable;
import com.norlabex.common.client.grasp.FORM_TEXT_VALUE_Transportable;
import com.norlabex.common.client.grasp.Transportable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Cleans the text values of form components before they are sent to a web client, so that no
 * script or other active content reaches the page.
 */
public class TransportableSanitiser {

	private final IOwaspHtmlSanitiser sanitiser = new OwaspHtmlSanitiser();

	public void sanitiseTransportableContent(FORM_TEXT_VALUE_Transportable transportable, DataComponent dataComponent) {
		sanitise(transportable);
	}

	public void sanitiseTransportableContent(FORM_TEXT_UPDATE_Transportable transportable, DataComponent dataComponent) {
		sanitise(transportable);
	}

	public void sanitiseTransportableContent(FORM_LIST_VALUE_Transportable[] transportables, DataComponent dataComponent) {
		for (int i = 0; transportables != null && i < transportables.length; i++) {
			sanitise(transportables[i]);
		}
	}

	public void sanitiseTransportableContent(FORM_LIST_UPDATE_Transportable[] transportables, DataComponent dataComponent) {
		for (int i = 0; transportables != null && i < transportables.length; i++) {
			sanitise(transportables[i]);
		}
	}

	/**
	 * Cleans the transportable's text value (its public String field "Value").
	 */
	private void sanitise(Transportable transportable) {
		if (transportable == null) {
			return;
		}
		try {
			Field field = transportable.getClass().getField("Value");
			if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
				String value = (String) field.get(transportable);
				if (value != null) {
					field.set(transportable, sanitiser.cleanHtmlValue(value));
				}
			}
		} catch (NoSuchFieldException e) {
			// no text value to clean
		} catch (IllegalAccessException e) {
			// public fields only
		}
	}
}
