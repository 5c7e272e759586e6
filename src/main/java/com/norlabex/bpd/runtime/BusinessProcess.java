package com.norlabex.bpd.runtime;

import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.JavaBeanObject;
import com.norlabex.common.bpd.base.KernelDeploymentDescriptor;
import com.norlabex.common.bpd.base.KernelDirectory;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.LocaleTable;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.PlatformsTable;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.SecurityConstraintsDeploymentDescriptor;
import com.norlabex.common.bpd.base.SoapDeploymentDescriptor;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.interfaces.IComponentTable;
import com.norlabex.common.comms.LoadReleaseResult;
import com.norlabex.common.comms.UnloadReleaseResult;
import com.norlabex.common.repository.ReleaseInfo;
import com.norlabex.common.session.SessionData;
import com.norlabex.common.util.logging.ShipsLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The loaded application: the definitions of one release jar, in a tree of packages, together
 * with the built-in definitions that ship with the kernel (under
 * com/norlabex/bpd/runtime/builtin, listed in its index.txt). A definition of the release takes
 * the place of a built-in one at the same address.
 * <p>
 * Each session works with the business process of its release; the session keeps it in its
 * session data, so a session stays on the release it started with while a newer one is loaded.
 */
public class BusinessProcess {

	private static final String SESSION_KEY = "##INTERNAL_PROPERTY##BUSINESSPROCESS";
	private static final String RELEASE_KEY = "##INTERNAL_PROPERTY##RELEASE";
	private static final String EVENTS_PACKAGE = "GT.Runtime.Events";
	private static final String DEFAULT_DOCUMENTS_PACKAGE = "GT.Runtime.DefaultDocuments";
	private static final String FORMATS_PACKAGE = "GT.Runtime.Formats";
	private static final String INTERNAL_OBJECTS_PACKAGE = "GT.Runtime.InternalObjects";
	private static final String EXCEPTIONS_PACKAGE = "GT.Runtime.Exceptions";
	private static final String INTERFACES_PACKAGE = "GT.Runtime.Interfaces";
	static final String REPRESENTATIONS_PACKAGE = "Resources.DialogueResources.Representations";
	private static final String PLATFORMS_TABLE = "Resources.Client.PlatformsTable";
	private static final String COMPONENT_TABLE = "Resources.Client.ComponentTable";
	private static final String LOCALE_TABLE = "Resources.Client.LocaleTable";
	private static final String KERNEL_DIRECTORY = "Resources.Client.KernelDirectory";
	private static final String BUILT_IN = "/com/norlabex/bpd/runtime/builtin/";

	/** Loaded releases by name, in load order; the last one is the current release. */
	private static final Map<String, BusinessProcess> releases = new LinkedHashMap<String, BusinessProcess>();
	private static final Map<String, ReleaseInfo> releaseInfos = new HashMap<String, ReleaseInfo>();
	private static BusinessProcess builtInOnly = null;
	private static int lastReleaseId = 0;

	private final String releaseName;
	private final int releaseId;
	private final ReleaseJar releaseJar;
	private final KernelPackage rootPackage = new KernelPackage("");
	private final KernelPackage virtualPackage = new KernelPackage();
	private final Map<String, ProcessDefinition> initialProcesses = new HashMap<String, ProcessDefinition>();
	private final Map<String, KernelPackage> representationsPackages = new HashMap<String, KernelPackage>();
	private final List<String> loadErrors = new ArrayList<String>();
	private KernelDeploymentDescriptor kernelDeploymentDescriptor;
	private SecurityConstraintsDeploymentDescriptor securityConstraintsDeploymentDescriptor;
	private SoapDeploymentDescriptor soapDeploymentDescriptor;
	private boolean bootstrapped = false;

	/**
	 * Builds the application of a release jar; a null jar gives the built-in definitions only.
	 */
	BusinessProcess(ReleaseJar releaseJar, int releaseId) {
		this.releaseJar = releaseJar;
		this.releaseId = releaseId;
		this.releaseName = releaseJar == null ? "" : releaseJar.getReleaseName();
		rootPackage.setLoaded(true);
		virtualPackage.setName("Virtual");
		virtualPackage.setLoaded(true);
	}

