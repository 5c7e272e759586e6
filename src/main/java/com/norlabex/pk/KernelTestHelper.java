package com.norlabex.pk;

import FESI.Data.ESObject;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.bpd.runtime.EditDebugLocator;
import com.norlabex.common.bpd.base.KernelDeploymentDescriptor;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.kdi.locations.ProcessLocation;
import com.norlabex.common.kdi.locations.TypeLocation;
import com.norlabex.common.session.SessionData;
import com.norlabex.common.util.testing.FileSystemTestCase;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.nav.KernelProperties;
import com.norlabex.pk.nav.KernelSession;
import com.norlabex.systemProperties.ISystemProperties;
import com.norlabex.systemProperties.SystemProperties;

import java.sql.Connection;

import org.jmock.Mock;

/**
 *
 * A collection of convenience methods for unit tests that need
 * access to the kernel.  Handles bootstrapping so developers can
 * concentrate on writing tests without having to do the setup.
 *
 */
public class KernelTestHelper extends FileSystemTestCase
{
	/**
	 * Null until setUp, and replaced by a new stub on every setUp.
	 */
	protected StubGtEvaluator evaluator = null;
	
	private final Mock mockLocator = null;
	
	/**
	 * Bootstraps the kernel without a client interface.
	 */
    public void setUp()
    {
        // No client interface, so getClientInterface on the evaluator returns null.
        setUp(null);
    }

    /**
     *
     * Configures test system properties, installs an edit/debug locator
     * and bootstraps the kernel.
     * <p>
     * @param clientInterface interface to be stored with the evaluator
     */
    public void setUp(IClient clientInterface)
    {
        // Drops any business process left in session data by an earlier test before the kernel is
        // bootstrapped again.
        SessionData.setSessionDataProperty("##INTERNAL_PROPERTY##BUSINESSPROCESS", null);
        // Discards the previous instance, so the next getInstance starts without overrides from
        // earlier tests.
        SystemProperties.clearInstance();
        
        ISystemProperties systemProperties = SystemProperties.getInstance();
        
        systemProperties.setOverrideValue("kernel.filenames.kerneldeployment", "KernelDeployment.xml");
        systemProperties.setOverrideValue("kernel.repository.factory","com.norlabex.repository.filesystem.FileSystemRepositoryFactory");         
        // Roots the file-system repository at this test's directory.
        String basePath = getQualifiedDirectory(""); //Root F+L repository location
        systemProperties.setOverrideValueOnList("kernel.repository.options", "repository.filesystem.base.path", basePath);
        systemProperties.setOverrideValueOnList("kernel.repository.options", "repository.filesystem.filters", ""); //Clear the filter list
        
        systemProperties.setOverrideValue("kernel.repository.username", "admin");
        systemProperties.setOverrideValue("kernel.repository.password", "admin");
        systemProperties.setOverrideValue("kernel.repository.workspace", "");
        
		//Short asynchronous call timeout so asynch calling tests do not wait long for a timeout
		systemProperties.setOverrideValue("kernel.stateless.broker.asynctimeout","100");

		//Log to a test directory and only log fatal messages
        systemProperties.setOverrideValue("log.dir", "./testLogs");
        systemProperties.setOverrideValue("session.log.threshold", "FATAL");
        systemProperties.setOverrideValue("kernel.log.threshold", "FATAL");

        //Generate default forms
        systemProperties.setOverrideValue("kernel.tpl.generatedefaultform", "true");

        //Set up assuming nice new repository
        systemProperties.setOverrideValue("backwardsCompatibility.trimXMLWhiteSpace", "true");
        
        systemProperties.setOverrideValue("webClient.showFormURLs", (new Boolean(false)).toString());
        
        //Disable hot updates
        systemProperties.setOverrideValue("kernel.repository.hotupdates", (new Boolean(false)).toString());
        
        // Unset first so that setInstance replaces any locator left by an earlier test.
        Locator.unsetInstance();
        Locator.setInstance(new EditDebugLocator());
        
        // Created before bootstrap. Its constructor initialises the kernel session and
        // KernelProperties.
        evaluator = new StubGtEvaluator(clientInterface);
        
        BusinessProcess.getBusinessProcess().bootstrap();
    }

    /**
     * Returns the mock locator field; it is never assigned, so this is always null.
     */
    public Mock getMockLocator() {
        return mockLocator;
    }
    
    /**
     *
     * Resets the locator, the system properties and the business process.
     */
    public void tearDown() throws Exception
    {
        // Undoes setUp's global state before the file-system teardown in super.
        Locator.unsetInstance();
        SystemProperties.clearInstance();
        BusinessProcess.deleteBusinessProcess();//Clear out the instance of BusinessProcess created on kernel bootstrap
        super.tearDown();
    }

