/*
 * Renders a tree-table node as a panel with a row of icon labels, one per key, and a text label
 * holding the node's value for a single key. The constructor builds one JLabel per element of
 * keys, in order. Each render walks keys again in the same order and uses the position to pick the
 * matching label, so keys and labels must stay the same length. A key gets a visible icon only
 * when the node's NodeData returns a non-null value for it and the node's Section yields a scaled
 * icon at iconSize. Folder icons come from UIManager in the static block.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdesktop.swingx.treetable.MutableTreeTableNode;

public class LabeledTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	public LabeledTreeCellRenderer(List<String> keys, String key, int width, int columns) {
		String mode = ModeHolder.getMode();
		// The 16 is replaced two lines below: iconSize ends up as the columns argument, and
		// setIconSize can change it later.
		iconSize = 16;
		labels = new ArrayList<JLabel>();
		this.keys = keys;
		this.key = key;
		this.width = width;
		iconSize = columns;
		panel = new JPanel(new BorderLayout());
		panel.setOpaque(true);

		JPanel ms = new JPanel();
		ms.setOpaque(false);

		// a non-null mode takes the first element before hasNext is checked
		Iterator<String> iter = this.keys.iterator();
		boolean skipCheck = mode != null;
		while (skipCheck || iter.hasNext()) {
			skipCheck = false;
			String descriptor = iter.next();
			// Labels start with an empty ImageIcon; getTreeCellRendererComponent sets the real
			// icon or hides the label.
			JLabel label = new JLabel(new ImageIcon());
			labels.add(label);
			ms.add(label);
		}
		panel.add(ms, texts[3]);
		valueLabel = new JLabel(" ");
		valueLabel.setPreferredSize(new Dimension(width, 0));
		panel.add(valueLabel, texts[2]);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {

		String mode = ModeHolder.getMode();
		super.getTreeCellRendererComponent(tree, value, leaf, expanded, leaf, row, hasFocus);

		// value must be a MutableTreeTableNode whose user object is a NodeData, or these casts
		// throw ClassCastException.
		MutableTreeTableNode node = (MutableTreeTableNode) value;
		NodeData nodeData = (NodeData) node.getUserObject();

		int index = 0;
		// a non-null mode takes the first element before hasNext is checked
		Iterator<String> iter = keys.iterator();
		boolean skipCheck = mode != null;
		while (skipCheck || iter.hasNext()) {
			skipCheck = false;
			String descriptor = iter.next();
			JLabel label = labels.get(index);
			boolean found = false;
			Object attribute = null;
			// Any exception from getValue counts as the key being absent, so the label is hidden
			// instead of failing the render.
			try {
				attribute = nodeData.getValue(descriptor);
				found = true;
			} catch (Exception _ex) {
			}

			if (attribute != null && found) {
				// The icon comes from the node's own object, not from descriptor, so every key
				// with a value shows the same Section icon.
				Icon icon = ((Section) (nodeData.getObject())).getScaledIcon(iconSize);
				boolean hasIcon = icon != null;
				label.setVisible(hasIcon);
				if (hasIcon) {
					label.setIcon(icon);
				}
			} else {
				label.setVisible(false);
			}
			index++;
		}

		setOpenIcon(openIcon);
		setClosedIcon(closedIcon);
		panel.setOpaque(false);
		Object keyValue = null;
		try {
			keyValue = nodeData.getValue(key);
		} catch (Exception ex) {
			Log.logger.debug(Log.stackTrace(ex));
		}

		// A missing or failed lookup shows a single space instead of a value.
		if (keyValue != null)
			valueLabel.setText(keyValue.toString());
		else
			valueLabel.setText(" ");
		return panel;
	}

	/**
	 * Takes effect on the next render, since getScaledIcon is called with iconSize each time.
	 */
	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}

	int width;
	int iconSize;
	String key;
	List<String> keys;
	List<JLabel> labels;
	JLabel valueLabel;
	JPanel panel;

	private static final Icon closedIcon;
	private static final Icon openIcon;

	private static final String[] texts = new String[4];

	// decodes the string table from two sources, then loads the folder icons
	static {
		int index = 0;
		String subText = "";
		int textLength = subText.length();
		boolean secondPart = false;

		for (int pos = -1, key = 59, delta = 26; !subText.isEmpty();) { // the table is empty: the strings stay unset
			pos += 1;
			char data[] = subText.substring(pos, pos + delta).toCharArray();
			int i = 0;
			do {
				int index1;
				switch (i % 7) {
				case 0:
					index1 = 121;
					break;
				case 1:
					index1 = 94;
					break;
				case 2:
					index1 = 59;
					break;
				case 3:
					index1 = 56;
					break;
				case 4:
					index1 = 28;
					break;
				case 5:
					index1 = 116;
					break;
				default:
					index1 = 70;
					break;
				}
				data[i] = (char) (data[i] ^ (key ^ index1));
				i += 1;
			} while (i < data.length);
			texts[index++] = new String(data).intern();
			pos += delta;
			if (pos < textLength) {
				delta = subText.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			key = 41;
			subText = "";
			pos = -1;
			textLength = subText.length();
			delta = 4;
		}
		closedIcon = texts[1] == null ? null : (Icon) UIManager.get(texts[1]); // unset string: no icon
		openIcon = texts[0] == null ? null : (Icon) UIManager.get(texts[0]);
	}
}
