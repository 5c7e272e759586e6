/*
 * Asks a client a yes/no question and blocks until it answers or the wait ends. askClient sends
 * the texts and background/foreground values through sendAffirmation, calls update, and then hands
 * itself to handleNextEvent together with the timeout. handleNextEvent calls back into
 * handleEvent, which stores the answer in m_result; askClient returns that field. As a result, an
 * unanswered question yields false on first use.
 */
package com.norlabex.pk.runtime;

import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.j2ee.comms.event.NextEventTimeoutException;
import com.norlabex.pk.ecmas.common.IAffirmationResponseEvent;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventHandler;

/**
 * This class is used for asking the client for an immediate response.
 */
public class Question implements IEventHandler
{
    private final String m_text;
    private final String m_question;
    private final String m_background;
    private final String m_foreground;
    /**
     * The pos_ and neg_ groups each hold a text, a background and a foreground, passed to
     * sendAffirmation in that order.
     */
    private final String m_pos_text;
    private final String m_pos_background;
    private final String m_pos_foreground;
    private final String m_neg_text;
    private final String m_neg_background;
    private final String m_neg_foreground;
    /**
     * Set only in handleEvent and never reset, so if the instance is reused and a later question
     * times out, askClient returns the earlier answer.
     */
    private boolean m_result = false;
    /**
     * Passed unchanged to handleNextEvent; this class does not convert its unit.
     */
    private final long m_timeout;
    
    public Question( String text,
                     String question, 
                     String background,
                     String foreground,
                     String pos_text,
                     String pos_background,
                     String pos_foreground,
                     String neg_text,
                     String neg_background,
                     String neg_foreground,
                     long timeout )
    {
        m_text = text;
        m_question = question;
        m_background = background;
        m_foreground = foreground;
        m_pos_text = pos_text;
        m_pos_background = pos_background;
        m_pos_foreground = pos_foreground;
        m_neg_text = neg_text;
        m_neg_background = neg_background;
        m_neg_foreground = neg_foreground;
        m_timeout = timeout;
    }
    
    public boolean askClient(IClient client) throws ClientCommunicationException
    {
        // Ask client
        client.sendAffirmation(m_text, m_question, m_background, 
                               m_foreground, m_pos_text, m_pos_background, 
                               m_pos_foreground, m_neg_text, m_neg_background, 
                               m_neg_foreground);
        
        // Put message out.
        client.update();
        
        // Now - wait for response - since the question will come in manually we
        // have to wait for the timeout specified.
        try
        {
            // A false return (no answer in time) is ignored; askClient then returns m_result as it
            // stands.
            if( !client.handleNextEvent( this, m_timeout ) )
            {
                // Timed out - never mind.
            }
        }
        catch( NextEventTimeoutException e )
        {
            // Wraps the timeout exception so that callers only deal with
            // ClientCommunicationException.
            throw new ClientCommunicationException( e );            
        }
        
        // Result set by handleEvent.
        return m_result;
    }
    
    @Override
    public IEvent handleEvent(IEvent event)
    {
        // Only an affirmation response sets m_result, and it yields null; any other event is
        // returned unchanged.
        if ( event instanceof IAffirmationResponseEvent )
        {
            IAffirmationResponseEvent are = (IAffirmationResponseEvent) event;
            m_result = are.result();
            return null;
        }
        else
        {
            return event;
        }
    }

    @Override
    public boolean continueCheck()
    {
        // Always true; this handler gives no reason to stop.
        return true;
    }
}
