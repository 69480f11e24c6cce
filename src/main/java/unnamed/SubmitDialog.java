package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

public class SubmitDialog extends JDialog implements KeyMatcher {

	private static final long		serialVersionUID	= 1L;
	@NotNull
	private final SystemInfo context;
	ActionListener					cancelAction		= e -> cancel();
	private boolean					dirty				= false;
	private JButton					okButton;
	private JTextField				pathField;
	private JTextField				nameField;
	@NotNull
	private final Document3			document;
	private JTextField				hashField;
	private JTextField				idField;
	@NotNull
	private DocumentData			result				= new DocumentData();
	private JTextArea				notesArea;
	private String					baseName			= "";
	private JButton					removeButton;
	private JButton					saveButton;
	private final ButtonGroup		modeGroup			= new ButtonGroup();
	private ValidationMode			mode				= ValidationMode.DEFAULT;
	@Nullable
	private FileEntry				file;
	private FileChangeValidator				settings;
	private ShareHandler				handler;
	private boolean					pending;
	private boolean					validated			= false;
	JComboBox<File>					folderCombo;
	JTextField unusedField = new JTextField();

	public SubmitDialog(@Nullable final Window parent, @NotNull final AppContext appContext, @NotNull Document3 document) {
		this(parent, appContext, false, document);
		this.file = findFile(document);
		buildLayout(parent);
	}

	protected static FileEntry findFile(Document3 document) {
		if (document == null) {
			return null;
		}
		Object path = document.b(AppConstants.logName);
		FileEntry file = null;
		if (path != null) {
			file = App.getInstance().getFileListPanel().findFile(Paths.get(path.toString()));
		}
		return file;
	}

	public SubmitDialog(@Nullable final Window parent, @NotNull final SystemInfo context, @NotNull FileEntry fileEntry,
			boolean validated) {
		this(parent, context, validated, fileEntry.getDocument(true));
		this.file = fileEntry;
		buildLayout(parent);
	}

