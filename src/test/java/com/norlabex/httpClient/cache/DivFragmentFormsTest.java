/*
 * Passes two batches of descriptors to SessionState and checks the primary window's div fragments
 * after each batch. The first batch shows a base form and then two forms in divs. The second shows
 * a new form in an occupied div and takes down one of the earlier forms.
 */
package com.norlabex.httpClient.cache;

import static org.junit.Assert.assertEquals;

import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.FORM_HEAD_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A form a div shows (command 747) is a div fragment of its window's page until it is taken down,
 * and a later form shown in the same div replaces it.
 */
public class DivFragmentFormsTest
{
	/**
	 * Wraps one command in a descriptor of code 14; for command 747, charArg carries the div name.
	 */
	private static SendCommandDescriptor command(int id, int arg, String charArg)
	{
		COMMAND_Transportable c = new COMMAND_Transportable();
		c.CommandID = id;
		c.CommandArg = arg;
		c.CommandCharArg = charArg;
		return new SendCommandDescriptor(14, new Transportable[] { c });
	}

	/**
	 * Wraps a form head so the form has the title the assertions read back.
	 */
	private static SendCommandDescriptor head(int formID, String title)
	{
		FORM_HEAD_Transportable h = new FORM_HEAD_Transportable();
		h.FormID = formID;
		h.Title = title;
		return new SendCommandDescriptor(43, new Transportable[] { h });
	}

	@Test
	public void formShownInDivIsAFragmentUntilReplacedOrTakenDown()
	{
		SessionState state = new SessionState(null, null);
		List descriptors = new ArrayList();
		descriptors.add(head(1, "Main"));
		descriptors.add(command(300, 1, null));
		descriptors.add(head(2, "News"));
		descriptors.add(command(747, 2, "news"));
		descriptors.add(head(3, "Basket"));
		descriptors.add(command(747, 3, "basket"));
		// After this batch, forms 2 and 3 are fragments in divs news and basket, in that order.
		// Form 1, shown by 300, stays the last displayed form, because the 747 forms after it do
		// not change that.
		state.setCommandDescriptors(descriptors, null);
		assertEquals(2, state.getDivFragmentForms(SessionState.PRIMARY_WINDOW).length);
		assertEquals("News", state.getDivFragmentForms(SessionState.PRIMARY_WINDOW)[0].getTitle());
		assertEquals("Main", state.getLastDisplayedForm(SessionState.PRIMARY_WINDOW).getTitle());

		List next = new ArrayList();
		next.add(head(4, "Offers"));
		next.add(command(747, 4, "news"));
		next.add(command(68, 3, null));
		// Form 4 takes div news from form 2, and command 68 removes form 3: two fragments, minus
		// one replaced, minus one removed, leaves one, Offers.
		state.setCommandDescriptors(next, null);
		assertEquals(1, state.getDivFragmentForms(SessionState.PRIMARY_WINDOW).length);
		assertEquals("Offers", state.getDivFragmentForms(SessionState.PRIMARY_WINDOW)[0].getTitle());
	}
}
