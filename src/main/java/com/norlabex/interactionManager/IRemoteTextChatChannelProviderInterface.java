package com.norlabex.interactionManager;

import com.norlabex.common.comms.IRemoteInterface;

/**
 * An interface that allows remote systems such as the GUI that runs on a
 * remote PC to remotely control the behaviour of the TextChatChannelProvider
 * and instantiate interactions in the text chat module.
 */
public interface IRemoteTextChatChannelProviderInterface
    extends IRemoteInterface, ITextChatChannelProviderInterface
{




}