  /**
   *
   * @param objectDefinition ObjectDefinition
   * @return ObjectDefinitionConstructor - A constructor to the object definition
   */
  protected ObjectDefinitionConstructor createConstructor(ObjectDefinition objectDefinition)
  {
    // Uses the helper's evaluator field, so setUp must have run first.
    ObjectDefinitionPrototype objDefPrototype = new ObjectDefinitionPrototype(evaluator.getObjectPrototype(), evaluator);
    return new ObjectDefinitionConstructor(evaluator.getFunctionPrototype(), evaluator, objDefPrototype, objectDefinition);
  }

  /**
   * An inner class, because getThisObject builds through the enclosing helper's createConstructor.
   */
  public class StubGtEvaluator extends GtEvaluator {

    private static final long serialVersionUID = -5143453475732550066L;
    private ProcessDefinition initialProcess;
	private final IClient clientInterface;

    /**
     *
     * @param clientInterface interface returned by getClientInterface
     */
    public StubGtEvaluator(IClient clientInterface) {
      // The anonymous session fixes the process location for all tests.
      super(null, new KernelSession() {
		private static final long serialVersionUID = 1L;

		public TypeLocation getProcessLocation() {
          return new ProcessLocation("Test.Process.Location");
        }

      });
      KernelSession session = (KernelSession)getKernelSession();

      ProcEngEJBInitVals initVals = new ProcEngEJBInitVals();
      initVals.getKernelSessVals().username = "DummyUser";
      initVals.getKernelSessVals().password = "DummyPassword";

      // Dummy credentials and ID are enough for the session init.
      session.init(initVals.getKernelSessVals(), "DummyID", null, null);

      //Initialise Kernel Properties
      KernelProperties.init();

      KernelProperties.useKernelDeploymentDescriptor(new KernelDeploymentDescriptor());

      // Clears the session's initial process. setInitialProcess below keeps a separate value on
      // the stub.
      session.setInitialProcess(null);
      
      this.clientInterface = clientInterface;
    }

    private String currentFrameName = null;
    private Connection m_connection = null;

    public IClient getClientInterface() {
    	return clientInterface;
    }
    
    public void setCurrentFrameName(String currentFrameName) {
		this.currentFrameName = currentFrameName;
	}

	/**
     * Builds a constructor for the object found at the current frame name
     * @return The constructor of that ObjectDefinition
     *
     */
    public ESObject getThisObject()
    {
			// currentFrameName must be set and must name an ObjectDefinition; any other type fails
			// this cast with ClassCastException.
			ObjectDefinition objectDef = (ObjectDefinition)Locator.getInstance().findQualifiedObject(currentFrameName);
			ObjectDefinitionConstructor constructor = null;

			// The constructor is built from the helper's evaluator, not necessarily this instance.
			constructor = createConstructor(objectDef);

			return constructor;
		}

    /**
     * Sets the initial process
     * @param initialProcess The initial process
     */
    public void setInitialProcess(ProcessDefinition initialProcess) {
        this.initialProcess = initialProcess;
    }

    public ProcessDefinition getInitialProcess() {
      return initialProcess;
    }

	/**
	 * @see com.norlabex.pk.ecmas.extensions.GtEvaluator#lookupObject(String, ObjectDefinition)
	 */
	public TypeDefinition lookupObject(String objectURL,
			ObjectDefinition currentObject) {
		return Locator.getInstance().findScopedType(currentObject, objectURL);
	}

    public void setJdbcConnection(Connection connection)
    {
    	m_connection = connection;
    }
    
    /**
     * A connection set by the test takes precedence. While none is set, the superclass supplies
     * it.
     */
    public Connection getJdbcConnection() {
    	if (m_connection == null)
    	{
    		return super.getJdbcConnection();
    	}
    	return m_connection;
    }

    /**
     * The logical name is ignored once a test connection is set.
     */
    public Connection getJdbcConnection(String logicalName) {
    	if (m_connection == null)
    	{
    		return super.getJdbcConnection(logicalName);
    	}
    	return m_connection;
    }
}

    /**
     * @see StubGtEvaluator#setCurrentFrameName(java.lang.String)
     */
    public void setCurrentFrameName(String currentFrameName)
    {
        evaluator.setCurrentFrameName(currentFrameName);
    }

    /**
     * @see com.norlabex.pk.ecmas.extensions.GtEvaluator#getThisObject()
     */
    public Object getThisObject()
    {
        return evaluator.getThisObject();
    }

    public GtEvaluator getEvaluator() {
        return evaluator;
    }

    /**
     * @see com.norlabex.systemProperties.SystemProperties#setOverrideValue(java.lang.String, java.lang.String)
     */
    public void addSystemProperty(String property, String value)
    {
        // The override lasts until tearDown clears the system properties.
        SystemProperties.setOverrideValue(property, value);
    }
    
}
