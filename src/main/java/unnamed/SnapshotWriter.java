/*
 * Writes a document tree into a freshly created archive, one directory per document. save()
 * deletes any existing file, opens the archive and hands the top-level document to writeIndex.
 * writeIndex writes that document's index file, then recurses into each child document and writes
 * each node through writePage. Both writers wrap failures in SnapshotException. Because writeIndex
 * declares no checked exceptions, that exception rises through the forEach callbacks to save,
 * which turns it into a false result.
 */
package unnamed;

import geometry.Ray;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SnapshotWriter {

    /**
     * Entries are read by fixed position for log messages, entry names, path formats and the
     * serializer format; the static initializer fills the table once.
     */
    private static final String[] strings;

    // decodes the string table: every char is xored with the seed and a key that repeats every seven chars
    static {
        String[] vals = new String[9];
        int index = 0;
        String data = "";
        int length = data.length();
        char groupSize = 6;
        int dataPosition = -1;
        outer:
        while (true) {
            if (data.isEmpty()) { // the table is empty: the strings stay unset
                strings = vals;
                break;
            }
            // The first source is decoded with this seed; the second source, reached after the
            // first runs out, uses the seed set near the end of the inner loop.
            int seed = 99;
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
                            ch2 = '\031';
                            break;
                        case 1:
                            ch2 = 'y';
                            break;
                        case 2:
                            ch2 = 'Z';
                            break;
                        case 3:
                            ch2 = ' ';
                            break;
                        case 4:
                            ch2 = '1';
                            break;
                        case 5:
                            ch2 = '}';
                            break;
                        default:
                            ch2 = '\004';
                            break;
                    }
                    chars[charPosition] = (char) (chars[charPosition] ^ (seed ^ ch2));
                    charPosition++;
                } while (charPosition < charCount);
                String decrypted = new String(chars).intern();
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
                        groupSize = 4;
                        dataPosition = -1;
                        break;
                }
                seed = '+';
                dataPosition++;
                group = data.substring(dataPosition, dataPosition + groupSize);
                caseNumber = 0;
            }
        }
    }



    /**
     * Returns true only when the whole tree was written without an exception. The existing file or
     * tree is removed before writing starts, so a failed save leaves nothing behind at that path.
     * A non-Document3 archive is logged and rejected with false.
     */
    public boolean save(File file, Archive archive, GroupedLog beautytest, Ray logsContext) {
        int checkMode = ConfigState.getMode();
        Map<Node7, Path> nodePath = new HashMap<>();
        Path path = file.toPath();

        if (file.exists()) {
            Log.warn(strings[3], path);
            Checks.deleteTree(file);
        }

        try (ArchiveFileSystem fileSystem = new ArchiveFileSystem(path, OpenOption.AUTO_MOUNT,
                OpenOption.CREATE)) {

            if (archive instanceof Document3 document3) {
                writeIndex(fileSystem, fileSystem.getPath(), document3);
            } else {
                Log.info(strings[2]);
                return false;
            }

        } catch (SnapshotException ex) {

            // The cause is logged because SnapshotException only wraps the failure raised inside
            // writeIndex or writePage.
            Log.error(ex.getCause(), strings[6]);
            return false;

        } catch (IOException ex) {

            Log.error(ex, strings[4]);
            return false;

        } catch (Exception ex) {

            Log.error(ex, strings[4]);
            return false;
        }
        return true;
    }

    /**
     * Recursive: the index for this document is written first, then child documents, then nodes,
     * each into its own path under currentPath. Any failure aborts the whole walk via
     * SnapshotException.
     */
    private void writeIndex(ArchiveFileSystem fileSystem, Path currentPath, Document3 document) {
        int checkMode = ConfigState.checkMode();
        try {
            try (var index = new DataOutputStream(fileSystem.newOutputStream(WriteMode.CREATE_OR_TRUNCATE,
                    currentPath.resolve(strings[1])))) {
                document.write(createSerializer(index));
            }
        } catch (Exception ex) {
            throw new SnapshotException(ex);
        }

        // The counters are AtomicIntegers because the lambdas can capture only effectively final
        // variables. incrementAndGet numbers the children from 1, so the first child document gets
        // 1 and the second gets 2, with nodes counted separately.
        final var indexHint = new AtomicInteger();
        final var nodeLabel = new AtomicInteger();
        document.forEachDocument(next -> writeIndex(fileSystem,
                currentPath
                        .resolve(String.format(strings[0], indexHint.incrementAndGet(), next.getName())),
                next));
        document.forEachNode(data -> writePage(fileSystem,
                currentPath
                        .resolve(String.format(strings[8], nodeLabel.incrementAndGet(), data.getLabel())),
                data));
    }

    /**
     * currentPath is the per-node directory built in writeIndex; the node's single file inside it
     * is named from a fixed prefix plus the node id.
     */
    private void writePage(ArchiveFileSystem fileSystem, Path currentPath, Node7 page) {

        int checkMode = ConfigState.getMode();
        try {

            try (var index = new DataOutputStream(fileSystem.newOutputStream(WriteMode.CREATE_OR_TRUNCATE,
                    currentPath.resolve(strings[5] + page.getId())))) {
                page.write(createSerializer(index));
            }
        } catch (Exception ex) {
            throw new SnapshotException(ex);
        }
    }

    /**
     * Each call makes a new Exporter2 bound to the given stream, with the same format and indent
     * for index files and pages.
     */
    private Exporter2 createSerializer(DataOutputStream dos) {
        var data = new Exporter2();
        data.setOutput(dos);
        data.setFormat(strings[7]);
        data.setIndent(ConfigState.placeholder);
        return data;
    }

}
