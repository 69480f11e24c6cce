/*
 * Keeps a list of keyframe blocks (Trail), each tied to one Archive source, and lets the user edit
 * the block of one source in a single dialog that is reused across calls. showFor rebuilds the
 * dialog for a source and finds or creates its block. The table and context-menu actions change
 * the block's segments, and each table rebuild writes every block to a file. The add button builds
 * a track from the block, gives it to the dashboard and disables the dialog until onTrackAdded
 * reports that track back. Item and change callbacks adjust or drop blocks when a source's matrix
 * changes or the source is removed.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;
import geom.DoubleVector3;
import geom.Matrix42;
import geometry.Progress;
import geometry.Ray;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.Logger;

/**
 * Many methods read Trail.getFlags() into a local e. When it is null, loops are ordinary iterator
 * or index loops and the early returns are taken. When it is non-null, each loop reads its first
 * element without a bounds or hasNext check, and several early exits are skipped so that later
 * steps also run.
 */
public class ManagerDialog extends JDialog implements KeyMatcher,
		ActionHandler, Renderer, @NotNull TrackListener, ItemEventListener,
		Observer2 {

	/**
	 * Alias fixed slots of the string table and are filled at the end of the static initializer.
	 * comboName names the choice box.
	 */
	private static final String buttonName;
	private static final String applyName;
	private static final String comboName;
	private static final String fontName;

	/**
	 * Shared dialog created on the first getInstance call and reused by every showFor call.
	 */
	private static ManagerDialog instance = null;
	private static final long serialVersionUID = 1L;

	private static final String[] strings;

	static private final String[] columnNames;

	/**
	 * Tracks the shown state this class itself set; shouldPaint and updateVisibility read it
	 * rather than isShowing.
	 */
	private boolean visible = false;
	private DefaultTableModel tableModel;
	private JTable table;
	private JScrollPane tableScrollPane;
	/**
	 * Neither written nor read in the methods shown here.
	 */
	private final Map<Archive, ItemGroup3> loadedStates = new HashMap<Archive, ItemGroup3>();
	/**
	 * The source being edited. Only setCurrentState moves the highlight between sources, except
	 * removeBlockFor, which clears this field directly.
	 */
	private Archive currentState;
	/**
	 * Block of currentState. It is created by setupDialog if no stored block matches, and null
	 * after removeBlockFor hides the dialog.
	 */
	Trail currentBlock;
	/**
	 * Every known block in insertion order; saveToFile writes this whole list, not only the
	 * current block.
	 */
	private List<Trail> blocks = new ArrayList<Trail>();
	/**
	 * Mirrors the apply button's enabled state through setApplyEnabled; closeDialog asks for
	 * confirmation only while it is true.
	 */
	private boolean modified = false;
	/**
	 * Read by paint: when false the block overlay is not drawn.
	 */
	private boolean showAll = true;
	private JButton applyButton;
	private JButton addButton;
	private Object[][] tableData;
	/**
	 * Escape goes through closeDialog, so unapplied changes trigger the same confirmation as any
	 * other close.
	 */
	private transient ActionListener escapeAction = event -> {
		ManagerDialog.this.closeDialog();
	};
	/**
	 * Snapshot of the current block's segment list taken at each apply; closeDialog puts it back
	 * when unapplied edits are discarded.
	 */
	private List<AnimationKeyframe> savedItems;
	private JLabel statusLabel;
	private JPanel statusPanel;

	/**
	 * Index of the boolean column in buildTableData rows (label, block label, relative flag);
	 * edits there are copied into the keyframe.
	 */
	int checkColumn = 2;

	public ManagerDialog(Window owner) {
		// Constructed with application modality, but setModal(false) then makes the dialog
		// modeless so the main window stays usable.
		super(owner, ModalityType.APPLICATION_MODAL);
		setLocationRelativeTo(owner);
		setModal(false);
		// The window close button does nothing on its own; closing is routed through the listener
		// added next.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowCloseListener();
		registerEscapeKey();
		AppContext3.current().register(this);
		registerListeners();
	}

	public static ManagerDialog getInstance() {
		if (instance == null) {
			instance = new ManagerDialog(AppContext3.current().mainWindow());
		}
		return instance;
	}

	/**
	 * Warns and returns when no AppContext2 session exists. A dialog already on screen is closed
	 * first, together with a visible dashboard window. Then the content is rebuilt for state.
	 * Returns quietly only when state is non-null and flags are null; every other path reaches the
	 * error log.
	 */
	public static void showFor(@Nullable Archive state) {
		Flags4[] e = Trail.getFlags();
		if (AppContext2.getInstance() == null) {
			JFrame frame = AppContext3.current().mainWindow();
			JOptionPane.showMessageDialog(frame,
					Message2.format(strings[32]),
					Message2.format(strings[17]),
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		ManagerDialog dialog = getInstance();
		if (dialog.isShowing()) {
			PlaybackClock clock = AppContext2.getInstance()
					.getDashboard();
			if (clock.getWindow().isShowing()) {
				clock.refreshAll();
				clock.getWindow().dispose();
			}
			dialog.closeDialog();
		}
		if (state != null) {
			dialog.setupDialog(state);
			if (e == null) {
				return;
			}
		}
		Log.logger.error(strings[23]);
	}

	private void setCurrentState(Archive currentState) {
		if (this.currentState != null) {
			this.currentState.setHighlighted(false);
		}
		this.currentState = currentState;
		if (this.currentState != null) {
			this.currentState.setHighlighted(true);
		}
		// A Document3 is also selected in the scene and its display refreshed; other Archive types
		// only get the highlight.
		if (this.currentState instanceof Document3) {
			Document3 node = (Document3) this.currentState;
			node.setSelected(true, true);
			node.updateDisplay();
		}
	}

	/**
	 * Rebuilds the entire content pane on each call, so components and listeners from an earlier
	 * showing are replaced. currentState is set before the search, because the search compares
	 * against it.
	 */
	private void setupDialog(@NotNull Archive state) {
		setTitle(Message2.format(strings[40]));
		Flags4[] e = Trail.getFlags();

		JPanel contentPanel = new JPanel(new BorderLayout());
		LayoutConfig conf = new LayoutConfig(strings[19], strings[35],
				strings[39]);
		JPanel panel = new JPanel(conf.createLayout());
		statusPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));

		setCurrentState(state);
		currentBlock = null;
		// with flags set, the first element is taken without a check and
		// the search goes on to the last match
		Iterator<Trail> iterator = blocks.iterator();
		for (boolean first = e != null; first || iterator.hasNext(); first = false) {
			Trail block = iterator.next();
			Archive blockState = block.getSource();
			// Matches by equals. With null flags the first match wins. With flags set the last
			// match wins.
			if (currentState.equals(blockState)) {
				currentBlock = block;
				if (e == null) {
					break;
				}
			}
		}
		// A source with no stored block gets a new one with a single empty keyframe. The block
		// records the source's current attributes as its context, which later matrix-change
		// handling compares against.
		if (currentBlock == null) {
			currentBlock = new Trail();
			currentBlock.addSegment(new AnimationKeyframe());
			currentBlock.setSource(currentState);
			Settings3 attribs = currentState.getAttributes();
			currentBlock.setContext(attribs);
			blocks.add(currentBlock);
		}
		tableData = buildTableData(currentBlock);
		tableModel = createTableModel(tableData);
		table = new JTable(tableModel);
		// Only edits in the checkbox column reach the model; a toggle in row 2 sets segment 2's
		// relative flag and repaints the scene.
		tableModel.addTableModelListener(event -> {
			int row = event.getFirstRow();
			int column = event.getColumn();
			if (column == checkColumn) {
				Boolean value = (Boolean) tableModel.getValueAt(row, column);
				AnimationKeyframe item = currentBlock.segmentAt(row);
				if (item != null) {
					item.setRelative(value.booleanValue());
					AppContext3.current().refresh();
				}
			}
		});
		table.getSelectionModel().addListSelectionListener(event -> {
			AppContext3.current().refresh();
		});
		// Must come before the status panel is filled, because applyButton is added to it below.
		setupApplyButton();
		addTitleLabel(panel, strings[1]);
		List<Archive> roots = new ArrayList<Archive>();
		roots.add(state);
		addChoiceBox(panel, strings[42], roots);
		addAddButton(panel, strings[4]);
		// configureTable also fills the table, saves the blocks to file and takes the first item
		// snapshot, so unapplied changes are measured from this point.
		configureTable(table, panel, strings[48]);
		addNewButton(panel, strings[18]);
		addShowAllToggle(panel, strings[50]);
		setupStatusLabel();
		statusPanel.add(applyButton);
		TitledBorder titled = SwingHelper.titledBorder(strings[29],
				Color.GRAY, TitledBorder.CENTER, new Font(strings[51],
						Font.BOLD, 14));
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEmptyBorder(10, 10, 0, 10), titled));
		contentPanel.add(panel);
		contentPanel.add(statusPanel, strings[21]);
		setContentPane(contentPanel);
		pack();
		// The packed size becomes the floor, so the user cannot shrink the dialog below its
		// initial layout.
		setMinimumSize(getSize());
		// visible is false after any earlier close, so this normally shows the dialog.
		updateVisibility();
		AppContext3.current().refresh();
	}

	private void addShowAllToggle(JPanel panel, String constraints) {
		Message2 message = new Message2(strings[57]);
		// Text and icon are chosen once from showAll when the button is built; clicking only flips
		// showAll and repaints.
		String status = showAll ? strings[37] : strings[45];
		String iconPath = !showAll ? strings[7] : strings[34];
		List<String> tags = ButtonFactory.createButtonList(status, iconPath,
				iconPath, status);
		JToggleButton button = ButtonFactory.createToggle(Message2.EMPTY, tags,
				"", null, null, message, 32);
		button.setName(strings[55]);
		panel.add(button, constraints);
		button.addActionListener(event -> {
			showAll = !showAll;
			AppContext3.current().refresh();
		});
	}

	private void setupStatusLabel() {
		statusLabel = new JLabel();
		Font font = statusLabel.getFont();
		statusLabel.setFont(font.deriveFont(Font.BOLD | Font.ITALIC, 12f));
		// The first status shown reflects whether the block already had every keyframe set when
		// the dialog opened.
		updateStatus(allItemsEditable());
		statusPanel.add(statusLabel);
	}

	private DefaultTableModel createTableModel(Object[][] data) {
		return new CheckBoxTableModel(this, data, columnNames);
	}

	private void setupApplyButton() {
		applyButton = new JButton(Message2.format(strings[0]));
		applyButton.setName(strings[3]);
		applyButton.setEnabled(false);
		applyButton.addActionListener(event -> {
			applyAction();
		});
	}

	/**
	 * setDataVector rebuilds the table columns, so the column width has to be applied again after
	 * it. Every call also writes all blocks to disk.
	 */
	private void refreshTable() {
		tableModel.setDataVector(buildTableData(currentBlock), columnNames);
		configureTableSize(table, tableScrollPane);
		setColumnWidths();
		saveToFile();
	}

	private void setColumnWidths() {
		TableColumnModel columnModel = table.getColumnModel();
		TableColumn column = columnModel.getColumn(1);
		column.setPreferredWidth(100);
	}

	/**
	 * Builds one row per segment: a numbered label (1-based, so segment 0 shows suffix 1), the
	 * block's label for that index, and the segment's relative flag. With flags set, row 0 is
	 * filled even for an empty block.
	 */
	private static Object[][] buildTableData(@NotNull Trail block) {
		Flags4[] e = Trail.getFlags();
		int count = block.segmentCount();
		Object data[][] = new Object[count][3];
		for (int i = 0; e != null && i == 0 || i < count; i++) {
			AnimationKeyframe item = block.segmentAt(i);
			int j = 0;
			data[i][j++] = strings[20] + (i + 1);
			data[i][j++] = block.labelAt(i);
			data[i][j++] = item.isRelative();
		}
		return data;
	}

	/**
	 * Clears constraint-handle entries, resets the angle label and releases the manipulator, the
	 * same preamble as applyChanges. Then it snapshots the segments as the new restore point and
	 * writes the file. Add is enabled only if every keyframe is now set.
	 */
	private void applyAction() {
		ConstraintHandles handles = ConstraintHandles.getInstance();
		Settings3 entries = handles != null ? handles.getEntries() : null;
		if (entries != null) {
			entries.clear();
		}
		AngleLabel.getInstance().reset();
		AppContext3.current().dispatch(ActionType.RELEASE_MANIPULATOR, null);
		saveItems();
		setApplyEnabled(false);
		addButton.setEnabled(allItemsEditable());
	}

	/**
	 * True only when every segment is both flagged and locked; applyNewValue does both for the
	 * selected row. With null flags an empty block yields true.
	 */
	private boolean allItemsEditable() {
		Flags4[] e = Trail.getFlags();
		boolean result = true;
		Iterator<AnimationKeyframe> iterator = currentBlock.getSegments().iterator();
		for (boolean first = e != null; first || iterator.hasNext(); first = false) {
			AnimationKeyframe item = iterator.next();
			if (!(item.isFlagged() && item.isLocked())) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * entitled picks the green ready text and icon, otherwise the white pending ones. With flags
	 * set both branches run, so the pending look wins.
	 */
	private void updateStatus(boolean entitled) {
		Flags4[] e = Trail.getFlags();
		if (entitled) {
			Icon icon = CollectionUtil.loadIcon(strings[25]);
			statusLabel.setIcon(icon);
			statusLabel.setText(Message2.format(strings[14]));
			statusLabel.setForeground(Color.GREEN);
			if (e == null) {
				statusPanel.revalidate();
				statusPanel.repaint();
				return;
			}
		}
		Icon icon = CollectionUtil.loadIcon(strings[6]);
		statusLabel.setIcon(icon);
		statusLabel.setText(Message2.format(strings[27]));
		statusLabel.setForeground(Color.WHITE);
		statusPanel.revalidate();
		statusPanel.repaint();
	}

	private void saveItems() {
		// Copies the list but not the keyframes. A restore brings back which keyframes there were
		// and their order, while the objects are still shared with the block.
		savedItems = new ArrayList<AnimationKeyframe>(currentBlock.getSegments());
		saveToFile();
	}

	private void restoreItems() {
		if (savedItems != null) {
			currentBlock.setSegments(savedItems);
		}
	}

	/**
	 * Keeps modified and the apply button in step; any edit sets both and apply clears both.
	 */
	private void setApplyEnabled(boolean value) {
		modified = value;
		applyButton.setEnabled(value);
	}

	private void configureTable(JTable table, JPanel panel, String constraints) {
		table.setFillsViewportHeight(true);
		Flags4[] e = Trail.getFlags();
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setRowHeight(30);
		table.getTableHeader().setFont(new Font(strings[51], Font.BOLD, 12));
		table.getTableHeader().setBackground(Color.GRAY);
		table.getTableHeader().setForeground(Color.WHITE);
		table.addMouseListener(createMouseAdapter(table));
		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		// Puts the centered renderer on every current column; with flags set, column 0 is set even
		// when the table has no columns.
		for (int i = 0; e != null && i == 0
				|| i < table.getColumnModel().getColumnCount(); i++) {
			table.getColumnModel().getColumn(i)
					.setCellRenderer(centerRenderer);
		}
		// The scroll pane must exist before refreshTable, which sizes it.
		tableScrollPane = new JScrollPane(table);
		refreshTable();
		saveItems();
		panel.add(tableScrollPane, constraints);
	}

	private MouseAdapter createMouseAdapter(JTable table) {
		return new TableMouseAdapter(this, table);
	}

	/**
	 * Sizes the scroll pane to show every row without scrolling: for 4 rows of 30 pixels and a
	 * 24-pixel header it asks for 4 * 30 + 24 = 144 pixels. It keeps the current width, then
	 * repacks the dialog.
	 */
	private void configureTableSize(JTable table, JScrollPane tableScrollPane) {
		int tableHeight = table.getRowCount() * table.getRowHeight()
				+ table.getTableHeader().getPreferredSize().height;
		tableScrollPane.setPreferredSize(new Dimension(tableScrollPane
				.getWidth(), tableHeight));
		tableScrollPane.revalidate();
		tableScrollPane.repaint();
		pack();
	}

	private void addAddButton(JPanel panel, String constraints) {
		List<String> tags = ButtonFactory.createButtonList(strings[36]);
		Message2 message = new Message2(strings[5]);
		addButton = ButtonFactory.createButton(message, tags, "",
				null, null, null, 16);
		// Add starts enabled only if every keyframe has been set.
		addButton.setEnabled(allItemsEditable());
		addButton.addActionListener(e -> {
			applyChanges();
		});
		panel.add(addButton, constraints);
	}

	/**
	 * Builds a track from the current block and hands it to the dashboard. If the track is
	 * non-null it is validated against the session's visible items and range. The dashboard window
	 * is shown and given the same range. All components of this dialog are then disabled until
	 * onTrackAdded sees the track come back.
	 */
	public void applyChanges() {
		ConstraintHandles handles = ConstraintHandles.getInstance();
		Settings3 entries = handles != null ? handles.getEntries() : null;
		if (entries != null) {
			entries.clear();
		}
		AngleLabel.getInstance().reset();
		AppContext3.current().dispatch(ActionType.RELEASE_MANIPULATOR, null);
		AppContext2 session = AppContext2.getInstance();
		ChoiceSource loadedData = session.getSession();
		PlaybackClock dashboard = session.getDashboard();
		ItemGroup3 group = currentBlock.buildTrack();
		dashboard.setCurrentItem(group);
		if (group != null) {
			dashboard.validateItem(group, true, loadedData.getVisibleItems(),
					loadedData.getRangeStart(), loadedData.getRangeEnd());
		}
		dashboard.showWindow();
		dashboard.setRange(loadedData.getVisibleItems(),
				loadedData.getRangeStart(), loadedData.getRangeEnd());
		setEnabledRecursive(this, false);
	}

	/**
	 * Recurses into child containers before changing the container itself. A component named
	 * strings[38] is forced off, one named strings[47] is forced on, and one named strings[26]
	 * follows modified. With flags set, the later branches run too and the last setEnabled wins.
	 */
	public void setEnabledRecursive(Container container, boolean enabled) {
		Flags4[] e = Trail.getFlags();
		Component[] components = container.getComponents();
		for (int i = 0; e != null && i == 0 || i < components.length; i++) {
			Component component = components[i];
			if (component instanceof Container) {
				setEnabledRecursive((Container) component, enabled);
			}
			if (strings[38].equals(component.getName())) {
				component.setEnabled(false);
				if (e == null) {
					continue;
				}
			}
			if (strings[47].equals(component.getName())) {
				component.setEnabled(true);
				if (e == null) {
					continue;
				}
			}
			if (strings[26].equals(component.getName())) {
				component.setEnabled(modified);
				if (e != null) {
					component.setEnabled(enabled);
				}
			} else {
				component.setEnabled(enabled);
			}
		}
	}

	private void addNewButton(JPanel panel, String constraints) {
		JButton button = new JButton(Message2.format(strings[31]));
		button.addActionListener(event -> {
			addItem();
		});
		panel.add(button, constraints);
	}

	private void insertItemBefore() {
		AnimationKeyframe newItem = new AnimationKeyframe();
		int selIndex = table.getSelectedRow();
		// Inserts after the selection: with row 1 selected the new keyframe goes to index 2, and
		// with no selection (-1) it goes to index 0.
		currentBlock.insertSegment(selIndex + 1, newItem);
		refreshTable();
		// Any structural edit enables apply, disables add and shows the pending status, because
		// the new keyframe is not yet flagged or locked.
		setApplyEnabled(true);
		addButton.setEnabled(false);
		updateStatus(false);
		AppContext3.current().refresh();
	}

	private void addItem() {
		AnimationKeyframe newItem = new AnimationKeyframe();
		currentBlock.addSegment(newItem);
		refreshTable();
		setApplyEnabled(true);
		addButton.setEnabled(false);
		updateStatus(false);
		AppContext3.current().refresh();
	}

	/**
	 * Applies the selected keyframe's stored transform to the current source, interpreted against
	 * the block's saved context. Keyframes without a transform are skipped.
	 */
	private void openEditor() {
		int row = table.getSelectedRow();
		AnimationKeyframe item = currentBlock.segmentAt(row);
		Matrix42 matrix = item.getTransform();
		if (matrix != null) {
			Ray t = new Ray(matrix);
			SceneNode4.applyTransform(currentState, t, currentBlock.getContext());
		}
	}

	/**
	 * Reachable from the menu only for rows above 0, so the first keyframe cannot be removed.
	 */
	private void removeItem() {
		int row = table.getSelectedRow();
		currentBlock.removeSegment(row);
		refreshTable();
		updateStatus(allItemsEditable());
		setApplyEnabled(true);
		AppContext3.current().refresh();
	}

	public void addChoiceBox(JPanel panel, String constraints,
			List<Archive> inputStates) {
		JComboBox<String> comboBox = new JComboBox<String>();
		comboBox.setName(comboName);
		inputStates.forEach(state -> comboBox.addItem(state.getLabel()));
		comboBox.setPreferredSize(new Dimension(150, 25));
		// Disabled when exactly one state is offered, which is what setupDialog always passes.
		comboBox.setEnabled(inputStates.size() != 1);
		panel.add(comboBox, constraints);
	}

	public void addTitleLabel(JPanel panel, String constraints) {
		JLabel label = new JLabel(Message2.format(strings[24]));
		label.setFont(new Font(strings[28], Font.BOLD, 14));
		panel.add(label, constraints);
	}

	/**
	 * Toggles: a visible dialog is hidden and a hidden one is shown. With flags set, a visible
	 * dialog is hidden and then shown again.
	 */
	private void updateVisibility() {
		Flags4[] e = Trail.getFlags();
		if (visible) {
			hideDialog();
			if (e == null) {
				return;
			}
		}
		showDialog();
	}

	private void showDialog() {
		visible = true;
		setVisible(visible);
	}

	private void hideDialog() {
		visible = false;
		setVisible(visible);
	}

	/**
	 * Hides first and then passes null to applyTransform in place of a keyframe transform, with
	 * the block's context. It drops the highlight and repaints before the Swing dispose. Assumes
	 * currentBlock is non-null.
	 */
	@Override
	public void dispose() {
		hideDialog();
		Settings3 attributes = currentBlock.getContext();
		SceneNode4.applyTransform(currentState, null, attributes);
		if (currentState != null) {
			currentState.setHighlighted(false);
		}
		AppContext3.current().refresh();
		super.dispose();
	}

	/**
	 * Never claims a key event.
	 */
	@Override
	public boolean matches(KeyEvent event) {
		return false;
	}

	protected void registerEscapeKey() {
		KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
				0);
		rootPane.registerKeyboardAction(escapeAction, escapeKeyStroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * Builds the context menu for the selected row in a fixed order: open, set, add, remove. Open
	 * and remove are conditional, and add switches between append and insert.
	 */
	@Override
	public List<MenuEntry> buildMenu(MenuContext context) {
		List<MenuEntry> entries = new ArrayList<MenuEntry>();
		addOpenItem(entries);
		addApplyItem(entries);
		addAddItem(entries);
		addRemoveItem(entries);
		return entries;
	}

	private void addApplyItem(List<MenuEntry> entries) {
		addEntry(entries, strings[13], strings[53], this::applyNewValue);
	}

	/**
	 * Overwrites the selected keyframe with the source's transform computed from its current
	 * attributes, then locks it. refresh lets the caller skip the table rebuild when it does one
	 * itself.
	 */
	private void updateCurrentItem(boolean refresh) {
		int selRow = table.getSelectedRow();
		AnimationKeyframe item = currentBlock.segmentAt(selRow);
		if (item != null) {
			Matrix42 transform = currentState.computeTransform(currentState
					.getAttributes());
			item.setTransform(transform);
			item.lock();
			if (refresh) {
				refreshTable();
			}
		}
	}

	/**
	 * For a Document3 this uses a copy of its own transform matrix. Otherwise it takes the
	 * attribute strings[41] times the inverse of the block context's strings[9], which is the
	 * change since the block's context was stored. A null product falls back to identity.
	 */
	private Matrix42 buildChangeValue() {
		Flags4[] e = Trail.getFlags();
		Settings3 attributes = currentState.getAttributes();
		Matrix42 result;
		if (currentState instanceof Document3) {
			Document3 node = (Document3) currentState;
			result = new Matrix42(node.getTransform().getMatrix());
			if (e == null) {
				return result == null ? Transforms.identity() : result;
			}
		}
		Matrix42 transform = (Matrix42) attributes.get(strings[41]);
		Matrix42 inverse = Transforms.inverse((Matrix42) currentBlock
				.getContext().get(strings[9]));
		result = Transforms.multiply(transform, inverse);
		return result == null ? Transforms.identity() : result;
	}

	private void applyNewValue() {
		int selRow = table.getSelectedRow();
		AnimationKeyframe item = currentBlock.segmentAt(selRow);
		Matrix42 transform = buildChangeValue();
		item.setTransform(transform);
		item.setFlagged();
		// Sets the transform from buildChangeValue, then updateCurrentItem replaces it with the
		// computed transform and locks the item. Together with setFlagged, this makes the row
		// count as set for allItemsEditable.
		updateCurrentItem(false);
		refreshTable();
		setApplyEnabled(true);
		updateStatus(allItemsEditable());
		AppContext3.current().refresh();
	}

	private void addAddItem(List<MenuEntry> entries) {
		int selRow = table.getSelectedRow();
		// On the last row the entry appends. On any other row, or with no selection, it inserts
		// after the selected index.
		addEntry(entries, strings[56], strings[2], selRow == table
				.getRowCount() - 1 ? this::addItem : this::insertItemBefore);
	}

	private void addRemoveItem(List<MenuEntry> entries) {
		int selRow = table.getSelectedRow();
		// getSelectedRow is -1 with no selection, so this also hides remove when nothing is
		// selected.
		if (selRow > 0) {
			addEntry(entries, strings[52], strings[46], this::removeItem);
		}
	}

	private void addOpenItem(List<MenuEntry> entries) {
		int selRow = table.getSelectedRow();
		AnimationKeyframe item = currentBlock.segmentAt(selRow);
		if (item != null && item.isFlagged()) {
			addEntry(entries, strings[49], strings[30], this::openEditor);
		}
	}

	public void addEntry(List<MenuEntry> entries, String key, String iconPath,
			Runnable action) {
		Message2 message = new Message2(key);
		entries.add(new ActionProperty(message, iconPath, action));
	}

	/**
	 * Draws nothing and returns false when the dialog is not on screen, there is no view, or
	 * showAll is off. Otherwise it draws the current block, passing the selected row.
	 */
	@Override
	public boolean paint(Graphics2D graphics, Measure2 measure,
			CaptureSource context) {
		if (!isShowing()) {
			return false;
		}
		if (context == null || context.getView() == null || !showAll) {
			return false;
		}
		DoubleVector3 vec = new DoubleVector3();
		Progress bounds = new Progress();
		DoubleVector3 extent = new DoubleVector3();
		context.getView().fillBounds(vec, bounds, extent, null);
		if (currentBlock != null) {
			currentBlock.draw(graphics, measure, context, table
					.getSelectedRow());
		}
		return true;
	}

	/**
	 * Uses the visible field, so painting can be requested while the window is still being
	 * realized.
	 */
	@Override
	public boolean shouldPaint(CaptureSource canvas) {
		return visible;
	}

	/**
	 * JOptionPane.YES_OPTION and OK_OPTION are both 0, so choice starting at 0 closes without
	 * asking when nothing is modified, and OK closes after the prompt. On close, apply is cleared,
	 * the last applied segments are put back and the file is rewritten.
	 */
	private void closeDialog() {
		int choice = 0;
		if (modified) {
			choice = JOptionPane.showConfirmDialog(ManagerDialog.this,
					Message2.format(strings[11]), Message2
							.format(strings[10]),
					JOptionPane.OK_CANCEL_OPTION);
		}
		if (choice == JOptionPane.YES_OPTION) {
			dispose();
			setApplyEnabled(false);
			restoreItems();
			saveToFile();
		}
	}

	/**
	 * Clears the group from the dashboard and removes the animation of each of its nodes, then the
	 * group and the source from the session. Each node of the group must be a SceneNode4, or the
	 * cast fails.
	 */
	public void detachItem(AppContext2 session, ItemGroup3 item, Archive source) {
		PlaybackClock dashboard = session.getDashboard();
		ChoiceSource loadeddat = session.getSession();
		dashboard.clearCurrentItem(item);
		item.getNodes().forEach(node -> {
			Route animation = ((SceneNode4) node).getAnimation();
			if (animation != null) {
				loadeddat.removeAnimation(animation);
			}
		});
		loadeddat.removeGroup(item);
		loadeddat.removeSource(source);
	}

	protected void addWindowCloseListener() {
		addWindowListener(new ResultOnCloseListener(this));
	}

	/**
	 * Acts only when source equals the current block's source. A visible dashboard window is
	 * refreshed and disposed, and a showing dialog is closed, which may prompt about unapplied
	 * changes.
	 */
	public void refreshBlockFor(@NotNull Archive source) {
		if (currentBlock == null) {
			return;
		}
		PlaybackClock dashboard = AppContext2.getInstance()
				.getDashboard();
		TimerFrame window = dashboard.getWindow();
		if (source.equals(currentBlock.getSource())) {
			if (window.isShowing()) {
				dashboard.refreshAll();
				dashboard.getWindow().dispose();
			}
			if (isShowing()) {
				closeDialog();
			}
		}
	}

	@Override
	public boolean setRange(long item0, long item1) {
		return false;
	}

	@Override
	public boolean resetRange() {
		return false;
	}

	@Override
	public void onRangeChanged(ItemRange oldItem, ItemRange newItem) {

	}

	/**
	 * Responds only when the added track equals the current block's built result. The group is
	 * detached while the source is highlighted, and the highlight is then set to the source's
	 * earlier hidden flag. The dialog is re-enabled exactly when the dashboard window is visible.
	 */
	@Override
	public void onTrackAdded(TrackListener event) {
		if (event instanceof ItemGroup3) {
			ItemGroup3 n = (ItemGroup3) event;
			PlaybackClock dashboard = AppContext2.getInstance()
					.getDashboard();
			Trail b = currentBlock;
			boolean visibleAtStart = false;
			if (n.equals(b.getResult())) {
				Archive source = currentBlock.getSource();
				visibleAtStart = source != null ? source.isHidden() : false;
				if (source != null) {
					source.setHighlighted(true);
				}
				detachItem(AppContext2.getInstance(), n, source);
				if (source != null) {
					source.setHighlighted(visibleAtStart);
				}
				boolean shouldHighlight = dashboard.isWindowVisible();
				setEnabledRecursive(this, shouldHighlight);
			}
		}
	}

	/**
	 * Writes every block, not just the current one, to a file whose path is formatted from
	 * strings[44] with the campaign path and strings[12]. Returns the writer's result, or false
	 * after logging an IOException.
	 */
	public boolean saveToFile() {
		File file = Paths.get(
				String.format(strings[44], Session.currentCampaign().getPath(), strings[12]))
				.toFile();
		Map<String, Object> options = new HashMap<String, Object>(1);
		options.put(strings[16], true);
		try {
			BlockWriter visitor = new BlockWriter(1, getBlocks());
			return NumberParser.parse(file.toPath(), visitor);

		} catch (IOException e) {
			Log.logger.error(e.getMessage());
		}
		return false;
	}

	public List<Trail> getBlocks() {
		return blocks;
	}

	public void setBlocks(List<Trail> blocks) {
		this.blocks = blocks;
	}

	private void registerListeners() {
		AppContext3.current().addItemListener(this);
		AppContext4.instance().addListener(this);
	}

	/**
	 * Compares sources by identity, unlike setupDialog's equals. If no stored block matches, it
	 * falls back to currentBlock when its source is the same object.
	 */
	private Trail findBlock(Archive source) {
		Flags4[] e = Trail.getFlags();
		if (source == null) {
			return null;
		}
		Trail block = null;
		if (!CollectionUtil.isEmpty(blocks)) {
			Iterator<Trail> iterator = blocks.iterator();
			for (boolean first = e != null; first || iterator.hasNext(); first = false) {
				Trail element = iterator.next();
				if (element.getSource() == source) {
					block = element;
					break;
				}
			}
		}
		if (block == null && currentBlock != null
				&& currentBlock.getSource() == source) {
			block = currentBlock;
		}
		return block;
	}

	/**
	 * Returns false when source has no block. Otherwise it drops the block from the list and
	 * detaches each session group equal to the block's result. If the dialog was showing this
	 * block it is hidden and cleared. The file is then rewritten and true returned.
	 */
	public boolean removeBlockFor(@NotNull Archive source) {
		Flags4[] e = Trail.getFlags();
		Trail block = findBlock(source);
		if (block == null) {
			return false;
		}
		if (!CollectionUtil.isEmpty(blocks)) {
			blocks.remove(block);
		}
		ChoiceSource loadedData = AppContext2.getInstance()
				.getSession();
		List<ItemGroup3> groups = loadedData
				.filter(tr -> tr.equals(block.getResult()));
		Iterator<ItemGroup3> iterator = groups.iterator();
		for (boolean first = e != null; first || iterator.hasNext(); first = false) {
			ItemGroup3 n = iterator.next();
			detachItem(AppContext2.getInstance(), n, source);
		}
		if (currentBlock == block && visible) {
			hideDialog();
			currentBlock = null;
			currentState = null;
		}
		saveToFile();
		return true;
	}

	/**
	 * ITEM_DELETED falls through to the shared removal at the end; MATRIX_MODIFIED adjusts the
	 * source's block; every other handler returns. With null flags, a null or hidden source, or a
	 * missing block, ends the call.
	 */
	@Override
	public void onItemEvent(ContextHolder event) {
		Flags4[] e = Trail.getFlags();
		switch (event.getHandler()) {
		case ITEM_DELETED:
			break;
		case MATRIX_MODIFIED: {
			Archive source = event.getTarget();
			if (source == null && e == null || source.isHidden() && e == null) {
				return;
			}
			Trail block = findBlock(source);
			if (block == null && e == null) {
				return;
			}
			Matrix42 m0 = source.computeTransform(block.getContext());
			Matrix42 m1 = source.computeTransform(source.getAttributes());
			// m0 is the source's transform under the block's stored context, m1 under its current
			// attributes, so m2 = m1 * inverse(m0) is the movement since the block was recorded.
			Matrix42 m2 = Transforms.multiply(m1, Transforms.inverse(m0));
			if (m2 != null) {
				Logger logger = Log.logger;
				String name = source.getLabel();
				String data = String.valueOf(m2);
				logger.debug(strings[43] + name + strings[8] + data);
				// Applying inverse(m2) to the keyframes and adopting the current attributes as the
				// new context keeps the keyframes at the same net result relative to the moved
				// source.
				block.transformSegments(Transforms.inverse(m2));
				block.setContext(source.getAttributes());
				saveToFile();
				if (e != null) {
					break;
				}
			}
			return;
		}
		default:
			return;
		}
		Archive source = event.getTarget();
		if (source != null || e != null) {
			refreshBlockFor(source);
			removeBlockFor(source);
		}
	}

	/**
	 * Matrix changes act only in the END phase and only when the event carries a matrix: the
	 * block's segments take its inverse and the context is refreshed. GROUP_REMOVED handles the
	 * single item of the change. GROUPS_REMOVED jumps past that step to process every added and
	 * removed item. Other kinds return.
	 */
	@Override
	public void onEvent(EventWrapper2 event) {
		Flags4[] e = Trail.getFlags();
		groupsRemoved: {
			switch (event.getKind()) {
			case MATRIX_MODIFIED: {
				ElementBuilder operation = event.getChange();
				Archive source = operation != null ? operation.getItem() : null;
				if (source == null && e == null || source.isHidden() && e == null) {
					return;
				}
				Trail block = findBlock(source);
				if (block == null && e == null
						|| event.getKind() != ChangeKind.MATRIX_MODIFIED) {
					return;
				}
				switch (event.getPhase()) {
				case END: {
					Ray temp = event.hasMatrix() ? event.getMatrix() : null;
					Matrix42 newValue = temp != null ? new Matrix42(temp) : null;
					if (newValue != null) {
						Matrix42 inverse = Transforms
								.inverse(newValue);
						block.transformSegments(inverse);
						block.setContext(source.getAttributes());
						saveToFile();
						break;
					}
					return;
				}
				default:
					break;
				}
				if (e != null) {
					break;
				}
				return;
			}
			case GROUP_REMOVED:
				break;
			// Breaking out of the labeled block skips the single-item handling below and goes
			// straight to the added and removed lists.
			case GROUPS_REMOVED:
				break groupsRemoved;
			default:
				return;
			}
			ElementBuilder remChange = event.getChange();
			if (remChange == null && e == null) {
				return;
			}
			Document3 source = remChange.getItem();
			if (source == null && e == null) {
				return;
			}
			refreshBlockFor(source);
			removeBlockFor(source);
			if (e == null) {
				return;
			}
		}
		// Added and removed items are merged into a set, so a source in both lists is refreshed
		// and removed only once.
		List<Archive> addedItems = event.getAdded();
		List<Archive> removedItems = event.getRemoved();
		Set<Archive> sources = new HashSet<Archive>();
		if (!CollectionUtil.isEmpty(addedItems)) {
			sources.addAll(addedItems);
		}
		if (!CollectionUtil.isEmpty(removedItems)) {
			sources.addAll(removedItems);
		}
		Iterator<Archive> iterator = sources.iterator();
		for (boolean first = e != null; first || iterator.hasNext(); first = false) {
			Archive source = iterator.next();
			refreshBlockFor(source);
			removeBlockFor(source);
		}
	}

	static {
		// Decodes the packed string table: two blobs of length-prefixed
		// chunks, each chunk XOR-ed with a key and a 7-entry pattern.
		String[] decoded = new String[58];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '+';
		int position = -1;
		int key = 80;
		boolean secondPart = false;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			position++;
			char[] chars = packed.substring(position, position + chunkLength)
					.toCharArray();
			int index = 0;
			do {
				chars[index] ^= key ^ (index % 7 == 0 ? 44 : index % 7 == 1 ? 7
						: index % 7 == 2 ? 108 : index % 7 == 3 ? 85
								: index % 7 == 4 ? 42 : index % 7 == 5 ? 88 : 20);
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			// After the first blob's last chunk, decoding restarts on the second blob with its own
			// first length and key, and the loop ends after the second blob.
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '*';
			position = -1;
			key = 91;
			secondPart = true;
		}
		// Slots are read by index throughout the class, and the named fields below alias slots 55,
		// 3, 54 and 51.
		strings = decoded;
		buttonName = strings[55];
		applyName = strings[3];
		comboName = strings[54];
		fontName = strings[51];
		// Three formatted headers, one per column that buildTableData fills; checkColumn 2 is the
		// last of them.
		columnNames = new String[] {
				Message2.format(strings[22]), Message2.format(strings[33]),
				Message2.format(strings[15]) };
	}
}
