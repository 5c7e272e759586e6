/*
 * Base class for jMock test cases that need a log4j XML configuration on disk. Before each test,
 * setUp writes the fixed configuration text to a new temporary file, and after each test tearDown
 * deletes that file. The file handle is kept in one private field that both methods use, so each
 * setUp is paired with the tearDown of the same test. createTestFile is the protected helper that
 * setUp uses, and subclasses can also call it to write any text to a temporary .xml file.
 */
package com.norlabex.j2ee.comms;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.jmock.MockObjectTestCase;

public class Log4jTestCase extends MockObjectTestCase{

  /**
   * Only the CONSOLE appender is referenced, through the com.norlabex category at ERROR, so test
   * output holds only errors. GT_SESSION_LOG is defined but no category refers to it, and the root
   * element is commented out.
   */
  private static final String log4jContents =
    "" +
    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
    "<!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\">\n" +
    "\n" +
    "<!-- ===================================================================== -->\n" +
    "<!--                                                                       -->\n" +
    "<!--  Log4j Configuration                                                  -->\n" +
    "<!--                                                                       -->\n" +
    "<!-- ===================================================================== -->\n" +
    "\n" +
    "<!-- $Id: Log4jTestCase.java,v 1.6 2010-05-25 08:56:52 jdoe Exp $ -->\n" +
    "\n" +
    "<!--\n" +
    "   | For more configuration infromation and examples see the Jakarta Log4j\n" +
    "   | owebsite: http://jakarta.apache.org/log4j\n" +
    " -->\n" +
    "\n" +
    "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\" debug=\"false\">\n" +
    "  <!-- A time/date based rolling appender -->\n" +
    "  <appender name=\"GT_SESSION_LOG\" class=\"org.apache.log4j.RollingFileAppender\">\n" +
    "    <param name=\"File\" value=\"logs/Kernel.log\"/>\n" +
    "    <param name=\"Append\" value=\"true\"/>\n" +
    "\n" +
    "    <layout class=\"org.apache.log4j.PatternLayout\">\n" +
    "      <!-- The default pattern: Date Priority [Category] (NDC) Message\n" +
    " -->\n" +
    "      <param name=\"ConversionPattern\" value=\"%d %-5p [%c] (%x) %m%n\"/>\n" +
    "\n" +
    "      <!-- The full pattern: Date MS Priority [Category] (Thread:NDC) Message\n" +
    "\n" +
    "      <param name=\"ConversionPattern\" value=\"%d %-5r %-5p [%c] (%t:%x) %m%n\"/>\n" +
    "      -->\n" +
    "    </layout>\n" +
    "  </appender>\n" +
    "\n" +
    "  <!-- ============================== -->\n" +
    "  <!-- Append messages to the console -->\n" +
    "  <!-- ============================== -->\n" +
    "  <appender name=\"CONSOLE\" class=\"org.apache.log4j.ConsoleAppender\">\n" +
    "    <param name=\"Threshold\" value=\"ERROR\"/>\n" +
    "    <param name=\"Target\" value=\"System.out\"/>\n" +
    "\n" +
    "    <layout class=\"org.apache.log4j.PatternLayout\">\n" +
    "      <param name=\"ConversionPattern\" value=\"%d{ABSOLUTE} %-5p [%c{1}] %m%n\"/>\n" +
    "    </layout>\n" +
    "  </appender>\n" +
    "\n" +
    "\n" +
    "  <category name=\"com.norlabex\" additivity=\"true\">\n" +
    "    <!-- Add the TRACE level for the GTProcessEngine client-->\n" +
    "    <priority value=\"ERROR\" />\n" +
    "    <appender-ref ref=\"CONSOLE\"/>\n" +
    "  </category>\n" +
    "\n" +
    "  <!-- ======================= -->\n" +
    "  <!-- Setup the Root category -->\n" +
    "  <!-- ======================= -->\n" +
    "\n" +
    "  <!--\n" +
    "  <root>\n" +
    "    <appender-ref ref=\"CONSOLE\"/>\n" +
    "  </root>\n" +
    "  -->\n" +
    "\n" +
    "</log4j:configuration>\n";

  /* The temp file for the log4j configuration */
  private File m_log4jFile;

  /**
   * Passes the test name to the JUnit 3 base class, which uses it to pick the test method to run.
   */
  public Log4jTestCase(String name) {
    super(name);
  }

  /**
   * Utility method that creates a temp file with the specified contents,
   * and returns the File pointing to it.
   */
  protected File createTestFile(String contents, String prefix)
      throws IOException, FileNotFoundException, UnsupportedEncodingException {
    // The prefix must be at least three characters or createTempFile throws
    // IllegalArgumentException. With the prefix log4j, the file gets a name made of log4j, a
    // generated number and .xml, in the default temporary directory.
    File tempFile = File.createTempFile(prefix, ".xml");
    FileOutputStream fos = new FileOutputStream(tempFile);
    // The configuration text is all ASCII, so its ISO-8859-1 bytes are the same as the UTF-8 bytes
    // that its XML prolog declares.
    byte[] bytes = contents.getBytes("ISO8859-1");
    fos.write(bytes);
    fos.close();
    return tempFile;
  }

  @Override
  protected void setUp() throws Exception {
    // The base class set-up runs first and the file is created after it, so m_log4jFile is set
    // before every test body runs.
    super.setUp();

    // Write the LOG4J configuration XML
    m_log4jFile = createTestFile(log4jContents, "log4j");
  }

  @Override
  protected void tearDown() throws Exception {
    super.tearDown();
    // File.delete reports failure by returning false rather than by throwing, so the result must
    // be checked for the fallback below to run.
    if (!m_log4jFile.delete()) {
      // Delete on exit for VMs that cannot delete the file if something
      // is referring to it.
      m_log4jFile.deleteOnExit();
    }
  }

}
