package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.util.ArrayList;
import java.util.List;

public class FileChangeValidator extends DirectoryWatcher implements ChangeValidator
{
    @Nullable
    private ShareHandler validator;

    @NotNull
    private final ValidationMode validationMode;

    @Override
    protected String threadName()
    {
        return STRINGS[6];
    }

    /**
     * Basis-Konstruktor, initialisiert das Überwachungsobjekt und lädt den Validator falls nötig.
     * 
     * @param appContext
     *            Anwendungskontext
     */
    public FileChangeValidator(@NotNull AppContext3 appContext) throws IOException
    {
        super(appContext);

        ConfigEntry entry = (ConfigEntry) SystemInfo.getInstance().getProperty((Object) STRINGS[0]);
        String sMode = null;
        if (entry != null) {
            Object entryvalue = entry.getValue();
            if (entryvalue != null)
                sMode = entryvalue.toString();
        }

        if (sMode != null) {
            ValidationMode eMode = ValidationMode.valueOf(sMode);
            switch (eMode) {
            case DEFAULT:
                validationMode = ValidationMode.DEFAULT;
                break;
            case MANDATORYVALIDATION:
                validationMode = ValidationMode.MANDATORYVALIDATION;
                validator = new ShareHandler(this, SystemInfo.getInstance(), entry, this.appContext);
                break;
            case VALIDATION:
                validationMode = ValidationMode.VALIDATION;
                validator = new ShareHandler(this, SystemInfo.getInstance(), entry, this.appContext);
                break;
            default:
                validationMode = eMode;
                if (Log.logger == null)
                    break;
                Log.logger.error(STRINGS[4] + eMode);
            }
        } else
            validationMode = ValidationMode.DEFAULT;
    }

    /**
     * Handles the change of a watched file.
     */
    @Override
    protected InsertResult onChange(@NotNull File pFile, WatchEvent.Kind<Path> kind)
    {
        if (accepts(pFile)) {
            FileListPanel currentRegister = appContext.getFileList();
            if (!pFile.canRead() && pFile.exists()) {
                Log.logger.error(STRINGS[7], pFile);
                return InsertResult.FAIL;
            } else {
                FileEntry fileEntity = currentRegister.findEntry(pFile.toPath(), null);
                if (fileEntity != null) {
                    processEntry(fileEntity, false);
                } else
                    Log.logger.debug(STRINGS[11], pFile);
                return InsertResult.SUCCESS;
            }
        }

        return InsertResult.SKIP;
    }

    private ItemKind lookupTarget(File pFile)
    {
        return null;
    }

    /**
     * Dispatches each changed path of the key at most once.
     */
    @Override
    protected void processKey(WatchKey key, @Nullable Path registeredPath)
    {
        Object context;
        Path fullPathModified;
        List<Path> collection = new ArrayList<>();
        for (WatchEvent<?> event : key.pollEvents()) {
            if ((context = event.context()) instanceof Path) {
                Path pathModified = (Path) context;
                fullPathModified = ((Path) key.watchable()).resolve(pathModified);
                if (!fullPathModified.equals(registeredPath) && registeredPath != null)
                    continue;
                if (!collection.contains(fullPathModified)) {
                    dispatchEvent(event, fullPathModified);
                    collection.add(fullPathModified);
                }
            }
        }
    }

