/*
 * Timer task that cleans up a universal controller after a period with no activity. Each run
 * clears a flag that markAsActive sets; a run that finds the flag still clear cleans up the
 * controller and cancels both the task and its own timer.
 */
package com.norlabex.j2ee.comms.mux;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import java.util.Timer;
import java.util.TimerTask;

public class SessionTimeoutCheck extends TimerTask {

	private static final String MUX_SESSION_ACTIVITY_TIMEOUT="multiSession.inactivityTimeout";
	
	private volatile boolean isActive;
	
	private Timer timer;
	
	private IUniversalController uc;
	
	public SessionTimeoutCheck(IUniversalController uc) {
		isActive = true;
		this.uc = uc;
		
		// The property is in minutes: 30 gives 30*60*1000 = 1800000 ms. Zero means unset and falls
		// back to 30 minutes; a negative value becomes 1 ms, because Timer.schedule rejects a
		// negative delay or a non-positive period.
		int timeoutValue = SystemProperties.getValueAsInt(MUX_SESSION_ACTIVITY_TIMEOUT)*60*1000;
		if(timeoutValue==0){
			ShipsLog.out.asInfo("Session Inactivity timeout not set. Deafult value set: 1800000ms");
			timeoutValue=1800000; // 30 minutes
		}else if(timeoutValue<0){
			ShipsLog.out.asError("Session Inactivity timeout set to negative value ["+timeoutValue+"ms]. Session timeout set to: 1ms");
			timeoutValue=1;
		}
		
		// Each check runs on a timer of its own, one period apart, so clean-up happens one to two
		// periods after the last markAsActive; with 30 minutes that is 30 to 60 minutes.
		Timer t = new Timer();
		timer = t;
		t.schedule(this, timeoutValue, timeoutValue);

	}
	
	public void run() {

		ShipsLog.out.asDebug("MSTC27: Checking session activity.");
    	if(!isActive){
    		ShipsLog.out.asWarning("MSTC29: Attempting MonitoredUniversalController cleanup due to lack of activity for session ["+uc.getSessionID()+"]");
    		uc.cleanUp();
    		cancel();
    		timer.cancel();
    	} else {
    		isActive = false;
    	}
    }	
	
	public void markAsActive(){
		isActive=true;
	}

}
