package com.norlabex.pk.tpl.ecmas;

/**
 * 
 * @norlabex.design Representation of a fully qualified name.
 * 
 * Concept: Takes an array of strings to represent a fully qualified (or partially qualified) name
 */
public class QualifiedName
{
    /**
     * Holds the caller's array, not a copy, so later changes to that array change this name.
     */
    private String[] m_components;

    /**
     * Construct a fully qualifed name, as an arry of string components
     * 
     * @param components a non-empty array of name parts, that, when joined, form the fully qualified name
     */
    public QualifiedName(String[] components)
    {
        m_components = components;
    }
    
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        // Components are compared in order and case-sensitively. A null component throws
        // NullPointerException. Equal names always share their first component, which keeps
        // hashCode consistent.
        if( obj instanceof QualifiedName ) {
            QualifiedName other = (QualifiedName) obj;
            if( m_components.length == other.m_components.length ) {
                boolean isEqual = true;
                for( int i = 0; i < m_components.length && isEqual; i++ ) {
                    isEqual = m_components[i].equals(other.m_components[i]);
                }
                return isEqual;
            }
        }
        return false;
    }


    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Only the first component is hashed
        return m_components[0].hashCode();
    }


    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // An empty name throws ArrayIndexOutOfBoundsException here. For example, {"a","b","c"}
        // becomes "a.b.c".
        StringBuffer reassembledName = new StringBuffer(100);
        reassembledName.append(m_components[0]);
        for( int i = 1; i < m_components.length; i++ ) {
            reassembledName.append(".").append(m_components[i]);
        }
        return reassembledName.toString();
    }


    /**
     * Get the number of components this QualifiedName is 
     * Essentially, the depth of the qualified name
     * 
     * @return the number of components in the qualified name.
     */
    public int getComponentCount()
    {
        return m_components.length;
    }


    /**
     * Return a new QualifiedName comprising the receiver less the first component
     * 
     * @return the reduced QualifiedName stripped of its containing scope
     */
    public QualifiedName stripLeadingComponent()
    {
        // Stripping a one-component name yields an empty name, whose toString and hashCode then
        // throw.
        String[] parsedNameComponents = new String[m_components.length-1];
        System.arraycopy(m_components,1,parsedNameComponents,0,parsedNameComponents.length);
        return new QualifiedName(parsedNameComponents);
    }


    /**
     * Get the nth component of the qualified name
     * 
     * @param index
     * @return the string component at index
     * @exception IndexOutOfBoundsException
     */
    public String getComponent(int index)
    {
        return m_components[index];
    }
}
