/*
 * Gives the upload code a fresh Maven repository session, and a RepositoryLayoutFactory from a new
 * service locator, on each call. Nothing is cached, and as an instance it can be passed into
 * ArmUploader's package-private constructor.
 */
package com.ericsson.duraci.artifacts.transport;

import org.apache.maven.repository.internal.MavenRepositorySystemUtils;
import org.eclipse.aether.RepositorySystemSession;
import org.eclipse.aether.impl.DefaultServiceLocator;
import org.eclipse.aether.spi.connector.layout.RepositoryLayoutFactory;

public class MavenRepositorySystemUtilsWrapper {

	public RepositorySystemSession getSession() {
		return MavenRepositorySystemUtils.newSession();
	}

	public RepositoryLayoutFactory getRepositoryLayoutFactory() {
		DefaultServiceLocator dsl = MavenRepositorySystemUtils
				.newServiceLocator();
		return dsl.getService(RepositoryLayoutFactory.class);
	}

}
