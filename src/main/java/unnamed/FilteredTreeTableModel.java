/*
 * Keeps a SwingX tree-table model in step with a SceneNode hierarchy and filters it in the
 * background. The model holds two SceneNode trees: sourceTree, the full data that filter loads and
 * pruning read, and displayTree, the hierarchy last rendered. The table rows are PropertyTreeNode
 * objects built from a SceneNode by buildTree with the model's column keys. A filter request goes
 * through applyFilterWith, which cancels any unfinished AsyncTreeLoad, starts a new one and passes
 * its RecordHolder result to scheduleRefresh. That method queues a rebuildTree on PickDispatcher,
 * guarded by the generation counter, and then finishUpdate runs the callback and resets the
 * cursor; the pinned and matched lists decide which rows are expanded again.
 */
package unnamed;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.table.TableColumnExt;
import org.jdesktop.swingx.table.TableColumnModelExt;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.jdesktop.swingx.treetable.TreeTableNode;

public class FilteredTreeTableModel extends DefaultTreeTableModel {

    /**
     * Shared by scheduleRefresh and rebuildTree. Each accepted refresh increments it, and a queued
     * or running rebuild whose captured value no longer matches stops, so only the newest request
     * completes.
     */
    AtomicInteger generation = new AtomicInteger(0);
    /**
     * Set by applyFilterWith before the background load starts; true when the last request carried
     * a non-null command.
     */
    private boolean filtering = false;

    public List<TreeElement> getMatchedNodes() {
        return matchedNodes;
    }

    private String[] columnTitles;
    private String[] columnKeys;
    /**
     * Fallback for applyColumnWidths when it is given no widths: the first column gets 250 and
     * every further visible column gets 75.
     */
    private static final int[] defaultWidths = new int[]{250};

    public String[] getColumnTitles() {
        return columnTitles;
    }

    public String[] getColumnKeys() {
        return columnKeys;
    }

    /**
     * Constant gate checked first in getValueAt; while true, every lookup goes through the
     * root-membership walk.
     */
    private static final boolean enabled = true;

    public Command getCurrentFilter() {
        return currentFilter;
    }

    public boolean isFiltering() {
        return filtering;
    }

    public boolean isTaskRunning() {
        // True from the start of a background load until it completes or is cancelled; the queued
        // refresh job also sets pendingTask to null when it runs.
        return pendingTask != null && !pendingTask.isDone();
    }

    public SceneNode getDisplayTree() {
        return displayTree;
    }

    private SceneNode displayTree;
    /**
     * Filter loads, pruning and scheduleRefresh read this tree. updateSourceTree refills it in
     * place rather than replacing the reference.
     */
    SceneNode sourceTree;

    private SceneNode getSourceTree() {
        return sourceTree;
    }

    /**
     * ConfigParser splits the column spec into keys, used to build nodes and read cell values, and
     * titles, used as headers. Both trees stored are clones of the given tree, not the tree
     * itself.
     */
    public FilteredTreeTableModel(SceneNode sourceTree, String[] columns) {
        super(sourceTree.buildTree(ConfigParser.toValueArray(columns)), ConfigParser.collectEntries(columns));
        columnKeys = ConfigParser.toValueArray(columns);
        columnTitles = ConfigParser.toEntryArray(columns);
        displayTree = sourceTree.clone();
        this.sourceTree = sourceTree.clone();
    }

    /**
     * Keys and titles come from two parallel lists; the titles array is sized from columns, so the
     * two lists are expected to have the same length.
     */
    public FilteredTreeTableModel(SceneNode sourceTree, List<String> names, List<String> columns) {
        super(createRootNode(sourceTree, columns), names);
        columnKeys = columns.toArray(new String[columns.size()]);
        columnTitles = names.toArray(new String[columns.size()]);
        displayTree = sourceTree.clone();
        this.sourceTree = sourceTree.clone();
    }

    /**
     * Shows an already filtered hierarchy. Unlike the other constructors, it stores both given
     * trees directly, without cloning them.
     */
    public FilteredTreeTableModel(SceneNode sourceTree, SceneNode filteredList, List<String> names, List<String> columns) {
        super(createRootNode(filteredList, columns), names);
        columnKeys = columns.toArray(new String[columns.size()]);
        columnTitles = names.toArray(new String[columns.size()]);
        displayTree = filteredList;
        this.sourceTree = sourceTree;
    }

