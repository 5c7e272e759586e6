/*
 * Test dialler that registers itself with the shared telephony provider singleton when
 * constructed. On register it marks itself logged in, then after two seconds pushes one simulated
 * call through that singleton.
 */
package com.norlabex.interactionManager.init;

import com.norlabex.interactionManager.UnsupportedTestOnlyDiallerTelephonyChannelProvider;

import java.util.Timer;
import java.util.TimerTask;

public class UnsupportedTestOnlyPinnedLineDiallerChannelProvider extends UnsupportedTestOnlyDiallerChannelProvider {
    
    private static final long serialVersionUID = 1L;
    
    public UnsupportedTestOnlyPinnedLineDiallerChannelProvider() {
	UnsupportedTestOnlyDiallerTelephonyChannelProvider.getInstance().setDiallerProvider(this);
    }
    
    @Override
    public void register(LoginParameters loginParams) {
	setLoggedIn(true);
	loggedIn();
	// The timer is a daemon thread, so it does not keep the JVM alive; the finally block cancels
	// it after its single run even if pushing the call throws.
	final Timer timer = new Timer(true);
	timer.schedule(new TimerTask() {
	    @Override
	    public void run() {
		try {
		    simulatePinnedLineStart();
		} finally {
		    timer.cancel();
		}
	    }
	}, 2000);
    }
    
    private void simulatePinnedLineStart() {
	// The inherited callId is incremented before each simulated call is pushed.
	callId++;
	UnsupportedTestOnlyDiallerTelephonyChannelProvider.getInstance().pushCall("01234567890", "00000000001", null);
    }
    
}
