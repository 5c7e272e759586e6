package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.bpd.runtime.ReleaseJar;
import com.norlabex.common.bpd.base.GTRepository;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.repository.GTRepositoryException;
import com.norlabex.repository.IRepositoryObject;
import com.norlabex.repository.PackageRepositoryObject;
import com.norlabex.repository.RepositoryEntry;
import com.norlabex.repository.init.RepositoryInitialiser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This object contains the names of known repository objects.
 * It is useful for obtaining lists of repository names.
 * <br>
 * Files are listed with their file extension.
 * Directories are listed with / after the name.
 *
 * @see com.norlabex.common.bpd.base.GTRepository
 *
 */
public class GTRepositoryObject extends BuiltinFunctionObject {

	private static final long serialVersionUID = -3448857353440545993L;

	/**
	 * Stays null until loadLocation runs. After that it is never null again, because a failed
	 * lookup leaves an empty list.
	 */
	private List<RepositoryEntry> list = null;

	private String currentLocation;

	private IStringListWrapperFactory stringListWrapperFactory;

	private static final String esClassname = GTRepository.getESClassname();

	private static final int esClassnameHash = esClassname.hashCode();

	private static final String getChildNamesString = "getChildNames";

	private static final String getChildPathsString = "getChildPaths";

	private static final String loadLocationString = "loadLocation";

	private static final String isDirectoryString = "isDirectory";

	private static final String isFileString = "isFile";


	public GTRepositoryObject(ESObject functionPrototype, Evaluator evaluator) {
		super(functionPrototype, evaluator, GTRepository.getESClassname(), 1);

		this.stringListWrapperFactory = new StringListWrapperFactory(evaluator);
	}

	/**
	 * Allows the factory that creates the string lists to be set manually.
	 * @param factory
	 */
	public void setStringListWrapperFactory(IStringListWrapperFactory factory) {
		this.stringListWrapperFactory = factory;
	}

	/**
	 * Primary method to create an instance of GTRepositoryObject to be used
	 * by scripts.
	 *
	 * @param evaluator The evaluator that runs the scripts.
	 * @param fp THe FESI FunctionPrototype for the creation of an instance
	 * @return A new instance of the GTRepositoryObject
	 */
	public static GTRepositoryObject initializeConstructor(Evaluator evaluator, FunctionPrototype fp) {
		return new GTRepositoryObject(fp, evaluator);
	}

	/**
	 * Primary method to setup the instance of the repository object
	 * based on a location
	 *
	 * @param location The location to load
	 */
	public void loadLocation(String location) {
		try {
			// Set before the lookup, so path listings still use this location even when the lookup
			// fails and the list is empty.
			currentLocation = stripTrailingSlash(location);
			ReleaseJar releaseJar = BusinessProcess.getBusinessProcess().getReleaseJar();
			// A release jar, when one is present, takes precedence over the repository
			// initialiser.
			if (releaseJar != null) {
				list = getListingFromReleaseJar(location, releaseJar);
			} else {
				list = RepositoryInitialiser.getInstance().getListing(stripTrailingSlash(location));
			}
		} catch (GTRepositoryException ex) {
			ShipsLog.out.asError(ex);
			// The error is only logged. Scripts see an empty listing rather than an exception.
			list = new ArrayList<RepositoryEntry>();
		}
	}

	/**
	 * Creates a RepositoryEntry listing for a node in the given ReleaseJar, given the location string.
	 */
	private List<RepositoryEntry> getListingFromReleaseJar(String location, ReleaseJar releaseJar) {
		List<RepositoryEntry> packageEntryListing = new ArrayList<RepositoryEntry>();
		// A missing node, or one with null children, gives an empty list.
		IRepositoryObject repositoryObject = releaseJar.get(stripTrailingSlash(location));
		if (repositoryObject != null) {
			List<IRepositoryObject> repositoryObjects = repositoryObject.getChildren();
			if (repositoryObjects != null) {
				for (IRepositoryObject childObject : repositoryObjects) {
					List<IRepositoryObject> childListing = childObject.getChildren();
					// A child whose children are null counts as having none.
					boolean hasChildren = childListing != null ? !childListing.isEmpty() : false;
					boolean isPackage = childObject instanceof PackageRepositoryObject;
					packageEntryListing.add(new RepositoryEntry(childObject.getName(), childObject.getTypename(), childObject.getExtension(), isPackage, hasChildren,
							false, false, false, false, false, false, "", ""));

				}
			}
		}
		return packageEntryListing;
	}

	private String stripTrailingSlash(String location) {
		// Removes a single trailing slash, but keeps "/" on its own: "a/b/" gives "a/b", "/" stays
		// "/", "a//" gives "a/".
		if (location.endsWith("/") && location.length() > 1) {
			return location.substring(0, location.length()-1);
		}
		return location;
	}

