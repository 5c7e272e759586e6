/*
 * Holds the credentials and channel settings used to log an agent in. The list-based constructors
 * parse "name=value" strings into an additional-parameters map, then derive the main, telephony,
 * chat and dialler credentials and workflow queues from fixed keys in that map and mark the object
 * multi-channel. The queue/place/workmode constructor stores those values as telephony keys and
 * stays single-channel. setPropertyValuePairList reruns parsing and derivation on an existing
 * object. Equality compares username and password by value, and for multi-channel objects compares
 * the lists by reference.
 */
package com.norlabex.interactionManager.init;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class LoginParameters implements Serializable {
	public static final long serialVersionUID = 7105594842161521861L;

	private String username;
	private String password;
    /**
     * Becomes true only through a CHAT_SUPERVISOR value that equals "true" ignoring case.
     */
    private boolean supervisor = false;
    private String telephonyUsername;
	private String telephonyPassword;
    private String multiMediaUsername;
    private String multiMediaPassword;
    private String multiMediaNickname;
    private String diallerUsername;
    private String diallerPassword;
    private String diallerJob;
    /**
     * The channel lists are kept as raw lists and created empty on first get if never set.
     */
    private List channelList;
	private List assignedChannelList;
    private Map<String, String> additionalParameters;
    /**
     * Chooses whether equals also compares the channel lists; set by the list constructors,
     * cleared by the single-channel one.
     */
    private boolean multipleChannels = false;
    /**
     * True once a non-empty TELEPHONY_USERNAME property has been seen; it is never reset to false.
     */
    private boolean gotTelephonyUsernameFromProperties = false;
    private List<String> workflowTargets;
    private String workflowLoginQueues;

    public LoginParameters() {
		// Default constructor here and below for object population only...
	}

	/**
	 * With no separate assigned list, the full channel list serves as the assigned list too.
	 */
	public LoginParameters(
	String userName,
	String password,
	List channelList,
	List propertyValuePairList
	)
	{
		init(userName, password, channelList, propertyValuePairList, channelList);
	}

	/**
	 * A null assigned list falls back to the channel list, matching the four-argument constructor.
	 */
	public LoginParameters(
	String userName,
	String password,
	List channelList,
	List assignedChannelList,
	List propertyValuePairList
	)
	{
		init(userName, password, channelList, propertyValuePairList,
		assignedChannelList == null ? channelList : assignedChannelList);
	}

    /**
	 * Creates single channel login parameters with the given telephony queue, place and workmode.
	 */
	public LoginParameters(
	String userName,
	String password,
	String queue,
	String place,
	int workmode
	)
	{
		// The setters write into the map, which getAdditionalParameters creates on demand, so no
		// parsing step is needed first.
		setUserName(userName);
		setPassword(password);
		setQueue(queue);
		setPlace(place);
		setWorkmode(workmode);
		multipleChannels = false;
    }

    /**
     * The name/value list is parsed before credentials are derived because every derivation step
     * reads from the freshly built map.
     */
    private void init(
	String userName,
	String password,
	List channelList,
	List propertyValuePairList,
	List assignedChannelList
	)
	{
		populateMapFromNameValuePairList(propertyValuePairList);
        setCredentialsFromProperties(userName, password);
		setChannelList(channelList);
		setAssignedChannelList(assignedChannelList);
		multipleChannels = true;
	}

	private void setCredentialsFromProperties(String username, String password)
	{
		setCredentials(username, password);
		setTelephonyCredentials();
        setTextChatCredentials();
        setDiallerCredentials();
        setWorkflowLoginQueues();
	}

    private void setWorkflowLoginQueues()
    {
        // Null when LOGIN_QUEUES is absent, since it is copied without an emptiness check.
        workflowLoginQueues = getAdditionalParameter("LOGIN_QUEUES");
    }

    private void setCredentials(String username, String password)
	{
		// An explicit argument wins, and only null falls back to the map: with (null, "x") and
		// USERNAME=alice, username is alice and password is x.
		setUserName(username == null ? getAdditionalParameter("USERNAME") : username);
		setPassword(password == null ? getAdditionalParameter("PASSWORD") : password);
	}

	private void setTelephonyCredentials()
	{
		String suppliedTelephonyUsername = getAdditionalParameter("TELEPHONY_USERNAME");
		// Empty values are skipped, so a previously set telephony username survives a later
		// property list that carries TELEPHONY_USERNAME= with nothing after it.
		if (suppliedTelephonyUsername != null && !suppliedTelephonyUsername.equals(""))
		{
			setTelephonyUsername(suppliedTelephonyUsername);
			gotTelephonyUsernameFromProperties = true;
		}

		String suppliedTelephonyPassword = getAdditionalParameter("TELEPHONY_PASSWORD");
		if (suppliedTelephonyPassword != null && !suppliedTelephonyPassword.equals(""))
			setTelephonyPassword(suppliedTelephonyPassword);
	}

    private void setTextChatCredentials()
	{

		String suppliedMultiMediaPassword = getAdditionalParameter("CHAT_PASSWORD");
		if (suppliedMultiMediaPassword != null && !suppliedMultiMediaPassword.equals(""))
			setMultiMediaPassword(suppliedMultiMediaPassword);

        String suppliedMultiMediaUsername = getAdditionalParameter("CHAT_USERNAME");
		if (suppliedMultiMediaUsername != null && !suppliedMultiMediaUsername.equals(""))
			setMultiMediaUsername(suppliedMultiMediaUsername);

        String suppliedMultiMediaNickname = getAdditionalParameter("CHAT_NICKNAME");
		if (suppliedMultiMediaNickname != null && !suppliedMultiMediaNickname.equals(""))
			setMultiMediaNickname(suppliedMultiMediaNickname);

        // Any non-empty value sets the flag: "TRUE" gives true and "yes" gives false.
        String suppliedSupervisorIndicator = getAdditionalParameter("CHAT_SUPERVISOR");
		if (suppliedSupervisorIndicator != null && !suppliedSupervisorIndicator.equals(""))
			setSupervisor(suppliedSupervisorIndicator);
    }

    private void setDiallerCredentials()
	{
		String suppliedDiallerPassword = getAdditionalParameter("DIALLER_PASSWORD");
		if (suppliedDiallerPassword != null && !suppliedDiallerPassword.equals(""))
			setDiallerPassword(suppliedDiallerPassword);

		String suppliedDiallerUsername = getAdditionalParameter("DIALLER_USERNAME");
		if (suppliedDiallerUsername != null && !suppliedDiallerUsername.equals(""))
			setDiallerUsername(suppliedDiallerUsername);

		String suppliedDiallerJob = getAdditionalParameter("DIALLER_CAMPAIGN");
		if (suppliedDiallerJob != null && !suppliedDiallerJob.equals(""))
			setDiallerJob(suppliedDiallerJob);

	}

    /**
	 * @return Returns the userName.
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param userName The userName to set.
	 */
	public void setUserName(String userName) {
		this.username = userName;
	}

	/**
	 * @return Returns the password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password The password to set.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return Returns the channelList.
	 */
	public List getChannelList() {
		// Lazily creates an empty list, so callers never get null even if nothing was set.
		if (channelList == null)
			channelList = new ArrayList();
		return channelList;
	}

	/**
	 * @param channelList The channelList to set.
	 */
	public void setChannelList(List channelList) {
		this.channelList = channelList;
	}

	/**
	 * @return Returns the assignedChannelList.
	 */
	public List getAssignedChannelList() {
		if (assignedChannelList == null)
			assignedChannelList = new ArrayList();
		return assignedChannelList;
	}

	/**
	 * @param assignedChannelList The assignedChannelList to set.
	 */
	public void setAssignedChannelList(List assignedChannelList) {
		this.assignedChannelList = assignedChannelList;
	}

	public Map<String, String> getAdditionalParameters() {
		if (additionalParameters == null)
			additionalParameters = new HashMap<String, String>();
		return additionalParameters;
	}

	public void setAdditionalParameters(Map<String, String> additionalParameters) {
		this.additionalParameters = additionalParameters;
	}

	public String getAdditionalParameter(String key) {
		// Returns null when the key was never supplied; a key given without "=" maps to "".
		return getAdditionalParameters().get(key);
	}

	public void setAdditionalParameter(String key, String value) {
		getAdditionalParameters().put(key, value);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Starts as true and is narrowed by each &= check; an object of any other type is never
		// equal.
		boolean equals = true;

		if (obj instanceof LoginParameters) {
			LoginParameters imLoginParams = (LoginParameters) obj;
			equals &= (username == imLoginParams.username
					|| username != null && username.equals(imLoginParams.username));
			equals &= (password == imLoginParams.password
					|| password != null && password.equals(imLoginParams.password));

			// Uses this object's own flag, and compares the lists by reference identity rather
			// than by content.
			if (multipleChannels) {
				equals &= channelList == imLoginParams.channelList;
				equals &= assignedChannelList == imLoginParams.assignedChannelList;
			}
		}
		else
			equals = false;

		return equals;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Hashes only username and password, the fields compared in every equals case, so equal
		// objects get equal hashes.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();

		hashCodeBuilder.append(username);
		hashCodeBuilder.append(password);
        return hashCodeBuilder.toHashCode();
    }

	public boolean isMultipleChannels() {
		return multipleChannels;
	}

    private void populateMapFromNameValuePairList(List propertyValuePairList)
	{
		// Replaces any existing map, so parameters set earlier through setQueue or
		// setAdditionalParameter are dropped.
		additionalParameters = new HashMap<String, String>();
		if (propertyValuePairList != null && propertyValuePairList.size() > 0)
			for (int i = 0; i < propertyValuePairList.size(); i++)
			{
				String property = (String) propertyValuePairList.get(i);

				// Splitting with limit 2 cuts only at the first "=": "URL=a=b" gives key URL and
				// value "a=b", and "FLAG" gives key FLAG and value "". Each entry must be a String
				// or the cast throws.
				String[] stringArray = property.split("=", 2);
				String key = stringArray[0];
				String value = stringArray.length > 1 ? stringArray[1] : "";
                additionalParameters.put(key, value);
			}
	}

	public boolean telephonyUsernameSupplied()
	{
		return gotTelephonyUsernameFromProperties;
	}

	public String getTelephonyUsername() {
		// Null is reported as "", so callers can test with equals without a null check.
		if (telephonyUsername == null) return "";
		return telephonyUsername;
	}

	protected void setTelephonyUsername(String telephonyUsername) {
		this.telephonyUsername = telephonyUsername;
	}

	public String getTelephonyPassword() {
		if (telephonyPassword == null) return "";
		return telephonyPassword;
	}

	public void setTelephonyPassword(String password) {
		telephonyPassword = password;
	}

    public void setWorkflowTargets(List<String> workflowTargets)
    {
        this.workflowTargets = workflowTargets;
    }

    public List<String> getWorkflowTargets()
    {
        return workflowTargets;
    }

    public void setQueue(String queue) {
		// Stored under fixed telephony keys in the additional-parameters map rather than in their
		// own fields.
		setAdditionalParameter("TELEPHONY_QUEUE", queue);
	}

	public void setPlace(String place) {
		setAdditionalParameter("TELEPHONY_PLACE", place);
	}

	public void setWorkmode(int workmode) {
		// Stored as decimal text, so 3 is kept as "3".
		setAdditionalParameter("TELEPHONY_WORKMODE", "" + workmode);
	}

	public void setMultipleChannels(boolean multipleChannels) {
		this.multipleChannels = multipleChannels;
	}

	public void setPropertyValuePairList(List propertyValuePairList)
	{
		// The current username and password are passed through, so they are kept unless they are
		// null, in which case USERNAME and PASSWORD from the new list are used.
		populateMapFromNameValuePairList(propertyValuePairList);
		setCredentialsFromProperties(username, password);
	}

    public void setMultiMediaUsername(String textChatUsername) {
		this.multiMediaUsername = textChatUsername;
    }

    public String getMultiMediaUsername()
    {
        return multiMediaUsername;
    }

    public void setMultiMediaPassword(String textChatPassword) {
		this.multiMediaPassword = textChatPassword;
	}

	public String getMultiMediaPassword() {
		return multiMediaPassword;
    }

    public void setMultiMediaNickname(String multiMediaNickname) {
        this.multiMediaNickname = multiMediaNickname;
    }

    public String getMultiMediaNickname() {
        return multiMediaNickname;
    }

    public String getDiallerUsername() {
        return diallerUsername;
    }

    public void setDiallerUsername(String diallerUsername) {
        this.diallerUsername = diallerUsername;
    }

    public String getDiallerPassword() {
        return diallerPassword;
    }

    public void setDiallerPassword(String diallerPassword) {
        this.diallerPassword = diallerPassword;
	}

	public String getDiallerJobName() {
		return diallerJob;
	}

	public void setDiallerJob(String diallerJob) {
        this.diallerJob = diallerJob;
    }


    public String getWorkflowLoginQueues() {
        return workflowLoginQueues;
    }

    public boolean isSupervisor() {
        return supervisor;
    }

    public void setSupervisor(String suppliedSupervisorIndicator) {
        // The argument must be non-null; any value other than "true", ignoring case, clears the
        // flag.
        if (suppliedSupervisorIndicator.equalsIgnoreCase("true"))
            supervisor = true;
        else
            supervisor = false;
    }

}