	// ---------------------------------------------------------------- the releases

	/**
	 * The business process of the current session: the one it already uses, else the one of the
	 * release named in its session data, else the release loaded last, else one that holds only
	 * the built-in definitions.
	 */
	public static BusinessProcess getBusinessProcess() {
		SessionData sessionData = SessionData.getSessionData();
		Object reference = sessionData.getProperty(SESSION_KEY);
		if (reference instanceof BusinessProcessReference) {
			BusinessProcess bp = ((BusinessProcessReference) reference).getBusinessProcess();
			if (bp != null) {
				return bp;
			}
		}
		synchronized (releases) {
			BusinessProcess bp = null;
			Object releaseName = sessionData.getProperty(RELEASE_KEY);
			if (releaseName instanceof String) {
				bp = releases.get(releaseName);
			}
			if (bp == null) {
				for (BusinessProcess loaded : releases.values()) {
					bp = loaded;
				}
			}
			if (bp != null) {
				// the session stays on this release from now on
				sessionData.setProperty(SESSION_KEY, new BusinessProcessReference(bp));
				return bp;
			}
			if (builtInOnly == null) {
				builtInOnly = new BusinessProcess(null, 0);
				builtInOnly.bootstrap();
			}
			return builtInOnly;
		}
	}

	static BusinessProcess getLoadedRelease(String releaseName) {
		synchronized (releases) {
			return releases.get(releaseName);
		}
	}

	/**
	 * Forgets the business process of the current session and the built-in one, so the next
	 * getBusinessProcess starts again. Loaded releases stay loaded.
	 */
	public static void deleteBusinessProcess() {
		SessionData.getSessionData().setProperty(SESSION_KEY, null);
		synchronized (releases) {
			builtInOnly = null;
		}
	}

	/**
	 * Reads the release jar at location and makes it the current release. A definition that
	 * cannot be read is reported and left out; the result then is not successful, but the
	 * release is loaded with the rest.
	 */
	public static LoadReleaseResult loadReleaseJar(String location) {
		ReleaseJar jar;
		try {
			jar = new ReleaseJar(location);
		} catch (IOException e) {
			ShipsLog.out.asError("Cannot read release jar [" + location + "]: " + e.getMessage());
			return new LoadReleaseResult(false, "Cannot read release jar " + location + ": " + e.getMessage());
		}
		BusinessProcess bp;
		synchronized (releases) {
			bp = new BusinessProcess(jar, ++lastReleaseId);
		}
		bp.bootstrap();
		synchronized (releases) {
			releases.remove(jar.getReleaseName());
			releases.put(jar.getReleaseName(), bp);
			releaseInfos.put(jar.getReleaseName(), new ReleaseInfo(jar.getReleaseName(), location, jar.getCreationDate(), jar.getDescription(), jar.getModules()));
		}
		ShipsLog.kernel.asInfo("Release [" + jar.getReleaseName() + "] loaded from " + location);
		if (!bp.loadErrors.isEmpty()) {
			return new LoadReleaseResult(false, "Release " + jar.getReleaseName() + " loaded with errors: " + bp.loadErrors);
		}
		return new LoadReleaseResult(true, "Release " + jar.getReleaseName() + " loaded");
	}

	/**
	 * Forgets a loaded release. Sessions that still use it keep their business process.
	 */
	public static UnloadReleaseResult unloadRelease(String releaseName) {
		synchronized (releases) {
			releaseInfos.remove(releaseName);
			if (releases.remove(releaseName) == null) {
				return new UnloadReleaseResult(false, "Release " + releaseName + " is not loaded");
			}
		}
		return new UnloadReleaseResult(true, "Release " + releaseName + " unloaded");
	}

	/**
	 * What the manifest of a loaded release says, or null for a release that is not loaded.
	 */
	public static ReleaseInfo getReleaseInfo(String releaseName) {
		synchronized (releases) {
			return releaseInfos.get(releaseName);
		}
	}

	// ---------------------------------------------------------------- loading

