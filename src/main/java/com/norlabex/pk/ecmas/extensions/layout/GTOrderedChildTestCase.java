/*
 * Shared tests that subclasses run against a layout wrapper and its underlying layout object,
 * checking that addProperty stores one name/value pair and returns the same wrapper.
 */
package com.norlabex.pk.ecmas.extensions.layout;

import com.norlabex.common.bpd.base.LayoutPane;
import com.norlabex.common.bpd.base.OrderedLayoutChild;
import com.norlabex.common.bpd.interfaces.INameValuePair;

import junit.framework.TestCase;

public abstract class GTOrderedChildTestCase extends TestCase {
	protected LayoutPane layoutPane;
	protected GTLayoutContainer rootPane;	
	protected abstract GTOrderedLayoutChild getGTLayoutObject();
	protected abstract OrderedLayoutChild getBPDLayoutObject();

	public void testAddingPropertyToLayoutContainerShouldUpdateBPD() throws Exception {
		getGTLayoutObject().addProperty("key", "value");
		// Reads index 0, so the object must start with no pairs.
		INameValuePair nvpair = getBPDLayoutObject().getINvpair(0);
		assertEquals("key", nvpair.getName());
		assertEquals("value", nvpair.getValue());
	}

	public void testAddingPropertyShouldReturnSelf() throws Exception {
		// Needs getGTLayoutObject to return the same instance on every call.
		assertSame(getGTLayoutObject(), getGTLayoutObject().addProperty("key","value"));
	}
}
