/*
 * Builds a Swing panel for choosing a file-system path under an application directory, under a
 * project directory, or as a custom entry typed or browsed into a text field. The radio buttons
 * and the browse dialog call refresh. refresh derives a base path and suffix from the selected
 * mode and checks them with validatePath, which also colours the field and sets the status icon.
 * It then stores the resulting Path and notifies path-change listeners. Changes to the field pass
 * through the registered path filters, and the result is written back only if a filter alters the
 * path. A static skip-validation flag shared by every instance changes several of these branches.
 */
package unnamed;

import annotations.NotNull;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

/**
 * Holds the three radio buttons, the path field with its status icon and browse button, and the
 * Path derived from them. The listenerList inherited from JComponent stores both the path-change
 * listeners and the path-filter listeners.
 */
public class PathChooserPanel2 extends JPanel {

	private static final String DEFAULT_COLUMN_CONSTRAINTS;
	private static final String DEFAULT_LAYOUT_CONSTRAINTS;

	private static final long serialVersionUID = 1L;

	public static final int DEFAULT_TIMEOUT = 2000;
	
	/**
	 * Stays false, so the radio button row is hidden when the panel is built.
	 */
	private boolean detailsVisible = false;
	private Component owner = null;
	private JPanel borderPanel;
	private boolean initialized = false;

	/**
	 * Re-entry guard for refresh. refresh sets the field text, which can lead through the field's
	 * change listener to setPath and back into refresh.
	 */
	private boolean updating = false;
	private JPanel rowPanel;
	private JPanel radioPanel;

	private File applicationDirectory = null;
	private File projectDirectory = null;
	private JRadioButton applicationButton;
	private JRadioButton projectButton;
	JRadioButton customButton;
	private JTextField pathField;
	private JButton browseButton;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private String basePath;
	private JPanel pathPanel;
	private JLabel statusIcon;
	private boolean required;
	private boolean mustExist;

	private static String okIconName;
	private static String warningIconName;
	private static String errorIconName;
	/**
	 * True once refresh has built path from a base and a suffix. onPathFieldChanged then filters
	 * that stored path instead of re-reading the field.
	 */
	private boolean relativePath;
	/**
	 * Starts as the empty marker. refresh falls back to it whenever validation gives no usable
	 * result.
	 */
	private Path path = Checks.EMPTY_PATH;
	private String subPath = "";
	private String title = "";
	private String tooltip = "";
	private JLabel hintLabel;
	
	
	/**
	 * Remembered so that reselecting the custom button can restore what was last typed or browsed.
	 */
	private String lastCustomPath = "";
	private String applicationPath;
	private String projectPath = "";
	/**
	 * When true and validation is on, refresh appends the project directory's name to the sub path
	 * for the application mode.
	 */
	private boolean relative = false;
	private JLabel descriptionLabel;
	public TitledBorder border;
	/**
	 * Static, so toggling it affects every panel in the process.
	 */
	private static boolean skipValidation = false;

	private static final int[] STRING_MASK = {113, 86, 26, 35, 104, 21, 46};
	private static final String[] STRINGS;

	static {
		setSkipValidation(false);
		String[] strings = new String[41];
		int count = unpack("", 26, 93, strings, 0);
		unpack("", 23, 42, strings, count);
		STRINGS = strings;
		DEFAULT_COLUMN_CONSTRAINTS = STRINGS[20];
		DEFAULT_LAYOUT_CONSTRAINTS = STRINGS[25];
		okIconName = STRINGS[10];
		warningIconName = STRINGS[36];
		errorIconName = STRINGS[12];
	}

