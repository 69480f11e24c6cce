package unnamed;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The CAD import's collector of a model export (CadImporter.exportFile): a document for each exportable assembly
 * (MeshCollector.addMaterial), under the document of the assembly that holds it, and the items the importer meshes
 * (fillOutput) under the document on top. The documents' entry headers go to the geometry file, the items to the
 * metadata file (Node7.writeNode, as DiagramReader.read reads them); exportFile puts both, with their counts
 * (faceCount, lineTotal), after writeContent's file header: the order SceneLoader.createParser reads a scene file in.
 */
public class MeshCollectorImpl extends MeshCollector {

	/** The view options of the import (FileLoader.getOptions). */
	public FileLoader.ViewOptions options;
	/** The document entry headers written to the geometry file. */
	public int faceCount;
	/** The items written to the metadata file. */
	public int lineTotal;

	private final String baseName;
	private final boolean addDocument;
	private final ParserSettings2 settings;
	private final int totalItems;
	private DataOutputStream geometryOut;
	private DataOutputStream metadataOut;
	private Exporter2 itemWriter;
	private Document3 root;
	private boolean finished;

	/**
	 * @param baseName     the name of the model (its file's name without the ending)
	 * @param legacyModes  the importer's legacy modes (nothing to collect differently)
	 * @param addDocument  whether one document named after the model holds the assemblies' documents (else the first
	 *                     assembly's document is the model's)
	 * @param totalItems   the number of parts the model holds (for the header)
	 */
	public MeshCollectorImpl(String baseName, boolean legacyModes, boolean addDocument, AppContext3 context,
			CadImporter importer, File geometryFile, File metadataFile, ParserSettings2 settings, int totalItems) {
		super(importer, context);
		this.baseName = baseName;
		this.addDocument = addDocument;
		this.settings = settings;
		this.totalItems = totalItems;
		try {
			geometryOut = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(geometryFile)));
			metadataOut = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(metadataFile)));
			itemWriter = new Exporter2().setOutput(metadataOut);
		} catch (IOException e) {
			report("can't write the model's entries: " + e.getMessage());
			closeEntries();
		}
		if (addDocument) {
			getRoot();
		}
	}

	/** Whether the entries can be written (their files could be opened). */
	protected boolean isWritable() {
		return itemWriter != null;
	}

	/** Whether the collection is over (finish was called). */
	@Override
	protected boolean isEnabled() {
		return finished;
	}

	/** An exportable assembly begins: its document, under the one on top. */
	@Override
	protected void addMaterial(String key, Color color) {
		createDocument(key, color);
	}

	@Override
	protected void addEntry(StylePair entry) {
		Document3 document = entry.getKey();
		Document3 parent = !entryStack.isEmpty() ? entryStack.peek().getKey() : addDocument ? root : null;
		if (parent != null) {
			parent.addChild(document);
		}
		if (root == null) {
			root = document;
		}
		entryStack.push(entry);
		writeEntryHeader(document, parent);
	}

	/** An item the importer made: placed under the document on top and written to the item entries. */
	@Override
	protected void fillOutput(Node7 node, int childCount) {
		boolean outside = entryStack.isEmpty();
		if (outside) {
			entryStack.push(new StylePair(getRoot()));
		}
		super.fillOutput(node, childCount);
		peekEntry().getKey().add(node);
		if (outside) {
			popEntry();
		}
		if (itemWriter != null) {
			node.writeNode(itemWriter);
			lineTotal++;
		}
	}

	/** The document that holds the model: the first one made, or one named after the model. */
	private Document3 getRoot() {
		if (root == null) {
			createDocument(baseName, null);
			popEntry();
		}
		return root;
	}

	private void writeEntryHeader(Document3 document, Document3 parent) {
		if (geometryOut == null) {
			return;
		}
		Settings3 header = new Settings3();
		header.put("id", Integer.valueOf(Math.toIntExact(document.getId())));
		header.put("name", document.getLabel());
		if (parent != null) {
			header.put("parent", Integer.valueOf(Math.toIntExact(parent.getId())));
		}
		try {
			EntryReader.writeHeader(geometryOut, header);
			faceCount++;
		} catch (IOException e) {
			report("can't write the entry of " + document.getLabel() + ": " + e.getMessage());
		}
	}

	/**
	 * Ends the entry files and writes the file header: the model's name, the description and label given, the number
	 * of parts, documents and items.
	 */
	public void writeContent(AppContext3 context, String description, String label, DataOutputStream out)
			throws IOException {
		closeEntries();
		Settings3 header = new Settings3();
		header.put("name", baseName);
		header.put("description", description);
		header.put("label", label);
		header.put("parts", Integer.valueOf(totalItems));
		header.put("documents", Integer.valueOf(faceCount));
		header.put("items", Integer.valueOf(lineTotal));
		EntryReader.writeHeader(out, header);
	}

	/** Ends the collection: the entry files are closed. */
	public void finish() {
		closeEntries();
		finished = true;
	}

	/** The document that holds what the model showed. */
	public Document3 buildDocument() {
		return getRoot();
	}

	private void closeEntries() {
		for (DataOutputStream out : new DataOutputStream[] { geometryOut, metadataOut }) {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					report("can't close the model's entries: " + e.getMessage());
				}
			}
		}
		geometryOut = null;
		metadataOut = null;
		itemWriter = null;
	}

	protected void report(String message) {
		if (settings != null) {
			settings.error(message);
		} else {
			Log.logger.error(message);
		}
	}
}
