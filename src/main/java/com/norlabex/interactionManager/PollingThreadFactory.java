/*
 * Builds the polling thread for an interaction manager. When the system property
 * interactionManager.pollingThread.classname is set and non-empty, that class is loaded by
 * reflection; otherwise the default PollingThread is used. The factory does not start the thread
 * it returns.
 */
package com.norlabex.interactionManager;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.systemProperties.SystemProperties;

import java.lang.reflect.Constructor;

public class PollingThreadFactory {
    
    private static String POLLING_THREAD = "PollingThreadInstanciationError";
    
    
    public static IPollingThread createPollingThread(InteractionManager interactionManager, GtEvaluator evaluator, LoginParameters loginParams) { 
        
        IPollingThread pollingThread = null;
        String pollingThreadClassName = SystemProperties.getInstance().getValue("interactionManager.pollingThread.classname");
        ShipsLog.out.asDebug("PollingThread : Attempting to create a PollingThread instance with name : " + pollingThreadClassName);
        if(pollingThreadClassName != null && !pollingThreadClassName.equals("")){
            try {
                Class pollingThreadClass = Class.forName(pollingThreadClassName);
                // The named class needs a public constructor taking exactly these three types and
                // must implement IPollingThread, or the cast below fails.
                Constructor pollingThreadConstructor = pollingThreadClass.getConstructor(new Class[] {InteractionManager.class,GtEvaluator.class, LoginParameters.class});
                pollingThread = (IPollingThread)pollingThreadConstructor.newInstance(new Object[]{interactionManager, evaluator, loginParams});
            }
            catch (Exception e) {
                // Any failure in loading, construction or the cast goes to the handler under the
                // POLLING_THREAD key, and null is returned with no fallback to the default.
                ExceptionHandler.handleException(e, e.getMessage(), POLLING_THREAD, evaluator);              
            }            
        }else{
            pollingThread = new PollingThread(interactionManager, evaluator, loginParams);
        }                
        return pollingThread;
    }

}
