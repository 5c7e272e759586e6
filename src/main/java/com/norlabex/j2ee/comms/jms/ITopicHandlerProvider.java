/*
 * Gives access to the topic handler behind a remote grasp source.
 */
package com.norlabex.j2ee.comms.jms;

import com.norlabex.common.comms.IRemoteGraspSource;

public interface ITopicHandlerProvider extends IRemoteGraspSource {
	public IJMSTopicHandler getTopicHandler();
}
