package com.norlabex.pk.comms;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.EventProcedure;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcedureList;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.Referenceable;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.nav.KernelProperties;

import java.util.Iterator;

/**
 * Applies hot updates of packages and referenceables to the loaded
 * business process. Only one shared instance is normally used.
 */

public class HotUpdateSession {

  /**
  * The shared instance of this class.
 */
private static HotUpdateSession instance = null;

/**
 * Returns the shared HotUpdateSession, creating it if needed.
 */
public static HotUpdateSession newInstance(){
	// Created lazily on first call; every later call returns the same instance.
	if (instance == null){
		instance = new HotUpdateSession();
	}
	return instance;
}


/**
 * Returns null until newInstance has been called.
 */
public static HotUpdateSession getInstance(){
	return instance;
}

HotUpdateSession(){
	
}

  /**
   * Called when a referenceable is updated
   * @param uri the logicalUrl of the updated object
   * @param code used by the caller to indicate the type of update
   * @param argument extra info for the update, such as the new name
   */
  public void onReferenceableChange(String uri,int code, Object argument) {
    // Does nothing at all unless hot updates are allowed. Codes 4 and 5 need a non-null argument
    // because its toString() is used as the new name.
    if (KernelProperties.getAllowHotUpdates()) {

      // 3: package deleted
      if (code == 3)
      {
        ShipsLog.out.asTrace("ORC: PACKAGE_DELETED [" + uri + "]");
        deletePackage(uri);
      }
      // 4: package renamed
      else if (code == 4)
      {
        ShipsLog.out.asTrace("ORC: PACKAGE_RENAMED [" + uri + "] -> [" + argument.toString() + "]");
        renamePackage(uri, argument.toString());
      }
      // 5: reference renamed
      else if (code == 5)
      {
        ShipsLog.out.asTrace("ORC: REFERENCE_RENAMED [" + uri + "] -> [" + argument.toString() + "]");
        renameReferenceable(uri, argument.toString());
      }
      // 0: referenceable changed
      else if (code == 0)
      {
        ShipsLog.out.asTrace("ORC: REFERENCEABLE_CHANGED [" + uri + "]");
        BusinessProcess.getBusinessProcess().rereadFile(uri);
        changeReferenceableState(uri, false);
      }
      // 1: referenceable deleted
      else if (code == 1)
      {
        ShipsLog.out.asTrace("ORC: REFERENCEABLE_DELETED [" + uri + "]");
        changeReferenceableState(uri, true);
      }
      // 6: referenceable added
      else if (code == 6)
      {
        ShipsLog.out.asTrace("ORC: REFERENCEABLE_ADDED [" + uri + "]");
        addReferenceable(uri);
      }
      // Runs for every code, including ones not handled above, so the pool always sees the latest
      // allocated type id.
      FormInstancePool.setLastUpdateTypeId(Locator.getInstance().getLastAllocatedTypeId());

      if (Locator.getInstance().isRepresentationName(getQualifiedName(uri)))
      {
        BusinessProcess.getBusinessProcess().resetRepresentationsPackageMap();
      }
    }
  }

  /**
   * Mark an object as deleted or changed.
   *
   * @param uri the logicalUrl of the object.
   * @param deleted true if this is being deleted, false otherwise
   * @return true if a referenceable was found.
   */
  private boolean changeReferenceableState(String uri, boolean deleted) {
    // A package is unloaded whether it is changed or deleted, and the deleted flag is ignored.
    // Only a Referenceable makes this return true.
    Object referenceableObject = getReferencableObject(uri);

    if (referenceableObject != null) {
      if (referenceableObject instanceof Referenceable) {
        Referenceable referenceable = (Referenceable) referenceableObject;
        if (deleted) {
          referenceable.setDeleted(true);
        } else {
          changeReferenceableState(referenceable);
        }
        return true;
      }
      else if (referenceableObject instanceof KernelPackage) {
        KernelPackage kernelPackage = (KernelPackage) referenceableObject;
        // An empty name marks the root package, which is handled apart so that its VirtualPackage
        // child is left alone.
        if (kernelPackage.getName().equals("")) {
          changeReferenceableStateRootPackage(kernelPackage);
        }
        else {
          changeReferenceableState(kernelPackage);
        }
      }
    }
    return false;
  }

