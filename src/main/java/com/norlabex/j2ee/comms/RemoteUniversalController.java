package com.norlabex.j2ee.comms;

import com.norlabex.common.comms.IMessengerController;
import com.norlabex.common.comms.IRemoteUniversalController;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.components.ejb.GTProcessEngine;
import com.norlabex.services.sessionIDGenerator.ISessionIDGenerator;
import com.norlabex.systemProperties.SystemProperties;

import java.io.Serializable;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * 一个远程控制器，为会话提供对MessengerController的访问。
 * The main JNDI name will be the equivalent of the WFSID for the session, that
 * is globally unique.
 * 启用会话ID生成器或内核间消息传递时，此对象以会话ID绑定到JNDI中。
 */
public class RemoteUniversalController extends PortableRemoteObject implements
		IRemoteUniversalController, Serializable {

	/** Serialisation ID */
	private static final long serialVersionUID = 2020773113129538889L;
	/** 容器名称系统属性 */
	public static final String CONTAINER_PROPERTY = "kernel.j2ee.container";
	/** 会话 ID 生成器开启属性 */
	public static final String SESSION_ID_GENERATOR_PROPERTY = "session.id.generator.enabled";
	/** the inter-kernel messaging enabled property */
	public static final String INTER_KERNEL_MESSAGING_PROPERTY = "kernel.messaging.enabled";

	/** 此会话的 ID - 它的唯一的 WFSID */
	private String sessionID = "";

	/** 此会话的本地化MessengerController */
	protected IMessengerController messengerController = null;
	
	/** remembers if rmiioop was bound to jndi */
	private boolean bound = false;
	/** remembers if sessionIdGenerator is enabled */
	private boolean sessionIdGeneratorEnabled = false;
	/** remembers if inter-kernel messaging is enabled */
	private boolean ikmEnabled = false;
	

	/**
	 * 构建这个控制器; 如果开启外部会话ID生成器则从中获取会话ID, 并在需要时将此对象绑定到JNDI中.
	 * 
	 * @param suggestedSessionID 该session的suggestedSessionID
	 *            
	 * 
	 * @throws RemoteException
	 *             无法导出此远程对象时抛出
	 * 
	 */
	public RemoteUniversalController(String suggestedSessionID) throws RemoteException {

		// Exports this object for remote calls; a failure here is the RemoteException the
		// constructor declares.
		super();

		// 使用建议的sessionID作为默认
		sessionID = suggestedSessionID;

		// 检查是否启用了SessionIDGenerator
		sessionIdGeneratorEnabled = SystemProperties.getInstance().getValueAsBoolean(SESSION_ID_GENERATOR_PROPERTY);
		// 如果启用生成器，则尝试获取sessionID
		if (sessionIdGeneratorEnabled) {
			ShipsLog.out.asInfo("Using external session ID generator");
			// 从生成器中获取sessionID
			String generatedSessionID = getSessionIdFromGenerator();

			// A null or empty generator result keeps the suggested ID.
			if (generatedSessionID != null && !generatedSessionID.equals("")) {
				sessionID = generatedSessionID;
			}

		}
		// 检查是否启用了内核消息传递
		ikmEnabled = SystemProperties.getInstance().getValueAsBoolean(INTER_KERNEL_MESSAGING_PROPERTY);
		if (ikmEnabled)
			ShipsLog.out.asInfo("Inter-kernel messaging enabled");

		// 为Weblogic构建兼容的JNDI名称
		String container = SystemProperties.getValue(CONTAINER_PROPERTY);
		// The rename comes after the generator choice and before binding, so the bound name and
		// getSessionID() both use the underscored form. A null container property never matches,
		// and a null session ID here throws NullPointerException in replace.
		if ("weblogic".equalsIgnoreCase(container)) {
			sessionID = constructWeblogicCompatibleJNDIName(sessionID);
		}

		// 将此对象绑定到RMI-IIOP中。
		if (ikmEnabled || sessionIdGeneratorEnabled) {
			ShipsLog.out.asDebug("Binding into RMI-IIOP");
			// When neither flag is set, bound stays false and cleanUp skips the unbind.
			bound = rebindWithSessionID();
		}

		// After the Weblogic rename, an ID containing dots no longer equals the suggested one, so
		// this message is skipped. For example, "a.b" becomes "a_b".
		if ((sessionID != null) && sessionID.equals(suggestedSessionID)) {
			ShipsLog.out.asDebug("Using suggested session ID");
		}

	}
	
	/**
	 * @return boolean indicator if the RemoteUniversalController was bound to RMIIOP
	 */
	public boolean isBoundToJNDI() {
		return bound;
	}	

	/**
	 * Binds this object using the session ID provided.
	 * 
	 * @return a boolean indicator for if the bind was successful.
	 * 
	 */
	private boolean rebindWithSessionID() {

		Context initialContext = null;
		boolean isBound = false;
		try {
			// The outer Throwable catch covers failures inside the context factory itself, not
			// just NamingException.
			initialContext = getInitialContext();
			try {
				// rebind replaces any existing binding with the same name,
				// avoiding the jndi name in use error
				initialContext.rebind(sessionID, this);
				// Only reached if rebind did not throw, so true means the name is really bound.
				isBound = true;
			} catch (NamingException ne) {

				// can't rebind this, so remote message won't work.
				ShipsLog.out.asWarning("Cannot rebind RemoteUniversalController in the InitialContext " + "(RMI-IIOP may not be running).");
				ShipsLog.out.asWarning(ne);
				ShipsLog.out.asWarning("Session cannot receive messages");

			}
		} catch (Throwable t) {
			// can't rebind this, so remote message won't work.
			ShipsLog.out.asError("Cannot create initial context (RMI-IIOP may not be running).");
			ShipsLog.out.asWarning(t);
		} finally {
			// Runs on every path. Closing the context does not remove the binding made through it.
			closeInitialContext(initialContext);
		}

		return isBound;
	}

	/**
	 * Closes the provided initialContext.
	 * 
	 * @param initialContext
	 *            the initialContext to be closed.
	 */
	private void closeInitialContext(Context initialContext) {
		if (initialContext != null)
			try {
				initialContext.close();
			} catch (NamingException ne) {
				ShipsLog.out.asInfo("Failed to close initialContext!");
				ShipsLog.out.asDebug( ne.toString() );
			}

	}

	/**
	 * 返回用于启动EJB服务的上下文。
	 * 
	 * @返回Initial EJBContext
	 * 
	 * @throws NamingException
	 *             如果遇到无法解决的无效方案或路径则抛出。
	 */
	private Context getInitialContext() throws NamingException {

		// 通过InitialContextFactory获取上下文，允许简单的
		// 切换适配器
		IInitialContextFactory contextFactory = InitialContextFactory.getInstance();
		return contextFactory.createInitialContext();
	}

	/**
	 * 创建一个Weblogic J2EE容器中可接受的JNDI名称。
	 * 例如topic.kernel用topic_kernel代替
	 * 
	 * @param name
	 *            String
	 * @return String 移除“.”的字符串 替换为“_”
	 */
	private static String constructWeblogicCompatibleJNDIName(String name) {

		// Replaces every dot, for example "s.1.x" becomes "s_1_x".
		return name.replace('.', '_');
	}

	/**
	 * 在sessionID生成器上执行一次查找来获取下一个sessionId。 如果RMI-IIOP不可用或运行则返回{@code null}
	 * 
	 * @return 生成器返回的session ID或lookup Exception 时为空值
	 */
	private String getSessionIdFromGenerator() {
		Context initialContext = null;
		try {
			initialContext = getInitialContext();

			// A null context gives null, which the constructor treats as "keep the suggested ID".
			if (initialContext == null)
				return null;
			ShipsLog.out.asTrace("Performing SessionIDGenerator Lookup");
			// The generator is looked up under this fixed JNDI name.
			Object objRef = initialContext.lookup("GTSessionIDGeneratorService");
			// 使用以下条件浇铸远程对象
			ISessionIDGenerator sessionIDGenerator = (ISessionIDGenerator) PortableRemoteObject
					.narrow(objRef, ISessionIDGenerator.class);
			// 从生成器中获取下一个sessionID
			ShipsLog.out.asTrace("Obtaining sessionID form session ID generator");
			return sessionIDGenerator.getNextSessionID();

		} catch (NamingException ne) {
			ShipsLog.out.asTrace("SessionIDGenerator lookup failed (RMI-IIOP may not be running).");
			ShipsLog.out.asDebug(ne.getMessage());
		} catch (Throwable re) {
			// Any failure, including a failed narrow or a remote call error, ends in null instead
			// of stopping construction.
			ShipsLog.out.asError("Cannot get the next available session ID from the generator "
							+ "(RMI-IIOP may not be running).");
			ShipsLog.out.asDebug(re.getMessage());
		} finally {
			closeInitialContext(initialContext);
		}

		// 获取会话ID失败时返回null
		return null;
	}

	/**
	 * 通过创建MessengerController来初始化此控制器。
	 * 
	 * @param uc
	 *            UniversalController
	 * 
	 * @param eProcessEngineEJB
	 */

	public void initialise(UniversalController uc, GTProcessEngine eProcessEngineEJB) {

		try {
			// If this fails, messengerController stays null, and getMessengerController then
			// returns null.
			messengerController = new MessengerController(uc,
					eProcessEngineEJB);
		} catch (RemoteException re) {
		
			ShipsLog.out.asError("Cannot create the Messenger Controller: " + re.toString());
			ShipsLog.out.asWarning("Session cannot receive messages");
		}
	}

	/**
	 * clean up, unbinds this bean.
	 */
	public void cleanUp() {

		// Unbinding first means the JNDI name stops resolving before the objects behind it are
		// unexported.
		unbindFromInitialContext();
		
		if (messengerController != null) {
			
			try {
				ShipsLog.out.asDebug("Unexporting MessengerController " + messengerController);

				// Cleared before it is unexported, while it can still be reached.
				messengerController.clear();
				unexportObject(messengerController);
			} catch (NoSuchObjectException nsoe) {
				ShipsLog.out.asError(nsoe);
			} catch (java.rmi.RemoteException re) {
				ShipsLog.out.asError(re);
			} catch (Throwable t) {
				ShipsLog.out.asError(t.getMessage());
			}
			// The reference is dropped even if unexport failed, so a second cleanUp skips it.
			messengerController = null;
		}
		try {
			// This object is unexported last; a failure is only logged.
			unexportObject(this);
		} catch (Throwable t) {
			ShipsLog.out.asError("Occurred while cleaning up the RemoteUniversalController: " + t.getMessage());
		}
	}

	/**
	 * Unbinds from jndi if bound.
	 */
	private void unbindFromInitialContext() {
	
		// Relies on the flag set at construction; bound is not reset after unbinding.
		if (bound) { // if not bound, don't attempt to unbind (would 
	                 // generate unnecessary error).
			Context initialContext = null;
			try {
				ShipsLog.out.asDebug("Unbinding the RemoteUniversalController from the initial context");
				initialContext = getInitialContext();
				// Unbinds the same, possibly Weblogic-renamed, name that was used to bind.
				initialContext.unbind(sessionID);
			} catch (NamingException ne) {
				ShipsLog.out.asWarning("Exception occurred while cleaning up the RemoteUniversalController "
								+ "(RMI may not be running!): " + ne.toString());
			} finally {
				closeInitialContext(initialContext);
			}
		}
	}

	 /*
     * (non-Javadoc)
     * 
     * @see com.norlabex.common.comms.IRemoteUniversalController#getMessengerController()
     */
    public IMessengerController getMessengerController() throws RemoteException
    {
        return messengerController;
    }

	/**
	 * Returns the sessionID.
	 * 
	 * @return String
	 */
	public String getSessionID() {
		return sessionID;
	}
}
