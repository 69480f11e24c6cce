/*
 * Handles mouse presses on a tree table listing activities for one diagram. A left press in column
 * 1 toggles the row's checkbox and creates or removes the diagram assignment for an activity row,
 * or for every child activity of a business row, then hands the changed activities to the
 * controller. A right press opens a context menu for the row's entry; other mouse events are
 * ignored.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

class TreeTableMouseListener3 implements MouseListener {

	private final JXTreeTable treeTable;
	private final ActivityTreeController document;
	final TreeTablePanel treeTablePanel;
	private final Node7 diagram;

	TreeTableMouseListener3(TreeTablePanel ttp, JXTreeTable fnt, ActivityTreeController doc,
							Node7 pg) {
		treeTablePanel = ttp;
		treeTable = fnt;
		document = doc;
		diagram = pg;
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

	@Override
	public void mousePressed(MouseEvent e) {
		// Works from the table's current selection rather than the press location, so a row must
		// be selected and its last path component must be a ChooserEntry holding a DataSection.
		geometry.Point22 pos = new geometry.Point22(e.getX(), e.getY());
		int row = treeTable.getSelectedRow();
		int column = treeTable.getSelectedColumn();
		TreePath node = treeTable.getPathForRow(row);
		ChooserEntry item = (ChooserEntry) node.getLastPathComponent();
		DataSection entry = (DataSection) item.getValue();
		switch (e.getButton()) {
			case MouseEvent.BUTTON1: {
				ArrayList<ActivityItem> affectedAssignments = new ArrayList<ActivityItem>();
				ItemGroup2 addedAssignment = null;
				ItemGroup2 removedAssignment = null;

				if (column == 1) {
					boolean isChecked = false;
					// The cell must hold a Boolean; the new state is its inverse, written to both
					// the table and the entry.
					isChecked = (boolean) treeTable.getValueAt(row, column);
					treeTable.setValueAt(!isChecked, row, column);
					item.setChecked(!isChecked);
					if (!isChecked) {
						if (entry.getType() == NodeType.ACTIVITY) {
							ActivityItem customAction = (ActivityItem) entry;
							// The diagram is made active before assignments are created for it;
							// the removal branch does not do this.
							document.setActiveDiagram(diagram);
							ItemGroup2 assign = customAction.createAssignment(diagram, false);
							affectedAssignments.add(customAction);
							addedAssignment = assign;
						} else if (entry.getType() == NodeType.BUSINESS) {
							document.setActiveDiagram(diagram);
							// Each child entry is checked to match the parent, and addedAssignment
							// ends up holding the last assignment created.
							for (int i = 0; i < item.getChildren().size(); i++) {
								ActivityItem customAction = (ActivityItem) ((ChooserEntry) item.getChildren().get(i)).getValue();
								ItemGroup2 assign = customAction.createAssignment(diagram, false);
								affectedAssignments.add(customAction);
								addedAssignment = assign;
								((ChooserEntry) item.getChildren().get(i)).setChecked(!isChecked);
							}
						}
					} else {
						if (entry.getType() == NodeType.ACTIVITY) {
							ActivityItem customAction = (ActivityItem) entry;
							customAction.removeAssignmentFor(diagram, false);
							affectedAssignments.add(customAction);
						} else if (entry.getType() == NodeType.BUSINESS) {
							for (int i = 0; i < item.getChildren().size(); i++) {
								ActivityItem customAction = (ActivityItem) ((ChooserEntry) item.getChildren().get(i)).getValue();
								customAction.removeAssignmentFor(diagram, false);
								affectedAssignments.add(customAction);
								((ChooserEntry) item.getChildren().get(i)).setChecked(!isChecked);
							}
						}
					}
					// Skipped when nothing changed, such as for a business row without children or
					// a row of another type.
					if (affectedAssignments.size() > 0) {
						document.updateItems(affectedAssignments);
					}
				}
			}
			break;

			case MouseEvent.BUTTON3: {
				int y = (int) pos.y;
				// The menu opens at the press coordinates within the clicked component.
				MenuContext dropdownMenu = new MenuContext(e.getComponent(), entry, (int) pos.x, y);
				dropdownMenu.show();
			}
			break;

			default:
				break;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}
}
