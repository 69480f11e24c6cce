package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiConsumer;

/**
 * The project folder an export fills before it is zipped into the project file ({@link ProjectExporter}): the scene
 * file of the exported document (in the form {@link EntryReader#serialize} writes and SceneLoader reads), named after
 * the folder with the application's file kind.
 */
public final class ProjectFile {

    private ProjectFile() {
    }

    /**
     * Writes a document as the scene file of a project folder.
     *
     * @param document the document
     * @param folder   the project folder; the file is named after it
     */
    public static void write(Document3 document, File folder) throws IOException {
        // The file takes the folder's own name with the application's file kind, so the folder
        // must already exist.
        EntryReader.write(document, new File(folder, ReportExporter.appInfo.buildName(folder.getName(), false)));
    }

    /**
     * Writes the scene file of an exported element into the project folder: a document with all it holds, an item
     * with the document that holds it.
     *
     * @param documents   whether the documents of the tree are written
     * @param sessionId   the session the export runs in
     * @param outputDir   the project folder
     * @param baseName    the name of the scene file, without its kind
     * @param kind        the application's file kind
     * @param label       the label of the export
     * @param includeAll  whether every item is written
     * @param progress    told the share done and the file written
     * @param compact     whether the compact form is asked for
     * @return the bytes written, or null when the element has no document or the file can't be written
     */
    public static byte[] readEntries(Archive source, boolean documents, boolean compressed, String sessionId, Path outputDir,
            String baseName, AppInfo kind, String signature, String label, SessionContext session, boolean includeAll,
            BiConsumer<Float, String> progress, boolean strict, boolean prepared, boolean compact) {
        // An item is written through the document that holds it; any other element has no document
        // and gives null.
        Document3 document = source instanceof Document3 d ? d : source instanceof Node7 n ? n.getDocument() : null;
        if (document == null) {
            return null;
        }
        byte[] content;
        // The scene file sits directly in outputDir, named baseName with the kind's form.
        Path file = outputDir.resolve(kind.buildName(baseName, false));
        // A failure in either serializing or writing is only logged and gives null, and progress
        // is then not told.
        try {
            content = EntryReader.serialize(document, documents, includeAll, compact, sessionId, label);
            // Files.write with no options creates the file or overwrites an existing one.
            Files.write(file, content);
        } catch (IOException e) {
            Log.logger.error(Log.describe(e));
            return null;
        }
        if (progress != null) {
            // Progress is told once, as complete (1), and only after the file is on disk.
            progress.accept(1f, file.toString());
        }
        return content;
    }

    /** Marks the exported document saved once its project folder is complete. */
    public static void finishEntries(Archive source, File outputDir) {
        Document3 document = source instanceof Document3 d ? d : source instanceof Node7 n ? n.getDocument() : null;
        if (document != null) {
            // Only the dirty flag is cleared; outputDir is not read.
            document.setDirty(false);
        }
    }
}
