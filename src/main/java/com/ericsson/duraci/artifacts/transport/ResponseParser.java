/*
 * Turns the outcome of one wagon upload into a status, a user-facing message and a retry flag. No
 * exception means SUCCESS. An exception starts as a retryable ERROR, and the constructor then
 * narrows known cases to non-retryable errors or, for a rejected pom, to a WARNING. ArmUploader
 * reads canRetry to decide on another attempt, and reads the status and message to decide whether
 * to throw.
 */
package com.ericsson.duraci.artifacts.transport;

import com.ericsson.duraci.logging.EiffelLog;

import org.apache.http.HttpStatus;
import org.apache.maven.wagon.ResourceDoesNotExistException;
import org.apache.maven.wagon.TransferFailedException;
import org.apache.maven.wagon.WagonException;
import org.apache.maven.wagon.authorization.AuthorizationException;

class ResponseParser {

    public static enum Status {
    	SUCCESS,
    	ERROR,
    	WARNING
    }

    private final EiffelLog log;
    private final WagonException wagonException;
	private String message;
	private Status status;
	private boolean retry;

	public ResponseParser(EiffelLog log) {
		this(log, null, null);
	}
	
    /**
     * path is read only when the exception is a TransferFailedException with 400 in its message.
     * The warning log is written for every failure before any case is chosen.
     */
    public ResponseParser(EiffelLog log, WagonException wagonException, String path) {
        this.log = log;
        this.wagonException = wagonException;
    	if( wagonException == null ) {
    		this.message = "";
    		this.retry = false;
    		this.status = Status.SUCCESS;
    	} else {
    		this.message = "Upload to ARM failed. " + wagonException.getMessage();
    		this.retry = true;
    		this.status = Status.ERROR;

            this.log.warn("Upload to ARM failed. " + (wagonException.getMessage() == null ? "": wagonException.getMessage()));

            // Checked first, so an exception without a message is never retried whatever its type,
            // and the later cases can rely on a non-null message.
            if( wagonException.getMessage() == null ) {
    			this.message = "Upload to ARM failed. Bad Request. [" + wagonException.getClass().getName() + "]";
    			this.retry = false;
    		} else if(wagonException instanceof AuthorizationException) {
    			this.message = "Upload to ARM failed. Authorization problem. Message: " + wagonException.getMessage() + "\n";
    			this.message += "Please check configured ARM credentials!";
    			this.retry = false;
    		} else if(wagonException instanceof ResourceDoesNotExistException) {
    			this.message = "Upload to ARM failed. ReasonPhrase: Bad Request.\n";
    			this.message += "Possible reason is a faulty configured repository path!\n";
    			this.message += "Please check configured ARM credentials!";
    			this.retry = false;
    		} else if((wagonException instanceof TransferFailedException) && (wagonException.getMessage().contains(Integer.toString(HttpStatus.SC_BAD_REQUEST)))) {
    			// For a path ending in .pom, such as com/example/app/1.0/app-1.0.pom, the
    			// rejection is downgraded to WARNING, so ArmUploader logs it and continues instead
    			// of throwing.
    			if( path.endsWith(".pom") ) {
	    			this.message = "Upload of pom to ARM failed. Return code is: " + HttpStatus.SC_BAD_REQUEST + ", ReasonPhrase: Bad Request.\n";
	    			this.message += "The pom file already exist!";
	    			this.retry = false;
	    			this.status = Status.WARNING;
    			} else {
	    			this.message = "Upload to ARM failed. Return code is: " + HttpStatus.SC_BAD_REQUEST + ", ReasonPhrase: Bad Request.\n";
	    			this.message += "Possible reasons is trying to redeploy an artifact, using a snapshot repository or a read only repository.\n";
	    			this.message += "Please check configured ARM repositories!";
	    			this.retry = false;
    			}
    		}
    		
    	}
    }
    
    public String getMessage() {
        return message;
    }

    public Status getStatus() {
        return status;
    }
    
    public WagonException getException() {
    	return this.wagonException;
    }
    
    public boolean isSuccess() {
    	return this.status == Status.SUCCESS;
    }

    public boolean isError() {
    	return this.status == Status.ERROR;
    }
    
    public boolean isWarning() {
    	return this.status == Status.WARNING;
    }

    public boolean canRetry() {
    	return this.retry;
    }

}
