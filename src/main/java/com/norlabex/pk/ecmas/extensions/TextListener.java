/*
 * Receives JMS messages and logs each text body at debug level; read failures are logged too.
 */
package com.norlabex.pk.ecmas.extensions;

import com.norlabex.common.util.logging.ShipsLog;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

public class TextListener implements MessageListener {
    
	public TextListener() {}

    public void onMessage(Message message) {

	// Non-text messages fail this cast, outside the try.
	TextMessage msg = (TextMessage) message;

	try {
	  ShipsLog.out.asDebug("Reading message: " + msg.getText());
	} catch (JMSException e) {
	  ShipsLog.out.asDebug("Exception in onMessage(): " + e.toString());
	}

    }
}
