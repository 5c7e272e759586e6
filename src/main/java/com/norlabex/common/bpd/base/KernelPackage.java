package com.norlabex.common.bpd.base;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A package of the loaded application: named entries, each holding one type definition, and
 * named sub-packages. The dotted name <code>a.b.C</code> is entry <code>C</code> of sub-package
 * <code>b</code> of package <code>a</code>.
 */
public class KernelPackage extends Definition
{
	private PackageEntry[] packageEntries;
	private transient Map<String, KernelPackage> subPackages = new LinkedHashMap<String, KernelPackage>();
	private transient KernelPackage parentPackage;

	public KernelPackage()
	{
	}

	public KernelPackage(String name)
	{
		setName(name);
	}

	public KernelPackage getParentPackage()
	{
		return parentPackage;
	}

	public int getNumberPackageEntries()
	{
		return packageEntries == null ? 0 : packageEntries.length;
	}

	public PackageEntry getPackageEntry(int index)
	{
		return packageEntries[index];
	}

	/**
	 * Adds an entry, replacing the entry of the same name, and makes this package its package.
	 */
	public synchronized void addPackageEntry(PackageEntry entry)
	{
		entry.setKernelPackage(this);
		int count = getNumberPackageEntries();
		for (int i = 0; i < count; i++)
		{
			if (packageEntries[i].referenceMatches(entry.getName()))
			{
				packageEntries[i] = entry;
				return;
			}
		}
		PackageEntry[] grown = new PackageEntry[count + 1];
		if (count > 0)
		{
			System.arraycopy(packageEntries, 0, grown, 0, count);
		}
		grown[count] = entry;
		packageEntries = grown;
	}

	/**
	 * @return the entry of that name, or null
	 */
	public PackageEntry findPackageEntry(String name)
	{
		int count = getNumberPackageEntries();
		for (int i = 0; i < count; i++)
		{
			if (packageEntries[i].referenceMatches(name))
			{
				return packageEntries[i];
			}
		}
		return null;
	}

	/**
	 * @return the type definition of the entry of that name, or null
	 */
	@SuppressWarnings("unchecked")
	public <T extends TypeDefinition> T findPackageEntryTypeDef(String name)
	{
		PackageEntry entry = findPackageEntry(name);
		return entry == null ? null : (T) entry.getTypeDefinition();
	}

	public synchronized KernelPackage getSubPackage(String name)
	{
		return subPackages.get(name);
	}

	/**
	 * @return the sub-package of that name, made empty when there is none
	 */
	public synchronized KernelPackage getOrCreatePackage(String name)
	{
		KernelPackage sub = subPackages.get(name);
		if (sub == null)
		{
			sub = new KernelPackage(name);
			sub.parentPackage = this;
			subPackages.put(name, sub);
		}
		return sub;
	}

	/**
	 * @return the removed sub-package, or null when there was none
	 */
	public synchronized KernelPackage removeSubPackage(String name)
	{
		KernelPackage removed = subPackages.remove(name);
		if (removed != null)
		{
			removed.parentPackage = null;
		}
		return removed;
	}

	public synchronized Iterator<KernelPackage> subPackageIterator()
	{
		return new ArrayList<KernelPackage>(subPackages.values()).iterator();
	}

	/**
	 * @return the given name, or the name followed by the first number that no entry of this
	 * package uses yet
	 */
	public String getUniqueNameForNewType(String name)
	{
		if (findPackageEntry(name) == null && getSubPackage(name) == null)
		{
			return name;
		}
		int suffix = 1;
		while (findPackageEntry(name + suffix) != null || getSubPackage(name + suffix) != null)
		{
			suffix++;
		}
		return name + suffix;
	}
}
