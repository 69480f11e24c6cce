package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import geom.Point3;

import org.jdesktop.swingx.JXTreeTable;

class TreeTableMouseListener implements MouseListener {

    private final JXTreeTable table;
    final ActivityTreeController controller;
    private final Node7 context;

    TreeTableMouseListener(ActivityTreeController _controller, JXTreeTable _table, Node7 _context) {
        controller = _controller;
        table      = _table;
        context    = _context;
    }

    @Override
    public void mouseReleased(MouseEvent mouseEvent) { }

    @Override
    public void mousePressed(MouseEvent mouseEvent) {
      Point3 point = new Point3(mouseEvent.getX(), mouseEvent.getY());

      int rowIndex = table.getSelectedRow();
      Flags4[] flags = ActivityTreeController.defaultFlags();
      int columnIndex = table.getSelectedColumn();

      TreePath aPath = table.getPathForRow(rowIndex);
      ChooserEntry pathLevel = (ChooserEntry) aPath.getLastPathComponent();
      TaskBase view = (TaskBase) pathLevel.getValue();

      switch (mouseEvent.getButton()) {

        case MouseEvent.BUTTON1:
          List<ActivityItem> selection = new ArrayList<>();
          ItemGroup2 group = null;
          ActivityItem activity = null;

          switch (columnIndex) {

            // the Checkbox column
            case  ( 1): {

              // Toggle the checkbox value
              boolean etched = (Boolean) table.getValueAt(rowIndex, columnIndex);
              table.setValueAt(etched == true ? false : true, rowIndex, columnIndex);

              // Update the checked state of the tree node
              pathLevel.setSelected( etched == true ? false : true );

              if (etched == false) {

                // Create a corresponding assignment from this Activity to its Context
                if (view.getType() == NodeType.ACTIVITY) {

                  activity = (ActivityItem)view;
                  group = activity.createAssignment(context, false);

                  selection.add(activity);
                } else if (view.getType() == NodeType.BUSINESS) {
                  for (int k = 0; k < pathLevel.getChildren().size(); k++) {
                    ChooserEntry inPlay = (ChooserEntry) pathLevel.getChildren().get(k);
                    activity = (ActivityItem) inPlay.getValue();
                    group = activity.createAssignment(context, false);

                    // include this element in the update selection
                    selection.add(activity);

                    // Update the checked state of the child node
                    ((ChooserEntry) pathLevel.getChildren().get(k)).setSelected( etched == true ? false : true );
                  }
                }
              } else { // remove assignment from this Activity to its Context
                if (view.getType() == NodeType.ACTIVITY) {
                  activity = (ActivityItem)view;
                  activity.removeAssignmentFor(context, false);

                  selection.add(activity);
                } else if (view.getType() == NodeType.BUSINESS) {
                  for (int k = 0; k < pathLevel.getChildren().size(); k++) {
                    ChooserEntry inPlay = (ChooserEntry) pathLevel.getChildren().get(k);
                    activity = (ActivityItem) inPlay.getValue();
                    activity.removeAssignmentFor(context, false);

                    // include this element in the update selection
                    selection.add(activity);

                    // Update the checked state of the child node
                    ((ChooserEntry) pathLevel.getChildren().get(k)).setSelected( etched == true ? false : true );
                  }
                }
              }
              // If anything was modified, pass it on for updating
              if (selection.size() > 0) {
                  controller.updateSelection(selection);
                  // with flags present the context menu follows as well
                  if (flags != null) {
                      new MenuContext(mouseEvent.getComponent(), view, (int)point.x, (int)point.y).show();
                  }
              }

            } break;
          }
          break;

        case MouseEvent.BUTTON3:
          // Deliver the context menu for the node
          MenuContext tableMenu = new MenuContext(mouseEvent.getComponent(), view, (int)point.x, (int)point.y);
          tableMenu.show();
          break;
      }
    }

    @Override
    public void mouseExited(MouseEvent mouseEvent) { }

    @Override
    public void mouseEntered(MouseEvent mouseEvent) { }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) { }
}
