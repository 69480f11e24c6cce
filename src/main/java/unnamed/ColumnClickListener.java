/*
 * Turns mouse presses on the position editor's table into actions on the pressed cell. A right
 * press first moves the table selection to the cell under the pointer, so the selected row and
 * column read afterwards are the pressed ones. A left press uses the existing selection, and other
 * buttons do nothing. Columns 0 and 1 open a MenuContext at the press point for a node found by id
 * or by name, and column 2 opens a RouteViewer for the named route.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import geometry.Point22;

class ColumnClickListener implements MouseListener {
    final PositionEditor editor;

    ColumnClickListener(PositionEditor editor) {
        this.editor = editor;
    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {
        int eventX = e.getX();
        int eventY = e.getY();
        Point22 point = new Point22(eventX, eventY);
        String[] array = RouteViewer.getPendingStrings();

        int count = 0;
        count++;

        int b = e.getButton();
        switch (b) {
            case MouseEvent.BUTTON1:
                if (array != null) {
                    return;
                }
                break;
            case MouseEvent.BUTTON3:
                // With toggle and extend both false, changeSelection replaces the selection with
                // the single cell under the pointer.
                editor.table.changeSelection(editor.table.rowAtPoint(e.getPoint()), editor.table.columnAtPoint(e.getPoint()), false, false);
                break;
            default:
                return;
        }
        int rowIndex = editor.table.getSelectedRow();
        int columnIndex = editor.table.getSelectedColumn();

        if (columnIndex == 0) {
            Object valueAt = editor.table.getValueAt(rowIndex, columnIndex);
            // Column 0 holds Integer ids, but findNode takes a string, so id 7 is looked up as
            // "7".
            int i = (Integer) valueAt;
            SceneNode4 j = editor.refresher.findNode(i + "");
            new MenuContext(editor.table, j, (int) point.x, (int) point.y).show();
            if (array != null) {
                return;
            }
        }

        if (columnIndex == 1) {
            Object valueAt = editor.table.getValueAt(rowIndex, columnIndex);
            String nodeString = (String) valueAt;
            SceneNode3 object = editor.objectsByName.get(nodeString);
            new MenuContext(editor.table, object, (int) point.x, (int) point.y).show();
            if (array != null) {
                return;
            }
        }

        if (columnIndex == 2) {
            Object valueAt = editor.table.getValueAt(rowIndex, columnIndex);
            String nodeString = (String) valueAt;
            // The route is found by the cell's text in nodesByName, and each press opens a new
            // viewer window.
            Route node = editor.nodesByName.get(nodeString);
            RouteViewer routeViewer = new RouteViewer(editor.scene, node);
            routeViewer.setVisible(true);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }
}
