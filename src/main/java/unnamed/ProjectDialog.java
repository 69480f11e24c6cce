/*
 * Runs a modal Swing dialog where the user picks or drops a book project, names it, chooses the
 * display language and decides whether the project lives in its own folder or in a chosen
 * location. The constructor builds the panels while listenersEnabled is false, then enables it,
 * runs the first validation and shows the dialog. Because the dialog is modal, the constructor
 * returns only after it is hidden. Combo, radio and language events all lead back to updateOkState
 * or updateControls. These re-open the project, re-check the name and target folder, and decide
 * whether OK is enabled. saveAndClose writes the choice into the profile entry and context and
 * sets confirmed, which callers read along with getProject and getProjectName.
 */
package unnamed;

import annotations.NotNull;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

import javafx.stage.FileChooser;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import net.miginfocom.swing.MigLayout;

public class ProjectDialog extends JDialog implements ProjectListener {
	private final static long serialVersionUID = 1L;
	private final static String ICON_SET;
	private final static String FONT_NAME;
	private final AppContext context;
	private final Profile profile;
	/**
	 * Stays null until a project is passed in or one is opened from a path; getProjectPath and
	 * updateStatus depend on it.
	 */
	private Project project = null;
	private String projectName = "";
	private String projectDisplay = "";
	/**
	 * Folder picked with the browse button; when empty, getSelectedLocation falls back to the
	 * context default.
	 */
	private String selectedPath;
	/**
	 * Set true only by saveAndClose after a successful save; Cancel and Escape leave it false.
	 */
	public boolean confirmed = false;
	/**
	 * Fresh random id per dialog instance, returned by getSessionId.
	 */
	private UUID uuid = null;
	/**
	 * Guard read by the update methods and the combo and language listeners, so events fired while
	 * building or rearranging the combo do no validation.
	 */
	private boolean listenersEnabled = false;
	private final JPanel contentPanel = new JPanel();
	private JButton okButton;
	private JButton cancelButton;
	private JComboBox<BookEntry> projectCombo;
	private JTextField nameField;
	private JTextField projectPathField;
	private JTextField locationField;
	private JRadioButton newProjectRadio;
	private JRadioButton existingRadio;
	private JLabel titleLabel;
	private JLabel versionLabel;
	private JLabel locationIcon;
	private JLabel newHint;
	private JLabel existingIcon;
	private JLabel warningIcon;
	private JLabel statusIcon;
	private JLabel nameLabel;
	private JButton browseButton;
	private ChoiceComboBox languageSelector;
	private String language = "";
	/**
	 * Language chosen in the selector, persisted by saveAndClose when non-empty.
	 */
	public String languageCode = "";
	/**
	 * Escape only hides the dialog; project, projectName and confirmed keep their current values.
	 */
	ActionListener escapeListener = event -> setVisible(false);
	private final ButtonGroup radioGroup = new ButtonGroup();
	private JPanel newPanel;
	private JPanel existingPanel;
	private JPanel comboPanel;
	private JLabel infoLabel;
	private JButton browseProjectButton;
	private JButton openProjectButton;
	/**
	 * True when no project was passed in: the combo is editable, drag-and-drop is wired up and the
	 * browse buttons are enabled.
	 */
	private boolean allowSelection;
	private boolean advancedMode;

	public ProjectDialog(AppContext context, Profile profile) {
		this(context, profile, null);
	}

