/*
 * Holds one process to run: its URL, the child reference ID sent back with the result event, and
 * its parameter map. The map is wrapped read-only at construction, and equality and hashing use
 * all three fields with null-safe comparisons.
 */
package com.norlabex.j2ee.comms.asyncManager;

import FESI.Data.ESValue;

import java.util.Collections;
import java.util.Map;

public class Process {
    
    private final String processUrl;
    private final String childRefId;
    private final Map<String, ESValue> paramsMap;
    
    public Process(String processUrl, String childRefId, Map<String, ESValue> paramsMap) {
        this.processUrl = processUrl;
        this.childRefId = childRefId;
        // unmodifiableMap wraps rather than copies, so later changes to the caller's map still
        // show through, and a null map throws NullPointerException here.
        this.paramsMap = Collections.unmodifiableMap(paramsMap);
    }
    
    public String getProcessUrl() {
        return processUrl;
    }
    
    public String getChildRefId() {
        return childRefId;
    }
    
    public Map<String, ESValue> getParamsMap() {
        return paramsMap;
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Process{");
        sb.append("processUrl='").append(processUrl).append('\'');
        sb.append(", childRefId='").append(childRefId).append('\'');
        sb.append(", paramsMap=").append(paramsMap);
        sb.append('}');
        return sb.toString();
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        
        Process process = (Process) o;
        
        // Each field is compared with null-safe equals; the map comparison goes by entries, not by
        // identity.
        if (childRefId != null ? !childRefId.equals(process.childRefId) : process.childRefId != null) {
            return false;
        }
        if (paramsMap != null ? !paramsMap.equals(process.paramsMap) : process.paramsMap != null) {
            return false;
        }
        if (processUrl != null ? !processUrl.equals(process.processUrl) : process.processUrl != null) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, with multiplier 31, so equal
        // processes share a hash code.
        int result = processUrl != null ? processUrl.hashCode() : 0;
        result = 31 * result + (childRefId != null ? childRefId.hashCode() : 0);
        result = 31 * result + (paramsMap != null ? paramsMap.hashCode() : 0);
        return result;
    }
}
