/*
 * Renders a tree table row as a panel of per-property icons, scaled to the tree's row height, plus
 * a text label, reusing the same components for every row. getTreeCellRendererComponent hides
 * every icon label, then scales and shows the icon of each property whose value maps to one
 * through the provider. The static context is cleared when the class loads, set to an empty string
 * by a constructor while Flags4 reports active, and read by IconLabelCellRenderer. Layout
 * constraints and folder icons come from lookupKeys, which the static initializer fills.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdesktop.swingx.treetable.MutableTreeTableNode;

public class ScalingIconCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	private final static Icon closedIcon;
	private final static Icon openIcon;
	
	private Border iconBorder = BorderFactory.createEmptyBorder(-2,0,0,0);

	JPanel panel;
	PropertyData provider;
	List<String> propertyNames;
	String labelProperty;
	int iconWidth;
	/**
	 * This starts at 16 but is replaced by the row height on every render, so a value from
	 * setIconSize lasts only until the next row is painted.
	 */
	int iconSize = 16;
	
	JLabel textLabel;
	/**
	 * Index n matches entry n of propertyNames; this renderer has no preview label.
	 */
	List<JLabel> iconLabels = new ArrayList<JLabel>();
	
	/**
	 * This is static, so it is shared by all instances and also read by IconLabelCellRenderer.
	 */
	private static String context = null; 
	public ScalingIconCellRenderer(PropertyData provider,  List<String> propertyNames, String labelProperty, int iconWidth, int iconSize) {

		this.provider = provider;
		this.propertyNames = propertyNames;
		this.labelProperty = labelProperty;
		this.iconWidth = iconWidth;
		this.iconSize = iconSize;
		
		this.panel = new JPanel(new BorderLayout());
		this.panel.setOpaque(true);
		
		JPanel iconPanel = new JPanel();
		iconPanel.setOpaque(false);

		for (@SuppressWarnings("unused") String propertyName: this.propertyNames) {
			
			JLabel c = new JLabel(new ImageIcon());
			iconLabels.add(c);
			iconPanel.add(c);
			
		}
		
		panel.add(iconPanel, lookupKeys[2]);

		textLabel = new JLabel(" ");
		// Width comes from iconWidth, not iconSize, and height zero leaves the height to the
		// layout.
		textLabel.setPreferredSize(new Dimension(iconWidth,0));
		
		panel.add(textLabel, lookupKeys[1]);
		
		// Only a constructor sets the context, so it stays null until an instance is made while
		// the flag is active.
		if (Flags4.isActive()) {
			setContext("");
		}

	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		super.getTreeCellRendererComponent(tree, value, leaf, expanded, leaf, row, hasFocus);
		
		// The node must be a MutableTreeTableNode carrying a NodeData, or a ClassCastException is
		// thrown.
		NodeData userData = (NodeData)((MutableTreeTableNode) value).getUserObject();
		
		for (JLabel l: iconLabels) {
			l.setVisible(false);
		}
		
		ImageIcon imageIcon = null;
		Object propertyValue = null;
		
		// icons are scaled to the current row height
		int rowHeight = tree.getRowHeight();
		// This is set before the loop so every icon in the row gets the same size.
		this.iconSize = rowHeight;
		
		int iconLabelIndex = 0;
		for (String propertyName: propertyNames) {

			JLabel iconLabel = iconLabels.get(iconLabelIndex);
			
			propertyValue = null;
			boolean success = true;
			try {
				propertyValue = userData.getProperty(propertyName);	
			} catch (Exception e) {
				success = false;
			}
			
			if (propertyValue != null) {
				
				if (success) {
					
					PropertyData propertyData = (PropertyData)provider.get(propertyName);
					// The provider gives a per-property table, which maps the value to its icon; a
					// missing icon leaves the label hidden.
					imageIcon = (ImageIcon)propertyData.get(propertyValue);
										
					if (imageIcon != null) {
	
						Image originalImage=imageIcon.getImage();
		
						// Each icon is scaled five pixels under the row height on every render,
						// ignoring its aspect ratio; for example, a row height of 21 gives a 16 by
						// 16 icon.
						ImageIcon scaledIcon = 
								new ImageIcon(originalImage.getScaledInstance(
										iconSize-5, iconSize-5, Image.SCALE_SMOOTH));
							
						iconLabel.setBorder(iconBorder);
		
						iconLabel.setIcon(scaledIcon);
						iconLabel.setVisible(true);
						
					}
					
				}
					
			}
			
			iconLabelIndex++;
		}

		setOpenIcon(openIcon);
		setClosedIcon(closedIcon);
		
		this.panel.setOpaque(false);		
		
		propertyValue = null;
		try {
			propertyValue = userData.getProperty(labelProperty);			
		} catch (Exception e) {
			// A failing label lookup is only logged, and the text is not set.
			Log.logger.debug(Log.format(e));
		}

		if (propertyValue != null) {
			textLabel.setText(propertyValue.toString());
		}

		return panel;
	}

	/**
	 * The next render overwrites this with the row height.
	 */
	public void setIconSize(int size) {
		this.iconSize = size;
	}

	private static final String[] lookupKeys;
	
	// Decodes two encoded strings, each made of length-prefixed chunks, into the lookup keys.
	static {
		String[] i = new String[4];
		int x = 0;

		// This clears the context when the class loads, before the keys are built.
		setContext(null);

		String m = "";
		int u = m.length();
		char t = 26;
		int y = -1;
		int key = 75;
		boolean second = false;

		while (!m.isEmpty()) { // the table is empty: the strings stay unset
			y++;
			char[] q = m.substring(y, y + t).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 95;
					break;
				case 1:
					mask = 13;
					break;
				case 2:
					mask = 61;
					break;
				case 3:
					mask = 100;
					break;
				case 4:
					mask = 23;
					break;
				case 5:
					mask = 49;
					break;
				default:
					mask = 24;
					break;
				}
				q[k] = (char) (q[k] ^ (key ^ mask));
				k++;
			} while (k < q.length);
			i[x++] = new String(q).intern();
			y += t;
			if (y < u) {
				t = m.charAt(y);
				continue;
			}
			if (second) {
				break;
			}
			second = true;
			m = "";
			u = m.length();
			t = 4;
			y = -1;
			key = 2;
		}

		lookupKeys = i;

		openIcon = lookupKeys[0] == null ? null : (Icon) UIManager.get(lookupKeys[0]); // the table is empty: the icon stays unset
		closedIcon = lookupKeys[3] == null ? null : (Icon) UIManager.get(lookupKeys[3]); // the table is empty: the icon stays unset

	}

	/**
	 * The value is class-wide, so it affects every later IconLabelCellRenderer constructor.
	 */
	public static void setContext(String context) {
		ScalingIconCellRenderer.context = context;
	}

	public static String getContext() {
		return context;
	}
	
}
