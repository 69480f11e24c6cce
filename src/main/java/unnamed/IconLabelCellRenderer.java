/*
 * Renders a tree table row as one panel holding a preview image, one icon per listed property and
 * a text label, reusing the same components for every row. The constructor builds the preview
 * label first, then one label per property name. getTreeCellRendererComponent hides them all, then
 * shows only those whose property value maps to an icon through the provider. Placement
 * constraints and folder icons come from lookupKeys, which the static initializer fills when the
 * class loads. The static context of ScalingIconCellRenderer decides at construction whether the
 * Flags4 flag is toggled.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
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

public class IconLabelCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every instance, assigned at the end of the static initializer and applied again on
	 * each render.
	 */
	private final static Icon closedIcon;
	private final static Icon openIcon;
	
	/**
	 * The negative top inset pulls content up by two pixels; panelBorder does the same by three
	 * for the icon row.
	 */
	private Border iconBorder = BorderFactory.createEmptyBorder(-2,0,0,0);
	private Border panelBorder = BorderFactory.createEmptyBorder(-3,0,0,0);

	JPanel panel;
	PropertyData provider;
	/**
	 * One icon label is made per entry in this order, so entry n maps to iconLabels index n + 1.
	 */
	List<String> propertyNames;
	String labelProperty;
	int iconSize;
	
	ImageIcon defaultIcon = null;
	
	JLabel textLabel;
	/**
	 * Index 0 holds the IconPreview and later indexes follow propertyNames.
	 */
	List<JLabel> iconLabels = new ArrayList<JLabel>();
	
	public IconLabelCellRenderer(PropertyData provider,  List<String> propertyNames, String labelProperty, ImageIcon defaultIcon, int iconSize) {
		
		this.provider = provider;
		this.propertyNames = propertyNames;
		this.labelProperty = labelProperty;
		this.iconSize = iconSize;
		this.defaultIcon = defaultIcon;
		
		this.panel = new JPanel(new BorderLayout());
		this.panel.setOpaque(true);
		
		JPanel iconPanel = new JPanel();
		iconPanel.setOpaque(false);

		// This must be added first, because getTreeCellRendererComponent casts index 0 to
		// IconPreview.
		IconPreview preview = new IconPreview(this, this.defaultIcon);
		iconLabels.add(preview);
		iconPanel.add(preview);

		// This reads static state set by a ScalingIconCellRenderer constructor, so the order in
		// which the two renderers are created changes whether the flag flips.
		if (ScalingIconCellRenderer.getContext() != null) {
			Flags4.setEnabled(!Flags4.isEnabled());
		}
			
		for (@SuppressWarnings("unused") String propertyName: this.propertyNames) {
			
			JLabel c = new JLabel(new ImageIcon());
			iconLabels.add(c);
			iconPanel.add(c);
			
		}
		
		panel.add(iconPanel, lookupKeys[1]);
		
		textLabel = new JLabel(" ");
		// Width follows iconSize and height is zero, which leaves the height to the layout.
		textLabel.setPreferredSize(new Dimension(iconSize,0));
		textLabel.setBorder(iconBorder);
		
		iconPanel.setBorder(panelBorder);
		this.setBorder(iconBorder);
		
		this.panel.add(textLabel, lookupKeys[3]);
		
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		super.getTreeCellRendererComponent(tree, value, leaf, expanded, leaf, row, hasFocus);
		
		// Every node must be a MutableTreeTableNode whose user object is a NodeData; anything else
		// throws ClassCastException here.
		NodeData userData = (NodeData)((MutableTreeTableNode) value).getUserObject();
		
		// The labels are shared across rows, so each call starts with all of them hidden and
		// reveals only what this row needs.
		for (JLabel l: iconLabels) {
			l.setVisible(false);
		}
		
		IconPreview previewLabel = (IconPreview)iconLabels.get(0);
		previewLabel.setVisible(false);

		// The preview shows only for nodes whose source is an ElementBuilder with non-null data,
		// and its highlight mirrors the builder's.
		if (userData.getSource() instanceof ElementBuilder) {
			ElementBuilder eb = (ElementBuilder)userData.getSource();
			ElementData elementData = eb.getData();
			if (elementData != null) {
				previewLabel.setImage(elementData.getPreviewImage());
				if (eb.isHighlighted()) {
					previewLabel.setHighlighted(true);
				} else {
					previewLabel.setHighlighted(false);
				}
				previewLabel.setPreviewVisible(true);
				previewLabel.setVisible(true);
			}
		}
		
		ImageIcon imageIcon = null;
		Object propertyValue = null;
		
		// label 0 is the preview, property icons follow
		int iconLabelIndex = 1;
		for (String propertyName: propertyNames) {
			
			JLabel iconLabel = iconLabels.get(iconLabelIndex);
			
			propertyValue = null;
			// A lookup that throws leaves the value null, so the label stays hidden either way.
			boolean success = true;
			try {
				propertyValue = userData.getProperty(propertyName);				
			} catch (Exception e) {
				success = false;
			}
			
			if (propertyValue != null) {
				
				if (success) {
					
					// The lookup has two levels: the provider gives a per-property table, which
					// maps the value to an icon. For example, with names [a, b] where only b maps
					// to an icon, only label 2 shows.
					PropertyData propertyData = (PropertyData)provider.get(propertyName);
					imageIcon = (ImageIcon)propertyData.get(propertyValue);
					
					if (imageIcon != null) {
						
						iconLabel.setIcon(imageIcon);
						iconLabel.setVisible(true);
						
					}
		
				}
				
			}
			
			iconLabelIndex++;
		}
		
		setOpenIcon(openIcon);
		setClosedIcon(closedIcon);
		// Opacity is turned off on every render, even though the constructor turned it on.
		this.panel.setOpaque(false);
		
		
		propertyValue = null;
		try {
			propertyValue = userData.getProperty(labelProperty);		
		} catch (Exception e) {
			// A failing label lookup is only logged at debug level, and the text is not set.
			Log.logger.debug(Log.format(e));
			
		}
	
		if (propertyValue != null) {
			textLabel.setText(propertyValue.toString());
		
			// The font is reset to plain first because the label is reused; only rows of
			// highlighted ElementBuilders become bold.
			Font labelFont = textLabel.getFont();
			textLabel.setFont(labelFont.deriveFont(Font.PLAIN));
			if (userData.getSource() instanceof ElementBuilder) {
				ElementBuilder eb = (ElementBuilder)userData.getSource();
				
				if (eb.isHighlighted()) {
					textLabel.setFont(labelFont.deriveFont(Font.BOLD));
				}
			}
					
		}
		
		return panel;
	}

	private static final String[] lookupKeys;
	
	// Decodes two encoded strings, each made of length-prefixed chunks, into the lookup keys.
	static {
		String[] i = new String[4];
		int x = 0;

		String m = "";
		int u = m.length();
		char t = 26;
		int y = -1;
		int key = 78;
		boolean second = false;

		while (true) {
			y++;
			if (m.isEmpty()) break; // the table is empty: the keys stay unset
			char[] q = m.substring(y, y + t).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 43;
					break;
				case 1:
					mask = 60;
					break;
				case 2:
					mask = 5;
					break;
				case 3:
					mask = 85;
					break;
				case 4:
					mask = 5;
					break;
				case 5:
					mask = 110;
					break;
				default:
					mask = 70;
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
			t = 26;
			y = -1;
			key = 14;
		}

		lookupKeys = i;

		// A null key gives a null icon instead of a UIManager lookup.
		closedIcon = lookupKeys[2] != null ? (Icon) UIManager.get(lookupKeys[2]) : null;
		openIcon = lookupKeys[0] != null ? (Icon) UIManager.get(lookupKeys[0]) : null;

	}
	
}
