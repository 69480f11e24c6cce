package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;

import org.apache.commons.io.FilenameUtils;

public class FileProcessor {

    private static ArrayUtil dialog;
    private static final String[] messages;

    // Unpacks the message table: each chunk is prefixed by its length and xor-masked
    static {
        String[] decoded = new String[19];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0003';
        int key = 91;
        int index = -1;
        final int[] mask = {65, 104, 46, 121, 116, 91, 48};
        boolean secondPart = false;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            index++;
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                chars[pos] = (char) (chars[pos] ^ (key ^ mask[pos % 7]));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0004';
            key = 12;
            index = -1;
        }
        messages = decoded;
        dialog = null;
    }

    private FileProcessor() {

    }

    @NotNull
    public static DocumentData processFile(final Window owner, final Document3 xmlDocument, final SystemInfo info, final AppContext3 context)
    {
        Path wdir = info.getWorkingDirectory();
        String fname = info.getFileName();
        String fn = xmlDocument.getValue(AppConstants.logName);
        String baseFileName = "";
        if ( !CollectionUtil.isEmpty(fn))
        {
            Path path = Paths.get(fn);
            wdir = path.getParent();
            baseFileName = FilenameUtils.getBaseName(fn);
        }

        return processFileDetailed(owner, xmlDocument, info, baseFileName, wdir, fname, "", "", null, false, null);
    }


    @NotNull
    public static DocumentData processFileDetailed(
            @Nullable final Window owner,
            final Document3 xmlDocument,
            final SystemInfo info,
            String originalFileName,
            final Path workingDirectory,
            final String fileName,
            final String year,
            final String period,
            @Nullable final FileEntry fileEntry,
            final boolean readFlag,
            final String orig) {

        DocumentData documentData;

        String[] messagesLoc = FileListPanel.getStrings();
        long start = 0L;
        final Options2 options = xmlDocument.getOptions();
        final ElementBuilder rawAccess = xmlDocument.getBuilder();
        Path path = workingDirectory.resolve(ReportExporter.DEFAULT.toFileName(originalFileName.trim(), false));
        File file = path.toFile();
        if ( !Checks.exists(file)) {
            final DocumentData missingResult = new DocumentData();
            final ParserSettings2 missingLog = missingResult.getLog();
            final String fileText = String.valueOf(file);
            missingLog.addError(FileProcessor.messages[8] + fileText);
            return missingResult;
        } else {
            long documentTime = rawAccess.getDocument().getStamp();
            start = Log.currentTime();

            Log.logger.info(FileProcessor.messages[11] + xmlDocument.getName() + FileProcessor.messages[6] + originalFileName + FileProcessor.messages[4] + String.valueOf(workingDirectory) + "");
            String winTitle = FileProcessor.messages[12] + originalFileName + FileProcessor.messages[18] + String.valueOf(workingDirectory) + FileProcessor.messages[15];
            if ( FileProcessor.dialog == null) {
                FileProcessor.dialog = new ArrayUtil(owner, Dialog.ModalityType.APPLICATION_MODAL, winTitle, true, true, "");
            }
            FileProcessor.dialog.setHeader(winTitle);
            final BiConsumer<Float, String> progress =  (percent, message) -> {
                FileProcessor.dialog.setProgress(percent / 100.0F);
                FileProcessor.dialog.setMessage(message);
            };
            CompletableFuture<DocumentData> future;
            try {
                validateAndPrepare(xmlDocument, originalFileName, fileEntry, readFlag, options, rawAccess);
                File tempDirectory = Files.createTempDirectory(FileProcessor.messages[1]).toFile();
                AppContext3 appContext = AppContext3.getInstance();
                future = EntryReader.readAsync(file, originalFileName, tempDirectory, rawAccess, fileName, documentTime, info, appContext.getUser(), appContext.getWorkspace(), year, period, progress, orig);
            } catch (IOException ex) {
                final DocumentData failedResult = new DocumentData();
                final ParserSettings2 failedLog = failedResult.getLog();
                failedLog.addError( FileProcessor.messages[16]);
                future = CompletableFuture.completedFuture(failedResult);
            }
            if ( !future.isDone()) {
                future.thenRun(FileProcessor.dialog::hide);
                FileProcessor.dialog.show();
            }

            try {
                documentData = future.get();
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                final DocumentData result = new DocumentData();
                result.setStatus(ModelListener2.ERROR);
                result.getLog().addError( FileProcessor.messages[5]);
                documentData = result;
            } catch (final ExecutionException e) {
                final DocumentData result = new DocumentData();
                result.setStatus(ModelListener2.ERROR);
                result.getLog().addException(e);
                documentData = result;
            }

            if (documentData.getStatus() == ModelListener2.FILEOK) {
                documentData.getLog().addInfo(Log.elapsed( FileProcessor.messages[2] + originalFileName + "", start));
                if (fileEntry != null) {
                    final Path newOutPath = documentData.getOutputFile().toPath();
                    final PendingState pending = fileEntry.getPending();
                    final Library library = (fileEntry.getOwner() != null)? fileEntry.getOwner().getLibrary() : null;
                    final ItemKind itemKind = (pending == null)
                                        ? ItemKind.Subscriptions
                                        : ItemKind.ValidationProcess;

                    final Document3 entryProcess = (library != null) ? library.getDocument(itemKind) : null;
                    final Document3 updatedDocument = Document3.forPath(entryProcess, newOutPath);
                    if (updatedDocument != null)
                    {
                        updatedDocument.setResult( (orig.contains( FileProcessor.messages[3]))? ModelListener2.NONE : ModelListener2.OK,
                                           newOutPath.toString(), fileName, period, year);
                    } else {
                        xmlDocument.setResult( (orig.contains( FileProcessor.messages[3]))? ModelListener2.NONE : ModelListener2.OK,
                                       newOutPath.toString(), fileName, period, year);
                    }
                }

                if (fileEntry == null || messagesLoc != null)
                {
                    Log.logger.warn(FileProcessor.messages[9]);
                }

                if ( fileEntry != null && Library.isLibraryDocument(xmlDocument) ) {
                    final Item4 item = fileEntry.getItem();
                    item.label = FileProcessor.messages[0];
                    item.setType(xmlDocument.getKind());
                    item.setDocument(xmlDocument);

                    item.id = (int) xmlDocument.getId();
                    item.selected = false;
                    item.expanded = false;

                    if (documentData != null)
                    {
                        item.errors = documentData.getErrors();
                        item.warnings = documentData.getWarnings();
                        item.notes = documentData.getNotes();
                    }
                }

                final Settings3 update = new Settings3();
                update.put( FileProcessor.messages[13], xmlDocument);
                update.put( FileProcessor.messages[17], file);

                final AppContext3 appContext = AppContext3.getInstance();
                appContext.fire(ActionType.GROUP_SHARED, update);

                if (messagesLoc == null)
                {
                    return documentData;
                }
            }

            final Reporter3 result2 = documentData.getLog();
            result2.addError(FileProcessor.messages[14] + originalFileName + FileProcessor.messages[10] + String.valueOf(documentData));
            result2.print();
            return documentData;
        }

    }


    protected static void validateAndPrepare(final Document3 xmlDocument, final String fileName,
                                             @Nullable final FileEntry fileEntry,
                                             final boolean readFlag,
                                             final LibraryHolder options,
                                             final ElementBuilder rawAccess) {
        if (fileEntry == null)
            return;

        PendingState newValue = fileEntry.getPending();
        if (newValue == null && !readFlag)
            return;

        Library doc = (fileEntry.getOwner() != null) ? fileEntry.getOwner().getLibrary() : null;
        ItemKind itemKind = (newValue == null)
                ? ItemKind.Subscriptions
                : ItemKind.ValidationProcess;
        Document3 validateDoc = (doc != null) ? doc.getDocument(itemKind) : null;
        Document3 validateXmlFile = Document3.forPath(validateDoc, fileEntry.getPath());

        syncOutputFiles(xmlDocument, fileName, fileEntry, options, rawAccess, validateXmlFile);
    }

    protected static void syncOutputFiles(final Document3 xmlDocument, final String fileName, final FileEntry fileEntry, final LibraryHolder options, final ElementBuilder rawAccess, final Document3 validateXmlFile) {
        String[] strings = FileListPanel.getStrings();
        final ItemKind itemKind = ItemKind.ValidationProcess;
        if (validateXmlFile == null)
        {
            return;
        }

        final ItemKind k = itemKind;
        if (validateXmlFile.getKind() == k.getCode()) {
            return;
        }

        final ProjectSettings access = rawAccess.getCampaign().getProjectSettings();
        final Library library =  options.getLibrary();
        final Document3 validate_xmldoc = library.getDocument(itemKind);


        if ( !validateXmlFile.getName().equals(fileName)) {
            final ElementBuilder rawFile = access.createEntry(fileName, 0,
                    (validate_xmldoc != null) ? validate_xmldoc.getId() : 0L, null);
            final Document3 validateFileDoc = rawFile.getDocument();
            validateFileDoc.setValue( FileProcessor.messages[7], (Object) fileEntry.getSource(), true);
            validateFileDoc.getPropertyBag().putAll(xmlDocument.getPropertyBag());

            access.link(xmlDocument.getBuilder(), rawFile, true);
            if (strings == null)
            {
                return;
            }
        }

        access.link(validateXmlFile.getBuilder(), validate_xmldoc.getBuilder(), true);
    }


}
