package com.ericsson.duraci.logging;

import java.util.logging.Logger;

/**
 * The log that the Eiffel tools write to, written out through java.util.logging.
 */
public class EiffelLog {

	private final Logger logger;

	public EiffelLog(String name) {
		this.logger = Logger.getLogger(name);
	}

	public void error(String message) {
		logger.severe(message);
	}

	public void warn(String message) {
		logger.warning(message);
	}

	public void info(String message) {
		logger.info(message);
	}

	/**
	 * FINE is below the default INFO level of java.util.logging, so these messages usually stay
	 * hidden.
	 */
	public void debug(String message) {
		logger.fine(message);
	}
}
