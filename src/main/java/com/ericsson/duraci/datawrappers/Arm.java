/*
 * Holds the name, URL text and credentials of one upload repository exactly as given, with no
 * checks on construction. The URL is only parsed when getUploadRepo is called, so a bad URL shows
 * up there, not here.
 */
package com.ericsson.duraci.datawrappers;

import com.ericsson.duraci.datawrappers.exceptions.BadArmConfigurationException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The configuration of an ARM (artifact repository manager): the repository to upload to and the credentials.
 */
public class Arm {

	/**
	 * Used only to label the error message in getUploadRepo; nothing in this class uses it to
	 * build the URL.
	 */
	private final String uploadRepoName;
	private final String uploadRepoUrl;
	private final String userName;
	private final String password;

	public Arm(String uploadRepoName, String uploadRepoUrl, String userName, String password) {
		this.uploadRepoName = uploadRepoName;
		this.uploadRepoUrl = uploadRepoUrl;
		this.userName = userName;
		this.password = password;
	}

	public String getUploadRepoName() {
		return uploadRepoName;
	}

	/**
	 * Each call parses the URL again and returns a new ArmRepository. A URL without a scheme, such
	 * as "localhost/releases", raises MalformedURLException, which is rethrown with the repository
	 * name and the URL text in the message.
	 */
	public ArmRepository getUploadRepo() throws BadArmConfigurationException {
		try {
			return new ArmRepository(new URL(uploadRepoUrl));
		} catch (MalformedURLException e) {
			throw new BadArmConfigurationException("Bad URL of the upload repository '" + uploadRepoName + "': " + uploadRepoUrl, e);
		}
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
