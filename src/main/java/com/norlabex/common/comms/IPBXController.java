/*
 * Each call posts one kind of PBX call event, naming the call and the phones in it by role; none
 * declares a checked exception, so callers handle no failure here.
 */
package com.norlabex.common.comms;

import com.norlabex.common.routing.GTPhone;
import com.norlabex.common.routing.GTPhoneCall;

/**
 * Hands PBX events to a session's process engine.
 */
public interface IPBXController
{
	void postHeldEvent(GTPhoneCall call, GTPhone heldPhone, GTPhone holdingPhone);

	void postServiceInitiatedEvent(GTPhoneCall call, GTPhone originatingPhone, GTPhone destinationPhone);

	void postEstablishedEvent(GTPhoneCall call, GTPhone originatingPhone, GTPhone answeringPhone);

	void postCallClearedEvent(GTPhoneCall call, GTPhone clearedPhone);

	void postRetrievedEvent(GTPhoneCall call, GTPhone retrievedPhone, GTPhone retrievingPhone);

	void postFailedEvent(GTPhoneCall call, GTPhone failedPhone, GTPhone answeredPhone);
}
