/*
 * Writes a small XML security store to a temporary file, names it through a system property or a
 * provider argument, and exercises the resulting store. The tests cover login result codes,
 * failed-login counting, expiry and grace, the password change rules and history, roles through
 * groups, and writing changes back to the file. The store's parameters set a minimum length of 6,
 * mixed letters and digits, a history of 2, a 7-day expiry warning and 3 failed logins.
 */
package com.norlabex.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlabex.httpClient.security.SecurityConfigsLoader;
import com.norlabex.httpClient.security.config.SecurityConfig;
import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The security provider the factory makes from the system properties: logins with their result
 * codes, the password rules, and roles through groups, kept in the store's file.
 */
public class XMLSecurityStoreTest
{
  private File file;

  @Before
  public void setUp() throws Exception
  {
    // Two days ahead lies within the seven warning days, so cid's password is close to expiry.
    String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 2 * 24L * 3600 * 1000));
    file = File.createTempFile("SecurityStore", ".xml");
    String xml = "<SecurityStore>"
      + "<Parameter name=\"minimumPasswordLength\" value=\"6\"/>"
      + "<Parameter name=\"mixedAlphanumericPasswords\" value=\"true\"/>"
      + "<Parameter name=\"passwordHistorySize\" value=\"2\"/>"
      + "<Parameter name=\"passwordExpiryWarningDays\" value=\"7\"/>"
      + "<Parameter name=\"maximumFailedLogins\" value=\"3\"/>"
      + "<Agent name=\"ann\" password=\"secret1\" fullname=\"Ann\" expires=\"\"/>"
      + "<Agent name=\"bob\" password=\"bob123\" expires=\"2000-01-01\" grace=\"1\"/>"
      + "<Agent name=\"cid\" password=\"cid123\" expires=\"" + day + "\"/>"
      + "<Group id=\"1\" name=\"Clerks\"><Member name=\"ann\"/></Group>"
      + "<Group id=\"2\" name=\"Staff\"><SubGroup name=\"Clerks\"/></Group>"
      + "</SecurityStore>";
    Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    // The store is named by URI, and createStore with no argument reads it from this property.
    SystemProperties.setOverrideValue("kernel.securityprovider.file", file.toURI().toString());
  }

  @After
  public void tearDown()
  {
    SystemProperties.clearInstance();
    file.delete();
  }

  @Test
  public void loginResultsAndRoles() throws Exception
  {
    ISecurityStore store = SecurityStoreFactory.createStore();
    assertEquals(1, store.login("ann", "secret1"));
    assertEquals(-1, store.login("ann", "wrong"));
    // One wrong password leaves ann's failed-login count at 1.
    assertEquals(1, store.getFailedLogin("ann"));
    assertEquals(12, store.login("nobody", "x"));
    // an expired password lets its grace logins through, then refuses
    assertEquals(17, store.login("bob", "bob123"));
    // bob has a grace of 1, so only the first login after expiry passes.
    assertEquals(15, store.login("bob", "bob123"));
    // a password that expires within the warning days logs in with a warning
    assertEquals(16, store.login("cid", "cid123"));
    // after the maximum of failed logins even the right password is refused
    store.login("cid", "x");
    store.login("cid", "x");
    store.login("cid", "x");
    // cid's count reaches the maximum of 3, so the right password is refused on the next login.
    assertEquals(13, store.login("cid", "cid123"));

    assertTrue(store.isCallerInRole("ann", "Clerks"));
    // ann is a member of Clerks, and Staff holds Clerks as a subgroup, so ann has the Staff role
    // as well.
    assertTrue(store.isCallerInRole("ann", "Staff"));
    assertFalse(store.isCallerInRole("bob", "Clerks"));
  }

  @Test
  public void providerOfTheSecurityConfigurationChecksPasswords() throws Exception
  {
    File config = File.createTempFile("SecurityConfigs", ".xml");
    try
    {
      String xml = "<SecurityConfigs><SecurityConfig name=\"Default\" loginType=\"FORM\">"
        + "<SecurityProvider classname=\"com.norlabex.common.security.XMLSecurityStore\">"
        + "<SecurityProviderArgument name=\"file\" value=\"" + file.toURI() + "\"/>"
        + "</SecurityProvider></SecurityConfig></SecurityConfigs>";
      Files.write(config.toPath(), xml.getBytes(StandardCharsets.UTF_8));
      // The store now comes from the SecurityConfig's provider element, whose file argument names
      // the same store file.
      SystemProperties.setOverrideValue("kernel.securityprovider.file", "");
      SystemProperties.setOverrideValue("webClient.security.configFile", config.toURI().toString());
      SecurityConfig securityConfig = SecurityConfigsLoader.loadSecurityConfigs().getSecurityConfig(0);
      ISecurityStore store = SecurityStoreFactory.createStore(securityConfig.getSecurityProvider());
      assertEquals(1, store.login("ann", "secret1"));
      // A prefix of the right password is not accepted.
      assertEquals(-1, store.login("ann", "secret"));
    }
    finally
    {
      config.delete();
    }
  }

  @Test
  public void passwordChangeRulesAndPersistence() throws Exception
  {
    Map<String, String> arguments = new HashMap<String, String>();
    arguments.put("file", file.toURI().toString());
    ISecurityStoreV2 store = new XMLSecurityStore(arguments);
    // The first three inputs are refused, each with its own code: ab1 is shorter than 6
    // characters, abcdefgh has no digit, and secret1 is the current password.
    assertEquals(18, store.changePassword("ann", "ab1"));
    assertEquals(25, store.changePassword("ann", "abcdefgh"));
    assertEquals(20, store.changePassword("ann", "secret1"));
    assertEquals(1, store.changePassword("ann", "secret2"));
    // secret1 is now the previous password, which falls within the history size of 2.
    assertEquals(21, store.changePassword("ann", "secret1"));
    // The change takes effect for login at once.
    assertEquals(-1, store.login("ann", "secret1"));
    assertEquals(1, store.login("ann", "secret2"));
    // The new password is also written to the store file.
    String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    assertTrue(written.contains("password=\"secret2\""));
  }

  @Test
  public void renamingAGroupKeepsTheRolesItPassesOn() throws Exception
  {
    ISecurityStore store = SecurityStoreFactory.createStore();
    RuntimeGroup tellers = new RuntimeGroup("Tellers", "");
    // The update is matched by ID, so it keeps Clerks' ID while giving the group the new name
    // Tellers.
    tellers.ID = store.getGroup("Clerks").ID;
    store.updateGroup(tellers);
    assertTrue(store.isCallerInRole("ann", "Tellers"));
    // Staff's subgroup link follows the renamed group, so ann keeps the Staff role.
    assertTrue(store.isCallerInRole("ann", "Staff"));
  }

  @Test
  public void aStoreThatDoesNotLoadWholeIsNotWrittenBack() throws Exception
  {
    // bob's expires value is not a yyyy-MM-dd date.
    String xml = "<SecurityStore>"
      + "<Agent name=\"ann\" password=\"secret1\" expires=\"\"/>"
      + "<Agent name=\"bob\" password=\"bob123\" expires=\"next year\"/>"
      + "<Agent name=\"cid\" password=\"cid123\" expires=\"\"/>"
      + "</SecurityStore>";
    Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    Map<String, String> arguments = new HashMap<String, String>();
    arguments.put("file", file.toURI().toString());
    ISecurityStoreV2 store = new XMLSecurityStore(arguments);
    store.changePassword("ann", "secret2");
    String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    // cid comes after bob in the file and must still be there, so a store that stopped loading at
    // bob has not overwritten the file with fewer agents.
    assertTrue(written.contains("name=\"cid\""));
  }
}