	// Each chunk after the first is preceded by a char holding its length.
	private static int unpack(String packed, int firstLength, int key, String[] target, int index) {
		int length = packed.length();
		int chunkLength = firstLength;
		int position = -1;
		while (true) {
		    if (packed.isEmpty()) return index; // the table is empty: the strings stay unset
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (key ^ STRING_MASK[i % 7]));
				i++;
			} while (i < chars.length);
			target[index++] = new String(chars).intern();
			position += chunkLength;
			if (position >= length) {
				return index;
			}
			// The char after a chunk gives the next chunk's length. The loop increments position
			// once before slicing, which skips over that length char.
			chunkLength = packed.charAt(position);
		}
	}
	
	public static void setSkipValidation(boolean skip) {
		skipValidation = skip;
	}

	public static boolean isSkipValidation() {
		return skipValidation;
	}
	
	public static boolean isValidationEnabled() {
		return !isSkipValidation();
	}

	/**
	 * Answers from the stored Path that refresh or setPath produced, not from the live field text.
	 */
	public boolean pathExists() {
		if (CollectionUtil.isSet(getPath())) {
			return false;
		}
		return Files.exists(getPath());
	}

	public boolean isEmptyDirectory() {
		Path path = getPath();
		// True only for an existing directory with no entries. A non-directory or an unset path
		// gives false.
		if (CollectionUtil.isSet(path)) {
			File file = path.toFile();
			if (file.isDirectory() && file.list().length == 0) {
				return true;
			}
		}
		return false;
	}

	public boolean isRelativePath() {
		return relativePath;
	}

	public void setRelative(boolean b) {
			relative = b;
	}

	/**
	 * Null arguments leave the previous directory in place. Nothing is refreshed here, so the new
	 * directories take effect on the next refresh.
	 */
	public void setDirectories(String appDir, String projectDir) {
		if (appDir != null) {
			applicationDirectory = new File(appDir);
		}
		if (projectDir != null) {
			projectDirectory = new File(projectDir);
		}
	}

	public Path getPath() {
			return path;
	}
	
	/**
	 * Sets path from the string before refresh recomputes it from the buttons and field. When
	 * Flags4 is enabled, it flips the global skip-validation flag relative to its value before the
	 * call.
	 */
	@Deprecated
	public void setPathFromString(String value) {
			path = Paths.get(value);
			boolean validationEnabled = isValidationEnabled();
			pathField.setText(value);
			refresh();
			if (Flags4.isEnabled()) {
				setSkipValidation(!validationEnabled);
			}
	}

	/**
	 * Writing the text can fire the field's change listener. The updating guard in refresh keeps
	 * the nested refresh calls from recursing.
	 */
	public void setPath(@NotNull Path value) {
			this.path = value;
			pathField.setText(path.toString());
			refresh();
	}

	/**
	 * Compares the field with the paths last computed by refresh, checking application before
	 * project. Before the application mode has been refreshed, applicationPath is null and cannot
	 * match.
	 */
	public PathType getPathType() {
		if (pathField.getText().equals(applicationPath)) {
			return PathType.APPLICATION;
		} else if (pathField.getText().equals(projectPath)) {
			return PathType.PROJECT;
		} else {
			return PathType.CUSTOM;
		}
	}

	private Path getPathFromField() {
		return Paths.get(pathField.getText());
	}

	/**
	 * Selecting a button in the shared ButtonGroup deselects the others. When validation is
	 * enabled, each match returns straight away. Setting the selection does not fire the action
	 * listeners, so refresh does not run here.
	 */
	public void setPathType(PathType type) {
		boolean validationEnabled = isValidationEnabled();
		if (type.equals(PathType.APPLICATION)) {
			applicationButton.setSelected(true);
			if (validationEnabled) {
				return;
			}
		}
		if (type.equals(PathType.PROJECT)) {
			projectButton.setSelected(true);
			if (validationEnabled) {

				return;
			}
		}
		if (type.equals(PathType.CUSTOM)) {
			customButton.setSelected(true);
		}
	}

	public void addPathChangeListener(ProjectListener listener) {
		listenerList.add(ProjectListener.class, listener);
	}

	public void removePathChangeListener(ProjectListener listener) {
		listenerList.remove(ProjectListener.class, listener);
	}

	public void addPathFilterListener(PathFilterListener listener) {
		listenerList.add(PathFilterListener.class, listener);
	}

	public void removePathFilterListener(PathFilterListener listener) {
		listenerList.remove(PathFilterListener.class, listener);
	}

	public ProjectListener[] getPathChangeListeners() {
		return listenerList.getListeners(ProjectListener.class);
	}

	/**
	 * All component updates are queued onto the event dispatch thread, so the call can come from
	 * any thread. The border title turns dark green for true and red for false, and only if the
	 * panel has a TitledBorder.
	 */
	public void setStatus(boolean b, String title, String tooltipText) {
		EventQueue.invokeLater(() -> {
			try {
				String iconName = b ? okIconName : errorIconName;
				statusIcon.setIcon(new ImageIcon(ResourceLocator.toUrl(iconName)));
				statusIcon.setToolTipText(tooltipText);
				TitledBorder tb = (TitledBorder) borderPanel.getBorder();
				Color color = (tb != null) ? b ? Color.GREEN.darker() : Color.RED : null;
				if (tb != null) {
					tb.setTitle(title);
					tb.setTitleColor(color);
				}
				borderPanel.validate();
				borderPanel.updateUI();
			} catch (Exception e) {
				Log.LOGGER.error(e);
			}
		});
	}

	/**
	 * Uses the stored path when relativePath is set, otherwise the field text. For example, if a
	 * filter turns a/b into a/c, setPath writes a/c back and refreshes.
	 */
	private void onPathFieldChanged(ChangeEvent event) {
		Path path = relativePath ? this.path : getPathFromField();
		Path filteredPath = applyFilters(path);
		if (!filteredPath.equals(path)) {
			setPath(filteredPath);
		}
	}

	/**
	 * Any exception during construction is logged rather than thrown. In that case initialized
	 * stays false and refresh does nothing.
	 */
	public PathChooserPanel2(Component owner, String appDir, String projectDir, String title, String subPath, String tooltip, boolean globalVisible, boolean required, boolean mustExist) {
		
		try {
			
			borderPanel = new JPanel();

			if (appDir != null) {
				applicationDirectory = new File(appDir);
			}
			if (projectDir != null) {
				projectDirectory = new File(projectDir);
			}

			try {
				this.owner = owner;
				this.subPath = subPath;
				this.title = title;
				this.tooltip = tooltip;
				this.required = required;
				this.mustExist = mustExist;
				setLayout(new MigLayout(STRINGS[7], STRINGS[18], STRINGS[3]));

				setPreferredSize(new Dimension(425, 58));
				if ( !title.equals("") ) {
					border = new TitledBorder(null, title , TitledBorder.LEADING, TitledBorder.TOP, null, null);
					borderPanel.setBorder(border);
				}
			} catch (Exception e) {
				throw asRuntime(e);
			}

			borderPanel.setLayout(new MigLayout(STRINGS[25], STRINGS[20], STRINGS[31]));
			add(borderPanel, STRINGS[4]);

			rowPanel = new JPanel();
			borderPanel.add(rowPanel, STRINGS[17]);
			rowPanel.setLayout(new MigLayout(STRINGS[25], STRINGS[20], STRINGS[27]));

			radioPanel = new JPanel();
			radioPanel.setBorder(null);
			rowPanel.add(radioPanel, STRINGS[2]);
			
			radioPanel.setLayout(new MigLayout(STRINGS[25], STRINGS[32], STRINGS[31]));

			hintLabel = new JLabel("");

			radioPanel.add(hintLabel, STRINGS[21]);
			
			customButton = new JRadioButton(BundledMessage.lookupOrDefault(STRINGS[37]));
			// Both the custom and project buttons are set selected. The ButtonGroup keeps only the
			// later one, so the project button starts selected.
			customButton.setSelected(true);
			buttonGroup.add(customButton);
			
			// Restores the remembered custom text, if any, before refreshing, so switching back
			// from another mode does not keep the application or project path.
			customButton.addActionListener(event -> {
				if ( !lastCustomPath.equals("")) {
					pathField.setText(lastCustomPath);
				}
				refresh();
			});	
			// Disabled only until the first refresh, which re-enables all three buttons.
			customButton.setEnabled(false);

			applicationButton = new JRadioButton(BundledMessage.lookupOrDefault(STRINGS[14]));
			buttonGroup.add(applicationButton);
			applicationButton.addActionListener(event -> refresh());
			applicationButton.setVisible(globalVisible);
			
			projectButton = new JRadioButton(BundledMessage.lookupOrDefault(STRINGS[28]));
			projectButton.setSelected(true);
			buttonGroup.add(projectButton);
			projectButton.addActionListener(event -> refresh());
			
			radioPanel.add(projectButton, STRINGS[0]);
			radioPanel.add(applicationButton, STRINGS[38]);
	
			customButton.setAlignmentX(Component.CENTER_ALIGNMENT);
			radioPanel.add(customButton, STRINGS[15]);

			descriptionLabel = new JLabel(BundledMessage.lookupOrDefault(STRINGS[39]));
			radioPanel.add(descriptionLabel, STRINGS[24]);
			
			
			radioPanel.setVisible(detailsVisible);
			pathPanel = new JPanel();
			rowPanel.add(pathPanel, STRINGS[40]);
			pathPanel.setLayout(new MigLayout(STRINGS[25], STRINGS[30], STRINGS[31]));

			statusIcon = new JLabel(STRINGS[5]);
			pathPanel.add(statusIcon, STRINGS[23]);

			pathField = new JTextField();
			pathPanel.add(pathField, STRINGS[16]);
			pathField.setColumns(10);
			// Changes to the field's text go to onPathFieldChanged, which applies the path
			// filters.
			SwingHelper.bindChangeListener(pathField, this::onPathFieldChanged);

			pathField.addKeyListener(new PathFieldKeyListener(this));

			pathField.setToolTipText(tooltip);

			pathField.setFont(new Font(STRINGS[34], Font.PLAIN, 11));
			pathField.setColumns(10);

			browseButton = new JButton();
			Icon browseIcon = IconLoader.load(STRINGS[11], STRINGS[8], 24);
			browseButton.setIcon(browseIcon);
			browseButton.setMaximumSize(new Dimension(30, 30));
			browseButton.setFocusPainted(false);
			pathPanel.add(browseButton, STRINGS[1]);

			// The dialog opens at the field's current text. If the chosen file does not exist, its
			// parent is used instead. For example, choosing a missing /tmp/new.txt puts /tmp into
			// the field.
			browseButton.addActionListener(event -> {
				File currentPath = new File(pathField.getText());
				CustomFileChooser fc = new CustomFileChooser();
				fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				fc.setCurrentDirectory(currentPath.getAbsoluteFile());
				fc.setSelectedFile(currentPath.getAbsoluteFile());
				fc.setDialogTitle(BundledMessage.lookupOrDefault(STRINGS[33]));
				fc.setApproveButtonText(BundledMessage.lookupOrDefault(STRINGS[35]));
				File newPath = null;
				int input = fc.showOpenDialog(owner);
				if (owner != null) {
					owner.requestFocus();
				}
				switch (input) {
					case JFileChooser.APPROVE_OPTION:
						if (fc.getSelectedFile() != null) {
							newPath = fc.getSelectedFile().exists() ? fc.getSelectedFile() : new File(fc.getSelectedFile().getParent());
							pathField.setText(newPath.getAbsolutePath());
							lastCustomPath = pathField.getText();
						}
						break;
					case JFileChooser.CANCEL_OPTION:
						break;
					case JFileChooser.ERROR_OPTION:
						break;
					default:
				}
				fc.removeAll();
				fc = null;
				// Any browse, even a cancelled one, switches to custom mode and refreshes.
				if (!customButton.isSelected()) {
					customButton.setSelected(true);
				}
				refresh();
			});
			initialized = true;
			refresh();

		} catch (Exception e) {
			Log.LOGGER.error(e);
		}
	}

	/**
	 * Returns true or false for the exists checks. It returns null when the path is empty, has no
	 * parent, has an unwritable parent, or when an exception occurs. The status icon and field
	 * colour are set as a side effect.
	 */
	public static Boolean validatePath(JTextField fieldPathName, JLabel lblStatus, String basePath, String subPath, boolean mustExist, boolean emptyPath) {

		String iconName;
		String path = basePath;
		String tooltip = "";
		String tooltipOk = "";
		Boolean valid = null;
		try {
			boolean checkSubPath = true;
			// An empty basePath means the custom mode outside the application directory, so the
			// field text is checked instead. A trailing separator is stripped, so /tmp/out/
			// becomes /tmp/out.
			if (path.equals("")) {
				path = fieldPathName.getText();
				checkSubPath = false;
				if (path.endsWith(File.separator)) {
					path = path.substring(0, path.lastIndexOf(File.separator));
					checkSubPath = isSkipValidation();
				}
			}
			// a missing path loses its last segment unless the sub path is empty
			if (checkSubPath && !new File(path).exists() && subPath != null && !(subPath.equals("") && path.endsWith(subPath))) {
				// Example: a missing /opt/app/data with sub path /data is cut back to /opt/app, so
				// the writable-parent check below tests /opt.
				path = path.substring(0, path.lastIndexOf(File.separator));
			}
			File nomFile = new File(path);
			lblStatus.setText("");
			// Existence here is tested on the raw field text, not on the trimmed path.
			if (mustExist) {
				if (new File(fieldPathName.getText()).exists()) {
					iconName = okIconName;
					tooltip = tooltipOk = BundledMessage.lookupOrDefault(STRINGS[9]);
					fieldPathName.setForeground(lblStatus.getForeground());
					valid = true;
				} else {
					iconName = errorIconName;
					tooltip = tooltipOk = BundledMessage.lookupOrDefault(STRINGS[29]);
					fieldPathName.setForeground(Color.RED);
					valid = false;
				}
			} else if (nomFile.toString().equals("") || nomFile.getParent() == null || !new File(nomFile.getParent()).canWrite()) {
				iconName = errorIconName;
				tooltip = tooltipOk = BundledMessage.lookupOrDefault(STRINGS[13]);
				fieldPathName.setForeground(Color.RED);
			} else if (new File(fieldPathName.getText()).exists()) {
				iconName = okIconName;
				tooltip = tooltipOk = BundledMessage.lookupOrDefault(STRINGS[19]);
				fieldPathName.setForeground(Color.BLACK);
				valid = true;
			} else {
				iconName = warningIconName;
				tooltip = tooltipOk = BundledMessage.lookupOrDefault(STRINGS[6]);
				fieldPathName.setForeground(Palette.ORANGE);
				valid = false;
			}
			lblStatus.setIcon(IconLoader.load(STRINGS[26], iconName, 14));
			lblStatus.setToolTipText(tooltipOk);
		} catch (Exception e) {
			Log.LOGGER.error(Log.formatError(e));
		}
		return valid;
	}

	/**
	 * Recomputes basePath and suffixPath from the selected button. Example: with the application
	 * button, /opt/app as applicationDirectory, sub path /data and relative off, the field becomes
	 * /opt/app/data.
	 */
	final void refresh() {
		try {
			if (initialized && !updating) {
				updating = true;
				relativePath = false;
				Boolean valid = false;

				applicationButton.setEnabled(true);
				projectButton.setEnabled(true);
				customButton.setEnabled(true);

				String suffixPath = "";
				String absolutePath = "";

				if (relative) {
					absolutePath = subPath + File.separator + projectDirectory.getName();
					if (isSkipValidation()) {
						absolutePath = subPath;
					}
				} else {
					absolutePath = subPath;
				}

				if (applicationButton.isSelected()) {
					basePath = applicationDirectory.getAbsolutePath();
					suffixPath = absolutePath;
					applicationPath = basePath + suffixPath;
					pathField.setText(applicationPath);
				}

				if (projectButton.isSelected()) {
					basePath = projectDirectory.getAbsolutePath();
					suffixPath = subPath;
					projectPath = basePath + suffixPath;

					pathField.setText(projectPath);
				}

				if (customButton.isSelected()) {
					lastCustomPath = pathField.getText();
					basePath = pathField.getText();
					// a custom path inside the application directory is split into that directory and the rest
					if (applicationDirectory != null && basePath.toLowerCase().startsWith(applicationDirectory.getAbsolutePath().toLowerCase())) {
						suffixPath = basePath.substring(applicationDirectory.getAbsolutePath().length());
						basePath = applicationDirectory.getAbsolutePath();
						if (isSkipValidation()) {
							suffixPath = "";
						}
					} else {
						suffixPath = "";
					}
				}

				// The panel's required flag is passed as the mustExist argument, and mustExist as
				// emptyPath.
				valid = validatePath(pathField, statusIcon, basePath, suffixPath, required, mustExist);
				if (required) {
					if (!valid) {
						path = Checks.EMPTY_PATH;
						relativePath = false;
					}
					if (valid || isSkipValidation()) {
						path = Paths.get(basePath, suffixPath);
						relativePath = true;
					}
				}
				// With validation skipped, this block can overwrite the path set by the required
				// branch above. A non-null result, or skipping validation, joins base and suffix
				// into the stored Path.
				if (!required || isSkipValidation()) {
					if ((valid == null)) {
						path = Checks.EMPTY_PATH;
						relativePath = false;
					}
					if (valid != null || isSkipValidation()) {
						path = Paths.get(basePath, suffixPath);
						relativePath = true;
					}
				}
				pathField.setToolTipText(this.pathField.getText());
				// One event is created lazily and shared by every listener. None is built when no
				// listeners are registered.
				ObjectTriple event = null;
				ProjectListener[] changeListeners = getPathChangeListeners();
				for (ProjectListener projectListener : changeListeners) {
					if (event == null) {
						event = new ObjectTriple(this);
					}
					projectListener.onPathChanged(event);
				}
				updating = false;
			}
		} catch (Exception e) {
			Log.LOGGER.error(STRINGS[22]  + e.getMessage());
		}
		// Cleared again after the catch, so a failure inside the guarded block cannot leave later
		// refreshes blocked.
		updating = false;
	}
	/**
	 * Filters run in registration order, each receiving the previous filter's output.
	 */
	private Path applyFilters(Path path) {
		for (PathFilterListener pathFilterListener : listenerList.getListeners(PathFilterListener.class)) {
			path = pathFilterListener.filter(path);
		}
		return path;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
		this.border.setTitle(title);
	}
	public String getSubPath() {
		return subPath;
	}
	/**
	 * Only stores the value. The new sub path is applied on the next refresh.
	 */
	public void setSubPath(String subPath) {
		this.subPath = subPath;
	}

	private static Exception asRuntime(Exception e) {
		return e;
	}

}
