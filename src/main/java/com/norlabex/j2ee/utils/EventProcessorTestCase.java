/*
 * Base class for jMock tests of event processors. It offers a constraint that checks the transport
 * codes in a list of SendCommandDescriptors, plus helpers that build and inspect such lists.
 */
package com.norlabex.j2ee.utils;

import com.norlabex.common.client.grasp.STR_RESPONSE_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.event.IEventResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jmock.cglib.MockObjectTestCase;
import org.jmock.core.Constraint;

public abstract class EventProcessorTestCase extends MockObjectTestCase
{
	public static final class ListContainsTransportable implements Constraint
	{
		private final Transportable m_transportable;

		public ListContainsTransportable( Transportable transportable )
		{
			m_transportable = transportable;
		}

		/**
		 * True only for a List in which every element is a SendCommandDescriptor with the given
		 * code. An empty list passes, a non-list fails, and any other element type throws
		 * ClassCastException.
		 */
		@Override
		public boolean eval( Object arg0 )
		{
			if( arg0 instanceof List )
			{
				final List list = (List) arg0;
				for( Iterator listIterator = list.iterator(); listIterator.hasNext(); )
				{
					final SendCommandDescriptor descriptor = (SendCommandDescriptor) listIterator.next();
					if( descriptor.getTransportCode().intValue() != m_transportable.code() )
					{
						return false;
					}
				}
				return true;
			}
			return false;
		}

		@Override
		public StringBuffer describeTo( StringBuffer arg0 )
		{
			return null;
		}
	}

	protected void checkResponse( IEventResponse processEvent )
	{
		// Only the first descriptor is checked, and an empty list makes get(0) throw.
		final List returnedDescriptors = (List) processEvent.getReturnValue();
		final SendCommandDescriptor descriptor = (SendCommandDescriptor) returnedDescriptors.get( 0 );
		assertEquals( 71, descriptor.getTransportCode().intValue() );
	}

	/**
	 * Builds a one-element list holding a descriptor for a STR_RESPONSE_Transportable.
	 */
	protected List setupResponse()
	{
		final ArrayList ejbReturnedDescriptors = new ArrayList();
		final Transportable strResponseTransportable = new STR_RESPONSE_Transportable();
		final SendCommandDescriptor returnedDescriptor = new SendCommandDescriptor( strResponseTransportable );
		ejbReturnedDescriptors.add( returnedDescriptor );
		return ejbReturnedDescriptors;
	}
}