	/**
	 * This gets the child paths in the format is <br>
	 * Package/Package2/Package3/ <br>
	 * Package/Package2/Object1.xml <br>
	 * Package/Object2.xml <br>
	 * 
	 * @return IStringListWrapper
	 */
	public IStringListWrapper getChildPathsAsWrapper(ESValue[] arguments) throws EcmaScriptException {
		boolean filter = false;
		boolean passFilter = false;
		String[] filters = null;
		// The first argument is taken as text and split on commas. Each part is trimmed and
		// matched against the entry type, ignoring case; for example, "xml, Process" tests "xml"
		// and "Process".
		if (arguments.length > 0) {
			filter = true;
			filters = arguments[0].toString().split(",");
		}

		ShipsLog.out.asTrace("Retrieving list of paths.");
		IStringListWrapper esList = null;
		// Returns null when loadLocation has not been called.
		if (list != null) {
			try {
				esList = this.stringListWrapperFactory.createStringList();
			} catch (Exception e) {
				ShipsLog.out.asError(e);
			}
			Vector stringList = new Vector();
			for (int i = 0; i < list.size(); i++) {
				RepositoryEntry entry = list.get(i);
				// Packages always pass the filter. The filter applies only to non-package entries.
				if (filter && !entry.isPackage()) {
					for (int j = 0; j < filters.length; j++) {
						if (entry.getType().equalsIgnoreCase(filters[j].trim())) {
							passFilter = true;
						}
					}
				}
				if (!filter || entry.isPackage() || (filter && passFilter)) {
					String objName = entry.getName();
					if (entry.getExtension().length() > 0) {
						objName = objName + "." + entry.getExtension();
					}
					// A non-package entry with children emits two lines. With location "Pkg", name
					// "Obj" and extension "xml", these are "Pkg/Obj/" and "Pkg/Obj.xml".
					if (entry.hasChildren() && !entry.isPackage()) {
						String packageName = currentLocation + "/" + entry.getName();
						stringList.add(packageName + "/");
					} else {
						// A package named "Sub" with no extension becomes "Pkg/Sub/".
						if (entry.isPackage()) {
							objName = objName + "/";
						}
					}
					objName = currentLocation + "/" + objName;
					stringList.add(objName);
				}
				// Reset for each entry so one match does not let later entries through.
				passFilter = false;
			}

			for (Iterator it = stringList.iterator(); it.hasNext();) {
				String objName = (String) it.next();
				esList.addString(objName);
			}
		}
		return esList;
	}

	/**
	 * This gets the child paths in the format is <br>
	 * Package/Package2/Package3/ <br>
	 * Package/Package2/Object1.xml <br>
	 * Package/Object2.xml <br>
	 * 
	 * @return ESObject
	 */
	public ESObject getChildPaths(ESValue[] arguments) throws EcmaScriptException {
		IStringListWrapper wrapper = getChildPathsAsWrapper(arguments);
		if (wrapper == null) {
			wrapper = createEmptyStringList();
		}
		return wrapper.getRealList();
	}

	private IStringListWrapper createEmptyStringList() throws EcmaScriptException {
		try {
			return this.stringListWrapperFactory.createStringList();
		} catch (Exception e) {
			throw new EcmaScriptException(e.toString());
		}
	}

	/**
	 * This gets the child names in the format is <br>
	 * Package/ <br>
	 * Object1 <br>
	 * Object2 <br>
	 * 
	 * @return IStringListWrapper
	 */
	public IStringListWrapper getChildNamesAsWrapper(ESValue[] arguments) throws EcmaScriptException {
		boolean filter = false;
		boolean passFilter = false;
		String[] filters = null;
		if (arguments.length > 0) {
			filter = true;
			filters = arguments[0].toString().split(",");
		}
		ShipsLog.out.asTrace("Retrieving list of names.");
		IStringListWrapper esList = null;
		// Returns null when loadLocation has not been called.
		if (list != null) {
			try {
				esList = this.stringListWrapperFactory.createStringList();
			} catch (Exception e) {
				ShipsLog.out.asError(e);
			}
			Vector stringList = new Vector();
			for (int i = 0; i < list.size(); i++) {
				RepositoryEntry entry = list.get(i);
				// Same filter rules as getChildPathsAsWrapper: packages always pass, and types are
				// compared trimmed and ignoring case.
				if (filter && !entry.isPackage()) {
					for (int j = 0; j < filters.length; j++) {
						if (entry.getType().equalsIgnoreCase(filters[j].trim())) {
							passFilter = true;
						}
					}
				}
				if (!filter || entry.isPackage() || (filter && passFilter)) {
					String objName = entry.getName();
					if (entry.getExtension().length() > 0) {
						objName = objName + "." + entry.getExtension();
					}
					// A non-package entry with children also adds its bare name with a slash, for
					// example "Obj/" before "Obj".
					if (entry.hasChildren() && !entry.isPackage()) {
						String packageName = entry.getName();
						stringList.add(packageName + "/");
					}
					// The name is cut at the first ".xml", so "Obj.xml" gives "Obj". A name
					// without ".xml", packages included, gets "/" appended, so "Sub" gives "Sub/".
					int dotXml = objName.indexOf(".xml");
					if (dotXml > -1) {
						objName = objName.substring(0, dotXml);
					} else {
						objName = objName + "/";
					}
					stringList.add(objName);
				}
				passFilter = false;
			}

			for (Iterator it = stringList.iterator(); it.hasNext();) {
				String objName = (String) it.next();
				esList.addString(objName);
			}
		}
		return esList;
	}

