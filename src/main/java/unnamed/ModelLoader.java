/*
 * Drives native CAD import and export: loadNatives links the native libraries, activateLicense
 * activates the license and caches success in a static flag, and loadModel and saveModel both
 * require that activation before building a CadImporter over a fresh ModelData_Model. loadModel
 * turns the importer's output buffer into a Document3 through SceneLoader, may re-serialize it
 * with a source item attached, passes it to SceneExporter, then cleans up the importer's files.
 * saveModel instead has the importer export toward a target, copies mapped files beside it and
 * writes a project file. A static mode value backs getMode, getLimit and getFlowValue.
 */
package unnamed;

import cadex.Base_Settings;
import cadex.Base_Settings$Id;
import cadex.LicenseManager;
import cadex.ModelData_Model;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.util.Pair;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;

public class ModelLoader extends AbstractSceneLoader {

    /**
     * Set only after LicenseManager.Activate succeeds; a failure is not cached, so each later call
     * tries activation again.
     */
    private static boolean licensed = false;
    /**
     * Set to 0 by the static initializer; getMode, getLimit and getFlowValue all read it.
     */
    private static int mode;
    /**
     * Read by fixed index for log messages, library names, the activation argument and the context
     * lookup key; the initializer always allocates 41 slots.
     */
    private static final String[] strings;

