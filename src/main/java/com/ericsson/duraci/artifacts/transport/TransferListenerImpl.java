/*
 * Adapts wagon TransferListener callbacks onto a RequestLogger. Every transfer callback, from
 * initiation through progress, completion and error, forwards its event unchanged to
 * log(TransferEvent), and debug text goes to log(String). The progress buffer and length are
 * dropped, so the logger sees only the event.
 */
package com.ericsson.duraci.artifacts.transport;

import org.apache.maven.wagon.events.TransferEvent;
import org.apache.maven.wagon.events.TransferListener;

public class TransferListenerImpl implements TransferListener {

	private final RequestLogger logger;

	public TransferListenerImpl(RequestLogger requestLogger) {
		this.logger = requestLogger;
	}

	@Override
	public void transferInitiated(TransferEvent transferEvent) {
		this.logger.log(transferEvent);
	}

	@Override
	public void transferStarted(TransferEvent transferEvent) {
		this.logger.log(transferEvent);
	}

	@Override
	public void transferProgress(TransferEvent transferEvent, byte[] buffer, int length) {
		this.logger.log(transferEvent);
	}

	@Override
	public void transferCompleted(TransferEvent transferEvent) {
		this.logger.log(transferEvent);
	}

	@Override
	public void transferError(TransferEvent transferEvent) {
		this.logger.log(transferEvent);
	}

	@Override
	public void debug(String message) {
		this.logger.log(message);
	}

}
