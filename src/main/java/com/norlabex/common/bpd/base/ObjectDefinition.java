package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.base.initialise.InitialisationException;
import com.norlabex.common.bpd.base.initialise.ObjectDefinitionInitialiser;
import java.util.HashSet;
import java.util.Set;
import org.w3c.dom.Node;

/**
 * Definition element <code>ObjectDefinition</code> of the business process model. Scripts know the type
 * as <code>GTObject</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class ObjectDefinition extends com.norlabex.common.bpd.implementation.RecordDefinition
{
	private static final String esClassname = "GTObject";
	public static final int esCMisNullHash = "isNull".hashCode();
	public static final int esCMisNullOrUndefinedHash = "isNullOrUndefined".hashCode();
	public static final int esCMisUndefinedHash = "isUndefined".hashCode();
	public static final int esCMthrowExceptionHash = "throwException".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	private ClassProcedures classProcedures;
	private ConstructionProcedure constructionProcedure;
	private TypeDefinition[] innerTypes;
	private InstanceProcedures instanceProcedures;
	private MatchActionProcedures matchActionProcedures;
	private ParentInterfaces parentInterfaces;
	private Procedure[] setProcedures;

	public ObjectDefinition()
	{
	}

	/**
	 * Builds this definition from its element.
	 */
	public ObjectDefinition(Node node, Converter converter)
	{
		super(node, converter);
	}

	public void addInnerType(ViewDefinition value)
	{
		TypeDefinition[] grown = new TypeDefinition[innerTypes == null ? 1 : innerTypes.length + 1];
		if (innerTypes != null)
		{
			System.arraycopy(innerTypes, 0, grown, 0, innerTypes.length);
		}
		grown[grown.length - 1] = value;
		innerTypes = grown;
	}

	/**
	 * @return a copy that shares the parts of this definition
	 */
	public ObjectDefinition cloneShallow()
	{
		return (ObjectDefinition) copyShallow();
	}

	public boolean esHasClassMethod(String name)
	{
		return findClassProcedure(name) != null;
	}

	public boolean esHasInstanceMethod(String name)
	{
		return findInstanceProcedure(name) != null;
	}

	/**
	 * @return the class procedure of that name, or null
	 */
	public Procedure findClassProcedure(String name)
	{
		return getClassProcedures() == null ? null : procedureNamed(getClassProcedures().getProcedures(), name);
	}

	/**
	 * @return the instance procedure of that name, or null
	 */
	public Procedure findInstanceProcedure(String name)
	{
		return getInstanceProcedures() == null ? null : procedureNamed(getInstanceProcedures().getProcedures(), name);
	}

	public ClassProcedures getClassProcedures()
	{
		return classProcedures;
	}

	public ConstructionProcedure getConstructionProcedure()
	{
		return constructionProcedure;
	}

	public TypeDefinition getInnerType(int index)
	{
		return innerTypes[index];
	}

	public TypeDefinition[] getInnerTypes()
	{
		return innerTypes;
	}

	public InstanceProcedures getInstanceProcedures()
	{
		return instanceProcedures;
	}

	public MatchActionProcedures getMatchActionProcedures()
	{
		return matchActionProcedures;
	}

	public int getNumberInnerTypes()
	{
		return innerTypes == null ? 0 : innerTypes.length;
	}

	public ParentInterfaces getParentInterfaces()
	{
		return parentInterfaces;
	}

	/**
	 * @return a new set of the names of the instance procedures (the methods of this object's
	 * instances)
	 */
	public Set<String> getProcedureNameSet()
	{
		Set<String> names = new HashSet<String>();
		Procedure[] procedures = getInstanceProcedures() == null ? null : getInstanceProcedures().getProcedures();
		for (int i = 0; procedures != null && i < procedures.length; i++)
		{
			names.add(procedures[i].getName());
		}
		return names;
	}

	public Procedure[] getSetProcedures()
	{
		return setProcedures;
	}

	/**
	 * @return true when one of the parent interfaces of this object or of its superclasses names the
	 * interface, or was resolved to it
	 */
	public boolean implementsInterface(InterfaceDefinition interfaceDefinition)
	{
		for (ObjectDefinition type = this; type != null; )
		{
			ParentInterfaces parents = type.getParentInterfaces();
			int count = parents == null ? 0 : parents.getNumberInterfaceDefinitionss();
			for (int i = 0; i < count; i++)
			{
				InterfaceDefinitionReference reference = parents.getInterfaceDefinitionss()[i];
				if (reference.getIInterfaceDefinition() == interfaceDefinition || reference.referenceMatches(interfaceDefinition.getName()))
				{
					return true;
				}
			}
			Superclass superclass = type.getSuperclass();
			RecordDefinition parent = superclass == null ? null : superclass.getRecordDefinition();
			type = parent instanceof ObjectDefinition ? (ObjectDefinition) parent : null;
		}
		return false;
	}

	/**
	 * Makes the definition ready for use after it was read or changed, with the initialiser of its
	 * kind.
	 * @throws InitialisationException when something it names cannot be found
	 */
	public void initialise() throws InitialisationException
	{
		new ObjectDefinitionInitialiser().initialise(this);
	}

	public static Procedure procedureNamed(Procedure[] procedures, String name)
	{
		if (procedures != null)
		{
			for (int i = 0; i < procedures.length; i++)
			{
				if (procedures[i].referenceMatches(name))
				{
					return procedures[i];
				}
			}
		}
		return null;
	}

	public void setConstructionProcedure(ConstructionProcedure value)
	{
		this.constructionProcedure = value;
	}

	public void setInstanceProcedures(InstanceProcedures value)
	{
		this.instanceProcedures = value;
	}

	public void setParentInterfaces(ParentInterfaces value)
	{
		this.parentInterfaces = value;
	}
}
