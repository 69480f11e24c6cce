/*
 * Collects pages from a chosen file and folder, loads them into the campaign context and, once
 * loading completes, writes an image per page into a folder; it can also copy the current file to
 * a user-chosen location and open it. The property table binds each row to a getter and setter,
 * and the folder, output and hidden-flag setters call prepare, which rebuilds a status text and
 * pushes it through setName to the read-only log row. canDismiss performs the load. All labels
 * come from a string table built in the static initializer, which also derives settingsDir.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.JButton;

import lombok.SneakyThrows;

@SuppressWarnings("OverridableMethodCallInConstructor")
public class ImageExportPanel extends DocumentDialog {
    /**
     * Joined from four string-table entries in the static initializer; null when strings[4] is
     * null, and then the constructor leaves baseFile null too.
     */
    private static final Path settingsDir;
    /**
     * Null when the panel is built through the no-argument constructor.
     */
    @Nullable private final Campaign workspace;
    /**
     * Folder searched for pages; prepare adds a message naming a fallback folder when this is
     * null, missing or not a directory.
     */
    private Path folderPath;
    private Path outputFolder;
    /**
     * Passed to FrameWriter.collect, and chooses which of two status lines prepare shows.
     */
    private boolean includeHidden = true;

    /**
     * Order matters: the constructor takes index 4, the read-only text row, as logItem, and the
     * button row runs exportAndOpen when pressed.
     */
    private PropertyKey[] items = {
            EvalContext.create(PropertyType.PATH, strings[18], DocumentDialog::getPath, DocumentDialog::openPath, ctx -> EditMode.ENABLED),
            EvalContext.create(PropertyType.FOLDER_PATH, strings[20], ImageExportPanel::getFolderPath, ImageExportPanel::setFolderPath, ctx -> EditMode.ENABLED),
            EvalContext.create(PropertyType.FOLDER_PATH, strings[28], ImageExportPanel::getOutputFolder, ImageExportPanel::setOutputFolder, ctx -> EditMode.ENABLED),
            EvalContext.create(PropertyType.BOOLEAN, strings[1], ImageExportPanel::getIncludeHidden, ImageExportPanel::setIncludeHidden, ctx -> EditMode.ENABLED),
            EvalContext.create(PropertyType.STRING_LOG, strings[14], DocumentDialog::getName, ImageExportPanel::setName, ctx -> EditMode.READ_ONLY),
            EvalContext.create(PropertyType.BUTTON, strings[26], context -> new ButtonFactory(new Message2(strings[7]), new Message2(strings[13]), null, 32, EditMode.ENABLED, true, JButton.class), (context, button) -> exportAndOpen(), context -> EditMode.ENABLED)
    };
    /**
     * Row whose observers setName notifies with the previous title on every change.
     */
    @NotNull private PropertyKey logItem;

    /**
     * Field initializers, including items, run before this body, so prepare can already read the
     * property table.
     */
    ImageExportPanel(@Nullable Campaign campaign) {
        workspace = campaign;
        prepare();
        logItem = items[4];
        baseFile = settingsDir != null ? settingsDir.toFile() : null;
    }

    public ImageExportPanel() {
        this(null);
    }

    public Path getFolderPath() {
        return folderPath;
    }

    /**
     * Always returns true; prepare recomputes the status text for the new folder.
     */
    public boolean setFolderPath(Path path) {
        folderPath = path;
        prepare();
        return true;
    }

    public Path getOutputFolder() {
        return outputFolder;
    }

    public boolean setOutputFolder(Path path) {
        outputFolder = path;
        prepare();
        return true;
    }

    public boolean getIncludeHidden() {
        return includeHidden;
    }

    public boolean setIncludeHidden(boolean bool) {
        includeHidden = bool;
        prepare();
        return true;
    }

    @Override
    public boolean setName(String name) {
        // Kept so observers receive the previous title alongside the row.
        var oldDesc = title;
        super.setName(name);
        notifyObservers(logItem, oldDesc);
        return true;
    }

    /**
     * Lets checked exceptions from the copy propagate without a throws clause.
     */
    @SneakyThrows
    public boolean exportAndOpen() {
        // Captured before the dialog opens, so the copy uses the file current at the call.
        var source = getFile();
        workspace.getFilePath().getParent();
        List<ExtensionFilter> filters = new ArrayList<>();
        filters.add(new ExtensionFilter(strings[11], new String[]{strings[30]}));

        // Suggested name is strings[17] followed by the current date formatted with the pattern in
        // strings[10]; the dialog starts in the campaign file's parent folder with one extension
        // filter.
        var date = DateUtils.formatDateWith(new Date(), strings[10]);
        File output = FileDialogs.saveDialog(ChooserMode.SAVE_ONE, workspace.getFilePath().getParent().toFile(), strings[17] + date, filters).show();
        // No chosen file means nothing is copied and false is returned.
        if (CollectionUtil.isNull(output)) {
            return false;
        }

        Checks.copyFile(output, source);
        // The copy becomes the dialog's path before the desktop opens it.
        openPath(output.toPath());
        // A failed desktop open is not fatal: it is logged, shown in the log row, and the method
        // still returns true.
        try {
            Desktop.getDesktop().open(output);
        } catch (Exception ex) {
            LogSink.instance.warn(strings[16], output.toPath());
            setName(ex.getMessage());
        }
        return true;
    }

    /**
     * Returns true once the pages are queued; on an IOException the message goes to the log row
     * and false keeps the dialog open.
     */
    @Override
    protected boolean canDismiss() {
        Path folder;
        try {
            var file = getPath();
            folder = CollectionUtil.resolveBase(getFolderPath(), file.getParent());

            List<PageEntry> sources = FrameWriter.collect(file, getIncludeHidden(), folder);
            var result = workspace.getContext();
            // Runs before any page is added, so a thrown error leaves the context untouched.
            validatePages(sources, result);

            for (PageEntry entry : sources) {
                // This local items shadows the property-table field.
                var items = result.createItemList(entry.key);
                result.addPage(entry.page, items, false, ConsoleLogger.INSTANCE);
            }
            // The context is marked finished before the completion callback is registered.
            result.setFinished(true);
            // Once finished, write each page's image into the output folder (or the source folder when none is set)
            result.getCompletion().whenDone(items -> {
                Path destDir = CollectionUtil.isSet(outputFolder) ? folder : outputFolder;
                Path dest = destDir.resolve(items.getFileName());
                File dir = dest.toFile();
                // The image is written only when resolveImage returns a file for one of the two
                // formats.
                File img = Checks.resolveImage(dir, false, ImageFormat.PNG, ImageFormat.JPG);
                if (img != null)
                    items.getWriter().write(img.toPath(), items);
                return true;
            });
            return true;
        } catch (IOException ex) {
            Log.verbose.error(ex.getMessage());
            setName(ex.getMessage());
            return false;
        }
    }

    /**
     * Each entry whose page key result.accepts yields one line; for two such pages named A and B
     * the IOException message is two lines joined by a newline.
     */
    private void validatePages(List<PageEntry> sources, Context3 result) throws IOException {
        List<String> list = sources.stream()
                .filter(entry -> result.accepts(entry.page.getKey()))
                .map(entry -> {
                    String name = entry.page.getName();
                    return strings[27] + name + strings[5];
                }).collect(Collectors.toList());
        // No matching pages means no exception.
        if (CollectionUtil.isEmpty(list)) return;
        throw new IOException(String.join("\n", list));
    }

    @Override
    protected void prepare() {
        Path file = getPath();

        List<Message2> list = new ArrayList<>();
        if (isActionEnabled()) {
            if (getIncludeHidden())
                list.add(new Message2(strings[15]));
            else
                list.add(new Message2(strings[12]));
            // Three folder cases add a problem plus a fallback folder; an existing directory adds
            // nothing here.
            if (folderPath == null) {
                list.add(new Message2(strings[9], folderPath));
                list.add(new Message2(strings[23], file.getParent()));
            } else if (!folderPath.toFile().exists()) {
                list.add(new Message2(strings[31], folderPath));
                list.add(new Message2(strings[6], file.getParent()));

            } else if (!folderPath.toFile().isDirectory()) {
                list.add(new Message2(strings[24], folderPath));
                list.add(new Message2(strings[6], folderPath.getParent()));
            }
            list.add(new Message2(strings[32]));
        } else {
            // A missing file and a file that ReportExporter.unitSurfaceGC rejects get different
            // messages; only one is added.
            if (!fileExists())
                list.add(new Message2(strings[3], file));
            else if (!ReportExporter.unitSurfaceGC.isUsable(file))
                list.add(new Message2(strings[2], file));
            list.add(new Message2(strings[29]));
        }
        var result = list.stream().map(Message2::toString).collect(Collectors.joining("\n"));
        setName(result);
    }

    @Override
    public Stream<PropertyKey> getItems() {
        // The dialog lists the six rows in array order.
        return Stream.of(items);
    }

    @Override
    public String getTitle3() {
        return strings[21];
    }

    @Override
    public String getTypeName() {
        return strings[19];
    }

    @Override
    protected String getTitleKey() {
        return strings[8];
    }

    /**
     * Filled once by the static initializer; each index is a fixed label or path piece used above.
     */
    private static final String[] strings;

    // Decodes the string table from its chunked, XOR-masked form
    static {
        // Thirty-three slots; entries not assigned by the loop stay null.
        String[] table = new String[33];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Each chunk's length is read from the character just after the previous chunk; the first
        // length is given directly.
        char chunkLen = '\b';
        int pos = -1;
        outer:
        while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
            // The first segment uses base 58; after the switch below the second uses base 101.
            int base = 58;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLen);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int n = chars.length;
                int k = 0;
                do {
                    int key;
                    // The key cycles through seven values by position within the chunk, so
                    // position 7 reuses the key of position 0.
                    switch (k % 7) {
                        case 0:
                            key = 67;
                            break;
                        case 1:
                            key = 119;
                            break;
                        case 2:
                            key = 90;
                            break;
                        case 3:
                            key = 109;
                            break;
                        case 4:
                            key = 110;
                            break;
                        case 5:
                            key = 59;
                            break;
                        default:
                            key = 83;
                            break;
                    }
                    // Each character is XORed with base XOR key, so applying the same step again
                    // restores it.
                    chars[k] = (char) (chars[k] ^ (base ^ key));
                    k++;
                } while (k < n);
                String decoded = new String(chars).intern();
                // Mode is -1 while in the first segment and 0 once the loop has moved to the
                // second.
                if (mode == 0) {
                    table[index++] = decoded;
                    if ((pos += chunkLen) >= encodedLength) {
                        break outer;
                    }
                    chunkLen = encoded.charAt(pos);
                } else {
                    table[index++] = decoded;
                    if ((pos += chunkLen) < encodedLength) {
                        chunkLen = encoded.charAt(pos);
                        continue outer;
                    }
                    // When the first segment is used up, the second segment is loaded with its own
                    // first chunk length and the position reset to -1.
                    encoded = "";
                    encodedLength = "".length();
                    chunkLen = '\u001e';
                    pos = -1;
                }
                base = 101;
                pos++;
                chunk = encoded.substring(pos, pos + chunkLen);
                mode = 0;
            }
        }
        strings = table;
        // settingsDir is set only when strings[4] is present, joining four entries into one path.
        settingsDir = strings[4] == null ? null : Paths.get(strings[4], strings[22], strings[0], strings[25]);
    }
}
