/*
 * Builds the application's single main window and holds the state it shares with other code. The
 * constructor claims a class-wide instance slot and creates a ChoiceSource session from the App
 * configuration. It registers that session and the frame with AppContext4, then builds one
 * filterable tree table for each session model and places each in its own tab. Tab positions are
 * recorded in tabIndexes so buildQueryString can tell which tab is selected. A toolbar of
 * feature-gated action buttons and a PlaybackClock driven at the frame interval are attached
 * before the content pane is set. Later, loadFile reads a project file into the session, and
 * onStart and onStop move the main panel's view start to the session clock.
 */
package unnamed;

import annotations.NotNull;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * Only one instance can be built in a running program: the constructor throws once the static slot
 * is filled, and getInstance returns that frame. The frame registers itself with AppContext4 and
 * as a node visitor of its own session, so the DialogEvent and AttributeEvent callbacks below act
 * on this frame's session and panels.
 */
public class AppContext2 extends JFrame implements NodeVisitor, ProjectListener {
    public static final boolean ENABLED = true;
    public static final String baseDir;
    /**
     * Set to 30 by the static initializer and used as the vertical unit increment of the main and
     * timeline scroll panes, and again on each onStart and onStop. It is not final, so a new value
     * takes effect only at those points.
     */
    public static int scrollSpeed;
    /**
     * Built in the static initializer as FileNameExtensionFilter(description, extensions...), with
     * description and extensions taken from the string table. documentFilter is given two
     * extensions; every other filter is given one.
     */
    public static final FileFilter archiveFilter;
    public static final FileFilter documentFilter;
    public static final FileFilter dataFilter;
    public static final FileFilter audioFilter;
    public static final FileFilter videoFilter;
    public static final FileFilter textFilter;
    /**
     * Tags for the first filter panel when the main configuration has no value under its key;
     * every other filter panel falls back to fallbackTags instead.
     */
    protected static final String[] defaultTags;
    protected static final String[] fallbackTags;
    /**
     * Created in the constructor only after all the tree tables exist; loadFile checks it for null
     * before reading.
     */
    ModelDefaults mainPanel;
    private App config;
    ChoiceSource session;
    JRadioButton alwaysOnTopButton;
    /**
     * Read by lookupLastToken and lookupValue. It holds whatever map the constructor was given, so
     * it may be null, and both helpers then take their early return.
     */
    private Settings3 lookup;
    private JScrollPane scrollPane;
    /**
     * Holds the result of the last session.load made by loadFile; false until a file has been
     * loaded.
     */
    boolean opened;
    private JTabbedPane tabbedPane;
    /**
     * Maps a tab key to that tab's position in tabbedPane. The constructor advances the position
     * counter only when a tab is actually added, so every stored value matches a JTabbedPane
     * index.
     */
    private HashMap<String, Integer> tabIndexes;
    private TreeTablePanel statsTable;
    private ReferenceTree logTable;
    private ColumnTreeTable eventTable;
    private ContextTreeTable alertTable;
    private ScheduleTreeTable reportTable;
    TimelineCanvas listView;
    PlaybackClock dashboard;
    /**
     * Assigned for the timeline table and then again for the media table, so after construction it
     * refers to the media table's model.
     */
    private FilteredTreeTableModel treeModel;
    private ObjectTreeTable auditTable;
    private ElementTree historyTable;
    private ReferenceTreeTable debugTable;
    JButton toggleButton;
    /**
     * Nanoseconds between clock frames, derived by setFrameRate. The constructor converts it to
     * milliseconds for the PlaybackClock delay.
     */
    private long frameIntervalNanos;
    /**
     * Guarded by the class lock in the constructor; set before the frame's panels are built.
     */
    private static AppContext2 instance;
    private final ExportHandler exportHandler = new GroupExportHandler();
    /**
     * 206 slots filled once by the static initializer. Every label, settings key, icon path and
     * layout constraint in the class is read from it by index.
     */
    private static final String[] strings;

    public ModelDefaults getMainPanel() {
        return this.mainPanel;
    }

    /**
     * getActionHandler returns the same object.
     */
    public App getConfig() {
        return this.config;
    }

    /** The application context the window's frames register with while they have the focus (WindowFocusHandler2). */
    public App getActionHandler() {
        return this.config;
    }

    /** Writes an item group to a file (the "export" entry of the group's menu, {@link ItemGroup2#createMenuItems}). */
    public ExportHandler getExportHandler() {
        return this.exportHandler;
    }

    public ChoiceSource getSession() {
        return this.session;
    }

    public JScrollPane getScrollPane() {
        return this.scrollPane;
    }

    public HashMap<String, Integer> getTabIndexes() {
        return this.tabIndexes;
    }

    public TreeTablePanel getStatsTable() {
        return this.statsTable;
    }

    public ReferenceTree getLogTable() {
        return this.logTable;
    }

    public ContextTreeTable getAlertTable() {
        return this.alertTable;
    }

    public ScheduleTreeTable getReportTable() {
        return this.reportTable;
    }

    public TimelineCanvas getListView() {
        return this.listView;
    }

    public PlaybackClock getDashboard() {
        return this.dashboard;
    }

    public ElementTree getHistoryTable() {
        return this.historyTable;
    }

    public ReferenceTreeTable getDebugTable() {
        return this.debugTable;
    }

    public JTabbedPane getTabbedPane() {
        return this.tabbedPane;
    }

    public boolean isOpened() {
        return this.opened;
    }

    /**
     * The requested rate goes through CollectionUtil.clamp with bounds 0.1 and 60 before it is
     * inverted. Example: 30 gives 1e9 × (1/30), about 33,333,333 ns, which the constructor turns
     * into a 33 ms clock delay.
     */
    private void setFrameRate(float frameRate) {
        float clamped = CollectionUtil.clamp(frameRate, 0.1f, 60.0f);
        this.frameIntervalNanos = (long)(1.0E9f * (1.0f / clamped));
    }

    /**
     * Returns the last part of a settings value after it is split on the separator held in
     * strings[5]. Example: a value made of three separated parts yields the third part.
     */
    public String lookupLastToken(String key) {
        if (this.lookup == null) {
            return "";
        }
        // The value is cast to String, so the stored entry for the key must be a String.
        Object value = this.lookup.get(key);
        String cleaned = ((String) value).replace("", "");
        String[] parts = cleaned.split(strings[5]);
        // Only the final element is kept; split drops trailing empty parts before this index is
        // taken.
        return parts[parts.length - 1];
    }

    /**
     * Returns a settings value with its last part removed: the parts, split on the separator held
     * in strings[144], are joined back from the first up to the next-to-last. Example: four parts
     * p0..p3 give p0, p1 and p2 joined; a value with a single part returns that part unchanged.
     */
    public String lookupValue(String key) {
        String result = "";
        if (this.lookup == null) {
            return "";
        }
        Object value = this.lookup.get(key);
        String cleaned = (String) value;
        String strippedValue = cleaned.replace("", "");
        String[] parts = strippedValue.split(strings[144]);
        // parts[0] starts the result even when only one part exists, so the loop below runs zero
        // times in that case.
        result = parts[0];
        int i = 1;
        // The bound excludes the last index, which is how the final part is dropped.
        while (i < parts.length - 1) {
            result = result + "" + parts[i];
            ++i;
        }
        return result + "";
    }

    /**
     * Null until the constructor claims the slot. The slot is claimed before the window is
     * assembled, so a call made during construction already returns this frame.
     */
    public static AppContext2 getInstance() {
        return instance;
    }

