/*
 * Signals a file name with no usable extension, raised as the shared upload exception with a fixed
 * message.
 */
package com.ericsson.duraci.artifacts.transport.exceptions;

public class CannotDetermineExtensionException extends ArmUploadException {

    private static final long serialVersionUID = 5799244101324607464L;

    public CannotDetermineExtensionException(final String fileName) {
        // Quoting the name keeps an empty or space-padded name visible in the message.
        super("Unable to determine the extension of the following file: '" + fileName + "'. File name should end in '.<extension>'.");
    }

}
