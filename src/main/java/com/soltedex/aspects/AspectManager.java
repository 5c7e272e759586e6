package com.soltedex.aspects;

import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.systemProperties.SystemProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.ReferenceMap;

/**
 * Registry and manager for aspects. There is a default instance configured
 * from the systemProperties found by  {@link #defaultAspectManager}.
 *
 */
public class AspectManager {

    /**
     * This is the data structure where the aspects contained for our system.
     */
    private final Map<String, ArrayList<AspectInfo>> config;

    /**
     * This is a cache, which will avoid recomputing the path regex
     * computed every time a static procedure is invoked. This cache
     * contains the list of applicable aspects for single procedure path and
     * is accessed via regex match over all the aspects associated
     * with this <code>config</code>, making it an expensive operation.
     * 
     * This optimization is thread safe as this is been access only when 
     * this <code>procedureAspectMap</code> is locked via synchronized.
     */
    private ReferenceMap procedureAspectMap = new ReferenceMap();

    /**
     * Holds the list being built for the current thread. The remove() at the end of getAspects
     * makes the next call start from a fresh list, so a list stored in the cache is never filled
     * again.
     */
    private static final ThreadLocal<AspectList> nextList = new ThreadLocal<AspectList> (){
        protected AspectList initialValue() {
            return new AspectList();
         };
    };

    /**
     * Read once when the class is initialised, so later changes to the property are not seen.
     */
    public static final boolean  aspectsEnabled = SystemProperties.getInstance().getValueAsBoolean("Kernel.aspects.enabled");
    
    /**
     * Built during class initialisation from the file named in the properties. If the file cannot
     * be read, the manager starts with no aspects.
     */
    public static final AspectManager defaultAspectManager = new AspectManager(loadDefaultAspectConfiguration());

    private final List<IAspectManagerListener> listeners = new ArrayList<IAspectManagerListener>();

    /**
     * Loads the configuration from the systemProperties.
     * 
     * @return configuration for aspects
     */
    private static AspectConfig loadDefaultAspectConfiguration() {
        String filePath = SystemProperties.getInstance().getValue("Kernel.aspects.configLocation");
        
        ConfigFileReader reader = new ConfigFileReader(filePath);

        List<String> contents = reader.getContents(); 
        
        return new AspectConfig(contents);
    }
    
    /**
     * Constructor for AspectManager, AspectConfig is prepopulated
     * 
     * @param aspectConfig populates a configuration for the aspects
     * used by the server.
     */
    AspectManager(AspectConfig aspectConfig) {
        // Keeps the map owned by the AspectConfig itself, without a copy. Every access below locks
        // on this map.
        this.config = aspectConfig.getConfig();
    }
    
    /**
     * @return how many procedure patterns have been registered to this
     * instance.
     */
    public int size(){
        synchronized (config) {
            return config.size();
        }
    }
    
    /**
     * The listener list is guarded by this manager's own monitor, not by the config lock.
     */
    public synchronized void addListener(IAspectManagerListener listener){
        listeners.add(listener);
    }

    public synchronized void removeListener(IAspectManagerListener listener){
        listeners.remove(listener);
    }

    private synchronized List<IAspectManagerListener> listenerSnapshot(){
        return new ArrayList<IAspectManagerListener>(listeners);
    }

    public void clearProcedureAspectCache(){
        synchronized (procedureAspectMap) {
            procedureAspectMap.clear();
        }
    }
    
    
    /**
     * Helper method to call {@link #getAspects(String)}. This method
     * converts the packagePath and procedureName into a string.
     * 
     * @param packagePath for the procedure
     * @param procedureName for the procedure
     * 
     * @return a list of aspects for the corresponding procedure path
     */
    public AspectList getAspects(String packagePath, String procedureName) {
        return getAspects(packagePath + "." + procedureName);
    }

    
    /**
     * Retrieves all the aspects that match the procedure path in
     * <code>procedurePath</code>.
     * 
     * @param procedurePath repository procedure path e.g. "SMT.someHeader.create"
     * @return list of aspects for procedurePath or null if none found
     */
    public AspectList getAspects(String procedurePath) {    
        // Only non-empty results are cached. A path with no aspects rescans the whole config on
        // every call.
        synchronized (procedureAspectMap) {
            if(procedureAspectMap.containsKey(procedurePath)){
                return (AspectList) procedureAspectMap.get(procedurePath);
            }
        }
        
        AspectList aspects = nextList.get();
        // Counts the exact matches placed at the front. Order between different patterns follows
        // HashMap iteration, not file order.
        int idx = 0;
        
        synchronized (config) {
            Collection<ArrayList<AspectInfo>> allAspects = config.values();
            for (ArrayList<AspectInfo> a : allAspects) {                
                for (AspectInfo aspectInfo : a) {
                    // exact matches go first, in declaration order
                    if(aspectInfo.getProcedurePattern().equals(procedurePath)){
                        // Instances created here are reused by every later lookup of this path
                        // until the cache is cleared.
                        aspects.insert(idx++,aspectInfo.getAspect());
                    }else if (aspectInfo.isMatch(procedurePath)) {
                        aspects.add(aspectInfo.getAspect());
                    }
                }
            }
        
            // Callers get null, not an empty list, when nothing matches.
            if (aspects.size() == 0) {
                aspects = null;
            } else {
                synchronized (procedureAspectMap) {
                    procedureAspectMap.put(procedurePath, aspects);
                }
            }
        }

        nextList.remove();
        
        return aspects;
    }

