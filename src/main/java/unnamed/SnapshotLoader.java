/*
 * Loads a snapshot archive back into a document tree and then exports it. load() opens the archive
 * named by the settings file and visits every file entry. Index entries become ElementBuilder
 * objects cached by their directory, and page entries are read into Node7 objects and attached
 * under the builder found in that cache. The shared cache means a directory's index has to be
 * visited before the pages beneath it for them to find a parent. Once the walk ends, the builder
 * for the archive's top path supplies the document that is exported and returned.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class SnapshotLoader {

    /**
     * Supplies the archive file plus the root element, layout, styles, theme, units and locale
     * passed on to the builders and the exporter.
     */
    private final FileLoader settings;

    /**
     * Entries are read by fixed position for log messages, entry names and the export format; the
     * static initializer fills the table once.
     */
    private static final String[] strings;

    // decodes the string table: every char is xored with the seed and a key that repeats every seven chars
    static {
        String[] vals = new String[10];
        int index = 0;
        String data = "";
        int length = data.length();
        // This is only the length of the first group; every later group's length is the char that
        // follows the previous group, read at the dataPosition updates further down.
        char groupSize = 31;
        // Starts at -1 so the increment before the first substring lands on position 0; after each
        // group it is moved onto that group's trailing length char.
        int dataPosition = -1;
        if (data.isEmpty()) { // the table is empty: the strings stay unset
            strings = vals;
        } else
        outer:
        while (true) {
            int seed = 21;
            dataPosition++;
            String group = data.substring(dataPosition, dataPosition + groupSize);
            int caseNumber = -1;
            while (true) {
                char[] chars = group.toCharArray();
                int charCount = chars.length;
                int charPosition = 0;
                do {
                    char ch2;
                    switch (charPosition % 7) {
                        case 0:
                            ch2 = 'a';
                            break;
                        case 1:
                            ch2 = 'S';
                            break;
                        case 2:
                            ch2 = 'y';
                            break;
                        case 3:
                            ch2 = '\023';
                            break;
                        case 4:
                            ch2 = 'z';
                            break;
                        case 5:
                            ch2 = '-';
                            break;
                        default:
                            ch2 = '\026';
                            break;
                    }
                    chars[charPosition] = (char) (chars[charPosition] ^ (seed ^ ch2));
                    charPosition++;
                } while (charPosition < charCount);
                String decrypted = new String(chars).intern();
                // A caseNumber of -1 means the first source is still being read; when it runs out,
                // the code switches to a second source with a new seed and group size and sets
                // caseNumber to 0, so that source's last group publishes vals and leaves the outer
                // loop.
                switch (caseNumber) {
                    case 0:
                        vals[index++] = decrypted;
                        if ((dataPosition += groupSize) < length) {
                            groupSize = data.charAt(dataPosition);
                            break;
                        }
                        strings = vals;
                        break outer;
                    default:
                        vals[index++] = decrypted;
                        if ((dataPosition += groupSize) < length) {
                            groupSize = data.charAt(dataPosition);
                            continue outer;
                        }
                        data = "";
                        length = data.length();
                        groupSize = 6;
                        dataPosition = -1;
                        break;
                }
                seed = '`';
                dataPosition++;
                group = data.substring(dataPosition, dataPosition + groupSize);
                caseNumber = 0;
            }
        }
    }



    public SnapshotLoader(FileLoader settings) {
        this.settings = settings;
    }

    /**
     * Returns the exported document, or null when the archive has no index at its top path or
     * cannot be read.
     */
    public Document3 load() {
        int checkMode = ConfigState.checkMode();
        try {
            // Keys are directory paths and values are the builders made from their index files;
            // readDirectory fills it and findParentNode reads it.
            Map<Path, ElementBuilder> cache = new HashMap<>();
            Path startPath = settings.getFile().toPath();

            ArchiveFileSystem fileSystem = new ArchiveFileSystem(startPath, OpenOption.AUTO_MOUNT);

            fileSystem.list(EntryKind.FILES).forEach(path ->
                    visitEntry(fileSystem, path, cache)
            );

            // An absent entry means no index was read for the archive's top path, so the method
            // only logs the start path and returns null.
            ElementBuilder root = cache.get(fileSystem.getPath());
            if (root != null) {
                var document3 = root.getDocument();

                var exporter = new SceneExporter(document3, settings.getFile(), FileAcceptor.MSZ2, true, false,
                        false, false, false, settings.getRootElement(),
                        null, settings.getUnits(),
                        settings.getLocale(), null,
                        false, ConfigState.placeholder, strings[7],
                        null);
                exporter.export();
                return document3;
            }
            Log.info(strings[9], startPath);
            return null;
        } catch (IOException ex) {
            Log.error(ex, strings[3]);
            if (Flags4.shouldRetry()) {
                checkMode++;
                ConfigState.setMode(checkMode);
            }
            return null;
        }
    }

    /**
     * Paths without a parent fall back to the settings root element; otherwise the cached builder
     * is returned, or null if that directory was never cached.
     */
    private ElementBuilder findParentNode(Map<Path, ElementBuilder> cache, Path path) {
        Path parent = path.getParent();
        return parent == null
                ? settings.getRootElement()
                : cache.get(parent);
    }

    /**
     * The two name checks are independent; the closing log call runs for every entry except a page
     * entry read while checkMode is 0.
     */
    private void visitEntry(ArchiveFileSystem fileSystem, Path path,
                            Map<Path, ElementBuilder> cache) {

        int checkMode = ConfigState.checkMode();
        String fileName = path.getFileName().toString();
        if (fileName.equals(strings[1])) {
            readDirectory(fileSystem, path, cache);
        }

        if (fileName.startsWith(strings[8])) {
            Node7 node = readPage(fileSystem, path, fileName);
            attachToParent(path, cache, node);
            accept(node);
            if (checkMode == 0) {
                return;
            }
        }
        Log.info(strings[5], path);
    }

    private void accept(Node7 node) {

    }

    /**
     * The caller's parent path is passed to findParentNode, which takes its parent again, so the
     * lookup uses the directory two levels above the page file. With a handler and a nonzero mode,
     * only the handler attaches the node; otherwise it is also added to the builder's document.
     */
    private void attachToParent(Path path, Map<Path, ElementBuilder> cache, Node7 node) {
        int checkMode = ConfigState.getMode();
        Path parent = path.getParent();
        ElementBuilder parentNode = findParentNode(cache, parent);
        if (parentNode != null &&
                parentNode.getHandler() != null) {
            parentNode.getHandler().attach(node, parentNode);
            if (checkMode != 0) {
                return;
            }
        }
        parentNode.getDocument().addNode(node);
    }

    /**
     * The text after the prefix's length is parsed as the page index, with -1 when it is not a
     * number. Any failure is logged and null is returned, and that null still reaches
     * attachToParent.
     */
    private Node7 readPage(ArchiveFileSystem fileSystem, Path path, String fileNames) {

        int checkMode = ConfigState.checkMode();
        try {
            int index = NumberParser.parseOrDefault(fileNames.substring(strings[2].length()), -1);
            try (CountingDataInput input = new CountingDataInput(fileSystem.newInputStream(path))) {
                FileHeader header = new FileHeader(index, input, path);
                return DiagramReader.read(header.stream(),
                        null, String.valueOf(path.getParent()), strings[7], null);
            }

        } catch (final Exception ex) {
            Log.error(ex, strings[0], path);
            return null;
        }
    }

    /**
     * The index file's own directory becomes the cache key. Its parent builder comes from the
     * directory above, and on failure nothing is cached, so pages under that directory find no
     * parent.
     */
    private void readDirectory(ArchiveFileSystem fileSystem, Path path,
                               Map<Path, ElementBuilder> cache) {

        int checkMode = ConfigState.checkMode();
        Path directory = path.getParent();
        try (DataInputStream input = new DataInputStream(fileSystem.newInputStream(path))) {

            Settings3 settings3 = EntryReader.readHeader(input, null);
            ElementBuilder parent = findParentNode(cache, directory);
            ElementBuilder entry = ElementBuilder.create(null, settings3,
                    settings.getLayout(),
                    null, null, null, parent,
                    settings.getStyles(), settings.getTheme());

            cache.put(directory, entry);
        } catch (final Exception ex) {

            Log.error(ex, strings[4], path);
        }
    }

}
