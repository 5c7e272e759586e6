/*
 * Base test case that writes a fixed universal controller configuration XML document to a test
 * file before each test and deletes that file after each test. It builds on Log4jTestCase's setUp,
 * tearDown and createTestFile.
 */
package com.norlabex.j2ee.comms;

import java.io.File;

public class UccTestCase extends Log4jTestCase
{
    private File m_uccFile;

    public UccTestCase(String arg0)
    {
        super(arg0);
    }

    /**
     * The XML declares an empty DOCTYPE, RMI registry initial-context properties and EJB utility
     * details, with environment properties that reference KernelDeploymentDescriptor.xml and
     * log4j.xml through file: URLs.
     */
    private static final String fileContents =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            +"<!DOCTYPE UniversalControllerConfiguration []>\n"
            +"<UniversalControllerConfiguration>\n"
            +"\n"
            +"\n"
            +"  <RMIRegistryDetails>\n"
            +"    <InitialContextProperties iNITIAL_CONTEXT_FACTORY=\"test.norlabex.initialContext.InitialContextFactory\"\n"
            +"                              pROVIDER_URL=\"iiop://127.0.0.1:1975\"    />\n"
            +"  </RMIRegistryDetails>\n"
            +"\n"
            +"\n"
            +"\n"
            +"  <EJBUtilDetails classname=\"com.norlabex.j2ee.utils.StandAlone_EJBUtil\">\n"
            +"    <InitialContextProperties iNITIAL_CONTEXT_FACTORY=\"test.norlabex.initialContext.InitialContextFactory\"\n"
            +"                              pROVIDER_URL=\"iiop:///\"\n"
            +"    />\n"
            +"    <EnvironmentProperties>\n"
            +"	    <EnvironmentProperty name=\"KernelDeploymentDescriptor\" value=\"file:KernelDeploymentDescriptor.xml\"/>\n"
            +"      <EnvironmentProperty name=\"EJBDeploymentDescriptor\" value=\"\"/>\n"
            +"      <EnvironmentProperty name=\"ApplicationServersDeploymentDescriptor\" value=\"\"/>\n"
            +"      <EnvironmentProperty name=\"Log4jConfiguration\" value=\"file:log4j.xml\"/>\n"
            +"      <EnvironmentProperty name=\"JndiJdbcPrefix\" value=\"\"/>\n"
            +"   </EnvironmentProperties>\n"
            +"  </EJBUtilDetails>\n"
            +"</UniversalControllerConfiguration>\n";

    protected void setUp() throws Exception {
        super.setUp();
        // super.setUp runs first so the base class is ready before createTestFile is used; the
        // file is kept in m_uccFile for tearDown.
        m_uccFile = createTestFile(fileContents, "ucc");
        m_uccFile.toURI();

    }

    protected void tearDown() throws Exception {
        super.tearDown();
        // If the file cannot be deleted now, deleteOnExit schedules its removal for when the JVM
        // exits instead.
        if(m_uccFile.delete() == false) m_uccFile.deleteOnExit();
    }

}