    /**
     * Adds an aspect to the registered aspects for its procedure pattern
     * and notifies the listeners.
     * 
     * @param aspect
     */
    public void addAspect(AspectInfo aspect) {
        
        String procedurePattern = aspect.getProcedurePattern();

        ArrayList<AspectInfo> aspects;
        
        synchronized (config) {
            aspects = config.get(procedurePattern);
            if (null == aspects) {
                aspects = new ArrayList<AspectInfo>();
                config.put(procedurePattern, aspects);
            }
            aspects.add(aspect);
            // Cleared after registration, under the config lock, so no cached list goes on
            // missing the new aspect.
            clearProcedureAspectCache();
        }
        
        // Listeners are notified after the aspect has been registered.
        for (IAspectManagerListener listener : listenerSnapshot()) {
            listener.onAspectAdded(aspect);
        }
    }

    /**
     * Adds an aspect to the registered aspects.
     * 
     * @param procedurePattern
     * @param className
     * @param parameters
     */
    public void addAspect(String procedurePattern, String className, String parameters) {
        addAspect(new AspectInfo(procedurePattern,className, parameters));
    }

    /**
     * Removes an aspect for the specified procedure repository url.
     * 
     * @param aspect
     */
    public void removeAspect(AspectInfo aspect) {
        String procedurePattern = aspect.getProcedurePattern();

        synchronized (config) {
            // Cleared under the config lock, so no lookup caches a list holding the removed aspect.
            clearProcedureAspectCache();
            ArrayList<AspectInfo> aspects = config.get(procedurePattern);
            
            if (null != aspects) {
                // Only the first equal entry is removed, and listeners hear about that one alone.
                for (Iterator<AspectInfo> iterator = aspects.iterator(); iterator.hasNext();) {
                    AspectInfo next = iterator.next();
                    if (!next.equals(aspect)){
                        continue;
                    }
                    
                    iterator.remove();

                    for (IAspectManagerListener listener : listenerSnapshot()) {
                        listener.onAspectRemoved(next);
                    }
                    
                    break;
                }
                
                // Dropping the empty key keeps size() counting only patterns that still have
                // aspects.
                if (0 == aspects.size()) {
                    config.remove(procedurePattern);
                }
            }
        }

    
    }    
    

    /**
     * Removes an aspect for the specified procedure repository url.
     * 
     * @param procedurePattern
     * @param className
     * @param parameters
     */
    public void removeAspect(String procedurePattern, String className, String parameters) {
        // Builds a throwaway AspectInfo (with its compiled pattern) only so it can be compared
        // through equals.
        removeAspect(new AspectInfo(procedurePattern, className, parameters));
    }

    
    /**
     * Will remove all the aspects and procedures associated
     * with this aspectManager
     * 
     */
    public void removeAllAspects(){
        // Listeners hear about each aspect while it is still present, before the map is cleared.
        synchronized (config) {
            clearProcedureAspectCache();
            Collection<ArrayList<AspectInfo>> allConfigValues = config.values();
            for (ArrayList<AspectInfo> singleConfigList : allConfigValues) {
                for (AspectInfo singleAspect : singleConfigList) {
                    for (IAspectManagerListener listener : listenerSnapshot()) {
                        listener.onAspectRemoved(singleAspect);
                    }
                }
            }

            config.clear();
        }
    }
  
    
    /**
     * Clears the procedure aspect cache and enables aspects for the given session.
     * 
     * @param session
     */
    public void enableAspectsForSession(IKernelSession session){
        // The next lookup then rebuilds its lists from the config.
        clearProcedureAspectCache();
        session.setAspectsEnabled(true);
    }
    
    /**
     * Clears the procedure aspect cache and disables aspects for the given session.
     * 
     * @param session
     */
    public void disableAspectsForSession(IKernelSession session){
        clearProcedureAspectCache();
        session.setAspectsEnabled(false);
    }

    /**
     * Clears the procedure aspect cache and notifies the listeners
     * that aspects are enabled.
     */
    public void enableAllSessions() {
        clearProcedureAspectCache();
        
        for (IAspectManagerListener listener : listenerSnapshot()) {
            listener.onAspectsEnabled();
        }
    }

    /**
     * Clears the procedure aspect cache and notifies the listeners
     * that aspects are disabled.
     */
    public void disableAllSessions() {
        clearProcedureAspectCache();
        
        for (IAspectManagerListener listener : listenerSnapshot()) {
            listener.onAspectsDisabled();
        }
    }

}
