/*
 * Describes one file to upload together with its classifier and optional explicit extension, and
 * produces md5 and sha1 checksum files for it on demand. Checksums are computed lazily into
 * temporary files and cached until the matching delete method clears them, so a later request
 * computes them again.
 */
package com.ericsson.duraci.artifacts.transport;

import com.ericsson.duraci.artifacts.transport.exceptions.CannotDetermineExtensionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;

public class ArtifactFilePart {

    private final String extension;
    private final  File file;
    private final String classifier;
    private File md5File = null;
    private File sha1File = null;

    public ArtifactFilePart(File file, String classifier) {
    	this(file, classifier, null);
    }

    public ArtifactFilePart(File file, String classifier, String extension) {
        this.file = file;
        this.classifier = classifier;
        this.extension = extension;
    }

	public File getFile() {
		return file;
	}
	
	/**
	 * Opens a new stream on every call; the caller must close it.
	 */
	public InputStream getFileStream() throws FileNotFoundException {
		return new FileInputStream(file);
	}

	public String getClassifier() {
		return classifier;
	}
	
	/**
	 * On the first call, hashes the file into a temporary file whose name starts with the file's
	 * name; later calls return the cached file without rereading.
	 */
	public File getMd5File() throws IOException {
		if( md5File != null ) return md5File;
		md5File = File.createTempFile(file.getName(), ".md5");
		InputStream inputStream = getFileStream();
		try {
			String md5Hex = DigestUtils.md5Hex(inputStream);
			FileUtils.writeStringToFile(md5File, md5Hex);
		} finally {
			inputStream.close();
		}
		return md5File;
	}

	public void deleteMd5File() {
		if( md5File != null ) md5File.delete();
		md5File = null;
	}
	
	public File getSha1File() throws IOException {
		if( sha1File != null ) return sha1File;
		sha1File = File.createTempFile(file.getName(), ".sha1");
		InputStream inputStream = getFileStream();
		try {
			String sha1Hex = DigestUtils.shaHex(inputStream);
			FileUtils.writeStringToFile(sha1File, sha1Hex);
		} finally {
			inputStream.close();
		}
		return sha1File;
	}
	
	public void deletesha1File() {
		if( sha1File != null ) sha1File.delete();
		sha1File = null;
	}
	
	/**
	 * An explicit non-empty extension wins over the file name, so a part created with extension
	 * pom reports pom whatever its file is named.
	 */
	public String getExtension() throws CannotDetermineExtensionException {
		if(extension != null && !extension.isEmpty()) {
			return extension;
		} else {
			return getExtensionFromFile();
		}		
	}

	/**
	 * Takes the text after the last dot, so app-1.0.tar.gz gives gz. Names with no dot, or ending
	 * in a dot, throw CannotDetermineExtensionException.
	 */
	private String getExtensionFromFile()
			throws CannotDetermineExtensionException {
		String extension;
		int lastIndexOfDot = getFile().getName().lastIndexOf(".");
		if (lastIndexOfDot == -1) {
			throw new CannotDetermineExtensionException(getFile().getName());
		}
		extension = getFile().getName().substring(lastIndexOfDot + 1);
		if (extension.length() == 0) {
			throw new CannotDetermineExtensionException(getFile().getName());
		}
		return extension;
	}

}
