/*
 * Abstract test base that supplies two test doubles. DummyForm is a do-nothing form that also acts
 * as its own event translator. MockKernelSession records events in a list instead of handling
 * them, so tests can read back what was delivered and in what order.
 */
package com.norlabex.pk.comms;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.channel.grasp.ImageDescriptor;
import com.norlabex.common.systemProperties.SystemPropertiesTestCase;
import com.norlabex.common.util.StyleManager;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IClientFormType;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.nav.KernelSession;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * There mostly for cut/paste testing of client session.
 * </p>
 *
 */
public abstract class ClientSessionTestCase extends SystemPropertiesTestCase
{
	/**
	 * @param testName The name of the test.
	 */
	public ClientSessionTestCase(String testName)
	{
		super(testName);
	}

	/**
	 * Every getter returns null, 0 or false, and every setter discards its value.
	 * FormInstancePool.addForm therefore always rejects it, because form ID 0 is not above the
	 * initial minFormId of 0 and the form is not cacheable.
	 */
	protected static class DummyForm implements IEventTranslator,IClientFormInstance
	{
		public DummyForm()
		{
		}
		
		@Override
		public IEcmascriptEvent translateEvent(IEvent postedEvent) throws EcmaScriptException
		{
			return null;
		}

		@Override
		public TypeDefinition getTypeDefinition()
		{
			return null;
		}

		/**
		 * Returns itself, so code that translates through the kernel instance reaches
		 * translateEvent, which yields null.
		 */
		@Override
		public IEventTranslator getKernelInstance()
		{
			return this;
		}
		
		@Override
		public void setKernelInstance(IEventTranslator kernelInstance)
		{
			// Do nothing
		}

		@Override
		public IClientFormType getType()
		{
			return null;
		}

		@Override
		public int getFormID()
		{
			return 0;
		}

		@Override
		public void setFrame(String frame)
		{
		
		}

		@Override
		public String getFrame()
		{
			return null;
		}

		@Override
		public int getLocaleId()
		{
			return 0;
		}

		@Override
		public void setFormCacheable(boolean cachable)
		{
			
		}

		@Override
		public boolean getFormCacheable()
		{
			return false;
		}

		@Override
		public StyleManager getStyleManager(int localeId)
		{
			return null;
		}

		@Override
		public ImageDescriptor getImageDescriptor(int index, int offset, String desiredStyle)
		{
			return null;
		}

		@Override
		public void setImageDescriptor(
			int index,
			int offset,
			String desiredStyle,
			ImageDescriptor desc)
		{
			
		}
	}

	protected static class MockKernelSession extends KernelSession
	{
		private static final long serialVersionUID = 1L;
		
		/**
		 * Keeps events in arrival order and is never cleared, so it grows for the life of the
		 * session.
		 */
		private final List handledEvents = new ArrayList();
	
		public MockKernelSession()
		{
		}

		@Override
		public void handleEvents(List<IEvent> events)
		{
			// Sends each event through handleEvent, so a batch is recorded in list order exactly
			// as single calls would be.
			for (IEvent ev : events)
			{
				handleEvent(ev);
			}
		}

		@Override
		public void handleEvent(IEvent ev)
		{
			handledEvents.add(ev);
		}
		
		public List getHandledEvents()
		{
			// Returns the live list rather than a copy, so events handled later also show up in a
			// list obtained earlier.
			return handledEvents;
		}

		/**
		 * Ignores the client, so this session never has a client interface attached.
		 */
		@Override
		public void setClientInterface(IClient forClient)
		{
			
		}
	}
}
