/*
 * Shows a draggable tree table rooted in a tree built by a TreeModel. Callers can select and
 * expand the row that wraps a given scene node, and open edit or detail dialogs for a node. Node
 * insert, add, remove and change events reload the table, while a structure change only repaints
 * and skips that while the loading flag is set. TreeModel's shared counter steers both the
 * constructor's column scan and selectNode's early exit. In mousePressed it decides whether a left
 * click toggles the global Flags4 switch or ends the handler. A press on a row whose node targets
 * an Archive makes that archive the session's current one before any button check.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.tree.TreePath;

import geom.Point3;

public class ReferenceTreeTable extends DraggableTreeTable implements NodeListener, SelectionListener, ActionListener {

    // Encrypted String Table
    private static final String[] strings24;

    static {
        final String[] decoded = new String[2];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = 15;
        int offset = -1;
        while (!source.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            final char[] tmp = source.substring(offset, offset + chunkLength).toCharArray();
            for (int index = 0, first = 1, key = 82, length = tmp.length; first != 0 || (index < length); index++) {
                first = 0;
                tmp[index] = (char) (tmp[index] ^ (key ^ switch (index % 7) {
                    case 0 -> 51;
                    case 1 -> 15;
                    case 2 -> 52;
                    case 3 -> 25;
                    case 4 -> 116;
                    case 5 -> 24;
                    default -> 50;
                }));
            }
            decoded[count++] = new String(tmp).intern();
            offset += chunkLength;
            if (offset >= sourceLength) {
                break;
            }
            chunkLength = source.charAt(offset);
            if (!(true)) break;
        }
        strings24 = decoded;
    }

    private static final String label = strings24[1];
    /**
     * Loading flag, set through setLoading; while it is true, nodeStructureChanged returns before
     * repainting.
     */
    private boolean            dirty;
    /**
     * Index of the last column key equal to the lookup string, or -1 when no key matched.
     */
    private int                selectedIndex;


    /**
     * Builds the root tree; it stays null until the last step of the constructor.
     */
    private TreeModel model;

    public ReferenceTreeTable(TreeModel model, FilteredTreeTableModel treeModel, String[] columns, Settings3 settings, boolean multiselect, int searchDepth, Settings3 columnSettings, Settings3 textSettings, ArrayList<Settings3> rowSettings, Settings3 connectionSettings) {
        super(treeModel, settings, multiselect, searchDepth, columnSettings, textSettings, rowSettings, connectionSettings);

        // A non-zero counter makes the scan start with a bounds test; a zero counter starts
        // straight at key 0.
        final int id = TreeModel.getCounter();

        this.model         = null;
        this.dirty         = false;
        this.selectedIndex = -1;

        final String[] columnKeys = treeModel.getColumnKeys();

        if (columnKeys != null) {

            // Remember the index of the column matching the lookup key
            int i = 0;
            // The flag alternates between an iteration that only tests i against the length and
            // one that compares a single key and advances i, so the last matching index is kept.
            for (boolean checkBounds = id != 0; !checkBounds || (i < columnKeys.length); ) {

                if ( checkBounds ) {
                    checkBounds = false;
                }
                else {

                    if (columnKeys[i].equals(strings24[0])) {
                        this.selectedIndex = i;
                    }
                    i++;
                    checkBounds = true;
                }
            }
        }

        this.model = model;
    }


    @Override
    public 
    void setLoading(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public 
    boolean isLoading() {
        return this.dirty;
    }

    public 
    void showEditDialog(AppContext2 context, SceneNode4 node) {
        // Each call builds a new editor panel for the node, and this class keeps no reference to
        // it.
        final TransformEditPanel editor = new TransformEditPanel(context, node);

        editor.setVisible(true);
        editor.pack();
    }

    public 
    void showDetailDialog(AppContext2 context, SceneNode4 node) {
        // Each call builds a new details dialog, which is shown and then sized by pack.
        final OwnerDetailsDialog detailDialog = new OwnerDetailsDialog(context, node);

        detailDialog.setVisible(true);
        detailDialog.pack();
    }

    public 
    int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    protected 
    SceneNode createRootNode() {
        return this.model.toTree();
    }

    @Override
    public 
    void actionPerformed(ActionEvent e) {

    }

    @Override
    public 
    void nodeInserted(EventObject e) {
        this.reload();
    }

    @Override
    public 
    void nodeStructureChanged(EventObject e) {
        // Skip repainting while loading.
        if (this.isLoading()) {
            return;
        }

        this.repaint();
    }

    @Override
    public 
    void nodeAdded(EventObject e) {
        this.reload();
    }

    @Override
    public 
    void nodeRemoved(EventObject e) {
        this.reload();
    }

    @Override
    public 
    void nodeChanged(EventObject e) {
        this.reload();
    }

    public 
    void selectNode(SceneNode4 node) {
        // The counter is read once per call. A non-zero value stops at the first matching row,
        // while zero keeps scanning, so a later match replaces the earlier selection.
        final int id = TreeModel.getCounter();

        int row = 0;
        // getRowCount is read again at every bounds test, so rows revealed by expanding a matched
        // path are also scanned.
        for (boolean checkBounds = id != 0; !checkBounds || (row < this.getRowCount()); ) {
            if ( checkBounds ) {
                checkBounds = false;
            }
            else {

                // Select Node
                final TreePath     path       = this.getPathForRow(row);
                final NodeData     sourceNode = ((PropertyTreeNode) path.getLastPathComponent()).getEntity();

                // Matches by identity on the wrapped node, so an equal but distinct node is not
                // selected.
                if (sourceNode.getPayload() instanceof TreeNodeWrapper && ((TreeNodeWrapper) sourceNode.getPayload()).getNode() == node) {

                    // Select Node Row
                    this.setRowSelectionInterval(row, row);

                    // Expand Path
                    this.expandPath(path);

                    if (id != 0) {
                        return;
                    }
                }
                row++;
                checkBounds = true;
            }
        }
    }

    @Override
    public 
    void mousePressed(MouseEvent e) {

        final AppState context = (AppState) Actions.getCurrent();

        super.mousePressed(e);

        final Point3 position = new Point3(e.getX(), e.getY());

        final int id = TreeModel.getCounter();


        final int rowIndex    = this.getSelectedRow();
        this.getSelectedColumn();


        // Select Node
        final TreePath     path       = this.getPathForRow(rowIndex);
        final NodeData     sourceNode = ((PropertyTreeNode) path.getLastPathComponent()).getEntity();

        // Activate
        SceneNode4 n = null;
        // Runs for every button, before the button filter, so even a press that ends early can
        // change the session's current archive.
        if (sourceNode.getPayload() instanceof TreeNodeWrapper) {
            n = ((TreeNodeWrapper) sourceNode.getPayload()).getNode();

            if (n.getTarget() instanceof Archive) {
                Session.current().selectArchive((Archive) n.getTarget());
            }
        }

        switch ( e.getButton() ) {
            // With the counter at zero, a left click flips Flags4, which ColumnTreeTable's
            // constructor reads, and then goes on to the menu. With any other counter value, a
            // left click stops here. Right clicks always reach the menu.
            case MouseEvent.BUTTON1:
                if (id == 0) {
                    Flags4.set(! Flags4.isSet());

                    break;
                }
                else {
                    return;
                }
            case MouseEvent.BUTTON3:
                break;
            default:
                return;
        }

        // Show Menu
        if (n != null) {
            // Only a row whose payload wrapped a node gets a menu, anchored at the press point
            // cast to int.
            new MenuContext(e.getComponent(), n, (int) position.x, (int) position.y).show();
        }
    }
}