    private static PropertyTreeNode createRootNode(SceneNode sourceTree, List<String> columns) {

        return sourceTree.buildTree(columns.toArray(new String[columns.size()]));
    }


    /**
     * Elements whose rows APPLY_CURRENT expands again after a rebuild. The copy-on-write lists let
     * the pruning and sync loops iterate while entries are added or removed elsewhere.
     */
    private final List<TreeElement> pinnedNodes = new CopyOnWriteArrayList<>();
    /**
     * Filter hits; APPLY_REFERENCE expands their rows again after a rebuild.
     */
    private final List<TreeElement> matchedNodes = new CopyOnWriteArrayList<>();
    /**
     * Widths saved by the last rebuildTree; finishUpdate clears them.
     */
    private int[] columnWidths;
    private CompletableFuture<Void> pendingTask;
    private Runnable onComplete;
    private Command currentFilter = null;
    /**
     * EXPAND_ALL expands only when a tree's cached size is below this bound, so very large trees
     * are not walked row by row.
     */
    private static final int maxExpandedRows = 20000;

    public void pin(TreeElement c) {
        // The contains check keeps each element in the list at most once.
        if (!pinnedNodes.contains(c)) pinnedNodes.add(c);
    }

    public void unpin(TreeElement c) {
        if (pinnedNodes.contains(c)) pinnedNodes.remove(c);
    }

    // Records in the recycle bin or deleted ones are never tracked as matches
    public void addMatch(TreeElement doc) {
        // The skip test covers only an ElementBuilder with a document; any other TreeElement is
        // added unless it is already present.
        boolean skip = false;
        if (doc instanceof ElementBuilder dx && dx.getDocument() != null &&
                (dx.getDocument().getKindId() == ItemKind.RecycleBin.getId() || dx.getDocument().isDeleted())) {
            skip = true;
        }
        if (!matchedNodes.contains(doc) && skip == false) {
            matchedNodes.add(doc);
        }
    }

    public void removeMatch(TreeElement doc) {
        // Remove from matched nodes if present
        if (matchedNodes.contains(doc)) {
            matchedNodes.remove(doc);
        }
        TreeElement d = doc;
        if (doc instanceof TagTreeWrapper ttw && ttw.getNode() instanceof ProjectSettings ps) {
            d = ps.getElement();
        }
        List<TreeElement> removed = new ArrayList<>();
        for (TreeElement doc2 : matchedNodes) {
            if (doc2 instanceof ElementBuilder dx) {
                // Drop matches whose ancestor is the removed element or lies in the recycle bin
                for (ElementBuilder do2 = dx.getParent(); do2 != null; do2 = do2.getParent()) {
                    // The ancestor is compared by identity (==), not by equals; an ancestor inside
                    // the recycle bin also drops the match.
                    if ((do2.getDocument() != null && do2.getDocument().getKindId() == ItemKind.RecycleBin.getId()) || do2 == d) {
                        removed.add(dx);
                        break;
                    }
                }
            }

        }

        // Matches are collected first and removed after the scan, so the list is not changed while
        // it is iterated.
        matchedNodes.removeAll(removed);
    }

    public void pruneMatches() {
        pruneMissingNodes(matchedNodes);
    }


    /**
     * Removes in place every element that has no owner node in sourceTree, so it gives the
     * intended result only after sourceTree holds the current data.
     */
    public void pruneMissingNodes(List<TreeElement> pruneList) {

        // Nothing to do without a list
        if (pruneList == null) {
            return;
        }
        List<TreeElement> toRemove = new ArrayList<>();
        for (TreeElement doc : pruneList) {
            SceneNode matchingNode = sourceTree.findByOwner(doc);

            // If no matching node exists in the current tree, mark for removal
            if (matchingNode == null) {
                toRemove.add(doc);
            }
        }
        // Remove all stale nodes
        for (TreeElement purged : toRemove)
            pruneList.remove(purged);
    }

