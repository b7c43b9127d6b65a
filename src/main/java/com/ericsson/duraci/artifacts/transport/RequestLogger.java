/*
 * Receives wagon transfer events and debug text produced during an upload.
 */
package com.ericsson.duraci.artifacts.transport;

import org.apache.maven.wagon.events.TransferEvent;

public interface RequestLogger {
	public void log(TransferEvent transferEvent);
	public void log(String message);
}
