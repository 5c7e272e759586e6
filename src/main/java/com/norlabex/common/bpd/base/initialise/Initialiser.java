package com.norlabex.common.bpd.base.initialise;

import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.Reference;
import com.norlabex.common.bpd.base.Superclass;
import com.norlabex.common.bpd.base.TypeDefinition;

/**
 * Makes a definition read from a release ready for use: checks that what it names is there and
 * fills in what is derived from it. Each kind of definition has its initialiser.
 */
public class Initialiser
{
    /**
     * True when the reference is there and names something.
     */
    public static boolean nonNullReference(Reference reference)
    {
        return reference != null && reference.getName() != null && reference.getName().length() > 0;
    }

    /**
     * Gives the definition the hash of its name, and resolves its superclass when it has one.
     *
     * @throws InitialisationException when the superclass it names cannot be found
     */
    public void initialise(TypeDefinition typeDefinition) throws InitialisationException
    {
        if (typeDefinition.getName() != null)
        {
            typeDefinition.setNameHash(typeDefinition.getName().hashCode());
        }
        if (typeDefinition instanceof RecordDefinition)
        {
            resolveSuperclass((RecordDefinition) typeDefinition);
        }
    }

    /**
     * The superclass of a record, resolved; null when it names none.
     *
     * @throws InitialisationException when it names a type that is not a loaded record
     */
    public static RecordDefinition resolveSuperclass(RecordDefinition recordDefinition) throws InitialisationException
    {
        Superclass superclass = recordDefinition.getSuperclass();
        if (superclass == null || superclass.getName() == null || superclass.getName().length() == 0)
        {
            return null;
        }
        RecordDefinition found = Locator.getSuperclass(recordDefinition);
        if (found == null)
        {
            throw new InitialisationException("Superclass [" + superclass.getName() + "] of ["
                    + Locator.getTypeDefinitionAddress(recordDefinition) + "] is not a loaded record");
        }
        return found;
    }
}
