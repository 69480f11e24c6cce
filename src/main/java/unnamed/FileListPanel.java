package unnamed;

import annotations.Contract;
import annotations.NotNull;
import annotations.Nullable;

import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javax.swing.RowFilter;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXTable;

/**
 * Lists files found within the system together with their status and provides the
 * table, sorter and filters used to display them.
 */
public class FileListPanel {

    static ResourceLocator config;

    /** Report settings written by {@link #saveAll()}. */
    public static final FileSpec report;

    public static final String label;

    private static String[] stringTable;

    private static final String[] strings;

    static {
        String[] table = new String[48];
        int count = 0;

        setStrings(null);

        // String table decoding.
        String data = "";
        int dataLength = data.length();
        int chunkLength = 'D';
        int index = -1;

        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            final String chunk = data.substring(++index, index + chunkLength);
            table[count++] = decodeChunk(chunk, 65);
            if ((index += chunkLength) < dataLength) {
                chunkLength = data.charAt(index);
            } else {
                break;
            }
        }

        data = "";
        dataLength = data.length();
        chunkLength = '\u0011';
        index = -1;

        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            final String chunk = data.substring(++index, index + chunkLength);
            table[count++] = decodeChunk(chunk, 62);
            if ((index += chunkLength) < dataLength) {
                chunkLength = data.charAt(index);
            } else {
                break;
            }
        }

        strings = table;

        label = strings[14];

        config = new ResourceLocator();

        report = new FileSpec();
    }

    /** The listed file entries. */
    List<FileEntry> files =   new CopyOnWriteArrayList<>();

    private final FileTableModel tableModel = new FileTableModel(files);

    public JXTable table =  new JXTable(tableModel);

    public ChangeType3 currentStatus;

    public TableRowSorter<FileTableModel> sorter = new TableRowSorter<>(tableModel);

    @NotNull public SystemInfo getConfig() { return settings;  }

    /** Handler obtained from the change validator. */
    ShareHandler checker;

    /**
     * Generates a new file panel.
     *
     * @throws NullPointerException if an argument is null.
     */
    public FileListPanel(@NotNull AppContext3 appContext, @NotNull SystemInfo systemInfo) {

        app = Objects.requireNonNull(appContext);
        settings   = Objects.requireNonNull(systemInfo);
        table.addMouseListener(new FileTableMouseListener(this));
        table.setRowSorter(sorter);
        TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn(FileColumn2.selectionColumn.getIndex()).setCellRenderer(new SelectionCellRenderer());
        columnModel.getColumn(FileColumn2.stateColumn.getIndex()).setCellRenderer(new StateCellRenderer());
        columnModel.getColumn(FileColumn2.fileNameColumn.getIndex()).setCellRenderer(new FileNameCellRenderer());
        columnModel.getColumn(FileColumn2.dateColumn.getIndex()).setCellRenderer(new DateCellRenderer());
    }

    private final Map<FileEntry,List<WeakReference<Reporter3>>> listeners =   new HashMap<>();

    final RowFilter<FileTableModel, java.lang.Object> alwaysFilter = new AlwaysRowFilter(this);

    @NotNull private final AppContext3 app;
    @NotNull private final SystemInfo settings;

    public void deleteFile(FileEntry fileEntry) {
        try {
            Files.delete( Paths.get( fileEntry.getPathName()));
        } catch (IOException e) {

            if (Log.logger != null) {
                Log.logger.error(strings[32] + fileEntry.getPathName() + "\n" + e.toString());
            }
        }
    }

    public void unsubscribe(FileEntry fileEntry) {

        final ElementBuilder fabrik = Session.getCurrentActiveDocument().getBuilder();

        final ElementBuilder builder = fileEntry.getElementBuilder(true);

        if (builder == null) {
            return;
        }

        final Document3 __mdl = builder.getDocument();

        if (__mdl == null) {
            return;
        }

        if (__mdl.getLibrary() == null || __mdl.getType() == null) {
            return;
        }

        __mdl.setDirty(true);
        boolean error = fileEntry.getPendingState() != null;
        final Library _parent   = __mdl.getLibrary();

        final Document3 mdl = Document3.load(

            _parent.resolve(error ?
                ItemKind.ValidationProcess
                : ItemKind.Subscriptions),
                fileEntry.getPath());

        fileEntry.setChecked(false);

        try {
            Files.delete(fileEntry.getPath());
        } catch (IOException e) {
            if (Log.logger != null) {
                Log.logger.error(strings[33] + fileEntry.getPathName() + "\n" + e.toString());
            }
        }

        mdl.setDirty(true);

        if (!mdl.getChildNodes().isEmpty()) {
            __mdl.getType().publish(mdl, fabrik, true);
        }
    }

    public void setFiles(@NotNull final List<FileEntry> files) {
        final ChangeValidator bz = AppContext3.getInstance().getChangeValidator();
        this.checker = bz.getValidator();
        this.files.clear();
        for (FileEntry file : files) {
            addFile(file);
        }
    }

    /** Reports entries without a pending state and offers to process the pending ones. */
    public void processPending() {

        reload(false);

        // docs to process.
        final List<FileEntry> _work = new ArrayList<>();
        int inaction = 0;

        for (FileEntry _file : files){

            if (_file.isProcessed(false)) {
                continue;
            }

            final ShareHandler handler = checker;

            if (_file.getPendingState() == null) {
                ++inaction;
            } else if (_file.getPendingState() == PendingState.PENDING && handler != null
                    && handler.canHandle(_file) && handler.isValidationMode()) {
                _work.add(_file);
            }
        }

        final ChangeValidator bz = AppContext3.getInstance().getChangeValidator();

        if (inaction > 0) {

            ComponentFactory t1 =  app.getComponentFactory();

            ActionListener listener = event ->  app.reloadAll();

            t1.make(t1.createItem(Messages.format(strings[15], inaction)      ,

                Messages.format(strings[34])  ,
                Messages.format(strings[5]),

                listener));
        }

        // pending docs found
        if (!_work.isEmpty()) {

            final ComponentFactory t =  app.getComponentFactory();
            final ActionListener listener = event -> {
                for (FileEntry e : _work) {
                    if (e.getPendingState() == PendingState.PENDING)
                        bz.processEntry(e, false);
                }};

            t.make(t.createItem(Messages.format(strings[43], _work.size()),

                Messages.format(strings[27]) ,
                Messages.format(strings[4]) ,
                listener));
        }
    }

    /**
     *  Refreshes the file properties, optionally updates all visible entries and rescans the subscriptions.
     */
    public void reload(boolean fullReload) {

        // 1.) update file infos
        for (FileEntry entry : files) {

            final ElementBuilder builder = entry.getElementBuilder(false);
            if (builder != null) {
                if (ItemValidationHelper.getStringProperty(builder) == null) {

                    final Document3 __mdl = builder.getDocument();
                    if (__mdl != null) {
                        __mdl.getPropertyBag().put(strings[3], (Object) entry.getPath().toString());
                    }
                }
            }
        }

        if (fullReload) {
            updateAll();
        }

        scanSubscriptions();
        countByStatus(false);
    }

    public CompletableFuture<Boolean> updateAll() {

        final AtomicBoolean _consistent = new AtomicBoolean(true);
        final List<CompletableFuture> _acc = new LinkedList<>();

        for (int i = getFileCount() -1; i >= 0; --i){
            final FileEntry f = getFile(i);
            if (sorter.convertRowIndexToView(i) > -1) {
                Log.logger.debug(strings[36]);
                CompletableFuture<Boolean> f2 = updateStatus(f, f.getStatus());
                _acc.add(f2.thenAccept(b -> {
                    if (!b) {
                        _consistent.set(false);
                    }
                }));
            }
        }

        clearRows();

        return CompletableFuture.allOf(_acc.toArray(new CompletableFuture[0]))
            .thenApply(v -> {
                return _consistent.get();
            });
    }

    /**
     * Removes deleted entries and writes the report.
     */
    public void saveAll() {
        for (int i = getFileCount() -1; i >= 0; --i) {
            if (getFile(i).getStatus() == ChangeType3.DELETED) {
                removeAt(i);
            }
        }
        var _appCtx   = AppContext4.getInstance();
        var _settings = _appCtx.getActiveOptions();
        var _path = getConfig().getProfileDir(_settings, false)
            .resolve(strings[31]);

        writeReport(_path, report);
        writeLines(_path, new String[]{""});
    }

    private void writeLines(@NotNull Path _path, @NotNull String[] _lines) {
        // Intentionally writes nothing.
    }

    private void writeReport(@NotNull Path path, @NotNull FileSpec res) {
        boolean _bt  = res.strict;
        boolean _ht = res.verbose;
        Path _out = res.logPath;
        try {
            try (PrintWriter _p = new PrintWriter(new FileWriter(path.toFile()))) {
                String s    = strings[35];
                _p.println(strings[22]);
                String _sw = getConfig().getVersionText();
                _p.println(strings[37] + s + _sw);
                long t = Calendar.getInstance().getTimeInMillis();
                _p.println(strings[28] + s + t);
                String logf = String.valueOf(_out);
                _p.println(strings[6] + s + logf);
                _p.println(strings[25] + s + _ht);
                _p.println(strings[2] + s + _bt);

                _p.println(strings[29]);
                _p.println(strings[40]);

                int range = getFileCount();
                for (int i = 0; i < range; ++i) {
                    FileEntry _file = getFile(i);
                    if (_file.getStatus() == ChangeType3.DELETED)
                        continue;

                    if (_file.getModel().getKind()== ItemKind.Subscriptions) {
                        String _line = _file.toLine(s);
                        _p.println(_line);
                    }
                }
                _p.println(strings[24]);
                _p.println(strings[38]);
                for (String st : res.messageFilters) {
                    _p.println(st);
                }
                _p.println(strings[23]);
            }
        } catch (IOException x) {
            Logger v = Log.logger;
            String s = Log.describe(x);
            v.error(strings[41] + s);
        }

    }

    /**
     * Set column visibility to false.
     */
    public void hideColumn(int columnIndex){

        if (tableModel == null)
            return;

        table.getColumnModel().getColumn(columnIndex).setPreferredWidth(0);
        table.getColumnModel().getColumn(columnIndex).setMinWidth(0);
        table.getColumnModel().getColumn(columnIndex).setMaxWidth(0);
    }

    public void clearRows()
    {
        if (tableModel == null)
            return;

        tableModel.reset();
    }

    /**
     * Adds another file to the list.
     */
    public void addFile(FileEntry entry) {
        Log.logger.info(strings[0], entry.getName(), entry.getDate(false), entry.getPath());

        int count = files.size(), updateCount = count;

        boolean exists = false;
        FileEntry storedEntry = findFile(entry.getPath());
        if (storedEntry != null) {
            entry.setStatus(ChangeType3.OUTDATED);
            updateCount = files.indexOf(storedEntry);
            files.remove(storedEntry);
            exists = true;
        }

        // only valid entries are listed.
        if (entry.isValid()) {
            files.add(entry);

            if (!exists) {
                tableModel.fireTableRowsInserted(count, count);
            } else {
                tableModel.fireTableRowsUpdated(updateCount, updateCount);
            }
        }
    }

    /**
     * Tries to find a file by its properly resolved
     * name.
     *
     * @param nameToFind
     *            The properly resolved name to find.
     * @return The file with the specified name. If this could not be found
     *         NULL was returned.
     */
    /**
     * The entry of the file with this path; with a profile, only an entry of that profile.
     */
    @Nullable
    public FileEntry findEntry(@Nullable Path path, @Nullable Options2 profile) {
        FileEntry entry = findFile(path);
        return entry == null || profile == null || entry.getProfile() == profile ? entry : null;
    }

    @Nullable
    public FileEntry findFile(@Nullable Path nameToFind) {
        if (nameToFind == null)
            return null;
        for(FileEntry entry : files) {
            if(entry.getPath().equals(nameToFind))
                return entry;
        }
        return null;
    }

    /**
     * Tries to find a file by its properly resolved
     * name.
     *
     * @param nameToFind
     *            The properly resolved name to find.
     * @return The file with the specified name. If this could not be found
     *         NULL was returned.
     */
    @Deprecated
    public FileEntry findFileByName(String nameToFind) {
        return findFile(Paths.get(nameToFind).toAbsolutePath());
    }

    /**
     * Gets the number of files.
     * @return The number of files.
     */
    public int getFileCount() {
        return files.size();
    }

    /**
     * Gets a file at a specific position.
     * @param index
     *            The index of the file to get.
     * @return The file.
     */
    public FileEntry getFile(int index) {
        return files.get(index);
    }

    /**
     * Clears the list of files. This does not clear the list of registered receivers.
     */
    public void clearFiles() {
        int size = files.size();
        files.clear();
        if (size > 0) {
            tableModel.fireTableRowsDeleted(0, size - 1);
        }
    }

    /**
     * Filters the list of files by the given masks and, if requested, by the report's message filters.
     * @param fileMask
     *            The mask for the origin column.
     * @param locationMask
     *            The mask for the name column.
     * @param filterLocal
     *            Selects how the masks are turned into patterns.
     * @param hideColumnMsgs
     *            Whether the message filters are applied as well.
     */
    public void applyFilter(String fileMask, String locationMask, boolean filterLocal,
                            boolean hideColumnMsgs) {

        List<RowFilter<FileTableModel, Object>> filters = new ArrayList<>(3);

        RowFilter<FileTableModel, Object> fileFilter = null;
        RowFilter<FileTableModel, Object> locationFilter = null;

        if(!fileMask.isEmpty()) {

            String fileMask2 = null;

            if (!filterLocal) {
                fileMask2 = fileMask;

            } else {
                    fileMask2 = strings[8] + fileMask + strings[13] + fileMask+ strings[1];
            }
            Pattern p = Pattern.compile(fileMask2, Pattern.CASE_INSENSITIVE);
            fileFilter = RowFilter.regexFilter(p.toString(), FileColumn2.originColumn.getIndex());
        }

        if(!locationMask.isEmpty()) {
            String locationMask2 = null;
            if (filterLocal) {
                locationMask2 = locationMask;
            } else {
                locationMask2 = strings[11] + locationMask + strings[17];
            }
            locationFilter = RowFilter.regexFilter(locationMask2, FileColumn2.nameColumn.getIndex());
        }

        // Add the filters that are set, plus the filter that always applies.
        if (fileFilter != null)
            filters.add(fileFilter);
        if (locationFilter != null)
            filters.add(locationFilter);
        filters.add(alwaysFilter);

        // Now combine everything and set it.
        RowFilter<FileTableModel, Object> comboFilter = RowFilter.andFilter(filters);
        this.sorter.setRowFilter(comboFilter);

        if (hideColumnMsgs) {

            List<String> activeColumns = report.messageFilters;


            // one filter for each message filter mask.
            List<RowFilter<FileTableModel, Object>> msgFilters = new ArrayList<>(activeColumns.size());

            if (!activeColumns.isEmpty()) {

                for (String s : activeColumns) {

                    RowFilter<FileTableModel, Object> f = null;

                    if (strings[47].equals(s))
                        f = new MessageRowFilter(this);
                    else f = RowFilter.regexFilter(s, FileColumn2.caseColumn.getIndex());

                    if (f != null)
                        msgFilters.add(f);
                }
            }

            // combine the message filters using OR
            RowFilter<FileTableModel, Object> msgComboFilter = RowFilter.orFilter(msgFilters);
            // and everything together with the top filters.
            List<RowFilter<FileTableModel, Object>> headAndMessages = new ArrayList<>(activeColumns.size());
            // add first head, then messages
            if (comboFilter != null)
                headAndMessages.add(comboFilter);
            if (msgComboFilter != null)
                headAndMessages.add(msgComboFilter);

            RowFilter<FileTableModel, Object> msgFilter = RowFilter.andFilter(headAndMessages);
            this.sorter.setRowFilter(msgFilter);
        }
    }

    /**
     * Refreshes the visibility information of the files within the
     * current list.
     */
    public void updateVisibility() {
        for(int i=0; i<files.size(); i++) {
            // The sorter returns -1 for rows that are filtered out.
            int humanRow = sorter.convertRowIndexToView(i);
            files.get(i).setFiltered(humanRow == -1);
        }
    }

    /**
     * Removes a given file index from the set and notifies the table model.
     */
    public void removeAt(int index) {

        if(index < files.size()) {

            files.remove(index);
            this.tableModel.fireTableRowsDeleted(index, index);
        }
    }

    /** Redraws the row of a listed file (its status may have changed). */
    public void update(FileEntry entry) {
        int index = files.indexOf(entry);
        if (index >= 0) {
            tableModel.fireTableRowsUpdated(index, index);
        }
    }

    /** Selects the row of a listed file in the table and scrolls it into sight; a filtered-out row stays unselected. */
    public void select(FileEntry entry) {
        int index = files.indexOf(entry);
        int row = index >= 0 ? table.convertRowIndexToView(index) : -1;
        if (row >= 0) {
            table.setRowSelectionInterval(row, row);
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
        }
    }

    /**
     * Removes a file object from the mapping.
     */
    public void removeFile(FileEntry entry) {
        if(files.contains(entry)) {
            removeAt(files.indexOf(entry));
        }
    }

    /**
     * Returns the number of files for each status type. If requested, NEW and OUTDATED
     * entries are marked as checked and all others as unchecked.
     */
    @Contract
    public int[] countByStatus(boolean correct) 
    {
        var result = new int[ChangeType3.values().length];

        // Go through all files and count how many files of which type are available.
        for(var entry : files) {

            // hidden entries are not counted.
            if (entry.isHidden()) {
                continue;
            }

            ChangeType3 status = entry.getStatus();

            result[status.getIndex()]++;

            if (!correct) {
                continue;
            }

            switch(statusMapping()[status.ordinal()]) {

                case 4:     // OUTDATED
                case 2:     // NEW
                    entry.setChecked(true);
                    break;
                case 1:
                case 3:
                case 5:
                case 6:
                    entry.setChecked(false);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    @NotNull
    public static List<FileEntry> loadFiles(@NotNull File fin, @Nullable Options2 config) {

        List<FileEntry> result = new ArrayList<>();
        if (!fin.exists())
            return result;

        String delimiter = strings[9];

        try (BufferedReader _textStream = new BufferedReader(new FileReader(fin))) {

            String line = "";

            while (line != null) {

                String token = line.split(delimiter)[0];

                if (token.equals(strings[39])) {

                    // message filter section; the closing line is read as the next header.
                    List<String> messageLines = new ArrayList<>();
                    while ((line = _textStream.readLine()) != null && !line.equals(strings[45])) {
                        messageLines.add(line);
                    }
                    FileListPanel.report.messageFilters = messageLines;

                } else if (token.equals(strings[16])) {

                    // file entry section
                    while ((line = _textStream.readLine()) != null && !line.equals(strings[46])) {
                        FileEntry entry = FileEntry.parse(line, config);
                        if (entry != null) {
                            result.add(entry);
                        }
                    }
                    line = _textStream.readLine();

                } else if (token.equals(strings[10])) {

                    // skip lines until the line after the closing token
                    while ((line = _textStream.readLine()) != null) {
                        if (token.equals(strings[30])) {
                            break;
                        }
                        token = line.split(delimiter)[0];
                    }

                } else {
                    line = _textStream.readLine();
                }
            }

        } catch (Exception x) {
            String s = Log.describe(x);
            Logger vx = Log.logger;
            vx.error(strings[18] + s);
        }
        return result;
    }

    /**
     * Gets the list of registered receivers for the given entry.
     * @param entry The entry for which to get al registered receivers.
     * @return The complete list of registered receivers for this file.
     */
    public List<WeakReference<Reporter3>> getListeners(FileEntry entry) {
        return listeners.get(entry);
    }

    /**
     * Adds a given reporter window to the list of receivers for a given entry.
     * @param entry The entry to which to add the receiver.
     * @param rcv The receiver to add.
     */
    public void addListener(FileEntry entry, Reporter3 rcv) {
        List<WeakReference<Reporter3>> list = listeners.get(entry);
        if(list == null) {
            list = new ArrayList<>();
            listeners.put(entry, list);
        }
        list.add(new WeakReference<>(rcv));
    }

    /**
     * Notifies all registered receivers for a given file entry.
     * @param entry The entry for which to notify them.
     */
    public void notifyListeners(FileEntry entry) {
        if(getListeners(entry) != null) {
            for(WeakReference<Reporter3> rcv : getListeners(entry)) {
                Reporter3 holder = rcv.get();
                if(holder != null) {
                    AppContext3.getInstance().getComponentFactory().refresh(holder, true);
                }
            }
        }
    }

    /**
     * Logs all files within this list.
     */
    public void logFiles() {

        System.out.println(strings[44]);

        for (var _file : files) {

            Logger v = Log.logger;

            String _name = String.valueOf(_file.getPath());
            String  _status = String.valueOf(_file.getPendingState());

            String s2 = String.valueOf(_file.getStatus());

            long s = _file.getSize();

            v.debug(_name + strings[19] + _status + strings[26] + s2 + strings[26] + s);
        }
    }

    /**
     * Adds or updates a file entry. The file is added if none is found with the same
     * characteristics. If it is found, this file is updated with the newer file. If
     * the file was not present in the model beforehand, now its status is set accordingly.
     * If the file was deleted, its status is also set accordingly.
     */
    @Nullable
    FileEntry addOrUpdateFile(@NotNull Path path, @Nullable ItemKind forceAs) {

        final FileEntry entity  = findFile(path);

        // file found that has now been deleted
        if (!path.toFile().exists()) {
            if (entity != null) {
                entity.markStatus(ChangeType3.DELETED);
            }
            return entity;
        }

        final ItemKind finalType =
            forceAs != null ? forceAs : detectType(path);

        FileEntry fe = FileEntry.create(path, finalType);

        // new file is new.
        if (entity == null) {
            fe.setStatus(ChangeType3.NEW);
            fe.setProfile(AppContext4.getInstance().getActiveOptions());
            addFile(fe);
            return fe;
        }

        // compare version information if the known entry has been processed.
        if (entity.isProcessed(false)) {

            compareVersions(fe, entity);
        } else {
            // otherwise simply set to new.
            entity.updateFrom(fe);
            entity.setStatus(ChangeType3.NEW);
        }

        return entity;
    }

    /**
     * Determines the kind of a file from its location.
     *
     * @param path The path to be analyzed
     * @return the detected type
     */
    @NotNull
    private ItemKind detectType(@Nullable Path path) {
        if (path == null) {
            return ItemKind.NULL;
        }

        if (isSubscriptionPath( path)) {
            return ItemKind.Subscriptions;
        }
        if (isAutoloadPath(path)) {
            return ItemKind.AutoloadFiles;
        } else {
            return ItemKind.NULL;
        }
    }

    private boolean isSubscriptionPath(Path _path) {
        if (_path.startsWith(SystemInfo.getInstance().getSubscriptionsDir()))  {
            Log.logger.info(strings[12], _path);
            return true;
        }
        return false;
    }

    private boolean isAutoloadPath(Path _path) {
        var _appContext = AppContext4.getInstance();
        if (_appContext == null) {
            return false;
        }

        for (Options2 _profile : _appContext.getProfiles()) {
            for (Path _root: _profile.getAutoloadSettings().getRoots()) {
                if (_path.startsWith(_root)) {
                    Log.logger.info(strings[21], _path);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares the version of a newly read file with the known entry and
     * sets the status of the known entry.
     *
     * @param actual  the newly read file.
     * @param legacy  the known entry, which is updated.
     */
    public void compareVersions(FileEntry actual, FileEntry legacy) {
        // compare time stamps of the two files.
        Date   currentDate = actual.getDate(false);
        Date   legacyDate = legacy.getDate(false);
        boolean legacyState = legacy.getPendingState() ==
            actual.getPendingState();

        int sw = currentDate.compareTo(legacyDate);

        // if the current file upto date,
        if (sw == 0 && actual.getPendingState() != null && legacyState) {
            legacy.setStatus(ChangeType3.UP_TO_DATE);
        }
        // if outdated, take over the information of the new file.
        else
            if (sw > 0 || actual.getPendingState() != null && !legacyState) {
                legacy.updateFrom(actual);
                legacy.setStatus(ChangeType3.OUTDATED);
            } else {
                legacy.setStatus(ChangeType3.UP_TO_DATE);
            }
    }

    /**
     * Scans the subscriptions directory and adds or updates the entries found there.
     */
    void scanSubscriptions() {

        // check existence of the container directory
        Path pOutFolder = SystemInfo.getInstance().getSubscriptionsDir();
        if (pOutFolder == null || !pOutFolder.toFile().exists()) {
            return;
        }

        String suffix = SystemInfo.FILE_TYPE.getExtension();

        var _logger = new LoggingGlobFileCollector(strings[7] + suffix);

        try {
            Files.walkFileTree( pOutFolder, _logger);

        } catch (IOException e) {
            Logger v = Log.logger;
            String s = Log.describe(e);
            v.error(s);
        }
        for (String txt : _logger.pathNames) {

            Path _path = Paths.get(txt);

            addOrUpdateFile(_path, ItemKind.Subscriptions);
        }
    }

    public FileEntry findFileByModel(@Nullable Document3 _model) {
        if (_model == null)
            return null;
        for(FileEntry e : files) {
            if(e.getDocument(true) == _model)
                return e;
        }
        return null;
    }

    /**
     * Returns the files of the given profile, optionally only checked or not yet processed ones.
     */
    @NotNull
    public List<FileEntry> filterFiles(@Nullable Options2 containerType, boolean includingNew, boolean onlyChecked) {
        List<FileEntry> result = new ArrayList<>();
        for(FileEntry f : files) {
            // avoid files marked as not processable
            if (f.isExcluded()) {
                continue;
            }

            // skip files of other profiles
            if (f.getProfile() != containerType) {
                continue;
            }

            // only checked files if requested
            if (onlyChecked && !f.isChecked()) {
                continue;
            }

            if (includingNew && f.isProcessed(true)) {
                continue;
            }

            result.add(f);
        }
        return result;
    }

    /**
     * Applies a given program action to the document.
     *
     * @return whether the action was applied
     */
    public boolean applyAction(FileEntry e, FileAction action) {
        if (!canApply(e, action)) {
            return false;
        }

        boolean reloadItemList = false;

        switch (actionMapping()[action.ordinal()]) {

            case 2:     // SUBSCRIBE
            case 3: {   // UPDATE
                e.setChecked(true);
                e.setIgnored(false);

                if (!e.isTracked()) {
                    e.setStatus(ChangeType3.NEW);
                }

                updateStatus(e, ChangeType3.NEW);
                reloadItemList = true;
                break;
            }
            case 4: {   // IGNORE
                e.setIgnored(true);
                e.setChecked(false);
                ItemValidationHelper.deleteItemGroup(e, e.getPath(), true);
                reloadItemList = true;
                break;
            }
            default:
                break;
        }
        return reloadItemList;
    }

    public static boolean canApply(FileEntry filename, FileAction action) {

        var _model = filename.getModel();
        if (_model == null) {
            return false;
        }

        // autoload files can only be ignored once they are deleted.
        if (
            _model.getKind() == ItemKind.AutoloadFiles
            &&
            action == FileAction.IGNORE
            &&
            filename.getStatus() != ChangeType3.DELETED) {
            return false;
        }
        return true;
    }

    public CompletableFuture<Boolean> updateStatus(FileEntry e, ChangeType3 state) {

        boolean clearLog = false;
        boolean needsUpdate = false;
        boolean removeEntry = false;

        switch (statusMapping()[state.ordinal()]) {

            case 2:     // NEW
            case 4:     // OUTDATED
                clearLog = true;
                needsUpdate = true;
                break;

            case 5:     // DELETED
                clearLog = true;
                removeEntry = true;
                break;

            default:
                Log.logger.debug( strings[42] + state);
                break;
        }

        if (e.isExcluded()) {
            clearLog = true;
        }

        if (clearLog) {
            ItemValidationHelper.deleteItemGroup(e, e.getPath(), true);
        }

        if (removeEntry) {

            removeFile(e);
            return CompletableFuture.completedFuture(true);

        } else if (needsUpdate) {
            e.refresh();

            Date d = e.getDate(false);
            if (d != null && !CollectionUtil.isEqual(d, new Date(0L))) {
                return ItemValidationHelper.exportItems(ItemValidationHelper.findItemFor(e), e, app);
            }
            Log.logger.warn(strings[20], e.getPath());
            return CompletableFuture.completedFuture(false);

        }
        return CompletableFuture.completedFuture(false);
    }

    /**
     * Updates the file entry associated with this model.
     */
    public void updateFromModel(@Nullable final Document3 mdl, @NotNull final ModelListener2 closer) {

        final FileEntry e = findFileByModel(mdl);
        if (e == null) {
            return;
        }

        e.applyStatus(ChangeType3.OUTDATED);

        if (!"".equals(mdl.getName())) {
            mdl.register(closer, true);
        }
        mdl.setProperty((PropertyKey) ActionKind.SHARE, (Object) null);
    }

    public void forEachFile(@NotNull Consumer<FileEntry> op) {

        for (FileEntry fe : files) {
            op.accept(fe);
        }
    }

    private static volatile int[] statusOrder;

    static int[] statusMapping() {
        int[] m = statusOrder;
        if (m == null) {
            m = new int[ChangeType3.values().length];
            try {
                m[ChangeType3.DELETED.ordinal()] = 5;
            } catch (NoSuchFieldError ex) {
            }

            try {
                m[ChangeType3.ERROR.ordinal()] = 6;
            } catch (NoSuchFieldError ex) {
            }

            try {
                m[ChangeType3.NEW.ordinal()] = 2;
            } catch (NoSuchFieldError ex) {
            }

            try {
                m[ChangeType3.OUTDATED.ordinal()] = 4;
            } catch (NoSuchFieldError ex) {
            }

            try {
                m[ChangeType3.UNDEFINED.ordinal()] = 1;
            } catch (NoSuchFieldError ex) {
            }

            try {
                m[ChangeType3.UP_TO_DATE.ordinal()] = 3;
            } catch (NoSuchFieldError ex) {
            }

            statusOrder = m;
        }
        return m;
    }

    private static volatile int[] actionOrder;

    static int[] actionMapping() {
        int[] m = actionOrder;
        if (m == null) {
            m = new int[FileAction.values().length];
            try {
                m[FileAction.IGNORE.ordinal()] = 4;
            } catch (NoSuchFieldError ex) {
            }

            try {
                m[FileAction.SUBSCRIBE.ordinal()] = 2;
            } catch (NoSuchFieldError ex) {
            }

            try {
                m[FileAction.UNKNOWN.ordinal()] = 1;
            } catch (NoSuchFieldError ex) {
            }

            try {
                m[FileAction.UPDATE.ordinal()] = 3;
            } catch (NoSuchFieldError ex) {
            }

            actionOrder = m;
        }
        return m;
    }

    private static String decodeChunk(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int position = 0;
        do {
            int mask;
            switch (position % 7) {
                case 0: mask = 25; break;
                case 1: mask = 56; break;
                case 2: mask = 112; break;
                case 3: mask = 108; break;
                case 4: mask = 117; break;
                case 5: mask = 97; break;
                default: mask = 66; break;
            }
            chars[position] ^= (key ^ mask);
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

    public static void setStrings(final String[] strings) {
        FileListPanel.stringTable = strings;
    }

    public static String[] getStrings() {
        return stringTable;
    }

}