    public void updateSourceTree(SceneNode newTree) {
        // Refills sourceTree in place with newTree's top-level items and child subtrees, which are
        // added as given. After that, matches are checked against newTree rather than sourceTree.
        sourceTree.clearItems();
        sourceTree.clearChildren();
        if (newTree.getItems() != null)
            for (var item : newTree.getItems()) {
                sourceTree.addItem(item);
            }
        if (newTree.getChildren() != null)
            for (var child : newTree.getChildren())
                sourceTree.addChild(child);
        if (matchedNodes.isEmpty() == false) {
            List<TreeElement> toRemove = new ArrayList<>();
            // Sync matched nodes with the new tree

            for (TreeElement doc : matchedNodes) {
                SceneNode matchingNode = newTree.findByOwner(doc);

                // If no matching node exists in the new tree, mark for removal
                if (matchingNode == null) {
                    toRemove.add(doc);
                }
            }
            // Remove all stale matched nodes
            if (!toRemove.isEmpty())
                for (var doc : toRemove)
                    matchedNodes.remove(doc);
        }
        // The second pass also drops ElementBuilder matches whose document is missing or deleted,
        // even when newTree still has a node for them.
        if (matchedNodes.isEmpty() == false) {
            // The filter result is collected with toList before removeAll runs.
            matchedNodes.removeAll(matchedNodes.stream().filter(m -> {
                if (m instanceof ElementBuilder dx) {
                    if (dx.getDocument() == null || dx.getDocument().isDeleted()) {
                        return true;
                    }
                }
                if (newTree.findByOwner(m) == null)
                    return true;
                return false;
            }).toList());
        }
        sourceTree.size();
    }

    /**
     * Depth-first pre-order search from startNode, or from the root when startNode is null. It
     * returns the first node whose entity element equals entry, and a null entry matches a node
     * whose element is null. Each call may walk the whole tree and returns null when nothing
     * matches.
     */
    public PropertyTreeNode findNode(TreeElement entry, PropertyTreeNode startNode) {
        if (startNode == null)
            startNode = (PropertyTreeNode) getRoot();
        TreeElement nodeOwner = startNode.getEntity().getElement();
        // Check if the current node matches the search entry
        if (entry == null && nodeOwner == null ||
                nodeOwner != null && nodeOwner.equals(entry)) {
            return startNode;
        }

        // Recursively search children
        for (Enumeration enumChildren = startNode.children(); enumChildren.hasMoreElements(); ) {
            PropertyTreeNode child = (PropertyTreeNode) enumChildren.nextElement();
            PropertyTreeNode found = findNode(entry, child);
            if (found != null)
                return found;
        }

        // Entry not found
        return null;
    }

    public PropertyTreeNode findParentNode(TreeElement entry, PropertyTreeNode startNode) {
        // Needs entry to be present under startNode; for the root node the parent returned is
        // null.
        return (PropertyTreeNode) findNode(entry, startNode).getParent();
    }

    // Finds the first node whose value for the given key equals the given value
    public PropertyTreeNode findNodeByValue(String key, Object value, PropertyTreeNode startNode) {
        // Same search order as findNode, but it compares the value read with getValue(key). A
        // getValue exception is logged and treated as no value, so the search goes on into the
        // children. A null value never matches, because the value found must be non-null.
        if (startNode == null)
            startNode = (PropertyTreeNode) getRoot();

        // Retrieve the entry/owner of the current node
        NodeData nodeAttributes = startNode.getEntity();

        if (nodeAttributes != null) {
            Object Object = null;
            try {
                Object = nodeAttributes.getValue(key);
            } catch (Exception e) {
                Log.logger.error(e);
            }
            // Check if the current node matches the search entry
            if (Object != null && (Object.equals(value)
                    ||
                    Object == value)) {
                return startNode;
            }
        }

        // Recursively search children
        for (Enumeration enumChildren = startNode.children(); enumChildren.hasMoreElements(); ) {
            PropertyTreeNode child = (PropertyTreeNode) enumChildren.nextElement();
            PropertyTreeNode found = findNodeByValue(key, value, child);
            if (found != null) {
                return found;
            }
        }

        return null;
    }