	/**
	 * This gets the child names in the format is <br>
	 * Package/ <br>
	 * Object1 <br>
	 * Object2 <br>
	 * 
	 * @return ESObject
	 */
	public ESObject getChildNames(ESValue[] arguments) throws EcmaScriptException {
		IStringListWrapper wrapper = getChildNamesAsWrapper(arguments);
		if (wrapper == null) {
			wrapper = createEmptyStringList();
		}
		return wrapper.getRealList();
	}

	/**
	 * This returns true if the location string passed in is of a directory.
	 * Expected format for the string is the same as from the output of
	 * getChildName and getChildPaths.
	 * Ending with a / will return true.
	 *
	 * @param location The full location string
	 * @return true if a directory
	 */
	public static ESBoolean isDirectory(String location) {
		// Both slash styles count as a directory. The location must be non-empty, because the last
		// character is read directly.
		boolean retVal = location.charAt(location.length()-1) == '/' || location.charAt(location.length()-1) == '\\';
		return ESBoolean.makeBoolean(retVal);
	}

	/**
	 * This returns true if the location string passed in is of a file.
	 * Expected format for the string is the same as from the output of
	 * getChildName and getChildPaths.
	 * Ending with a / will return false.
	 *
	 * @param location The full location string
	 * @return True if a file
	 */
	public static ESBoolean isFile(String location) {
		ESBoolean esb = isDirectory(location);
		// Always the exact negation of isDirectory, so the same non-empty requirement applies.
		return ESBoolean.makeBoolean(!esb.booleanValue());
	}

    @Override
	public String getESClassName() {
		return esClassname;
	}

	/**
	 * This returns true if the passed in name matches the actual name of this class.
	 *
	 * @param name - This is the name of the class
	 * @param hash - this is the hashvalue of the classname
	 * @return boolean true if this is the same the classname
	 */
	public static boolean matchesTypename(String name, int hash) {
		// Compares against the precomputed hash before the string comparison.
		return hash == esClassnameHash && esClassname.equals(name);
	}

	private static final int loadLocationHash = GTRepository.esCMloadLocationHash;

	private static final int getChildPathsHash = GTRepository.esCMgetChildPathsHash;

	private static final int isFileHash = GTRepository.esCMisFileHash;

	private static final int getChildNamesHash = GTRepository.esCMgetChildNamesHash;

	private static final int isDirectoryHash = GTRepository.esCMisDirectoryHash;

    @Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException,
			NoSuchMethodException {

		ESValue retval = ESNull.theNull;
		// Dispatch on the hash of the function name, then confirm the name itself.
		int hash = functionName.hashCode();
		if (hash == isDirectoryHash && functionName.equals(isDirectoryString)) {
			// isDirectory, isFile and loadLocation read arguments[0], so each needs at least one
			// argument. getChildPaths and getChildNames also accept none.
			retval = isDirectory(arguments[0].toString());
		} else if (hash == isFileHash && functionName.equals(isFileString)) {
			retval = isFile(arguments[0].toString());
		} else if (hash == getChildPathsHash && functionName.equals(getChildPathsString)) {
			retval = getChildPaths(arguments);
		} else if (hash == getChildNamesHash && functionName.equals(getChildNamesString)) {
			retval = getChildNames(arguments);
		} else if (hash == loadLocationHash && functionName.equals(loadLocationString)) {
			// loadLocation returns null to the script. Its effect is only on the listing used by
			// later calls.
			loadLocation(arguments[0].toString());
		} else {
			// Unknown names go to the built-in function handling unchanged.
			return super.doIndirectCall(evaluator, target, functionName, arguments);
		}
		return retval;
	}

	/**
	 * Returns the type name of this class, ie the class name.
	 *
	 * @return String
	 */
	public static String getTypename() {
		return esClassname;
	}

}
