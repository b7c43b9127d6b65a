/*
 * Uploads the files of one Maven coordinate to the configured ARM repository. upload makes sure a
 * pom is among the parts, generating a temporary one when no file named pom.xml is given, then
 * sends each part in list order through execute. execute builds the path with the Maven default
 * layout, transmits the part, sends md5 and sha1 files after a success and retries retryable
 * errors on the delay schedule. handleResult turns the final ResponseParser into a log line or an
 * ArmUploadException.
 */
package com.ericsson.duraci.artifacts.transport;

import com.ericsson.duraci.artifacts.transport.exceptions.ArmUploadException;
import com.ericsson.duraci.datawrappers.Arm;
import com.ericsson.duraci.datawrappers.ArtifactGav;
import com.ericsson.duraci.datawrappers.exceptions.BadArmConfigurationException;
import com.ericsson.duraci.logging.EiffelLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Writer;
import org.apache.maven.wagon.events.TransferEvent;
import org.eclipse.aether.RepositorySystemSession;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.spi.connector.layout.RepositoryLayout;
import org.eclipse.aether.spi.connector.layout.RepositoryLayoutFactory;
import org.eclipse.aether.transfer.NoRepositoryLayoutException;

/**
 * Use this class to upload an artifact to an ARM repository.
 */
public class ArmUploader {

	/**
	 * No-op logger used by the three-argument upload, so transfer events and messages are
	 * discarded unless a caller passes its own RequestLogger.
	 */
	public static final RequestLogger DEFAULT_REQUEST_LOGGER = new RequestLogger() {
		@Override
		public void log(TransferEvent transferEvent) {}

		@Override
		public void log(String message) {}
	};

    /**
     * Seconds to wait after each retryable failure. The eight entries allow eight attempts, with
     * waits of 1, 30, 30 and then four times 60 seconds, 301 seconds in all. The final 0 skips the
     * sleep after the last attempt.
     */
    private static final int[] RETRY_DELAYS = new int[] {1, 30, 30, 60, 60, 60, 60, 0};
    private final int[] retryDelays;

    private final EiffelLog log;
    private final Arm conf;
    private final Transmitter transmitter;
    private final MavenRepositorySystemUtilsWrapper mavenUtils;


    public ArmUploader(EiffelLog log, Arm conf) throws ArmUploadException {
        this(log, conf, new TransmitterImpl(log, conf), RETRY_DELAYS, new MavenRepositorySystemUtilsWrapper());
    }

    /**
     * All collaborators are passed in directly. retryDelays.length is the maximum number of
     * attempts per part, and retryDelays[i] is the wait after attempt i.
     */
    ArmUploader(EiffelLog log, Arm conf, Transmitter transmitter, int[] retryDelays, MavenRepositorySystemUtilsWrapper mavenUtils) {
        this.log = log;
        this.conf = conf;
        this.transmitter = transmitter;
        this.retryDelays = retryDelays;
        this.mavenUtils = mavenUtils;
    }

    /**
     * Main method for calling the Artifact upload method to the configured ARM
     * server.
     *
     * @param gav the artifact attributes.
     * @param packaging (e.g. 'jar', 'zip')
     *
     * @param artifacts the file to upload
     *
     * @throws ArmUploadException
     */
    public void upload(ArtifactGav gav, String packaging, List<ArtifactFilePart> artifacts) throws ArmUploadException {
        upload(gav, artifacts, packaging, DEFAULT_REQUEST_LOGGER);
    }

    /**
     * Stops at the first part whose final status is ERROR, so later parts are not sent. When a pom
     * is generated, the list must accept add and remove, and it is restored before returning.
     */
    public void upload(ArtifactGav gav, List<ArtifactFilePart> artifacts, String packaging, RequestLogger requestLogger) throws ArmUploadException {
        boolean pomExists = false;
        for (ArtifactFilePart afp : artifacts) {
            // Only the exact name pom.xml counts; app-1.0.pom, for instance, does not.
            if(afp.getFile().getName().equals("pom.xml")) {
                pomExists = true;
                break;
            }
        }

        ArtifactFilePart pomFilePart = null;
        try {
	        if (!pomExists) {
	            // The generated pom has no classifier and the explicit extension pom. It is
	            // appended, so it is uploaded after the supplied parts.
	            pomFilePart = new ArtifactFilePart(createPom(gav, packaging), null, "pom");
                artifacts.add(pomFilePart);
	        }
	
	        for (ArtifactFilePart afp : artifacts) {
	            handleResult(execute(gav, afp, requestLogger), afp.getFile().getName());
	        }
        } finally {
        	// Deletes the temporary pom and restores the caller's list even when an upload throws.
        	if( pomFilePart != null ) {
        		pomFilePart.getFile().delete();
                artifacts.remove(pomFilePart);
        	}
        }
    }