    static {
        // Decodes the packed string table: two blobs of length-prefixed chunks, each XOR-masked.
        String[] table = new String[206];
        // count is the next free table slot. position points at the length character that comes
        // before each chunk, which is why it starts at -1 and is advanced before the substring is
        // taken.
        int count = 0;
        String string = "";
        int stringLength = "".length();
        // Length of the first chunk of the first blob; each later length is read from the
        // character that follows the previous chunk.
        char chunkLength = 'J';
        int position = -1;
        // XOR key for the first blob; the second blob switches to 70.
        int key = 57;
        boolean lastBlob = false;
        while (!string.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            char[] chars = string.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with period 7 over positions within a chunk and restarts at
                // index 0 for every chunk. It is combined with the blob key, so positions 0 and 7
                // of a chunk get the same mask.
                switch (index % 7) {
                    case 0:
                        mask = 84;
                        break;
                    case 1:
                        mask = 32;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    case 4:
                        mask = 60;
                        break;
                    case 5:
                        mask = 121;
                        break;
                    default:
                        mask = 65;
                        break;
                }
                // XOR with the same value is its own inverse, so applying key ^ mask a second time
                // would give back the stored character.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal entries share one String instance.
            table[count++] = new String(chars).intern();
            position += chunkLength;
            // More data remains in this blob, so the character at position gives the length of the
            // next chunk.
            if (position < stringLength) {
                chunkLength = string.charAt(position);
                continue;
            }
            // The second blob has been consumed, which ends the table.
            if (lastBlob) {
                break;
            }
            // Switches to the second blob, which starts with a chunk length of 16 and key 70.
            // lastBlob makes the next blob end stop the loop.
            string = "";
            stringLength = "".length();
            chunkLength = '\u0010';
            position = -1;
            key = 70;
            lastBlob = true;
        }
        strings = table;
        // baseDir and the two tag arrays are read straight from the table, so they hold whatever
        // slot 164, 10, 201 and 182 contain.
        baseDir = AppContext2.strings[164];
        AppContext2.scrollSpeed = 30;
        archiveFilter = AppContext2.strings[19] == null ? null : new FileNameExtensionFilter(AppContext2.strings[168], AppContext2.strings[19]); // the table is empty: the filter stays unset
        documentFilter = AppContext2.strings[18] == null ? null : new FileNameExtensionFilter(AppContext2.strings[37], AppContext2.strings[18], AppContext2.strings[54]); // the table is empty: the filter stays unset
        dataFilter = AppContext2.strings[148] == null ? null : new FileNameExtensionFilter(AppContext2.strings[188], AppContext2.strings[148]); // the table is empty: the filter stays unset
        audioFilter = AppContext2.strings[113] == null ? null : new FileNameExtensionFilter(AppContext2.strings[183], AppContext2.strings[113]); // the table is empty: the filter stays unset
        videoFilter = AppContext2.strings[58] == null ? null : new FileNameExtensionFilter(AppContext2.strings[160], AppContext2.strings[58]); // the table is empty: the filter stays unset
        textFilter = AppContext2.strings[18] == null ? null : new FileNameExtensionFilter(AppContext2.strings[180], AppContext2.strings[18]); // the table is empty: the filter stays unset
        defaultTags = new String[]{AppContext2.strings[10], AppContext2.strings[201]};
        fallbackTags = new String[]{AppContext2.strings[182]};
    }