	public ProjectDialog(AppContext context, Profile profile, Project project) {
		// The modality given here is replaced by APPLICATION_MODAL before the dialog is shown.
		super(null, Dialog.ModalityType.TOOLKIT_MODAL);
		String filename = AppUtils.getToken();
		this.context = context;
		this.profile = profile;
		this.advancedMode = (Boolean) AppContext3.getSetting(AppContext3::isAdvancedMode, false);
		if (project != null) {
			this.project = project;
			this.allowSelection = false;
		} else {
			this.allowSelection = true;
		}
		rootPane.registerKeyboardAction(escapeListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLocator.getResource(advancedMode ? STRINGS[106] : STRINGS[101])));
		// Builds the heading text: from the options author and book, else from the first profile
		// entry's name and source name, else a bundled message. With a fixed project, its own
		// author and book are used.
		if (allowSelection) {
			List<BookEntry> projects = profile.getEntries();
			Options2 options2 = AppContext4.getInstance().getOptions();

			if (options2 != null) {
				String author = options2.getAuthor();
				String book = options2.getBookName();
				projectDisplay = author + STRINGS[37] + book;
			} else if (!CollectionUtil.isEmpty(projects)) {
				BookEntry book = projects.get(0);
				String author = book.getName();
				String desc = book.getSourceName();
				projectDisplay = author + STRINGS[37] + desc;
			} else {
				projectDisplay = BundledMessage.get(STRINGS[105]);
			}
		} else {
			String author = this.project.getAuthor();
			String book = this.project.getBookName();
			projectDisplay = author + STRINGS[37] + book;
		}
		uuid = UUID.randomUUID();
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setTitle(advancedMode ? BundledMessage.get(STRINGS[11]) : BundledMessage.get(STRINGS[115]));
		setBounds(100, 100, 747, 439);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the fixed 747x439 window, e.g. on a 1920x1080 screen x = (1920-747)/2 = 586 and
		// y = (1080-439)/2 = 320.
		int x = (screenSize.width - this.getWidth()) / 2;
		int y = (screenSize.height - this.getHeight()) / 2;
		setLocation(x, y);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, STRINGS[13]);
		contentPanel.setLayout(new MigLayout("", STRINGS[77], STRINGS[63]));
		buildHeaderPanel();
		buildProjectRow();
		buildLocationPanel();
		buildButtonBar();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Enabled only after every panel exists, because the update methods touch fields that the
		// build steps create.
		listenersEnabled = true;
		updateVisibility();
		applyLanguage();
		// Runs while listeners are on, so any action event the selector fires here goes through
		// its listener.
		languageSelector.setCode(language);

		// Blocks until saveAndClose, Cancel or Escape hides the dialog, because the dialog is
		// modal.
		this.setVisible(true);
		if (Flags4.isTraceEnabled()) {
			AppUtils.trace("");
		}
	}

	public Project getProject() {
		return project;
	}

	public String getProjectName() {
		return projectName;
	}

	public UUID getSessionId() {
		return uuid;
	}

	private void buildHeaderPanel() {
		JPanel headerPanel = new JPanel();
		contentPanel.add(headerPanel, STRINGS[72]);
		headerPanel.setLayout(new MigLayout(BundledMessage.get(STRINGS[53]), STRINGS[30], STRINGS[92]));
		JLabel logoLabel = new JLabel("");
		logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		logoLabel.setIcon(ResourceLocator.getLogo(true));
		headerPanel.add(logoLabel, STRINGS[1]);
		infoLabel = new JLabel("");
		infoLabel.setFont(new Font(STRINGS[58], Font.ITALIC, 9));
		infoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		headerPanel.add(infoLabel, STRINGS[93]);
		versionLabel = new JLabel("");
		// The version text is a prefix plus the build version and build date; applyLanguage later
		// replaces this tooltip using a different key.
		versionLabel.setText(STRINGS[73] + BuildInfo.getVersionText() + " " + BuildInfo.getBuildDate() + " ");
		versionLabel.setToolTipText(BundledMessage.get(STRINGS[109]) + context.getDetails());
		versionLabel.setFont(new Font(STRINGS[58], Font.ITALIC, 9));
		versionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		headerPanel.add(versionLabel, STRINGS[99]);
	}

	private void buildProjectRow() {
		comboPanel = new JPanel();
		contentPanel.add(comboPanel, STRINGS[45]);
		comboPanel.setLayout(new MigLayout("", STRINGS[88], STRINGS[98]));
		warningIcon = new JLabel("");
		comboPanel.add(warningIcon, STRINGS[24]);
		// The warning icon is shown only for a found project, and it carries the project summary
		// as its tooltip.
		warningIcon.addMouseListener(new KeyInjectListener(this));
		warningIcon.setIcon(IconLoader.getIcon(ICON_SET, STRINGS[111], 16));
		titleLabel = new JLabel(STRINGS[42] + projectDisplay);
		comboPanel.add(titleLabel, STRINGS[23]);
		titleLabel.setAlignmentX(4.0F);
		titleLabel.setHorizontalTextPosition(SwingConstants.LEADING);
		titleLabel.setFont(new Font(FONT_NAME, Font.BOLD, 12));
		statusIcon = new JLabel("");
		comboPanel.add(statusIcon, STRINGS[26]);
		statusIcon.setIcon(IconLoader.getIcon(ICON_SET, STRINGS[17], 12));
		buildCombo();
		browseProjectButton = new JButton("", IconLoader.getIcon(ICON_SET, STRINGS[28], 16));
		browseProjectButton.addActionListener(event -> chooseProjectFile());
		comboPanel.add(browseProjectButton, STRINGS[56]);
		browseProjectButton.setEnabled(allowSelection);
		// The open button exists only in advanced mode, which is why applyLanguage null-checks it.
		// Even then it is added to the row only when the MSCREATOR feature is enabled.
		if (!advancedMode) {
			return;
		}
		openProjectButton = new JButton("", IconLoader.getIcon(ICON_SET, STRINGS[49], 16));
		openProjectButton.addActionListener(event -> {
			// Both a cancelled chooser and a file that fails to load return false, so both show
			// the error dialog.
			if (!openProjectFile()) {
				showErrorMessage();
			}
		});
		openProjectButton.setEnabled(allowSelection);
		if (!Feature2.MSCREATOR.isEnabled()) {
			return;
		}
		comboPanel.add(openProjectButton, STRINGS[33]);
	}

	private void showErrorMessage() {
		String message = BundledMessage.get(STRINGS[44]);
		Log.logger.error(message);
		JOptionPane.showMessageDialog(this, message, STRINGS[4], JOptionPane.ERROR_MESSAGE);
	}

	private void buildLocationPanel() {
		JPanel projectInfoPanel = new JPanel();
		projectInfoPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		contentPanel.add(projectInfoPanel, STRINGS[86]);
		projectInfoPanel.setLayout(new MigLayout("", STRINGS[61], STRINGS[55]));
		// name
		buildNameRow(projectInfoPanel);
		addLanguageSelector(projectInfoPanel);
		// create new
		newPanel = new JPanel();
		projectInfoPanel.add(newPanel, STRINGS[117]);
		newPanel.setLayout(new MigLayout(STRINGS[71], STRINGS[81], STRINGS[47]));
		newProjectRadio = new JRadioButton(BundledMessage.get(STRINGS[10]));
		newPanel.add(newProjectRadio, STRINGS[8]);
		radioGroup.add(newProjectRadio);
		// Switching radios enables only the matching path field and re-validates the target
		// folder.
		newProjectRadio.addActionListener(event -> {
			projectPathField.setEnabled(newProjectRadio.isSelected());
			updateControls(true);
		});
		newProjectRadio.setFont(new Font(FONT_NAME, Font.ITALIC, 11));
		newProjectRadio.setVerticalAlignment(SwingConstants.TOP);
		newProjectRadio.setText(BundledMessage.get(STRINGS[85]));
		newHint = new JLabel("");
		newPanel.add(newHint, STRINGS[21]);
		newHint.setIcon(IconLoader.getIcon(ICON_SET, STRINGS[17], 12));
		projectPathField = new JTextField("");
		styleField(projectPathField, STRINGS[76]);
		newPanel.add(projectPathField, STRINGS[40]);
		// use/create location
		existingPanel = new JPanel();
		projectInfoPanel.add(existingPanel, STRINGS[114]);
		existingPanel.setLayout(new MigLayout(STRINGS[83], STRINGS[51], STRINGS[95]));
		existingRadio = new JRadioButton(BundledMessage.get(STRINGS[19]));
		existingPanel.add(existingRadio, STRINGS[12]);
		existingRadio.addActionListener(event -> {
			locationField.setEnabled(existingRadio.isSelected());
			updateControls(true);
		});
		// The existing-location mode is selected by default; updateVisibility and loadProject may
		// change this.
		existingRadio.setSelected(true);
		radioGroup.add(existingRadio);
		existingRadio.setFont(new Font(FONT_NAME, Font.ITALIC, 11));
		existingRadio.setVerticalAlignment(SwingConstants.TOP);

		existingIcon = new JLabel("");
		existingIcon.setIcon(IconLoader.getIcon(ICON_SET, STRINGS[17], 12));
		existingPanel.add(existingIcon, STRINGS[21]);
		locationField = new JTextField("");
		styleField(locationField, STRINGS[22]);
		existingPanel.add(locationField, STRINGS[75]);
		browseButton = new JButton("");
		browseButton.setIcon(IconLoader.getIcon(ICON_SET, STRINGS[84], 16));
		existingPanel.add(browseButton, STRINGS[90]);
		browseButton.setToolTipText(BundledMessage.get(STRINGS[2]));
		browseButton.addActionListener(event -> browseDirectory());
		locationIcon = new JLabel("");
		locationIcon.setIcon(IconLoader.getIcon(ICON_SET, STRINGS[17], 12));
		projectInfoPanel.add(locationIcon, STRINGS[82]);
	}

	private void browseDirectory() {
		String location = locationField.getText();
		// The chooser opens at the folder currently shown in the location field; only directories
		// can be picked.
		File current = new File(location);
		CustomFileChooser fc = new CustomFileChooser(current);
		fc.setDialogTitle(BundledMessage.get(STRINGS[3]));
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setAcceptAllFileFilterUsed(false);
		File selFile = null;
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			selFile = fc.getSelectedFile();
		}
		if (selFile == null) {
			return;
		}
		// Storing the choice makes getSelectedLocation prefer it over the default location.
		selectedPath = selFile.getAbsolutePath();
		refreshPathFields();
		updateControls(true);
	}

	private void buildNameRow(JPanel projectInfoPanel) {
		nameField = new JTextField("");
		String filename = AppUtils.getToken();
		nameField.setHorizontalAlignment(SwingConstants.CENTER);
		nameField.setToolTipText(BundledMessage.get(STRINGS[100]));
		nameField.addKeyListener(new PathKeyListener(this));
		nameLabel = new JLabel(BundledMessage.get(STRINGS[15]));
		nameLabel.setFont(new Font(FONT_NAME, Font.BOLD, 12));
		projectInfoPanel.add(nameLabel, STRINGS[35]);
		String name = profile.getShortName();
		String getName = context.getDefaultName();
		// A blank profile short name falls back to the context default name.
		if (CollectionUtil.isEmpty(name)) {
			nameField.setText(getName);
		} else {
			nameField.setText(name);
		}
		nameField.setFont(new Font(FONT_NAME, Font.BOLD, 14));
		nameField.setColumns(10);
		projectInfoPanel.add(nameField, STRINGS[38]);
	}

	private void addLanguageSelector(JPanel projectSettingsPanel) {
		languageSelector = new ChoiceComboBox();
		languageSelector.setVisible(true);
		languageSelector.addActionListener(event -> {
			// Ignores events fired while the dialog is still being built. A real change applies
			// the locale to the messages and unit settings, then relabels everything.
			if (listenersEnabled) {
				languageCode = languageSelector.getCode();
				Locale locale = new Locale(languageCode);
				BundledMessage.applyLocale(locale);
				UnitSettings.setLocale(locale);
				applyLanguage();
			}
		});
		projectSettingsPanel.add(languageSelector, STRINGS[66]);
	}

	/**
	 * Turns a text field into a read-only, borderless, transparent display label with a tooltip.
	 */
	private void styleField(JTextField field, String key) {
		field.setEditable(false);
		field.setBorder(null);
		field.setBackground(null);
		field.setOpaque(false);
		field.setFont(new Font(STRINGS[58], Font.PLAIN, 11));
		field.setColumns(10);
		field.setToolTipText(BundledMessage.get(key));
	}
	private void buildButtonBar() {
		final JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
		getContentPane().add(buttonPane, STRINGS[94]);
		cancelButton = new JButton(
				BundledMessage.get(STRINGS[27]),
				IconLoader.getIcon(STRINGS[0], STRINGS[112], 12));
		// Clears the result, so a caller that reads getProject after Cancel gets null and
		// confirmed is false.
		cancelButton.addActionListener(event -> {
			projectName = "";
			project = null;
			confirmed = false;
			setVisible(false);
			dispose();
		});
		cancelButton.setFont(new Font(STRINGS[108], Font.PLAIN, 14));
		cancelButton.setActionCommand(STRINGS[34]);
		buttonPane.add(cancelButton);
		okButton = new JButton(
				advancedMode ? BundledMessage.get(STRINGS[78]) : BundledMessage.get(STRINGS[67]),
				IconLoader.getIcon(ICON_SET, STRINGS[39], 12));
		okButton.addActionListener(event -> saveAndClose());
		okButton.setFont(new Font(FONT_NAME, Font.BOLD, 14));
		// OK starts disabled; only updateControls and updateOkState enable it, after the project,
		// name and folder checks pass.
		okButton.setEnabled(false);
		okButton.setActionCommand(STRINGS[43]);
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);
	}

	private void buildCombo() {
		projectCombo = new JComboBox<>();
		projectCombo.setEditable(allowSelection);
		projectCombo.setEnabled(allowSelection);
		comboPanel.add(projectCombo, STRINGS[54]);
		populateProjects();
	}

	private void populateProjects() {
		String filename = AppUtils.getToken();
		Vector<BookEntry> model = new Vector<>();
		// In selection mode the combo lists every profile entry and both the panel and the combo
		// accept dropped text as a path. In fixed mode the combo holds only the given project's
		// entry.
		if (allowSelection) {
			projectCombo.setRenderer(new BasicComboBoxRenderer());
			projectCombo.setEditor(new ComboItemEditor());
			projectCombo.addActionListener(event -> updateOkState());
			new DropHandler(comboPanel, ((StringHandler) this::loadProjectFromText));
			new DropHandler(projectCombo, ((StringHandler) this::loadProjectFromText));
			List<BookEntry> projectList = profile.getEntries();
			if (projectList != null) {
				for (BookEntry project : projectList) {
					model.add(project);
				}
			}
		} else {
			BookEntry entry = profile.getEntry(context, this.project);
			if (entry != null) {
				model.add(entry);
			}
		}
		DefaultComboBoxModel<BookEntry> cm = new DefaultComboBoxModel<>(model);
		projectCombo.setModel(cm);
		// Selecting the first item preselects it; an empty model leaves nothing selected.
		if (!model.isEmpty()) {
			projectCombo.setSelectedIndex(0);
		}
	}

	private void loadProjectFromText(String text) {
		if (CollectionUtil.isEmpty(text)) {
			return;
		}

		Path path = Paths.get(text);
		loadProject(path);
	}

	private void loadProject(Path path) {
		this.project = Project.open(path, false);
		// Whether the entry existed is decided before the second lookup. For a known entry, its
		// stored location and folder mode are restored into selectedPath and the radios.
		boolean isNew = profile.getEntry(context.getCatalog(), project) == null;
		BookEntry entry = profile.getEntry(context, project);
		entry.setDescriptor(project.descriptor());
		if (!isNew) {
			selectedPath = entry.getLocation();
			newProjectRadio.setSelected(entry.isInProjectFolder());
			existingRadio.setSelected(!entry.isInProjectFolder());
		}
		// Listeners are paused while the entry moves to the top, so the remove and insert do not
		// trigger updateOkState; finally turns them back on even if the combo throws.
		listenersEnabled = false;
		try {
			projectCombo.removeItem(entry);
			projectCombo.insertItemAt(entry, 0);
		} finally {
			listenersEnabled = true;
		}
		projectCombo.setSelectedIndex(0);
	}

	private boolean openProjectFile() {
		Path path = getSelectedPath();
		File file = FileDialogs.chooseFile(ChooserMode.OPEN_ONE, path.toFile(), new Message2(STRINGS[68]));
		if (file == null) {
			return false;
		}
		// The chosen file must load as a Project before its project file is looked up and opened.
		if (Campaign.load(file.toPath(), Project.class, Project.FORMAT) == null) {
			return false;
		}
		loadProjectFile(AppUtils.findProjectFile(file, false));
		return true;
	}

	private void loadProjectFile(File file) {
		if (file == null) {
			return;
		}
		// The project is opened from the file, then loadProject re-opens it from the parent folder
		// and ensureDescriptor runs. The parent folder text is put into the combo editor, so
		// getSelectedPath later resolves to that folder.
		project = Project.open(file.toPath(), true);
		Path parent = file.toPath().getParent();
		projectCombo.getEditor().setItem(parent.toString());
		loadProject(parent);
		project.ensureDescriptor();
		refreshPathFields();
	}

	private boolean chooseProjectFile() {
		Path path = getSelectedPath();
		List<FileChooser.ExtensionFilter> filters = new ArrayList<>();
		filters.add(new FileChooser.ExtensionFilter(BundledMessage.get(STRINGS[74]), STRINGS[104]));
		FileSelection fileSelection = FileDialogs.chooseFiles(ChooserMode.OPEN_ONE, path.toFile(), "", filters, null, new Message2(STRINGS[46]));
		if (!fileSelection.hasFiles()) {
			return false;
		}
		File file = fileSelection.getFirstFile();
		// A folder picked instead of a file is resolved to the project file inside it; null from
		// that lookup is ignored by loadProjectFile.
		if (file.isDirectory()) {
			file = AppUtils.findProjectFile(file, false);
		}
		loadProjectFile(file);
		return true;
	}

	/**
	 * Only a directory that contains a project file counts; a plain file path returns false even
	 * if it exists.
	 */
	private boolean isExistingProject(Path path) {
		if (CollectionUtil.isEmpty(path)) {
			return false;
		}
		File file = path.toFile();
		if (file.isDirectory()) {
			file = AppUtils.findProjectFile(file, false);
			if (file == null) {
				return false;
			}
			return file.exists();
		}
		return false;
	}

	/**
	 * Called on each validation pass. When the selected path is a project folder, the project is
	 * loaded and its descriptor and path fields are refreshed.
	 */
	private boolean tryOpenProject() {
		Path path = getSelectedPath();
		if (isExistingProject(path)) {
			loadProject(path);
			project.ensureDescriptor();
			refreshPathFields();
			return true;
		}
		return false;
	}

	@NotNull
	private Path getSelectedPath() {
		// Editor text wins. The selected entry's path is used only when that text gives a path
		// CollectionUtil.isEmpty rejects, and EMPTY_PATH when neither is available.
		BookEntry entry = getSelectedProject();
		String filePath = projectCombo.getEditor().getItem().toString();
		Path path = Paths.get(filePath);
		if (!CollectionUtil.isEmpty(path)) {
			return path;
		}
		if (entry != null) {
			return entry.getPath();
		}
		return Checks.EMPTY_PATH;
	}

	/**
	 * Returns null while the combo holds typed text rather than a BookEntry.
	 */
	private BookEntry getSelectedProject() {
		BookEntry entry = null;
		Object item = projectCombo.getSelectedItem();
		if (item instanceof BookEntry) {
			entry = (BookEntry) item;
		}
		return entry;
	}

	private void updateStatus(boolean found) {
		String filename = AppUtils.getToken();
		String message;
		Color textColor;
		// Found: black text, the author and book as the title, and the warning icon with the
		// project summary. Otherwise: red text, a bundled not-found title and the icon hidden.
		if (found) {
			message = BundledMessage.get(STRINGS[91]);
			textColor = Color.BLACK;
			statusIcon.setIcon(IconLoader.getIcon(ICON_SET, STRINGS[17], 12));
			String author = project.getAuthor();
			String book = project.getBookName();
			projectDisplay = author + STRINGS[31] + book;
			warningIcon.setVisible(true);
			warningIcon.setToolTipText(project.getSummary(true));
		} else {
			message = BundledMessage.get(STRINGS[18]);
			textColor = Color.RED;
			statusIcon.setIcon(IconLoader.getIcon(ICON_SET, STRINGS[113], 12));
			projectDisplay = BundledMessage.get(STRINGS[69]);
			warningIcon.setVisible(false);
		}
		statusIcon.setToolTipText(message);
		titleLabel.setForeground(textColor);
		titleLabel.setText(projectDisplay);
		titleLabel.setToolTipText(message);
		projectCombo.setForeground(textColor);
		projectCombo.setToolTipText(message);
	}

	private void updateVisibility() {
		String filename = AppUtils.getToken();
		if (!listenersEnabled) {
			return;
		}
		// The name is editable unless the context locks it. When the location is fixed, the panel
		// of the mode not in use is hidden.
		nameField.setEditable(!context.isNameLocked());
		boolean showNew = context.isInProjectFolder(project);
		newProjectRadio.setSelected(showNew);
		if (showNew) {
			existingPanel.setVisible(!context.isLocationFixed());
		} else {
			newPanel.setVisible(!context.isLocationFixed());
		}
	}

	private void updateOkState() {
		if (!listenersEnabled) {
			return;
		}
		// Order matters: the project must be opened before its status and paths are shown and
		// before the folder is checked. OK needs a found project, a non-blank name and a usable
		// folder.
		projectPathField.setEnabled(newProjectRadio.isSelected());
		locationField.setEnabled(existingRadio.isSelected());
		browseButton.setEnabled(existingRadio.isSelected());
		boolean found = tryOpenProject();
		updateStatus(found);
		refreshPathFields();
		boolean nameOk = validateName();
		boolean paths = updateControls(found && nameOk);
		okButton.setEnabled(found && nameOk && paths);
	}

	/**
	 * Re-checks the name and folder without re-opening the project; here the folder result alone
	 * decides OK.
	 */
	final void refreshState() {
		boolean nameOk = validateName();
		updateControls(nameOk && isExistingProject(getSelectedPath()));
	}

	private boolean updateControls(boolean state) {
		String filename = AppUtils.getToken();
		if (!listenersEnabled) {
			return false;
		}
		projectPathField.setEnabled(newProjectRadio.isSelected());
		locationField.setEnabled(existingRadio.isSelected());
		browseButton.setEnabled(existingRadio.isSelected());
		boolean path;
		// When checks pass, both radios are enabled and only the selected mode's controls stay
		// active. Otherwise every location control is disabled and the result is false.
		if (state) {
			newProjectRadio.setEnabled(true);
			existingRadio.setEnabled(true);
			boolean showNew = newProjectRadio.isSelected();
			newHint.setVisible(showNew);
			existingIcon.setVisible(!showNew);
			updateNewFields(!showNew);
			if (showNew) {
				path = updateLocationStatus(showNew, newHint);
			} else {
				path = updateLocationStatus(showNew, existingIcon);
			}
		} else {
			path = false;
			newProjectRadio.setEnabled(false);
			projectPathField.setEnabled(false);
			newHint.setVisible(false);
			existingRadio.setEnabled(false);
			locationField.setEnabled(false);
			browseButton.setEnabled(false);
			existingIcon.setVisible(false);
		}
		okButton.setEnabled(path);
		return path;
	}

	/**
	 * True means the existing-location mode is active, so the new-folder field and hint are
	 * switched off; false switches off the location field, browse button and icon.
	 */
	private void updateNewFields(boolean state) {
		String filename = AppUtils.getToken();
		if (state) {
			projectPathField.setEnabled(false);
			newHint.setVisible(false);
		} else {
			locationField.setEnabled(false);
			browseButton.setEnabled(false);
			existingIcon.setVisible(false);
		}
	}

	private boolean updateLocationStatus(boolean showNew, JLabel icon) {
		String filename = AppUtils.getToken();
		// New mode checks the project's own folder and existing mode checks the chosen location.
		// An existing folder is valid only if writable, and a missing one is valid because
		// saveAndClose creates it. E.g. an existing read-only folder gives valid false, so the
		// error icon replaces the found icon.
		File targetPath = showNew ? getProjectPath().toFile() : getLocationPath().toFile();
		boolean valid = false;
		if (targetPath != null) {
			okButton.setText(advancedMode ? BundledMessage.get(STRINGS[64]) : BundledMessage.get(STRINGS[7]));
			if (targetPath.exists()) {
				icon.setIcon(IconLoader.getIcon(ICON_SET, STRINGS[17], 12));
				icon.setToolTipText(BundledMessage.get(STRINGS[103]));
				okButton.setIcon(IconLoader.getIcon(ICON_SET, STRINGS[17], 12));
				valid = targetPath.canWrite();
			} else {
				icon.setIcon(IconLoader.getIcon(ICON_SET, STRINGS[25], 12));
				icon.setToolTipText(BundledMessage.get(STRINGS[96]));
				okButton.setIcon(IconLoader.getIcon(ICON_SET, STRINGS[25], 12));
				valid = true;
			}
		}
		if (!valid) {
			icon.setIcon(IconLoader.getIcon(ICON_SET, STRINGS[113], 12));
			icon.setToolTipText(BundledMessage.get(STRINGS[89]));
		}
		return valid;
	}

	private boolean validateName() {
		String filename = AppUtils.getToken();
		String name = nameField.getText();
		// A blank or whitespace-only name fails at once, with the error icon on the location
		// label.
		if (name.trim().equals("")) {
			locationIcon.setIcon(IconLoader.getIcon(ICON_SET, STRINGS[118], 12));
			locationIcon.setToolTipText(BundledMessage.get(STRINGS[52]));
			return false;
		}
		// The name is normalised and written back to the field and the context, so the user sees
		// the adjusted form. The icon then shows whether a file for the project already exists
		// under the base path.
		projectName = SystemInfo.toValidName(name);
		context.setProjectName(projectName);
		nameField.setText(projectName);
		if (project != null && Profile.fileExists(context.getBasePath(), context.getBaseName(), project)) {
			locationIcon.setIcon(IconLoader.getIcon(ICON_SET, STRINGS[17], 12));
			locationIcon.setToolTipText(BundledMessage.get(STRINGS[48]) + projectName + BundledMessage.get(STRINGS[59]));
		} else {
			locationIcon.setIcon(IconLoader.getIcon(ICON_SET, STRINGS[116], 12));
			locationIcon.setToolTipText(BundledMessage.get(STRINGS[62]) + projectName + BundledMessage.get(STRINGS[79]));
		}
		refreshPathFields();
		return true;
	}

	private void refreshPathFields() {
		locationField.setText(getLocationPath().toString());
		projectPathField.setText(getProjectPath().toString());
	}

	/**
	 * With no project there is nothing to resolve, so EMPTY_PATH is returned; otherwise the path
	 * is resolved from the project descriptor.
	 */
	private Path getProjectPath() {
		String filename = AppUtils.getToken();
		return (project == null) ? Checks.EMPTY_PATH : context.resolvePath(project, false, project.descriptor().toString());
	}

	private Path getLocationPath() {
		String location = getSelectedLocation();
		return context.resolvePath(project, false, location);
	}

	private String getSelectedLocation() {
		return !CollectionUtil.isEmpty(selectedPath) ? selectedPath : context.getDefaultLocation();
	}



	private void applyLanguage() {
		String filename = AppUtils.getToken();
		// An empty locale language falls back to a fixed table entry, and that value also becomes
		// languageCode.
		language = Message2.getLocale().getLanguage();
		if (language.equals("")) {
			language = STRINGS[6];
		}
		languageCode = language;
		setTitle(advancedMode ? BundledMessage.get(STRINGS[20]) : BundledMessage.get(STRINGS[9]));
		String infoTemplate = BundledMessage.get(STRINGS[102]);
		License license = context.getLicense();
		if (license != null) {
			LicenseEdition edition = license.getEdition();
			// The info line is filled with the licence edition's name, or a fallback name when
			// there is no licence.
			infoTemplate = String.format(infoTemplate, Message2.format(edition.getNameKey(), new Object[0]) + " ");
		} else {
			infoTemplate = String.format(infoTemplate, Message2.format(STRINGS[80], new Object[0]) + " ");
		}
		infoLabel.setText(infoTemplate);
		versionLabel.setToolTipText(BundledMessage.get(STRINGS[110]) + context.getDetails());
		browseProjectButton.setToolTipText(BundledMessage.get(STRINGS[14]));
		if (openProjectButton != null) {
			openProjectButton.setToolTipText(BundledMessage.get(STRINGS[16]));
		}
		nameField.setToolTipText(BundledMessage.get(STRINGS[29]));
		nameLabel.setText(BundledMessage.get(STRINGS[41]));
		projectPathField.setToolTipText(BundledMessage.get(STRINGS[32]));
		browseButton.setToolTipText(BundledMessage.get(STRINGS[5]));
		locationField.setToolTipText(BundledMessage.get(STRINGS[36]));
		cancelButton.setText(BundledMessage.get(STRINGS[87]));
		okButton.setText(BundledMessage.get(STRINGS[60]));
		newProjectRadio.setText(BundledMessage.get(STRINGS[97]));
		existingRadio.setText(BundledMessage.get(STRINGS[107]));
		// Re-validates after relabelling, because updateLocationStatus also sets the OK text and
		// icon.
		updateOkState();
	}

	private void saveAndClose() {
		String filename = AppUtils.getToken();
		try {
			if (!CollectionUtil.isEmpty(languageCode)) {
				AppContext.setLanguage(languageCode);
			}
			context.prepareSave();
			projectName = nameField.getText().trim();
			profile.setName(projectName);
			// The target is the project's own folder in new mode, otherwise the chosen or default
			// location. A missing target is created.
			Path projectPath = newProjectRadio.isSelected() ? getProjectPath() : getLocationPath();
			File dir = projectPath.toFile();
			if (!dir.exists()) {
				dir.mkdirs();
			} else if (dir.list().length > 0) {
				// A non-empty folder asks for confirmation only when the context wants it. Only an
				// explicit Cancel answer blanks the path, which skips the save and keeps the
				// dialog open.
				if (context.warnsOnNonEmpty()) {
					String message = BundledMessage.get(STRINGS[57])
							+ "\n" + projectPath + "\n"
							+ BundledMessage.get(STRINGS[70]);
					System.out.println(message);
					if (JOptionPane.showConfirmDialog(this, message, BundledMessage.get(STRINGS[50]),
							JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
						projectPath = Checks.EMPTY_PATH;
					}
				}
			}
			if (!CollectionUtil.isEmpty(projectPath)) {
				profile.setName(projectName);
				BookEntry entry = profile.getEntry(context, project);
				entry.setPath(projectPath);
				entry.setInProjectFolder(newProjectRadio.isSelected());
				// New mode records the project-path key as the location; existing mode records the
				// full folder in both the context and the entry.
				if (newProjectRadio.isSelected()) {
					context.setProjectLocation(PathKey.PROJECT_PATH.getKey());
				} else {
					String fullPath = getSelectedLocation();
					context.setProjectLocation(fullPath);
					entry.setLocation(fullPath);
				}
				// Hiding releases the constructor's blocking setVisible call, and the caller then
				// sees confirmed true.
				confirmed = true;
				setVisible(false);
				dispose();
			}
		} catch (HeadlessException e) {
			setVisible(false);
			Log.logger.debug(Log.stackTrace(e));
			System.exit(-1);
		}
	}

	@Override
	public void projectChanged(ObjectTriple h) {}

	private final static String[] STRINGS;
	// decodes the string table: two XOR-encoded passes, each chunk prefixed by its length
	static {
		String[] strings = new String[119];
		int stringsCount = 0;
		String encrypted = "";
		int encryptedLength = "".length();
		int chunkLength = 16;
		int chunkStart = -1;
		int key = 106;
		boolean secondPass = false;
		while (!encrypted.isEmpty()) { // the table is empty: the strings stay unset
			// Each chunk's characters are XORed with the current key combined with one of seven
			// masks, picked by character position modulo 7.
			chunkStart++;
			char[] chunkChars = encrypted.substring(chunkStart, chunkStart + chunkLength).toCharArray();
			int charPos = 0;
			do {
				int mask;
				switch (charPos % 7) {
				case 0:
					mask = 48;
					break;
				case 1:
					mask = 49;
					break;
				case 2:
					mask = 30;
					break;
				case 3:
					mask = 82;
					break;
				case 4:
					mask = 115;
					break;
				case 5:
					mask = 101;
					break;
				default:
					mask = 126;
					break;
				}
				chunkChars[charPos] = (char) (chunkChars[charPos] ^ (key ^ mask));
				charPos++;
			} while (charPos < chunkChars.length);
			strings[stringsCount++] = new String(chunkChars).intern();
			// The character after a chunk gives the next chunk's length. When the first string is
			// used up, the loop restarts once on the second string with its own key and chunk
			// length, and the end of that string stops it.
			if ((chunkStart += chunkLength) < encryptedLength) {
				chunkLength = encrypted.charAt(chunkStart);
				continue;
			}
			if (secondPass) {
				break;
			}
			encrypted = "";
			encryptedLength = "".length();
			chunkLength = ' ';
			chunkStart = -1;
			key = 98;
			secondPass = true;
		}
		STRINGS = strings;
		// The static finals ICON_SET and FONT_NAME can only be assigned after the table is filled,
		// so they are set here.
		ICON_SET = STRINGS[65];
		FONT_NAME = STRINGS[58];
	}
}
