/*
 * Publishes lists of transportable objects to a JMS topic. The constructor looks up the topic and
 * a topic connection factory through JNDI, opens a non-transacted auto-acknowledge session,
 * creates a publisher and starts the connection; publish then reuses that session and publisher
 * for every message. Setup failures surface as RemoteException, publishing failures are only
 * logged.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.util.logging.ShipsLog;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Remote InterInteraction-Manager GRASP interface.
 * 
 * @see IRemoteGraspInterface
 */
public class RemoteGraspInterface extends PortableRemoteObject 
						implements IRemoteGraspInterface {

	
	/** Connection factory name to be looked up if using JMS */
	public static final String CONNECTION_FACTORY = "ConnectionFactory";
	/** topic name */
	public static final String TOPIC_TEST_TOPIC = "topic/testTopic";
	

	/**
	 * Created once in the constructor and shared by all publish calls.
	 */
	private TopicPublisher tPublisher;
	private TopicSession session;
	
	/**
	 * 构造一个GRASP接口，通过JNDI查找JMS主题和连接工厂并创建主题发布者。
	 * 
	 * @throws RemoteException  如果JMS资源无法成功初始化。
	 */

	public RemoteGraspInterface() throws RemoteException {

		super();
		Context jndiContext = null;
			
		// 布置JMS资源

		try {
			jndiContext = new InitialContext();
		} catch (NamingException namee) {
			// The failure is logged and reported to the caller.
			ShipsLog.out.asError("Could not create JNDI API for Remote GRASP Interface");
			throw new RemoteException(namee.getMessage());
		}

		if (jndiContext != null ){
			Topic dest = null;
			TopicConnection connection = null;
			try {
				dest = (Topic) jndiContext.lookup(TOPIC_TEST_TOPIC);

				TopicConnectionFactory tcFactory = (TopicConnectionFactory) jndiContext.lookup(CONNECTION_FACTORY);
			
				connection = tcFactory.createTopicConnection();
				// false makes the session non-transacted, so each publish is sent without a
				// commit.
				session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
				tPublisher = session.createPublisher(dest);
				connection.start();
			} catch (NamingException e) {
				throw new RemoteException(e.getMessage());
			} catch (JMSException e) {
				// Null when createTopicConnection itself failed, in which case there is nothing to
				// close.
				if (connection != null) {
					try {
						connection.close();
					} catch (JMSException ce) {
						ShipsLog.out.asError(ce.toString());
					}
				}
				throw new RemoteException(e.getMessage());
			} 
		}
    }
 
    
    /**
		* 包装给定列表中包含的传输对象并将它们发布到JMSTopic。
     * 
		* @param transportables    此列表的内容将被包装成对象消息并发布到JMS主题。
	 * @param sessionID 用于将传输与特定参与者关联的会话标识符。
     * 
     * @throws InvalidGraspException 
     *     发布时的JMS错误只会被记录，不会抛出。
     */

    public void publish( List transportables , String sessionID ) throws InvalidGraspException {

		try {
			// The list must also be Serializable; otherwise the cast throws ClassCastException,
			// which is not caught here.
			Message message = session.createObjectMessage( (Serializable) transportables );
			// Tags the message with the session ID so subscribers can select on it with a JMS
			// message selector.
			message.setStringProperty("GTsessionID", sessionID);
			tPublisher.publish(message);

		} catch (JMSException jmse) {
			// The caller sees a normal return and cannot tell the message was dropped.
			ShipsLog.out.asError("There was an error publishing the message.");
			ShipsLog.out.asError(jmse.toString());
		}
		 
    }
    
}
