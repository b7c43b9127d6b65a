/*
 * Each test starts a fresh local ArmStub server on a free port, with its storage in a temporary
 * folder, accepting only "user"/"secret" and the repository "releases", and stops it afterwards.
 * Helpers build Arm configurations pointing at that port, run ArmUploader, and read stored files
 * back from their Maven-layout paths. The recorder keeps every TransferEvent, so tests can count
 * attempts and list completed transfers.
 */
package com.ericsson.duraci.artifacts.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ericsson.duraci.artifacts.transport.exceptions.ArmUploadException;
import com.ericsson.duraci.artifacts.transport.exceptions.CannotDetermineExtensionException;
import com.ericsson.duraci.datawrappers.Arm;
import com.ericsson.duraci.datawrappers.ArtifactGav;
import com.ericsson.duraci.logging.EiffelLog;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.wagon.events.TransferEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.ArmStub;

/**
 * The jobs of the library, each through ArmUploader against the ARM stand-in.
 */
public class ArmUploaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final EiffelLog log = new EiffelLog("ArmUploaderTest");
	private final ArtifactGav gav = new ArtifactGav("com.example.tools", "tool", "1.0");
	private final List<TransferEvent> events = new ArrayList<>();
	/**
	 * Keeps every transfer event in events and ignores string messages; events is cleared only in
	 * attemptsToUpload.
	 */
	private final RequestLogger recorder = new RequestLogger() {
		@Override
		public void log(TransferEvent transferEvent) {
			events.add(transferEvent);
		}

		@Override
		public void log(String message) {}
	};
	private File storage;
	private HttpServer arm;

	@Before
	public void startArm() throws IOException {
		storage = folder.newFolder("arm");
		// Port 0 lets the system pick a free port, which conf reads back from the running server.
		arm = ArmStub.start(0, storage, "user", "secret", "releases");
	}

	@After
	public void stopArm() {
		arm.stop(0);
	}

	/**
	 * The repository is the first path segment after the port; the server started above answers
	 * 404 for any segment other than "releases".
	 */
	private Arm conf(String repository, String password) {
		return new Arm("releases", "http://localhost:" + arm.getAddress().getPort() + "/" + repository, "user", password);
	}

	/**
	 * Copies the parts into a mutable list and returns it, so a test can check what the upload
	 * left in it.
	 */
	private List<ArtifactFilePart> upload(Arm conf, ArtifactFilePart... parts) throws ArmUploadException {
		List<ArtifactFilePart> list = new ArrayList<>(Arrays.asList(parts));
		new ArmUploader(log, conf).upload(gav, "zip", list);
		return list;
	}

	private void assertUploadFails(String message, Arm conf, ArtifactFilePart part) {
		try {
			upload(conf, part);
			fail("upload passed");
		} catch (ArmUploadException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	private File file(String name, String content) throws IOException {
		File file = new File(folder.getRoot(), name);
		FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
		return file;
	}

	private String stored(String name) throws IOException {
		// Stored files sit under repository, then the group id with dots as slashes, then artifact
		// id and version.
		return FileUtils.readFileToString(new File(storage, "releases/com/example/tools/tool/1.0/" + name), StandardCharsets.UTF_8);
	}

	private int attemptsToUpload(Arm conf) throws IOException {
		events.clear();
		try {
			// Passes an array of three zeros and its own transmitter, instead of letting
			// ArmUploader choose them.
			new ArmUploader(log, conf, new TransmitterImpl(log, conf), new int[] {0, 0, 0}, new MavenRepositorySystemUtilsWrapper())
					.upload(gav, new ArrayList<>(Arrays.asList(new ArtifactFilePart(file("tool.jar", "classes"), null))), "jar", recorder);
			fail("upload passed");
		} catch (ArmUploadException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Upload to ARM failed."));
		}
		// Each TRANSFER_INITIATED event counts as one attempt; clearing events first keeps earlier
		// uploads out of the count.
		int attempts = 0;
		for (TransferEvent event : events) {
			if (event.getEventType() == TransferEvent.TRANSFER_INITIATED) attempts++;
		}
		return attempts;
	}

	@Test
	public void uploadsFilesWithChecksumsAndAGeneratedPomInMavenLayout() throws Exception {
		// A null classifier gives tool-1.0.jar and classifier "javadoc" gives
		// tool-1.0-javadoc.zip, with the extension taken from the file name.
		List<ArtifactFilePart> parts = upload(conf("releases", "secret"),
				new ArtifactFilePart(file("tool.jar", "classes"), null), new ArtifactFilePart(file("doc.zip", "docs"), "javadoc"));

		assertEquals("classes", stored("tool-1.0.jar"));
		assertEquals(DigestUtils.md5Hex("classes"), stored("tool-1.0.jar.md5"));
		assertEquals(DigestUtils.sha1Hex("classes"), stored("tool-1.0.jar.sha1"));
		assertEquals("docs", stored("tool-1.0-javadoc.zip"));
		Model pom = new MavenXpp3Reader().read(new StringReader(stored("tool-1.0.pom")));
		// The pom carries the coordinates of gav and the packaging "zip" passed to upload.
		assertEquals("com.example.tools:tool:1.0:zip", pom.getGroupId() + ":" + pom.getArtifactId() + ":" + pom.getVersion() + ":" + pom.getPackaging());
		assertEquals(2, parts.size());
	}

	@Test
	public void reportsTheTransfersToTheCallersRequestLogger() throws Exception {
		List<ArtifactFilePart> parts = new ArrayList<>(Arrays.asList(new ArtifactFilePart(file("tool.jar", "classes"), null)));
		new ArmUploader(log, conf("releases", "secret")).upload(gav, parts, "jar", recorder);

		List<String> completed = new ArrayList<>();
		for (TransferEvent event : events) {
			if (event.getEventType() == TransferEvent.TRANSFER_COMPLETED) {
				completed.add(event.getResource().getName());
				// the caller's file stays; the generated pom and checksum files are temporary
				assertEquals(event.getResource().getName().endsWith(".jar"), event.getLocalFile().exists());
			}
		}
		String path = "com/example/tools/tool/1.0/tool-1.0";
		// With one part, the order is the jar, its md5 and sha1, then the pom and its two
		// checksums.
		assertEquals(Arrays.asList(path + ".jar", path + ".jar.md5", path + ".jar.sha1", path + ".pom", path + ".pom.md5", path + ".pom.sha1"), completed);
	}

	@Test
	public void turnsTheRefusalsOfTheArmIntoClearMessages() throws Exception {
		ArtifactFilePart jar = new ArtifactFilePart(file("tool.jar", "classes"), null);
		// Wrong password gets 401, an unconfigured repository gets 404, and a second upload of the
		// same jar gets 400. The good upload must come before the last check, because it stores
		// the jar.
		assertUploadFails("Authorization problem", conf("releases", "wrong"), jar);
		assertUploadFails("faulty configured repository path!", conf("snapshots", "secret"), jar);
		upload(conf("releases", "secret"), jar);
		assertUploadFails("trying to redeploy an artifact", conf("releases", "secret"), jar);
	}

	@Test
	public void goesOnWithAWarningWhenThePomIsAlreadyStored() throws Exception {
		// The second upload finds the pom already stored and is still expected to finish and store
		// its sources.
		upload(conf("releases", "secret"), new ArtifactFilePart(file("tool.jar", "classes"), null));
		upload(conf("releases", "secret"), new ArtifactFilePart(file("src.zip", "sources"), "sources"));

		assertEquals("sources", stored("tool-1.0-sources.zip"));
	}

	@Test
	public void retriesWhatMayPassLaterButNotTheRefusals() throws Exception {
		int port;
		do {
			// ResponseParser reads any message with "400" in it as the ARM's Bad Request
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
		} while (Integer.toString(port).contains("400"));
		// A refused connection is tried three times, but a 401 for a wrong password only once.
		assertEquals(3, attemptsToUpload(new Arm("releases", "http://localhost:" + port + "/releases", "user", "secret")));
		assertEquals(1, attemptsToUpload(conf("releases", "wrong")));
	}

	@Test
	public void namesEachPartsFileInTheRepository() throws Exception {
		// The third argument supplies "txt" for a file without an extension; for "app.tar.gz" only
		// the last suffix counts, giving tool-1.0-dist.gz.
		upload(conf("releases", "secret"), new ArtifactFilePart(file("notes", "n"), null, "txt"), new ArtifactFilePart(file("app.tar.gz", "t"), "dist"));
		assertEquals("n", stored("tool-1.0.txt"));
		assertEquals("t", stored("tool-1.0-dist.gz"));

		try {
			// "README" has no extension and none is given, so the upload stops with
			// CannotDetermineExtensionException naming the file in quotes.
			upload(conf("releases", "secret"), new ArtifactFilePart(file("README", "r"), null));
			fail("upload passed");
		} catch (CannotDetermineExtensionException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("'README'"));
		}
		assertUploadFails("File not found: missing.jar", conf("releases", "secret"), new ArtifactFilePart(new File(folder.getRoot(), "missing.jar"), null));
	}

	@Test
	public void refusesABadArmConfiguration() {
		// A null and a schemeless URL are both rejected by the constructor, before any upload,
		// with one fixed message.
		for (String url : new String[] {null, "localhost/releases"}) {
			try {
				new ArmUploader(log, new Arm("releases", url, "user", "secret"));
				fail("created with " + url);
			} catch (ArmUploadException e) {
				assertEquals("Artifact upload failed due to bad ARM configuration.", e.getMessage());
			}
		}
	}
}