  /**
   * Change the state of the root package and all its sub packages.
   *
   * @param kernelPackage the place to look.
   */
  private void changeReferenceableStateRootPackage(KernelPackage kernelPackage) {
    // Only the root's sub packages are visited; its own package entries are left untouched.
    kernelPackage.setLoaded(false);

    Iterator<KernelPackage> subPackageIterator = kernelPackage.subPackageIterator();
    while (subPackageIterator.hasNext()) {
      KernelPackage childKernelPackage = subPackageIterator.next();

      // The VirtualPackage in the root is skipped.
      if (!childKernelPackage.getName().equals("VirtualPackage")) {
        changeReferenceableState(childKernelPackage);
      }
    }
  }

  /**
   * Change the state of the referenceable and all its member types.
   *
   * @param kernelPackage the place to look.
   */
  private void changeReferenceableState(KernelPackage kernelPackage) {
    // Recurses depth first, unloading every sub package and then visiting the type definition of
    // each local package entry.
    kernelPackage.setLoaded(false);

    // look for the object in its subpackages
    /// and then through its types
    Iterator<KernelPackage> subPackageIterator = kernelPackage.subPackageIterator();
    while (subPackageIterator.hasNext()) {
      KernelPackage childKernelPackage = subPackageIterator.next();
      changeReferenceableState(childKernelPackage);
    }

    // package local
    for (int i = 0; i < kernelPackage.getNumberPackageEntries(); ++i) {
      PackageEntry packageEntry = kernelPackage.getPackageEntry(i);
      changeReferenceableState(packageEntry.getTypeDefinition());
    }
  }

  /**
   * Change the state of the referenceable and all its member types.
   *
   * @param referenceable the place to look.
   */
  private void changeReferenceableState(Referenceable referenceable) {
    // A Procedure is unloaded and undeleted, and its scoping object is deprecated. A
    // TypeDefinition is deprecated but kept. Other kinds are left unchanged.
    if (referenceable instanceof Procedure) {
      // unload the procedure and deprecate its scoping object
      referenceable.setLoaded(false);
      referenceable.setDeleted(false);
      Procedure proc = (Procedure) referenceable;
      ObjectDefinition objDef = proc.getScopingObject();
      if (objDef != null){
    	  objDef.setDeprecated(true);
      }
    }
    else if (referenceable instanceof TypeDefinition) {
      // deprecate the type rather than deleting it
      referenceable.setDeprecated(true);
      referenceable.setDeleted(false);
    }
   }

  /**
   * Get the object at the qualified name of a uri, or return null
   * @return the object found, or null
   */
  Object getReferencableObject(String uri) {
    // The uri is turned into a dotted name before lookup, so "/a/b/C.xml" is looked up as "a.b.C".
    String qualifiedName = getQualifiedName(uri);

    BusinessProcess bp = BusinessProcess.getBusinessProcess();
    Object found = bp.getObjectAtAddress(qualifiedName);
    // A procedure is a file in the folder of its owner: "/a/b/C/P.xml" is P of a.b.C.
    int dot = qualifiedName.lastIndexOf('.');
    if (found == null && dot > 0) {
      Object owner = bp.getObjectAtAddress(qualifiedName.substring(0, dot));
      if (owner instanceof ObjectDefinition) {
        found = findProcedure((ObjectDefinition) owner, qualifiedName.substring(dot + 1));
      }
    }
    return found;
  }

  public TypeDefinition validateTypeDefinition(TypeDefinition definition) {
    return Locator.getInstance().validateDefinition(definition);
  }

  /**
   * Find a procedure in a procedure list.
   *
   * @param procName Function to use for matching.
   * @param procedureList List to search.
   *
   */
  public static Procedure findProcedure(String procName,
      ProcedureList procedureList) {
    // Returns the first procedure in list order that matches; a null list or a null array gives
    // null.
    if (procedureList != null) {
      Procedure[] procedures = procedureList.getProcedures();
      if (procedures != null) {
        for (int i = 0; i < procedures.length; ++i) {
          if (procedures[i].matches(procName)) {
            return procedures[i];
          }
        }
      }
    }
    return null;
  }

