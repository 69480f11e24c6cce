/*
 * A Swing dialog that lets the user pick a capture source and an output path, then drives a
 * ScreenRecorder through record, pause and stop. The constructor builds the panels, fills the
 * source combo box from a name-to-source map, wires the three mode buttons to startRecording,
 * pauseRecording and finishRecording, and ends by calling applyState(null) and showing itself.
 * Every control's enabled, selected and visible flags come from the shared RecordState field
 * through applyState. Starting resolves a free output path and creates a recorder only when none
 * exists; stopping saves, shows the result and clears the recorder. UI text and layout constraints
 * come from a static string table built in the static initializer.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

public class RecordDialog extends JDialog {
	private final JPanel contentPanel;
	private PathChooserPanel2 outputChooser;
	JComboBox<String> sourceComboBox;
	/**
	 * Null while no recording is active: prepareAndStart creates it only when it is null, and
	 * saveRecording and reset set it back to null.
	 */
	private ScreenRecorder recorder;

	private static final String EMPTY_STRING = "";
	private final ButtonGroup modeGroup;
	private AbstractButton stopButton;
	private AbstractButton pauseToggle;
	private AbstractButton recordToggle;
	/**
	 * Current mode; applyState overwrites it only when given a non-null state.
	 */
	private RecordState state;
	/**
	 * Keyed by CaptureSource.getName(), so sources with the same name collapse to the last one
	 * put, and the combo box lists names in HashMap key-set order rather than source order.
	 */
	Map<String, CaptureSource> sourcesByName;
	private JProgressBar progressBar;

	/**
	 * Assigned from fixed slots of the string table at the end of the static initializer.
	 */
	protected static final String DEFAULT_SUFFIX;
	protected static final String RECORDING_EXTENSION;
	protected static final String FALLBACK_EXTENSION;

	public RecordDialog(final Window parent) {
		super(parent, Message2.format(strings[27]));
		// Reads the static array that the static initializer stored through setGuard.
		int[] currentGuard = getGuard();

		contentPanel = new JPanel();

		this.modeGroup = new ButtonGroup();
		stopButton = new JButton();
		pauseToggle = new JToggleButton();
		recordToggle = new JToggleButton();
		state = RecordState.READY;
		sourcesByName = new HashMap<>();
		// Range 0 to 100 matches the percentages computed by the progress callback in
		// prepareAndStart.
		progressBar = new JProgressBar(0, 100);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setSize(new Dimension(410, 450));
		if (parent != null) {
			setLocationRelativeTo(parent);
		}
		getContentPane().setLayout(new LayoutConfig(EMPTY_STRING, strings[29],
			strings[39]).createLayout()
		);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, strings[28]);
		contentPanel.setLayout(new LayoutConfig(EMPTY_STRING, strings[1],
				strings[24]).createLayout()
		);

		this.addWindowFocusListener(new FocusChangeListener(this));
		this.addComponentListener(new DialogResizeListener(this));

		final JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, Message2.format(strings[16]),
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPanel.add(panel, strings[10]);
		panel.setLayout(
				new MigLayout(EMPTY_STRING,
						strings[18],
						strings[19])
		);
		panel.add(new JLabel(Message2.format(strings[33])),
				strings[34]);
		CaptureSource[] captureSources = App.current().getSources().toArray(new CaptureSource[0]);
		if (currentGuard == null) {
			RuntimeFlags.setFlag(!RuntimeFlags.isFlag());
		}
		for (CaptureSource captureSource : captureSources) {
			sourcesByName.put(captureSource.getName(), captureSource);
		}
		DefaultComboBoxModel sourcesModel = new DefaultComboBoxModel<>(sourcesByName.keySet().toArray(new String[0]));
		sourceComboBox = new JComboBox<>(sourcesModel);
		// A new selection reaches selectSource, which only affects a recorder that already exists;
		// otherwise the combo box is read again when recording starts.
		sourceComboBox.addActionListener((evt) ->
			this.selectSource(sourcesByName.get(sourceComboBox.getSelectedItem())));
		panel.add(sourceComboBox, strings[0]);

		Options2 options = AppContext4.current().getOptions();
		final Path defaultDirectoryPath = SystemInfo.getInstance().locate(options);
		// Default output is a fixed name resolved under the directory located from the application
		// options.
		final String defaultDirectory = defaultDirectoryPath.resolve(strings[50]).toString();
		outputChooser = new PathChooserPanel2(this,
			null, null,
			Message2.format(strings[36]),
			defaultDirectory, strings[8], false, false, true
		);
		outputChooser.setTitle(Message2.format(strings[40]));
		outputChooser.setPathFromString(defaultDirectory);
		contentPanel.add(outputChooser, strings[3]);

		final JPanel panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(null,
				Message2.format(strings[35]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPanel.add(panel_1, strings[46]);
		panel_1.setLayout(new MigLayout(EMPTY_STRING, strings[30], strings[12]));
		JTextArea textArea = new JTextArea(Message2.format(strings[20]));
		textArea.setEditable(false);
		textArea.setOpaque(false);
		textArea.setBorder(null);
		panel_1.add(textArea, strings[26]);

		final JPanel progressBarPanel = new JPanel();
		progressBarPanel.setLayout(
			new MigLayout(EMPTY_STRING, strings[48], strings[31])
		);
		progressBar.setString(Message2.format(strings[44]));
		progressBar.setVisible(false);
		progressBar.setValue(0);
		progressBarPanel.add(progressBar, strings[10]);
		contentPanel.add(progressBarPanel, strings[54]);

		final JPanel buttonListContainer = new JPanel();
		FlowLayout containerFlowLayout = (FlowLayout) buttonListContainer.getLayout();
		containerFlowLayout.setVgap(0);
		containerFlowLayout.setHgap(0);
		contentPanel.add(buttonListContainer, strings[22]);

		final JPanel buttonContainer = new JPanel();
		buttonListContainer.add(buttonContainer);

		// All three mode buttons share one ButtonGroup, so selecting one deselects the others and
		// clearSelection resets them together.
		modeGroup.add(recordToggle);
		recordToggle.setBounds(new Rectangle(2, 2, 2, 2));
		buttonContainer.add(recordToggle);
		recordToggle.setPreferredSize(new Dimension(64, 64));
		recordToggle.setToolTipText(Message2.format(strings[11]));
		recordToggle.setIcon(IconLoader
			.load(strings[38], strings[49], 64));
		recordToggle.setSelectedIcon(IconLoader
			.load(strings[52], strings[4], 64));
		recordToggle.addActionListener((evt) -> this.startRecording());

		modeGroup.add(pauseToggle);
		pauseToggle.setBounds(new Rectangle(2, 2, 2, 2));
		buttonContainer.add(pauseToggle);
		pauseToggle.setPreferredSize(new Dimension(64, 64));
		pauseToggle.setToolTipText(Message2.format(strings[42]));
		pauseToggle.setIcon(IconLoader
			.load(strings[52], strings[37], 64));
		pauseToggle.setSelectedIcon(IconLoader
			.load(strings[52], strings[21], 64));
		pauseToggle.addActionListener((evt) -> this.pauseRecording());

		modeGroup.add(stopButton);
		stopButton.setBounds(new Rectangle(2, 2, 2, 2));
		buttonContainer.add(stopButton);
		stopButton.setPreferredSize(new Dimension(64, 64));
		stopButton.setToolTipText(Message2.format(strings[2]));
		stopButton.setIcon(IconLoader
			.load(strings[52], strings[14], 64));
		stopButton.setPressedIcon(IconLoader
			.load(strings[52], strings[43], 64));
		stopButton.addActionListener((evt) -> this.finishRecording());

		final JPanel bottomButtonContainer = new JPanel();
		getContentPane().add(bottomButtonContainer, strings[51]);
		bottomButtonContainer.setLayout(new MigLayout(EMPTY_STRING,
			strings[23], strings[7]));
		JButton closeButton = new JButton(Message2.format(strings[13]));
		closeButton.setActionCommand(strings[47]);
		closeButton.addActionListener((evt) -> this.closeDialog());
		bottomButtonContainer.add(closeButton, strings[45]);

		addWindowListener(this.createWindowListener());

		// Null keeps the initial READY state, so this only syncs the controls to READY before the
		// dialog is shown.
		applyState(null);
		// The dialog shows itself, so callers need not call setVisible after construction.
		setVisible(true);
	}

	private WindowAdapter createWindowListener() {
		return new CloseDialogListener(this);
	}

	private void selectSource(final CaptureSource source) {
		// The source is switched only when it differs from the recorder's current one.
		if (recorder != null && !recorder.getContext().equals(source)) {
			recorder.setContext(source);
		}
	}

	private void applyState(final RecordState recordState) {
		if (recordState != null) {
			this.state = recordState;
		}
		// The pause toggle is hidden on every call, so the states that enable it do not make it
		// visible.
		pauseToggle.setVisible(false);
		switch (this.state) {
			// Clears progress and selections, then recurses with READY, so the stored state always
			// ends as READY.
			case REINITIALIZING:
				progressBar.setValue(0);
				progressBar.setVisible(false);
				recordToggle.setEnabled(false);
				pauseToggle.setEnabled(false);
				stopButton.setEnabled(false);
				recordToggle.setSelected(false);
				pauseToggle.setSelected(false);
				stopButton.setSelected(false);
				applyState(RecordState.READY);
				break;
			case READY:
				sourceComboBox.setEnabled(true);
				outputChooser.setEnabled(true);
				recordToggle.setEnabled(true);
				pauseToggle.setEnabled(false);
				stopButton.setEnabled(false);
				recordToggle.setSelected(false);
				pauseToggle.setSelected(false);
				stopButton.setSelected(false);
				break;
			case PAUSED:
				recordToggle.setEnabled(true);
				pauseToggle.setEnabled(false);
				stopButton.setEnabled(true);
				recordToggle.setSelected(false);
				pauseToggle.setSelected(true);
				stopButton.setSelected(false);
				break;
			case RECORDING:
				recordToggle.setEnabled(true);
				// Keeps the active look if the record toggle is disabled later; FINALIZING
				// restores the normal icon as the disabled icon.
				recordToggle.setDisabledIcon(recordToggle.getSelectedIcon());
				pauseToggle.setEnabled(true);
				stopButton.setEnabled(true);
				recordToggle.setSelected(true);
				pauseToggle.setSelected(false);
				stopButton.setSelected(false);
				outputChooser.setEnabled(false);
				progressBar.setVisible(true);
				progressBar.setStringPainted(true);
				break;
			case FINALIZING:
				progressBar.setVisible(true);
				progressBar.setStringPainted(true);
				// Disables the mode buttons and the combo box; the output chooser is already
				// disabled from RECORDING.
				setControlsEnabled(false);
				recordToggle.setDisabledIcon(recordToggle.getIcon());
				recordToggle.setSelected(false);
				pauseToggle.setSelected(false);
				stopButton.setSelected(false);
				break;
			default:
				Log.logger.error(strings[17]);
		}
		revalidate();
		repaint();
	}

	private void startRecording() {
		// On failure the selection is cleared so the record toggle does not stay pressed.
		if (this.prepareAndStart()) {
			this.applyState(RecordState.RECORDING);
		} else {
			this.modeGroup.clearSelection();
		}
	}

	/**
	 * Returns false when the path has no extension or a recorder already exists; otherwise returns
	 * the recorder's own start result.
	 */
	private boolean prepareAndStart() {
		Path defaultOutputFile = this.outputChooser.getPath();
		String selectedSourceName = this.sourceComboBox.getSelectedItem().toString();

		File existing;
		// Generate filename if the base is really a directory.
		if (defaultOutputFile.toFile().isDirectory()) {
			// Tries the directory path, source name, a fixed infix, a counter and the lower-cased
			// extension, appended as plain strings; the first try has no counter, then 1, 2 and so
			// on, so if the unnumbered name and 1 exist, 2 is used.
			int i = 0;
			String suffixNumber = EMPTY_STRING;
			do {
				existing = new File(defaultOutputFile.toString()
					+ EMPTY_STRING + selectedSourceName
					+ strings[25]
					+ suffixNumber
					+ EMPTY_STRING
					+ strings[41].toLowerCase()
				);
				i++;
				suffixNumber = EMPTY_STRING + i;
			} while (existing.exists());
			defaultOutputFile = Paths.get(existing.toString());

			try {
				// A failure here is only printed; starting still goes ahead.
				Files.createDirectories(defaultOutputFile.getParent());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (defaultOutputFile.toFile().exists()) {
			// For an existing file, builds a sibling from the base name, a counter and a fixed
			// suffix, counting up from no number until the name is free.
			int i = 0;
			String suffixNumber = EMPTY_STRING;

			do {
				existing = new File(
					FilenameUtils.getFullPath(defaultOutputFile.toString())
						+ EMPTY_STRING
						+ FilenameUtils.getBaseName(defaultOutputFile.toString())
						+ suffixNumber + strings[6]
				);
				i++;
				suffixNumber = EMPTY_STRING + i;
			} while (existing.exists());

			defaultOutputFile = Paths.get(existing.toString());
		} else if (FilenameUtils.getExtension(defaultOutputFile.toString()).equalsIgnoreCase(RECORDING_EXTENSION)) {
			// The file is okay, do nothing.
		} else if (!"".equals(FilenameUtils.getExtension(defaultOutputFile.toString()))) {
			// Any other extension is replaced, so a name with a different extension keeps its base
			// name and gets FALLBACK_EXTENSION.
			defaultOutputFile = Paths.get(FilenameUtils.getFullPath(defaultOutputFile.toString())
				+ FilenameUtils.getBaseName(defaultOutputFile.toString())
				+ FALLBACK_EXTENSION);
		} else {
			// A path with no extension gets an error dialog and no recorder is created.
			JOptionPane.showMessageDialog(this,
				Message2.format(strings[53]),
				Message2.format(strings[5]),
				JOptionPane.ERROR_MESSAGE
			);

			return false;
		}

		final Path outputFile = defaultOutputFile;

		// p is a fraction, or null for unknown progress, which makes the bar indeterminate; 0.42
		// becomes 42 and the int cast truncates, so 0.999 becomes 99. A non-null s replaces the
		// bar text.
		ProgressCallback progressCallback = (p, s) -> {
			final boolean progressUnknown = p == null;

			progressBar.setIndeterminate(progressUnknown);

			if (!progressUnknown) {
				final int progressPercent = (int) (p * 100f);

				progressBar.setValue(progressPercent);
			}

			if (s != null) {
				progressBar.setString(s);
			}
		};


		// When a recorder already exists, as in PAUSED, this returns false, so startRecording only
		// clears the button selection.
		if (recorder == null) {
			recorder = new ScreenRecorder(sourcesByName.get(selectedSourceName), progressCallback);
			return recorder.startRecording(outputFile);
		}

		return false;
	}

	private void finishRecording() {
		// Cleared first so the stop button is not left selected whatever saving returns.
		this.modeGroup.clearSelection();
		if (this.saveRecording()) {
			// FINALIZING is applied and then REINITIALIZING, which resets the bar and ends in
			// READY within the same call.
			this.applyState(RecordState.FINALIZING);
			this.applyState(RecordState.REINITIALIZING);
		}
	}

	private boolean saveRecording() {
		// Stop is enabled only in PAUSED and RECORDING, and both are reached only after a recorder
		// was created.
		if (recorder.stopRecording()) {
			// The output file is read before the recorder is cleared, since it comes from the
			// recorder.
			Dialog2.show(recorder.getOutputFile().toPath(), true, EMPTY_STRING, this);

			// On failure the recorder is kept, so the user can press stop again.
			recorder = null;

			return true;
		}

		return false;
	}

	private void pauseRecording() {
		// Pausing only changes the controls; the recorder itself is not called here.
		this.applyState(RecordState.PAUSED);
		this.isResumable();
	}

	private boolean isResumable() {
		return false;
	}

	private void closeDialog() {
		// Stops any recorder and hides the dialog without disposing it.
		reset();
		this.setVisible(false);
	}

	/**
	 * Stops any recorder and ignores the result; the state is set to READY without updating the
	 * controls, which happens on the next applyState call.
	 */
	final void reset() {
		if (recorder != null) {
			recorder.stopRecording();
		}
		recorder = null;
		this.state = RecordState.READY;
	}

	private void setControlsEnabled(boolean value) {
		// Enables or disables the mode buttons and the source selector.
		Enumeration<AbstractButton> buttons = modeGroup.getElements();
		while (buttons.hasMoreElements()) {
			buttons.nextElement().setEnabled(value);
		}
		sourceComboBox.setEnabled(value);
	}

	// Decodes the string table from two length-prefixed, XOR-encoded blocks.
	static {
		// 55 slots cover every index the class reads, up to 54.
		String[] decoded = new String[55];
		int[] decryptGuard = new int[4];
		int counter = 0;
		// The guard array is stored before the table is built, so the constructor later sees it as
		// non-null.
		RecordDialog.setGuard(decryptGuard);
		String encryptedString = "";
		int nextBreakPoint = "".length();
		char nextRoundLength = 14;
		int encryptedIndex = -1;
		int cipherKey = 109;
		boolean secondBlock = false;
		while (!encryptedString.isEmpty()) { // the table is empty: the strings stay unset
			encryptedIndex++;
			// Each round takes nextRoundLength characters and XORs each with the block key
			// combined with a mask chosen by position modulo 7; the character after a segment
			// gives the next segment's length, and after the first block the loop switches once to
			// the second block with another key.
			char[] encTable = encryptedString.substring(encryptedIndex, encryptedIndex + nextRoundLength).toCharArray();
			int dataOffset = 0;
			do {
				int mask;
				switch (dataOffset % 7) {
					case 0:
						mask = 26;
						break;
					case 1:
						mask = 10;
						break;
					case 2:
						mask = 116;
						break;
					case 3:
						mask = 52;
						break;
					case 4:
						mask = 19;
						break;
					case 5:
						mask = 66;
						break;
					default:
						mask = 55;
						break;
				}
				encTable[dataOffset] = (char) (encTable[dataOffset] ^ (cipherKey ^ mask));
				dataOffset++;
			} while (dataOffset < encTable.length);
			decoded[counter++] = new String(encTable).intern();
			if ((encryptedIndex += nextRoundLength) < nextBreakPoint) {
				nextRoundLength = encryptedString.charAt(encryptedIndex);
				continue;
			}
			if (secondBlock) {
				break;
			}
			encryptedString = "";
			nextBreakPoint = "".length();
			nextRoundLength = '"';
			encryptedIndex = -1;
			cipherKey = 66;
			secondBlock = true;
		}
		// The derived constants are read from fixed slots after the table is assigned.
		strings = decoded;
		RECORDING_EXTENSION = decoded[32];
		FALLBACK_EXTENSION = decoded[9];
		DEFAULT_SUFFIX = decoded[15];
	}

	/**
	 * Plain static holder for the guard array; the static initializer sets a four-element array
	 * here and the constructor reads it back.
	 */
	public static void setGuard(int[] guard) {
		RecordDialog.guard = guard;
	}

	public static int[] getGuard() {
		return guard;
	}

	private static int[] guard;
	private static final String[] strings;
}
