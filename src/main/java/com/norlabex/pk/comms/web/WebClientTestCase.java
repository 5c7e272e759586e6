/*
 * Builds WebClientSession objects against stubbed collaborators for tests. setUp registers a stub
 * locator. createWebClientSession then stubs an IAgent, installs a kernel deployment descriptor
 * and builds either a real session or a MockWebClientSession. That subclass captures what would be
 * sent to the client and hands back a translator chosen by the test. JUnit runs setUp first, so
 * the locator is in place before any session is built.
 */
package com.norlabex.pk.comms.web;

import com.norlabex.bpd.runtime.EditDebugLocator;
import com.norlabex.common.bpd.base.ColourDefinition;
import com.norlabex.common.bpd.base.KernelDeploymentDescriptor;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.comms.IClientInterface;
import com.norlabex.pk.bpd.grasp.LocalisedForm;
import com.norlabex.pk.comms.ClientSessionTestCase;
import com.norlabex.pk.comms.FormsSent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.nav.KernelProperties;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.jmock.Mock;

public class WebClientTestCase extends ClientSessionTestCase
{
  private EditDebugLocator locator;
  protected IEventTranslator mockTranslator;
  protected IAgent agent;
  protected Mock mockAgent;
  
  public WebClientTestCase(String testName)
  {
    super(testName);
  }
  
  protected void setUp() throws Exception
  {
    super.setUp();
    // Anonymous locator: findQualified hands back its argument unchanged, and each getColourMap
    // call builds a new map holding one colour keyed to itself.
    locator = new EditDebugLocator()
    {
      public synchronized TypeDefinition findQualified(TypeDefinition def)
      {
        return def;
      }
      public Map getColourMap()
      {
        ColourDefinition def = new ColourDefinition();
        def.setName("blarg");
        def.setRed(31);
        def.setGreen(47);
        def.setBlue(63);
        Map m = new HashMap();
        m.put(def, def);
        return m;
      }
    };
    // Registered before any session is created in the test.
    Locator.setInstance(locator);
  }
  
  protected WebClientSession createWebClientSession(boolean makeItAMock) throws Exception
  {
    
    KernelDeploymentDescriptor kdd = new KernelDeploymentDescriptor();
    kdd.setDefaultLocale("");
    // The mock and its proxy are kept in fields so tests can add expectations on mockAgent or pass
    // agent elsewhere. Stubs allow any number of calls.
    mockAgent = mock(IAgent.class); 
    agent = (IAgent)mockAgent.proxy();
    mockAgent.stubs().method("getBasicFamilyName").will(returnValue("family"));
    mockAgent.stubs().method("getSpecificPlatformName").will(returnValue("platform"));
    mockAgent.stubs().method("getAgentString").will(returnValue("agent"));
    // getPlatform always returns the one Platform built here, which is marked Ajax-capable.
    mockAgent.stubs().method("getPlatform").will(returnValue(createPlatform("platform")));
    // Installed before either session below is constructed.
    KernelProperties.useKernelDeploymentDescriptor(kdd);
    
    WebClientSession cs = null;
    if(makeItAMock)
    {
      // Mock variant: its client interface is a jMock proxy, and the Mock is kept for
      // expectations.
      cs = new MockWebClientSession(agent,new Hashtable(),"foo-bar-zoot");
      Mock mockClIntf = createClientInterface();
      ((MockWebClientSession)cs).setMockClientInterface(mockClIntf);
    }
    else
    {
      cs = new WebClientSession(agent,new Hashtable(),"foo-bar-zoot");
    }

    //Will ditch the commands created simply by instantiating
    //a ClientSession.
    cs.popCommandDescriptors();
    
    return cs;
  }
  
  private Platform createPlatform(String iPlatform)
  {
      Platform p = new Platform();
      p.setName(iPlatform);
      p.setAjaxCapable(true);
      return p;
  }
  
  private Mock createClientInterface()
  {
    return new Mock(IClientInterface.class);
  }
  
  /**
   * Session subclass that captures outgoing lists instead of sending them and returns
   * mockTranslator as its event translator.
   */
  class MockWebClientSession extends WebClientSession
  {
    private static final long serialVersionUID = 1L;
    public MockWebClientSession(IAgent parAgent, Map clientRuntimeParams,
        String sessionID)
    {
      super(parAgent, clientRuntimeParams, sessionID);
      
      Platform p = new Platform();
      p.setAjaxCapable(true);
      Mock agent = new Mock(IAgent.class);
      agent.stubs().method("getPlatform").will(returnValue(p));
    }
  
    protected IEventTranslator getKernelInstance(int connectType)
    {
      // Ignores connectType, and returns null unless the test has assigned mockTranslator.
      return mockTranslator;
    }

    List clientList;
    protected void sendToClientAsList(List transportablesList)
    {
      // Keeps only the latest list, so each call replaces the previous one.
      clientList = transportablesList;
    }
    public List getSendToClientAsList()
    {
      return clientList;
    }
    
    public void sendForm(LocalisedForm iForm)
    {
      // Fixes the two extra arguments at 1 and 0 so tests can send a form with one argument.
      super.sendForm(iForm,1,0);
    }
    
    private Mock mockClientInterface;
    public void setMockClientInterface(Mock mockClientInterface)
    {
      this.mockClientInterface = mockClientInterface;
      // The proxy becomes the session's client interface, while the Mock itself is kept for
      // verifying calls.
      super.setClientInterface((IClientInterface)mockClientInterface.proxy());
    }
    public Mock getMockClientInterface()
    {
      return mockClientInterface;
    }
    
    public FormsSent getFormsSent()
    {
      // Exposes the inherited formsSent field to tests.
      return formsSent;
    }
  }

}