  /**
   * Find a procedure from all of the procedure lists.
   * @param parentObject House to do the search.
   * @param name Function to use for matching.
   */
  public Referenceable findProcedure(ObjectDefinition parentObject, String name) {
    // Each later match overrides an earlier one. The precedence is event handler, then instance,
    // class, on exit, on entry and constructor last.
    Referenceable foundProcedure = null;
    // ensure that we've got something that is loaded so that
    // we can process it
    TypeDefinition shouldBeObject = validateTypeDefinition(parentObject);
    ObjectDefinition validatedParent = null;
    if (shouldBeObject instanceof ObjectDefinition) {
      validatedParent = (ObjectDefinition)shouldBeObject;
    }
    // A parent that is missing, is not an ObjectDefinition, or is deleted yields null.
    if ((validatedParent != null) && !validatedParent.getDeleted())
    {
      // look for the constructor
      Referenceable proc = validatedParent.getConstructionProcedure();
      if (proc != null) {
        if (proc.referenceMatches(name)) {
          foundProcedure = proc;
        }
      }

      if (validatedParent instanceof ProcessDefinition) {
        // on entry
        proc = ((ProcessDefinition) validatedParent).getOnEntryProcedure();
        if (proc != null){
          if (proc.referenceMatches(name)) {
            foundProcedure = proc;
          }
        }

        // on exit
        proc = ((ProcessDefinition) validatedParent).getOnExitProcedure();
        if (proc != null){
          if (proc.referenceMatches(name)) {
            foundProcedure = proc;
          }
        }
      }

      // for the class procedures
      if ((proc = findClassProcedure(validatedParent,name)) != null) {
        foundProcedure = proc;
      }

      // for the instance procedures
      if ((proc = findInstanceProcedure(validatedParent,name)) != null) {
        foundProcedure = proc;
      }

      if (validatedParent instanceof ProcessDefinition) {
        EventProcedure ep = findEventProcedure((ProcessDefinition)validatedParent,name);
        if (ep != null) {
          foundProcedure = ep.getProcedure();
        }
      }

    }

    // A match that has been marked deleted is reported as not found.
    if (foundProcedure != null && foundProcedure.getDeleted()) {
      return null;
    }

    return foundProcedure;
  }

  /**
   * Find an event procedure from the list of event procedures on the process
   * definition.
   * @param functionName Function to use for matching.
   * @param processDefinition
   */
  public EventProcedure findEventProcedure(ProcessDefinition processDefinition, String functionName) {
    // Each event handler is expected to have a non-null procedure.
    for (int i = 0; i < processDefinition.getNumberEventHandlers(); ++i) {
      EventProcedure eventProcedure = processDefinition.getEventHandler(i);
      Procedure proc = eventProcedure.getProcedure();
      if (proc.matches(functionName)) {
        return eventProcedure;
      }
    }
    return null;
  } // findEventProcedure

    /**
   * Find an instance procedure from the list of instance procedure on the
   * object definition.
   * @param functionName Function to use for matching.
   * @param objectDefinition
   */
  public Procedure findInstanceProcedure(ObjectDefinition objectDefinition, String functionName) {
    return findProcedure(functionName,objectDefinition.getInstanceProcedures());
  } // findInstanceProcedure

  /**
   * Find an class procedure from the list of class procedures on the object
   * definition.
   * @param functionName Function to use for matching.
   * @param objectDefinition
   */
  public Procedure findClassProcedure(ObjectDefinition objectDefinition, String functionName) {
    return findProcedure(functionName,objectDefinition.getClassProcedures());
  } // findClassProcedure

  /**
   * Delete a kernel package.
   *
   * @param uri Location of the package.
   */
  private void deletePackage(String uri) {
    // For "/a/b/c.xml" the parent is "a.b" and "c" is removed. With no dot the root is the parent
    // and the whole name is removed.
    String qualifiedName = getQualifiedName(uri);

    // chop off the last part of the package name
    int indexOfLastDot = qualifiedName.lastIndexOf(".");

    // don't chop if we find nothing
    KernelPackage parentPackage = BusinessProcess.getBusinessProcess().getRootPackage();
    if (indexOfLastDot != -1) {
      String parentPackageName = qualifiedName.substring(0, indexOfLastDot);
      parentPackage = getLoadedPackage(parentPackageName);
    }

    // The root is checked for being loaded here; a dotted parent has already been checked by
    // getLoadedPackage.
    if (parentPackage != null && parentPackage.getLoaded()) {
      String packageName = qualifiedName.substring(indexOfLastDot + 1);
      parentPackage.removeSubPackage(packageName);
    }
  }

