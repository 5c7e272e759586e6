package com.norlabex.pk.nav;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.BackwardsCompatibilityFlags;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.JdbcSource;
import com.norlabex.common.bpd.base.KernelDeploymentDescriptor;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.SecurityConstraint;
import com.norlabex.common.bpd.base.SecurityConstraintAssignment;
import com.norlabex.common.bpd.base.SecurityConstraintMapping;
import com.norlabex.common.bpd.base.SecurityConstraintsDeploymentDescriptor;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.parser.Unparser;
import com.norlabex.common.translation.TranslationPropertiesReaderException;
import com.norlabex.common.translation.TranslationUtils;
import com.norlabex.common.util.ProductInfo;
import com.norlabex.common.util.XML;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.jdbc.JdbcConnectionManager;
import com.norlabex.systemProperties.ISystemProperties;
import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 *  This class manages the bridge between the composed information Kernel 
 *  needs and the information comes from the DeploymentDescriptor.
 */
public class KernelProperties
{
	// ----------------------- INIT TRANSLATION UTILS --------------------------
	protected static final String NO_TRANSLATION_PROPERTIES_URL_SET_IN_SPADMIN = "No translation properties URL set in SPAdmin";
    protected static final String THE_TRANSLATION_PROPERTIES_URL_IS_MALFORMED_IN_SPADMIN = "The translation properties URL is malformed in SPAdmin, translation providers are now disabled.";
    protected static final String KERNEL_TRANSLATION_PROPERTIES_URL = "kernel.translation.propertiesURL";
    protected static final String TRANSLATION_PROPERTIES_URL_ERROR = "An error occurred loading the translation properties, translation providers are now disabled";
    protected static final String TRANSLATION_PROVIDERS_INITIALISED = "Translation providers initialised.";
    
    private KernelProperties()
	{
		// Prevent people instantiating the object. It only has static
		// methods, so you shouldn't need instances.
	}
    
    // ----------------------------------------------------------------------------
    
    private static volatile boolean initialised = false;
    private static boolean scddInit = false;

    private static boolean initialising = false;    
    
    /**
	 * This is a function to reset the absolute values got from the
	 * SystemProperties. In a normal world this should never happen. Only call
	 * this function if you changed the values in the SystemProperties. (For
	 * example the Safe mode)
	 */
	public static void reset()
	{
		// Do the reseting!
		initialised = false;
		allowHotUpdates = null;
	}
	
	/**
	 * Initialize/read the GT-X properties.
	 */
    public static void init()
	{
		if (!initialised) {
			// Double-checked: the unsynchronized test skips the lock once setup is done.
			synchronized (KernelProperties.class) {
				// The class lock is reentrant, so a nested init call from the same thread during
				// setup would get past it. The initialising flag makes such a call return without
				// repeating the work.
				if (!initialised && !initialising) {
					initialising = true;
					try {
					
					// The descriptor is applied first. It also loads the security constraints, so
					// the following call finds scddInit already set and does nothing.
					initKernelDeploymentDescriptor();

					initSecurityConstraintsDeploymentDescriptor();
					
					initTranslationUtils();
					
					ISystemProperties sp = SystemProperties.getInstance();
					// verboseSessionLogging keeps its default of true until this line runs.
					verboseSessionLogging = sp.getValueAsBoolean(VERBOSE_SESSION_LOG);  // use defaultsp if not set for this user		

					// Set only after every step above has finished, so other threads wait on the
					// lock until setup is complete.
					initialised = true;
					} finally {
						initialising = false;
					}
				}
			}
		}
	}
	