    /**
     * Writes a minimal POM (coordinate, model version 4.0.0, packaging) to a new temporary
     * generated-*.pom file. A failing write or close becomes ArmUploadException, and the caller
     * owns deletion.
     */
    private File createPom(ArtifactGav gav, String packaging) throws ArmUploadException {
        File pomFile = null;
        FileWriter writer = null;
        try
        {
            Model pom = new Model();
            pom.setGroupId(gav.getGroupId());
            pom.setArtifactId(gav.getArtifactId());
            pom.setVersion(gav.getVersion());
            pom.setModelVersion("4.0.0");
            pom.setPackaging(packaging);
            pom.setDescription("POM was created by Eiffel FEM");
            MavenXpp3Writer pomWriter = new MavenXpp3Writer();
            pomFile = File.createTempFile("generated-", ".pom");
            writer = new FileWriter(pomFile);
            pomWriter.write(writer, pom);
        }
        catch (IOException e)
        {
            throw new ArmUploadException("Failed to create the pom file: ", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    throw new ArmUploadException("Failed to create the pom file: ", e);
                }
            }
        }        
        return pomFile;
    }

    private ResponseParser execute(ArtifactGav gav, ArtifactFilePart afp, RequestLogger requestLogger) throws ArmUploadException {
        ResponseParser parser =  null;
        String path = getArtifactPath(gav, afp);
        for (int i = 0; i<retryDelays.length; i++) {
        	// A part present on disk is sent as a File. Otherwise it is sent from getFileStream,
        	// and the stream is closed afterwards. Failing to open the file or running out of
        	// memory becomes ArmUploadException.
        	if( afp.getFile().exists() ) {
        		parser = transmitter.transmit(afp.getFile(), path, requestLogger);
        	} else {
        		try {
        			parser = transmitter.transmit(afp.getFileStream(), path, requestLogger);
        		} catch (OutOfMemoryError e) {
        			log.error("Out of memory, may be due to larger than 1G artifact on a slave/local disk.");
        			throw new ArmUploadException("Out of memory", e);
        		} catch (FileNotFoundException e) {
        			throw new ArmUploadException("File not found: " + afp.getFile().getName());
        		} finally  {
        			try {
						afp.getFileStream().close();
					} catch (IOException e) {
						// Do nothing
					}
        		}
        	}
            
            // Checksum files are sent only after the main upload succeeded, to the same path plus
            // .md5 and .sha1. Each temporary checksum file is deleted right after its upload.
            if( parser.isSuccess() ) {
            	try {
                    transmitter.transmit(afp.getMd5File(), path + ".md5", requestLogger);
                    afp.deleteMd5File();
                    transmitter.transmit(afp.getSha1File(), path + ".sha1", requestLogger);
                    afp.deletesha1File();
				} catch (IOException e) {
					throw new ArmUploadException("Could not create temporary md5, or sha1 file for: " + afp.getFile().getName(), e);
				}                
            }
            
            // Stops on success, on a warning and on any error that ResponseParser marked as not
            // retryable; only a retryable ERROR leads to another attempt.
            if (!isRetryableError(parser)) {
                break;
            } else if (retryDelays[i]>0) {
                try {
                    log.debug("Do an ARM upload retry in " + retryDelays[i] + " seconds!");
                    Thread.sleep(retryDelays[i]*1000);
                } catch (InterruptedException e) {
                    throw new ArmUploadException("Interrupted by user! ", e);
                }
            }
        }
        // Logs the full stack trace whenever the final result carries a WagonException, which
        // includes the WARNING case for a rejected pom.
        if (parser.getException() != null) {
        	log.error("Upload to ARM failed! " + ExceptionUtils.getStackTrace(parser.getException()));
        }
        
        return parser;
    }

	
	/**
	 * Builds the upload path through the Maven default repository layout. For example, group
	 * com.example, artifact app, version 1.0, no classifier and extension jar give
	 * com/example/app/1.0/app-1.0.jar.
	 */
	private String getArtifactPath(ArtifactGav gav, ArtifactFilePart afp) throws ArmUploadException {
        RepositoryLayoutFactory rlf = mavenUtils.getRepositoryLayoutFactory();
        RepositorySystemSession session = mavenUtils.getSession();
        RepositoryLayout layout;
        
        try {
            RemoteRepository remote = new RemoteRepository.Builder(conf.getUploadRepoName(), "default", conf.getUploadRepo().getHttp().toString()).build();
            layout = rlf.newInstance(session, remote);
            Artifact artifact = new DefaultArtifact(gav.getGroupId(),
                    gav.getArtifactId(), afp.getClassifier(), afp.getExtension(),
                    gav.getVersion());
            
            return layout.getLocation(artifact, true).toString();
        } catch (BadArmConfigurationException e) {
            throw new ArmUploadException("Artifact upload failed due to bad ARM configuration.", e);
        } catch (NoRepositoryLayoutException e) {
            throw new ArmUploadException("Artifact upload failed due to bad ARM configuration.", e);
        }
	}

	/**
	 * A null response is ignored. ERROR throws with the parser's message. WARNING logs that
	 * message and then also the finished line, while SUCCESS logs only the finished line.
	 */
	private void handleResult(ResponseParser response, String fileName) throws ArmUploadException {
		if( response == null ) return;
		
        switch (response.getStatus()) {
        case ERROR:
            throw new ArmUploadException(response.getMessage());
        case WARNING:
            log.warn(response.getMessage());
            // Falls through to also log the finished upload
        case SUCCESS:
            log.info("Finished uploading: " + fileName);
            break;
        }
	}

	/**
	 * True only for an ERROR whose parser left retry set, which in ResponseParser means a failure
	 * that matched none of its specific cases.
	 */
	private boolean isRetryableError(ResponseParser parser) {
        return  parser.getStatus() == ResponseParser.Status.ERROR && parser.canRetry(); 
	}	
}