  /**
   * Rename a package
   * @param uri Location of the package.
   * @param newName What to rename it to.
   */
  private void renamePackage(String uri, String newName) {
    // A nested package is renamed only when its parent is loaded; a top-level one is looked up in
    // the root package without that check.
    String qualifiedName = getQualifiedName(uri);

    // chop off the last part of the package name
    int indexOfLastDot = qualifiedName.lastIndexOf(".");

    // don't chop if we find nothing
    KernelPackage parentPackage = BusinessProcess.getBusinessProcess().getRootPackage();
    if (indexOfLastDot != -1) {
      String parentPackageName = qualifiedName.substring(0, indexOfLastDot);
      parentPackage = getLoadedPackage(parentPackageName);
    }

    // can't rename a non-loaded package
    if ( parentPackage != null) {
      String packageName = qualifiedName.substring(indexOfLastDot + 1);
      KernelPackage subPackage = parentPackage.getSubPackage(packageName);

      if (subPackage != null) {
        subPackage.setName(newName);
      }
    }
  }

  /**
   * Rename a Referencable (i.e., the typed defintion inside the package entry)
   * @param uri Location of the package.
   * @param newName What to rename it to.
   */
  private void renameReferenceable(String uri, String newName) {
    // Looks up the raw uri as given, not the dotted name that getQualifiedName produces.
    Object referenceToRename = Locator.getInstance().findQualifiedObject(uri);

    if ( referenceToRename != null && referenceToRename instanceof PackageEntry) {
      PackageEntry packageEntry = (PackageEntry)referenceToRename;
      packageEntry.getTypeDefinition().setName(newName);
      // The name hash is kept equal to String.hashCode of the new name, so hash lookups still
      // match after the rename.
      packageEntry.getTypeDefinition().setNameHash(newName.hashCode());
    }
  }

  /*
   * Marks the loaded parent package of an added referenceable as not loaded.
   */
  private void addReferenceable(String uri) {
    // The prefix keeps its trailing slash, so "/a/b/C.xml" gives "/a/b/", which getQualifiedName
    // turns into "a.b".
    String parentPackageName = uri.substring(0, uri.lastIndexOf('/') + 1);
    String qualifiedParentName = getQualifiedName(parentPackageName);
    KernelPackage parentPackage = getLoadedPackage(qualifiedParentName);
    if (parentPackage == null)
      return;

    // Only a parent that is already loaded is marked not loaded; an unloaded or missing parent is
    // left as it is.
    parentPackage.setLoaded(false);
  }

  /**
   * Get the qualified name from a logical URL.
   */
  private String getQualifiedName(String uri) {
    String qualifiedName = uri;

   // The order matters: at most one leading and one trailing slash are stripped, then ".xml", then
   // the rest of the slashes become dots. For example, "/pkg/sub/T.xml/" becomes "pkg.sub.T".
   if (qualifiedName.startsWith("/")) {
      qualifiedName = qualifiedName.substring(1);
    }

    // If the last character is a "/", then remove it since the qualified name cannot have the
    // terminating slash.
    if (qualifiedName.endsWith("/")) {
      qualifiedName = qualifiedName.substring(0, qualifiedName.length() - 1);
    }

    // if this ends with a ".xml", chop it off and continue processing
    if (qualifiedName.endsWith(".xml")) {
      qualifiedName = qualifiedName.substring(0, qualifiedName.length()-4);
    }

    qualifiedName = qualifiedName.replace('/', '.');

    return qualifiedName;
  }

  /**
   * Get a loaded package, or return null.
   */
  private KernelPackage getLoadedPackage(String packageName) {
    // Returns null when the name is missing, is not a KernelPackage, or names a package that is
    // not loaded.
    Object packageObject = getReferencableObject(packageName);

    if (packageObject != null &&
      packageObject instanceof KernelPackage &&
      ((KernelPackage)packageObject).getLoaded()) {
      return (KernelPackage)packageObject;
    }

    return null;
  }
}
