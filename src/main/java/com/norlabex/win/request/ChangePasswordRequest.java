package com.norlabex.win.request;

import com.norlabex.common.security.ISecurityStore;
import com.norlabex.common.security.RuntimeUser;
import com.norlabex.common.security.SecurityStoreFactory;
import com.norlabex.win.IPasswordDecoder;
import com.norlabex.win.PasswordDecoderFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * A ChangePasswordRequest handles the change password request from the client.
 * 
 */
public class ChangePasswordRequest implements IWinClientRequest {

	public static final String USERNAME = "user";
	public static final String OLD_PASSWORD = "oldpass";
	public static final String NEW_PASSWORD = "pass";
	protected ISecurityStore securityStore;
	protected PasswordDecoderFactory decoderFactory;

	
	
	public ChangePasswordRequest() {
		super();
		securityStore = SecurityStoreFactory.createStore();
		// take the factory out of here, and find a cleaner way to access it
		decoderFactory = new PasswordDecoderFactory();
	}

	/**
	 * This method handles the change password request sent as headers in the
	 * HTTP request. The password change is carried out by the appropriate
	 * implementation of ISecurityStore. The result of the change is written
	 * back to the HTTP response as a header item.
	 * 
	 */

	public void handleRequest(HttpServletRequest request,
			HttpServletResponse response) {

		int responseCode = 0;
		String username = request.getHeader(USERNAME);
		String newPassword = request.getHeader(NEW_PASSWORD);
		String oldPassword = request.getHeader(OLD_PASSWORD);
		String passwordCipher = request.getHeader(PASSWORD_CIPHER);
		

		try {
			if (username != null && newPassword != null && oldPassword != null && passwordCipher != null) {
				RuntimeUser runtimeUser = securityStore.getUser(username);
				IPasswordDecoder decoder = decoderFactory.getCipher(passwordCipher);
				
				if (oldPassword.indexOf("%") > -1) {
					oldPassword = URLDecoder.decode(oldPassword, "UTF-8");
				}
				String decryptedOldPassword = decoder
						.decodePassword(oldPassword);
				
				if (runtimeUser != null
						&& runtimeUser.password.equals(decryptedOldPassword)) {

					if (newPassword.indexOf("%") > -1) {
						newPassword = URLDecoder.decode(newPassword, "UTF-8");
					}
					String decryptedPassword = decoder
					.decodePassword(newPassword);
					
					responseCode = securityStore.changePassword(username,
							decryptedPassword);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		writeResponse(response, responseCode);
	}

	/**
	 * This method writes the result of the change password request to the HTTP
	 * response header
	 * 
	 * @param response
	 *            the HTTP response object
	 * @param responseCode
	 *            the result code of the password change
	 */

	private void writeResponse(HttpServletResponse response, int responseCode) {
		response.setHeader(RESULT, responseCode + "");

		try {
			OutputStream outputStream = response.getOutputStream();
			outputStream.flush();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