	private static void initTranslationUtils() 
	{
		ISystemProperties sp = SystemProperties.getInstance();

		URL translationPropertyURL;

		String urlString = sp.getValue(KERNEL_TRANSLATION_PROPERTIES_URL);

		// A missing or blank URL leaves translation providers uninitialised and is logged only at
		// info level.
		if (urlString == null || urlString.trim().length() == 0) {
			ShipsLog.kernel.asInfo(NO_TRANSLATION_PROPERTIES_URL_SET_IN_SPADMIN);
			return;
		}

		try {
			translationPropertyURL = new URL(urlString);

			TranslationUtils.initialise(translationPropertyURL);

			ShipsLog.kernel.asInfo(TRANSLATION_PROVIDERS_INITIALISED);
		} catch (MalformedURLException e) {
			ShipsLog.kernel.asError(THE_TRANSLATION_PROPERTIES_URL_IS_MALFORMED_IN_SPADMIN);
		} catch (TranslationPropertiesReaderException e) {
			ShipsLog.kernel.asError(TRANSLATION_PROPERTIES_URL_ERROR + " : " + e.getLocalizedMessage());
		}
		
	}

    /**
     * Set up the KernelProperties using the given KernelDeploymentDescriptor.
     * This method will overwrite any previously set KernelDeploymentDescriptor
     * information.
     *
	 * @param kdd a KernelDeploymentDescriptor object.
	 */
	public static void useKernelDeploymentDescriptor(KernelDeploymentDescriptor kdd)
	{
		// Despite this call being here the scdd is only initialized once.
		initSecurityConstraintsDeploymentDescriptor();

		BusinessProcess.getBusinessProcess().setKernelDeploymentDescriptor(kdd);

		logEnvironment();

		// prepare jdbc data sources from the KDD
		prepareDataSources(kdd.getJdbcSources());

		// UTF-8 encoding is only ever switched on here, never switched back off.
		if (kdd.getEncodeAsUTF8())	{ 
			Transportable.setEncodingAsUTF8(true);
		}
	}
	
	public static File logDirectory = new File(System.getProperty("user.dir"));
	
	/**
     * Logs the kernel and runtime environment to the kernel log.
     */
    public static void logEnvironment()
    {
        ShipsLog.out.asInfo("-------------  Environment -------------" );
        ShipsLog.out.asInfo("GT-X Kernel Version: " + ProductInfo.getVersion());
        ShipsLog.out.asInfo("GT-X Release Date: " + ProductInfo.getReleaseDate());
        ShipsLog.out.asInfo("GT-X Build number: "
                    + SystemProperties.getInstance().getDefaultValue("build.number"));
        ShipsLog.out.asInfo("Java Version: " + System.getProperty("java.version"));
        ShipsLog.out.asInfo("Vendor: " + System.getProperty("java.vendor"));
        ShipsLog.out.asInfo("Vendor URL: " + System.getProperty("java.vendor.url"));
        ShipsLog.out.asInfo("VM Info: " + System.getProperty("java.vm.info"));
        ShipsLog.out.asInfo("VM Name: " + System.getProperty("java.vm.name"));
        ShipsLog.out.asInfo("Library path: " + System.getProperty("java.library.path"));
        ShipsLog.out.asInfo("Java Class Version: " + System.getProperty("java.class.version"));
        ShipsLog.out.asInfo("Java Home Directory: " + System.getProperty("java.home"));
        ShipsLog.out.asInfo("OS Name: " + System.getProperty("os.name"));
        ShipsLog.out.asInfo("OS Architecture: " + System.getProperty("os.arch"));
        ShipsLog.out.asInfo("OS Version: " + System.getProperty("os.version"));
        ShipsLog.out.asInfo("CPU Endian: " + System.getProperty("sun.cpu.endian"));
        ShipsLog.out.asInfo("CPU ISA List: " + System.getProperty("sun.cpu.isalist"));
        ShipsLog.out.asInfo("User language: " + System.getProperty("user.language"));
        ShipsLog.out.asInfo("Username: " + System.getProperty("user.name"));
        ShipsLog.out.asInfo("User region: " + System.getProperty("user.region"));
        ShipsLog.out.asInfo("User Timezone: " + System.getProperty("user.timezone"));
        ShipsLog.out.asInfo("------------ End Environment ------------" );
        ShipsLog.out.asInfo("");

    }
	private static Procedure expandProc;
	public static final String HOT_UPDATES = "kernel.repository.hotupdates";

