/*
 * Shows the properties and status of one selected RowNode as a grid of bordered label cells inside
 * an inner panel laid out by MigLayout. setNode stores the node and schedules rebuild, while the
 * constructor, refresh and onEvent call rebuild directly. rebuild clears the inner panel and sets
 * the status icon fields from the node. It then adds one set of key/value rows chosen by node
 * type, a summary table of detail rows gated by Settings6, and, under a matching parent, a table
 * of action rows. The row builders read the icon fields, so rebuild must assign them before adding
 * rows. All texts, keys and layout constraints come from the static strings table.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import net.miginfocom.swing.MigLayout;

/**
 * Registers itself in the constructor with AppContext3 and with the SceneViewPanel so that item
 * events reach onEvent.
 */
public class InfoPanel extends JPanel implements ItemEventListener {

	/**
	 * Assigned from entry 147 of the string table when the class is initialized.
	 */
	private static final String tag;

	/**
	 * Loaded in the constructor. addIconRow compares icons by identity against greenIcon,
	 * yellowIcon and redIcon to pick a cell background, so these exact instances must be the ones
	 * passed in.
	 */
	private ImageIcon neutralIcon = null, greenIcon = null;
	private ImageIcon yellowIcon = null, redIcon = null;
	private ImageIcon activeIcon = null, inactiveIcon = null;

	/**
	 * Nothing in this class assigns it, so it stays null. Status values other than 0 and 1 map to
	 * it, and the cell builders then leave the icon off.
	 */
	private ImageIcon unknownIcon = null;

	/**
	 * Holds every row and table cell. rebuild empties it and refills it, and the outer panel only
	 * wraps it.
	 */
	private JPanel contentPanel = new JPanel();

	/**
	 * The node being shown. null means rebuild only clears and lays out the inner panel.
	 */
	private RowNode node = null;

	/**
	 * Used only for its style sheet in addStyleRules.
	 */
	private HTMLEditorKit htmlKit = new HTMLEditorKit();

	/**
	 * Supplies the scope for rebuild. When it is null, rebuild returns before touching the panel,
	 * so nothing is ever shown.
	 */
	private SceneViewPanel application = null;

	
	/**
	 * Set by each rebuild from the scope (2 gives one text, any other value another) and shown by
	 * addDetailRows.
	 */
	private String headerText;
	/**
	 * Field initializers run in textual order before the constructor body, while redIcon and
	 * neutralIcon are still null. So these five fields start null and keep that value until
	 * rebuild assigns them.
	 */
	private ImageIcon topIcon = this.redIcon;
	private ImageIcon stateIcon = this.redIcon;
	private ImageIcon lockIcon = neutralIcon;
	private ImageIcon visibleIcon = neutralIcon;
	private ImageIcon checkIcon = neutralIcon;

	/**
	 * Order matters: the listeners are registered, the icons loaded, the layout built, and only
	 * then does the first rebuild run, with node still null.
	 */
	public InfoPanel(String name, MainFrame4 scenePanel,
			SceneViewPanel middleSection) {
		application = middleSection;

		AppContext3.getInstance().addListener(this);
		if (application != null)
			application.setListener(this);

		/*
		 * Load the icons used in the table
		 */
		try {
			// The icons load in sequence inside one try. If a load throws, that icon and every one
			// after it stay null, the message is logged, and construction goes on.
			String basePath = strings[75];

			this.activeIcon = IconLoader.load(basePath, strings[78], 16);
			this.neutralIcon = IconLoader.load(basePath, strings[146], 16);
			this.greenIcon = IconLoader.load(basePath, strings[48], 16);
			this.yellowIcon = IconLoader.load(basePath, strings[50], 16);
			this.redIcon = IconLoader.load(basePath, strings[138], 16);
			this.inactiveIcon = IconLoader.load(basePath, strings[92], 16);

		} catch (Exception e) {
			Log.logger.error(strings[97]+e.getMessage());
		}

		// The outer layout only places contentPanel. All row constraints apply to contentPanel's
		// own MigLayout, which rebuild sets.
		this.setLayout(new MigLayout(strings[13]));

		this.add(contentPanel, strings[17]);

		// With node null and application set, the first rebuild only clears contentPanel and gives
		// it its layout.
		this.node = null;

		this.addComponentListener(new ResizeListener3(this));
		try {
			// Any exception from the first rebuild is logged here, so construction always
			// finishes.
			rebuild();
		} catch (Exception e) {
			Log.logger.error(Log.stackTraceOf(e));
		}
	}

	/**
	 * Rebuilds at once on the calling thread, unlike setNode, which defers the rebuild.
	 */
	public void refresh() {
		rebuild();
	}

	/** Lays the rows out again to the panel's present size (ResizeListener3). */
	public void refreshLayout() {
		// Unlike refresh, keeps the existing cells and only reruns layout and painting.
		contentPanel.revalidate();
		contentPanel.repaint();
	}

	/**
	 * The field is set now, but the rows are rebuilt later on the Swing event thread. Several
	 * calls in a row queue several rebuilds, and each reads node when it runs, so all of them show
	 * the last node set. Passing null leaves an empty table.
	 */
	public void setNode(RowNode treeNode) {
		this.node = treeNode;

		SwingUtilities.invokeLater( () -> {rebuild();});
	}