    /**
     * Process een entiteit.
     */
    public boolean processEntry(FileEntry pEntryItem, boolean pIsQuerying)
    {
        FileListPanel fuList = appContext.getFileList();
        ChangeType3 type = pEntryItem.getChangeType(pIsQuerying);
        switch (type) {
        case NEW:
            if (pEntryItem.getPendingState() != null && validationMode.isValidating()) {
                switch (pEntryItem.getPendingState()) {
                case PENDING:
                    if (validator != null && validator.isManaged(pEntryItem)) {
                        if (validator.isActive() && !validator.isSubmitted(pEntryItem)) {
                            fuList.addListener(pEntryItem, pEntryItem.getReport());
                            validator.submit(pEntryItem);
                            return true;
                        }
                        ComponentFactory svm = AppContext3.getInstance().getComponentFactory();
                        svm.make(new Object[] { STRINGS[10] + pEntryItem.getName() + STRINGS[5] });
                        return true;
                    }
                    return false;
                case REFUSED:
                    if (validator != null && validator.isManaged(pEntryItem)) {
                        validator.handleRefusal(pEntryItem);
                        return true;
                    }
                    return false;
                case VALIDATED:
                    if (validator != null && validator.isManaged(pEntryItem)) {
                        validator.handleValidation(pEntryItem);
                        return true;
                    }
                    return false;
                default:
                    Log.logger.error(STRINGS[1] + pEntryItem.getFullName() + STRINGS[13]);
                    return false;
                }
            }
            if (pEntryItem.getAuthor() == SystemInfo.getInstance().getCurrentUser())
                return false;
            notifyCreation(pEntryItem);
            return false;
        case OUTDATED:
            if (pEntryItem.getPendingState() != null && validationMode.isValidating()) {
                switch (pEntryItem.getPendingState()) {
                case PENDING:
                    if (validator == null || !validator.isManaged(pEntryItem))
                        break;
                    if (validator.isActive() && !validator.isSubmitted(pEntryItem)) {
                        fuList.addListener(pEntryItem, pEntryItem.getReport());
                        validator.submit(pEntryItem);
                        return true;
                    }
                    ComponentFactory svm = AppContext3.getInstance().getComponentFactory();
                    svm.make(new Object[] { STRINGS[3] + pEntryItem.getName() + STRINGS[9] });
                    return true;
                case REFUSED:
                    if (validator != null && validator.isManaged(pEntryItem)) {
                        if (validator.isSubmitted(pEntryItem)) {
                            validator.handleRefusal(pEntryItem);
                            return true;
                        }
                        ActionType2 eAction = ActionType2.REFUSAL_IS_SENT;
                        ComponentFactory factory = appContext.getComponentFactory();
                        Reporter3 report = factory.createFrom(eAction, pEntryItem);
                        report.setMessage(STRINGS[2]);

                        factory.attach(report);
                        appContext.getFileList().addListener(pEntryItem, report);
                        return true;
                    }
                    break;
                case VALIDATED:
                    if (validator != null && validator.isSubmitted(pEntryItem)) {
                        validator.handleValidation(pEntryItem);
                        return true;
                    }
                    break;
                default:
                    Log.logger.error(STRINGS[12] + pEntryItem.getFullName() + STRINGS[8]);
                    return false;
                }
            } else {
                notifyModification(pEntryItem);
            }
            return false;
        case DELETED: {
            boolean done = false;
            if (!pEntryItem.isLocalOnly() || pEntryItem.getPendingState() != null) {
                if (validator != null) {
                    done = validator.isManaged(pEntryItem);
                    if (validator.isSubmitted(pEntryItem) && pEntryItem.getPendingState() == PendingState.REFUSED)
                        done = false;
                } else
                    done = true;
            }
            if (done) {
                EntryOwner owner = pEntryItem.getOwner();
                ProjectRegistry registry = owner != null ? owner.getProjects() : null;
                if (registry != null) {
                    ElementBuilder project = registry.findProject((long) (int) pEntryItem.getProjectId());
                    if (project != null && project.getDocument() != null)
                        project.getDocument().refresh();
                }
                notifyDeletion(pEntryItem);
            }
            return done;
        }
        default:
            return false;
        }
    }

    public void notifyCreation(FileEntry pEntryItem)
    {
        if (appContext == null)
            return;

        ActionType2 eAction = ActionType2.CREATION;
        ComponentFactory svm = appContext.getComponentFactory();
        Reporter3 report = svm.createFrom(eAction, pEntryItem);

        svm.attach(report);
        appContext.getFileList().addListener(pEntryItem, report);
        svm.publishReport(report);
    }