    /** The table nodes of this tree, added as the last child of the parent when one is given. */
    public PropertyTreeNode createNode(SceneNode tree, PropertyTreeNode parentNode) {
        // insertNodeInto fires the model's insertion event, so the table shows the node; without a
        // parent the node is only built and returned, detached.
        PropertyTreeNode node = tree.buildTree(getColumnKeys());
        if (parentNode != null) {
            insertNodeInto(node, parentNode, parentNode.getChildCount());
        }
        return node;
    }

    /**
     * Adds the owner as a new node at insertIndex under parentNode, then adds its items, then its
     * child subtrees recursively, each through insertNodeInto, so the table gets one event per
     * node. Example: an owner with 2 items and 1 child subtree gets the items at positions 0 and 1
     * and the subtree at 2.
     */
    public void insertSubtree(SceneNode subtree, PropertyTreeNode parentNode, int insertIndex) {

        // 1. Wrap the subtree's owner in a new PropertyTreeNode
        NodeData FileTreeDataInstance = subtree.getOwner();
        List<NodeData> items = subtree.getItems();
        List<SceneNode> children = subtree.getChildren();

        PropertyTreeNode newTree = new PropertyTreeNode(FileTreeDataInstance, getColumnKeys());
        // 2. Insert it into the parent
        insertNodeInto(newTree, parentNode, insertIndex);

        // 3. Attach items first, then child subtrees, under the new node
        PropertyTreeNode attachUnder = newTree;

        // Running insert position, so items and subtrees keep their source order.
        int nodeCount = 0;

        if (items != null)
            for (var item : items) {
                PropertyTreeNode n = new PropertyTreeNode(item, getColumnKeys());
                insertNodeInto(n, attachUnder, nodeCount);
                nodeCount++;
            }

        if (children != null)
            for (var child : children) {
                insertSubtree(child, attachUnder, nodeCount);
                nodeCount++;
            }

    }

    public void replaceSubtree(SceneNode newTree) {
        Log.logger.debug(messages[3]);
        // Locates the existing node by the owner's element, searching from the root. The node must
        // be present and must not be the root, since its parent is used.
        NodeData targetNode = newTree.getOwner();

        TreeElement entry = targetNode.getElement();

        PropertyTreeNode originalNode = findNode(entry, null);
        PropertyTreeNode parent = (PropertyTreeNode) originalNode.getParent();

        removeNodeFromParent(originalNode);

        // Rebuild subtree from buildTree result
        PropertyTreeNode rebuilt = newTree.buildTree(getColumnKeys());

        // Insert as the parent's first child
        insertNodeInto(rebuilt, parent, 0);
    }

    private List<PropertyTreeNode> findNodes(List<TreeElement> matchedList) {
        List<PropertyTreeNode> results = new ArrayList<>();
        // A null or empty input gives an empty list; elements with no node are skipped.
        if (CollectionUtil.isEmpty(matchedList))
            return results;
        for (TreeElement matchedDoc : matchedList) {
            PropertyTreeNode tn = findNode(matchedDoc, null);
            if (tn != null)
                results.add(tn);
        }
        return results;
    }