	/**
	 * Reads the definitions of the release and the built-in ones, once.
	 */
	public synchronized void bootstrap() {
		if (bootstrapped) {
			return;
		}
		bootstrapped = true;
		if (releaseJar != null) {
			List<String> names = releaseJar.getFileNames();
			for (String path : names) {
				if (path.endsWith(".xml") && !isNestedPart(path, names)) {
					addDefinitionFile(path, releaseJar.getFile(path), false);
				}
			}
		}
		for (String path : getBuiltInFileNames()) {
			addDefinitionFile(path, getBuiltInFile(path), true);
		}
		if (kernelDeploymentDescriptor == null) {
			kernelDeploymentDescriptor = new KernelDeploymentDescriptor();
		}
	}

	/**
	 * "a/b/C/P.xml" is a nested part of C when "a/b/C.xml" is there too.
	 */
	private static boolean isNestedPart(String path, List<String> names) {
		int slash = path.lastIndexOf('/');
		return slash > 0 && names.contains(path.substring(0, slash) + ".xml");
	}

	private void addDefinitionFile(String path, byte[] content, boolean builtIn) {
		String address = toQualifiedName(path);
		try {
			Document document = IncrementalLoader.parse(content);
			Element root = document.getDocumentElement();
			Converter converter = new Converter();
			if ("KernelDeploymentDescriptor".equals(root.getTagName())) {
				if (kernelDeploymentDescriptor == null) {
					kernelDeploymentDescriptor = new KernelDeploymentDescriptor(root, converter);
				}
				return;
			}
			if ("SecurityConstraintsDeploymentDescriptor".equals(root.getTagName())) {
				if (securityConstraintsDeploymentDescriptor == null) {
					securityConstraintsDeploymentDescriptor = new SecurityConstraintsDeploymentDescriptor(root, converter);
				}
				return;
			}
			if ("SoapDeploymentDescriptor".equals(root.getTagName())) {
				if (soapDeploymentDescriptor == null) {
					soapDeploymentDescriptor = (SoapDeploymentDescriptor) converter.elementToObject(root.getTagName(), root);
				}
				return;
			}
			int dot = address.lastIndexOf('.');
			String name = address.substring(dot + 1);
			KernelPackage kernelPackage = dot < 0 ? rootPackage : getPackage(address.substring(0, dot));
			if (builtIn && kernelPackage.findPackageEntry(name) != null) {
				return;
			}
			PackageEntry entry;
			TypeDefinition definition;
			if ("PackageEntry".equals(root.getTagName())) {
				entry = new PackageEntry(root, converter);
				definition = entry.getTypeDefinition();
			} else {
				Object read = converter.elementToObject(root.getTagName(), root);
				if (!(read instanceof TypeDefinition)) {
					throw new IllegalArgumentException("<" + root.getTagName() + "> is not a type definition");
				}
				definition = (TypeDefinition) read;
				entry = new PackageEntry();
				entry.setTypeDefinition(definition);
			}
			if (definition == null) {
				throw new IllegalArgumentException("the package entry holds no definition");
			}
			if (definition.getName() == null || definition.getName().length() == 0) {
				definition.setName(name);
			}
			entry.setName(definition.getName());
			entry.setKernelPackage(kernelPackage);
			definition.setContainingEntry(entry);
			definition.setLogicalUrl(address);
			definition.setLoaded(true);
			kernelPackage.addPackageEntry(entry);
		} catch (Exception e) {
			String message = path + ": " + e.getMessage();
			loadErrors.add(message);
			ShipsLog.out.asError("Cannot read definition " + message);
		}
	}

