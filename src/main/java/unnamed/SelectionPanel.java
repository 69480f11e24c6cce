/*
 * Three stacked combo boxes each list the children of one data source node, drawn by their titles.
 * A change of any pick tells the owning dialog to refresh its selection, except while
 * setDataSource refills the boxes. The getters return each box's current pick, or null when the
 * box is empty.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * The scan-settings dialog's three picks among the nodes of its data source; a new pick has the dialog refresh its
 * selection.
 */
public class SelectionPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private final ScanSettingsDialog owner;
	private final JComboBox<TreeNode4> first = new JComboBox<>();
	private final JComboBox<TreeNode4> second = new JComboBox<>();
	private final JComboBox<TreeNode4> third = new JComboBox<>();
	/**
	 * True only while setDataSource refills the boxes, so that refilling doesn't call
	 * refreshSelection.
	 */
	private boolean filling;

	public SelectionPanel(ScanSettingsDialog owner) {
		super(new GridLayout(3, 1));
		this.owner = owner;
		for (JComboBox<TreeNode4> box : new JComboBox[] { first, second, third }) {
			box.setRenderer(new DefaultListCellRenderer() {
				private static final long serialVersionUID = 1L;

				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
						boolean focused) {
					// Values that are not nodes, such as null when nothing is picked, are shown as
					// they are.
					Object text = value instanceof TreeNode4 node ? node.getTitle() : value;
					return super.getListCellRendererComponent(list, text, index, selected, focused);
				}
			});
			box.addActionListener(event -> {
				if (!filling)
					this.owner.refreshSelection();
			});
			add(box);
		}
	}

	/** Offers the source's nodes in each pick (none for no source). */
	public void setDataSource(TreeNode4 source) {
		filling = true;
		try {
			for (JComboBox<TreeNode4> box : new JComboBox[] { first, second, third }) {
				box.removeAllItems();
				if (source != null)
					for (TreeNode4 node : source.getChildren())
						box.addItem(node);
			}
		} finally {
			// Cleared in finally so that a failing getChildren does not leave the boxes muted for
			// good.
			filling = false;
		}
	}

	public TreeElement getFirst() {
		return (TreeNode4) first.getSelectedItem();
	}

	public TreeElement getSecond() {
		return (TreeNode4) second.getSelectedItem();
	}

	public TreeElement getThird() {
		return (TreeNode4) third.getSelectedItem();
	}
}
