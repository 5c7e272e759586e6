/*
 * Script-side object that carries a TopicScope definition plus a small runtime record holding a
 * logical URL and a key. Its string form is that record joined as url_key. It also keeps an
 * instance number whose decimal text is cached on first request and cleared by setInstanceNumber
 * when the number changes. Freezing is refused through ExceptionService.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.TopicScope;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

/**
 * The prototype from which each instance of TopicScopePrototype
 * descends from. 
 */
public class TopicScopePrototype extends ESObject
{
    private static final long serialVersionUID = -1283168938277946129L;

    private TopicScope topicScope;
    private final TopicScopeRuntime topicScopeRuntime;
    /**
     * Starts at -1, so getInstanceNumberAsString returns "-1" until a number is set.
     */
    private int instanceNumber = -1;
    private String instanceNumberAsString = null;

    public static class TopicScopeRuntime {

        private String topicScopeLogicalUrl;
        private String topicScopeKey;
        
        public void setTopicScopeLogicalUrl(String topicScopeLogicalUrl) 
        {
            this.topicScopeLogicalUrl = topicScopeLogicalUrl;
        }
    
        public String getTopicScopeLogicalUrl() 
        {
            return topicScopeLogicalUrl;
        }
        
        public void setTopicScopeKey(String topicScopeKey) {
            this.topicScopeKey = topicScopeKey;
        }
    
        public String getTopicScopeKey() {
            return topicScopeKey;
        }    
        
        public String toString() {
            // Unset fields print as "null"; for example, url "a/b" with key "7" gives "a/b_7".
            return "" + topicScopeLogicalUrl + "_" + topicScopeKey;
        }         
    }
    
    public TopicScopePrototype() {
        // The no-argument form has no prototype or evaluator, and its topicScope stays null until
        // setTopicScope is called.
        super(null, null);
        topicScopeRuntime = new TopicScopeRuntime();
    }
    
    public TopicScopePrototype(Evaluator evaluator, TopicScope topicScope) 
    {
        super (evaluator.getObjectPrototype(), evaluator);
        this.topicScope = topicScope;
        topicScopeRuntime = new TopicScopeRuntime();
    }
    
    public TopicScopeRuntime getTopicScopeRuntime() 
    {
        return this.topicScopeRuntime;
    }
    
    public void setTopicScope(TopicScope topicScope) 
    {
        this.topicScope = topicScope;
    }

    public TopicScope getTopicScope() 
    {
        return this.topicScope;
    }

    public void setInstanceNumber(int instanceNumber) 
    {
        // Only a changed number clears the cache, so setting the same value again keeps the cached
        // string.
        if (instanceNumber != this.instanceNumber) {
            
            // Force recomputation of instanceNumberAsString.
            instanceNumberAsString = null;
        }
        this.instanceNumber = instanceNumber;
    }


    public String getInstanceNumberAsString() {
        if (instanceNumberAsString == null) {
            instanceNumberAsString = Integer.toString(instanceNumber);
        }
        return instanceNumberAsString;
    }

    public String toString() {

        return topicScopeRuntime.toString();
    }

    /**
     * Always throws, so scripts cannot freeze this object.
     */
    public void freeze() throws TypeError {
        ExceptionService.throwCannotBeFrozen();
    }

}