    /**
     * Get the KernelDeploymentDescriptor which has been used to configure the
     * instance.
     *
	 * @return a KernelDeploymentDescriptor object.
	 */
	public static KernelDeploymentDescriptor getDeploymentDescriptor()
	{
		return BusinessProcess.getBusinessProcess().getKernelDeploymentDescriptor();
	}

	/**
	 * @return a String representation of the KernelDeploymentDescriptor 
	 * the kernel is currently using
	 */
	public static String getDeploymentDescriptorString()
	{
		KernelDeploymentDescriptor kdd = BusinessProcess.getBusinessProcess().getKernelDeploymentDescriptor();

		Document document = null;
		
		try
		{
			document = XML.getDocument();
		}
		catch (ParserConfigurationException e)
		{
			ShipsLog.out.asError( e );
		}
		
		Node node = kdd.getElementNode(document);
		return Unparser.getInstance().unparse(node).toString();
	}
	
	/**
	 * Set up the data sources for all JDBC connections.
	 *
	 * @param	jdbcSources		the array of JdbcSource objects describing the data sources
	 */
	private static void prepareDataSources(JdbcSource[] jdbcSources)
	{
		JdbcConnectionManager.initialise(jdbcSources);
	}
	
	/**
	 * Return the procedure defining how placeholders can be expanded.
	 *
	 * @return	a Procedure object.
	 */
	public static Procedure getExpandProcedure()
	{
		return expandProc;
	}

	/**
	 * Get a JDBC source by name.
	 *
	 * @param	logicalName		the name of the JDBC source to be retrieved
	 * @return	a JdbcSource object
	 */
	public static JdbcSource getJdbcSource(String logicalName)
	{
		return JdbcConnectionManager.getJdbcSource(logicalName);
	}

	// ----------------------------------------------------------------------------

	private static Boolean allowHotUpdates = null;

	/**
	 * @return Boolean which represents whether the repository allow hot updates.
	 */
	public static boolean getAllowHotUpdates()
	{
		if (allowHotUpdates == null)
		{
			ISystemProperties sp = SystemProperties.getInstance();
			if (sp.getValueAsBoolean(HOT_UPDATES))
			{
				allowHotUpdates = Boolean.TRUE;
			}
			else
			{
				allowHotUpdates = Boolean.FALSE;
			}
		}

		return allowHotUpdates.booleanValue();
	}

	/**
	 * @return boolean that indicates if the kernel should throw exceptions 
	 * that occur during stored procedure execution or log them
	 */
	public static boolean getThrowStoredProcedureExceptions()
	{
		KernelDeploymentDescriptor kdd = BusinessProcess.getBusinessProcess().getKernelDeploymentDescriptor();
		if (kdd != null) {
			BackwardsCompatibilityFlags backCompFlags = kdd.getBackwardsCompatibilityFlags();
			if (backCompFlags != null) {
				return backCompFlags.getThrowStoredProcedureExceptions();
			}		
		}
		return false;
	}

	
	/**
	 * Sets up the placeholder expansion procedure and, if the business process
	 * has a Kernel Deployment Descriptor, uses it. Otherwise an error is logged.
	 */
private static void initKernelDeploymentDescriptor()
	{
		initialiseExpandProc();

		KernelDeploymentDescriptor kdd = BusinessProcess
				.getBusinessProcess().getKernelDeploymentDescriptor();

		if (kdd != null)
		{
			useKernelDeploymentDescriptor(kdd);
			ShipsLog.out.asTrace("KDD loaded");
		}
		else
		{
			// Only serious errors should get logged.
			ShipsLog.out.asError("KEY", "Cannot process KernelDeploymentDescriptor");
		}
	}

