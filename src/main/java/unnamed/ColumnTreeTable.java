/*
 * Shows a draggable tree table whose root is built from an IntervalGroup, and opens a context menu
 * for the interval behind a clicked row. Eleven dialog callbacks reload the table. onError only
 * repaints, and it skips even that while the loading flag is set. The remaining callbacks do
 * nothing. The constructor scans the model's column keys once to record a matching column index,
 * and it may install a fresh string table on Interval. mousePressed reads that same shared table
 * to decide whether left clicks go on, and then the clicked column chooses which of the interval's
 * first two items, or their owners, gets the menu.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import geom.Point3;

public class ColumnTreeTable extends DraggableTreeTable implements NodeVisitor, SelectionListener, ActionListener {

    // Encrypted String Table
    private static final String[] strings23;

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
            for (int index = 0, first = 1, key = 7, length = tmp.length; first != 0 || (index < length); index++) {
                first = 0;
                tmp[index] = (char) (tmp[index] ^ (key ^ switch (index % 7) {
                    case 0 -> 100;
                    case 1 -> 48;
                    case 2 -> 40;
                    case 3 -> 123;
                    case 4 -> 104;
                    case 5 -> 57;
                    default -> 83;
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
        strings23 = decoded;
    }

    private static final String label = strings23[0];
    /**
     * Loading flag, set through setLoading; while it is true, onError returns before repainting.
     */
    private boolean            dirty;
    /**
     * Index of the last column key equal to the lookup string, or -1 when no key matched.
     */
    private int                selectedIndex;


    /**
     * Source of the root node; it stays null until the column scan in the constructor has
     * finished.
     */
    private IntervalGroup group;

    public ColumnTreeTable(IntervalGroup group, FilteredTreeTableModel treeModel, String[] columns, Settings3 settings, boolean multiselect, int searchDepth, Settings3 columnSettings, Settings3 textSettings, ArrayList<Settings3> rowSettings, Settings3 connectionSettings) {
        super(treeModel, settings, multiselect, searchDepth, columnSettings, textSettings, rowSettings, connectionSettings);

        this.group         = null;
        this.dirty         = false;
        this.selectedIndex = -1;

        // Read before the table may be replaced further down, so the scan mode depends on whether
        // Interval already had a table.
        final String[] cells = Interval.getStringTable();
        final String[] columnKeys = treeModel.getColumnKeys();

        if (columnKeys != null) {

            // Remember the index of the column matching the lookup key
            int i = 0;
            // The flag alternates. When it is true, an iteration only tests i against the length.
            // When it is false, the iteration compares one key and advances i. Starting with the
            // flag false skips the first bounds test. Later matches overwrite earlier ones, so
            // keys {a, k, k} with lookup k leave selectedIndex at 2.
            for (boolean checkBounds = cells == null; !checkBounds || (i < columnKeys.length); ) {

                if ( checkBounds ) {
                    checkBounds = false;
                }
                else {

                    if (columnKeys[i].equals(strings23[1])) {
                        this.selectedIndex = i;
                    }
                    i++;
                    checkBounds = true;
                }
            }
        }

        this.group = group;

        // When the Flags4 switch is clear, a new four-slot table is put on Interval. mousePressed
        // reads this shared table, and a non-null table lets left clicks reach the menu code.
        if ( ! Flags4.isSet()) {
            Interval.setStringTable(new String[4]);
        }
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
        // Called by the superclass to build the root; it relies on group having been assigned in
        // the constructor.
        return this.group.toElement();
    }

    @Override
    public 
    void onItemLoaded(DialogEvent e) {
        this.reload();
    }

    @Override
    public 
    void onError(DialogEvent e) {
        // Skip repainting while loading.
        if (this.isLoading()) {
            return;
        }

        this.repaint();
    }

    @Override
    public 
    void actionPerformed(ActionEvent event) {

    }

    @Override
    public 
    void onStart(DialogEvent event) {
        this.reload();
    }

    @Override
    public 
    void onPause(DialogEvent event) {
        this.reload();
    }

    @Override
    public 
    void onLoad(DialogEvent event) {

    }

    @Override
    public 
    void onClose(DialogEvent event) {
        this.reload();
    }

    @Override
    public 
    void onOpen(DialogEvent event) {
        this.reload();
    }

    @Override
    public 
    void onResume(DialogEvent event) {
        this.reload();
    }

    @Override
    public 
    void onSave(DialogEvent event) {

    }

    @Override
    public 
    void onStop(DialogEvent event) {
        this.reload();
    }

    @Override
    public 
    void onSelect(DialogEvent event) {
        this.reload();
    }

    @Override
    public 
    void onDeselect(DialogEvent event) {
        this.reload();
    }

    @Override
    public 
    void onRemove(DialogEvent event) {

    }

    @Override
    public 
    void onRename(DialogEvent event) {

    }

    @Override
    public 
    void onMove(DialogEvent event) {

    }

    @Override
    public 
    void onExpand(DialogEvent event) {

    }

    @Override
    public 
    void onCollapse(DialogEvent event) {

    }

    @Override
    public 
    void onSort(DialogEvent event) {

    }

    @Override
    public 
    void onFilter(DialogEvent event) {

    }

    @Override
    public 
    void onRefresh(DialogEvent event) {

    }

    @Override
    public 
    void onReset(DialogEvent event) {

    }

    @Override
    public 
    void onAdd(DialogEvent event) {
        this.reload();
    }

    @Override
    public 
    void onChange(DialogEvent event) {
        this.reload();
    }

    @Override
    public 
    void mousePressed(MouseEvent e) {

        // Captured before super.mousePressed runs; a null table later stops left clicks from going
        // on.
        final String[] item = Interval.getStringTable();

        super.mousePressed(e);

        final Point3 position = new Point3(e.getX(), e.getY());

        final String[] cells = item;


        final int rowIndex    = this.getSelectedRow();
        final int columnIndex = this.getSelectedColumn();


        // Left clicks go on only when the Interval table is non-null, right clicks always go on,
        // and every other button ends the handler here.
        switch ( e.getButton() ) {
            case MouseEvent.BUTTON1:
                if (cells != null) {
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

        // getSelectedRow gives -1 when no row is selected, so nothing is looked up.
        if (rowIndex < 0) {
            return;
        }

        final NodeData     sourceNode = ((PropertyTreeNode) this.getPathForRow(rowIndex).getLastPathComponent()).getEntity();

        // Only rows carrying a ScriptExpression have an interval to act on; any other payload ends
        // the handler.
        if (!(sourceNode.getPayload() instanceof ScriptExpression)) {
            return;
        }

        // Select Interval
        final Interval selectedInterval = ((ScriptExpression) sourceNode.getPayload()).getContext();

        // Show Menu
        if (columnIndex == 1) {
            // Column 1 targets the owner of the interval's first item, column 2 the first item
            // itself, column 3 the owner of the second item, and column 4 the second item. For
            // example, a right click at (40, 12) in column 3 opens a menu for the owner of
            // getItems().get(1) at x=40, y=12. A null node ends the handler without a menu.
            final BaseNode node = ((SceneNode4) selectedInterval.getItems().get(0)).getOwnerItem();

            if (node == null) {
                return;
            }

            // The menu is anchored to the clicked component at the press position, with the
            // coordinates cast to int.
            new MenuContext(e.getComponent(), node, (int) position.x, (int) position.y).show();
            if (cells == null) {
                return;
            }
        }

        if (columnIndex == 2) {
            final BaseNode node = (BaseNode) selectedInterval.getItems().get(0);

            if (node == null) {
                return;
            }

            new MenuContext(e.getComponent(), node, (int) position.x, (int) position.y).show();

            if (cells == null) {
                return;
            }
        }

        if (columnIndex == 3) {
            final BaseNode node = ((SceneNode4) selectedInterval.getItems().get(1)).getOwnerItem();

            if (node == null) {
                return;
            }

            new MenuContext(e.getComponent(), node, (int) position.x, (int) position.y).show();

            if (cells == null) {
                return;
            }
        }

        if (columnIndex == 4) {
            final BaseNode component = (BaseNode) selectedInterval.getItems().get(1);

            // Unlike columns 1 to 3, a null second item here just means no menu is shown.
            if (component != null) {
                new MenuContext(e.getComponent(), component, (int) position.x, (int) position.y).show();
            }
        }
    }
}