	private SubmitDialog(@Nullable final Window parent, @NotNull final SystemInfo context, boolean validated,
			@NotNull Document3 document) {
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		this.document = Objects.requireNonNull(document);
		this.context = Objects.requireNonNull(context);
		setIconImage(Toolkit.getDefaultToolkit().getImage(SubmitDialog.class.getResource(strings[77])));
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		settings = App.getInstance().getFileChangeValidator();
		mode = settings.getValidationMode();
		handler = settings.getValidator();
		this.validated = validated;
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		getRootPane().registerKeyboardAction(cancelAction, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		addWindowListener(new SaveOnCloseListener(this));
	}

	public final void buildLayout(Window parent) {
		String[] $ = FileListPanel.getStrings();
		try {
			setBounds(100, 100, 550, 400);
			LayoutConfig layout = new LayoutConfig(strings[7], strings[46], strings[44]);
			getContentPane().setLayout(layout.createLayout());
			{
				JPanel radioButtonPanel = new JPanel();
				radioButtonPanel.setFocusTraversalKeysEnabled(false);
				radioButtonPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
				getContentPane().add(radioButtonPanel, strings[8]);
				radioButtonPanel.setLayout(new MigLayout("", strings[36], strings[101]));
				String message = Message2.format(strings[67], new Object[0]);
				JLabel label = new JLabel(message);
				radioButtonPanel.add(label, strings[38]);
				JRadioButton manual = new JRadioButton(Message2
						.format(strings[34], new Object[0]));
				JRadioButton auto = new JRadioButton(Message2
						.format(strings[16], new Object[0]));
				pathField = new JTextField();
				pathField.setEnabled(false);
				pathField.setEditable(false);
				ActionListener al = e -> {
					if (manual.isSelected()) {
						pending = true;
						pathField.setEnabled(false);
					}
					if (auto.isSelected()) {
						pending = false;
						pathField.setEnabled(false);
					}
				};
				modeGroup.add(manual);
				radioButtonPanel.add(manual, strings[30]);
				manual.addActionListener(al);
				{
					auto.setSelected(true);
					modeGroup.add(auto);
					radioButtonPanel.add(auto, strings[103]);
					auto.addActionListener(al);
				}
				switch (mode) {
				case DEFAULT:
					if (!auto.isSelected()) {
						auto.setSelected(true);
					}
					auto.setEnabled(true);
					manual.setEnabled(false);
					pending = false;
					break;
				case VALIDATION:

					auto.setEnabled(true);
					manual.setEnabled(true);
					pending = false;
					if (isPendingState(document)) {
						auto.setEnabled(false);
						auto.setSelected(false);
						manual.doClick();
					}
					break;
				case MANDATORYVALIDATION:
					auto.setEnabled(false);
					if (!manual.isSelected()) {
						manual.setSelected(true);
					}
					pending = true;
					break;
				default:
					if (Log.v != null)
						Log.v.error(SubmitDialog.strings[89]);
				}
				if (validated) {
					manual.doClick();
					manual.setVisible(false);
					auto.setVisible(false);
					label.setText(strings[70]);
				}
			}
			{
				JPanel panel = new JPanel();
				getContentPane().add(panel, strings[11]);
				panel.setLayout(new MigLayout("", strings[88], strings[23]));
				JLabel lblNewLabel = new JLabel("");
				lblNewLabel.setIcon(IconLoader.a(strings[9], strings[63], 18));
				panel.add(lblNewLabel, strings[48]);
				panel.add(pathField, strings[28]);
				Path path = defaultPath();
				if (!CollectionUtil.a(path)) {
					pathField.setText(path.toString());
				}
			}
			populateFolders();
			{
				final JPanel panel = new JPanel();
				getContentPane().add(panel, strings[57]);
				panel.setLayout(new MigLayout("", strings[81], strings[106]));
				{
					String message = Message2.format(strings[6], new Object[0]);
					JLabel label = new JLabel(message);
					panel.add(label, strings[35]);
				}
				{
					nameField = new JTextField();
					panel.add(nameField, strings[37]);
				}
				{
					String message = Message2.format(strings[32], new Object[0]);
					JLabel label = new JLabel(message);
					panel.add(label, strings[60]);
				}
				{
					String message = Message2.format(strings[74], new Object[0]);
					JLabel label = new JLabel(message);
					panel.add(label, strings[3]);
				}
				{
					idField = new JTextField();
					idField.setEditable(false);
					panel.add(idField, strings[13]);
				}
				{
					hashField = new JTextField();
					panel.add(hashField, strings[43]);
				}
			}
			{
				JPanel notesPanel = new JPanel();
				notesPanel.setBorder(new TitledBorder(null, Message2.format(strings[20], new Object[0]),
						TitledBorder.LEADING, TitledBorder.TOP, null, null));
				getContentPane().add(notesPanel, strings[27]);
				notesPanel.setLayout(new MigLayout(strings[82], strings[102], strings[102]));
				{
					notesArea = new JTextArea();
					SwingHelper.bindChangeListener(notesArea, c -> refreshOkState());
					notesPanel.add(notesArea, strings[28]);
				}
			}
			{
				JPanel backupPanel = new JPanel();
				getContentPane().add(backupPanel, strings[79]);
				backupPanel.setLayout(new MigLayout("", strings[106], strings[2]));
				{
					JCheckBox backupEnabled = new JCheckBox(Message2
							.format(strings[85], new Object[0]));
					backupEnabled.setEnabled(false);
					backupPanel.add(backupEnabled, strings[35]);
				}
			}
			{
				JPanel panel = new JPanel();
				getContentPane().add(panel, strings[31]);
				panel.setLayout(new MigLayout(strings[104], strings[76], strings[102]));
				{
					if (!validated) {
						okButton = new JButton(Message2.format(strings[45], new Object[0]));
						okButton.setIcon(IconLoader.a(strings[105], strings[52], 16));
					} else {
						okButton = new JButton(Message2.format(strings[59], new Object[0]));
						okButton.setIcon(IconLoader.a(strings[83], strings[97], 16));
					}
					okButton.setToolTipText(strings[0]);
					okButton.setActionCommand(strings[90]);
					okButton.setEnabled(true);
					okButton.addActionListener(e -> {
						String[] s = FileListPanel.getStrings();
						if (!nameField.getText().isEmpty()) {
							submit();
						} else {
							JOptionPane.showMessageDialog(this, SubmitDialog.strings[29], SubmitDialog.strings[109],
									JOptionPane.ERROR_MESSAGE);
						}
					});
					panel.add(okButton, strings[58]);
				}
				{
					JButton cancelButton = new JButton(Message2.format(strings[75], new Object[0]));
					cancelButton.setIcon(IconLoader.a(strings[105], strings[108], 16));
					cancelButton.setActionCommand(strings[15]);
					cancelButton.addActionListener(e -> cancel());
					cancelButton.setToolTipText(strings[24]);
					panel.add(cancelButton, strings[28]);
				}
				{
					if (!validated) {
						this.removeButton = new JButton(Message2.format(strings[12], new Object[0]));
						removeButton.setIcon(IconLoader.a(strings[105], strings[87], 24));
						removeButton.setRolloverIcon(IconLoader.a(strings[105], strings[72], 24));
						removeButton.setActionCommand(strings[40]);
						removeButton.addActionListener(e -> {
							removeFile();
						});
						panel.add(removeButton, strings[56]);
					} else {
						this.saveButton = new JButton(Message2.format(strings[98], new Object[0]));
						saveButton.setEnabled(!notesArea.getText().isEmpty());
						saveButton.setIcon(IconLoader.a(strings[61], strings[21], 24));
						saveButton.setRolloverIcon(IconLoader.a(strings[61], strings[99], 24));
						saveButton.setActionCommand(strings[41]);
						saveButton.addActionListener(e -> {
							String[] s = FileListPanel.getStrings();
							if (file != null) {
								file.setLogText(notesArea.getText());
								handler.e(file);
								App.getInstance().getFileListPanel().update(file);
								close();
							} else {
								if (Log.v != null)
									Log.v.error(SubmitDialog.strings[51]);
							}
						});
						panel.add(saveButton, strings[56]);
					}
				}
				if (removeButton != null && pending) {
					removeButton.setEnabled(false);
				}
			}
			setLocationRelativeTo(parent);
			refreshFields();
		} catch (final Exception e1) {
			Log.v.error(Log.a(e1));
		}
	}

	private void populateFolders() {
		File[] files = listFolders(new File[] {});
		{
			JPanel panel = new JPanel();
			getContentPane().add(panel, strings[95]);
			panel.setLayout(new MigLayout("", strings[92], strings[25]));
			JLabel label = new JLabel(Message2.format(strings[14], new Object[0]));
			panel.add(label, strings[78]);
			folderCombo = new JComboBox<>(files);
			folderCombo.setRenderer((list, value, index, isSelected, cellHasFocus) -> {
				String[] s = FileListPanel.getStrings();
				JLabel label1 = new JLabel();
				if (value == null) {
					return label1;
				}
				// the base folder itself is shown as a blank entry
				if (index == -1 && folderCombo.getSelectedIndex() == 0 || index == 0) {
					label1.setText(" ");
				} else {
					File valueFile = value;
					label1.setText(valueFile.getName());
				}
				return label1;
			});
			folderCombo.addActionListener(e -> {
				if (folderCombo.getSelectedItem() != null) {
					pathField.setText(folderCombo.getSelectedItem().toString());
				}
			});
			folderCombo.setSelectedItem(defaultPath().toFile());
			panel.add(folderCombo, strings[91]);
			JButton button = new JButton(strings[1]);
			button.addActionListener(e -> {
				String[] s = FileListPanel.getStrings();
				Path folder = createFolder();
				if (folder != null) {
					DefaultComboBoxModel<File> model = (DefaultComboBoxModel<File>) folderCombo.getModel();
					model.removeAllElements();
					File[] folders = listFolders(files);
					for (File folder2 : folders) {
						model.addElement(folder2);
					}
					model.setSelectedItem(folder.toFile());
				}
			});
			panel.add(button, strings[94]);
			folderCombo.setEnabled(!document.isProtected());
			button.setEnabled(!document.isProtected());
		}
	}

	private Path defaultPath() {
		Path path = Paths.get(document.getValue(AppConstants.logName));
		Path dir = null;
		if (path != null) {
			dir = path.getParent();
		}
		if (dir == null) {
			dir = context.getSubscriptionsDir();
		}
		return dir;
	}

	/**
	 * Asks for a folder name and creates that folder under the base folder.
	 */
	public Path createFolder() {
		String name;
		Consumer<TextOwner> check = (x -> {
			String text = x.a();
			Matcher matcher = Pattern.compile(SubmitDialog.strings[80]).matcher(text);
			if (matcher.find()) {
				x.a(Message2.format(SubmitDialog.strings[107], new Object[0]));
				SwingUtilities.invokeLater(x::pack);
				return;
			}
			String check1 = text;
			Path file = context.getSubscriptionsDir().resolve(check1);
			if (CollectionUtil.e(check1)) {
				x.a(Message2.format(SubmitDialog.strings[93], new Object[0]));
				return;
			}
			if (Checks.g(file)) {
				x.a(Message2.format(SubmitDialog.strings[33], new Object[0]));
				SwingUtilities.invokeLater(x::pack);
				return;
			}
			x.dispose();
		});
		name = Checks.e(new TextOwner(Message2.format(strings[110], new Object[0]),
				Message2.format(strings[26], new Object[0]), check).a(this)).toString();
		Path newPath = null;
		try {
			if (!CollectionUtil.e(name)) {
				if (!Checks.g(newPath)) {
					newPath = Files.createDirectories(context.getSubscriptionsDir().resolve(name));
				} else {
					Log.v.error(Message2.format(strings[50], new Object[0]));
				}
			}
		} catch (Exception e) {
			Log.v.error(Message2.format(strings[64], new Object[0]));
		}
		return newPath;
	}

	private File[] listFolders(@NotNull File[] files) {
		String[] $ = FileListPanel.getStrings();
		Path baseFolder = context.getSubscriptionsDir();
		if (baseFolder == null) {
			return files;
		}
		File base = baseFolder.toFile();
		if (base == null || !base.exists() || !base.isDirectory()) {
			return files;
		}
		File[] folders = base.listFiles(File::isDirectory);
		if (folders == null) {
			return files;
		}
		files = new File[folders.length + 1];
		files[0] = context.getSubscriptionsDir().toFile();
		for (int i = 1; i <= folders.length; i++) {
			files[i] = folders[i - 1];
		}
		return files;
	}

	private void refreshOkState() {
		if (saveButton != null) {
			saveButton.setEnabled(!notesArea.getText().isEmpty());
		}
	}

	private void refreshFields() {
		String[] $ = FileListPanel.getStrings();
		try {
			dirty = false;
			String id;
			String name;
			String folder;
			if (removeButton != null) {
				removeButton.setVisible(false);
			}
			id = document.getName();
			if (file != null) {
				setTitle(Message2.format(strings[86], new Object[0]));
				folder = file.getFolder();
				Path path = file.getPath();
				name = Checks.a(path.getFileName().toString());
				if (removeButton != null && document.isProtected()) {
					removeButton.setVisible(true);
				}
			} else {
				setTitle(Message2.format(strings[18], new Object[0]));
				folder = defaultName();
				String ownerTag = context.getCurrentUser();
				String subId = SubmitDialog.strings[69] + folder;
				if (!folder.equals(ownerTag)) {
					subId += SubmitDialog.strings[62] + ownerTag + "";
				}
				name = document.getName() + subId;
				String conf = document.getValue(AppConstants.logName);
				if (!CollectionUtil.e(conf)) {
					baseName = FilenameUtils.getBaseName(conf);
					name = baseName;
					if (!validated) {
						folder = document.getValue(AppConstants.configName);
					}
					if (removeButton != null) {
						removeButton.setVisible(true);
					}
					okButton.setText(Message2.format(strings[19], new Object[0]));
				}
			}
			idField.setText(id);
			idField.setToolTipText(strings[65]);
			hashField.setText(folder);
			hashField.setToolTipText(strings[22]);
			name = Checks.e(name).toString();
			nameField.setText(name);
			nameField.setToolTipText(strings[53]);
			notesArea.setText(file != null ? file.getLogText() : "");
			notesArea.setToolTipText(SubmitDialog.strings[4]);
			Path path = defaultPath();
			if (!CollectionUtil.a(path)) {
				pathField.setText(path.toString());
			}
			pathField.setToolTipText(SubmitDialog.strings[49]);
		} catch (Exception e) {
			Log.v.error(SubmitDialog.strings[100] + Log.a(e));
		}
	}

	private String defaultName() {
		String profile = context.getHostName();
		if (CollectionUtil.e(profile)) {
			profile = context.getCurrentUser();
		}
		return profile;
	}

	public void submit() {
		if (folderCombo.getSelectedItem() == null) {
			return;
		}
		Path folder = ((File) folderCombo.getSelectedItem()).toPath();
		String name = Checks.e(nameField.getText()).toString();
		Path target = folder.resolve(ReportExporter.X.a(name, false));
		file = App.getInstance().getFileListPanel().findFile(target);
		if (file == null) {
			createFile(folder, name);
		}
		updateMetadata();
		if (!validateInput()) {
			return;
		}
		String status = buildStatus();
		String hashValue = hashField.getText();
		String idValue = "";
		boolean pendingFile = pending || validated;
		DocumentData result2 = FileProcessor.processFileDetailed(this, document, context, name, folder, hashValue,
				idValue, notesArea.getText(), file,
				pendingFile, status);
		if (file.getPendingState() != null && file.getPendingState().equals(PendingState.ERROR)) {
			if (Checks.h(target)) {
				file.setPendingState(null);
			}
			file.refresh();
		}
		finish(result2);
		close();
	}

	public void close() {
		setVisible(false);
		dispose();
	}

	public void createFile(Path folder, String name) {
		Campaign camp = document.getCampaign();
		String folderName = (folder != null && folder.getFileName() != null) ? folder.getFileName().toString()
				: "";
		file = FileEntry.a(folder.resolve(name + strings[42]), ItemKind.Subscriptions, camp);
		if (validated) {
			file.setPendingState(PendingState.PENDING);
		}
		file.setLabel(name);
		file.setStamp(document.getStamp());
		file.setAuthor(SystemInfo.a().getCurrentUser());
		file.setEditor(SystemInfo.a().getCurrentUser());
		file.setProfile(AppContext4.getInstance().getActiveOptions());
		file.setFormat(Settings2.getNameBeta());
		file.setFolder(folderName);
	}

	private void updateMetadata() {
		document.setModified(new Date(), false);
		file.setStamp(document.getStamp());
		file.setLogText(notesArea.getText());
		file.applyStatus(ChangeType3.UP_TO_DATE);
	}

	public boolean isSaved() {
		if (file != null) {
			return file.isValid();
		}
		return false;
	}

	private boolean validateInput() {
		String[] $ = FileListPanel.getStrings();
		if (baseName.isEmpty()) {
			return true;
		}
		if (handler == null) {
			isSaved();
			return true;
		}
		if (pending && document.getKind() == ItemKind.ValidationProcess.getId()) {
			okButton.setEnabled(false);
			JOptionPane.showMessageDialog(this, SubmitDialog.strings[55], SubmitDialog.strings[54],
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	private String buildStatus() {
		String status = "";
		if (pending) {
			String p = String.valueOf(PendingState.PENDING);
			status = SubmitDialog.strings[96] + p;
		}
		if (validated) {
			String p = String.valueOf(PendingState.VALIDATED);
			long value = file.getDate(false).getTime();
			status = SubmitDialog.strings[5] + p + SubmitDialog.strings[10] + value;
			App.getInstance().getFileListPanel().update(file);
		}
		return status;
	}

	private void finish(@NotNull final DocumentData res) {
		String[] $ = FileListPanel.getStrings();
		if (res.getStatus() == ModelListener2.FILEOK) {
			this.result = res;
			App.getInstance().getFileListPanel().addFile(file);
		} else {
			ParserSettings2 config = res.getLog();
			config.logError(Message2.format(strings[71], new Object[0]));
			String message = Message2.format(strings[66], new Object[0]);
			String message2 = Message2.format(strings[47], new Object[0]);
			JOptionPane.showMessageDialog(this, message, message2, JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (validated) {
			handler.d(file);
		}
	}

	final void cancel() {
		int confirmed = 0;
		if (dirty) {
			confirmed = JOptionPane.showConfirmDialog(this, Message2
					.format(strings[73], new Object[0]), Message2.format("", new Object[0]),
					JOptionPane.OK_CANCEL_OPTION);
		}
		if (confirmed == 0) {
			result.setStatus(ModelListener2.CANCELED);
			close();
		}
	}

	private InsertResult removeFile() {
		String text = Message2.format(strings[17], new Object[0]);
		String title = Message2.format(strings[84], new Object[0]);
		int choice = JOptionPane.showConfirmDialog(this, text, title, JOptionPane.OK_CANCEL_OPTION);
		if (choice != JOptionPane.OK_OPTION) {
			return InsertResult.SKIP;
		}
		if (isSaved()) {
			result.setStatus(ModelListener2.REMOVED);
			close();
			return InsertResult.SUCCESS;
		}
		JOptionPane.showMessageDialog(this, strings[39], strings[68], JOptionPane.WARNING_MESSAGE);
		return InsertResult.FAIL;

	}

	private static boolean isPendingState(Document3 document) {
		if (document.getShareState().name() == null) {
			return false;
		} else if (!(document.getShareState().name()
				.toUpperCase()
				.contains(ModelListener2.INPENDING.name())
				|| document.getShareState().name()
						.toUpperCase()
						.contains(ModelListener2.INREFUSED.name())
				|| document.getShareState().name()
						.toUpperCase()
						.contains(ModelListener2.INVALIDATED.name())
				|| document.getShareState().name()
						.toUpperCase()
						.contains(ModelListener2.OUTPENDING.name())
				|| document.getShareState().name()
						.toUpperCase()
						.contains(ModelListener2.OUTREFUSED.name())
				|| document.getShareState().name()
						.toUpperCase()
						.contains(ModelListener2.OUTVALIDATED.name()))) {
			return false;
		}
		return true;
	}

	public DocumentData showAndGetResult() {
		setVisible(true);
		return result;
	}

	@Override
	public void setVisible(boolean visible) {
		String[] $ = FileListPanel.getStrings();
		if (visible) {
			AppContext3.ba().a(this);
		} else {
			AppContext3.ba().b(this);
		}
		super.setVisible(visible);
	}

	@Override
	public boolean matches(KeyEvent event) {
		return true;
	}

	private static final String[]	strings;

	static {
		// Decodes the string table: two encoded blocks of length-prefixed
		// segments, each block XOR-ed with its own key.
		String[] table = new String[111];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char segmentLength = '$';
		int key = 23;
		boolean secondBlock = false;
		int position = -1;
		while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			boolean checkBounds = chars.length > 1;
			while (!checkBounds || index < chars.length) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 17;
					break;
				case 1:
					mask = 56;
					break;
				case 2:
					mask = 89;
					break;
				case 3:
					mask = 98;
					break;
				case 4:
					mask = 124;
					break;
				case 5:
					mask = 23;
					break;
				default:
					mask = 69;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
				checkBounds = true;
			}
			table[count++] = new String(chars).intern();
			if ((position += segmentLength) < length) {
				segmentLength = encoded.charAt(position);
			} else if (!secondBlock) {
				secondBlock = true;
				encoded = "";
				length = encoded.length();
				segmentLength = '\u0006';
				key = 57;
				position = -1;
			} else {
				break;
			}
		}
		strings = table;
	}
}
