package com.ericsson.duraci.artifacts.transport.exceptions;

/**
 * Special exception which makes it possible to capture problems in a common way.
 */
public class ArmUploadException extends Exception {

    private static final long serialVersionUID = 2243185159363250503L;

    /**
     * Keeps the cause so callers catching this type still see the underlying failure.
     */
    public ArmUploadException(String msg, Throwable e) {
        super(msg, e);
    }

    public ArmUploadException(String msg) {
        super(msg);
    }

}
