/*
 * Opens the socket connection to the PC dialler and, once the dialler answers with START, gives
 * the channel provider a long-lived event handler. performOperation reads host, port, headset,
 * date and time format, transfer type and campaign field settings through channelProperties. It
 * tries the primary host first and the backup second, and reports a connect failure if neither
 * connects. On success it pushes the settings, the connection and a
 * ConsultTransferOperationFactory into the channel provider. The operation registers itself on
 * each connection it opens, so the START reply reaches handle(START), which cleans up, registers
 * an AvayaPCEventHandler on the same connection and reports success.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.IDiallerChannelProviderInterface;
import com.norlabex.interactionManager.common.ChannelProperties;
import com.norlabex.interactionManager.init.ConfiguratorStore;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCEventHandler;
import com.norlabex.interactionManager.providers.avaya.pcDialler.ConsultTransferOperationFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.START;
import com.norlabex.interactionManager.providers.configurator.IChannelProviderConfigurator;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class InitialiseOperation extends BaseAvayaPCOperation {
	/**
	 * Only the exact string Y turns IS_NATIVE_SSL on; see stringToBoolean.
	 */
	private static final String BOOLEAN_TRUE_VALUE = "Y";
	private final ChannelProperties channelProperties;

	public InitialiseOperation(IAvayaPCChannelProvider channelProvider,
			IChannelProviderConnection connection,
			ChannelProperties channelProperties) {

		super(channelProvider, connection);

		this.channelProperties = channelProperties;
	}

	/**
	 * Always "0"; this operation sends no command of its own, since instantiateMessage returns
	 * null.
	 */
	@Override
	protected String generatedInvokeId() {
		return "0";
	}

	@Override
	public void performOperation() {
		IChannelProviderConfigurator configurator = ConfiguratorStore
				.getConfigConfigurator();
		String primaryHost = getProperty("PRIMARY_DIALLR_HOST", configurator);
		String primaryPort = getProperty("PRIMARY_DIALLR_PORT", configurator);
		String secondaryHost = getProperty("BACKUP_DIALLR_HOST", configurator);
		String secondaryPort = getProperty("BACKUP_DIALLR_PORT", configurator);
		String agentHeadsetId = getProperty("AGENT_HEADSET_ID", configurator);
		String dateFormat = getProperty("DIALLER_DATE_FORMAT", configurator);
		String timeFormat = getProperty("DIALLER_TIME_FORMAT", configurator,
				"kkmm");
		String transferType = getProperty("DIALLR_TRANSFER_TYPE", configurator,
				"STANDARD_TRANSFER");
		// IS_NATIVE_SSL is read without a default; null or any value other than Y gives a plain
		// socket factory.
		boolean isNativeSSL = stringToBoolean(channelProperties
				.getPropertyValueToUse("IS_NATIVE_SSL", configurator));
		String campaignCodeFieldName = getProperty("CAMPAIGN_CDE_FLD_NME",
				configurator);
		SocketFactory socketFactory = createSocket(isNativeSSL);
		setConnection(initialiseConnection(socketFactory, primaryHost,
				primaryPort));
		// The primary connection is closed before the backup is tried, and the backup then
		// replaces it as the operation's connection.
		if (!getConnection().isConnected()) {
			getConnection().close();

			// fall back to the backup dialler
			setConnection(initialiseConnection(socketFactory, secondaryHost,
					secondaryPort));

			if (!getConnection().isConnected()) {
				getChannelProvider().handleConnectFailure(
						"Could not connect to the PC Dialler server at host= "
								+ primaryHost + " and port= " + primaryPort);

				// Returning here leaves the channel provider without the headset id, formats,
				// connection or transfer factory.
				return;
			}
		}

		setChannelProviderProperties(agentHeadsetId, dateFormat, timeFormat,
				transferType, campaignCodeFieldName);
	}

	private String getProperty(String name, IChannelProviderConfigurator cfg) {
		return getProperty(name, cfg, null);
	}

	/**
	 * Falls back to defaultValue only when the property is null; for example DIALLER_TIME_FORMAT
	 * unset gives "kkmm".
	 */
	private String getProperty(String name, IChannelProviderConfigurator cfg,
			String defaultValue) {
		String value = channelProperties.getPropertyValueToUse(name, cfg);

		if (value == null)
			return defaultValue;

		return value;
	}

	@Override
	public boolean handle(START message) {
		// By the time handleInitialiseSuccess is called, the event handler has already been set on
		// the provider and registered on the connection.
		cleanupOperation();
		getChannelProvider().setEventHandler(initialiseEventHandler());
		getChannelProvider().handleInitialiseSuccess();

		return true;
	}

	private IChannelProviderConnection initialiseConnection(
			SocketFactory socketFactory, String host, String port) {
		IChannelProviderConnection connection = new AvayaPCConnection(
				socketFactory, getChannelProvider(), host, port);

		connection.registerEventListener(this);
		// held before it starts, so a START that comes at once finds the connection it came on
		setConnection(connection);
		connection.initialize();

		return connection;
	}

	private AvayaPCEventHandler initialiseEventHandler() {
		IDiallerChannelProviderInterface diallerChannelProviderInterface = getChannelProvider()
				.getDiallerChannelProviderInterface();

		AvayaPCEventHandler eventHandler = new AvayaPCEventHandler(
				getChannelProvider(), diallerChannelProviderInterface);

		getConnection().registerEventListener(eventHandler);

		return eventHandler;
	}

	@Override
	protected void handleOperationFailure(String failureReason) {
		cleanupOperation();
		getChannelProvider().handleInitialiseFailure(failureReason);
	}

	/**
	 * Case-sensitive: "Y" gives true, while "y", "YES" or null give false.
	 */
	private boolean stringToBoolean(String booleanValueString) {
		if ((booleanValueString != null)
				&& booleanValueString.equals(BOOLEAN_TRUE_VALUE))
			return true;

		else
			return false;
	}

	private SocketFactory createSocket(boolean isNativeSSL) {
		SocketFactory socketFactory;

		if (isNativeSSL)
			socketFactory = SSLSocketFactory.getDefault();
		else
			socketFactory = SocketFactory.getDefault();

		return socketFactory;
	}

	private void setChannelProviderProperties(String agentHeadsetId,
			String dateFormat, String timeFormat, String transferType,
			String campaignCodeFieldName) {
		getChannelProvider().setAgentHeadsetId(agentHeadsetId);
		getChannelProvider().setDateFormat(dateFormat);
		getChannelProvider().setTimeFormat(timeFormat);
		// The connection is stored before the factory is built, and both get the connection that
		// finally connected, primary or backup.
		getChannelProvider().setConnection(getConnection());
		getChannelProvider()
				.setTransferConsultFactory(
						new ConsultTransferOperationFactory(
								getChannelProvider(), getConnection(),
								transferType));
		getChannelProvider().setCampaignCodeFieldName(campaignCodeFieldName);
	}

	@Override
	protected IAvayaPCOutboundMessage instantiateMessage() {
		return null; // no outbound message
	}
}