    /**
     * Synchronized on the model together with scheduleRefresh. It saves the current column widths,
     * builds a new root from the given tree, keeps the old root's user object and swaps the root
     * in. Width and renderer setup are queued on the event thread, then rows are expanded
     * according to the mode, unless the generation changed since the call started.
     */
    public synchronized void rebuildTree(SceneNode unfilteredList, RefreshMode mode, DraggableTreeTable table, boolean isFilter) {
        long start = System.currentTimeMillis();

        List<String> eventNames = new LinkedList<>();
        List<Long> eventTimes = new LinkedList<>();

        PropertyTreeNode newRoot;
        PropertyTreeNode oldRoot = (PropertyTreeNode) getRoot();

        List<PropertyTreeNode> paths = null;
        List<PropertyTreeNode> originalNodesToExpand = new ArrayList<>();
        boolean expandDone = false;

        int myGen = generation.get();

        if (unfilteredList == null)
            return;

        // Save the current column widths
        int[] preferredWidths = new int[table.getColumns().size()];
        int getCol = 0;
        for (TableColumn column : table.getColumns()) {
            preferredWidths[getCol++] = column.getPreferredWidth();
        }

        // The name column is kept at least 160 wide; a saved width of 120 becomes 160.
        if (preferredWidths[0] < 160)
            preferredWidths[0] = 160; // column 0 = name

        columnWidths = preferredWidths;


        // Rebuild the tree with the model's column keys
        newRoot = unfilteredList.buildTree(columnKeys);

        // The root keeps the old root's user object, so its own value does not change across
        // rebuilds.
        newRoot.setUserObject(oldRoot.getUserObject());

        // Set new root
        setRoot(newRoot);

        // Apply column widths later safely (async)
        SwingUtilities.invokeLater(() -> {
            applyColumnWidths(table, preferredWidths);
        });
        // set the tree tables cell renderers
        SwingUtilities.invokeLater(() -> {
            applyCellRenderers(table);
        });

        displayTree = unfilteredList.clone();
        this.displayTree.size();

        switch (mode) {
            case EXPAND_ALL:
                // When the source tree is small enough, every node except the recycle bin is
                // expanded recursively. Otherwise, if the shown tree is small enough, rows 0 to
                // size-1 are expanded by index; each expansion adds rows below, so later indexes
                // refer to the rows as they stand at that step.
                if (this.sourceTree != null &&
                        this.sourceTree.getCachedSize() < maxExpandedRows) {
                    expandRecursively(table, getRoot());
                    expandDone = true;
                } else if (displayTree.getCachedSize() < maxExpandedRows) {
                    int rc = displayTree.getCachedSize();
                    for (int q = 0; q < rc; q++) {
                        table.expandRow(q);
                    }
                }
                break;
            case APPLY_CURRENT:
                paths = findNodes(pinnedNodes);
                break;
            case APPLY_REFERENCE:
                paths = findNodes(matchedNodes);
                break;
            default:
                // Any other mode collapses every row.
                table.collapseAll();
                expandDone = true;
        }

        // A refresh scheduled while this one ran has moved the generation on, so the expansion
        // would apply to a tree about to be replaced.
        if (generation.get() != myGen) {
            // A newer refresh was scheduled
            return;
        }

        if (!expandDone) {
            if (generation.get() != myGen) {
                // A newer refresh was scheduled
                return;
            }
            if (!CollectionUtil.isEmpty(originalNodesToExpand)) {
                if (paths == null) paths = new ArrayList<>();
                paths.addAll(originalNodesToExpand);
            }
            if (!CollectionUtil.isEmpty(paths)) {
                try {
                    expandPaths(paths, table);

                } catch (Exception e) {
                    Log.logger.error(messages[2]);
                }
            }
        }
        if (!eventNames.isEmpty()) {
            long lastTime = start;
            for (int i = 0; i < eventNames.size(); i++) {
                String name = eventNames.get(i);
                long time = eventTimes.get(i);
                long delta = time - lastTime;
                Log.logger.debug(messages[0] + name + messages[1] + delta);
                Log.logger.debug(messages[4] + (time - start) + "");
                lastTime = time;
            }
            Log.logger.debug(messages[8]);
        }
    }

    // Expands every node except those of the recycle bin
    private void expandRecursively(DraggableTreeTable table, TreeTableNode node) {
        Object NODE_ = node;
        if (NODE_ instanceof PropertyTreeNode) {
            PropertyTreeNode pNode = (PropertyTreeNode) node;
            NodeData ab = pNode.getEntity();
            Object otz = ab.getElement();
            if (otz instanceof ElementBuilder) {
                Document3 doc = ((ElementBuilder) otz).getDocument();
                if (doc != null && doc.getKindId() == ItemKind.RecycleBin.getId()) {
                    return;
                }
            }
            TreeTableNode[] pathNodes = getPathToRoot(node);
            // Expand the current node
            table.expandPath(new TreePath(pathNodes));
            // Recursively expand all children
            for (int i = 0; i < getChildCount(node); i++) {
                expandRecursively(table, pNode.getChildAt(i));
            }
        }
    }