    /**
     * Builds the whole window in one pass. Each tab's table is created, wired and wrapped before
     * the tabs are ordered, and the toolbar and clock come last because they read the main panel,
     * the list view and the session. A second call throws before any wiring happens.
     */
    public AppContext2(App c, Settings3 lookup) {
        // Field defaults first. frameIntervalNanos starts at 16,666,667 ns (one 60th of a second)
        // and is replaced by setFrameRate(30) further down.
        this.mainPanel = null;
        this.config = null;
        this.session = null;
        this.alwaysOnTopButton = null;
        this.lookup = new Settings3();
        this.opened = false;
        this.tabIndexes = new HashMap<String, Integer>();
        this.listView = null;
        this.frameIntervalNanos = 16666667L;
        // The class lock makes the check and the assignment one step, so two frames built at the
        // same time cannot both claim the slot.
        synchronized (AppContext2.class) {
            if (instance != null) {
                throw new IllegalStateException(strings[31]);
            }
            instance = this;
        }
        // Replaces the placeholder Settings3 created above with the caller's map, which may be
        // null.
        this.lookup = lookup;
        this.config = c;
        // The session is built from the configuration, registered with it, and added to
        // AppContext4's listeners together with this frame. All of this happens before any table
        // is built from the session's models.
        this.session = new ChoiceSource(this.config);
        this.config.register(this.session);
        AppContext4.getInstance().addListener(this.session);
        AppContext4.getInstance().addListener(this);
        this.session.register((NodeVisitor)this);
        // The frame is 1000×1000 from here on, so every later getWidth() in this constructor
        // returns 1000 for the preferred sizes.
        this.setBounds(0, 0, 1000, 1000);
        this.setTitle(strings[124]);
        URL iconURL = ResourceLocator.toUrl(strings[39]);
        Image image = Toolkit.getDefaultToolkit().getImage(iconURL);
        this.setIconImage(image);
        // 2 is WindowConstants.DISPOSE_ON_CLOSE: closing releases the frame without exiting the
        // program.
        this.setDefaultCloseOperation(2);
        // Gives a frame interval of about 33,333,333 ns, which becomes the 33 ms PlaybackClock
        // delay below.
        this.setFrameRate(30.0f);
        // First table: the roster tree. It is read with the first settings group: column strings,
        // active flag, width, a map and counts parsed from the column strings, a list and a map.
        Roster roster = this.session.getRoster();
        SceneNode root = roster.toTree();
        String[] tempStrings = AppSettings.getFirstArray();
        boolean isRightActive = AppSettings.isFirstActive();
        int tempWidth = AppSettings.getFirstSize();
        AppSettings.getFirstName();
        Settings3 tempMap = ConfigParser.parseMap(tempStrings);
        Settings3 tempCounts = ConfigParser.parseCounts(tempStrings);
        ArrayList tempList = AppSettings.getFirstList();
        Settings3 left = AppSettings.getFirstMap();
        // Each table gets its own FilteredTreeTableModel over its root and column strings, with a
        // fresh TreeChangeListener attached.
        FilteredTreeTableModel tableModel2 = new FilteredTreeTableModel(root, tempStrings);
        tableModel2.addTreeModelListener(new TreeChangeListener());
        PropertyTable outlineTable = new PropertyTable(roster, tableModel2, tempStrings, AppSettings.mainConfig, isRightActive, tempWidth, tempMap, tempCounts, tempList, left);
        // -1 means the table reports no such column; otherwise that column gets a CellRenderer
        // bound to this table.
        int temp2Count = outlineTable.getMatchIndex();
        if (temp2Count != -1) {
            CellRenderer renderer = new CellRenderer(outlineTable);
            // If the column cannot be reached, the failure is only logged at debug level and the
            // column keeps its default renderer; construction continues.
            try {
                outlineTable.getColumnModel().getColumn(temp2Count).setCellRenderer(renderer);
            }
            catch (Exception e) {
                Log.logger.debug(Log.format(e));
            }
        }
        // This table and the next two are registered with the session itself. The later tables are
        // instead added as listeners of their own model.
        this.session.register(outlineTable);
        // The expanded and collapsed icon paths come from the App preferences; this table uses its
        // own pair of keys, while all later tables share slots 17 and 52. Each icon is passed with
        // size 20 to FeatureFlags2.scaledIcon.
        outlineTable.setExpandedIcon(FeatureFlags2.scaledIcon(ResourceLocator.toUrl((String)this.config.getPreferences().get(strings[140])), 20));
        outlineTable.setCollapsedIcon(FeatureFlags2.scaledIcon(ResourceLocator.toUrl((String)this.config.getPreferences().get(strings[112])), 20));
        outlineTable.setAutoCreateRowSorter(true);
        // Tags default to defaultTags and are replaced only when the main configuration has a
        // value under this table's key.
        String[] filterTags = defaultTags;
        String tagsValue = (String)AppSettings.mainConfig.get(strings[119]);
        if (tagsValue != null) {
            filterTags = tagsValue.split("");
        }
        FilterPanel tagsFilter = new FilterPanel(this.config, filterTags);
        tagsFilter.addListener(outlineTable);
        // The filter panel and the scrolled table are placed by BorderLayout constraints taken
        // from the string table.
        JPanel aTab = new JPanel(new BorderLayout());
        aTab.add(tagsFilter, strings[146]);
        aTab.add(new JScrollPane(outlineTable), strings[75]);
        // Second table: the session's interval group, read with the second settings group.
        IntervalGroup timeline = this.session.getIntervalGroup();
        SceneNode timelineRoot = timeline.toElement();
        String[] intervalStrings = AppSettings.getSecondArray();
        boolean isCenterActive = AppSettings.isSecondActive();
        int intervalWidth = AppSettings.getSecondSize();
        AppSettings.getSecondName();
        Settings3 intervalMap2 = ConfigParser.parseMap(intervalStrings);
        Settings3 intervalCounts = ConfigParser.parseCounts(intervalStrings);
        AppSettings.getSecondList();
        AppSettings.getFirstMap();
        // Stored in the treeModel field, which the media table below overwrites.
        this.treeModel = new FilteredTreeTableModel(timelineRoot, intervalStrings);
        this.treeModel.addTreeModelListener(new TreeChangeListener());
        this.eventTable = new ColumnTreeTable(timeline, this.treeModel, intervalStrings, AppSettings.mainConfig, isCenterActive, intervalWidth, intervalMap2, intervalCounts, null, null);
        int timelineIndex = this.eventTable.getSelectedIndex();
        if (timelineIndex != -1) {
            CellRenderer renderer = new CellRenderer(this.eventTable);
            try {
                this.eventTable.getColumnModel().getColumn(timelineIndex).setCellRenderer(renderer);
            }
            catch (Exception e) {
                Log.logger.debug(Log.format(e));
            }
        }
        this.session.register(this.eventTable);
        this.eventTable.setExpandedIcon(FeatureFlags2.scaledIcon(ResourceLocator.toUrl((String)this.config.getPreferences().get(strings[17])), 20));
        this.eventTable.setCollapsedIcon(FeatureFlags2.scaledIcon(ResourceLocator.toUrl((String)this.config.getPreferences().get(strings[52])), 20));
        this.eventTable.setAutoCreateRowSorter(true);
        // This and every later table start from fallbackTags rather than defaultTags.
        String[] timelineTags = fallbackTags;
        String timelineTagsValue = (String)AppSettings.mainConfig.get(strings[184]);
        if (timelineTagsValue != null) {
            timelineTags = timelineTagsValue.split("");
        }
        FilterPanel timelineFilter = new FilterPanel(this.config, timelineTags);
        timelineFilter.addListener(this.eventTable);
        JPanel timelineTab = new JPanel(new BorderLayout());
        timelineTab.add(timelineFilter, strings[192]);
        timelineTab.add(new JScrollPane(this.eventTable), strings[138]);
        // Third table: the session's source tree, read with the third settings group.
        SourceTree mediaTree = this.session.getSourceTree();
        SceneNode mediaRoot = mediaTree.createRoot();
        String[] mediaStrings = AppSettings.getThirdArray();
        boolean isMediaActive = AppSettings.isThirdActive();
        int mediaWidth = AppSettings.getThirdSize();
        AppSettings.getThirdName();
        Settings3 mediaMap2 = ConfigParser.parseMap(mediaStrings);
        Settings3 mediaCounts = ConfigParser.parseCounts(mediaStrings);
        AppSettings.getSecondList();
        AppSettings.getFirstMap();
        this.treeModel = new FilteredTreeTableModel(mediaRoot, mediaStrings);
        this.treeModel.addTreeModelListener(new TreeChangeListener());
        this.logTable = new ReferenceTree(mediaTree, this.treeModel, mediaStrings, AppSettings.mainConfig, isMediaActive, mediaWidth, mediaMap2, mediaCounts, null, null);
        int mediaIndex = this.logTable.getMatchIndex();
        if (mediaIndex != -1) {
            CellRenderer renderer = new CellRenderer(this.logTable);
            try {
                this.logTable.getColumnModel().getColumn(mediaIndex).setCellRenderer(renderer);
            }
            catch (Exception e) {
                Log.logger.debug(Log.format(e));
            }
        }
        this.session.register(this.logTable);
        this.logTable.setExpandedIcon(FeatureFlags2.scaledIcon(ResourceLocator.toUrl((String)this.config.getPreferences().get(strings[17])), 20));
        this.logTable.setCollapsedIcon(FeatureFlags2.scaledIcon(ResourceLocator.toUrl((String)this.config.getPreferences().get(strings[52])), 20));
        this.logTable.setAutoCreateRowSorter(true);
        String[] mediaTags = fallbackTags;
        String mediaTagsValue = (String)AppSettings.mainConfig.get(strings[118]);
        if (mediaTagsValue != null) {
            mediaTags = mediaTagsValue.split("");
        }
        FilterPanel mediaFilter = new FilterPanel(this.config, mediaTags);
        mediaFilter.addListener(this.logTable);
        JPanel mediaTab = new JPanel(new BorderLayout());
        mediaTab.add(mediaFilter, strings[192]);
        mediaTab.add(new JScrollPane(this.logTable), strings[138]);
        // Fourth table: the node model is registered with the session and the table then listens
        // to the model.
        NodeTreeModel statsModel = this.session.getNodeModel();
        this.session.register(statsModel);
        SceneNode statsRoot = statsModel.getView();
        String[] statsStrings = AppSettings.getFourthArray();
        boolean isStatsActive = AppSettings.isFourthActive();
        int statsWidth = AppSettings.getFourthSize();
        AppSettings.getFourthName();
        Settings3 statsMap = ConfigParser.parseMap(statsStrings);
        Settings3 statsCounts = ConfigParser.parseCounts(statsStrings);
        ArrayList statsList = AppSettings.getFourthList();
        AppSettings.getFirstMap();
        FilteredTreeTableModel tableModel3 = new FilteredTreeTableModel(statsRoot, statsStrings);
        tableModel3.addTreeModelListener(new TreeChangeListener());
        // The list from the fourth settings group is passed along; the last argument is null.
        this.statsTable = new TreeTablePanel(statsModel, tableModel3, statsStrings, AppSettings.mainConfig, isStatsActive, statsWidth, statsMap, statsCounts, statsList, null);
        int statsIndex = this.statsTable.getSelectedIndex();
        if (statsIndex != -1) {
            CellRenderer renderer = new CellRenderer(this.statsTable);
            try {
                this.statsTable.getColumnModel().getColumn(statsIndex).setCellRenderer(renderer);
            }
            catch (Exception e) {
                Log.logger.debug(Log.format(e));
            }
        }
        statsModel.addListener(this.statsTable);
        this.statsTable.setExpandedIcon(FeatureFlags2.scaledIcon(ResourceLocator.toUrl((String)this.config.getPreferences().get(strings[17])), 20));
        this.statsTable.setCollapsedIcon(FeatureFlags2.scaledIcon(ResourceLocator.toUrl((String)this.config.getPreferences().get(strings[52])), 20));
        this.statsTable.setAutoCreateRowSorter(true);
        String[] statsTags = fallbackTags;
        String statsTagsValue = (String)AppSettings.mainConfig.get(strings[165]);
        if (statsTagsValue != null) {
            statsTags = statsTagsValue.split("");
        }
        FilterPanel statsFilter = new FilterPanel(this.config, statsTags);
        statsFilter.addListener(this.statsTable);
        JPanel statsTab = new JPanel(new BorderLayout());
        statsTab.add(statsFilter, strings[192]);
        statsTab.add(new JScrollPane(this.statsTable), strings[138]);
        // Fifth table: the view model is registered with the session. This table is the only one
        // besides the first to receive both a list and a map from its settings group.
        TreeModel2 viewModel = this.session.getTreeModel2();
        this.session.register(viewModel);
        SceneNode viewRoot = viewModel.createView();
        String[] viewStrings = AppSettings.getFifthArray();
        boolean isViewActive = AppSettings.isFifthActive();
        int viewWidth = AppSettings.getFifthSize();
        AppSettings.getFifthName();
        Settings3 viewMap = ConfigParser.parseMap(viewStrings);
        Settings3 viewCounts = ConfigParser.parseCounts(viewStrings);
        ArrayList viewList = AppSettings.getFifthList();
        Settings3 viewMap2 = AppSettings.getFifthMap();
        FilteredTreeTableModel tableModel4 = new FilteredTreeTableModel(viewRoot, viewStrings);
        tableModel4.addTreeModelListener(new TreeChangeListener());
        this.alertTable = new ContextTreeTable(viewModel, tableModel4, viewStrings, AppSettings.mainConfig, isViewActive, viewWidth, viewMap, viewCounts, viewList, viewMap2);
        int viewIndex = this.alertTable.getMatchIndex();
        if (viewIndex != -1) {
            CellRenderer renderer = new CellRenderer(this.alertTable);
            try {
                this.alertTable.getColumnModel().getColumn(viewIndex).setCellRenderer(renderer);
            }
            catch (Exception e) {
                Log.logger.debug(Log.format(e));
            }
        }
        viewModel.addListener(this.alertTable);
        this.alertTable.setExpandedIcon(FeatureFlags2.scaledIcon(ResourceLocator.toUrl((String)this.config.getPreferences().get(strings[17])), 20));
        this.alertTable.setCollapsedIcon(FeatureFlags2.scaledIcon(ResourceLocator.toUrl((String)this.config.getPreferences().get(strings[52])), 20));
        this.alertTable.setAutoCreateRowSorter(true);
        String[] viewTags = fallbackTags;
        String viewTagsValue = (String)AppSettings.mainConfig.get(strings[68]);
        if (viewTagsValue != null) {
            viewTags = viewTagsValue.split("");
        }
        FilterPanel viewFilter = new FilterPanel(this.config, viewTags);
        viewFilter.addListener(this.alertTable);
        JPanel viewTab = new JPanel(new BorderLayout());
        viewTab.add(viewFilter, strings[192]);
        viewTab.add(new JScrollPane(this.alertTable), strings[138]);
        // Sixth table: the task model is registered with the session, and the table listens to it
        // through addTaskListener.
        TaskTreeModel historyModel = this.session.getTaskModel();
        this.session.register(historyModel);
        SceneNode historyRoot = historyModel.buildDocument();
        String[] widthStrings = AppSettings.getSixthArray();
        boolean isHistoryActive = AppSettings.isSixthActive();
        int historyWidth = AppSettings.getSixthSize();
        AppSettings.getSixthName();
        Settings3 historyMap = ConfigParser.parseMap(widthStrings);
        Settings3 historyCounts = ConfigParser.parseCounts(widthStrings);
        ArrayList widthList = AppSettings.getSixthList();
        AppSettings.getFirstMap();
        FilteredTreeTableModel tableModel5 = new FilteredTreeTableModel(historyRoot, widthStrings);
        tableModel5.addTreeModelListener(new TreeChangeListener());
        this.reportTable = new ScheduleTreeTable(historyModel, tableModel5, widthStrings, AppSettings.mainConfig, isHistoryActive, historyWidth, historyMap, historyCounts, widthList, null);
        int historyIndex = this.reportTable.getMatchIndex();
        if (historyIndex != -1) {
            CellRenderer renderer = new CellRenderer(this.reportTable);
            try {
                this.reportTable.getColumnModel().getColumn(historyIndex).setCellRenderer(renderer);
            }
            catch (Exception e) {
                Log.logger.debug(Log.format(e));
            }
        }
        historyModel.addTaskListener(this.reportTable);
        this.reportTable.setExpandedIcon(FeatureFlags2.scaledIcon(ResourceLocator.toUrl((String)this.config.getPreferences().get(strings[17])), 20));
        this.reportTable.setCollapsedIcon(FeatureFlags2.scaledIcon(ResourceLocator.toUrl((String)this.config.getPreferences().get(strings[52])), 20));
        this.reportTable.setAutoCreateRowSorter(true);
        String[] widthTags = fallbackTags;
        String widthTagsValue = (String)AppSettings.mainConfig.get(strings[16]);
        if (widthTagsValue != null) {
            widthTags = widthTagsValue.split("");
        }
        FilterPanel widthFilter = new FilterPanel(this.config, widthTags);
        widthFilter.addListener(this.reportTable);
        JPanel widthTab = new JPanel(new BorderLayout());
        widthTab.add(widthFilter, strings[192]);
        widthTab.add(new JScrollPane(this.reportTable), strings[138]);
        // Seventh table: the item model is registered with the session, and the table listens to
        // it.
        ItemTreeModel itemModel = this.session.getItemModel();
        this.session.register(itemModel);
        SceneNode itemRoot = itemModel.getSnapshot();
        String[] auditStrings = AppSettings.getSeventhArray();
        boolean isAuditActive = AppSettings.isSeventhActive();
        int auditWidth = AppSettings.getSeventhSize();
        AppSettings.getSeventhName();
        Settings3 auditMap = ConfigParser.parseMap(auditStrings);
        Settings3 auditCounts = ConfigParser.parseCounts(auditStrings);
        ArrayList auditList = AppSettings.getSeventhList();
        AppSettings.getFirstMap();
        FilteredTreeTableModel tableModel6 = new FilteredTreeTableModel(itemRoot, auditStrings);
        tableModel6.addTreeModelListener(new TreeChangeListener());
        this.auditTable = new ObjectTreeTable(itemModel, tableModel6, auditStrings, AppSettings.mainConfig, isAuditActive, auditWidth, auditMap, auditCounts, auditList, null);
        int auditIndex = this.auditTable.getSelectedIndex();
        if (auditIndex != -1) {
            CellRenderer renderer = new CellRenderer(this.auditTable);
            try {
                this.auditTable.getColumnModel().getColumn(auditIndex).setCellRenderer(renderer);
            }
            catch (Exception e) {
                Log.logger.debug(Log.format(e));
            }
        }
        itemModel.addListener(this.auditTable);
        this.auditTable.setExpandedIcon(FeatureFlags2.scaledIcon(ResourceLocator.toUrl((String)this.config.getPreferences().get(strings[17])), 20));
        this.auditTable.setCollapsedIcon(FeatureFlags2.scaledIcon(ResourceLocator.toUrl((String)this.config.getPreferences().get(strings[52])), 20));
        this.auditTable.setAutoCreateRowSorter(true);
        String[] auditTags = fallbackTags;
        String auditTagsValue = (String)AppSettings.mainConfig.get(strings[169]);
        if (auditTagsValue != null) {
            auditTags = auditTagsValue.split("");
        }
        FilterPanel auditFilter = new FilterPanel(this.config, auditTags);
        auditFilter.addListener(this.auditTable);
        JPanel auditTab = new JPanel(new BorderLayout());
        auditTab.add(auditFilter, strings[192]);
        auditTab.add(new JScrollPane(this.auditTable), strings[138]);
        // Eighth table: the node tree is registered with the session and built from the eighth
        // settings group.
        NodeTree2 nodeTable = this.session.getNodeTree();
        this.session.register(nodeTable);
        SceneNode nodeRoot = nodeTable.createRoot();
        String[] nodeStrings = AppSettings.getEighthArray();
        AppSettings.isEighthActive();
        int nodeWidth = AppSettings.getEighthSize();
        AppSettings.getEighthName();
        Settings3 nodeMap = ConfigParser.parseMap(nodeStrings);
        Settings3 nodeCounts = ConfigParser.parseCounts(nodeStrings);
        ArrayList nodeList = AppSettings.getEighthList();
        Settings3 nodeMap2 = AppSettings.getEighthMap();
        FilteredTreeTableModel tableModel7 = new FilteredTreeTableModel(nodeRoot, nodeStrings);
        tableModel7.addTreeModelListener(new TreeChangeListener());
        // The active flag passed here is isAuditActive from the seventh group; the eighth group's
        // own flag is read but not kept.
        this.historyTable = new ElementTree(nodeTable, tableModel7, nodeStrings, AppSettings.mainConfig, isAuditActive, nodeWidth, nodeMap, nodeCounts, nodeList, nodeMap2);
        int nodeIndex = this.historyTable.getMatchIndex();
        if (nodeIndex != -1) {
            CellRenderer renderer = new CellRenderer(this.historyTable);
            try {
                this.historyTable.getColumnModel().getColumn(nodeIndex).setCellRenderer(renderer);
            }
            catch (Exception e) {
                Log.logger.debug(Log.format(e));
            }
        }
        nodeTable.addListener(this.historyTable);
        this.historyTable.setExpandedIcon(FeatureFlags2.scaledIcon(ResourceLocator.toUrl((String)this.config.getPreferences().get(strings[17])), 20));
        this.historyTable.setCollapsedIcon(FeatureFlags2.scaledIcon(ResourceLocator.toUrl((String)this.config.getPreferences().get(strings[52])), 20));
        this.historyTable.setAutoCreateRowSorter(true);
        // Horizontal scrolling is turned on for this table only.
        this.historyTable.setHorizontalScrollEnabled(true);
        String[] nodeTags = fallbackTags;
        String nodeTagsValue = (String)AppSettings.mainConfig.get(strings[9]);
        if (nodeTagsValue != null) {
            nodeTags = nodeTagsValue.split("");
        }
        FilterPanel nodeFilter = new FilterPanel(this.config, nodeTags);
        nodeFilter.addListener(this.historyTable);
        JPanel historyTab = new JPanel(new BorderLayout());
        historyTab.add(nodeFilter, strings[192]);
        historyTab.add(new JScrollPane(this.historyTable), strings[138]);
        // debugTab and debugTable stay null unless FeatureSettings.isMy4dSimple() is true. The
        // debug tab is added under the same check, so a null panel never reaches the tabbed pane.
        JPanel debugTab = null;
        if (FeatureSettings.isMy4dSimple()) {
            TreeModel treeModel = this.session.getTreeModel();
            this.session.register(treeModel);
            SceneNode treeRoot = treeModel.toTree();
            String[] debugStrings = AppSettings.getNinthArray();
            AppSettings.isNinthActive();
            int debugWidth = AppSettings.getNinthSize();
            AppSettings.getNinthName();
            Settings3 debugMap = ConfigParser.parseMap(debugStrings);
            Settings3 debugCounts = ConfigParser.parseCounts(debugStrings);
            ArrayList debugList = AppSettings.getEighthList();
            Settings3 debugMap2 = AppSettings.getNinthMap();
            FilteredTreeTableModel tableModel8 = new FilteredTreeTableModel(treeRoot, debugStrings);
            tableModel8.addTreeModelListener(new TreeChangeListener());
            this.debugTable = new ReferenceTreeTable(treeModel, tableModel8, debugStrings, AppSettings.mainConfig, isAuditActive, debugWidth, debugMap, debugCounts, debugList, debugMap2);
            int debugIndex = this.debugTable.getSelectedIndex();
            if (debugIndex != -1) {
                CellRenderer renderer = new CellRenderer(this.debugTable);
                try {
                    this.debugTable.getColumnModel().getColumn(debugIndex).setCellRenderer(renderer);
                }
                catch (Exception e) {
                    Log.logger.debug(Log.format(e));
                }
            }
            treeModel.addListener(this.debugTable);
            this.debugTable.setExpandedIcon(FeatureFlags2.scaledIcon(ResourceLocator.toUrl((String)this.config.getPreferences().get(strings[17])), 20));
            this.debugTable.setCollapsedIcon(FeatureFlags2.scaledIcon(ResourceLocator.toUrl((String)this.config.getPreferences().get(strings[52])), 20));
            this.debugTable.setAutoCreateRowSorter(true);
            String[] debugTags = fallbackTags;
            String debugTagsValue = (String)AppSettings.mainConfig.get(strings[107]);
            if (debugTagsValue != null) {
                debugTags = debugTagsValue.split("");
            }
            FilterPanel debugFilter = new FilterPanel(this.config, debugTags);
            debugFilter.addListener(this.debugTable);
            debugTab = new JPanel(new BorderLayout());
            debugTab.add(debugFilter, strings[192]);
            debugTab.add(new JScrollPane(this.debugTable), strings[138]);
        }
        // Created only after every table exists, with this frame passed in.
        this.mainPanel = new ModelDefaults(this);
        JPanel mainTabWrapper = new JPanel();
        mainTabWrapper.setLayout(new MigLayout("", strings[152], strings[80]));
        this.scrollPane = new JScrollPane(this.mainPanel);
        // 31 is HORIZONTAL_SCROLLBAR_NEVER and 22 is VERTICAL_SCROLLBAR_ALWAYS, so the view
        // scrolls only vertically.
        this.scrollPane.setHorizontalScrollBarPolicy(31);
        this.scrollPane.setVerticalScrollBarPolicy(22);
        // The panel is given its scroll pane so it can reach it later.
        this.mainPanel.setScrollPane(this.scrollPane);
        this.mainPanel.getPreferredHeight();
        // Uses the frame's current size, 1000×1000 after setBounds, as the initial preferred size
        // of the main panel.
        Dimension preferredSize = new Dimension(this.getWidth(), this.getHeight());
        this.scrollPane.getVerticalScrollBar().setUnitIncrement(scrollSpeed);
        this.scrollPane.setSize(preferredSize);
        mainTabWrapper.add(this.scrollPane, strings[195]);
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        // The button is captured by the lambda below so the handler can change its own text.
        JButton button = new JButton(strings[178]);
        // Toggles the session's running state and swaps the button text to match. Defaults are
        // then re-applied from ModelDefaults, and the panel's preferred height is recomputed so
        // the scroll range follows the new state before the repaint.
        button.addActionListener(e -> {
            if (this.getSession().isRunning()) {
                this.getSession().setRunning(false);
                button.setText(AppContext2.strings[72]);
            } else {
                this.getSession().setRunning(true);
                button.setText(AppContext2.strings[186]);
            }
            this.session.applyDefaults(ModelDefaults.gridLeft, ModelDefaults.headerTop, ModelDefaults.headerHeight, ModelDefaults.itemHeight, ModelDefaults.lineHeight, ModelDefaults.labelOffset);
            int h = this.mainPanel.getPreferredHeight();
            Dimension preferredSize1 = new Dimension(this.getWidth(), h);
            this.mainPanel.setPreferredSize(preferredSize1);
            this.repaint();
        });
        toolbar.add(button);
        mainTabWrapper.add(toolbar, strings[155]);
        this.mainPanel.setPreferredSize(preferredSize);
        // Cleared and the session's actor set to null before the canvas is created with this
        // frame.
        this.listView = null;
        this.session.setActor(null);
        this.listView = new TimelineCanvas(this, null);
        JScrollPane timelineScrollPane = new JScrollPane(this.listView);
        timelineScrollPane.setHorizontalScrollBarPolicy(31);
        timelineScrollPane.setVerticalScrollBarPolicy(22);
        this.listView.setScrollPane(timelineScrollPane);
        // The canvas's preferred height sets its scroll extent; the width is the frame's 1000.
        int timelineHeight = this.listView.getPreferredHeight();
        Dimension timelineSize = new Dimension(this.getWidth(), timelineHeight);
        timelineScrollPane.getVerticalScrollBar().setUnitIncrement(scrollSpeed);
        this.listView.setPreferredSize(timelineSize);
        // Built after mainPanel and session exist, because the toolbar's actions receive this
        // frame.
        JToolBar buttonPanel = this.createToolBar();
        JPanel pane = new JPanel(new FlowLayout(1));
        // The FlowLayout given to the constructor is replaced here by a MigLayout.
        pane.setLayout(new MigLayout("", strings[167], strings[69]));
        this.tabbedPane = new JTabbedPane();
        // index advances only when a tab is added. Example: with both feature checks false the
        // order is history 0, audit 1, view 2, timeline 3; with both true it runs from the main
        // tab at 0 to the timeline table at 10.
        int index = 0;
        if (FeatureSettings.isMy4dStatic()) {
            this.tabbedPane.addTab(strings[141], null, mainTabWrapper, strings[4]);
            this.tabIndexes.put(strings[141], index++);
        }
        if (FeatureSettings.isMy4dStatic()) {
            this.tabbedPane.addTab(strings[156], null, aTab, strings[174]);
            this.tabIndexes.put(strings[156], index++);
        }
        if (FeatureSettings.isMy4dStatic()) {
            this.tabbedPane.addTab(strings[134], null, mediaTab, strings[57]);
            this.tabIndexes.put(strings[134], index++);
            this.tabbedPane.addTab(strings[117], null, statsTab, strings[159]);
            this.tabIndexes.put(strings[117], index++);
            this.tabbedPane.addTab(strings[30], null, widthTab, strings[82]);
            this.tabIndexes.put(strings[30], index++);
        }
        this.tabbedPane.addTab(strings[97], null, historyTab, strings[133]);
        this.tabIndexes.put(strings[97], index++);
        if (FeatureSettings.isMy4dSimple()) {
            this.tabbedPane.addTab(strings[111], null, debugTab, strings[126]);
            this.tabIndexes.put(strings[139], index++);
        }
        this.tabbedPane.addTab(strings[136], null, auditTab, strings[158]);
        this.tabIndexes.put(strings[136], index++);
        this.tabbedPane.addTab(strings[104], null, viewTab, strings[190]);
        this.tabIndexes.put(strings[104], index++);
        if (FeatureSettings.isMy4dSimple()) {
            this.tabbedPane.addTab(strings[157], null, timelineScrollPane, strings[120]);
            this.tabIndexes.put(strings[157], index++);
        }
        this.tabbedPane.addTab(strings[40], null, timelineTab, strings[76]);
        this.tabIndexes.put(strings[40], index++);
        // ToolTipUpdater receives this frame and is called on every tab change.
        this.tabbedPane.addChangeListener(new ToolTipUpdater(this));
        pane.add(this.tabbedPane, strings[29]);
        String recordFilePath = "";
        String playFilePath = "";
        int size = 32;
        String tooltip = strings[150];
        String iconPath = strings[181];
        String rollOverIconPath = tooltip;
        String disabledIconPath = tooltip;
        String selectedIconPath = tooltip;
        String disabledSelectedIconPath = tooltip;
        String rolloverSelectedIconPath = null;
        // The label text is computed now, when the selected tab is the first one added.
        Message2 messageLabel = new Message2(null, this.buildQueryString());
        // The first argument is null and NoOpAction2 is the action, so this button is built
        // differently from the toolbar buttons.
        this.toggleButton = ButtonFactory.createButton(null, rollOverIconPath, disabledIconPath, selectedIconPath, disabledSelectedIconPath, iconPath, rolloverSelectedIconPath, new NoOpAction2(this, ""), messageLabel, size);
        this.toggleButton.setSelected(false);
        pane.add(this.toggleButton, strings[84]);
        // Each entry holds the last part of a settings value. For three entries the map key
        // differs from the lookup key, while valueMap2 below always uses the lookup key itself.
        HashMap<String, String> valueMap1 = new HashMap<String, String>();
        valueMap1.put(strings[13], this.lookupLastToken(strings[13]));
        valueMap1.put(strings[93], this.lookupLastToken(strings[197]));
        valueMap1.put(strings[87], this.lookupLastToken(strings[38]));
        valueMap1.put(strings[202], this.lookupLastToken(strings[86]));
        valueMap1.put(strings[8], this.lookupLastToken(strings[125]));
        valueMap1.put(strings[114], this.lookupLastToken(strings[114]));
        // Each entry holds a settings value with its last part removed, under the same key used
        // for the lookup.
        Map valueMap2 = new HashMap<>();
        valueMap2.put(strings[13], this.lookupValue(strings[13]));
        valueMap2.put(strings[197], this.lookupValue(strings[197]));
        valueMap2.put(strings[38], this.lookupValue(strings[38]));
        valueMap2.put(strings[86], this.lookupValue(strings[86]));
        valueMap2.put(strings[125], this.lookupValue(strings[125]));
        valueMap2.put(strings[114], this.lookupValue(strings[114]));
        // Converts the frame interval to whole milliseconds, for example 33,333,333 ns to 33 ms.
        long delay = this.frameIntervalNanos / 1000000L;
        this.dashboard = new PlaybackClock(delay, valueMap1, valueMap2);
        // The clock's range is taken from the session's items and its start and end times.
        this.dashboard.setRange(this.getSession().getItems(), this.getSession().getStartTime(), this.getSession().getEndTime());
        // mainPanel and listView already exist here, so both are valid listeners.
        this.dashboard.addListener(this.getMainPanel());
        this.dashboard.addListener(this.getListView());
        // AttributeLookup is added only when a user is current at construction time; a user who
        // appears later does not add it.
        if (Session.getContext().getCurrentUser() != null) {
            AttributeLookup attributeLookup = AttributeLookup.getInstance();
            this.dashboard.addListener(attributeLookup);
        }
        this.dashboard.addListener(ManagerDialog.getInstance());
        JPanel content = new JPanel();
        content.setLayout(new BorderLayout());
        // The toolbar and the tabbed pane sit in a BorderLayout under constraints taken from the
        // string table.
        content.add(strings[192], buttonPanel);
        content.add(strings[138], pane);
        this.setContentPane(content);
        this.tabbedPane.getSelectedIndex();
        // The preferred size is 1000×4000, taller than the 1000×1000 bounds set earlier.
        Dimension baseSize = new Dimension(this.getWidth(), 4000);
        this.setPreferredSize(baseSize);
        // Makes the frame focusable and asks for the key focus once it is shown.
        this.setFocusable(true);
        this.requestFocusInWindow();
    }