	/**
	 * Row set 0. The whole body is inside one try, so on an exception the rows already added stay
	 * and the remaining ones are skipped, with the stack trace logged.
	 */
	private void addDefaultRows() {
		try {
			// Name and type rows are always added. The two property rows appear only when the node
			// has those properties.
			addRow(strings[161], this.node.getName());
			addRow(strings[119], this.node.getTypeName());

			// Add extended properties
			if (this.node.getProperty(strings[142]) != null)
				addRow(Message2.format(strings[6], new Object[0]), this.node.getProperty(strings[142]).toString());

			// Span 2 plus a wrap makes this value cell end the row.
			if (this.node.getProperty(strings[150]) != null) {
				addRow(Message2.format(strings[168], new Object[0]), this.node.getProperty(strings[150]).toString(),
						2, true);
			}

			// The four icon rows show the fields rebuild set just before the call. The last one
			// wraps the row.
			addIconRow(Message2.format(strings[99], new Object[0]), topIcon);
			addIconRow(Message2.format(strings[122], new Object[0]), stateIcon);
			addIconRow(Message2.format(strings[49], new Object[0]), lockIcon);
			addIconRow(Message2.format(strings[115], new Object[0]), visibleIcon, 2, true);

		} catch (Exception e) {
			Log.logger.error(Log.stackTraceOf(e));
		}
	}

	/**
	 * Row set 1. It has no try, so an exception here propagates out of rebuild.
	 */
	private void addSimpleRows() {
		addRow(strings[161], this.node.getName());
		addRow(strings[119], this.node.getTypeName());

		// Add extended properties
		if (this.node.getProperty(strings[142]) != null)
			addRow(Message2.format(strings[6], new Object[0]), this.node.getProperty(strings[142]).toString());

		if (this.node.getProperty(strings[150]) != null) {
			addRow(Message2.format(strings[168], new Object[0]), this.node.getProperty(strings[150]).toString(),
					2, true);
		}

		// Only the top and visibility icons are shown. The visibility row ends the line.
		addIconRow(Message2.format(strings[99], new Object[0]), topIcon);
		addIconRow(Message2.format(strings[115], new Object[0]), visibleIcon, true);

	}

	/**
	 * Row set 3. Like addStandardRows it ends with the check icon row, with different property
	 * keys and captions. Exceptions propagate to rebuild.
	 */
	private void addExtendedRows() {
		addRow(strings[161], this.node.getName());
		addRow(strings[119], this.node.getTypeName());

		// Add extended properties
		if (this.node.getProperty(strings[139]) != null)
			addRow(Message2.format(strings[104], new Object[0]), this.node.getProperty(strings[142]).toString());

		if (this.node.getProperty(strings[100]) != null) {
			addRow(Message2.format(strings[42], new Object[0]), this.node.getProperty(strings[150]).toString(), 2,
					true);
		}

		// Each of these icon rows wraps except the first.
		addIconRow(Message2.format(strings[99], new Object[0]), topIcon);
		addIconRow(Message2.format(strings[115], new Object[0]), visibleIcon, true);
		addIconRow(Message2.format(strings[171], new Object[0]), checkIcon, true);
	}
	/**
	 * Row set 4. Same shape as addExtendedRows, with the property keys used by addSimpleRows.
	 */
	private void addStandardRows() {
		addRow(strings[161], this.node.getName());
		addRow(strings[119], this.node.getTypeName());

		// Add extended properties
		if (this.node.getProperty(strings[142]) != null)
			addRow(Message2.format(strings[6], new Object[0]), this.node.getProperty(strings[142]).toString());

		if (this.node.getProperty(strings[150]) != null) {
			addRow(Message2.format(strings[168], new Object[0]), this.node.getProperty(strings[150]).toString(), 2,
					true);
		}

		addIconRow(Message2.format(strings[99], new Object[0]), topIcon);
		addIconRow(Message2.format(strings[115], new Object[0]), visibleIcon, true);
		addIconRow(Message2.format(strings[4], new Object[0]), checkIcon, true);
	}

	/**
	 * Row set 2. Property values are cast to String, so a non-String value throws
	 * ClassCastException out of rebuild.
	 */
	private void addDetailRows() {
		addRow(strings[1], this.node.getName());
		addRow(strings[12], this.node.getTypeName());

		// Add extended properties
		if (this.node.getProperty(strings[144]) != null)
			addRow(Message2.format(strings[155], new Object[0]), (String) this.node.getProperty(strings[30]));

		if (this.node.getProperty(strings[20]) != null) {
			addRow(Message2.format(strings[39], new Object[0]), (String) this.node.getProperty(strings[58]));
		}

		if (this.node.getProperty(strings[73]) != null) {
			addRow(Message2.format(strings[114], new Object[0]), (String) this.node.getProperty(strings[125]), true);
		}
		
		// headerText was set by rebuild from the scope before the node check, so it matches the
		// current scope.
		addRow(Message2.format(strings[169], new Object[0]), headerText);
		addIconRow(Message2.format(strings[56], new Object[0]), topIcon);
		// The state icon row spans 2 without wrapping. The visibility row after it spans 2 and
		// wraps.
		addIconRow(Message2.format(strings[102], new Object[0]), stateIcon, 2);
		addIconRow(Message2.format(strings[47], new Object[0]), visibleIcon, 2, true);

	}

	/**
	 * Row set 5. Same rows as addSimpleRows, but inside a try that logs any exception and keeps
	 * the rows added so far.
	 */
	private void addSafeRows() {
		try {
			addRow(strings[161], node.getName());
			addRow(strings[119], node.getTypeName());

			// Add extended properties
			if (node.getProperty(strings[142]) != null)
				addRow(Message2.format(strings[6], new Object[0]), node.getProperty(strings[142]).toString());

			if (node.getProperty(strings[150]) != null) {
				addRow(Message2.format(strings[168], new Object[0]), node.getProperty(strings[150]).toString(), 2, true);
			}

			addIconRow(Message2.format(strings[99], new Object[0]), topIcon);
			addIconRow(Message2.format(strings[115], new Object[0]), visibleIcon, 2, true);

		} catch (Exception e) {
			Log.logger.error(Log.stackTraceOf(e));
		}
	}