    // Clean up cursor later
    private void finishUpdate(DraggableTreeTable table) {
        // Runs only after a rebuild of the current generation. The callback and the cursor reset
        // are queued on the event thread in that order.
        columnWidths = null;
        if (onComplete != null) {
            SwingUtilities.invokeLater(onComplete);
        }
        SwingUtilities.invokeLater(() -> table.setCursor(new Cursor(Cursor.DEFAULT_CURSOR)));
    }


    // AWT THREAD
    private static void applyColumnWidths(DraggableTreeTable table, int[] preferredWidths) {
        if (preferredWidths == null) preferredWidths = defaultWidths;
        if (preferredWidths == null) return;

        // getColumns(true) includes hidden columns: they are skipped but still take up an index in
        // preferredWidths. Columns past the end of the array get 75.
        List<TableColumn> columns = ((TableColumnModelExt) table.getColumnModel()).getColumns(true);
        for (int i = 0; i < columns.size(); i++) {
            TableColumnExt col = (TableColumnExt) columns.get(i);
            if (col == null) continue;
            if (!col.isVisible()) continue;
            int width = (i < preferredWidths.length) ? preferredWidths[i] : 75;
            col.setPreferredWidth(width);
        }
    }

    private static void applyCellRenderers(DraggableTreeTable table) {
        TableColumnModelExt colModel = (TableColumnModelExt) table.getColumnModel();
        Settings3 renderers = table.getColumnRenderers();
        // Keys are column indexes in the column model, and values are renderers. Null renderers
        // and indexes beyond the column count are skipped, and a failure on one column is logged
        // with its note while the loop goes on.
        for (Map.Entry<Object, Object> ent : renderers.entries()) {
            int getter = (Integer) ent.getKey();
            DefaultTableCellRenderer rendererIterator = (DefaultTableCellRenderer) ent.getValue();
            if (rendererIterator == null) continue;
            if (getter >= colModel.getColumnCount()) continue;
            try {
                TableColumn column = colModel.getColumn(getter);
                if (column != null) {
                    column.setCellRenderer(rendererIterator);
                }
            } catch (Exception e) {
                Log.logger.error(messages[7] + renderers.getNote(getter) + "\n" + Log.describe(e));
            }
        }
    }

    /**
     * Log and placeholder texts filled once by the static initializer; rebuildTree,
     * applyCellRenderers, expandPaths and dumpTree index into it.
     */
    private static final String[] messages;

    static {
        String[] decoded = new String[9];
        // The first call returns the next free slot, so the second call fills entries after it,
        // using its own first length and key.
        int count = unpack("", 4, 87, decoded, 0);
        unpack("", 46, 44, decoded, count);
        messages = decoded;
    }