    public void updateState(FileEntry pEntryItem, boolean pDoLoad)
    {
        ModelListener2 eReportState = ModelListener2.NONE;
        ShareOperations shareHandler = getValidator();
        if (pDoLoad && shareHandler != null)
            eReportState = shareHandler.getReportState(pEntryItem);

        ElementBuilder project;
        if (eReportState == ModelListener2.NONE) {
            switch (pEntryItem.getChangeType(pDoLoad)) {
            case NEW:
            case OUTDATED:
                eReportState = ModelListener2.NEEDUPDATE;
                break;
            case DELETED:
            case ERROR:
                eReportState = ModelListener2.ERROR;
                break;
            case UP_TO_DATE:
                eReportState = ModelListener2.OK;
                break;
            default:
                eReportState = ModelListener2.NONE;
                break;
            }
        }
        project = pEntryItem.getProject(pDoLoad);

        Document3 document = project == null ? null : project.getDocument();
        if (pDoLoad == false && document != null) {
            document.setReportState(eReportState, pEntryItem.getPendingState() == null ? ItemKind.Subscriptions : ItemKind.ValidationProcess);
            document.fireChange(ChangeKind.GROUP_MODIFIED_LIGHT, false);
        }
    }

    public void notifyModification(FileEntry pEntryItem)
    {
        if (appContext == null)
            return;

        ActionType2 eAction = ActionType2.MODIFICATION;
        ComponentFactory svm = appContext.getComponentFactory();
        Reporter3 report = svm.createFrom(eAction, pEntryItem);

        svm.attach(report);
        appContext.getFileList().addListener(pEntryItem, report);
        svm.publishReport(report);
    }

    public void notifyDeletion(FileEntry pEntryItem)
    {
        if (appContext == null)
            return;

        ActionType2 eAction = null;
        if (validator != null && pEntryItem.getPendingState() != null) {
            if (pEntryItem.getPendingState() == PendingState.VALIDATED)
                eAction = ActionType2.FINALIZE_VALIDATION;
            else if (pEntryItem.getPendingState() == PendingState.REFUSED)
                eAction = ActionType2.FINALIZE_REFUSAL;
        } else
            eAction = ActionType2.DELETION;

        if (eAction != null) {
            ComponentFactory svm = appContext.getComponentFactory();
            Reporter3 report = svm.createFrom(eAction, pEntryItem);

            svm.attach(report);
            appContext.getFileList().addListener(pEntryItem, report);
            svm.publishReport(report);
        }
    }

    @Nullable
    public ShareHandler getValidator()
    {
        return validator;
    }

    public boolean hasValidator()
    {
        if (validator != null)
            return true;

        return false;
    }

    public ValidationMode getValidationMode()
    {
        return validationMode;
    }

    protected boolean accepts(@Nullable File pFile)
    {
        return ReportExporter.FILE_FILTER.accept(pFile);
    }

    private static final String[] STRINGS;
    static {
        // Decodes the packed string table; each part is prefixed by its length.
        String[] strings = new String[14];
        int count = 0;
        String data = "";
        int length = "".length();
        char partLength = '\u000e';
        int key = 42;
        boolean lastPart = false;
        int offset = -1;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            char[] chars = data.substring(offset, offset + partLength).toCharArray();
            int i = 0;
            do {
                int j;
                switch (i % 7) {
                case 0:
                    j = 10;
                    break;
                case 1:
                    j = 16;
                    break;
                case 2:
                    j = 36;
                    break;
                case 3:
                    j = 73;
                    break;
                case 4:
                    j = 34;
                    break;
                case 5:
                    j = 34;
                    break;
                default:
                    j = 87;
                    break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ j));
                i++;
            } while (i < chars.length);
            strings[count++] = new String(chars).intern();
            if ((offset += partLength) < length) {
                partLength = data.charAt(offset);
                continue;
            }
            if (lastPart)
                break;
            data = "";
            length = "".length();
            partLength = '\'';
            offset = -1;
            key = 111;
            lastPart = true;
        }
        STRINGS = strings;
    }
}
