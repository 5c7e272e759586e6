/*
 * Outgoing call whose line is open. Queueing moves it to Queued, and dialling moves it to Dialling
 * with a delivered event. Reaching the network goes directly to Established with an accepted
 * event, skipping Dialling.
 */
package com.norlabex.interactionManager.common.call;

import com.norlabex.interactionManager.InteractionInterface;

public class LineOpen extends AbstractCallState {

        public LineOpen(String channelID) {
            super(channelID);
        }

        @Override
        public void queued(InteractionInterface interaction) {
            setState(new Queued(getChannelID()));
            controller.postInteractionQueuedEvent(getChannelID(),interaction);
        }

        @Override
        public void dialling(InteractionInterface interaction) {
            setState(new Dialling(getChannelID()));
            controller.postInteractionDeliveredEvent(getChannelID(),interaction);
        }

        /**
         * This posts the same accepted event that Dialling posts when the call is established.
         */
        @Override
        public void networkReached(InteractionInterface interaction) {
            setState(new Established(getChannelID()));
            controller.postInteractionAcceptedEvent(getChannelID(),interaction);
        }

        @Override
        public String getStateName() {
            return "LineOpen";
        }
    }
