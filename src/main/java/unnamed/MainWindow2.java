/*
 * Builds a window that shows the current campaign's model as a filterable tree table, with an
 * optional 3D detail pane on the right that follows the table's selection. The constructor
 * connects a Controller to the context, the window and the model, then builds the table, filter
 * panel, tool bar and split pane. Selection events reach onSelectionEvent, pass through
 * setSelectedNode, and updateSelection sends the chosen nodes to the detail pane according to the
 * tool bar's flags. onVersion turns task progress messages into show, hide and progress-value
 * tasks queued on the Swing event thread. The static instance and launch flags are shared by every
 * window.
 */
package unnamed;

import app.render.IsolationMode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class MainWindow2 extends JFrame
   implements VersionListener, KeyMatcher, ContextListener2, TableView {
    public static final double DEFAULT_SCALE = 0.5;
    public static final String DEFAULT_TEXT;
    public static final int DEFAULT_INDEX = 0;
    /**
     * Set by the constructor, so getInstance returns null until a window is built and the most
     * recently built one after that.
     */
    private static MainWindow2 instance;
    AppContext3 context = null;
    private SceneView rightPane;
    /**
     * Holds only a selectable node or null; setSelectedNode enforces this, and selectedParent is
     * recomputed from it on each change.
     */
    Node7 selectedNode;
    private AbstractNode selectedParent;
    public Controller controller;
    GroupedLog store = new GroupedLog();
    private String label = "";
    ProgressPanel progress = new ProgressPanel();
    /**
     * Gates matches: while false, no key event is claimed, whatever its code.
     */
    boolean captureKeys = false;
    long timestamp;
    private Settings3 settings = new Settings3();
    private JRadioButton firstModeButton = null;
    private JRadioButton secondModeButton = null;
    private JRadioButton thirdModeButton = null;
    /**
     * includeSelected and includeParent decide which nodes updateSelection sends to the detail
     * pane; expandChildren is only stored, reported and mirrored by the second mode button.
     */
    private boolean includeSelected = true;
    private boolean expandChildren = true;
    private boolean includeParent = true;
    /**
     * Code tests this for null to choose between branches; the static initializer sets it to three
     * zeros, and the constructor may replace it with four zeros.
     */
    private static int[] launchFlags;

    /**
     * 28 slots read by fixed index throughout the class as layout keys, icon names, message keys
     * and property-store keys.
     */
    private static final String[] decodedStrings;

    static {
        // Each decoded chunk fills the next slot, first table first, and count advances once per
        // chunk.
        final var strings = new String[28];
        var count = 0;
        setLaunchFlags(new int[3]);
        // two encoded tables of length-prefixed chunks, each with its own seed
        final String[] tables = {"", ""};
        // Only the first chunk's length is given here; every later length is the character that
        // follows the previous chunk. For a first length of 26, position goes from -1 to 0, chars
        // 0..25 are decoded, position becomes 26, and the character at 26 gives the next length,
        // which the loop's position++ then steps over, so the next chunk starts at 27.
        final int[] firstLengths = {26, 17};
        final int[] seeds = {38, 105};
        for (var table = 0; table < tables.length; table++) {
            final var encoded = tables[table];
            var chunkLength = firstLengths[table];
            var position = -1;
            while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
                position++;
                final var chars = encoded.substring(position, position + chunkLength).toCharArray();
                var index = 0;
                // each character is XORed with the seed and a key that cycles every seven positions
                do {
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 124;
                            break;
                        case 1:
                            key = 7;
                            break;
                        case 2:
                            key = 30;
                            break;
                        case 3:
                            key = 36;
                            break;
                        case 4:
                            key = 24;
                            break;
                        case 5:
                            key = 12;
                            break;
                        default:
                            key = 48;
                            break;
                    }
                    // XOR with the same value twice restores a character, so one loop both encodes
                    // and decodes.
                    chars[index] = (char) (chars[index] ^ (seeds[table] ^ key));
                    index++;
                } while (index < chars.length);
                strings[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= encoded.length())
                    break;
                chunkLength = encoded.charAt(position);
            }
        }
        decodedStrings = strings;
        // DEFAULT_TEXT takes whatever the first slot holds after decoding.
        DEFAULT_TEXT = decodedStrings[0];
    }

    public static MainWindow2 getInstance() {
        return instance;
    }

    public Node7 getSelectedNode() {
        return selectedNode;
    }

    /** Exports the selected item's measure lines into its campaign's folder in the background (ArchiveTask). */
    ArchiveTask exportInBackground() {
        // Returns null with nothing selected, so callers must check the result before using the
        // task.
        if (selectedNode == null)
            return null;
        final ArchiveTask task = new ArchiveTask(progress, selectedNode, 1f, 0, 0);
        task.execute();
        return task;
    }

    public AppContext3 getContext() {
        return context;
    }

    public String getLabel() {
        return label;
    }

    public boolean isIncludeSelected() {
        return includeSelected;
    }

    public boolean isExpandChildren() {
        return expandChildren;
    }

    public boolean isIncludeParent() {
        return includeParent;
    }

    public void setIncludeSelected(boolean b) {
        includeSelected = b;
    }

    public void setExpandChildren(boolean b) {
        expandChildren = b;
    }

    public void setIncludeParent(boolean b) {
        includeParent = b;
    }

    /**
     * Session.currentCampaign() must be non-null, because getModel is called on it at once. The
     * controller is created, registered with the context and AppContext4, and given the model
     * before the table is built, since the table model is built from controller.getRoot() and the
     * finished table is handed back through setTable.
     */
    public MainWindow2(AppContext3 context, Settings3 props,
                       String message, Settings3 args) {
        final var flags = MainWindow2.getLaunchFlags();

        final var session = Session.currentCampaign();
        final var model = session.getModel();

        Log.logger.info(decodedStrings[24]);
        instance = this;
        setAlwaysOnTop(false);
        this.context = context;
        label = message;
        settings = args;
        addWindowListener(new WindowActivationListener(this));
        addWindowFocusListener(new FocusTracker3(this));
        final var iconURL = ResourceLocator.toUrl(decodedStrings[15]);
        if (iconURL != null) // no icon while the hidden strings are unset
            this.setIconImage(Toolkit.getDefaultToolkit().getImage(iconURL));
        controller = new Controller(this.context, this);
        this.context.setController(controller);
        AppContext4.getInstance().addObserver((ContextObserver) controller);
        controller.setWindow(this);
        controller.setModel(model);
        final var root = controller.getRoot();
        final var argv = Launcher.getArguments();
        var userArgs = "";
        // Each argument is followed by a newline, so ["-a", "b"] gives "-a\nb\n" for the log line;
        // with no arguments the text stays empty.
        if (argv != null) {
            var index = 0;
            // without launch flags the first argument is read before the bounds check
            if (flags == null)
                userArgs += argv[index++] + "\n";
            for (; index < argv.length; index++)
                userArgs += argv[index] + "\n";
        }
        Log.logger.info(decodedStrings[12] + userArgs);
        final var compactLayout = Launcher.isCompactLayout();
        final var targetCellSize = Launcher.getCellSize();
        final var disabledfeatures = ConfigParser.parseMap(argv);
        final var xmlfeatures = ConfigParser.parseCounts(argv);
        final var aliases = Launcher.getAliases();
        var outputfeatures = Launcher.getOutputFeatures();
        final var treeNodes = new FilteredTreeTableModel(root, argv);
        treeNodes.addTreeModelListener(new ModelChangeListener());
        // Layout, cell size, feature maps, aliases and output features all come from the launcher
        // and the parsed arguments, and are fixed when the panel is built.
        final var nodeView = new RendererTablePanel(
            controller, treeNodes, settings, compactLayout,
            targetCellSize, disabledfeatures, xmlfeatures, aliases,
            outputfeatures);
        controller.setTable(nodeView);
        Session.getRegistry().register(nodeView);
        // The context's saved table state is applied to the new panel before the row sorter is
        // switched on.
        nodeView.applyState(context.getTableState());
        nodeView.setAutoCreateRowSorter(true);
        var filteredColumnNames = context.getFilterColumns();
        final var extra = Launcher.getColumnList();
        // A column list given at launch replaces the filter columns stored in the context.
        if (extra != null)
            filteredColumnNames = extra.split("");
        final var filterPanel = new FilterPanel(
            context, filteredColumnNames);
        // Binding the filter panel to the table makes its filters act on this table's rows.
        filterPanel.setTable(nodeView);
        final var leftPane = new JPanel(new BorderLayout());
        leftPane.add(filterPanel, decodedStrings[14]);
        leftPane.add(new JScrollPane(nodeView), decodedStrings[27]);
        final var toolBar = createToolBar();
        this.getContentPane().add(decodedStrings[8], toolBar);
        // With the detail pane enabled, the table and the 3D pane share a split pane: the divider
        // starts at 60 percent, and a resize weight of 0.25 gives the left side a quarter of any
        // extra width.
        if (Launcher.showDetailPane) {
            initRightPane();
            final var splitPane =
                new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                    leftPane, rightPane);
            splitPane.setOneTouchExpandable(true);
            splitPane.setDividerLocation(0.6);
            splitPane.setResizeWeight(0.25);
            this.getContentPane().add(decodedStrings[19], splitPane);
            if (flags == null)
                this.getContentPane().add(decodedStrings[19], leftPane);
        }
        else {
            this.getContentPane().add(decodedStrings[19], leftPane);
        }
        var title = Message2.format(decodedStrings[20]);
        this.setTitle(title);
        // Closing only hides the window, so showWindow can show it again with its table, selection
        // and flags kept.
        this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        this.pack();
        // The fixed 1300x800 size replaces the size that pack computed.
        this.setSize(1300, 800);
        this.setLocationRelativeTo(this.context.getMainFrame());
        // When Flags4 is inactive the flags become four zeros; either way they stay non-null after
        // construction.
        if (!Flags4.isActive())
            setLaunchFlags(new int[4]);
    }

    /**
     * Builds the detail pane as a view only: no editing, selection, header or legend, and the
     * three render modes set alike. The context's view manager and detail pane are pointed at it,
     * and a key-manager listener is added, so this must run before anything reads those from the
     * context.
     */
    private void initRightPane() {
        rightPane = new ManualDetailPane(
            this, context, PanelMode.MANUAL, true, null);
        rightPane.enableSetting(decodedStrings[25]);
        rightPane.setHeaderVisible(false);
        rightPane.configureMode(RenderMode.SCAN, false, true);
        rightPane.configureMode(RenderMode.UHD, false, true);
        rightPane.configureMode(RenderMode.SCANUHD, false, true);
        rightPane.setEditable(false);
        rightPane.setSelectable(false);
        rightPane.setAutoFit(true);
        rightPane.setLegendVisible(false);
        // A 20x20 minimum lets the split divider shrink the pane almost shut.
        rightPane.setMinimumSize(new Dimension(20, 20));
        rightPane.setPaneId(decodedStrings[6]);
        rightPane.setTitleKey(decodedStrings[2]);
        rightPane.setAlignment(Alignment.TOP);
        context.addView((DetailView) rightPane);
        rightPane.getViewer().setStyle(Style2.ESON);
        context.setViewManager(rightPane.getViewer().getViewManager());
        context.setDetailPane(rightPane);
        final var listener = new RightPaneListener(rightPane);
        AppContext3.getKeyManager().addPaneListener(listener);
    }

    /**
     * Resets the view for the node's campaign; it does nothing without a detail pane, without a
     * node, or when the view manager has no view for that campaign.
     */
    private void refreshView(Node7 sceneNode) {
        if (rightPane == null)
            return;

        if (sceneNode != null) {
            final var view = rightPane.getViewer().getViewManager()
                .getView(sceneNode.getCampaign());
            if (view != null) {
                view.reset();
            }
        }
    }

    /**
     * After the same reset as refreshView, scales the node's bounds by 0.5, runs Analysis on them,
     * and adds an isolating item to the view only when the bounds are valid and the analysis
     * returns results; otherwise the view is just reset.
     */
    private void applyIsolation(Node7 sceneNode) {
        if (rightPane == null)
            return;

        if (sceneNode != null) {
            final var view = rightPane.getViewer().getViewManager()
                .getView(sceneNode.getCampaign());
            if (view != null) {
                view.reset();
                final var bb = sceneNode.getBounds();
                if (BoundingBox2.isValid(bb)) {
                    bb.scale(0.5);
                    final var insets =
                        Analysis.compute(bb, sceneNode.getCampaign());
                    if (insets != null && insets.hasResults()) {
                        final var finding = new Item3(
                            sceneNode.getCampaign().getScene(),
                            null, true,
                            decodedStrings[3]);
                        finding.setAnalysis(
                            insets, IsolationMode.ISOLATE);
                        view.addItem(
                            finding, true);
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no detail pane was built.
     */
    public void forwardToRightPane(ConverterBase e) {
        if (rightPane != null)
            rightPane.setConverter(e);
    }

    /**
     * Showing first activates the pane and switches it to the current campaign so it is ready
     * before the window appears; hiding leaves the pane as it is.
     */
    public void showWindow(boolean flag) {
        final var campaign = Session.currentCampaign();
        if (flag == true && rightPane != null) {
            rightPane.setActive(flag);
            rightPane.setCampaign(campaign);
        }
        setVisible(flag);
    }

    /**
     * Builds two bordered groups split by separators: three mode radio buttons, each showing one
     * flag's value at build time, then an export button and an archive button. Every button uses
     * the same tooltip and an icon size of 26.
     */
    private JToolBar createToolBar() {

        final var toolBar = new JToolBar(JToolBar.HORIZONTAL);
        toolBar.setFloatable(false);

        final var iconSize = 26;
        final var tooltip = decodedStrings[1];

        final var modeToolBar = new JToolBar();
        modeToolBar.setBorder(BorderFactory.createCompoundBorder(
            new EtchedBorder(),
            new EmptyBorder(0, 1, 0, 1)));

        final var firstModeButton = ButtonFactory.createRadioButton(
            Message2.EMPTY,
            decodedStrings[10],
            decodedStrings[26],
            decodedStrings[26],
            decodedStrings[26],
            tooltip,
            null,
            new ToggleFlagAction(
                this, ""),
            (Message2)null, iconSize);
        modeToolBar
            .add(firstModeButton);
        // The fields take the locals of the same name, so later code can reach the buttons.
        this.firstModeButton =(firstModeButton);
        this.firstModeButton.setSelected(isIncludeSelected());

        final var secondModeButton = ButtonFactory.createRadioButton(
            Message2.EMPTY,
            decodedStrings[9],
            decodedStrings[9],
            decodedStrings[9],
            decodedStrings[9],
            tooltip,
            null,
            new SecondModeAction(
                this, ""),
            (Message2)null, iconSize);
        modeToolBar
            .add(secondModeButton);
        this.secondModeButton =
            (secondModeButton);
        this.secondModeButton.setSelected(isExpandChildren());

        final var thirdModeButton = ButtonFactory.createRadioButton(
            Message2.EMPTY,
            decodedStrings[21],
            decodedStrings[7],
            decodedStrings[13],
            decodedStrings[22],
            tooltip,
            null,
            new ToggleOtherFlagAction(
                this, ""),
            (Message2)null, iconSize);
        modeToolBar
            .add(thirdModeButton);
        this.thirdModeButton =
            (thirdModeButton);
        this.thirdModeButton.setSelected(isIncludeParent());

        toolBar.add(modeToolBar);

        toolBar.addSeparator();

        final var finalToolBar = new JToolBar();
        finalToolBar.setBorder(BorderFactory.createCompoundBorder(
            new EtchedBorder(),
            new EmptyBorder(0, 1, 0, 1)));

        final var exportReportAction = new ExportReportAction(
                this,
                "");
        final var bb = ButtonFactory.createButton(
            null,
            ButtonFactory.createIcon(
                new String[]{decodedStrings[16]}),
            tooltip,
            null, exportReportAction, (Message2)null,
            iconSize);
        finalToolBar.add(bb);
        // The archive button reuses the export button's icon; a click runs exportInBackground and
        // drops the returned task, which is null with nothing selected.
        final var archiveButton = new javax.swing.JButton(bb.getIcon());
        archiveButton.addActionListener(e -> exportInBackground());
        finalToolBar.add(archiveButton);

        toolBar.add(finalToolBar);
        toolBar.addSeparator();
        toolBar.invalidate();

        return toolBar;
    }

    /**
     * Reads five values from the message's store by fixed keys; the four numeric entries must be
     * present, since unboxing a missing entry throws a NullPointerException.
     */
    @Override
    public void onVersion(Version msg) {
        final var argv = MainWindow2.getLaunchFlags();
        final var props = msg.getStore();

        final var activeTask = (TaskManager) props.get(decodedStrings[5]);
        final int currentTask = (Integer) props.get(decodedStrings[11]);
        final int taskState = (Integer) props.get(decodedStrings[18]);
        final int taskProgress = (Integer) props.get(decodedStrings[17]);
        final double progress = (Double) props.get(decodedStrings[4]);

        if (this.progress != null) {
            // State 3 queues ShowWindowTask; with launch flags set it stores progress and returns,
            // skipping the hide and progress-value tasks, otherwise it falls through to them.
            if (taskState == 3) {
                SwingUtilities.invokeLater(
                    new ShowWindowTask(this));
                if (argv != null) {
                    props.put(
                        decodedStrings[23],
                        progress);
                    return;
                }
            }

            SwingUtilities.invokeLater(
                new HideProgressTask(this));
            // The fraction becomes a whole percent by truncation: 0.456 gives 45.
            SwingUtilities.invokeLater(
                new SetValueTask(this, (int)(100 * progress)));
        }

        // Both the early return and this line store progress under the same key, so it is written
        // whichever path runs.
        props.put(decodedStrings[23], progress);
    }

    /**
     * Visibility decides whether the key manager asks matches about key events; hiding always
     * removes this window as a matcher.
     */
    @Override
    public void setVisible(boolean visible) {
        final var argv = MainWindow2.getLaunchFlags();
        if (visible == true) {
            AppContext3.getKeyManager().addMatcher(this);
            if (argv == null)
                AppContext3.getKeyManager().removeMatcher(
                    this);
        }
        else {
            AppContext3.getKeyManager().removeMatcher(
                this);
        }
        super.setVisible(visible);
    }

    /**
     * Claims only End, Home and the four arrow keys, and only while captureKeys is true; every
     * other key returns false.
     */
    @Override
    public boolean matches(KeyEvent e) {
        var matches = false;
        if (captureKeys) {
            switch(e.getKeyCode()) {
                case KeyEvent.VK_END:
                case KeyEvent.VK_HOME:
                case KeyEvent.VK_LEFT:
                case KeyEvent.VK_UP:
                case KeyEvent.VK_RIGHT:
                case KeyEvent.VK_DOWN:
                    matches = true;
                    break;
            }
        }
        return matches;
    }

    /**
     * A non-selectable node is treated as null, the parent is recomputed from the result, and the
     * detail pane is then refreshed with force.
     */
    public void setSelectedNode(Node7 selectedNode) {
        this.selectedNode =
            (selectedNode != null && selectedNode.isSelectable() ?
                selectedNode : null);
        selectedParent = this.selectedNode != null ?
            this.selectedNode.getParent() : null;
        updateSelection(true);
    }

    /**
     * Builds a set from the selected node and its parent according to the two flags, and the
     * HashSet drops a node that is added twice. With nothing selected the set is empty and the
     * campaign falls back to the current one, so the pane shows no nodes for that campaign. Only
     * force triggers a viewer refresh.
     */
    public void updateSelection(boolean force) {
        if (rightPane == null)
            return;

        final var nodes = new HashSet<AbstractNode>();
        if (selectedNode != null) {
            if (includeSelected)
                nodes.add(selectedNode);
            if (includeParent && selectedParent != null)
                nodes.add(selectedParent);
        }
        final var campaign = selectedNode != null ?
            selectedNode.getCampaign() : Session.currentCampaign();
        rightPane.showNodes(nodes, campaign, false);
        if (force) {
            rightPane.getViewer().refresh();
        }
    }

    /**
     * Only SELECTION_CHANGED is handled: the first node of the selection becomes the selected
     * node, and other event types are ignored.
     */
    @Override
    public void onSelectionEvent(ChangeEvent4 msg) {
        switch (msg.getType()) {
            case SELECTION_CHANGED:
                setSelectedNode(
                    CollectionUtil.firstNode(
                        msg.getSelection()));
                break;
        }
    }

    /**
     * These listener callbacks take no action.
     */
    @Override
    public void onOpened(Listener listener) { }

    @Override
    public void onClosed(Listener listener) { }

    @Override
    public void onChanged(Listener listener) { }

    @Override
    public void onRemoved(Listener listener) { }

    @Override
    public void onUpdated(Listener listener) { }

    /**
     * The flags are static, so a change here affects every window that reads them.
     */
    public static void setLaunchFlags(int[] newValue) {
        launchFlags = newValue;
    }

    public static int[] getLaunchFlags() {
        return launchFlags;
    }
}
