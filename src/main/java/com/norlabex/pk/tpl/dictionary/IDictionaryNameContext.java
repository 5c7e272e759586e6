package com.norlabex.pk.tpl.dictionary;

/**
 * This is an interface that is used to simplify resolving variable names to
 * the variables that they represent in a given Tpl context.  By following this
 * interface, objects such as ITplProgram and GtProgramState can easily define
 * mechanisms for local name resolution without having to define mechanisms for
 * tracking local names separate from the Dictionary itself.  This also prevents
 * each object using names from having to implement their own scope tracking.
 * 
 *
 */
public interface IDictionaryNameContext
{
    public String getScopeName();
    
    /**
     * Lets the dictionary decide whether a name is resolved in the scope named by getScopeName.
     */
    public boolean isLocalName( String name );
}
