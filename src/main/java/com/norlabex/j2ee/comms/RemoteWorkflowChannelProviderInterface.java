package com.norlabex.j2ee.comms;

import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.IRemoteWorkflowChannelProviderInterface;

/**
 * Just to extend Remote and WorkflowChannelProviderInterface; make it a Remote
 * Object--> so it can be used from within a modem driver interface
 */
public class RemoteWorkflowChannelProviderInterface extends
		WorkflowChannelProviderInterface implements
		IRemoteWorkflowChannelProviderInterface {

	private static final long serialVersionUID = 1403203480771956165L;

	/**
	 * Creates a RMI-IIOP scope mapped interface
	 * 
	 * @param controller
	 *            the IChannelProviderController for this interface.
	 * @param implementingClass
	 *            the interacting IChannelProviderInterface implementing class.
	 * @param workType
	 *            The WorkType this channel is designed for
	 */
	public RemoteWorkflowChannelProviderInterface(
			IChannelProviderController controller, String implementingClass,
			String workType) {
		// Forwards all three arguments, including workType, unchanged to
		// WorkflowChannelProviderInterface; this class adds no behaviour of its own.
		super(controller, implementingClass, workType);
	}

}
