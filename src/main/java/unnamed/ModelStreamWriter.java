package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.apache.commons.io.FilenameUtils;

/**
 * The CAD import's collector of a model read (CadImporter.readModel): it collects as {@link MeshCollectorImpl} does,
 * with its entry files in the importer's work folder, and at {@link #finish()} writes the whole scene stream into the
 * importer's buffer (CadImporter.getBuffer): what the header writer puts first, the file header, the document entries
 * and the items.
 */
public class ModelStreamWriter extends MeshCollectorImpl {

	/** Set when the model can't be written (its entry files can't be made): readModel then gives up. */
	public boolean cancelled;

	private final CadImporter importer;
	private final AppContext3 context;
	private final String description;
	private final File geometryFile;
	private final File metadataFile;
	private Consumer<DataOutputStream> headerWriter;

	/**
	 * @param filePath the model's file (its name is the model's)
	 */
	public ModelStreamWriter(String filePath, boolean legacyModes, boolean addDocument, AppContext3 context,
			CadImporter importer) {
		// The model is named after its file without the folder and ending: "/a/b/part.step" gives
		// "part".
		this(FilenameUtils.getBaseName(filePath), filePath, legacyModes, addDocument, context, importer);
	}

	private ModelStreamWriter(String baseName, String filePath, boolean legacyModes, boolean addDocument,
			AppContext3 context, CadImporter importer) {
		// The entry files sit in the importer's work folder, here "part.entries" and "part.items".
		this(baseName, filePath, legacyModes, addDocument, context, importer,
				new File(importer.getWorkDir(), baseName + ".entries"), new File(importer.getWorkDir(), baseName + ".items"));
	}

	private ModelStreamWriter(String baseName, String filePath, boolean legacyModes, boolean addDocument,
			AppContext3 context, CadImporter importer, File geometryFile, File metadataFile) {
		// With null settings errors go to the log. The part count in the header is 0.
		super(baseName, legacyModes, addDocument, context, importer, geometryFile, metadataFile, null, 0);
		this.importer = importer;
		this.context = context;
		this.description = filePath;
		this.geometryFile = geometryFile;
		this.metadataFile = metadataFile;
		// Cancelled when the entry files could not be opened.
		this.cancelled = !isWritable();
	}

	/** What the stream starts with, before the file header (the reader's type line). */
	public void setHeaderWriter(Consumer<DataOutputStream> headerWriter) {
		this.headerWriter = headerWriter;
	}

	/** Writes the scene stream into the importer's buffer and ends the collection; the entry files are deleted. */
	@Override
	public void finish() {
		ByteArrayOutputStream buffer = importer.getBuffer();
		// Reset, so the stream holds only this model and nothing from before.
		buffer.reset();
		DataOutputStream out = new DataOutputStream(buffer);
		try {
			if (headerWriter != null) {
				headerWriter.accept(out);
			}
			// writeContent closes the entry files first, so the copies below read them complete.
			// The order is the header writer, the file header, the document count and entries,
			// true, then the item count and items.
			writeContent(context, description, importer.getLabel(), out);
			out.writeInt(faceCount);
			Files.copy(geometryFile.toPath(), out);
			out.writeBoolean(true);
			out.writeInt(lineTotal);
			Files.copy(metadataFile.toPath(), out);
			out.flush();
		} catch (IOException e) {
			report("can't write the model: " + e.getMessage());
			cancelled = true;
		}
		// Runs even after a failure. The entry files are already closed, so this only marks the
		// collection over; they are deleted either way.
		super.finish();
		geometryFile.delete();
		metadataFile.delete();
	}
}
