package com.ericsson.duraci.datawrappers.exceptions;

/**
 * Thrown when the ARM configuration can't be used.
 */
public class BadArmConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause keeps the original error, such as the MalformedURLException.
	 */
	public BadArmConfigurationException(String msg, Throwable e) {
		super(msg, e);
	}
}