	/**
	 * Adds one key/value pair as two cells on contentPanel. Every overload ends here, and any
	 * exception is logged and swallowed.
	 */
	private void addRow(String key, String value, int span, boolean linebreak) {

		try {
			JLabel cell0 = new JLabel("");
			JLabel cell1 = new JLabel("");

			String tempLine = "";

			// A null value shows as an empty cell instead of the text "null".
			if (value == null)
				value = "";

			cell0.setText(key);
			cell0.setOpaque(true);
			cell0.setBackground(new Color(240, 240, 240));
			// The key cell has no right border and the value cell no left border, so the pair
			// reads as one boxed row.
			cell0.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, Color.gray));
			cell0.setHorizontalAlignment(SwingConstants.RIGHT);
			makeBold(cell0);
			contentPanel.add(cell0, strings[14]);

			// The leading space separates the value text from the shared border.
			cell1.setText(" " + value);
			cell1.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, Color.gray));
			cell1.setOpaque(true);
			cell1.setBackground(new Color(240, 240, 240));

			// The wrap part comes before the span part. Example: linebreak true with span 2 gives
			// strings[111] + strings[109] + strings[44] + "2". A span of 0 or below adds no span
			// part.
			if (linebreak)
				tempLine += strings[109];

			if (span > 0) {
				tempLine = tempLine + strings[44] + span;
			}

			contentPanel.add(cell1, strings[111] + tempLine);
		} catch (Exception e) {
			Log.logger.error(Log.stackTraceOf(e));
		}
	}

	/**
	 * Plain row: no span and no wrap.
	 */
	private void addRow(String key, String value) {
		try {
			addRow(key, value, 0, false);
		} catch (Exception e) {
			Log.logger.error(Log.stackTraceOf(e));
		}
	}

	/**
	 * Row with an optional wrap and no span.
	 */
	private void addRow(String key, String value, boolean linebreak) {
		
		addRow(key, value, 0, linebreak);
	}

	/**
	 * Adds a caption cell and an icon cell that share one background. The background is light grey
	 * by default, pink for redIcon, light green for greenIcon and pale yellow for yellowIcon, all
	 * matched by identity. Example: passing greenIcon gives both cells (230, 255, 230).
	 */
	private void addIconRow(String key, ImageIcon value, int span, boolean linebreak) {
		JLabel cell0 = new JLabel();
		JLabel cell1 = new JLabel();

		String tempLine = "";

		cell0.setText(key);
		cell0.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, Color.gray));
		cell0.setHorizontalAlignment(SwingConstants.RIGHT);
		cell0.setOpaque(true);
		Color color = new Color(240, 240, 240);
		makeBold(cell0);
		contentPanel.add(cell0, strings[24]);

		// A null icon, such as unknownIcon or an icon that failed to load, leaves the cell blank.
		cell1.setIcon(value);
		cell1.setOpaque(true);

		if (value == redIcon)
			color = new Color(255, 220, 220);
		if (value == greenIcon)
			color = new Color(230, 255, 230);
		if (value == yellowIcon)
			color = new Color(255, 255, 230);

		cell0.setBackground(color);
		cell1.setBackground(color);
		cell1.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, Color.gray));

		// Here the span part precedes the wrap part, the reverse of addRow. Example: span 2 and
		// linebreak true gives strings[67] + strings[51] + "2" + strings[151].
		if (span > 0) {
			tempLine += strings[51] + span;
		}

		if (linebreak)
			tempLine += strings[151];

		contentPanel.add(cell1, strings[67] + tempLine);
	}

	/**
	 * Plain icon row: no span and no wrap.
	 */
	private void addIconRow(String key, ImageIcon value) {
		
		addIconRow(key, value, 0, false);
	}

	/**
	 * Icon row with an optional wrap and no span.
	 */
	private void addIconRow(String key, ImageIcon value, boolean linebreak) {

		addIconRow(key, value, 0, linebreak);
	}

	/**
	 * Icon row with a span and no wrap.
	 */
	private void addIconRow(String key, ImageIcon value, int span) {
		
		addIconRow(key, value, span, false);
	}

	/**
	 * Adds each CSS rule to the style sheet of htmlKit, in array order. By default HTMLEditorKit
	 * returns a style sheet shared by all its instances, so rules added here also affect other
	 * HTML views using the default. With no tag the first element is read unconditionally, so an
	 * empty array then throws ArrayIndexOutOfBoundsException. With a tag, an empty array adds
	 * nothing.
	 */
	public void addStyleRules(String[] rules) {
		
		String tempVar = E57File.getTag();
		StyleSheet styleSheet = htmlKit.getStyleSheet();

		int index = 0;

		// without a tag the first rule is added before the bounds check
		if (tempVar == null) {
			styleSheet.addRule(rules[index]);
			index++;
		}

		// Each rule from index onward is added once, so no rule is added twice in either branch.
		while (index < rules.length) {
			styleSheet.addRule(rules[index]);
			index++;
		}
	}

	/**
	 * Adds a five-column header row to contentPanel, then one detail row per enabled Settings6
	 * entry, in this fixed order. The returned panel is ignored by rebuild, which relies on the
	 * cells added to contentPanel.
	 */
	private JPanel buildSummaryPanel(int scope, int refCounter) {

		JLabel cell0 = new JLabel();
		JLabel cell1 = new JLabel();
		JLabel cell2 = new JLabel();
		JLabel cell3 = new JLabel();
		JLabel cell4 = new JLabel();

		Font oldFont = cell0.getFont();

		styleLabel(cell0, oldFont, strings[34]);
		styleLabel(cell1, oldFont, strings[95]);
		styleLabel(cell2, oldFont, strings[62]);
		styleLabel(cell3, oldFont, strings[41]);
		styleLabel(cell4, oldFont, strings[140]);

		// The first and last headers take their own constraints. The last one presumably ends the
		// header row, as strings[3] ends each data row.
		contentPanel.add(cell0, strings[87]);
		contentPanel.add(cell1, strings[129]);
		contentPanel.add(cell2, strings[129]);
		contentPanel.add(cell3, strings[129]);
		contentPanel.add(cell4, strings[157]);

		// Without a node only the header row is shown.
		if (node == null)
			return contentPanel;
		String nodeType = node.getNodeType();

		// addDetailPanel returns the panel it was given, so each reassignment leaves contentPanel
		// as the same instance. A row appears only when Settings6.isEnabled accepts the key for
		// this node.
		if (Settings6.isEnabled(strings[22], node))
			contentPanel = addDetailPanel(strings[88], scope, refCounter, contentPanel);

		if (Settings6.isEnabled(strings[107], node))
			contentPanel = addDetailPanel(strings[9], scope, refCounter, contentPanel);

		if (Settings6.isEnabled(strings[85], node))
			contentPanel = addDetailPanel(strings[79], scope, refCounter, contentPanel);

		if (Settings6.isEnabled(strings[36], node))
			contentPanel = addDetailPanel(strings[123], scope, refCounter, contentPanel);

		if (Settings6.isEnabled(strings[54], node))
			contentPanel = addDetailPanel(strings[166], scope, refCounter, contentPanel);

		if (Settings6.isEnabled(strings[90], node))
			contentPanel = addDetailPanel(strings[120], scope, refCounter, contentPanel);

		if (Settings6.isEnabled(strings[52], node))
			contentPanel = addDetailPanel(strings[135], scope, refCounter, contentPanel);

		if (Settings6.isEnabled(strings[101], node))
			contentPanel = addDetailPanel(strings[10], scope, refCounter, contentPanel);

		if (Settings6.isEnabled(strings[64], node))
			contentPanel = addDetailPanel(strings[68], scope, refCounter, contentPanel);

		if (Settings6.isEnabled(strings[121], node))
			contentPanel = addDetailPanel(strings[164], scope, refCounter, contentPanel);

		if (Settings6.isEnabled(strings[141], node))
			contentPanel = addDetailPanel(strings[108], scope, refCounter, contentPanel);

		if (Settings6.isEnabled(strings[163], node))
			contentPanel = addDetailPanel(strings[82], scope, refCounter, contentPanel);

		if (Settings6.isEnabled(strings[65], node))
			contentPanel = addDetailPanel(strings[110], scope, refCounter, contentPanel);

		if (Settings6.isEnabled(strings[167], node))
			contentPanel = addDetailPanel(strings[70], scope, refCounter, contentPanel);

		if (Settings6.isEnabled(strings[130], node))
			contentPanel = addDetailPanel(strings[59], scope, refCounter, contentPanel);

		if (Settings6.isEnabled(strings[124], node))
			contentPanel = addDetailPanel(strings[2], scope, refCounter, contentPanel);

		if (Settings6.isEnabled(strings[93], node))
			contentPanel = addDetailPanel(strings[84], scope, refCounter, contentPanel);

		// For these two node types, compared ignoring case, both rows are added whatever the
		// settings say.
		if (nodeType.equalsIgnoreCase(strings[96]) || nodeType.equalsIgnoreCase(strings[149]))
		{
			contentPanel = addDetailPanel(strings[158], scope, refCounter, contentPanel);

			contentPanel = addDetailPanel(strings[37], scope, refCounter, contentPanel);
		}

		if (Settings6.isEnabled(strings[94], node))
			contentPanel = addDetailPanel(strings[112], scope, refCounter, contentPanel);


		if (Settings6.isEnabled(strings[33], node))
			contentPanel = addDetailPanel(strings[152], scope, refCounter, contentPanel);

		if (Settings6.isEnabled(strings[66], node))
			contentPanel = addDetailPanel(strings[0], scope, refCounter, contentPanel);

		if (Settings6.isEnabled(strings[165], node))
			contentPanel = addDetailPanel(strings[128], scope, refCounter, contentPanel);

		return contentPanel;
	}

	/**
	 * Used for table headers. XOR toggles bold instead of forcing it. Example: a plain font has
	 * style 0, and 0 ^ BOLD gives bold; a font that is already bold has style 1, and 1 ^ BOLD
	 * gives 0, which is plain.
	 */
	private void styleLabel(JLabel cell0, Font oldFont, String text) {

		cell0.setText(Message2.format(text, new Object[0]));
		cell0.setHorizontalAlignment(JLabel.CENTER);
		cell0.setBorder(BorderFactory.createLineBorder(Color.gray));
		cell0.setOpaque(true);
		cell0.setBackground(Color.white);
		cell0.setFont(oldFont.deriveFont(oldFont.getStyle() ^ Font.BOLD));
	}

	/**
	 * Header cells always go onto contentPanel, while the action rows go onto the given panel.
	 * rebuild passes contentPanel, so both land in the same table.
	 */
	private JPanel addActionRows(JPanel panel) {
		JLabel cell0 = new JLabel();
		JLabel cell1 = new JLabel();
		JLabel cell2 = new JLabel();
		JLabel cell3 = new JLabel();
		JLabel cell4 = new JLabel();

		Font oldFont = cell0.getFont();

		styleLabel(cell0, oldFont, strings[127]);
		styleLabel(cell1, oldFont,strings[19]);
		styleLabel(cell2, oldFont, strings[60]);
		styleLabel(cell3, oldFont, strings[45]);
		styleLabel(cell4, oldFont, strings[21]);

		contentPanel.add(cell0, strings[129]);
		contentPanel.add(cell1, strings[27]);
		contentPanel.add(cell3, strings[129]);
		contentPanel.add(cell4, strings[3]);

		// Without a node only the header row is added.
		if (node == null)
			return panel;

		node.getKind();

		// Up to six action rows, each gated by its own Settings6 key and added in this order.
		if (Settings6.isEnabled(strings[136], node))
			addActionRow(panel, strings[159]);

		if (Settings6.isEnabled(strings[98], node))
			addActionRow(panel, strings[38]);

		if (Settings6.isEnabled(strings[105], node))
			addActionRow(panel, strings[117]);

		if (Settings6.isEnabled(strings[103], node))
			addActionRow(panel, strings[40]);

		if (Settings6.isEnabled(strings[29], node))
			addActionRow(panel, strings[7]);

		if (Settings6.isEnabled(strings[31], node))
			addActionRow(panel, strings[106]);

		return panel;
	}

	/**
	 * Adds one action row with four cells: a bold caption, the configured parameter, a comment
	 * read from the node, and a status icon. Ids that match no branch return without adding
	 * anything.
	 */
	private JPanel addActionRow(JPanel panel, String id) {
		if (node == null)
			return panel;

		String parameter = "";
		String comment = "";
		String caption = "";

		ImageIcon icon = null;
		// These starting values are passed into buildBaseName, so the base name is always built
		// from type 1 and -1.
		int type = 1;
		int envId = -1;

		// Computed once and prepended to whichever label setting the branch reads.
		String commentPrefix = Message2.format(strings[143], new Object[0]);

		// Every branch has the same shape: caption, a Settings6 label, a comment from the node,
		// and an int status. They differ in which label getter is used and in the last flag of
		// buildName.
		if (id.equals(strings[40])) {
			caption = strings[32];
			
			parameter = Settings6.getLabelB();
			// The check is null-safe, because "".equals(null) is false before the null test runs.
			// Example: null or "" gives "", while "abc" gives commentPrefix + "abc".
			if ("".equals(parameter) || (parameter == null)) {
				parameter = "";
			} else {
				parameter = commentPrefix + parameter + "";
			}

			// The status read next uses a separate base name, built from the same id.
			comment = node.getStringValue(ParsedName.buildName(id, -1, -1, false, false, false, false, true));

			envId = node.getIntValue(ParsedName.buildBaseName(id, type, envId));
			
		} else if (id.equals(strings[159])) {
			caption = strings[76];
			
			parameter = Settings6.getLabelC();
			if ("".equals(parameter) || (parameter == null)) {
				parameter = "";
			} else {
				parameter = commentPrefix + parameter + "";
			}

			comment = node.getStringValue(ParsedName.buildName(id, -1, -1, false, false, false, false, true));

			envId = node.getIntValue(ParsedName.buildBaseName(id, type, envId));
			
		} else if (id.equals(strings[7])) {
			caption = strings[113];

			parameter = Settings6.getLabelD();
			if ("".equals(parameter) || (parameter == null)) {
				parameter = "";
			} else {
				parameter = commentPrefix + parameter + "";
			}

			// This branch alone passes false as the last buildName flag.
			comment = node.getStringValue(ParsedName.buildName(id, -1, -1, false, false, false, false, false));

			envId = node.getIntValue(ParsedName.buildBaseName(id, type, envId));

		} else if (id.equals(strings[38])) {
			caption = strings[137];
			parameter = Settings6.getLabelB();
			if ("".equals(parameter) || (parameter == null)) {
				parameter = "";
			} else {
				parameter = commentPrefix + parameter + "";
			}

			comment = node.getStringValue(ParsedName.buildName(id, -1, -1, false, false, false, false, true));

			envId = node.getIntValue(ParsedName.buildBaseName(id, type, envId));
			
		} else if (id.equals(strings[106])) {
			caption = strings[153];

			parameter = Settings6.getLabelE();
			if ("".equals(parameter) || (parameter == null)) {
				parameter = "";
			} else {
				parameter = commentPrefix + parameter + "";
			}

			comment = node.getStringValue(ParsedName.buildName(id, -1, -1, false, false, false, false, true));

			envId = node.getIntValue(ParsedName.buildBaseName(id, type, envId));

		} else if (id.equals(strings[117])) {
			caption = strings[77];
			
			parameter = Settings6.getLabelB();
			if ("".equals(parameter) || (parameter == null)) {
				parameter = "";
			} else {
				parameter = commentPrefix + parameter + "";
			}

			comment = node.getStringValue(ParsedName.buildName(id, -1, -1, false, false, false, false, true));

			envId = node.getIntValue(ParsedName.buildBaseName(id, type, envId));
			
		} else {
			// An id that matches none of the six branches adds no cells.
			return panel;
		}

		// A status of 1 gives greenIcon and 0 gives redIcon. Any other value gives unknownIcon, so
		// the last cell stays empty. Example: envId 5 leaves the status cell blank.
		icon = (envId == 1 ? greenIcon : (envId == 0 ? redIcon : unknownIcon));

		// The cells take the constraints strings[129], [28], [129] and [3] in that order.
		// strings[3] also ends the rows built by addDetailPanel.
		JLabel cell0 = createCell(caption, true);
		panel.add(cell0, strings[129]);

		cell0 = createCell(parameter, false);
		panel.add(cell0, strings[28]);

		cell0 = createCell(comment, false);
		panel.add(cell0, strings[129]);

		cell0 = createCell("", false);

		if (icon != unknownIcon)
			cell0.setIcon(icon);
		panel.add(cell0, strings[3]);
		return panel;
	}

	/**
	 * Adds one five-cell detail row: caption, value1, value2, value3 and a status icon. Branches
	 * of the first kind read value1 and value2 from the node and append a suffix to value1. The
	 * other kind formats value1 through Settings6, fixes value2 to a single space, and reads
	 * value3 from the node. An id matching no branch still adds a row, with empty texts and no
	 * icon, because value4 stays -1.
	 */
	public JPanel addDetailPanel(String id, int scope, int refCounter,
			JPanel panel) {
		String value1 = null;
		String value2 = null;
		String value3 = null;
		int value4 = -1;

		String caption = null;

		ImageIcon icon;

		// Prefix placed before every non-empty Settings6 value in the branches below.
		String parameter = Message2.format(strings[53], new Object[0]);

		// The first buildName flag set to true reads value1 and set to false reads value2, under
		// the same id, scope and refCounter. value3 is read under a different id.
		if (id.equals(strings[118])) {
			caption = strings[86];
			value1 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, true, false, false, false, true));

			String suffix = Settings6.getBoostDegrees();
			// String concatenation turns a null node value into the text "null", so value1 is
			// never null in this branch.
			value1 = value1 + strings[148] + suffix + "";

			value2 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, false, false, false, false, true));
			value3 = node.getStringValue(ParsedName.buildName(strings[25], scope, refCounter, false, false, false, false, true));

			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[91])) {
			caption = strings[5];
			value1 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, true, false, false, false, true));

			String suffix = Settings6.getBoostDegrees();
			value1 = value1 + strings[148] + suffix + "";

			value2 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, false, false, false, false, true));
			value3 = node.getStringValue(ParsedName.buildName(strings[71], scope, refCounter, false, false, false, false, true));

			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[84])) {
			// Settings-based branch. An empty or null formatted value gives an empty cell,
			// otherwise parameter is prefixed. Example: "x" becomes parameter + "x".
			caption = Message2.format(strings[83], new Object[0]);
			
			value1 = Settings6.getLabelF();

			if ("".equals(value1) || (value1 == null)) {
				value1 = "";
			} else {
				value1 = parameter + value1 + "";
			}

			value2 = " ";

			// This branch and the next one pass false as the last buildName flag. The others pass
			// true.
			value3 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, false, false, false, false, false));

			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[2])) {
			caption = Message2.format(strings[11], new Object[0]);
			
			value1 = Settings6.formatAngle(node.getNodeType());

			if ("".equals(value1) || (value1 == null)) {
				value1 = "";
			} else {
				value1 = parameter + value1 + "";
			}

			value2 = " ";

			value3 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, false, false, false, false, false));

			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[108])) {
			caption = strings[108];

			value1 = Settings6.formatNamedRange(node.getNodeType());

			if ("".equals(value1) || (value1 == null)) {
				value1 = "";
			} else {
				value1 = parameter + value1 + "";
			}

			value2 = " ";

			value3 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, false, false, false, false, true));
			
			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[10])) {
			caption = strings[10];

			value1 = Settings6.formatRange(strings[123], node.getNodeType());

			if ("".equals(value1) || (value1 == null)) {
				value1 = "";
			} else {
				value1 = parameter + value1 + "";
			}

			value2 = " ";

			value3 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, false, false, false, false, true));

			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[68])) {
			caption = strings[68];

			value1 = Settings6.formatRange(strings[166], node.getNodeType());

			if ("".equals(value1) || (value1 == null)) {
				value1 = "";
			} else {
				value1 = parameter + value1 + "";
			}

			value2 = " ";

			value3 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, false, false, false, false, true));

			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[59])) {
			caption = strings[59];
			
			value1 = Settings6.formatNamedRange(node.getNodeType());

			if ("".equals(value1) || (value1 == null)) {
				value1 = "";
			} else {
				value1 = parameter + value1 + "";
			}

			value2 = " ";

			value3 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, false, false, false, false, true));
			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[82])) {
			caption = strings[82];

			value1 = Settings6.formatRange(strings[123], node.getNodeType());

			if ("".equals(value1) || (value1 == null)) {
				value1 = "";
			} else {
				value1 = parameter + value1 + "";
			}

			value2 = " ";

			value3 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, false, false, false, false, true));
			
			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[110])) {
			caption = strings[110];

			value1 = Settings6.formatRange(strings[166], node.getNodeType());

			if ("".equals(value1) || (value1 == null)) {
				value1 = "";
			} else {
				value1 = parameter + value1 + "";
			}

			value2 = " ";

			value3 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, false, false, false, false, true));

			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[164])) {
			caption = Message2.format(strings[81], new Object[0]);
			
			value1 = Settings6.formatRange(strings[120], node.getNodeType());

			if ("".equals(value1) || (value1 == null)) {
				value1 = "";
			} else {
				value1 = parameter + value1 + "";
			}

			value2 = " ";

			value3 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, false, false, false, false, true));

			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[70])) {
			caption = strings[70];
			
			value1 = Settings6.formatRange(strings[120], node.getNodeType());

			if ("".equals(value1) || (value1 == null)) {
				value1 = "";
			} else {
				value1 = parameter + value1 + "";
			}

			value2 = " ";

			value3 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, false, false, false, false, true));

			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[112])) {
			caption = strings[63];

			value1 = Settings6.formatSymmetric(node.getDuration());

			if ("".equals(value1) || (value1 == null)) {
				value1 = "";
			} else {
				value1 = parameter + value1 + "";
			}

			value2 = " ";

			value3 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, false, false, false, false, true));

			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[152])) {
			caption = Message2.format(strings[16], new Object[0]);
			
			value1 = Settings6.formatNodeValue(node);

			if ("".equals(value1) || (value1 == null)) {
				value1 = "";
			} else {
				value1 = parameter + value1 + "";
			}

			value2 = " ";

			value3 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, false, false, false, false, true));

			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[0])) {
			caption = Message2.format(strings[46], new Object[0]);

			value1 = Settings6.formatNodeValue(node);

			if ("".equals(value1) || (value1 == null)) {
				value1 = "";
			} else {
				value1 = parameter + value1 + "";
			}

			value2 = " ";
			
			value3 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, false, false, false, false, true));

			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[128])) {
			caption = Message2.format(strings[15], new Object[0]);

			value1 = Settings6.formatNodeValue(node);

			if ("".equals(value1) || (value1 == null)) {
				value1 = "";
			} else {
				value1 = parameter + value1 + "";
			}

			value2 = " ";

			value3 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, false, false, false, false, true));

			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[135])) {
			// Captionless branches read value3 under a second id from the table, while the status
			// still uses this id.
			caption = "";
			
			value1 = Settings6.formatNamedRange(node.getNodeType());

			if ("".equals(value1) || (value1 == null)) {
				value1 = "";
			} else {
				value1 = parameter + value1 + "";
			}

			value2 = " ";
			value3 = node.getStringValue(ParsedName.buildName(strings[61], scope, refCounter, false, false, false, false, true));

			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[123])) {
			caption = "";
			
			value1 = Settings6.formatRange(id, node.getNodeType());

			if ("".equals(value1) || (value1 == null)) {
				value1 = "";
			} else {
				value1 = parameter + value1 + "";
			}

			value2 = " ";
			value3 = node.getStringValue(ParsedName.buildName(strings[26], scope, refCounter, false, false, false, false, true));

			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[166])) {
			caption = "";
			
			value1 = Settings6.formatRange(id, node.getNodeType());

			if ("".equals(value1) || (value1 == null)) {
				value1 = "";
			} else {
				value1 = parameter + value1 + "";
			}

			value2 = " ";
			value3 = node.getStringValue(ParsedName.buildName(strings[134], scope, refCounter, false, false, false, false, true));

			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[88])) {
			caption = "";
			
			value1 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, true, false, false, false, true));
			
			String nodeName = node.getDisplayName(id);
			
			value1 = value1 + strings[154] + nodeName + "";

			value2 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, false, false, false, false, true));
			value3 = node.getStringValue(ParsedName.buildName(strings[126], scope, refCounter, false, false, false, false, true));

			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[9])) {
			caption = "";
			
			value1 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, true, false, false, false, true));
			
			String nodeName = node.getDisplayName(id);
			
			value1 = value1 + strings[148] + nodeName + "";

			value2 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, false, false, false, false, true));
			value3 = node.getStringValue(ParsedName.buildName(strings[8], scope, refCounter, false, false, false, false, true));

			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[79])) {
			caption = "";
			
			value1 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, true, false, false, false, true));

			String nodeName = node.getDisplayName(id);
			
			value1 = value1 + strings[148] + nodeName + "";

			value2 = node.getStringValue(ParsedName.buildName(id, scope, refCounter, false, false, false, false, true));
			value3 = node.getStringValue(ParsedName.buildName(strings[80], scope, refCounter, false, false, false, false, true));

			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));

		} else if (id.equals(strings[120])) {
			caption = Message2.format(strings[18], new Object[0]);
			
			value1 = Settings6.formatRange(id, node.getNodeType());
			
			if ("".equals(value1) || (value1 == null)) {
				value1 = "";
			} else {
				value1 = parameter + value1 + "";
			}

			value2 = " ";

			value3 = node.getStringValue(ParsedName.buildName(strings[23], scope, refCounter, false, false, false, false, true));
			
			value4 = node.getIntValue(ParsedName.buildBaseName(id, scope, refCounter));
		}

		// A status of 1 gives greenIcon and 0 gives redIcon. Anything else, including the -1 left
		// by an unmatched id, gives no icon.
		icon = (value4 == 1 ? greenIcon : (value4 == 0 ? redIcon : unknownIcon));

		// The middle cells share one constraint. strings[3] on the status cell ends the row.
		JLabel cell0 = createCell(caption, true);
		panel.add(cell0, strings[129]);

		cell0 = createCell(value1, false);
		panel.add(cell0, strings[129]);

		cell0 = createCell(value2, false);
		panel.add(cell0, strings[129]);

		cell0 = createCell(value3, false);
		panel.add(cell0, strings[129]);

		cell0 = createCell("", false);

		if (icon != unknownIcon) {
			cell0.setIcon(icon);
		}
		panel.add(cell0, strings[3]);
		return panel;
	}

	/**
	 * Centered, white, light-grey bordered cell, made bold when header is true. A null caption
	 * shows as an empty label.
	 */
	private JLabel createCell(String caption, boolean header) {
		JLabel cell0 = new JLabel();

		cell0.setText(caption);
		cell0.setBorder(BorderFactory.createLineBorder(Color.lightGray));
		cell0.setHorizontalAlignment(JLabel.CENTER);

		if (header)
			makeBold(cell0);

		cell0.setOpaque(true);
		cell0.setBackground(Color.white);

		return cell0;
	}

	/**
	 * OR keeps bold set. Example: a font that is already bold stays bold, unlike the XOR in
	 * styleLabel.
	 */
	private void makeBold(JLabel label) {
		Font oldFont = label.getFont();
		label.setFont(oldFont.deriveFont(oldFont.getStyle() | Font.BOLD));
	}

	/**
	 * Rebuilds every row from the current node and scope. It must run after the icons are loaded,
	 * and it reads the tag once so that all branches below agree.
	 */
	final void rebuild() {
		String stringTag = E57File.getTag();
		
		// Without a SceneViewPanel the existing cells are left as they are.
		if (application == null)
			return;

		// The panel is cleared and repainted before the node check, so a null node leaves a
		// visibly empty table.
		contentPanel.removeAll();
		contentPanel.revalidate();
		contentPanel.repaint();

		// A fresh MigLayout is set on every rebuild, with layout, column and row constraints from
		// the table.
		contentPanel.setLayout(new MigLayout(strings[43], strings[35], strings[170]));

		int scope = application.getScope();
		headerText = ((scope == 2) ? strings[116] : strings[57]);

		if (node == null) {
			return;
		}

		String nodeType = node.getNodeType();
		// An unavailable node gets unknownIcon, which leaves the top icon cell blank.
		topIcon = node.isAvailable(scope) ? greenIcon : unknownIcon;
		int value = node.getState();

		// Trace: a state of 1 sets the active icon. A lock state of 1 gives a yellow lock icon,
		// with or without a tag, because 1 also fails the lock-state != 0 test. A lock state of 0
		// gives a red lock icon. Any other lock state leaves lockIcon as it was. A state of 0 sets
		// the inactive icon. Any other state keeps stateIcon from the previous rebuild.
		stateBlock: {
			if (value == 1) {
				stateIcon = this.activeIcon;
				if (node.getLockState() == 1) {
					lockIcon = yellowIcon;

					if (stringTag != null) {
						break stateBlock;
					}
				}

				if (node.getLockState() != 0) {
					break stateBlock;
				}

				lockIcon = redIcon;

				if (stringTag != null) {
					break stateBlock;
				}
			}
			if (value == 0) {
				stateIcon = this.inactiveIcon;
			}
		}

		// Visibility values other than 1 and 0 keep the previous visibleIcon, which is null before
		// the first match.
		switch (node.getVisibility(scope)) {
		case 1:
			visibleIcon = this.greenIcon;
			break;
		case 0:
			visibleIcon = this.redIcon;
			break;
		}

		// With a tag, a check state of 1 gives green. Without a tag, case 1 falls through into
		// case 0 and ends red. So without a tag, every check state gives a red icon.
		switch (node.getCheckState(strings[162])) {
		case 1:
			checkIcon = this.greenIcon;
			
			if (stringTag!=null) {
				break;
			}
			
		case 0:
			checkIcon = this.redIcon;
			break;
		default:
			checkIcon = this.redIcon;
		}

		// Maps the node type to one of the six row builders, or to -1 for any other type.
		int rowSet;
		if (nodeType.equals(strings[72]))
			rowSet = 0;
		else if (nodeType.equals(strings[132]))
			rowSet = 1;
		else if (nodeType.equals(strings[69]) || nodeType.equals(strings[156]))
			rowSet = 2;
		else if (nodeType.equals(strings[55]))
			rowSet = 3;
		else if (nodeType.equals(strings[131]))
			rowSet = 4;
		else if (nodeType.equals(strings[89]))
			rowSet = 5;
		else
			rowSet = -1;

		// without a tag each row set also adds all the ones after it
		switch (rowSet) {
		// Example: rowSet 3 without a tag runs addExtendedRows, addStandardRows and addSafeRows,
		// then the default row. With a tag only addExtendedRows runs. rowSet -1 adds just the
		// default row.
		case 0:
			addDefaultRows();
			
			if (stringTag!=null) {
				break;
			}
		case 1:
			addSimpleRows();
			
			if (stringTag!=null) {
				break;
			}
		case 2:
			addDetailRows();
			
			if (stringTag!=null) {
				break;
			}
		case 3:
			addExtendedRows();
			
			if (stringTag!=null) {
				break;
			}
		case 4:
			addStandardRows();
			
			if (stringTag!=null) {
				break;
			}
		case 5:
			addSafeRows();
			
			if (stringTag!=null) {
				break;
			}
		// Texts come from Message2.format on the table entry, placed in the value cell with an
		// empty key.
		default:
			addRow("", Message2.format(strings[160], new Object[0]));
		}

		// The summary table follows the rows above in the same panel. refCounter -1 is passed to
		// every detail lookup.
		buildSummaryPanel(scope, -1);
		
		RowNode parentNode = Settings6.getParent(node);

		// The parent row and the action table appear only when the parent is a QuadPanel whose
		// type name matches the table entry.
		if (parentNode instanceof QuadPanel) {
			if (strings[74].equals(parentNode.getTypeName())) {
				String parentStr = Message2.format(strings[145], new Object[0]);
				
				String nodeValue = node.getIdentifier();
				String parentValue = parentNode.getIdentifier();
				
				// The value is the node's identifier, a separator, then the parent's identifier.
				// The wrap ends the row before the action headers.
				addRow(parentStr,nodeValue+strings[133]+parentValue,true);
				
				addActionRows(contentPanel);
			}
		}
	}

	/**
	 * Events from the first group of cases fall through to the rebuild at the end. Structure and
	 * matrix events rebuild only while the holder is inactive. All other events are ignored.
	 */
	@Override
	public void onEvent(ContextHolder holder) {
		String tempTag = E57File.getTag();
		
		switch (holder.getHandler()) {

		case NAME_MODIFIED:

		case COMMENTS_MODIFIED:

		case ITEM_GROUP_MODIFIED:

		case HYPERLINK_MODIFIED:

		case SRC_LOCATOR_NAME_MODIFIED:

		// The six cases share one break, which leads to the single rebuild after the switch.
		case CREATE_MODE_TERMINATED:
			break;
			
		case STRUCTURE_MODIFIED:

		case MATRIX_MODIFIED:
			// Trace: inactive with no tag rebuilds here, breaks, then rebuilds again after the
			// switch. Inactive with a tag rebuilds once and returns. Active returns without any
			// rebuild.
			if (!holder.isActive()) {
				rebuild();
				
				if (tempTag==null) {
					break;
				}
			}
			return;
			
		default:
			return;
		}

		rebuild();
	}

	/**
	 * Filled once by the static initializer below and indexed everywhere above. A missing entry is
	 * null.
	 */
	private static final String[] strings;
	static {
		// Decodes the string table
		String[] decoded = new String[172];
		// count is the next free slot, so entries are numbered by their order across both blocks.
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0012';
		int position = -1;
		int key = 56;
		boolean lastBlock = false;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			position++;
			// Each part is cut from data at the current position, using the current length.
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by character index. Each character is XORed
				// with key ^ mask.
				switch (index % 7) {
				case 0:
					mask = 74;
					break;
				case 1:
					mask = 123;
					break;
				case 2:
					mask = 107;
					break;
				case 3:
					mask = 19;
					break;
				case 4:
					mask = 52;
					break;
				case 5:
					mask = 8;
					break;
				default:
					mask = 38;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Parts are interned and stored in order.
			decoded[count++] = new String(chars).intern();
			// The character after a part gives the length of the next part. When the block runs
			// out, the loop either stops (second block) or loads the second block below.
			position += partLength;
			if (position < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// the second block uses another key
			data = "";
			dataLength = data.length();
			partLength = '\u0010';
			position = -1;
			key = 7;
			lastBlock = true;
		}
		// The table is published before tag is read from it.
		strings = decoded;
		tag = strings[147];
	}

}
