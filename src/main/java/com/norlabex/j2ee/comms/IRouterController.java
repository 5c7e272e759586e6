/*
 * Extends IController with methods that post router session events, mostly keyed by a session ID,
 * and gives access to the IUniversalController.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.pk.ecmas.extensions.routing.GTRouterInvite;

public interface IRouterController extends IController {
    void postByeEvent(final String sessionID);

    /**
     * Takes only the numeric response, with no session ID.
     */
    void postInviteErrorEvent(final int reponseNumber);

    void postInviteEvent(final String notificationID,
                         final GTRouterInvite inviteConfiguration);

    void postInviteSucceededEvent(final String sessionID);

    void postReferEvent(final String sessionID);

    void postUpdateRegistrationEvent();

    IUniversalController getUniversalController();
}
