/*
 * Wraps an iterator of field-name strings so that a "ROWID" name is passed over, keeping one name
 * read ahead in m_current. The constructor primes that lookahead, hasNext only tests it for null,
 * and next returns it and then reads the following name. Once the names run out, next returns null
 * instead of throwing.
 */
package com.norlabex.pk.tpl.dictionary;

import java.util.Iterator;

public class FieldIterator implements Iterator 
{
    private Iterator m_fields;
    private String m_current = null;
    
    public FieldIterator( Iterator fields )
    {
        m_fields = fields;
        setNext();
    }
    
    private void setNext()
    {
        if ( m_fields.hasNext() )
        {
            // Reads one name ahead; if it is ROWID it is replaced by the name after it, or by null
            // when none follows.
            m_current = nextString();
            skipRowId();
        }
        else
        {
            m_current = null;
        }
    }
    
    private void skipRowId()
    {
        if ( m_current.equals( "ROWID" ) )
        {
            if ( m_fields.hasNext() )
            {
                m_current = nextString();
            }
            else
            {
                m_current = null;
            }
        }
    }

    private String nextString()
    {
        return (String) m_fields.next(); 
    }
    
    public boolean hasNext() 
    {
        return m_current != null;
    }
    
    public Object next() 
    {
        String tmp = m_current;
        setNext();
        return tmp;
    }
    
    public void remove() throws UnsupportedOperationException 
    {
        throw new UnsupportedOperationException( "remove not supported" );
    }
}
