package unnamed;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JTabbedPane;
import javax.swing.tree.TreePath;

public class ContextTreeTable extends DraggableTreeTable implements TreeListener3, SelectionListener, ActionListener {

	private static final String title;
	private TreeModel2 model = null;
	private boolean editable = false;
	private int matchIndex = -1;
	private static final String[] labels;

	static {
		// string table, decoded once when the class is loaded
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u000f';
		int offset = -1;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 37;
						break;
					case 1:
						mask = 16;
						break;
					case 2:
						mask = 83;
						break;
					case 3:
						mask = 76;
						break;
					case 4:
						mask = 125;
						break;
					case 5:
						mask = 99;
						break;
					default:
						mask = 111;
						break;
				}
				chars[index] = (char) (chars[index] ^ (65 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset >= dataLength) {
				break;
			}
			chunkLength = data.charAt(offset);
		}
		labels = decoded;
		title = labels[1];
	}

	@Override
	public void setLoading(boolean loading) {
		editable = loading;
	}

	@Override
	public boolean isLoading() {
		return editable;
	}

	public int getMatchIndex() {
		return matchIndex;
	}

	public ContextTreeTable(
			TreeModel2 treeModel,
			FilteredTreeTableModel model,
			String[] labels,
			Settings3 panel,
			boolean visible,
			int order,
			Settings3 rect,
			Settings3 split,
			ArrayList<Settings3> screens,
			Settings3 location
			) {
		super(model, panel, visible, order, rect, split, screens, location);
		this.model = null;
		editable = false;
		matchIndex = -1;
		String[] columns = model.getColumnKeys();
		if (columns != null) {
			for (int i = 0; i != columns.length; i ++) {
				if (columns[i].equals(ContextTreeTable.labels[0])) {
					matchIndex = i;
				}
			}
		}
		this.model = treeModel;
	}

	public void selectRowFor(AppContext2 context, BaseNode object) {
		if (object == null) {
			return;
		}
		if (context == null) {
			return;
		}
		for (int i = 0; i < getRowCount(); i++) {
			TreePath path = getPathForRow(i);
			PropertyTreeNode node = (PropertyTreeNode) path.getLastPathComponent();
			NodeData entry = node.getEntity();
			if (entry.getValue() instanceof ItemGroup3) {
				ItemGroup3 group = (ItemGroup3) entry.getValue();
				if (group == object) {
					setRowSelectionInterval(i, i);
					expandPath(path);
					break;
				}
			} else if (entry.getValue() instanceof SceneNode4) {
				SceneNode4 scene = (SceneNode4) entry.getValue();
				if (scene == object) {
					setRowSelectionInterval(i, i);
					expandPath(path);
					break;
				}
			}
		}
		HashMap<String, Integer> indexes = context.getTabIndexes();
		JTabbedPane tabbedPane = context.getTabbedPane();
		tabbedPane.setSelectedIndex(indexes.get(labels[2]));
	}

	@Override
	public void keyTyped(KeyEvent e) {
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
	}

	@Override
	public void onStructureChanged(TreeEvent event) {
		reload();
	}

	@Override
	public void onSelectionChanged(TreeEvent event) {
		if (isLoading()) {
			return;
		}
		repaint();
	}

	@Override
	public void onNodeInserted(TreeEvent event) {
		reload();
	}
	
	@Override
	public void onNodeRemoved(TreeEvent event) {
		reload();
	}

	@Override
	public void onNodeUpdated(TreeEvent event) {
		reload();
	}


	@Override
	public void mousePressed(MouseEvent e) {
		geometry.Point22 mousePoint = new geometry.Point22(e.getX(), e.getY());
		Point point = new Point(e.getX(), e.getY());
		int row = rowAtPoint(point);
		int col = columnAtPoint(point);
		TreePath path = getPathForRow(row);
		if (path == null) {
			return;
		}
		PropertyTreeNode node = (PropertyTreeNode) path.getLastPathComponent();
		NodeData nodeData = node.getEntity();

		if (nodeData.getValue() instanceof SceneNode4) {
			SceneNode4 sceneTree = (SceneNode4) nodeData.getValue();
			SceneNode3 scene = sceneTree.getTarget();
			Archive archive = null;
			if (
				(scene instanceof Archive)) {
				archive = (Archive) scene;
				Session db = Session.getInstance();
				db.selectArchive(archive);
			}
		}
		int buttonId = e.getButton();

		// context menus open on the right mouse button only
		switch (buttonId) {
			case MouseEvent.BUTTON3:
				if (nodeData.getValue() instanceof ItemGroup3) {
					ItemGroup3 group = (ItemGroup3) nodeData.getValue();
					if (col == 3) {
						if (!(group.getHandler() instanceof ActionHandler sessionState)) {
							return;
						}
						new MenuContext(e.getComponent(), sessionState, (int) mousePoint.x, (int) mousePoint.y).show();
						return;
					}
					if (col != 0) {
						return;
					}
					new MenuContext(e.getComponent(), group, (int) mousePoint.x, (int) mousePoint.y).show();
					return;
				}
				if (nodeData.getValue() instanceof SceneNode4) {
					SceneNode4 sceneNode = (SceneNode4) nodeData.getValue();
					if (col == 0) {
						new MenuContext(e.getComponent(), sceneNode, (int) mousePoint.x, (int) mousePoint.y).show();
						return;
					}
					if (col == 1) {
						SceneNode3 obj = sceneNode.getTarget();
						if (obj == null) {
							return;
						}
						new MenuContext(e.getComponent(), obj, (int) mousePoint.x, (int) mousePoint.y).show();
						return;
					}
					if (col == 2) {
						Animation anim = sceneNode.getAnimation();
						if (anim != null) {
							new MenuContext(e.getComponent(), anim, (int) mousePoint.x, (int) mousePoint.y).show();
						}
					}
				}
				break;
		}
	}

	@Override
	public void onSelectionChangedListener(TreeEvent event) {
		
	}

	@Override
	protected SceneNode createRootNode() {
		return model.createView();
	}
}
