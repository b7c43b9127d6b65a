/*
 * A caller of the library: uploads files under group:artifact:version to an ARM repository with ArmUploader.
 * java -cp "target/classes:target/dependency/*" example/UploadExample.java <repository URL> <user> <password> <group:artifact:version> <packaging> <file[:classifier]>...
 */
import com.ericsson.duraci.artifacts.transport.ArmUploader;
import com.ericsson.duraci.artifacts.transport.ArtifactFilePart;
import com.ericsson.duraci.artifacts.transport.RequestLogger;
import com.ericsson.duraci.artifacts.transport.exceptions.ArmUploadException;
import com.ericsson.duraci.datawrappers.Arm;
import com.ericsson.duraci.datawrappers.ArtifactGav;
import com.ericsson.duraci.logging.EiffelLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.wagon.events.TransferEvent;

public class UploadExample {

	public static void main(String[] args) {
		// Expects exactly "group:artifact:version", for example "com.example.tools:tool:1.0" gives
		// three pieces; fewer than three makes gav[2] throw at the upload call, and extra pieces
		// are ignored.
		String[] gav = args[3].split(":");
		List<ArtifactFilePart> parts = new ArrayList<>();
		// Arguments from index 5 on are files; the split at the first colon only turns
		// "doc.zip:javadoc" into file doc.zip with classifier "javadoc", and a bare "tool.jar"
		// into a null classifier.
		for (int i = 5; i < args.length; i++) {
			String[] part = args[i].split(":", 2);
			parts.add(new ArtifactFilePart(new File(part[0]), part.length > 1 ? part[1] : null));
		}
		// Prints one line per completed transfer and drops the text messages.
		RequestLogger printer = new RequestLogger() {
			@Override
			public void log(TransferEvent transferEvent) {
				if (transferEvent.getEventType() == TransferEvent.TRANSFER_COMPLETED) {
					System.out.println("Uploaded " + transferEvent.getResource().getName());
				}
			}

			@Override
			public void log(String message) {}
		};
		try {
			EiffelLog log = new EiffelLog("UploadExample");
			// args[4] is the packaging written into the generated pom; the ArmUploader constructor
			// can itself throw ArmUploadException for a bad URL.
			new ArmUploader(log, new Arm("upload", args[0], args[1], args[2])).upload(new ArtifactGav(gav[0], gav[1], gav[2]), parts, args[4], printer);
		} catch (ArmUploadException e) {
			System.err.println(e.getMessage());
			// Exits with status 1 so a calling script can detect the failure.
			System.exit(1);
		}
	}
}