    /**
     * Assembles a text from table entries: a fixed opening, an optional query segment, a segment
     * for the selected tab, and a fixed closing. Each branch compares the selected index with the
     * position that tabIndexes holds for one tab key, so the stored Integer for that key is
     * unboxed and must be present. Called once by the constructor after all tabs exist.
     */
    final String buildQueryString() {
        String query = strings[62];
        StringBuilder builder = new StringBuilder();
        builder.append(strings[89]).append(strings[142]);
        // The query segment is wrapped between two fixed entries, and only when the query slot is
        // set.
        if (query != null) {
            builder.append(strings[65]).append(query).append(strings[25]);
        }
        // Only the first matching selected tab contributes its part.
        if (this.tabIndexes.containsKey(strings[115]) && this.tabbedPane.getSelectedIndex() == this.tabIndexes.get(strings[141])) {
            builder.append(strings[96]).append(strings[73]).append(strings[99]).append(strings[123]).append(strings[51]).append(strings[14]).append(strings[32]).append(strings[44]).append(strings[100]).append(strings[14]).append(strings[32]).append(strings[105]).append(strings[90]).append(strings[46]).append(strings[32]).append(strings[88]).append(strings[110]).append(strings[32]).append(strings[194]).append(strings[187]).append(strings[199]).append(strings[32]);
        } else if (this.tabIndexes.containsKey(strings[23]) && this.tabbedPane.getSelectedIndex() == this.tabIndexes.get(strings[157])) {
            builder.append(strings[78]).append(strings[14]).append(strings[32]).append(strings[34]).append(strings[53]).append(strings[14]).append(strings[32]).append(strings[74]).append(strings[24]).append(strings[50]).append(strings[32]).append(strings[200]).append(strings[130]).append(strings[32]);
        } else if (this.tabIndexes.containsKey(strings[35]) && this.tabbedPane.getSelectedIndex() == this.tabIndexes.get(strings[156])) {
            builder.append(strings[163]).append(strings[0]).append(strings[32]).append(strings[128]).append(strings[64]).append(strings[32]);
        } else if (this.tabIndexes.containsKey(strings[77]) && this.tabbedPane.getSelectedIndex() == this.tabIndexes.get(strings[40])) {
            builder.append(strings[175]).append(strings[149]).append(strings[32]).append(strings[60]).append(strings[101]).append(strings[32]);
        } else if (this.tabIndexes.containsKey(strings[11]) && this.tabbedPane.getSelectedIndex() == this.tabIndexes.get(strings[134])) {
            builder.append(strings[81]).append(strings[108]).append(strings[32]);
        } else if (this.tabIndexes.containsKey(strings[36]) && this.tabbedPane.getSelectedIndex() == this.tabIndexes.get(strings[117])) {
            builder.append(strings[103]).append(strings[143]).append(strings[32]).append(strings[26]).append(strings[6]).append(strings[32]).append(strings[173]).append(strings[176]).append(strings[32]);
        } else if (this.tabIndexes.containsKey(strings[12]) && this.tabbedPane.getSelectedIndex() == this.tabIndexes.get(strings[30])) {
            builder.append(strings[85]).append(strings[166]).append(strings[32]).append(strings[116]).append(strings[196]).append(strings[32]).append(strings[20]).append(strings[205]).append(strings[32]);
        } else if (this.tabIndexes.containsKey(strings[91]) && this.tabbedPane.getSelectedIndex() == this.tabIndexes.get(strings[104])) {
            builder.append(strings[171]).append(strings[59]).append(strings[32]).append(strings[121]).append(strings[147]).append(strings[32]).append(strings[106]).append(strings[43]).append(strings[32]).append(strings[162]).append(strings[203]).append(strings[32]).append(strings[151]).append(strings[131]).append(strings[32]);
        } else if (this.tabIndexes.containsKey(strings[27]) && this.tabbedPane.getSelectedIndex() == this.tabIndexes.get(strings[136])) {
            builder.append(strings[49]).append(strings[145]).append(strings[32]);
        } else if (this.tabIndexes.containsKey(strings[153]) && this.tabbedPane.getSelectedIndex() == this.tabIndexes.get(strings[97])) {
            builder.append(strings[137]).append(strings[193]).append(strings[32]);
        }
        // The closing entries are appended on every path, including when no tab branch matched.
        builder.append(strings[129]).append(strings[95]);
        return builder.toString();
    }