    // Decodes the packed string table: each entry is XOR-encoded and prefixed by its length,
    // the first entry of each block has a length of 9
    static {
        String[] decoded = new String[41];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\t';
        // Runs during class initialization, so mode is already 0 before any other static member of
        // this class is used.
        setMode(0);
        int position = -1;
        int key = 117;
        boolean lastBlock = false;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            // Takes the segment of segmentLength chars that follows the length char at position.
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 73;
                        break;
                    case 1:
                        mask = 122;
                        break;
                    case 2:
                        mask = 90;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 15;
                        break;
                }
                // Each char is XORed with the block key combined with one of seven masks picked by
                // index mod 7, so the mask pattern repeats every seven chars.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            // If the block has more data, the char just past this segment gives the next segment's
            // length; otherwise the block is done.
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // After the first block, switches to a second block with its own key; lastBlock makes
            // the loop stop once that block is done.
            packed = "";
            packedLength = "".length();
            segmentLength = '\t';
            position = -1;
            key = 57;
            lastBlock = true;
        }
        strings = decoded;
    }

    /**
     * Always throws NotSupportedException, so callers cannot get an identifier from this loader.
     */
    @Override
    public Id getIdentifier() {
        throw new NotSupportedException();
    }

    /**
     * Loads fifteen native libraries in a fixed order and returns true only if every one loads;
     * the first UnsatisfiedLinkError stops the sequence, is logged with its stack trace, and false
     * is returned instead of the error propagating. Static synchronized, so two threads never run
     * the sequence at once.
     */
    public static synchronized boolean loadNatives() {
        final String pathProperty = System.getProperty(strings[9]);
        Log.logger.debug(strings[17], pathProperty);
        AtomicBoolean loaded = new AtomicBoolean(false);
        try {
            System.loadLibrary(strings[24]);
            System.loadLibrary(strings[34]);
            System.loadLibrary(strings[39]);
            System.loadLibrary(strings[31]);
            System.loadLibrary(strings[40]);
            System.loadLibrary(strings[27]);
            System.loadLibrary(strings[36]);
            System.loadLibrary(strings[35]);
            System.loadLibrary(strings[30]);
            System.loadLibrary(strings[25]);
            System.loadLibrary(strings[8]);
            System.loadLibrary(strings[20]);
            System.loadLibrary(strings[29]);
            System.loadLibrary(strings[0]);
            System.loadLibrary(strings[1]);
            loaded.set(true);
        } catch (UnsatisfiedLinkError e) {
            if (Flags4.isEnabled()) {
                // Only when the flag is enabled: for each piece of the path property, logs whether
                // the expected library file exists there, with a file name chosen by
                // OsUtil.isWindows and the extension from Formatter2.defaultUnitGC.
                for (String entry : pathProperty.split("")) {
                    final Path resolve = Paths.get(entry).resolve((OsUtil.isWindows() ? strings[26] : strings[32]) + Formatter2.defaultUnitGC.getExtension());
                    Log.logger.error(String.format(strings[11], resolve, resolve.toFile().exists()));
                }
                Log.logger.error(strings[4] + e);
                Log.logger.error(Log.stackTrace(e));
                Log.logger.error("");
            }
            Log.logger.error(strings[19]);
            Log.logger.error(String.format(strings[13], Log.stackTrace(e)));
            Log.logger.error("");
        }
        return loaded.get();
    }

    /**
     * Returns true at once after an earlier success; on failure it logs through Log.logger when
     * that exists, otherwise writes to System.err, and returns false either way.
     */
    public static boolean activateLicense() {
        if (licensed) {
            return true;
        }
        if (!LicenseManager.Activate(strings[3])) {
            if (Log.logger != null) {
                Log.logger.error(strings[21]);
                return false;
            }
            System.err.println(strings[5]);
            return false;
        }
        licensed = true;
        return true;
    }

    /**
     * Returns null if activation fails, the importer cannot read the model, or the parsed context
     * has no Document3 under the lookup key. An exception while parsing or exporting is logged and
     * the document parsed so far, possibly null, is still returned. The early null returns skip
     * the cleanup at the end.
     */
    public static Document3 loadModel(final FileLoader loader) {
        final File file = loader.getFile();
        final String name = file.getName();
        // Start time for both the activation timing log and the total duration logged before
        // returning.
        final long currentTimeMillis = System.currentTimeMillis();
        if (!activateLicense()) {
            Log.logger.info(strings[14]);
            return null;
        }
        final long currentTimeMillis2 = System.currentTimeMillis();
        Log.logger.info(strings[33] + (currentTimeMillis2 - currentTimeMillis));
        Log.logger.info(String.format(strings[6], file));
        final boolean enableLegacyModes = true;
        final boolean addDocument = true;
        final ModelData_Model modelData_Model = new ModelData_Model();
        final ElementBuilder builder = loader.getBuilder();
        final Campaign campaign = (builder != null) ? builder.getCampaign() : null;
        final CadImporter cadImporter = new CadImporter(file.toString(), loader, modelData_Model, campaign);
        // Set before readModel so the read runs with UseExceptions enabled.
        Base_Settings.Default().SetValue(Base_Settings$Id.UseExceptions, true);
        if (!cadImporter.readModel(name, modelData_Model, enableLegacyModes, addDocument, loader)) {
            return null;
        }
        Document3 document3 = null;
        final boolean standalone = !loader.isEmbedded();
        // The importer's buffer becomes allBytes; originalBytes keeps this raw import so it can be
        // put back on the source item even after allBytes is replaced by the re-serialized
        // document.
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(cadImporter.getBuffer().toByteArray())) {
            byte[] allBytes = inputStream.readAllBytes();
            final CountingDataInput dataInput = new CountingDataInput(new ByteArrayInputStream(allBytes));
            final byte[] originalBytes = allBytes;
            final SceneLoader sceneLoader = new SceneLoader(AppContext3.getInstance(), builder.getCampaign());
            final ExportOptions exportOptions = new ExportOptions();
            exportOptions.embedded = loader.isEmbedded();
            exportOptions.archiveOptions = builder;
            exportOptions.standalone = standalone;
            sceneLoader.setOptions(exportOptions);
            sceneLoader.createParser(dataInput);
            document3 = sceneLoader.getContext().getOf(strings[23], Document3.class);
            if (document3 == null) {
                return null;
            }
            final boolean convert = loader.getOptions().isConvertEnabled();
            // With conversion enabled, each invisible node the visitor reaches is made unpickable.
            if (convert) {
                document3.visitAll(d -> {
                    if (!d.isVisible()) {
                        d.setPickable(false);
                    }
                });
            }
            // When the import finished or conversion is on, a store item holding the raw bytes,
            // session id and label is attached as the document's source just for the serialize
            // call, and the serialized output replaces allBytes; the source is cleared again
            // afterward.
            if (cadImporter.isFinished() || convert) {
                final ItemKind kind = ItemKind.fromId(builder.getTypeId());
                final Item4 fromFilePath = Store.createItem(file.toPath(), kind, campaign);
                fromFilePath.format = strings[12];
                fromFilePath.data = allBytes;
                fromFilePath.sessionId = cadImporter.getSessionId();
                fromFilePath.label = cadImporter.getLabel();
                document3.setSource(fromFilePath);
                allBytes = EntryReader.serialize(document3, true, true, false, cadImporter.getSessionId(), cadImporter.getLabel());
                document3.setSource(null);
            }
            // The exporter gets allBytes (raw import or re-serialized document), the parser's
            // resources and attachments, and then the importer's path mappings before export runs.
            final SceneExporter sceneExporter = new SceneExporter(document3, file, FileAcceptor.MSZ, true, loader.isEmbedded(), true, loader.getTarget(), false, builder, null, loader.getOwner(), loader.getListener(), allBytes, true, sceneLoader.getResources(), sceneLoader.getAttachments(), null);
            sceneExporter.setMappings(cadImporter.getPathMap());
            sceneExporter.export();
            // The source is read only after export, since the serialize branch leaves it null; it
            // then gets the raw import bytes, not the serialized ones, plus the importer's
            // finished flag.
            final Item4 source = document3.getSource();
            source.data = originalBytes;
            source.finished = cadImporter.isFinished();
        } catch (Exception ex) {
            Log.logger.error(strings[7]);
            Log.logger.error(Log.stackTrace(ex));
        }
        // The work directory is deleted later on the Swing event thread, while the output location
        // is deleted right away, and only when the pair's Boolean value is true.
        SwingUtilities.invokeLater(() -> FileUtils2.delete(cadImporter.getWorkDir()));
        final Pair outputLocation = cadImporter.getOutputLocation();
        if (outputLocation != null && (boolean) outputLocation.getValue()) {
            FileUtils2.delete(((Path) outputLocation.getKey()).toFile());
        }
        final long currentTimeMillis3 = System.currentTimeMillis();
        final String extension = FilenameUtils.getExtension(file.toString());
        Log.logger.info(String.format(strings[22], extension.toUpperCase(), file));
        // Total time since the method started, covering activation, import and export.
        Log.logger.info(strings[16] + extension.toUpperCase() + strings[37] + (currentTimeMillis3 - currentTimeMillis));
        return document3;
    }

    /**
     * Returns false if activation fails or the importer's export yields no document; an
     * IOException while copying or writing is logged, and true is still returned.
     */
    public static boolean saveModel(final FileLoader loader, final File target) {
        final File source = loader.getFile();
        final long currentTimeMillis = System.currentTimeMillis();
        if (!activateLicense()) {
            Log.logger.info(strings[2]);
            return false;
        }
        final long currentTimeMillis2 = System.currentTimeMillis();
        Log.logger.info(strings[18] + (currentTimeMillis2 - currentTimeMillis));
        Log.logger.info(String.format(strings[15], source));
        final boolean enableLegacyModes = true;
        final boolean addDocument = true;
        final ModelData_Model model = new ModelData_Model();
        final ElementBuilder builder = loader.getBuilder();
        final CadImporter cadImporter = new CadImporter(source.toString(), loader, model, (builder != null) ? builder.getCampaign() : null);
        Base_Settings.Default().SetValue(Base_Settings$Id.UseExceptions, true);
        // Progress sink passed to exportFile and moveAndReplace, then set to 1.0 once writing is
        // done.
        final ParserSettings2 progressSink = (ParserSettings2) ComponentFactory.createLogger(null, strings[10], -1.0f);
        final Document3 exportFile = cadImporter.exportFile(target, model, enableLegacyModes, addDocument, loader, progressSink);
        if (exportFile == null) {
            return false;
        }
        try {
            final String baseName = FilenameUtils.getBaseName(target.getName());
            // A path beside target named by its base name without extension, e.g. target
            // /out/part.step gives /out/part.
            final File file = target.getParentFile().toPath().resolve(baseName).toFile();
            if (cadImporter.getPathMap().size() > 0) {
                final Iterator<Map.Entry<Path, Path>> iterator = cadImporter.getPathMap().entrySet().iterator();
                while (iterator.hasNext()) {
                    // Each mapping copies its key path into that destination under the parent of
                    // its mapped value.
                    final Map.Entry<Path, Path> entry = iterator.next();
                    final Path key = entry.getKey();
                    final Path parent = entry.getValue().getParent();
                    ProjectExporter.copyIntoDirectory(key, file.toPath(), parent);
                }
            }
            if (file == null) {
                Log.logger.error(strings[38]);
                return false;
            }
            // The project file is written to the base-name path first, then moveAndReplace is
            // called with target and that file.
            ProjectFile.write(exportFile, file);
            ProjectExporter.moveAndReplace(target, "", file, progressSink);
            progressSink.accept(1.0f, "");
        } catch (IOException ex) {
            Log.logger.error(strings[28] + ex.getMessage());
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Public setter; the static initializer calls it with 0.
     */
    public static void setMode(final int mode) {
        ModelLoader.mode = mode;
    }

    /**
     * Returns the same value as getMode.
     */
    public static int getLimit() {
        return getMode();
    }

    public static int getMode() {
        return mode;
    }

    /**
     * Returns 50 while mode is 0, as it is after class initialization, and 0 for any other mode,
     * e.g. after setMode(3).
     */
    public static int getFlowValue() {
        return (getMode() == 0) ? 50 : 0;
    }
}
