/*
 * Shows a draggable tree table rooted in a snapshot of an ItemTreeModel, and opens a context menu
 * for the route behind a clicked row. Item load, removal, update and detach events reload the
 * table. A reset only repaints, and it skips that while the loading flag is set. The constructor
 * scans the model's column keys once to record a matching column index, and Route's defaults
 * decide whether that scan starts with a bounds test. In mousePressed, left clicks go on only when
 * Route has no defaults, and right clicks always go on.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.tree.TreePath;

import geom.Point3;

public class ObjectTreeTable extends DraggableTreeTable implements TreeListener2, SelectionListener, ActionListener {

    // Encrypted String Table
    private static final String[] strings22;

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
            for (int index = 0, first = 1, key = 88, length = tmp.length; first != 0 || (index < length); index++) {
                first = 0;
                tmp[index] = (char) (tmp[index] ^ (key ^ switch (index % 7) {
                    case 0 -> 127;
                    case 1 -> 87;
                    case 2 -> 75;
                    case 3 -> 120;
                    case 4 -> 85;
                    case 5 -> 30;
                    default -> 30;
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
        strings22 = decoded;
    }

    private static final String label = strings22[0];
    /**
     * Loading flag, set through setLoading; while it is true, onItemReset returns before
     * repainting.
     */
    private boolean            dirty;
    /**
     * Index of the last column key equal to the lookup string, or -1 when no key matched.
     */
    private int                selectedIndex;


    /**
     * Supplies the root snapshot; it stays null until the last step of the constructor.
     */
    private ItemTreeModel model = null;

    public ObjectTreeTable(ItemTreeModel model, FilteredTreeTableModel treeModel, String[] columns, Settings3 settings, boolean multiselect, int searchDepth, Settings3 columnSettings, Settings3 textSettings, ArrayList<Settings3> rowSettings, Settings3 connectionSettings) {
        super(treeModel, settings, multiselect, searchDepth, columnSettings, textSettings, rowSettings, connectionSettings);

        this.dirty         = false;
        this.selectedIndex = -1;

        // Non-null defaults make the scan below begin with a bounds test; null defaults make it
        // start straight at key 0.
        final String[] cells = Route.getDefaults();
        final String[] columnKeys = treeModel.getColumnKeys();

        if (columnKeys != null) {

            // Remember the index of the column matching the lookup key
            int i = 0;
            // The flag alternates between an iteration that only tests i against the length and
            // one that compares a single key and advances i. A later match replaces an earlier
            // one, so the last matching index is kept.
            for (boolean checkBounds = cells != null; !checkBounds || (i < columnKeys.length); ) {

                if ( checkBounds ) {
                    checkBounds = false;
                }
                else {

                    if (columnKeys[i].equals(strings22[1])) {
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
    int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    protected 
    SceneNode createRootNode() {
        // The root is the model's snapshot, taken whenever the superclass asks for a root.
        return this.model.getSnapshot();
    }

    @Override
    public 
    void onItemLoaded(ChangeEvent2 event) {
        this.reload();
    }

    @Override
    public 
    void onItemReset(ChangeEvent2 event) {
        // Skip repainting while loading.
        if (this.isLoading()) {
            return;
        }

        this.repaint();
    }

    @Override
    public 
    void onItemRemoved(ChangeEvent2 event) {
        this.reload();
    }

    @Override
    public 
    void onItemUpdated(ChangeEvent2 event) {
        this.reload();
    }

    @Override
    public 
    void onItemDetached(ChangeEvent2 event) {
        this.reload();
    }

    @Override
    public 
    void actionPerformed(ActionEvent event) {

    }

    @Override
    public 
    void mousePressed(MouseEvent e) {

        super.mousePressed(e);

        final Point3 position = new Point3(e.getX(), e.getY());

        // Read after super.mousePressed has run; its nullness gates left clicks below.
        String[] item = Route.getDefaults();

        final int rowIndex    = this.getSelectedRow();
        this.getSelectedColumn();


        // Left clicks go on only when Route has no defaults, right clicks always go on, and any
        // other button stops here.
        switch ( e.getButton() ) {
            case MouseEvent.BUTTON1:
                if (item == null) {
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

        final TreePath path = this.getPathForRow(rowIndex);

        // A row index with no tree path ends the handler before any cast.
        if ( path == null) {
            return;
        }

        final NodeData     sourceNode = ((PropertyTreeNode) path.getLastPathComponent()).getEntity();

        // Show Menu
        if (sourceNode.getPayload() instanceof RouteNode) {
            // Only a RouteNode payload whose route is non-null gets a menu; every other payload
            // leaves the press without one.
            final Route payload = ((RouteNode) sourceNode.getPayload()).getRoute();
            if (payload != null) {
                new MenuContext(e.getComponent(), payload, (int) position.x, (int) position.y).show();
            }
        }
    }
}
