/*
 * Sends files to the configured upload repository over HTTP, using one HttpWagon and one set of
 * credentials built at construction. Each transmit call connects, registers a listener that
 * forwards transfer events to the caller's RequestLogger, uploads, and then removes the listener
 * and disconnects in a finally block. Wagon failures are not thrown but turned into a
 * ResponseParser, which carries the status back to ArmUploader.
 */
package com.ericsson.duraci.artifacts.transport;

import com.ericsson.duraci.artifacts.transport.exceptions.ArmUploadException;
import com.ericsson.duraci.datawrappers.Arm;
import com.ericsson.duraci.datawrappers.exceptions.BadArmConfigurationException;
import com.ericsson.duraci.logging.EiffelLog;

import java.io.File;
import java.io.InputStream;

import org.apache.maven.wagon.ConnectionException;
import org.apache.maven.wagon.WagonException;
import org.apache.maven.wagon.authentication.AuthenticationInfo;
import org.apache.maven.wagon.events.TransferListener;
import org.apache.maven.wagon.providers.http.HttpWagon;
import org.apache.maven.wagon.repository.Repository;

class TransmitterImpl implements Transmitter {

	private final HttpWagon wagon;
	private final Repository repo;
	
	/**
	 * Credentials taken from the ARM configuration and passed on every connect.
	 */
	final AuthenticationInfo authenticationInfo;
	private final EiffelLog log;

	public TransmitterImpl(EiffelLog log, Arm conf) throws ArmUploadException {
		this.log = log;
		
        this.wagon = new HttpWagon();
        
        this.authenticationInfo = new AuthenticationInfo();
        this.authenticationInfo.setUserName(conf.getUserName());
        this.authenticationInfo.setPassword(conf.getPassword());
        
        try {
            // The repository URL is the upload repository's HTTP address, the same base
            // ArmUploader uses when computing paths, so each path is relative to it.
            repo = new Repository(conf.getUploadRepoName(), conf.getUploadRepo().getHttp().toString());
        } catch (BadArmConfigurationException e) {
            throw new ArmUploadException("Artifact upload failed due to bad ARM configuration.", e);
        }
	}
	
	@Override
	public ResponseParser transmit(InputStream fileStream, String path, RequestLogger requestLogger) {
		ResponseParser parser = null;

        TransferListener listener = new TransferListenerImpl(requestLogger);
        try {
        	wagon.connect(repo, authenticationInfo);
        	wagon.addTransferListener(listener);
            wagon.putFromStream(fileStream, path);
            parser = new ResponseParser(log);
        } catch (WagonException ex) {
            parser = new ResponseParser(log, ex, path);
        } finally {
            // Removing the listener in finally keeps listeners from piling up on the shared wagon
            // across calls. A failing disconnect is ignored so the parser is still returned.
            wagon.removeTransferListener(listener);
            try {
                wagon.disconnect();
            } catch (ConnectionException ex) {
                // Nothing to do, we are just disconnecting
            }
        }
        return parser;
	}
	
	@Override
	public ResponseParser transmit(File file, String path, RequestLogger requestLogger) {
		ResponseParser parser = null;
        TransferListener listener = new TransferListenerImpl(requestLogger);
        try {
        	wagon.connect(repo, authenticationInfo);
        	wagon.addTransferListener(listener);
        	// Same sequence as the stream variant, but the wagon reads the content from the file
        	// itself.
        	wagon.put(file, path);
            parser = new ResponseParser(log);
        } catch (WagonException ex) {
            parser = new ResponseParser(log, ex, path);
        } finally {
            wagon.removeTransferListener(listener);
            try {
                wagon.disconnect();
            } catch (ConnectionException ex) {
                // Nothing to do, we are just disconnecting
            }
        }
        return parser;
	}
}
