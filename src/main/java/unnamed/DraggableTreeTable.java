/*
 * A Swing tree table, built on JXTreeTable, that shows a filtered tree of nodes and adds selection
 * helpers, drag and drop of selected nodes, popup and double-click actions, column set-up from
 * style settings, and centring of a cell in its viewport. Subclasses supply the root through
 * createRootNode; reload and setRoot push it into the FilteredTreeTableModel, reapply the current
 * filter and then reselect a default item. The loading flag is shared state: selection helpers and
 * filter callbacks return early while it is set. A drop runs in a fixed order: filterNested, then
 * acceptDrop's chain of checks, then completeDrop.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableNode;

public abstract class DraggableTreeTable extends JXTreeTable implements KeyListener, MouseListener, TreeSelectionListener, DragGestureListener, DropTargetListener, DragSourceListener, Autoscroll {
    /**
     * Static array that setEnabled and the third constructor check for null; the static
     * initializer clears it and the first constructor may replace it with a five-slot array.
     */
    private static String[] stringPool;
    /**
     * Table of 24 strings filled once at class load and read by index for config keys, column
     * types and log text.
     */
    private static final String[] strings;
    /**
     * Source item whose buildTree supplies the initial root in the first constructor.
     */
    protected NamedItem dataSource = null;
    /**
     * Panel whose editing beforeLoad disables and afterLoad re-enables; both do nothing while it
     * is null.
     */
    protected FilterPanel controller = null;
    private TreeCellRenderer cellRenderer = null;
    /**
     * Maps a column index to the renderer built for it, with the column name stored as a note for
     * error messages; initColumns rebuilds it.
     */
    private Settings3 columnRenderers = new Settings3();
    /**
     * While true, reload, reloadSelection, selectValue, selectValues, onSelected and onDeselected
     * return without doing anything.
     */
    private boolean loading = false;
    private DragSource dragSource = null;
    /**
     * Gate checked first in dragGestureRecognized; setDragAllowed sets it and both the second and
     * third constructors reset it to true.
     */
    private boolean dragEnabled = true;
    private Settings3 columnWidths;
    /**
     * Autoscroll helper with 25-pixel top and bottom insets; getAutoscrollInsets and autoscroll
     * both delegate to it.
     */
    AutoscrollSupport autoscroller = new AutoscrollSupport(this, new Insets(25, 0, 25, 0));

    static {
        // Runs once at class load: the pool is cleared and the second block is decoded into slots
        // following the first, using the count the first call returns.
        setStringPool(null);
        String[] decoded = new String[24];
        int count = decodeBlock("", 6, 89, decoded, 0);
        decodeBlock("", 5, 70, decoded, count);
        strings = decoded;
    }

    // Splits a block of length-prefixed segments into strings, each XOR-decoded with the block seed
    private static int decodeBlock(String block, int firstLength, int seed, String[] target, int count) {
        // The first segment's length comes from the argument; after that, each segment is preceded
        // by a single char that holds its length.
        int length = firstLength;
        int pos = 0;
        while (true) {
            if (block.isEmpty()) return count; // the table is empty: the strings stay unset
            // Example: with firstLength 3 and a six-char block, chars 0-2 form one segment, char 3
            // gives the next length of 2, chars 4-5 form the second segment, and pos reaches 6,
            // ending the loop.
            char[] chars = block.substring(pos, pos + length).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                // The key for each char is the seed XORed with cipherStep(k); k restarts at 0 for
                // every segment.
                chars[k] = (char) (chars[k] ^ (seed ^ cipherStep(k)));
            }
            target[count++] = new String(chars).intern();
            pos += length;
            if (pos >= block.length()) {
                return count;
            }
            length = block.charAt(pos);
            pos++;
        }
    }

    /**
     * Returns one of seven fixed constants chosen by index mod 7, so the key pattern repeats every
     * seven characters.
     */
    private static int cipherStep(int index) {
        switch (index % 7) {
            case 0:
                return 15;
            case 1:
                return 70;
            case 2:
                return 59;
            case 3:
                return 72;
            case 4:
                return 97;
            case 5:
                return 83;
            default:
                return 106;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Returns null for every cell while a current project exists but reports itself unusable.
        try {
            if (Project.current() != null && !Project.current().isUsable()) {
                return null;
            }
            return super.getValueAt(row, column);
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException is rethrown to the caller; any other failure is logged and
            // the cell shows null.
            throw e;
        } catch (Exception e) {
            AppLog.LOGGER.error(AppLog.stackTrace(e));
        }
        return null;
    }

    public FilteredTreeTableModel getTreeModel() {
        // The cast holds as long as the model was installed by one of this class's constructors,
        // each of which uses a FilteredTreeTableModel.
        return (FilteredTreeTableModel) super.getTreeTableModel();
    }

    public void reload() {
        // Skipped while loading, so a reload cannot start in the middle of a selection change that
        // this table is making itself.
        if (isLoading()) {
            return;
        }
        SceneNode root = createRootNode();
        try {
            // Scrolls and runs the callback, which reselects the default item once the filter has
            // been reapplied.
            setRoot(root, true, true, createReloadTask());
        } catch (Exception e) {
            AppLog.LOGGER.debug(AppLog.stackTrace(e));
        }
    }

    protected abstract SceneNode createRootNode();

    protected SceneNode getRootNode() {
        FilteredTreeTableModel model = getTreeModel();
        return model.getDisplayTree();
    }

    protected Runnable createReloadTask() {
        // The task does nothing if no selection model is installed yet; otherwise it reselects the
        // default item.
        return () -> {
            TreeSelectionModel selection = getTreeSelectionModel();
            if (selection == null) {
                return;
            }
            reloadSelection();
        };
    }

    public Settings3 getColumnWidths() {
        return columnWidths;
    }

    public List<TreePath> getSelectedPaths() {
        List<TreePath> paths = new ArrayList<>();
        TreePath[] selected = getTreeSelectionModel().getSelectionPaths();
        // Returns an empty list, never null, when nothing is selected.
        if (!CollectionUtil.isEmptyArray(selected)) {
            for (TreePath path : selected) {
                paths.add(path);
            }
        }
        return paths;
    }

    public List<PropertyTreeNode> getSelectedItems() {
        List<PropertyTreeNode> items = new ArrayList<>();
        // itemAtRow only returns a node for a row that is in the current selection, and rows that
        // have no path are skipped.
        for (int i : getSelectedRows()) {
            TreePath path = getPathForRow(i);
            if (path != null) {
                items.add((PropertyTreeNode) path.getLastPathComponent());
            }
        }
        return items;
    }

    public List<TreeElement> getSelectedValues() {
        List<TreeElement> entities = new ArrayList<>();
        TreePath[] selection = getTreeSelectionModel().getSelectionPaths();
        if (!CollectionUtil.isEmptyArray(selection)) {
            for (TreePath path : selection) {
                PropertyTreeNode node = (PropertyTreeNode) path.getLastPathComponent();
                TreeElement obj = toValue(node);
                if (obj != null) {
                    entities.add(obj);
                }
            }
        }
        return entities;
    }

    public TreeElement getSelectedValue() {
        List<PropertyTreeNode> items = getSelectedItems();
        // Returns null for an empty selection and also for a selection of two or more items; only
        // a single item yields a value.
        if (CollectionUtil.isEmpty(items) || items.size() != 1) {
            return null;
        }
        return toValue(items.get(0));
    }

    protected TreeElement toValue(@NotNull PropertyTreeNode node) {
        // The node is marked NotNull, but a null node and a node without an entity both give null.
        if (node == null) {
            return null;
        }
        NodeData ent = node.getEntity();
        if (ent == null) {
            return null;
        }
        return ent.getElement();
    }

    protected TreeElement toValue(@NotNull TreePath path) {
        PropertyTreeNode node = (PropertyTreeNode) path.getLastPathComponent();
        return toValue(node);
    }

    /**
     * Nodes whose value is null are left out, so the result can be shorter than the input.
     */
    public List<TreeElement> toValues(@NotNull List<PropertyTreeNode> nodes) {
        List<TreeElement> entities = new ArrayList<>();
        for (PropertyTreeNode node : nodes) {
            TreeElement obj = toValue(node);
            if (obj != null) {
                entities.add(obj);
            }
        }
        return entities;
    }

    public PropertyTreeNode itemAt(Point p) {
        if (p == null) {
            return null;
        }
        // rowAtPoint gives -1 outside any row, and itemAtRow turns that into null.
        int index = rowAtPoint(p);
        return itemAtRow(index);
    }

    protected PropertyTreeNode itemAtRow(int index) {
        if (index < 0) {
            return null;
        }
        TreePath path = getPathForRow(index);
        if (path == null) {
            return null;
        }
        // getSelectedRows lists rows in ascending order, which binarySearch requires; a row that
        // is not selected gives null even though it has a path.
        return Arrays.binarySearch(getSelectedRows(), index) >= 0 ? (PropertyTreeNode) path.getLastPathComponent() : null;
    }

    public void setDragAllowed(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public void setColumnModel(TableColumnModel columnModel) {
        super.setColumnModel(columnModel);
    }

    /** Gives the columns named in the state the widths it holds for them (a saved layout of the table). */
    public void applyState(Settings3 widths) {
        // A null state leaves the column widths as they are.
        if (widths == null) {
            return;
        }
        for (int i = 0; i < widths.size(); i++) {
            String columnName = (String) widths.keyAt(i);
            int column = columnIndex(columnName);
            // Names that are unknown (index -1) or out of range are skipped, as are values that
            // are not Integers.
            if (column >= 0 && column < getColumnModel().getColumnCount() && widths.get(columnName) instanceof Integer width) {
                getColumnModel().getColumn(column).setPreferredWidth(width);
            }
        }
    }

    public int columnIndex(String name) {
        // Linear scan over the model's column keys; if a name occurs twice, the first match wins,
        // and an unknown name gives -1.
        String[] columnNames = getTreeModel().getColumnKeys();
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Column configuration is read from styles under tabPath; the column label and width maps are
     * both parsed from the same column key array.
     */
    public DraggableTreeTable(NamedItem dataSource, Settings3 styles, Settings3 actualWidths, String tabPath) {
        setAutoscrolls(false);
        this.dataSource = dataSource;
        SceneNode root = dataSource.buildTree(true);
        String[] columnKeys = TabHelper.getStringArray(styles, tabPath);
        boolean sortable = TabHelper.isActive(styles, tabPath);
        int rowHeight = TabHelper.getSize(styles, tabPath);
        TabHelper.getOption(styles, tabPath);
        Settings3 columnLabels = ConfigParser.parseMap(columnKeys);
        Settings3 columnWidths = ConfigParser.parseCounts(columnKeys);
        List<Settings3> colFieldCollections = TabHelper.getList(styles, tabPath);
        Settings3 iconColumns = TabHelper.getSection(styles, tabPath);
        FilteredTreeTableModel model = new FilteredTreeTableModel(root, columnKeys);
        model.addTreeModelListener(new ModelChangeListener());
        // The model must be installed before initColumns runs, because columnIndex reads the
        // column keys from it.
        setTreeTableModel(model);
        initColumns(actualWidths, sortable, rowHeight, columnLabels, columnWidths, colFieldCollections, iconColumns);
        if (Flags4.isEnabled()) {
            setStringPool(new String[5]);
        }
    }

    public DraggableTreeTable(FilteredTreeTableModel treeModel, Settings3 actualWidths, boolean sortable, int rowHeight, Settings3 rendererMappings, Settings3 configuredWidths, List<Settings3> colFieldCollections, Settings3 colIcons) {
        // Uses the prebuilt model and column settings directly, without reading a style section.
        super(treeModel);
        initColumns(actualWidths, sortable, rowHeight, rendererMappings, configuredWidths, colFieldCollections, colIcons);
    }

    /**
     * Sets up the tree renderer, grid, listeners, drag and drop, sorting, column widths and
     * per-column icon renderers, in that order; the second and third steps need the model in
     * place.
     */
    protected void initColumns(Settings3 actualWidths, boolean sortable, int rowHeight, Settings3 columnLabels, Settings3 columnWidths, List<Settings3> colFieldCollections, Settings3 iconColumns) {
        setAutoscrolls(false);
        this.columnWidths = columnWidths;
        cellRenderer = null;
        if (columnLabels != null && colFieldCollections != null) {
            String decoratedColumnName = null;
            String decoratedColumnType = null;
            // The loop stops at the first label whose lower-cased type starts with strings[0];
            // decoratedColumnName then holds that column's name, and if no type matches, the type
            // stays null and no tree renderer is built.
            for (int i = 0; i < columnLabels.size() && decoratedColumnType == null; i++) {
                String name = (String) columnLabels.keyAt(i);
                String type = (String) columnLabels.get(name);
                decoratedColumnName = name;
                if (type.toLowerCase().startsWith(strings[0])) {
                    decoratedColumnType = type;
                }
            }
            if (decoratedColumnName != null && decoratedColumnType != null) {
                List<String> iconKeys;
                Settings3 iconColumnSpecs = new Settings3();
                iconKeys = new ArrayList<>();
                // Each spec gives a field name and a map from value key to icon name; the icon
                // name is then looked up in actualWidths to get a path.
                for (Settings3 spec : colFieldCollections) {
                    String fieldName = (String) spec.get(strings[21]);
                    Settings3 icons = (Settings3) spec.get(strings[3]);
                    if (icons == null) {
                        // Specs without an icon map are skipped, and so is their field name.
                        continue;
                    }
                    Settings3 valueIcons = new Settings3();
                    for (int i = 0; i < icons.size(); i++) {
                        String iconKey = (String) icons.keyAt(i);
                        String iconName = (String) icons.get(iconKey);
                        String path = actualWidths != null ? (String) actualWidths.get(iconName) : null;
                        if (path != null) {
                            // Icons are loaded at size 16; a missing path is logged and that key
                            // is left out of the map.
                            valueIcons.put(iconKey, IconLoader.load("", path, 16));
                        } else {
                            AppLog.LOGGER.error(strings[22] + iconKey + strings[20] + iconKey);
                        }
                    }
                    iconColumnSpecs.put(fieldName, valueIcons);
                    iconKeys.add(fieldName);
                }
                cellRenderer = createLoader(iconColumnSpecs, actualWidths, decoratedColumnType, decoratedColumnName, iconKeys);
            }
        }
        if (cellRenderer != null) {
            // The default tree renderer stays in place when no decorated column was found.
            setTreeCellRenderer(cellRenderer);
        }
        adjustTableRowHeight(rowHeight);
        addTreeExpansionListener(new ExpansionListener());
        dragEnabled = true;
        // Drops are taken between rows, not onto cells.
        setDropMode(DropMode.INSERT_ROWS);
        setShowGrid(true, false);
        setGridColor(Palette.darken(getBackground(), 20));
        setSelectionBackground(Palette.LIGHT_YELLOW);
        setColumnControlVisible(true);
        packAll();
        addTreeSelectionListener(this);
        addMouseListener(this);
        addKeyListener(this);
        dragSource = DragSource.getDefaultDragSource();
        // This table is both the gesture listener and, through the DropTarget below, the drop
        // listener, so drags start and end in its own methods.
        DragGestureRecognizer recognizer = dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
        recognizer.setSourceActions(recognizer.getSourceActions() & ~4);
        new DropTarget(this, this);
        setSortable(sortable);
        if (columnWidths != null) {
            for (int i = 0; i < columnWidths.size(); i++) {
                String columnName = (String) columnWidths.keyAt(i);
                // Widths are applied by column name; an unknown name gives index -1, and the
                // resulting getColumn failure is logged rather than thrown.
                int width = (Integer) columnWidths.get(columnName);
                try {
                    getColumnModel().getColumn(columnIndex(columnName)).setPreferredWidth(width);
                } catch (Exception e) {
                    AppLog.LOGGER.error(AppLog.stackTrace(e));
                }
            }
        }
        columnRenderers = new Settings3();
        if (iconColumns != null && columnLabels != null) {
            for (int i = 0; i < columnLabels.size(); i++) {
                String columnName = (String) columnLabels.keyAt(i);
                String columnType = (String) columnLabels.get(columnName);
                try {
                    // Columns whose type is strings[0] or strings[23] are skipped; for the rest,
                    // the type selects a property map in iconColumns.
                    if (!columnType.equalsIgnoreCase(strings[0]) && !columnType.equalsIgnoreCase(strings[23])) {
                        Settings3 colProps = (Settings3) iconColumns.get(columnType);
                        if (colProps != null) {
                            String resolveExpr = (String) colProps.get(strings[14]);
                            Settings3 iconSpec = (Settings3) colProps.get(strings[19]);
                            // A renderer is built only when the property under strings[14] equals
                            // strings[6] and an icon map exists under strings[19].
                            if (strings[6].equals(resolveExpr) && iconSpec != null) {
                                Settings3 iconCollection = new Settings3();
                                for (int j = 0; j < iconSpec.size(); j++) {
                                    String iconName = (String) iconSpec.keyAt(j);
                                    String iconKey = (String) iconSpec.get(iconName);
                                    // Icon names with no path in actualWidths are still put into
                                    // the map, with a null icon.
                                    String value = actualWidths != null ? (String) actualWidths.get(iconKey) : null;
                                    ImageIcon icon = null;
                                    if (value != null) {
                                        icon = IconLoader.load("", value, 16);
                                    }
                                    iconCollection.put(iconName, icon);
                                }
                                RendererHolder renderer = new RendererHolder(iconCollection);
                                // Keyed by column index with the name kept as a note, so a failure
                                // later on can be reported by name.
                                columnRenderers.putWithNote(columnIndex(columnName), renderer, columnName);
                            }
                        }
                    }
                } catch (Exception ex) {
                    AppLog.LOGGER.error(strings[13]);
                    AppLog.LOGGER.error(AppLog.stackTrace(ex));
                }
            }
        }
        setHorizontalScrollEnabled(true);
        // Renderers are installed only after all of them have been built; an index that the column
        // model rejects is logged with the column's name.
        Iterator iterator = columnRenderers.entries().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            int columnIndex = (Integer) entry.getKey();
            DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) entry.getValue();
            if (renderer != null) {
                try {
                    getColumnModel().getColumn(columnIndex).setCellRenderer(renderer);
                } catch (Exception e) {
                    AppLog.LOGGER.error(strings[16] + (String) columnRenderers.getNote(columnIndex));
                }
            }
        }
    }

    protected BaseCellRenderer createLoader(Settings3 iconColumnSpecs, Settings3 actualWidths, String decoratedColumnType, String decoratedColumnName, List<String> iconKeys) {
        // Chooses IconStripRenderer when the decorated column's type equals strings[2] (ignoring
        // case) and BaseCellRenderer otherwise, passing both the same icon maps and a fixed 500.
        return strings[2].equalsIgnoreCase(decoratedColumnType) ? new IconStripRenderer(this, iconColumnSpecs, iconKeys, decoratedColumnName, 500) : new BaseCellRenderer(this, iconColumnSpecs, iconKeys, decoratedColumnName, 500);
    }

    public DraggableTreeTable(FilteredTreeTableModel tableModel, TreeCellRenderer renderer, int rowHeight) {
        // Unlike the other constructors, this one expands every node and skips column widths,
        // sorting and per-column renderers.
        super(tableModel);
        setAutoscrolls(false);
        addTreeExpansionListener(new ExpansionListener());
        if (renderer != null) {
            setTreeCellRenderer(renderer);
        }
        adjustTableRowHeight(rowHeight);
        dragEnabled = true;
        setDropMode(DropMode.INSERT_ROWS);
        setShowGrid(true, false);
        setGridColor(Palette.darken(getBackground(), 20));
        setSelectionBackground(Palette.LIGHT_YELLOW);
        expandAll();
        setColumnControlVisible(true);
        packAll();
        addTreeSelectionListener(this);
        addMouseListener(this);
        addKeyListener(this);
        dragSource = DragSource.getDefaultDragSource();
        DragGestureRecognizer recognizer = dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
        recognizer.setSourceActions(recognizer.getSourceActions() & ~4);
        new DropTarget(this, this);
        // When the static pool is set, each construction flips Flags4's active state.
        if (getStringPool() != null) {
            boolean active = !Flags4.isActive();
            Flags4.setActive(active);
        }
    }

    public void selectItem(@NotNull PropertyTreeNode item) {
        // The loading flag is set around the change so that listeners which check isLoading leave
        // this selection alone.
        setLoading(true);
        FilteredTreeTableModel model = getTreeModel();
        TreeSelectionModel selModel = getTreeSelectionModel();
        // The path is built from the model's root down to the item and added to the current
        // selection, which is not cleared first.
        TreeTableNode[] tableNodes = model.getPathToRoot(item);
        TreePath path = new TreePath(tableNodes);
        selModel.addSelectionPath(path);
        setLoading(false);
    }

    @Deprecated
    public void loadRoot(SceneNode root, boolean scrollTo, boolean runCallback) {
        this.setRoot(root, scrollTo, runCallback, null);
    }

    /**
     * Any value change rebuilds the whole tree through reload.
     */
    protected void onValueChanged(TreeElement entity) {
        this.reload();
    }

    public void setRoot(SceneNode root, boolean scrollTo, boolean runCallback, Runnable callback) {
        FilteredTreeTableModel model = getTreeModel();
        // The new tree is stored first; if a filter is active it is reapplied to the new tree,
        // otherwise null is passed and no filter applies.
        model.updateSourceTree(root);
        Command filter = model.isFiltering() ? model.getCurrentFilter() : null;
        model.applyFilterThen(filter, this, scrollTo, runCallback, callback);
    }

    @Override
    public void dragEnter(DragSourceDragEvent dsde) {
    }

    @Override
    public void dragOver(DragSourceDragEvent dsde) {
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    @Override
    public void dragExit(DragSourceEvent dse) {
    }

    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
    }

    /**
     * Keeps a node only when its parent's isUnder returns false for the whole list; an order of
     * nodes in the input is preserved.
     */
    protected List<PropertyTreeNode> filterNested(@NotNull List<PropertyTreeNode> nodes) {
        List<PropertyTreeNode> filtered = new ArrayList<>();
        for (PropertyTreeNode node : nodes) {
            PropertyTreeNode parentTreeNode = (PropertyTreeNode) node.getParent();
            if (!parentTreeNode.isUnder(nodes)) {
                filtered.add(node);
            }
        }
        return filtered;
    }

    @Override
    public void drop(DropTargetDropEvent event) {
        try {
            // Only the current selection is moved; the transferable is read later in acceptDrop
            // and is used only to check its type and draggable flag.
            List<PropertyTreeNode> draggedNodes = filterNested(getSelectedItems());
            if (!acceptDrop(event, draggedNodes)) {
                return;
            }
            completeDrop(event, draggedNodes);
        } catch (Exception ex) {
            // Any exception during the checks or completion rejects the drop and is logged.
            event.rejectDrop();
            AppLog.LOGGER.error(AppLog.stackTrace(ex));
        }
    }

    /**
     * Checks run in order: flavor support, a non-empty selection, a row under the cursor, no
     * dragged node on the target's own path, describeDropProblem, the transferred data,
     * findDropTarget, then the subclass's canAcceptDrop.
     */
    protected boolean acceptDrop(DropTargetDropEvent event, List<PropertyTreeNode> draggedNodes) throws UnsupportedFlavorException, IOException {
        if (!canAcceptDrop(event)) {
            event.rejectDrop();
            return false;
        }
        if (CollectionUtil.isEmpty(draggedNodes)) {
            event.rejectDrop();
            return false;
        }
        Point dropPoint = event.getLocation();
        TreePath dropPath = getPathForLocation(dropPoint.x, dropPoint.y);
        if (dropPath == null) {
            event.rejectDrop();
            return false;
        }
        Object[] objects = dropPath.getPath();
        List<PropertyTreeNode> targetNodes = Arrays.asList(objects).stream().map(o -> (PropertyTreeNode) o).toList();
        // If the target path contains any dragged node, the drop would land on a node being moved
        // or inside it, so it is refused.
        if (!Collections.disjoint(draggedNodes, targetNodes)) {
            AppLog.warn(strings[9]);
            return false;
        }
        List<TreePath> pending = new ArrayList<>();
        for (PropertyTreeNode node : draggedNodes) {
            // Each pending path holds only two elements, the node's parent and the node itself,
            // not the full path from the root.
            TreePath pendingPath = new TreePath(node.getParent()).pathByAddingChild(node);
            pending.add(pendingPath);
        }
        String warning = describeDropProblem(dropPath, pending);
        if (warning != null) {
            AppLog.warn(strings[7], warning);
            event.rejectDrop();
            return false;
        } else {
            Transferable t = event.getTransferable();
            // Transferable.getTransferData can throw UnsupportedFlavorException or IOException,
            // which drop catches.
            Object data = t.getTransferData(NodeData.FLAVOR);
            if (!(data instanceof NodeData ent)) {
                event.rejectDrop();
                return false;
            }
            if (!ent.isDraggable()) {
                event.rejectDrop();
                return false;
            }
            TreePath newParent = findDropTarget(dropPath, draggedNodes);
            if (newParent == null) {
                return false;
            }
            if (!canAcceptDrop(event, newParent, draggedNodes)) {
                event.rejectDrop();
                return false;
            }
            FilteredTreeTableModel model = getTreeModel();
            // On acceptance the new parent's value is added as a filter match, the tree is
            // reloaded and the new parent is selected before completeDrop runs.
            model.addMatch(toValue(newParent));
            this.reload();
            getTreeSelectionModel().setSelectionPath(newParent);
            return true;
        }
    }

    protected boolean canAcceptDrop(DropTargetDropEvent event, @NotNull TreePath target, @NotNull List<PropertyTreeNode> draggedNodes) {
        // Always false here, so every drop is rejected at this step unless a subclass overrides
        // it.
        return false;
    }

    protected boolean canAcceptDrop(DropTargetDropEvent event) {
        Transferable t = event.getTransferable();
        if (!t.isDataFlavorSupported(NodeData.FLAVOR)) {
            event.rejectDrop();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Tries the node under the cursor first and then its parent; if neither permits all dragged
     * nodes, the result is null.
     */
    protected TreePath findDropTarget(@NotNull TreePath targetPath, @NotNull List<PropertyTreeNode> draggedNodes) {
        if (draggedNodes.size() == 0) {
            return null;
        }
        PropertyTreeNode originalTargetNode = (PropertyTreeNode) targetPath.getLastPathComponent();
        TreePath parentPath = targetPath.getParentPath();
        // The target path must have a parent, so a drop onto the root row reaches
        // getLastPathComponent on a null path.
        PropertyTreeNode parentNode = (PropertyTreeNode) parentPath.getLastPathComponent();
        if (originalTargetNode.allPermitted(draggedNodes)) {
            return targetPath;
        } else {
            return parentNode.allPermitted(draggedNodes) ? parentPath : null;
        }
    }

    protected void completeDrop(DropTargetDropEvent event, @NotNull List<PropertyTreeNode> draggedNodes) {
        // After a single-node drop, that node's element is found again in the reloaded model and
        // added to the selection; multi-node drops leave the selection as acceptDrop set it.
        if (draggedNodes.size() == 1) {
            PropertyTreeNode droppedNode = draggedNodes.get(0);
            NodeData newNodeData = (NodeData) droppedNode.getUserObject();
            FilteredTreeTableModel model = getTreeModel();
            PropertyTreeNode targetModelNode = model.findNode(newNodeData.getElement(), null);
            TreeTableNode[] nodePath = model.getPathToRoot(targetModelNode);
            TreePath path = new TreePath(nodePath);
            getTreeSelectionModel().addSelectionPath(path);
        }
        boolean succeeded = true;
        DropTargetContext context = event.getDropTargetContext();
        // Always reports the drop as successful to the drag source.
        context.dropComplete(succeeded);
    }

    public boolean canDrag() {
        List<PropertyTreeNode> selected = getSelectedItems();
        if (CollectionUtil.isEmpty(selected)) {
            return false;
        }
        // Every selected item must be non-null and carry a draggable entity; a single failure
        // blocks the whole drag.
        for (PropertyTreeNode item : selected) {
            if (item == null) {
                return false;
            }
            NodeData ent = item.getEntity();
            if (!ent.isDraggable()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent event) {
        if (dragEnabled) {
            if (canDrag()) {
                List<PropertyTreeNode> selected = getSelectedItems();
                if (CollectionUtil.isEmpty(selected)) {
                    return;
                }
                Cursor cursor1 = DragSource.DefaultCopyNoDrop;
                Transferable list = null;
                // Action 2 is DnDConstants.ACTION_MOVE, which gets the copy-drop cursor; every
                // other action gets the copy-no-drop cursor.
                if (event.getDragAction() == 2) {
                    cursor1 = DragSource.DefaultCopyDrop;
                }
                if (selected.size() == 1) {
                    // The first selected node's user object becomes the transferable, whatever the
                    // size of the selection.
                    list = (Transferable) selected.get(0).getUserObject();
                } else {
                    list = (Transferable) selected.get(0).getUserObject();
                }
                if (list != null) {
                    dragSource.startDrag(event, cursor1, list, this);
                }
            }
        }
    }

    public void setIcons(Settings3 styles) {
        // Both icons are read from styles under keys from the string table, each with a default
        // from the same table, and loaded at size 16.
        ImageIcon openIcon = IconLoader.load("", styles.getString(strings[12], strings[18]), 16);
        ImageIcon closedIcon = IconLoader.load("", styles.getString(strings[8], strings[4]), 16);
        setExpandedIcon(openIcon);
        setCollapsedIcon(closedIcon);
    }

    @Override
    public void valueChanged(TreeSelectionEvent event) {
    }

    /**
     * Returns a message when the new parent has no user object, when the parent is itself a
     * pending path, lies under one, or is already a pending node's parent; otherwise null, which
     * lets the drop go on.
     */
    protected String describeDropProblem(@NotNull TreePath newParentPath, @NotNull List<TreePath> pending) {
        PropertyTreeNode newParent = (PropertyTreeNode) newParentPath.getLastPathComponent();
        NodeData newParentEntity = (NodeData) newParent.getUserObject();
        if (newParentEntity == null) {
            return strings[10];
        }
        // The first pending path that trips a check decides the message; later paths are not
        // examined.
        for (TreePath pendingPath : pending) {
            if (newParentPath.equals(pendingPath)) {
                return strings[15];
            }
            if (isAncestor(pendingPath, newParentPath)) {
                return strings[1];
            }
            if (pendingPath.getParentPath().equals(newParentPath)) {
                return strings[5];
            }
        }
        return null;
    }

    /**
     * Walks up from child through getParentPath, so a path counts as its own ancestor; for
     * example, with path A/B/C and ancestor A/B, the walk matches at the second step.
     */
    public static boolean isAncestor(@NotNull TreePath ancestor, @NotNull TreePath child) {
        TreePath path = child;
        while (path != null) {
            if (path.equals(ancestor)) {
                return true;
            }
            path = path.getParentPath();
        }
        return false;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * A multi-selection is logged and gives null, so popups and double-click actions only apply to
     * a single item whose value is an ActionHandler.
     */
    protected ActionHandler findPopupTarget(List<PropertyTreeNode> selected) {
        if (CollectionUtil.isEmpty(selected)) {
            return null;
        }
        if (selected.size() > 1) {
            AppLog.LOGGER.error(strings[11]);
            return null;
        } else {
            return toValue(selected.get(0)) instanceof ActionHandler ah ? ah : null;
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Clicks below the last row are ignored.
        int row = rowAtPoint(e.getPoint());
        if (row < 0) {
            return;
        }
        PropertyTreeNode item = itemAt(e.getPoint());
        // itemAt returns null for an unselected row, so a right-click on such a row first selects
        // just that row, which lets the popup act on it.
        if (item == null && SwingUtilities.isRightMouseButton(e)) {
            setRowSelectionInterval(row, row);
        }
        List<PropertyTreeNode> selected = getSelectedItems();
        if (CollectionUtil.isEmpty(selected)) {
            return;
        }
        ActionHandler target = findPopupTarget(selected);
        // A double-click with exactly one item selected activates its handler; otherwise a
        // right-click shows the handler's popup.
        if (e.getClickCount() > 1 && selected.size() == 1) {
            if (target == null) {
                return;
            }
            target.activate(new MenuContext(target, e, this));
        } else {
            if (SwingUtilities.isRightMouseButton(e)) {
                if (target != null) {
                    target.showPopup(e);
                }
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Does nothing unless the table sits directly in a JViewport.
     */
    public void centerCell(int row, int col) {
        if (!(this.getParent() instanceof JViewport)) {
            return;
        }
        JViewport viewport = (JViewport) this.getParent();
        Rectangle r0 = this.getCellRect(row, col, true);
        Rectangle r = viewport.getViewRect();
        // The cell rectangle is shifted into viewport-relative coordinates by subtracting the
        // view's origin.
        r0.setLocation(r0.x - r.x, r0.y - r.y);
        int dx = (r.width - r0.width) / 2;
        int dy = (r.height - r0.height) / 2;
        // Example: view 400x300 at (0,100) and cell 100x20 at (50,400): r0 becomes (50,300),
        // dx=150 and dy=140; since 50<150, dx becomes -150, giving (-100,440) before scrolling.
        if (r0.x < dx) {
            dx = -dx;
        }
        if (r0.y < dy) {
            dy = -dy;
        }
        r0.translate(dx, dy);
        viewport.scrollRectToVisible(r0);
    }

    @Override
    public Insets getAutoscrollInsets() {
        return this.autoscroller.getAutoscrollInsets();
    }

    @Override
    public void autoscroll(Point cursorLoc) {
        this.autoscroller.autoscroll(cursorLoc);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Cursor 3 is the wait cursor and 0 is the default cursor, so a disabled table shows a
        // wait cursor on its parent.
        Cursor c = !enabled ? Cursor.getPredefinedCursor(3) : Cursor.getPredefinedCursor(0);
        String[] pool = stringPool;
        // case 0 always runs and falls through into default: when the static pool is set the
        // cursor is forced back to default, and the parent's cursor is then set in every case.
        switch (0) {
            case 0:
                if (pool != null) {
                    c = Cursor.getPredefinedCursor(0);
                }
            default:
                if (this.getParent() != null) {
                    this.getParent().setCursor(c);
                }
        }
    }

    @Override
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
        // When two or more items are selected and the clicked row is one of them, the call is
        // ignored and the selection is kept; any other click changes the selection normally.
        List<PropertyTreeNode> selected = getSelectedItems();
        PropertyTreeNode item = itemAtRow(rowIndex);
        boolean addingToExisting = false;
        if (!CollectionUtil.isEmpty(selected)) {
            addingToExisting = selected.size() > 1;
        }
        // Example: rows 2 and 5 selected, a click on row 5 keeps both rows; a click on row 3 finds
        // no item and replaces the selection.
        if (!addingToExisting || item == null) {
            super.changeSelection(rowIndex, columnIndex, toggle, extend);
        }
    }

    @Override
    public void scrollRectToVisible(Rectangle aRect) {
        super.scrollRectToVisible(aRect);
    }

    public boolean reloadSelection() {
        if (isLoading()) {
            return false;
        }
        // The base getDefaultItem returns null, so what happens then depends on what findNode
        // yields for null.
        TreeElement defaultValue = getDefaultItem();
        return selectValue(defaultValue, true, true);
    }

    protected TreeElement getDefaultItem() {
        return null;
    }

    protected boolean selectValue(@Nullable TreeElement obj, boolean expand, boolean scroll) {
        if (isLoading()) {
            return false;
        }
        FilteredTreeTableModel model = getTreeModel();
        // A value that is not in the filtered tree clears the selection and returns false.
        PropertyTreeNode item = model.findNode(obj, null);
        if (item == null) {
            resetSelection();
            return false;
        }
        TreeTableNode[] tableNodes = model.getPathToRoot(item);
        TreePath path = new TreePath(tableNodes);
        try {
            // The selection is set first, then expansion, then scrolling, because
            // scrollToSelection reads the selected row and column.
            getTreeSelectionModel().setSelectionPath(path);
            if (expand) {
                this.expandToPath(path);
            }
            if (scroll) {
                this.scrollToSelection();
            }
            return true;
        } catch (Exception e) {
            AppLog.LOGGER.error(AppLog.stackTrace(e));
            return false;
        }
    }

    protected void expandToPath(@NotNull TreePath path) {
        FilteredTreeTableModel model = getTreeModel();
        // A leaf cannot be expanded, so its parent path is expanded instead, which still makes the
        // leaf visible.
        if (model.isLeaf(path.getLastPathComponent())) {
            path = path.getParentPath();
        }
        this.expandPath(path);
    }

    /**
     * Replaces the selection with the nodes for the given values, matching either by the value of
     * fieldName through Cache.lookup or, when fieldName is null, by the element itself.
     */
    public void selectValues(List<TreeElement> values, String fieldName) {
        if (isLoading()) {
            return;
        }
        TreeSelectionModel sm = getTreeSelectionModel();
        if (sm == null) {
            return;
        }
        setLoading(true);
        // The selection is cleared even when the list is empty, so an empty or null list leaves
        // nothing selected.
        sm.clearSelection();
        if (CollectionUtil.isEmpty(values)) {
            setLoading(false);
            return;
        }
        FilteredTreeTableModel model = getTreeModel();
        for (TreeElement entity : values) {
            PropertyTreeNode item;
            if (fieldName != null) {
                Object val = Cache.lookup(fieldName, entity);
                if (val == null) {
                    // Values with no lookup result, no matching node or no root path are skipped
                    // without stopping the loop.
                    continue;
                }
                item = model.findNodeByValue(fieldName, val, null);
            } else {
                item = model.findNode(entity, null);
            }
            if (item == null) {
                continue;
            }
            TreeTableNode[] nodes = model.getPathToRoot(item);
            if (nodes == null) {
                continue;
            }
            sm.addSelectionPath(new TreePath(nodes));
        }
        setLoading(false);
    }

    public void scrollToSelection() {
        // getSelectedRow and getSelectedColumn give the first selected index, or -1 when nothing
        // is selected.
        int row = getSelectedRow();
        int col = getSelectedColumn();
        this.centerCell(row, col);
    }

    private void commitPending() {
        // Saves the current session's global root, if a session exists, before the filter changes.
        if (Session.current() != null) {
            Session.current().saveGlobalRoot();
        }
    }

    public void onSelected(SettingsHolder holder) {
        if (isLoading()) {
            return;
        }
        // The filter is read from the holder's settings under strings[17]; when none is present,
        // the current filter is reapplied without saving first.
        Command filter = (Command) holder.getSettings().get(strings[17]);
        FilteredTreeTableModel model = getTreeModel();
        if (filter == null) {
            model.reapplyFilter(this, true);
        } else {
            this.commitPending();
            model.applyFilter(filter, this, true, true);
        }
    }

    /**
     * Saves pending state and then reapplies the model's current filter.
     */
    public synchronized void onDeselected(SettingsHolder holder) {
        if (isLoading()) {
            return;
        }
        this.commitPending();
        FilteredTreeTableModel model = getTreeModel();
        model.reapplyFilter(this, true);
    }

    @Deprecated
    protected synchronized void resetSelection() {
        // Clears the whole selection; selectValue uses this when the requested value is not found.
        TreeSelectionModel sm = getTreeSelectionModel();
        sm.clearSelection();
    }

    public void setController(FilterPanel controller) {
        this.controller = controller;
    }

    public void beforeLoad() {
        if (controller != null) {
            controller.disableEditing();
        }
    }

    public void afterLoad() {
        if (controller != null) {
            controller.enableEditing();
        }
    }

    public Settings3 getColumnRenderers() {
        return columnRenderers;
    }

    /**
     * Callers that set this must clear it again, since reload and selection refuse to run while it
     * is true.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return this.loading;
    }

    public static void setStringPool(String[] pool) {
        stringPool = pool;
    }

    public static String[] getStringPool() {
        return stringPool;
    }
}
