/*
 * Uploads one stream or file to a repository path and reports the outcome as a ResponseParser.
 */
package com.ericsson.duraci.artifacts.transport;

import java.io.File;
import java.io.InputStream;

interface Transmitter {

	ResponseParser transmit(InputStream fileStream, String path, RequestLogger requestLogger);
	
	ResponseParser transmit(File file, String path, RequestLogger requestLogger);

}
