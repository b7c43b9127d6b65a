/*
 * Holds a group id, artifact id and version as given, with no checks on null, empty or format;
 * these values become the repository path and the generated pom's coordinates.
 */
package com.ericsson.duraci.datawrappers;

/**
 * The group id, artifact id and version of an artifact.
 */
public class ArtifactGav {

	private final String groupId;
	private final String artifactId;
	private final String version;

	public ArtifactGav(String groupId, String artifactId, String version) {
		this.groupId = groupId;
		this.artifactId = artifactId;
		this.version = version;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getArtifactId() {
		return artifactId;
	}

	public String getVersion() {
		return version;
	}
}