	/**
	 * Initialize the procedure which does the placeholder expansion.
	 */
	private static void initialiseExpandProc()
	{
		expandProc = new Procedure();
		expandProc.setLoaded(true);
		// The script reads its single parameter by the name "arg", which must stay the same as the
		// field name set below.
		expandProc.setText("return GTSystem.expandPlaceholders(arg);");
		FieldDefinition[] fds = expandProc.newParameters(1);
		fds[0] = new StringField();
		fds[0].setName("arg");
		// The hash is stored next to the name using String.hashCode, the same way the other name
		// hashes in this class are computed.
		fds[0].setNameHash(fds[0].getName().hashCode());
	}

	/**
	 * Keyed by type definition address; the value is the assigned SecurityConstraint.
	 */
	private static Map securityConstraints = new HashMap();
	/**
	 * Maps a logical constraint name to the actual constraint name.
	 */
	private static Map constraintsMap = new HashMap();

	public static final String FORM_HOLDER_STR = "formHolder".intern();
	public static final int FORM_HOLDER_HASH = FORM_HOLDER_STR.hashCode();
	public static final String TO_RUN_STR = "toRun".intern();
	public static final int TO_RUN_HASH = TO_RUN_STR.hashCode();
	
	//
	// Load the SecurityConstraintsDeploymentDesciptor
	//	
	private static void initSecurityConstraintsDeploymentDescriptor()
	{
		// Runs once only. Later calls, including those from useKernelDeploymentDescriptor, return
		// immediately even if the descriptor was null the first time.
		if (!scddInit)
		{
			SecurityConstraintsDeploymentDescriptor scdd = BusinessProcess
					.getBusinessProcess().getSecurityConstrainsDeploymentDescriptor();

			if (scdd != null)
			{
				int numberOfAssignments = scdd.getNumberSecurityConstraintAssignments();

				for (int i = 0; i < numberOfAssignments; i++)
				{
					SecurityConstraintAssignment sca = scdd.getSecurityConstraintAssignment(i);
					// If an address appears in more than one assignment, the last one wins; the
					// same holds for duplicate logical names below.
					securityConstraints.put(sca.getProcessDefinitionAddress(), sca.getSecurityConstraint());
				}

				int numberOfMappings = scdd.getNumberSecurityConstraintMappings();
				for (int i = 0; i < numberOfMappings; i++)
				{
					SecurityConstraintMapping scm = scdd.getSecurityConstraintMapping(i);
					constraintsMap.put(scm.getLogicalConstraint(), scm.getActualConstraint());
				}
			}
			else
			{
				ShipsLog.out.asDebug("KEY", "Cannot process SecurityConstraintsDeploymentDescriptor");
			}
			
			scddInit = true;
		}
	}

	/**
	 * NOTE: You must not pass any null instance of processDefinition to this
	 * function, otherwise a nullpointer-excepiton will be throw.
	 */
	public static SecurityConstraint getSecurityConstraint(ProcessDefinition processDefinition)
	{
		String processDefinitionAddress = Locator.getTypeDefinitionAddress(processDefinition);
		SecurityConstraint securityConstraint = (SecurityConstraint) securityConstraints.get(processDefinitionAddress);

		if (securityConstraint == null) // get constraint from definition
		{
			securityConstraint = processDefinition.getSecurityConstraint();
		}

		return securityConstraint;
	}

	/**
	 * With no mapping, the part after the last dot is used: "a.b.Admin" gives "Admin". A name with
	 * its only dot at index 0 is returned whole. A null name with no mapping throws a
	 * NullPointerException.
	 */
	public static String getActualConstraint(String logicalConstraint)
	{
		String actualConstraint = (String) constraintsMap.get(logicalConstraint);

		if (actualConstraint == null)
		{
			actualConstraint = logicalConstraint;

			if (actualConstraint.indexOf('.') > 0)
			{
				actualConstraint = actualConstraint.substring(actualConstraint.lastIndexOf('.')+1);
			}
		}

		return actualConstraint;
	}
	
	public static final String VERBOSE_SESSION_LOG = "session.log.verbose";
    public static boolean verboseSessionLogging = true;
	
}