    // Splits a packed block into length-prefixed chunks and unmasks each of them
    private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
        int length = firstLength;
        int pos = 0;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            out[count++] = unmask(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            // After the first chunk, the char at pos gives the next chunk's length. Example: a
            // first chunk of 4 chars, then a char with code 6, then 6 more chars.
            length = packed.charAt(pos);
            pos++;
        }
        return count;
    }

    /**
     * Each char is XORed with key XOR a mask chosen by its index modulo 7, so the masks repeat
     * every seven chars; index 9 uses the case 2 mask. Running it twice with the same key gives
     * back the input. intern returns the pooled instance.
     */
    private static String unmask(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 38;
                    break;
                case 1:
                    mask = 11;
                    break;
                case 2:
                    mask = 55;
                    break;
                case 3:
                    mask = 116;
                    break;
                case 4:
                    mask = 24;
                    break;
                case 5:
                    mask = 107;
                    break;
                default:
                    mask = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * Expands each node's path from the root. Null entries are skipped, and a node whose path
     * cannot be built is logged and skipped.
     */
    private void expandPaths(List<PropertyTreeNode> paths, DraggableTreeTable table) {
        for (PropertyTreeNode pn : paths) {
            if (pn != null) {
                TreeTableNode[] pathToExpand = null;
                try {
                    pathToExpand = getPathToRoot(pn);
                } catch (Exception e) {
                    Log.logger.error(messages[6]);
                }
                if (pathToExpand != null)
                    table.expandPath(new TreePath(pathToExpand));
            }
        }
    }

    @Deprecated
    public void applyFilter(Command comman, DraggableTreeTable table, boolean b1, boolean b2) {
        applyFilterWith(comman, table, null, b1, b2, null);
    }

    public void applyFilterThen(Command comman, DraggableTreeTable table, boolean b1, boolean b2, Runnable oc) {
        applyFilterWith(comman, table, null, b1, b2, oc);
    }

    private void applyFilterWith(Command command, DraggableTreeTable table, RefreshMode mode, boolean doExpand, boolean doStats, Runnable oc) {

        // Filter, callback, cursor and flag are all set before the earlier load is cancelled and
        // its replacement starts.
        if (mode == null) mode = (command == null) ? RefreshMode.APPLY_REFERENCE : RefreshMode.EXPAND_ALL;
        currentFilter = command;
        onComplete = oc;
        table.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        filtering = (command != null);
        if (pendingTask != null && !pendingTask.isDone()) {
            // Cancelling a CompletableFuture does not interrupt the work behind it; it only
            // completes this chain exceptionally.
            pendingTask.cancel(true);
        }
        // A failed load becomes a null result, and scheduleRefresh runs on the default async
        // executor. For a null result it still bumps the generation, which stops queued rebuilds,
        // but its own queued job returns without rebuilding.
        pendingTask = new AsyncTreeLoad(this, sourceTree, command, mode, table, doStats, doExpand)
                .exceptionally(ex -> null)
                .thenAcceptAsync(this::scheduleRefresh);
    }

    public synchronized void scheduleRefresh(RecordHolder ez) {
        // Skip a request that belongs to an older generation
        int safeGen = generation.get();
        // A result is accepted only when its count equals the current generation. Example: with
        // the generation at 3, a result counted 3 is accepted and the generation becomes 4; a
        // second result counted 3 is then dropped.
        if (ez != null && ez.getCount() != safeGen)
            return;
        int generationOnLaunch = generation.incrementAndGet();
        PickDispatcher.addTask(() -> {
            int newGen = generation.get();
            // A scheduleRefresh made after this job was queued has moved the generation on, so
            // this job gives way to the newer one.
            if (generationOnLaunch != newGen)
                return;
            if (ez == null)
                return;
            RefreshMode mode = ez.getHandle();
            if (mode == null)
                mode = (currentFilter == null) ? RefreshMode.APPLY_CURRENT : RefreshMode.EXPAND_ALL;
            SceneNode tree;
            pendingTask = null;
            // A result without its own tree rebuilds from the full source tree.
            if (ez.info == null)
                tree = getSourceTree();
            else
                tree = ez.info;
            rebuildTree(tree, mode, ez.getSource(), ez.isActive());
            if (generationOnLaunch != newGen)
                return;
            if (ez != null)
                finishUpdate(ez.getSource());
        }, 1000 * 1000, 1000);
    }

    public void reapplyFilter(DraggableTreeTable table, boolean isFilter) {
        // Clears the filter by passing a null command and expands matched rows again; isFilter is
        // passed as doExpand, and doStats is always true.
        applyFilterWith(null, table, RefreshMode.APPLY_REFERENCE, isFilter, true, null);
    }

    @Override
    public Object getValueAt(Object parent, int column) {
        if (!enabled) {
            return null;
        }
        try {
            Object NODE_ = parent;

            boolean belongsToRoot = false;

            // Walks up the parents until the current root is found. A node from a replaced tree,
            // or a value that is not a TreeTableNode, gives null instead of a cell value, and an
            // IllegalArgumentException from the superclass is logged and also gives null.
            while (NODE_ instanceof TreeTableNode) {
                TreeTableNode ttn = (TreeTableNode) NODE_;
                if (ttn == root) {
                    belongsToRoot = true;
                    break;
                }
                NODE_ = ttn.getParent();
            }

            if (!belongsToRoot) {
                return null; // node is not part of the current tree
            }

            return super.getValueAt(parent, column);
        } catch (IllegalArgumentException e) {
            Log.logger.error(e);
            return null;
        }
    }


    public void addChildNodes(ArrayList<NodeData> children, PropertyTreeNode treenode) {
        if (children != null) {
            for (NodeData fr : children) {
                PropertyTreeNode n = new PropertyTreeNode(fr, columnKeys);
                // Nodes are appended with add, not insertNodeInto, so no model events fire for
                // them.
                treenode.add(n);
            }
        }
    }

    public SceneNode filterTree(SceneNode originalTree, Command command, TreeSelectionModel selectionModel, boolean force) {
        // Returns a new SceneNode with the same owner, holding only the items that match and the
        // filtered subtrees of children that contain a match; it returns null when nothing in the
        // subtree matches. Example: a child whose owner fails but one of whose items matches is
        // kept with that item, and so is its parent.
        boolean match = false;
        NodeData inst = originalTree.getOwner();
        SceneNode tree = new SceneNode();
        tree.setOwner(inst);
        if (originalTree.getItems() != null)
            for (var item : originalTree.getItems()) {
                if (item.matches(command)) {
                    if (match == false)
                        match = true;
                    tree.addItem(item);
                }
            }
        if (originalTree.getChildren() != null)
            for (var child : originalTree.getChildren()) {
                var subtree = filterTree(child, command, selectionModel, force);
                if (subtree != null) {
                    if (match == false)
                        match = true;
                    tree.addChild(subtree);
                }
            }
        if (match) {
            return tree;
        } else {
            if (inst.matches(command)) {
                // When only the owner matches, force returns a full copy of the whole subtree;
                // otherwise the owner is returned with no items or children.
                if (force) {
                    var copy = copyTree(originalTree);
                    return copy;
                } else
                    return tree;
            }
        }
        return null;
    }

    /**
     * Builds new SceneNode objects for the structure but reuses the same owner and item objects.
     */
    public SceneNode copyTree(SceneNode originalTree) {
        NodeData inst = originalTree.getOwner();
        SceneNode tree = new SceneNode();
        tree.setOwner(inst);
        if (originalTree.getItems() != null)
            for (var item : originalTree.getItems()) {
                tree.addItem(item);
            }
        if (originalTree.getChildren() != null)
            for (var child : originalTree.getChildren()) {
                var subtree = copyTree(child);
                if (subtree != null) {
                    tree.addChild(subtree);
                }
            }
        return tree;
    }

    public String dumpTree(boolean showIds) {
        if (displayTree == null) {
            return messages[5];
        }

        ArrayList<String> strings = new ArrayList();
        // Starts describeTo at depth 0 on the shown tree; the lines are joined with newline
        // characters.
        displayTree.describeTo(strings, showIds, 0);

        return String.join("\n", strings);
    }

    @Override
    public boolean isLeaf(Object node) {
        // PropertyTreeNode answers for itself here and in the next overrides; other node types
        // fall back to the superclass.
        if (node instanceof PropertyTreeNode) {
            return ((PropertyTreeNode) node).isLeaf();
        }
        return super.isLeaf(node);
    }

    @Override
    public Object getChild(Object parent, int index) {
        if (parent instanceof PropertyTreeNode) {
            return ((PropertyTreeNode) parent).getChildAt(index);
        }
        return super.getChild(parent, index);
    }

    @Override
    public int getChildCount(Object parent) {
        if (parent instanceof PropertyTreeNode) {
            return ((PropertyTreeNode) parent).getChildCount();
        }
        return super.getChildCount(parent);
    }

    @Override
    public boolean isCellEditable(Object node, int column) {
        if (node instanceof PropertyTreeNode) {
            // Editability is decided per column by the node itself.
            return ((PropertyTreeNode) node).isEditable(column);
        }
        return super.isCellEditable(node, column);
    }

    public TreeTableNode[] getPathToRoot(TreeTableNode aNode) {
        // Built from the node upwards, inserting each ancestor at the front, so the array runs
        // from the root down to the node. It starts with the root only when the node lies under
        // the current root; otherwise it is the chain up to the topmost ancestor.
        List<TreeTableNode> path = new ArrayList<>();
        TreeTableNode node = aNode;
        while (node != null && node != root) {
            path.add(0, node);
            node = node.getParent();
        }
        if (node == root) {
            path.add(0, node); // Add the root node
        }
        return path.toArray(new TreeTableNode[0]);
    }
}
