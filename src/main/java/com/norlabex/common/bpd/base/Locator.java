package com.norlabex.common.bpd.base;

import com.norlabex.bpd.runtime.EditDebugLocator;

/**
 * Holds the name resolver in use (an {@link ILocator}) and the lookups that need no loaded
 * application. Unless a test installs its own, the instance is an {@link EditDebugLocator}, which
 * resolves against the business process of the current session.
 */
public class Locator
{
    private static ILocator instance = null;

    protected Locator()
    {
    }

    public static synchronized ILocator getInstance()
    {
        if (instance == null)
        {
            instance = new EditDebugLocator();
        }
        return instance;
    }

    /**
     * Installs the locator unless one is installed already; unsetInstance first to replace it.
     */
    public static synchronized void setInstance(ILocator locator)
    {
        if (instance == null)
        {
            instance = locator;
        }
    }

    /**
     * Installs the locator in place of the current one and returns the one it replaced (null when
     * none was installed), so a caller can put it back.
     */
    public static synchronized ILocator overrideInstance(ILocator locator)
    {
        ILocator old = instance;
        instance = locator;
        return old;
    }

    public static synchronized void unsetInstance()
    {
        instance = null;
    }

    public static String getTypeDefinitionAddress(TypeDefinition typeDefinition)
    {
        return getInstance().getTypeDefinitionAddress(typeDefinition);
    }

    /**
     * True when the event is the wanted event or derives from it. Two definitions with the same
     * address match, so a definition loaded again after a hot update still matches.
     */
    public static boolean eventMatches(EventDefinition wanted, EventDefinition event)
    {
        if (wanted == null || event == null)
        {
            return false;
        }
        String wantedAddress = getTypeDefinitionAddress(wanted);
        RecordDefinition current = event;
        int depth = 0;
        while (current != null && depth++ < 64)
        {
            if (current == wanted)
            {
                return true;
            }
            String address = getTypeDefinitionAddress(current);
            if (wantedAddress != null && wantedAddress.equals(address))
            {
                return true;
            }
            current = getSuperclass(current);
        }
        return false;
    }

    /**
     * The record that a record's superclass names, resolved from the record's scope; null when it
     * names none or names no loaded record.
     */
    public static RecordDefinition getSuperclass(RecordDefinition recordDefinition)
    {
        Superclass superclass = recordDefinition.getSuperclass();
        if (superclass == null)
        {
            return null;
        }
        RecordDefinition found = superclass.getRecordDefinition();
        if (found == null && superclass.getName() != null && superclass.getName().length() > 0)
        {
            Object td = getInstance().findScopedType(recordDefinition, superclass.getName());
            found = td instanceof RecordDefinition ? (RecordDefinition) td : null;
        }
        return found;
    }

    /**
     * The path of a resource definition in the repository, without the leading slash: the
     * definition "a.b" named "c.png" gives "a/b/c.png".
     */
    public static String constructResourcePath(TypeDefinition typeDefinition)
    {
        if (typeDefinition == null)
        {
            return "";
        }
        String address = getTypeDefinitionAddress(typeDefinition);
        if (address == null)
        {
            return typeDefinition.getName();
        }
        String name = typeDefinition.getName();
        String packagePath = "";
        if (name != null && address.endsWith(name) && address.length() > name.length())
        {
            packagePath = address.substring(0, address.length() - name.length() - 1).replace('.', '/') + "/";
        }
        else if (name == null)
        {
            return address.replace('.', '/');
        }
        return packagePath + name;
    }

    /**
     * The index of the named field among the record's instance fields, or -1.
     */
    public static int findInstanceAttributeIndex(RecordDefinition recordDefinition, String name)
    {
        if (recordDefinition == null || name == null || recordDefinition.getInstanceFields() == null)
        {
            return -1;
        }
        FieldDefinition[] fields = recordDefinition.getInstanceFields().getFields();
        if (fields != null)
        {
            for (int i = 0; i < fields.length; i++)
            {
                if (fields[i] != null && name.equals(fields[i].getName()))
                {
                    return i;
                }
            }
        }
        return -1;
    }
}
