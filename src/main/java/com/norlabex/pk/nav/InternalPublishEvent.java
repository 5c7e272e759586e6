package com.norlabex.pk.nav;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;

import java.util.Map;

/**
 * This wrapper class is used to wrap an event that is
 * POST:ed to the Kernel from outside a Java Script thread.
 * The posting of topic events completely substitutes the
 * event recording scheme used for resuming a process from
 * the point it has waited on an event. For this reason 
 * simply use a 'default event translator' will force the 
 * right evaluation algorithm.
 */
public class InternalPublishEvent implements IEvent, IEventTranslator
{
	private final String topicPath;
	private final String eventPath;
	private final Map eventData;
	private IGtEvaluatorClient kernelSession;
	private boolean isRemote;
	private String gtTargetSessionId;
	
	/**
	 * Builds a local event: isRemote stays false and gtTargetSessionId stays null, so
	 * translateEvent posts to the local topic.
	 */
	public InternalPublishEvent(String topicPath, String eventPath, Map eventData, IGtEvaluatorClient kernelSession)
	{
		this.topicPath = topicPath;
		this.eventPath = eventPath;
		this.eventData = eventData;
		this.kernelSession = kernelSession;
	}
	
	/**
	 * For a remote post, gtTargetSessionId selects the target session and is passed through
	 * unchanged.
	 */
	public InternalPublishEvent(String topicPath, String eventPath, Map eventData, IGtEvaluatorClient kernelSession, boolean isRemote, String gtTargetSessionId)
	{
		this(topicPath, eventPath, eventData, kernelSession);
		this.isRemote = isRemote;
		this.gtTargetSessionId = gtTargetSessionId;
	}
	
	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.common.IEvent#getEventTranslator()
	 */
	public IEventTranslator getEventTranslator() {
		return this;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.common.IEvent#isDataModificationEvent()
	 */
	public boolean isDataModificationEvent()
	{
		// no data to required the 'modified data' api for this special event
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.common.IEvent#hasModifiedData()
	 */
	public boolean hasModifiedData()
	{
		// no data to required the 'modified data' api for this special event
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.common.IEventTranslator#translateEvent(com.norlabex.pk.ecmas.common.IEvent)
	 */
	public IEcmascriptEvent translateEvent(IEvent postedEvent) throws EcmaScriptException
	{
		if (isRemote) {
			kernelSession.postRemoteTopicEvent(topicPath, eventPath, eventData, gtTargetSessionId);
		} else {
			kernelSession.postTopicEvent(topicPath, eventPath, eventData);
		}
		// the event is posted directly, no translated event is returned
		return null;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.common.IEventTranslator#getTypeDefinition()
	 */
	public TypeDefinition getTypeDefinition()
	{
		// no need for this translator's TypeDefinition yet
		return null;
	}

	/**
	 * @return Returns the eventData.
	 */
	public Map getEventData()
	{
		return eventData;
	}

	/**
	 * @return Returns the eventPath.
	 */
	public String getEventPath()
	{
		return eventPath;
	}

	/**
	 * @return Returns the topicPath.
	 */
	public String getTopicPath()
	{
		return topicPath;
	}
	
	/*
	 * this class can represent an event that should be posted to a remote Grasp
	 * session. isremote and gtTargetSessionId give the caller of
	 * IGtEvaluatorClient the information that is needs to identify if the
	 * event should target a remote session and if so which one
	 */
	public boolean isRemoteEvent()
	{
		return isRemote;
	}
	
	public String getTargetSessionId()
	{
		return gtTargetSessionId;
	}

	/**
	 * @param kernelSession The kernelSession to set.
	 */
	public void setKernelSession(IGtEvaluatorClient kernelSession)
	{
		this.kernelSession = kernelSession;
	}

	/**
	 * @return Returns the kernelSession.
	 */
	public IGtEvaluatorClient getKernelSession()
	{
		return kernelSession;
	}
}