	private static List<String> getBuiltInFileNames() {
		List<String> names = new ArrayList<String>();
		InputStream in = BusinessProcess.class.getResourceAsStream(BUILT_IN + "index.txt");
		if (in == null) {
			return names;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#")) {
					names.add(line);
				}
			}
			reader.close();
		} catch (IOException e) {
			ShipsLog.out.asError("Cannot read the list of built-in definitions: " + e.getMessage());
		}
		return names;
	}

	private static byte[] getBuiltInFile(String path) {
		String trimmed = path.startsWith("/") ? path.substring(1) : path;
		InputStream in = BusinessProcess.class.getResourceAsStream(BUILT_IN + trimmed);
		if (in == null) {
			return null;
		}
		try {
			try {
				return ReleaseJar.readAll(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The bytes of a file of the release ("/a/b/C/P.xml"), else of the built-in definitions, or
	 * null.
	 */
	public byte[] getFile(String path) {
		byte[] content = releaseJar == null ? null : releaseJar.getFile(path);
		return content != null ? content : getBuiltInFile(path);
	}

	/**
	 * "/a/b/C.xml", "a/b/C" and "a.b.C" all give "a.b.C".
	 */
	static String toQualifiedName(String name) {
		String qualified = name.trim();
		while (qualified.startsWith("/")) {
			qualified = qualified.substring(1);
		}
		if (qualified.endsWith(".xml")) {
			qualified = qualified.substring(0, qualified.length() - 4);
		}
		return qualified.replace('/', '.');
	}

	// ---------------------------------------------------------------- packages and objects

	/**
	 * The package of a dotted name, made when it is not there yet.
	 */
	KernelPackage getPackage(String qualifiedName) {
		KernelPackage current = rootPackage;
		if (qualifiedName.length() == 0) {
			return current;
		}
		String[] parts = qualifiedName.split("\\.");
		for (int i = 0; i < parts.length; i++) {
			current = current.getOrCreatePackage(parts[i]);
			current.setLoaded(true);
		}
		return current;
	}

	/**
	 * The type definition or package at a dotted address, or null.
	 */
	public Object getObjectAtAddress(String qualifiedName) {
		if (qualifiedName == null) {
			return null;
		}
		String address = toQualifiedName(qualifiedName);
		if (address.length() == 0) {
			return rootPackage;
		}
		String[] parts = address.split("\\.");
		KernelPackage current = rootPackage;
		for (int i = 0; i < parts.length; i++) {
			PackageEntry entry = current.findPackageEntry(parts[i]);
			KernelPackage sub = current.getSubPackage(parts[i]);
			if (i == parts.length - 1) {
				if (entry != null && entry.getTypeDefinition() != null) {
					return entry.getTypeDefinition().getDeprecated() ? reread(current, parts[i], address) : entry.getTypeDefinition();
				}
				return sub;
			}
			if (sub == null) {
				if (entry == null) {
					return null;
				}
				StringBuilder rest = new StringBuilder();
				for (int j = i; j < parts.length; j++) {
					rest.append(j > i ? "." : "").append(parts[j]);
				}
				return new EditDebugLocator().findInPackage(current, rest.toString());
			}
			current = sub;
		}
		return current;
	}

	/**
	 * A definition that a hot update marked changed is read again from its file, and the new one
	 * takes its place in its package; while the file can't be read the old one stays.
	 */
	private synchronized TypeDefinition reread(KernelPackage kernelPackage, String name, String address) {
		String path = address.replace('.', '/') + ".xml";
		byte[] content = getFile(path);
		if (content != null && kernelPackage.findPackageEntry(name).getTypeDefinition().getDeprecated()) {
			addDefinitionFile(path, content, false);
		}
		return kernelPackage.findPackageEntry(name).getTypeDefinition();
	}

	/**
	 * Reads again from the release jar the file at a repository address ("/a/b/C.xml") and the
	 * nested parts of its definition, as a hot update announces them changed.
	 */
	public void rereadFile(String uri) {
		if (releaseJar != null) {
			try {
				releaseJar.reread(uri);
			} catch (IOException e) {
				ShipsLog.out.asError("Cannot read " + uri + " again from the release jar: " + e.getMessage());
			}
		}
	}

	private TypeDefinition findTypeDefinition(String qualifiedName) {
		Object found = getObjectAtAddress(qualifiedName);
		return found instanceof TypeDefinition ? (TypeDefinition) found : null;
	}

	public KernelPackage getRootPackage() {
		return rootPackage;
	}

	/**
	 * The package for definitions made while the kernel runs; it is in no package tree.
	 */
	public KernelPackage getVirtualPackage() {
		return virtualPackage;
	}

	public KernelPackage getEventsPackage() {
		return getPackage(EVENTS_PACKAGE);
	}

	public KernelPackage getDefaultDocumentsPackage() {
		return getPackage(DEFAULT_DOCUMENTS_PACKAGE);
	}

	public KernelPackage getFormatsPackage() {
		return getPackage(FORMATS_PACKAGE);
	}

	public KernelPackage getInternalObjects() {
		return getPackage(INTERNAL_OBJECTS_PACKAGE);
	}

	public KernelPackage getExceptionsPackage() {
		return getPackage(EXCEPTIONS_PACKAGE);
	}

	public KernelPackage getInterfacesPackage() {
		return getPackage(INTERFACES_PACKAGE);
	}

	/**
	 * The package of the representations of a dialogue platform, or null.
	 */
	synchronized KernelPackage getRepresentationsPackage(String platform) {
		if (!representationsPackages.containsKey(platform)) {
			Object found = getObjectAtAddress(REPRESENTATIONS_PACKAGE + "." + platform);
			representationsPackages.put(platform, found instanceof KernelPackage ? (KernelPackage) found : null);
		}
		return representationsPackages.get(platform);
	}

	public synchronized void resetRepresentationsPackageMap() {
		representationsPackages.clear();
	}

	public PlatformsTable getPlatformsTable() {
		Object found = findTypeDefinition(PLATFORMS_TABLE);
		return found instanceof PlatformsTable ? (PlatformsTable) found : null;
	}

	public IComponentTable getComponentTable() {
		Object found = findTypeDefinition(COMPONENT_TABLE);
		return found instanceof IComponentTable ? (IComponentTable) found : null;
	}

	public LocaleTable getGTLocales() {
		Object found = findTypeDefinition(LOCALE_TABLE);
		return found instanceof LocaleTable ? (LocaleTable) found : null;
	}

	public KernelDirectory getKernelDirectory() {
		Object found = findTypeDefinition(KERNEL_DIRECTORY);
		return found instanceof KernelDirectory ? (KernelDirectory) found : null;
	}

	/**
	 * The Java bean object definition of a bean class, or null.
	 */
	public TypeDefinition findBeanObject(String beanClassName) {
		return findBeanObject(rootPackage, beanClassName);
	}

	private static TypeDefinition findBeanObject(KernelPackage kernelPackage, String beanClassName) {
		for (int i = 0; i < kernelPackage.getNumberPackageEntries(); i++) {
			TypeDefinition td = kernelPackage.getPackageEntry(i).getTypeDefinition();
			if (td instanceof JavaBeanObject && ((JavaBeanObject) td).getJbod() != null
					&& beanClassName.equals(((JavaBeanObject) td).getJbod().getClassName())) {
				return td;
			}
		}
		for (Iterator<KernelPackage> subs = kernelPackage.subPackageIterator(); subs.hasNext();) {
			TypeDefinition found = findBeanObject(subs.next(), beanClassName);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- descriptors and sessions

	public KernelDeploymentDescriptor getKernelDeploymentDescriptor() {
		return kernelDeploymentDescriptor;
	}

	public void setKernelDeploymentDescriptor(KernelDeploymentDescriptor kernelDeploymentDescriptor) {
		this.kernelDeploymentDescriptor = kernelDeploymentDescriptor;
	}

	public SecurityConstraintsDeploymentDescriptor getSecurityConstrainsDeploymentDescriptor() {
		return securityConstraintsDeploymentDescriptor;
	}

	public SoapDeploymentDescriptor getSoapDeploymentDescriptor() {
		return soapDeploymentDescriptor;
	}

	public synchronized ProcessDefinition getInitialProcess(String sessionID) {
		return initialProcesses.get(sessionID);
	}

	public synchronized void setInitialProcess(String sessionID, ProcessDefinition processDefinition) {
		initialProcesses.put(sessionID, processDefinition);
	}

	public synchronized void removeInitialProcess(String sessionID) {
		initialProcesses.remove(sessionID);
	}

	public ReleaseJar getReleaseJar() {
		return releaseJar;
	}

	String getReleaseName() {
		return releaseName;
	}

	public int getReleaseId() {
		return releaseId;
	}

	/**
	 * The definitions that could not be read, each as "path: reason".
	 */
	List<String> getLoadErrors() {
		return loadErrors;
	}
}
