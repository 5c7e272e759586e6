/*
 * Maps each key to a LinkedList used as a stack, so a key can hold several values with the most
 * recent on top. put pushes onto the front, get peeks at it, and remove pops it and drops the key
 * once its list is empty. For example, after put(k,a) and put(k,b), get returns b, remove returns
 * b, and a second remove returns a and removes k. size counts keys, not values.
 */
package com.norlabex.pk.tpl.dictionary;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class InternalTableMap
{
    Map m_map = new HashMap();
    
    public int size()
    {
        return m_map.size();
    }
    
    /**
     * Looks up the key's list and runs action only when a list exists; an absent key returns null.
     */
    protected abstract class ListAction
    {
        public abstract Object action( LinkedList map, Object key );
        public Object invoke( Object key )
        {
            LinkedList map = getList( key );
            if( map != null )
            {
                return action( map, key );
            }
            
            return null;
        }
    }

    public Object get( Object key )
    {
        ListAction action = new ListAction()
        {
            public Object action( LinkedList map, Object key )
            {
                return map.getFirst();
            }
        };
        
        return action.invoke( key );
    }

    public Object remove( Object key )
    {
        ListAction action = new ListAction()
        {
            public Object action( LinkedList list, Object key )
            {
                Object result = list.removeFirst();
                // Removing the empty list keeps get's getFirst from throwing
                // NoSuchElementException and keeps size to keys that still have values.
                if( list.isEmpty() )
                {
                    m_map.remove( key );
                }
                
                return result;
            }
        };
        return action.invoke( key );
    }

    public void put( Object key, Object value )
    {
        LinkedList list = getList( key );
        if( list == null )
        {
            list = new LinkedList();
            m_map.put( key, list );
        }
        
        list.addFirst( value );
    }

    LinkedList getList( Object key )
    {
        return (LinkedList) m_map.get( key );
    }
}