    /**
     * Builds the horizontal (0 is SwingConstants.HORIZONTAL) fixed toolbar. The always-on-top
     * toggle and a disabled filler button come first, followed by action buttons gated by
     * FeatureSettings checks, then three buttons that are always present. Buttons appear in the
     * order of the checks below.
     */
    private JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar(0);
        toolBar.setFloatable(false);
        String recordFilePath = "";
        String playFilePath = "";
        int size = 32;
        String tooltip = strings[33];
        String iconPath = strings[45];
        String rollOverIconPath = strings[92];
        String disabledIconPath = strings[185];
        String selectedIconPath = strings[66];
        String disabledSelectedIconPath = null;
        String rolloverSelectedIconPath = strings[67];
        Message2 messageLabel = new Message2(rolloverSelectedIconPath);
        // WindowAlwaysOnTopAction gets this frame twice, once as the window and once as the
        // context.
        this.alwaysOnTopButton = ButtonFactory.createRadioButton(null, iconPath, rollOverIconPath, disabledIconPath, selectedIconPath, tooltip, disabledSelectedIconPath, new WindowAlwaysOnTopAction(this, "", this), messageLabel, size);
        // The toggle starts from the frame's current always-on-top state, so it agrees with the
        // window from the first paint.
        this.alwaysOnTopButton.setSelected(this.isAlwaysOnTop());
        toolBar.add(this.alwaysOnTopButton);
        // Every argument is blank and no action is set; disabling it keeps it as a fixed gap after
        // the toggle.
        JButton fillerButton = ButtonFactory.createButton(Message2.EMPTY, "", "", "", "", "", "", null, null, 32);
        fillerButton.setEnabled(false);
        toolBar.add(fillerButton);
        // Each gated block reuses the same locals. The last part of one settings value fills the
        // tooltip and the next three string slots, the value without its last part fills the fifth
        // slot, and a table entry becomes the Message2 label. Under isMy4dStatic this block adds
        // the ExtraAction button.
        if (FeatureSettings.isMy4dStatic()) {
            recordFilePath = this.lookupLastToken(strings[22]);
            playFilePath = this.lookupValue(strings[48]);
            tooltip = recordFilePath;
            iconPath = recordFilePath;
            rollOverIconPath = recordFilePath;
            disabledIconPath = recordFilePath;
            selectedIconPath = playFilePath;
            disabledSelectedIconPath = null;
            rolloverSelectedIconPath = strings[70];
            Message2 label = new Message2(rolloverSelectedIconPath);
            ExtraAction button = new ExtraAction(this, "", this);
            JButton exportButton = ButtonFactory.createButton(Message2.EMPTY, tooltip, iconPath, rollOverIconPath, disabledIconPath, selectedIconPath, disabledSelectedIconPath, button, label, 32);
            toolBar.add(exportButton);
        }
        // Added only when isMy4dExtended is false, and likewise the export and apply-item buttons
        // below.
        if (!FeatureSettings.isMy4dExtended()) {
            recordFilePath = this.lookupLastToken(strings[71]);
            playFilePath = this.lookupValue(strings[79]);
            tooltip = recordFilePath;
            iconPath = recordFilePath;
            rollOverIconPath = recordFilePath;
            disabledIconPath = recordFilePath;
            selectedIconPath = playFilePath;
            disabledSelectedIconPath = null;
            rolloverSelectedIconPath = strings[170];
            Message2 label = new Message2(rolloverSelectedIconPath);
            LoadFileAction2 button = new LoadFileAction2(this, "", this);
            JButton exportButton = ButtonFactory.createButton(Message2.EMPTY, tooltip, iconPath, rollOverIconPath, disabledIconPath, selectedIconPath, disabledSelectedIconPath, button, label, 32);
            toolBar.add(exportButton);
        }
        // The save-project and save-items buttons share the isMy4dStatic check with the extra,
        // reset-view and add-files buttons.
        if (FeatureSettings.isMy4dStatic()) {
            recordFilePath = this.lookupLastToken(strings[177]);
            playFilePath = this.lookupValue(strings[1]);
            tooltip = recordFilePath;
            iconPath = recordFilePath;
            rollOverIconPath = recordFilePath;
            disabledIconPath = recordFilePath;
            selectedIconPath = playFilePath;
            disabledSelectedIconPath = null;
            rolloverSelectedIconPath = strings[172];
            Message2 label = new Message2(rolloverSelectedIconPath);
            SaveProjectAction button = new SaveProjectAction(this, "", this);
            JButton exportButton = ButtonFactory.createButton(Message2.EMPTY, tooltip, iconPath, rollOverIconPath, disabledIconPath, selectedIconPath, disabledSelectedIconPath, button, label, 32);
            toolBar.add(exportButton);
        }
        if (FeatureSettings.isMy4dStatic()) {
            recordFilePath = this.lookupLastToken(strings[122]);
            playFilePath = this.lookupValue(strings[15]);
            tooltip = recordFilePath;
            iconPath = recordFilePath;
            rollOverIconPath = recordFilePath;
            disabledIconPath = recordFilePath;
            selectedIconPath = playFilePath;
            disabledSelectedIconPath = null;
            rolloverSelectedIconPath = strings[198];
            Message2 label = new Message2(rolloverSelectedIconPath);
            SaveItemsAction button = new SaveItemsAction(this, "", this);
            JButton exportButton = ButtonFactory.createButton(Message2.EMPTY, tooltip, iconPath, rollOverIconPath, disabledIconPath, selectedIconPath, disabledSelectedIconPath, button, label, 32);
            toolBar.add(exportButton);
        }
        if (!FeatureSettings.isMy4dExtended()) {
            recordFilePath = this.lookupLastToken(strings[41]);
            playFilePath = this.lookupValue(strings[204]);
            tooltip = recordFilePath;
            iconPath = recordFilePath;
            rollOverIconPath = recordFilePath;
            disabledIconPath = recordFilePath;
            selectedIconPath = playFilePath;
            disabledSelectedIconPath = null;
            rolloverSelectedIconPath = strings[109];
            Message2 label = new Message2(rolloverSelectedIconPath);
            ExportAction2 button = new ExportAction2(this, "", this);
            JButton exportButton = ButtonFactory.createButton(Message2.EMPTY, tooltip, iconPath, rollOverIconPath, disabledIconPath, selectedIconPath, disabledSelectedIconPath, button, label, 32);
            toolBar.add(exportButton);
        }
        // This block adds two buttons, reset view and then add files; only ResetViewAction2 is
        // built without the second reference to this frame.
        if (FeatureSettings.isMy4dStatic()) {
            recordFilePath = this.lookupLastToken(strings[2]);
            playFilePath = this.lookupValue(strings[114]);
            tooltip = recordFilePath;
            iconPath = recordFilePath;
            rollOverIconPath = recordFilePath;
            disabledIconPath = recordFilePath;
            selectedIconPath = playFilePath;
            disabledSelectedIconPath = null;
            rolloverSelectedIconPath = strings[56];
            Message2 label = new Message2(rolloverSelectedIconPath);
            ResetViewAction2 button = new ResetViewAction2(this, "");
            JButton exportButton = ButtonFactory.createButton(Message2.EMPTY, tooltip, iconPath, rollOverIconPath, disabledIconPath, selectedIconPath, disabledSelectedIconPath, button, label, 32);
            toolBar.add(exportButton);
            recordFilePath = this.lookupLastToken(strings[98]);
            playFilePath = this.lookupValue(strings[161]);
            tooltip = recordFilePath;
            iconPath = recordFilePath;
            rollOverIconPath = recordFilePath;
            disabledIconPath = recordFilePath;
            selectedIconPath = playFilePath;
            disabledSelectedIconPath = null;
            rolloverSelectedIconPath = strings[189];
            Message2 label2 = new Message2(rolloverSelectedIconPath);
            AddFilesAction button2 = new AddFilesAction(this, "", this);
            JButton exportButton2 = ButtonFactory.createButton(Message2.EMPTY, tooltip, iconPath, rollOverIconPath, disabledIconPath, selectedIconPath, disabledSelectedIconPath, button2, label2, 32);
            toolBar.add(exportButton2);
        }
        // Under isMy4dSimple, two load buttons are added, and both read their strings from the
        // same settings key.
        if (FeatureSettings.isMy4dSimple()) {
            recordFilePath = this.lookupLastToken(strings[161]);
            playFilePath = this.lookupValue(strings[161]);
            tooltip = recordFilePath;
            iconPath = recordFilePath;
            rollOverIconPath = recordFilePath;
            disabledIconPath = recordFilePath;
            selectedIconPath = playFilePath;
            disabledSelectedIconPath = null;
            rolloverSelectedIconPath = strings[132];
            Message2 label = new Message2(rolloverSelectedIconPath);
            LoadFileAction button = new LoadFileAction(this, "", this);
            JButton exportButton = ButtonFactory.createButton(Message2.EMPTY, tooltip, iconPath, rollOverIconPath, disabledIconPath, selectedIconPath, disabledSelectedIconPath, button, label, 32);
            toolBar.add(exportButton);
            recordFilePath = this.lookupLastToken(strings[161]);
            playFilePath = this.lookupValue(strings[161]);
            tooltip = recordFilePath;
            iconPath = recordFilePath;
            rollOverIconPath = recordFilePath;
            disabledIconPath = recordFilePath;
            selectedIconPath = playFilePath;
            disabledSelectedIconPath = null;
            rolloverSelectedIconPath = strings[47];
            Message2 label2 = new Message2(rolloverSelectedIconPath);
            LoadFileWithSourceAction button2 = new LoadFileWithSourceAction(this, "", this);
            JButton exportButton2 = ButtonFactory.createButton(Message2.EMPTY, tooltip, iconPath, rollOverIconPath, disabledIconPath, selectedIconPath, disabledSelectedIconPath, button2, label2, 32);
            toolBar.add(exportButton2);
        }
        // Present in every configuration.
        recordFilePath = this.lookupLastToken(strings[42]);
        playFilePath = this.lookupValue(strings[3]);
        tooltip = recordFilePath;
        iconPath = recordFilePath;
        rollOverIconPath = recordFilePath;
        disabledIconPath = recordFilePath;
        selectedIconPath = playFilePath;
        disabledSelectedIconPath = null;
        rolloverSelectedIconPath = strings[154];
        Message2 label = new Message2(rolloverSelectedIconPath);
        OpenWindowAction button = new OpenWindowAction(this, "");
        JButton exportButton = ButtonFactory.createButton(Message2.EMPTY, tooltip, iconPath, rollOverIconPath, disabledIconPath, selectedIconPath, disabledSelectedIconPath, button, label, 32);
        toolBar.add(exportButton);
        // The same slot layout again, this time under different local names: four slots get the
        // last part, the fifth gets the value without it, and the sixth is null.
        String operateLabel = this.lookupLastToken(strings[61]);
        String configLabel = this.lookupValue(strings[191]);
        String appLabel = operateLabel;
        String intervalLabel = operateLabel;
        String mediaLabel = operateLabel;
        String panelLabel = operateLabel;
        String servicesLabel = null;
        Message2 primaryLabel = new Message2(strings[55]);
        NewItemAction layoutAction = new NewItemAction(this, "");
        JButton panelButton = ButtonFactory.createButton(Message2.EMPTY, appLabel, intervalLabel, mediaLabel, panelLabel, configLabel, servicesLabel, layoutAction, primaryLabel, 32);
        toolBar.add(panelButton);
        // The apply-item button is skipped when isMy4dExtended is true.
        if (!FeatureSettings.isMy4dExtended()) {
            operateLabel = this.lookupLastToken(strings[127]);
            configLabel = this.lookupValue(strings[21]);
            appLabel = operateLabel;
            intervalLabel = operateLabel;
            mediaLabel = operateLabel;
            panelLabel = operateLabel;
            servicesLabel = null;
            primaryLabel = new Message2(strings[94]);
            ApplyItemAction reportAction = new ApplyItemAction(this, "", this);
            JButton reportButton = ButtonFactory.createButton(Message2.EMPTY, appLabel, intervalLabel, mediaLabel, panelLabel, configLabel, servicesLabel, reportAction, primaryLabel, 32);
            toolBar.add(reportButton);
        }
        // The refresh button always closes the toolbar.
        operateLabel = this.lookupLastToken(strings[83]);
        configLabel = this.lookupValue(strings[13]);
        appLabel = operateLabel;
        intervalLabel = operateLabel;
        mediaLabel = operateLabel;
        panelLabel = operateLabel;
        servicesLabel = null;
        primaryLabel = new Message2(strings[63]);
        RefreshViewAction integrateAction = new RefreshViewAction(this, "");
        JButton integrateButton = ButtonFactory.createButton(Message2.EMPTY, appLabel, intervalLabel, mediaLabel, panelLabel, configLabel, servicesLabel, integrateAction, primaryLabel, 32);
        toolBar.add(integrateButton);
        return toolBar;
    }

    private static JButton createButton(String label, String tooltip, ActionListener action) {
        JButton button = new JButton(label);
        button.setToolTipText(tooltip);
        button.addActionListener(action);
        return button;
    }

    private boolean isOptionSet(String key) {
        boolean result = this.session.hasOption(key);
        if (this.mainPanel != null) {
            this.session.applyDefaults(ModelDefaults.gridLeft, ModelDefaults.headerTop, ModelDefaults.headerHeight, ModelDefaults.itemHeight, ModelDefaults.lineHeight, ModelDefaults.labelOffset);
        }
        return result;
    }

    /**
     * Loads a project file into the session. Returns false when the file is missing or reading
     * throws, and true when the stream could be opened and the load call returned without
     * throwing, whatever session.load itself reported; that result is kept in opened. Options must
     * not be null.
     */
    public boolean loadFile(@NotNull Options2 options) {
        // The file name is fixed; only the base directory comes from the options.
        Path fPath = Paths.get(options.getBaseDirectory(), strings[102]);
        File sourceFile = fPath.toFile();
        // A missing file is logged at debug level and reported as false without touching the
        // session.
        if (!sourceFile.exists()) {
            Log.logger.debug(strings[7] + sourceFile.getAbsolutePath());
            return false;
        }
        // try-with-resources closes the stream on every path out of the block, including the early
        // return.
        try (FileInputStream fis = new FileInputStream(fPath.toFile());){
            CountingDataInput input = new CountingDataInput(fis);
            // Before the main panel exists the file is opened but not read, and the call still
            // returns true.
            if (this.mainPanel == null) return true;
            BlinkingMenuButton menuButton = BlinkingMenuButton.getInstance();
            // BlinkingMenuButton is asked to detach an entry made from a table string before the
            // load starts.
            menuButton.detach(menuButton.make(strings[179]));
            // The context from the options is passed on to the session's load.
            this.opened = this.session.load(input, null, options.getContext());
            // The ModelDefaults geometry is re-applied to the session after the load.
            this.session.applyDefaults(ModelDefaults.gridLeft, ModelDefaults.headerTop, ModelDefaults.headerHeight, ModelDefaults.itemHeight, ModelDefaults.lineHeight, ModelDefaults.labelOffset);
            return true;
        }
        catch (Exception e) {
            Log.logger.error(strings[135] + Log.format(e));
        }
        return false;
    }

    /**
     * Moves the main panel's view start to the session's current time, then resizes and
     * revalidates the panel so the scroll pane picks up the new height. The session clock must
     * return a Calendar here.
     */
    @Override
    public void onStart(DialogEvent event) {
        Calendar now = this.session.currentTime();
        // Calendar fields 11, 12, 13, 1, 2 and 5 are HOUR_OF_DAY, MINUTE, SECOND, YEAR, MONTH and
        // DAY_OF_MONTH. MONTH is zero-based on both get and set, so it carries over unchanged.
        int hour = now.get(11);
        int minute = now.get(12);
        int second = now.get(13);
        int year = now.get(1);
        int month = now.get(2);
        int day = now.get(5);
        this.mainPanel.getViewStart().set(year, month, day, hour, minute, second);
        // The height is recomputed after the view start moves, because that is what decides the
        // new preferred size.
        int height = this.mainPanel.getPreferredHeight();
        Dimension baseSize = new Dimension(this.getWidth(), height);
        this.scrollPane.getVerticalScrollBar().setUnitIncrement(scrollSpeed);
        this.mainPanel.setPreferredSize(baseSize);
        this.mainPanel.revalidate();
    }

    /**
     * These dialog callbacks have empty bodies; among them only onStart and onStop change
     * anything.
     */
    @Override
    public void onPause(DialogEvent event) {
    }

    @Override
    public void onResume(DialogEvent event) {
    }

    @Override
    public void onLoad(DialogEvent event) {
    }

    @Override
    public void onClose(DialogEvent event) {
    }

    @Override
    public void onOpen(DialogEvent event) {
    }

    @Override
    public void onValidate(DialogEvent event) {
    }

    @Override
    public void onError(DialogEvent event) {
    }

    /**
     * Same update as onStart, with one difference: the wall clock is used when the session has no
     * current time.
     */
    @Override
    public void onStop(DialogEvent event) {
        Calendar now = this.session.currentTime();
        if (now == null) {
            now = Calendar.getInstance();
        }
        int hour = now.get(11);
        int minute = now.get(12);
        int second = now.get(13);
        int year = now.get(1);
        int month = now.get(2);
        int day = now.get(5);
        this.mainPanel.getViewStart().set(year, month, day, hour, minute, second);
        int height = this.mainPanel.getPreferredHeight();
        Dimension baseSize = new Dimension(this.getWidth(), height);
        this.scrollPane.getVerticalScrollBar().setUnitIncrement(scrollSpeed);
        this.mainPanel.setPreferredSize(baseSize);
        this.mainPanel.revalidate();
    }

    @Override
    public void onSelect(DialogEvent event) {
    }

    @Override
    public void onDeselect(DialogEvent event) {
    }

    @Override
    public void onAdd(DialogEvent event) {
    }

    @Override
    public void onRemove(DialogEvent event) {
    }

    @Override
    public void onRename(DialogEvent event) {
    }

    @Override
    public void onMove(DialogEvent event) {
    }

    @Override
    public void onChange(DialogEvent event) {
    }

    @Override
    public void onSave(DialogEvent event) {
    }

    @Override
    public void onExpand(DialogEvent event) {
    }

    @Override
    public void onCollapse(DialogEvent event) {
    }

    @Override
    public void onSort(DialogEvent event) {
    }

    @Override
    public void onFilter(DialogEvent event) {
    }

    @Override
    public void onRefresh(DialogEvent event) {
    }

    @Override
    public void onReset(DialogEvent event) {
    }

    /**
     * Update and notice callbacks, and attribute additions and removals, have empty bodies; only
     * selection triggers work.
     */
    @Override
    public void onUpdateStart(UpdateEvent updateEvent) {
    }

    @Override
    public void onUpdateEnd(UpdateEvent updateEvent) {
    }

    @Override
    public void onAttributeAdded(AttributeEvent event) {
    }

    @Override
    public void onNotice(Notice notice) {
    }

    /**
     * Loads a project when the selection event's attributes carry Options2 under the key held in
     * strings[28]. Without it the event is ignored, and the boolean result of loadFile is not
     * used.
     */
    @Override
    public void onSelection(AttributeEvent event) {
        Options2 config = (Options2)event.getAttributes().get(strings[28]);
        if (config == null) return;
        this.loadFile(config);
    }

    @Override
    public void onAttributeRemoved(AttributeEvent event) {
    }

    /**
     * Routes a node to the current AppContext3 and does nothing when there is none. A Node7 is
     * first selected as an Archive, which may establish the selection, and is applied only if a
     * selection then exists. A Document3 needs a selection that already exists. Other node types
     * are ignored.
     */
    public static void handleEvent(SceneNode3 node) {
        AppContext3 cxt = AppContext3.current();
        if (cxt == null) {
            return;
        }
        if (node instanceof Node7) {
            cxt.select((Archive)node);
            if (cxt.getSelection() == null) {
                return;
            }
            cxt.applyNode((Node7)node);
            return;
        }
        if (!(node instanceof Document3)) return;
        if (cxt.getSelection() == null) {
            return;
        }
        cxt.applyDocument((Document3)node);
    }

    /** Drops the keyboard actions bound in the window (a view that takes or gives up the key focus starts afresh). */
    public void resetKeyboardActions() {
        getRootPane().resetKeyboardActions();
    }
}
