/*
 * Provides static helpers that tie file entries to library documents. Listeners refresh and select
 * an entry in the file list panel. Deletion resolves the entry's library document by path and
 * dispatches a delete action. Export runs a background loader and, once it finishes, copies the
 * entry's path, dates and size onto the resulting document through updateAfterSave before
 * completing the returned future. A static string table, filled once when the class loads,
 * supplies settings keys, log text and message keys.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.event.ActionListener;
import java.nio.file.Path;
import java.util.Date;
import java.util.concurrent.CompletableFuture;

import javax.swing.SwingUtilities;

public class ItemValidationHelper {

    public static final boolean ENABLED = true;

    /**
     * Holds 13 slots filled by the static initializer; the indexes used below (0 to 12) must stay
     * within that size.
     */
    private static final String[] strings;

    static ActionListener createActionListener(FileEntry entry, AppContext3 context) {
        return createActionListener(entry, context, null);
    }

    /**
     * The entry is updated before it is selected, so selection applies to the refreshed row; the
     * callback runs last and only when non-null.
     */
    static ActionListener createActionListener(FileEntry entry, @NotNull AppContext3 context, Runnable callback) {
        return (event) -> {
            context.getFileListPanel().update(entry);
            context.getFileListPanel().select(entry);
            if (callback != null) {
                callback.run();
            }

        };
    }

    /**
     * Returns true only after the delete action is dispatched; a null entry, library, root
     * document, group or element, or a missing application instance, yields false without side
     * effects.
     */
    static boolean deleteItemGroup(FileEntry entry, @NotNull Path path, boolean flag) {
        if (entry == null) {
            return false;
        } else {
            PendingState pendingState = entry != null ? entry.getPendingState() : null;
            Library library = entry.getOptions() != null ? entry.getOptions().getLibrary() : null;
            if (library == null) {
                return false;
            } else {
                // An entry without pending state uses the Subscriptions root, otherwise the
                // ValidationProcess root, the same split resolveProcessType makes for
                // Subscriptions entries.
                Document3 root = library.getDocument(pendingState == null ? ItemKind.Subscriptions : ItemKind.ValidationProcess);
                if (root == null) {
                    return false;
                } else {
                    Document3 group = Document3.findByPath(root, path);
                    if (group == null) {
                        return false;
                    } else {
                        ElementBuilder element = null;
                        if (group != null) {
                            element = group.getElementBuilder();
                        }

                        // The dispatch goes through the global instance, so without one nothing is
                        // sent and the group stays.
                        if (element != null && AppContext3.getInstance() != null) {
                            Settings3 settings = new Settings3();
                            String[] table = strings;
                            // The settings carry the group's element, a fixed true value and the
                            // caller's flag under three keys from the string table.
                            settings.put(table[12], element);
                            settings.put(table[7], true);
                            settings.put(table[10], flag);
                            AppContext3.getInstance().dispatch(ActionType.DELETE_ITEM_GROUP, settings);
                            Log.logger.error(table[1]);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
    }

    /**
     * A null document returns false and leaves the entry unchanged; otherwise the entry's path,
     * dates and log name are written onto the document, its children are touched, and the entry
     * takes its position from the document size and ends up marked up to date.
     */
    private static boolean updateAfterSave(@NotNull FileEntry entry, @Nullable Document3 document) {
        if (document == null) {
            return false;
        } else {
            PropertyBag properties = document.getPropertyBag();
            String path = entry.getPath().toString();
            properties.put(strings[6], (Object) path);
            Date created = entry.getCreatedDate(false);
            Date modified = entry.getModifiedDate(false);
            document.setCreated(created);
            document.setModified(modified, false);
            // Dates are stored as epoch milliseconds; the modified time goes under one attribute
            // and the document's own created time under another.
            document.setAttribute(AppConstants.legacyName, modified.getTime(), false);
            document.setAttribute(AppConstants.logName, (Object) entry.getLogName(), false);
            document.setAttribute(AppConstants.dataDirName, document.getCreatedTime().getTime(), true);
            document.markChanged(ChangeKind.GROUP_MODIFIED_LIGHT, false, Scope.globally);
            document.forEachChild(Document3::touch);
            long size = document.getSize();
            // With exactly one child the child's size wins, so a document reporting 800 whose only
            // child reports 500 gives the entry position 500.
            if (document.getChildCount() == 1) {
                size = document.getChild(0).getSize();
            }

            entry.setPosition(size);
            // The type comparison and its error log happen only for documents the library
            // contains.
            if (Library.contains(document)) {
                Item4 type = document.getType();
                if (entry.getType() != type) {
                    Log.logger.error(strings[2]);
                    document.setType(type);
                }
            }

            // The status is set last, after every field has been copied.
            entry.setStatus(ChangeType3.UP_TO_DATE);
            return true;
        }
    }

    /**
     * Returns at once; the future completes only from the worker's callback, with true when the
     * loader produced a document and false otherwise.
     */
    static CompletableFuture<Boolean> exportItems(ElementBuilder source, FileEntry entry, AppContext3 context) {
        AppContext3.getInstance().prepare();
        boolean recursive = false;
        ComponentFactory factory = context.getComponentFactory();
        Reporter3 progressItem = factory.make(Message2.format(strings[5]), 0);
        // Casting a null item yields null, which the progress checks below allow for.
        ParserSettings2 progress = (ParserSettings2) progressItem;
        // The detach is posted to the Swing event thread rather than run on the caller's thread.
        SwingUtilities.invokeLater(() -> {
            factory.detach(progressItem);
        });
        // The loader reads the entry's file, appends to the given source element and uses the
        // cache, with verification and recursion off.
        FileLoader loader = new FileLoader(context, entry.getPath().toFile());
        loader.setRecursive(recursive);
        loader.setVerify(false);
        loader.configure(false, false, false);
        loader.setIgnoreErrors(false);
        loader.setAppend(true);
        loader.setStrict(false);
        loader.setQuiet(false);
        String[] panelStrings = FileListPanel.getStrings();
        loader.setUseCache(true);
        loader.setSource(source);
        String[] panelStringsCopy = panelStrings;
        loader.setVerbose(false);
        if (progress != null) {
            loader.setSettings(progress.getSettings());
        }

        loader.setTrace(false);
        Log.logger.debug(strings[11]);
        LoadWorker exporter = new LoadWorker(loader);
        CompletableFuture future = new CompletableFuture();
        // Runs when loading finishes: progress is forced to 100, a completion item whose action
        // shows the export result is combined with the progress item, then the entry is updated.
        exporter.setCallback(() -> {
            Log.logger.debug(strings[8]);
            if (progress != null) {
                progress.setProgress(100.0F);
            }

            Reporter3 doneItem = factory.createItem(Message2.format(strings[3]), Message2.format(strings[4]),
                    Message2.format(strings[9]), (event) -> {
                        context.showExportResult();
                    });
            factory.combine(progressItem, doneItem);
            factory.detach(doneItem);
            Document3 result = exporter.getResult();
            // The entry is updated before the future completes, so code waiting on the future sees
            // the new size, dates and status.
            updateAfterSave(entry, result);
            future.complete(result != null);
        });
        // Starts the worker; nothing after this waits for it.
        exporter.execute();
        if (Flags4.isDebug()) {
            FileListPanel.setStrings(new String[4]);
        }

        return future;
    }

    @NotNull
    public static ItemKind resolveProcessType(@Nullable FileEntry entry) {
        if (entry == null) {
            return ItemKind.NULL;
        } else {
            Item4 type = entry.getType();
            if (type == null) {
                return ItemKind.NULL;
            } else {
                ItemKind kind = type.getKind();
                if (kind != ItemKind.Subscriptions) {
                    return kind;
                } else {
                    return entry.getPendingState() == null ? ItemKind.Subscriptions : ItemKind.ValidationProcess;
                }
            }
        }
    }

    @Nullable
    public static ElementBuilder findItem(@NotNull ItemKind kind, @Nullable Options2 options) {
        return options != null && options.getLibrary() != null ? options.getLibrary().getDocument(kind).getElementBuilder() : null;
    }

    @Nullable
    public static ElementBuilder findItemFor(@NotNull FileEntry entry) {
        return findItem(resolveProcessType(entry), entry.getOptions());
    }

    /**
     * Absent properties give null; strings are returned as they are and other values through
     * toString, so an Integer 42 becomes "42".
     */
    public static String getStringProperty(ElementBuilder element) {
        Object value = element.getProperty(strings[0]);
        String result = null;
        if (value != null) {
            if (value instanceof String) {
                result = (String) value;
            } else {
                result = value.toString();
            }
        }

        return result;
    }

    // Decodes the string table used by this class.
    static {
        // Decoded values are stored in order, so the count must never exceed the 13 slots.
        String[] decoded = new String[13];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // Only the first chunk's length is fixed; each later length is read from the character
        // just past the previous chunk.
        char chunkLength = '\u0010';
        int position = -1;
        decode:
        while (true) {
            if (encoded.isEmpty()) { strings = decoded; break; } // the table is empty: the strings stay unset
            // Each pass over the encoded text uses its own key, and the second pass switches to
            // another one.
            int key = 70;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] buffer = chunk.toCharArray();
                int charCount = buffer.length;
                int offset = 0;
                int limit = charCount;
                int chunkKey = key;
                int done;
                if (charCount <= 1) {
                    done = 0;
                } else {
                    done = 1;
                }
                while (true) {
                    if (done != 0) {
                        if (limit <= offset) {
                            String value = new String(buffer).intern();
                            // Mode starts at -1, so the first pass ends in the default branch,
                            // which resets the position and chunk length for a second pass with
                            // mode 0; the mode 0 branch publishes the table and leaves the loop.
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    strings = decoded;
                                    break decode;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue decode;
                                    }
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    chunkLength = '\u001f';
                                    position = -1;
                                    break;
                            }
                            key = 97;
                            position++;
                            chunk = encoded.substring(position, position + chunkLength);
                            mode = 0;
                            break;
                        }
                        done = 0;
                        continue;
                    }
                    int mask = chunkKey;
                    char[] target = buffer;
                    int targetIndex = offset;
                    while (true) {
                        char current = target[targetIndex];
                        int salt;
                        // The salt repeats in a cycle of seven based on the character's position
                        // within the chunk.
                        switch (offset % 7) {
                            case 0:
                                salt = 127;
                                break;
                            case 1:
                                salt = 119;
                                break;
                            case 2:
                                salt = 25;
                                break;
                            case 3:
                                salt = 34;
                                break;
                            case 4:
                                salt = 83;
                                break;
                            case 5:
                                salt = 68;
                                break;
                            default:
                                salt = 27;
                                break;
                        }
                        // Each character is replaced by itself XOR the chunk key XOR the salt, so
                        // applying the same step again restores the original value.
                        target[targetIndex] = (char) (current ^ (mask ^ salt));
                        offset++;
                        if (chunkKey != 0) {
                            done = 1;
                            break;
                        }
                        mask = chunkKey;
                        target = buffer;
                        targetIndex = chunkKey;
                    }
                }
            }
        }
    }
}
