package unnamed;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The binary output file the scene nodes write themselves to ({@link ReportExporter#writeSerialized}: each node's
 * writeTo), closed when the export ends; the class also hands out the run-wide flag table the importers read.
 */
public class Flags2 extends DataOutputStream {

	private final File file;

	public Flags2(File file) throws IOException {
		// Output is buffered, so nothing reaches the file before flush or close. The stream must
		// be closed when the export ends.
		super(new BufferedOutputStream(new FileOutputStream(file)));
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	/** The run-wide flag table (null while unset). */
	public static int[] getFlags() {
		return RuntimeFlags.getFlags();
	}
}
