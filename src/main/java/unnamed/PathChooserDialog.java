/*
 * Runs a modal dialog that shows the project's scene tree as a sortable, filterable tree table
 * with a read-only root-path field and returns the chosen Section. Call initialize() before
 * showAndGet(), because initialize builds treeTable, the root node and every panel that the later
 * methods read. Mouse releases on the table call refreshStatus, which fills the status labels from
 * the selected Section and keeps the confirmed flag. confirm, saveAndClose (the cancel button and
 * Escape) and the window listener each end the dialog. The two close paths save the view mode and
 * preferences on the way out, and saveAndClose also writes project data as JSON.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.json.Json;
import javax.json.JsonWriter;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class PathChooserDialog 
	extends JDialog 
	implements MouseListener, KeyMatcher
{

	private static final long serialVersionUID = 1L;

	/**
	 * Bound to Escape in initialize, so Escape saves and closes like the cancel button rather than
	 * confirming.
	 */
	ActionListener confirmAction = event -> saveAndClose();

	private final App project;
	private final ResourceLocator context;
	private final AppContext prefs;
	private JLabel imageLabel;
	private JLabel nameLabel;
	private JLabel subLabel;
	private JButton toggleButton;
	private JRadioButton smallRadio;
	private JRadioButton mediumRadio;
	private JRadioButton largeRadio;
	@NotNull
	private Path defaultPath = Checks.EMPTY_PATH;
	/**
	 * Read by showAndGet after the modal setVisible returns, to decide between the selection and
	 * null.
	 */
	private boolean confirmed = false;
	private FilterPanel tableToolbar = null;
	private JPanel tablePanel = null;
	private final ButtonGroup sizeGroup = new ButtonGroup();
	private static final String iconDirectory;
	private JTextField pathField;
	@Nullable
	private Section selectedItem;
	
	@Nullable
	protected TreeNodeView treeTable = null;

	public PathChooserDialog(
		@Nullable Window window, 
		@NotNull App project, 
		@NotNull AppContext prefs, 
		@NotNull ResourceLocator context,
		@Nullable Section selectedItem)
	{
		// APPLICATION_MODAL makes setVisible(true) in showAndGet block until the dialog is
		// disposed.
		super(window, Dialog.ModalityType.APPLICATION_MODAL);
		this.context = Objects.requireNonNull(context);
		this.project = Objects.requireNonNull(project);
		this.prefs = Objects.requireNonNull(prefs);
		this.selectedItem = selectedItem;
	}

	public PathChooserDialog initialize()
	{
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				PathChooserDialog.class.getResource(strings[40])));
		setTitle(Messages.format(strings[46]));
		addWindowListener(new CloseActionListener(this));

		ProjectData gameData = project.getProjectData();
		// buildTreeModel must run first: it creates treeTable, which the root assignment below and
		// every panel builder dereference.
		FilteredTreeTableModel model = buildTreeModel(gameData);

		KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
				0);

		rootPane.registerKeyboardAction(confirmAction, escapeStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

		setBounds(100, 100, 700, 600);

		getContentPane().setLayout(new MigLayout(
			strings[6], strings[8], strings[33]));

		getContentPane().add(createPathPanel(), strings[54]);
		
		// With no preselected section the node is looked up by a fixed key; otherwise the
		// section's name picks the subtree root.
		PropertyTreeNode root = model.createNode(
			gameData.getNode(selectedItem == null ? 
				strings[9] : selectedItem.getName()), null);
		// The root must be set before createContentPanel, since createStatusPanel calls
		// getResult() on the table to colour the toggle button.
		treeTable.setRootNode(root);

		getContentPane().add(createContentPanel(), strings[71]);

		// Fills the status labels for any initial selection and seeds defaultPath.
		refreshStatus();

		return this;
	}

	private JPanel createPathPanel() 
	{
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout(
			strings[6], strings[55], strings[66]));

		pathField = new JTextField();
		pathField.setEditable(false);
		panel.add(pathField, strings[60]);

		JButton folderButton = new JButton();
		folderButton.setIcon(IconLoader.load(strings[43], 
			strings[30], 24));
		folderButton.setMaximumSize(new Dimension(30, 30));
		// Opens the location currently in the path field, read as a Path through getPathText.
		folderButton.addActionListener(event -> 
		{
			ChangeSource.browse(getPathText().toString());
		});
		
		folderButton.setToolTipText(Messages.format(strings[39]));

		panel.add(folderButton, strings[51]);
		return panel;
	}

	private JPanel createContentPanel()
	{
		JPanel panel = new JPanel();
		panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel.setLayout(new MigLayout("", strings[35], strings[12]));

		panel.add(createToolbarPanel(), strings[54]);

		createTablePanel();
		panel.add(tablePanel, strings[48]);

		panel.add(createStatusPanel(), strings[59]);
		panel.add(createViewPanel(), strings[17]);

		return panel;
	}

	private JPanel createToolbarPanel() 
	{
		JPanel toolbarPanel = new JPanel();
		toolbarPanel.setLayout(new MigLayout(strings[6], 
			strings[52], strings[2]));

		tableToolbar = new FilterPanel(project, TreeNodeView.keys);
		tableToolbar.setTable(treeTable);
		toolbarPanel.add(tableToolbar, strings[22]);
		return toolbarPanel;
	}

	private void createTablePanel()
	{
		tablePanel = new JPanel();
		tablePanel.setLayout(new MigLayout(strings[6], 
			strings[37], strings[8]));

		JScrollPane scrollPane = new JScrollPane(treeTable);
		treeTable.setHorizontalScrollEnabled(true);
		tablePanel.add(scrollPane, strings[31]);
		treeTable.addMouseListener(new TableMouseListener(this));
	}

	private JPanel createStatusPanel()
	{
		JPanel statusPanel = new JPanel();
		statusPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		statusPanel.setLayout(new MigLayout(strings[75], 
			strings[42], strings[57]));

		nameLabel = new JLabel("");
		nameLabel.setFont(new Font(strings[58], Font.BOLD, 11));

		toggleButton = new JButton("");
		toggleButton.setBorderPainted(false);
		toggleButton.setContentAreaFilled(false);
		toggleButton.setFocusPainted(false);
		toggleButton.setOpaque(false);
		Font f = toggleButton.getFont();
		f = f.deriveFont(25f);
		toggleButton.setFont(f);
		// Orange marks a visible selected section and gray a hidden one; refreshStatus reapplies
		// the same colour rule whenever the selection changes.
		toggleButton.setForeground(getResult().isVisible() ? Color.ORANGE : Color.GRAY);
		// Flips the visible flag of the currently selected section and updates colour, selected
		// state and tooltip to match.
		toggleButton.addActionListener(event -> 
		{
			if(getResult().isVisible()) 
			{
				toggleButton.setForeground(Color.GRAY);
				getResult().setVisible(false);
				toggleButton.setSelected(false);
				toggleButton.setToolTipText(Messages.format(strings[44]));
			} 
			else 
			{
				toggleButton.setForeground(Color.ORANGE);
				getResult().setVisible(true);
				toggleButton.setSelected(true);
				toggleButton.setToolTipText(Messages.format(strings[7]));
			}
		});
		
		JPanel labelPanel = new JPanel(
			new MigLayout(strings[36], strings[20], strings[65]));
		labelPanel.add(nameLabel, strings[27]);
		labelPanel.add(toggleButton);
		statusPanel.add(labelPanel, strings[23]);

		subLabel = new JLabel("");
		subLabel.setFont(new Font(strings[16], Font.ITALIC, 10));
		statusPanel.add(subLabel, strings[28]);

		imageLabel = new JLabel(Messages.format(strings[26]));
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statusPanel.add(imageLabel, strings[38]);

		statusPanel.add(createActionPanel(), strings[72]);

		return statusPanel;
	}

	private JPanel createActionPanel()
	{
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new MigLayout(strings[21], 
			strings[19], strings[15]));

		// hasSelection() is fixed at construction, so the label, icon and OK button are decided
		// once when the panel is built.
		JButton cancelButton = new JButton(Messages.format(
			hasSelection() ? strings[45] : PathChooserDialog.strings[13]));
		if(hasSelection()) 
		{
			cancelButton.setIcon(IconLoader.load(strings[18], 
				strings[79], 16));
			
		}
		
		buttonPanel.add(cancelButton, strings[4]);
		cancelButton.addActionListener(event -> saveAndClose());
		cancelButton.setActionCommand(strings[53]);
		
		if(hasSelection()) 
		{
			JButton okButton = new JButton(Messages.format(strings[41]));
			okButton.setIcon(IconLoader.load(strings[18], strings[24], 
				16));
			buttonPanel.add(okButton, strings[78]);

			okButton.addActionListener(event -> confirm());
			okButton.setActionCommand(strings[5]);
			// Enter triggers confirm through the OK button only when a preselected section exists.
			getRootPane().setDefaultButton(okButton);
		}

		return buttonPanel;
	}

	private JPanel createViewPanel()
	{
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new MigLayout(
			strings[63], strings[56], strings[61]));

		controlPanel.add(new JLabel(BundledMessage.lookupOrDefault(strings[73])), strings[3]);

		smallRadio = new JRadioButton(BundledMessage
			.lookupOrDefault(strings[69]));
		// Each size radio reapplies the row height immediately; sizeGroup keeps only one selected.
		smallRadio.addActionListener(event -> updateRowHeight());
		// Small is selected by default until restoreViewState applies the saved mode.
		smallRadio.setSelected(true);
		sizeGroup.add(smallRadio);
		controlPanel.add(smallRadio, strings[34]);

		mediumRadio = new JRadioButton(BundledMessage
			.lookupOrDefault(strings[74]));
		mediumRadio.addActionListener(event -> updateRowHeight());
		sizeGroup.add(mediumRadio);
		controlPanel.add(mediumRadio, strings[10]);

		largeRadio = new JRadioButton(BundledMessage
			.lookupOrDefault(strings[64]));
		largeRadio.addActionListener(event -> updateRowHeight());
		sizeGroup.add(largeRadio);
		controlPanel.add(largeRadio, strings[50]);

		return controlPanel;
	}

	final boolean hasSelection() {
		return selectedItem != null;
	}

	/**
	 * Shows the dialog and blocks until it is disposed, then returns the selected Section only if
	 * confirmed is true at that moment. Any exception during setup is logged and the method falls
	 * through to the same return, so the result may be null.
	 */
	public final Section showAndGet()
	{
		try
		{
			confirmed = false;
			loadState();
			setLocationRelativeTo(this.getParent());
			// Paired with the unregister call in dispose.
			MainFrame.getInstance().register(this);
			tablePanel.requestFocus();
			setVisible(true);
		}
		catch(Exception e) {
			Log.logger.error(PathChooserDialog.strings[1], e.getMessage());
		}
		// getResult() is read after disposal, from the table's current selection.
		return confirmed ? getResult() : null;
	}

	public boolean isConfirmed() 
	{
		return confirmed;
	}

	public Section getResult()
	{
		// Throws NullPointerException if initialize has not built treeTable yet.
		return this.treeTable.getSelectedSection();
	}

	@NotNull
	protected Path getPathText()
	{
		return Paths.get(pathField.getText());
	}

	private boolean setPathText(@Nullable String value)
	{
		if(value == null)
		{
			return false;
		}
		pathField.setText(value);
		return true;
	}

	/**
	 * Returns true without loading when the field still holds defaultPath, false when the path
	 * does not exist on disk, and otherwise whatever loadPath returns.
	 */
	public boolean tryLoadFromField()
	{
		final Path possibleGamePath = getPathText();
		if(possibleGamePath.equals(defaultPath))
		{
			return true;
		}

		final File possibleGamePathFile = possibleGamePath.toFile();

		if(!possibleGamePathFile.exists())
		{
			return false;
		}

		final Path possibleGamePathNorm = possibleGamePathFile.toPath();

		return loadPath(possibleGamePathNorm);
	}

	/**
	 * Shows a wait cursor around applyPath and always reports true.
	 */
	public boolean loadPath(Path path)
	{
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		applyPath(path);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		return true;
	}

	/**
	 * Restores the saved view first so updateRowHeight sees the restored radio choice; failures
	 * are logged and the dialog still opens.
	 */
	private void loadState() 
	{
		try {
			restoreViewState();
			updateRowHeight();
		} catch (Exception e) {
			Log.logger.error(PathChooserDialog.strings[68], e.getMessage());
		}
	}

	/**
	 * Medium is the fallback when neither small nor large is selected.
	 */
	private String currentViewMode()
	{
		if(smallRadio.isSelected()) return strings[0];
		if(largeRadio.isSelected()) return strings[32];
		return strings[14];
	}

	private void saveViewMode()
	{
		String width = currentViewMode();
		prefs.setViewMode(width);
	}

	/**
	 * The table row height is the base height plus half of it: small 16 gives 24, medium 20 gives
	 * 30, large 26 gives 39 (integer division).
	 */
	private void updateRowHeight()
	{
		int rowHeight = 20;
		if(smallRadio.isSelected()) rowHeight = 16;
		if(largeRadio.isSelected())  rowHeight = 26;

		treeTable.setRowHeight(rowHeight + (rowHeight / 2));
	}

	/**
	 * Copies the preferences root path into the field and selects the radio matching the saved
	 * view mode; any value matching neither stored mode selects medium.
	 */
	private void restoreViewState()
	{	
		Options2 options = AppContext4.getInstance().getOptions();
		Path p = prefs.getRootPath(options);
		setPathText(p.toString());
		String width = prefs.getViewMode();

		if(width.equals(strings[29])) {
			smallRadio.setSelected(true);
			return;
		} 
		
		if(width.equals(strings[67])) {
			largeRadio.setSelected(true);
			return;
		} 
		
		mediumRadio.setSelected(true);
	}

	@Override
	public void dispose()
	{
		MainFrame.getInstance().unregister(this);
		super.dispose();
	}

	/**
	 * Accepts every key event.
	 */
	@Override
	public boolean matches(KeyEvent keyEvent)
	{
		return true;
	}

	/**
	 * Marks the dialog confirmed, saves the view mode and preferences, then disposes.
	 * refreshStatus runs after disposal and sets confirmed true again when a section is selected,
	 * or false if it throws, so showAndGet sees that final value.
	 */
	final void confirm()
	{
		confirmed = true;

		String width = currentViewMode();
		prefs.setViewMode(width);
		
		Options2 options = AppContext4.getInstance().getOptions();
		prefs.save(options);
		this.dispose();
		tableToolbar.reset();
		refreshStatus();
	}

	public void applyPath(Path path)
	{
		setPathText(project.toPathText(path));
	}

	/**
	 * Builds a new model over the project data's root. The first call creates treeTable and
	 * registers this dialog as its mouse listener; later calls only swap the model and renderer on
	 * the existing table.
	 */
	private FilteredTreeTableModel buildTreeModel(ProjectData data)
	{
		String[] rootLabel = { strings[76] };
		String[] columnLabels = { strings[25] };
		SceneNode root = data.getRoot();

		FilteredTreeTableModel filteredTreeTableModel = new FilteredTreeTableModel(
						root, 
						Arrays.asList(rootLabel), 
						Arrays.asList(columnLabels));

		filteredTreeTableModel.addTreeModelListener(new ModelChangeListener());

		// Passed to both the renderer and the table; updateRowHeight later overrides the table's
		// row height.
		int rowHeight = 23;
		List<String> columnKeys = new ArrayList<String>();
		columnKeys.add(strings[47]);

		LabeledTreeCellRenderer renderer = new LabeledTreeCellRenderer(
			columnKeys, strings[11], 500, rowHeight);

		if(treeTable == null)
		{
			treeTable = new TreeNodeView(
				filteredTreeTableModel, 
				renderer,
				rowHeight);
			treeTable.setSortable(true);
			treeTable.getColumnModel().getColumn(0).setPreferredWidth(200);
			treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			data.attach(treeTable);
			treeTable.setSelectionKey(project.getSelectionKey());
			treeTable.addMouseListener(this);
		}
		else
		{
			treeTable.setTreeTableModel(filteredTreeTableModel);
			treeTable.setTreeCellRenderer(renderer);
			treeTable.getColumnModel().getColumn(0).setPreferredWidth(200);
		}

		return filteredTreeTableModel;
	}

	/**
	 * Writes the project data through a JsonWriter configured by config, pushes the changed
	 * sections into the repository cache, then saves and reloads the current SystemInfo. Both
	 * streams close through try-with-resources, and any exception is printed and reported as
	 * false.
	 */
	private boolean writeJson(Map<String, Object> config, File file) 
	{
		try(OutputStream os = new FileOutputStream(file);
			JsonWriter writer = Json.createWriterFactory(config).createWriter(os)) 
		{
			ProjectData data = project.getProjectData();
			data.write(writer);
			List<Section> changedSections = data.getChangedSections();
			project.getServices().getRepository().getCache().update(changedSections);
			SystemInfo.getInstance().save(SystemInfo.getCurrent());
			SystemInfo.getInstance().load(SystemInfo.getCurrent());
			return true;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Clears confirmed so showAndGet returns null, then saves the view mode and writes project
	 * data to a fixed file in the preferences folder before saving preferences and disposing.
	 * Those later steps run whatever writeJson returns.
	 */
	final void saveAndClose()
	{
		confirmed = false;

		saveViewMode();
		
		Options2 options = AppContext4.getInstance().getOptions();
		Path prefFolder = SystemInfo.getInstance().getPreferencesFolder();
		Path prefFile = prefFolder.resolve(strings[49]);

		// A single-entry configuration handed to Json.createWriterFactory.
		Map<String, Object> config = new HashMap<>(1);
		config.put(strings[70], true);

		writeJson(config, prefFile.toFile());

		prefs.save(options);

		tableToolbar.reset();

		this.dispose();
	}

	/**
	 * Hides the name, path and image labels when nothing is selected. Otherwise it fills them from
	 * the selected Section, resolves its relative path against the preferences root path for the
	 * tooltips, syncs the toggle button and sets confirmed. Any exception is logged at debug level
	 * and clears confirmed.
	 */
	private void refreshStatus()
	{
		try {
			Options2 options = AppContext4.getInstance().getOptions();
			Path game = prefs.getRootPath(options);
			
			// Seeds defaultPath once, on the first call that finds it empty.
			if(CollectionUtil.isEmpty(defaultPath))
			{
				defaultPath = game;
			}
	
			Section selectedFile = getResult();
	
			final boolean select = selectedFile != null;
			nameLabel.setVisible(select);
			subLabel.setVisible(select);
			imageLabel.setVisible(select);
	
			if(select)
			{
				// The displayed path and name are each passed through TextUtil.lastSegment with
				// '★' and trimmed before display.
				final String rawPath = TextUtil.lastSegment(selectedFile.getPath().toString(), '★').trim();
				final String absPath = game.resolve(rawPath).toString();
				final String name = TextUtil.lastSegment(selectedFile.getFileName(), '★').trim();
	
				nameLabel.setText(name);
				subLabel.setText(rawPath);
				subLabel.setToolTipText(absPath);
	
				imageLabel.setText("");
				imageLabel.setIcon(selectedFile.getIcon());
				imageLabel.setToolTipText(absPath);
				
				toggleButton.setForeground(getResult().isVisible() ? Color.ORANGE : Color.GRAY);
				toggleButton.setToolTipText(getResult().isVisible() ? 
					Messages.format(PathChooserDialog.strings[77]) : 
					Messages.format(PathChooserDialog.strings[62]));
				// The button is selected when the section is hidden, the inverse of the toggle
				// listener's own setSelected calls.
				toggleButton.setSelected(!getResult().isVisible());
				
				confirmed = true;
			}
		} catch (Exception e) {
			Log.logger.debug(Log.stackTraceOf(e));
			confirmed = false;
		} 
	}

	/**
	 * Registered on treeTable in buildTreeModel, so each mouse release in the table refreshes the
	 * status area for the new selection.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		refreshStatus();
	}

	@Override
	public void mouseClicked(MouseEvent e) {

	}

	@Override
	public void mousePressed(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}
	
	/**
	 * Every string constant in the class is read from this table by index, and the static
	 * initializer fills it before any instance is created.
	 */
	private static final String[] strings;
	
	// Decodes the length-prefixed string table: each chunk is XORed with a base key and a 7-entry rotating key.
	static {
		String[] decoded = new String[80];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 5;
		int keyBase = 63;
		boolean secondPart = false;
		int index = -1;
		while(!data.isEmpty())
		{
			index++;
			char[] chars = data.substring(index, index + chunkLength).toCharArray();
			int position = 0;
			do
			{
				int key;
				switch(position % 7)
				{
					case 0: key = 22; break;
					case 1: key = 87; break;
					case 2: key = 37; break;
					case 3: key = 75; break;
					case 4: key = 11; break;
					case 5: key = 23; break;
					default: key = 57; break;
				}
				chars[position] = (char) (chars[position] ^ (keyBase ^ key));
				position++;
			}
			while(position < chars.length);
			decoded[count++] = new String(chars).intern();
			index += chunkLength;
			if(index < dataLength)
			{
				chunkLength = data.charAt(index);
				continue;
			}
			if(secondPart)
			{
				break;
			}
			secondPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = 21;
			keyBase = 111;
			index = -1;
		}
		strings = decoded;
		// Set here because it is a static final field that the initializer must assign after
		// strings is ready.
		iconDirectory = strings[18];
	}
}
