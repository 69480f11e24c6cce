/*
 * A modal options dialog that edits one Glyph for a given DemoMode and returns whether the user
 * confirmed. The constructor builds every row into a MigLayout grid, then loads the current
 * options for the mode through applyOptions, fills the info text and sets which controls are
 * enabled. The OK path runs applyChanges, which copies the controls back into the shared options
 * object, asks for confirmation, stores the result and hides the dialog with result 0. showDialog
 * blocks on the modal dialog and stores the options a second time when the result is 0. The stage
 * field and the selected radio button together decide which controls are enabled.
 */
package unnamed;

import app.render.AppSettings;
import render.DemoMode;
import app.render.Glyph;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class OptionsDialog3 extends JDialog {

	/**
	 * Makes the four style radios mutually exclusive; applyOptions clears it before selecting, so
	 * no earlier choice stays checked.
	 */
	private final ButtonGroup modeGroup = new ButtonGroup();

	/**
	 * The Glyph being edited; it stays null until applyOptions runs in the constructor, and the
	 * color listener and applyChanges write straight into it.
	 */
	private Glyph options = null;

	private JColorChooser colorChooser;
	private JButton colorButton;
	private JButton secondColorButton;

	/**
	 * Set by the color button just before the shared chooser opens: 0 sends the picked color to
	 * the fill color, 1 to the stroke color.
	 */
	private int colorMode;

	/**
	 * Stays at 2 unless the OK button succeeds and sets it to 0; showAndGetResult and showDialog
	 * read it after the modal dialog closes.
	 */
	private int result = 2;

	private DemoMode mode = DemoMode.VIRTUAL;

	private JSlider levelSlider;

	private JRadioButton disabledRadio;
	private JRadioButton patchRadio;
	private JRadioButton hqRadio;
	private JRadioButton flattenRadio;

	private JTextField valueField;
	private JLabel valueLabel;

	private JTextField secondValueField;
	private JLabel secondValueLabel;

	private RangeSlider sliderR;

	private RangeSlider sliderS;
	private RangeSlider sliderT;
	private JSlider modeSlider;

	private JTextArea infoArea;

	private JLabel levelLabel;

	/**
	 * Enabling phase read by updateEnabledState and the cancel button: 0 enables everything, 1
	 * disables OK, 2 disables Cancel.
	 */
	private int stage = 0;
	private JButton okButton;
	private JButton cancelButton;

	private JButton resetButton;

	private String okText;

	private String cancelText;

	private AppSettings config;

	private static final long serialVersionUID = 1L;

	private static final String[] STRINGS;

	// Builds the string table from its two encoded, length-prefixed blocks
	static {
		final String[] strings = new String[84];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 8;
		int offset = -1;
		int key = 44;
		boolean lastPart = false;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			offset++;
			strings[count++] = decode(data.substring(offset, offset + chunkLength), key);
			offset += chunkLength;
			if (offset < dataLength) {
				chunkLength = data.charAt(offset);
			} else if (lastPart) {
				break;
			} else {
				lastPart = true;
				data = "";
				dataLength = data.length();
				chunkLength = 31;
				offset = -1;
				key = 34;
			}
		}
		STRINGS = strings;
	}

	/**
	 * Turns each character into the character XOR the key XOR a mask that repeats every seven
	 * positions, then returns the interned string; a chunk must hold at least one character,
	 * because the do-while touches index 0 first.
	 */
	private static String decode(final String chunk, final int key) {
		final char[] chars = chunk.toCharArray();
		int pos = 0;
		do {
			final int mask;
			switch (pos % 7) {
			case 0:
				mask = 14;
				break;
			case 1:
				mask = 112;
				break;
			case 2:
				mask = 17;
				break;
			case 3:
				mask = 109;
				break;
			case 4:
				mask = 59;
				break;
			case 5:
				mask = 116;
				break;
			default:
				mask = 66;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			pos++;
		} while (pos < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Every row must exist before applyOptions, updateInfo and updateEnabledState run, since those
	 * three touch the radios, buttons, sliders and fields directly.
	 */
	public OptionsDialog3(final Window owner, final DemoMode mode) {
		super(owner, mode.getLabel() + Message2.format(STRINGS[40]),
				Dialog.ModalityType.APPLICATION_MODAL);
		this.mode = mode;
		config = AppSettings.getInstance();

		okText = Message2.format(STRINGS[37]);
		cancelText = Message2.format(STRINGS[18]);
		colorChooser = new JColorChooser();
		colorChooser.setPreviewPanel(new JPanel());

		getContentPane().setLayout(
				new MigLayout("", STRINGS[25], STRINGS[11]));

		initInfoArea();

		initLevelRow();

		initValueRow();

		initModeRadios();

		initColorRow();

		initSliderERow();

		initSliderFRow();

		initModeSliderRow();

		initRangeRow();

		initButtons();

		// Packs and centres before the values are loaded, so the layout is sized from the empty
		// components.
		pack();
		setLocationRelativeTo(owner);

		// Starts from the stored options for this dialog's mode, wrapped in a new Glyph that
		// becomes the edited object.
		final Glyph opts = new Glyph(SystemInfo.getInstance().getOptions(this.mode));

		applyOptions(opts);

		updateInfo();

		updateEnabledState();
	}

	private void initLevelRow() {
		final String tooltip = Message2.format(STRINGS[13]);

		levelLabel = new JLabel(Message2.format(STRINGS[78]) + "");
		getContentPane().add(levelLabel, STRINGS[35]);
		levelLabel.setToolTipText(tooltip);
		// A JSlider clamps values to its range, so the setValue(0) below leaves the slider at 1
		// until applyOptions loads the stored maximum size.
		levelSlider = new JSlider(1, 128);
		levelSlider.setToolTipText(tooltip);
		levelSlider.setValue(0);
		getContentPane().add(levelSlider, STRINGS[83]);
		PanelFactory.installSliderUiWithFormatter(levelSlider, v -> v + STRINGS[60]);
		levelSlider.addChangeListener(new LevelSliderListener(this));
	}

	private void initValueRow() {
		final String tooltip = Message2.format(STRINGS[46]);

		valueLabel = new JLabel(Message2.format(STRINGS[38]) + STRINGS[73]);
		getContentPane().add(valueLabel, STRINGS[64]);
		valueLabel.setToolTipText(tooltip);

		valueField = new JTextField();
		valueField.setToolTipText(tooltip);
		valueField.setColumns(10);
		getContentPane().add(valueField, STRINGS[12]);

		final String tooltip2 = Message2.format(STRINGS[20]);

		secondValueLabel = new JLabel(Message2.format(STRINGS[76]) + STRINGS[41]);
		secondValueLabel.setToolTipText(tooltip2);
		getContentPane().add(secondValueLabel, STRINGS[0]);

		secondValueField = new JTextField();
		secondValueField.setToolTipText(tooltip2);
		secondValueField.setColumns(10);
		getContentPane().add(secondValueField, STRINGS[32]);
	}

	private void initModeRadios() {
		final JLabel modeLabel = new JLabel(Message2.format(STRINGS[75]) + "");
		getContentPane().add(modeLabel, STRINGS[66]);

		disabledRadio = new JRadioButton(Message2.format(STRINGS[62]));
		disabledRadio.setToolTipText(Message2.format(STRINGS[36]));
		modeGroup.add(disabledRadio);
		disabledRadio.addActionListener(e -> updateFieldsEnabled());
		getContentPane().add(disabledRadio, STRINGS[9]);

		patchRadio = new JRadioButton(Message2.format(STRINGS[28]));
		patchRadio.setToolTipText(Message2.format(STRINGS[72]));
		modeGroup.add(patchRadio);
		patchRadio.addActionListener(e -> updateFieldsEnabled());
		getContentPane().add(patchRadio, STRINGS[29]);

		hqRadio = new JRadioButton(Message2.format(STRINGS[82]));
		hqRadio.setToolTipText(Message2.format(STRINGS[6]));
		modeGroup.add(hqRadio);
		hqRadio.addActionListener(e -> updateFieldsEnabled());
		getContentPane().add(hqRadio, STRINGS[69]);

		flattenRadio = new JRadioButton(Message2.format(STRINGS[8]));
		flattenRadio.setToolTipText(Message2.format(STRINGS[68]));
		modeGroup.add(flattenRadio);
		flattenRadio.addActionListener(e -> updateFieldsEnabled());
		getContentPane().add(flattenRadio, STRINGS[69]);
	}

	private void initColorRow() {
		final JLabel colorLabel = new JLabel(Message2.format(STRINGS[34]) + "");
		getContentPane().add(colorLabel, STRINGS[74]);

		// Shared by both color buttons; it forces the alpha to at least 1 and rebuilds the color
		// with the red, green and blue of the chooser's color, so a computed alpha of 0 comes out
		// as 1.
		ActionListener ok = e -> {
			final Flags4[] flags4s = SettingsDialog2.getLookup();

			Color color = colorChooser.getColor();

			if (color != null) {

				int alpha = Math.max(1, ImageWriter.computeAlpha(color));

				color = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);

				if (colorMode == 0) {
					options.setFillColor(color);
					colorButton.setBackground(color);
					if (flags4s == null)
						return;
				}
				options.setStrokeColor(color);
				secondColorButton.setBackground(color);
			}
		};

		// No cancel listener is passed, so closing the chooser without OK changes nothing.
		ActionListener cancel = null;

		colorButton = new JButton(Message2.format(STRINGS[30]));
		colorButton.setToolTipText(Message2.format(STRINGS[21]));
		// One JColorChooser instance serves both buttons, so each dialog opens on whatever color
		// was picked last, not on the button's current color.
		colorButton.addActionListener(e -> {

			colorMode = 0;
			JDialog colorDialog = JColorChooser.createDialog(OptionsDialog3.this,
					STRINGS[16], true, colorChooser, ok, cancel);
			colorDialog.setVisible(true);

		});

		getContentPane().add(colorButton, STRINGS[1]);

		secondColorButton = new JButton(Message2.format(STRINGS[27]));
		secondColorButton.setToolTipText(Message2.format(STRINGS[77]));
		secondColorButton.addActionListener(e -> {

			colorMode = 1;
			JDialog colorDialog = JColorChooser.createDialog(OptionsDialog3.this,
					STRINGS[71], true, colorChooser, ok, cancel);
			colorDialog.setVisible(true);

		});

		getContentPane().add(secondColorButton, STRINGS[67]);

		SwingHelper.resetForegroundColor();
	}

	private void initSliderERow() {
		final String tooltip = Message2.format(STRINGS[7]);
		final JLabel offsetLabel = new JLabel(Message2.format(STRINGS[31]) + "");
		offsetLabel.setToolTipText(tooltip);
		getContentPane().add(offsetLabel, STRINGS[61]);

		sliderS = new RangeSlider(0.1f, 4.1f, 0.1f);
		sliderS.setToolTipText(tooltip);
		getContentPane().add(sliderS, STRINGS[45]);
		PanelFactory.installSliderUiWithFormatter(sliderS, sliderS.getValueMapper().andThen(v -> String.format(STRINGS[33], v)));
	}

	private void initSliderFRow() {
		final String tooltip = Message2.format(STRINGS[54]);
		final JLabel scaleLabel = new JLabel(Message2.format(STRINGS[52]) + "");
		scaleLabel.setToolTipText(tooltip);
		getContentPane().add(scaleLabel, STRINGS[58]);

		sliderT = new RangeSlider(0.1f, 6.1f, 0.1f);
		sliderT.setToolTipText(tooltip);
		getContentPane().add(sliderT, STRINGS[5]);
		PanelFactory.installSliderUiWithFormatter(sliderT, sliderT.getValueMapper().andThen(v -> String.format(STRINGS[15], v)));
	}

	private void initModeSliderRow() {
		final String tooltip = Message2.format(STRINGS[70]);
		final JLabel size = new JLabel(Message2.format(STRINGS[10]) + "");
		size.setToolTipText(tooltip);
		getContentPane().add(size, STRINGS[57]);

		// Holds the minimum size, limited to 1 or 2; applyChanges casts it to a byte.
		modeSlider = new JSlider(1, 2);
		modeSlider.setToolTipText(tooltip);
		modeSlider.setValue(1);

		getContentPane().add(modeSlider, STRINGS[39]);

		PanelFactory.installSliderUiWithFormatter(modeSlider, v -> "" + v);
	}

	private void initRangeRow() {
		final String tooltip = Message2.format(STRINGS[24]);
		final JLabel rangeLabel = new JLabel(Message2.format(STRINGS[47]) + "");
		rangeLabel.setToolTipText(tooltip);
		getContentPane().add(rangeLabel, STRINGS[14]);

		// The label table keys are raw slider positions, not ratio values; with steps of 0.1 from
		// -1.0 to 1.0 there are 20 steps, so keys 0 and 20 would label the two ends.
		sliderR = new RangeSlider(-1.0, 1.0, 0.1);
		sliderR.setToolTipText(tooltip);
		final Hashtable<Integer, JLabel> labels = new Hashtable();
		labels.put(0, new JLabel(Message2.format(STRINGS[81])));
		labels.put(20, new JLabel(Message2.format(STRINGS[59])));
		sliderR.setLabelTable(labels);
		sliderR.setPaintLabels(true);

		getContentPane().add(sliderR, STRINGS[80]);

		PanelFactory.installSliderUiWithFormatter(sliderR, sliderR.getValueMapper().andThen(v -> String.format(STRINGS[22], v)));
	}

	private void initInfoArea() {
		infoArea = new JTextArea();
		infoArea.setWrapStyleWord(true);
		infoArea.setLineWrap(true);
		infoArea.setEditable(false);
		getContentPane().add(infoArea, STRINGS[26]);
	}

	private void initButtons() {
		resetButton = new JButton(Message2.format(STRINGS[19]));
		resetButton.addActionListener(e -> resetOptions());
		getContentPane().add(resetButton, STRINGS[55]);
		okButton = new JButton(okText);

		okButton.setIcon(IconLoader.load(STRINGS[63], STRINGS[42], 12));

		// A failed parse or a No answer in applyChanges returns early, so the dialog stays open
		// with result unchanged.
		okButton.addActionListener(ev -> {

			if (!applyChanges())
				return;

			// force is always true, so every successful apply ends with result 0 and the dialog
			// hidden.
			final boolean force = true;

			// Stores the edited options right away, with the configuration's level flag as the
			// asDefaults argument, and refreshes every source canvas.
			saveOptions(options, config.getLevel());

			updateEnabledState();

			if (force) {
				result = 0;
				setVisible(false);
			}
		});
		getContentPane().add(okButton, STRINGS[23]);
		cancelButton = new JButton(cancelText);

		cancelButton.setIcon(IconLoader.load(STRINGS[17], STRINGS[49], 12));

		// Relabels and disables the button at once, so a second click cannot run this again while
		// the dialog is closing.
		cancelButton.addActionListener(ev -> {
			cancelButton.setText(Message2.format(STRINGS[51]));

			final Flags4[] flags4s = SettingsDialog2.getLookup();
			cancelButton.setEnabled(false);
			// In DEMO_HQ_FLATTEN mode at stage 1 the dialog is not hidden here.
			if (mode != DemoMode.DEMO_HQ_FLATTEN || stage != 1) {
				setVisible(false);
				if (flags4s == null)
					return;
			}
			AppSettings.getInstance().applyPatch();
		});

		getContentPane().add(cancelButton, STRINGS[2]);
	}

	private void updateInfo() {
		final SettingsKind kind = config.getKind();

		// The warning does not stop the method; describe is still called with the null kind.
		if (kind == null) {
			JOptionPane.showMessageDialog(null, Message2.format(STRINGS[56]), "", JOptionPane.WARNING_MESSAGE);
		}

		// When describe returns null the info area keeps its text and colour from before.
		String desc = AppSettings.describe(kind);

		if (desc != null) {
			// Only the ORIG kind in DEMO_PATCH mode gets the three extra message lines appended.
			if (kind == SettingsKind.ORIG) {
				if (mode == DemoMode.DEMO_PATCH) {
					desc += Message2.format(STRINGS[43]) + Message2.format(STRINGS[65]) + Message2.format(STRINGS[53]);
				}
			}

			infoArea.setText(desc);
			SwingHelper.applyForeground(infoArea, 2);
		}
	}

	private void updateEnabledState() {
		final boolean enabled = stage == 0;

		// The recursive enable comes first; the per-control calls below override it, and in the
		// reverse order it would undo them.
		SwingHelper.setEnabledRecursive(this, enabled);

		okButton.setEnabled(stage != 1);
		resetButton.setEnabled(enabled);
		// Cancel stays off while the settings are locked, whatever the stage.
		cancelButton.setEnabled(!AppSettings.getInstance().isLocked() && stage != 2);

		if (enabled) {
			updateFieldsEnabled();
		}

		// The level row is disabled in VIRTUAL mode at every stage, even after the recursive
		// enable.
		final boolean level_enabled = mode != DemoMode.VIRTUAL;

		levelLabel.setEnabled(level_enabled);
		levelSlider.setEnabled(level_enabled);
		sliderR.setEnabled(!AppSettings.readOnly);
	}

	private void resetOptions() {
		// Passing null makes applyOptions build a fresh Glyph for the current mode, which restores
		// the defaults in every control without storing anything.
		applyOptions((Glyph) null);
	}

	private void applyOptions(final Glyph options) {
		final Flags4[] flags4s = SettingsDialog2.getLookup();

		if (options == null)
			this.options = new Glyph(this.mode);
		else
			this.options = options;

		modeGroup.clearSelection();

		switch (this.options.getStyle()) {

		case 0:
			disabledRadio.setSelected(true);
			if (flags4s == null)
				break;
		case 1:
			patchRadio.setSelected(true);
			if (flags4s == null)
				break;
		case 2:
			hqRadio.setSelected(true);
			if (flags4s == null)
				break;
		case 3:
			flattenRadio.setSelected(true);
			break;
		}

		// Calling setSelected in code fires no ActionEvent, so the radio listeners do not run and
		// the dependent fields have to be updated here.
		updateFieldsEnabled();

		colorButton.setBackground(this.options.getFillColor());
		secondColorButton.setBackground(this.options.getStrokeColor());
		valueField.setText(String.format(STRINGS[3], this.options.getSpacing()));
		secondValueField.setText(String.format(STRINGS[4], this.options.getPadding()));
		sliderR.setDoubleValue(this.options.getRatio());
		sliderS.setDoubleValue(this.options.getOffset());
		sliderT.setDoubleValue(this.options.getScale());
		// JSlider clamps out-of-range values, so a stored minimum size outside 1 to 2 shows as the
		// nearer end.
		modeSlider.setValue(this.options.getMinSize());
		levelSlider.setValue(this.options.getMaxSize());

		updateCount();
	}

	/**
	 * Only DEMO_PATCH and DEMO_HQ_FLATTEN show a count; other modes leave the label and info area
	 * alone.
	 */
	final void updateCount() {
		final Flags4[] flags4s = SettingsDialog2.getLookup();

		if (mode != DemoMode.DEMO_PATCH && mode != DemoMode.DEMO_HQ_FLATTEN)
			return;

		final float level = (float) levelSlider.getValue();

		// Counts the entries that config.filter returns for the slider's level; for example, at
		// level 5 with three matches the info area shows 3 followed by the formatted message.
		final int count = config.filter(null, level).size();

		int colorCode;

		// No matches turns on the warning colour code, 2 for DEMO_PATCH and 3 for DEMO_HQ_FLATTEN.
		if (count <= 0) {
			colorCode = mode == DemoMode.DEMO_PATCH ? 2 : 3;

			if (flags4s != null)
				colorCode = 0;
		} else
			colorCode = 0;

		SwingHelper.applyForeground(levelLabel, colorCode);
		SwingHelper.applyForeground(infoArea, colorCode);

		final String text = count + Message2.format(STRINGS[50]);
		// This replaces any description set by updateInfo; in the constructor updateInfo runs
		// afterwards, so its text wins when describe returns a value.
		infoArea.setText(text);
	}

	private void updateFieldsEnabled() {
		// The stroke color and spacing controls turn off only for the first style, and padding is
		// editable only with the patch style.
		secondColorButton.setEnabled(!disabledRadio.isSelected());
		valueField.setEnabled(!disabledRadio.isSelected());
		valueLabel.setEnabled(!disabledRadio.isSelected());
		secondValueField.setEnabled(patchRadio.isSelected());
		secondValueLabel.setEnabled(patchRadio.isSelected());
	}

	/**
	 * The style and each field are written into the shared options object as they are read, so
	 * when the padding parse fails the style and spacing set before it stay changed.
	 */
	public boolean applyChanges() {
		if (disabledRadio.isSelected())
			options.setStyle((byte) 0);

		if (patchRadio.isSelected())
			options.setStyle((byte) 1);

		if (hqRadio.isSelected())
			options.setStyle((byte) 2);

		if (flattenRadio.isSelected())
			options.setStyle((byte) 3);

		final Number v1, v2;

		try {

			// The spacing must parse within 0 to 100 and the padding within 0 to 1; any exception
			// from either parse beeps, logs and returns false.
			v1 = NumberParser.parse(valueField.getText(), 0.0, 100.0);

			options.setSpacing(v1.floatValue());

			v2 = NumberParser.parse(secondValueField.getText(), 0.0, 1.0);

			options.setPadding(v2.floatValue());

		} catch (final Exception ex) {
			Toolkit.getDefaultToolkit().beep();

			AppLog.log.error(AppLog.describe(ex));

			return false;
		}

		options.setRatio((float) sliderR.getDoubleValue());
		options.setOffset((float) sliderS.getDoubleValue());
		options.setScale((float) sliderT.getDoubleValue());
		options.setMinSize((byte) modeSlider.getValue());
		options.setMaxSize((byte) levelSlider.getValue());

		AppSettings.getInstance();

		Window windowAncestor = SwingUtilities.getWindowAncestor(this);

		int dialogSelection = JOptionPane.showConfirmDialog(windowAncestor,
				Message2.format(STRINGS[48]), Message2.format(STRINGS[44]),
				JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);

		// Only an explicit No rejects; closing the confirmation box returns a different code and
		// counts as acceptance.
		if (dialogSelection == JOptionPane.NO_OPTION)
			return false;

		return true;
	}

	public Glyph getOptions() {
		return options;
	}

	/**
	 * The dialog is application-modal, so setVisible blocks until it is hidden and result holds
	 * the final outcome.
	 */
	public int showAndGetResult() {
		setVisible(true);
		return result;
	}

	public static boolean showDialog(final Window owner, final DemoMode mode, final boolean fromCensus) {
		final Flags4[] flags4s = SettingsDialog2.getLookup();
		switch (mode) {
		case VIRTUAL:
		case DEMO_PATCH:
		case DEMO_HQ_FLATTEN:
			if (flags4s == null)
				break;
		default:
			AppLog.log.error(STRINGS[79] + mode);
			return false;
		}

		final OptionsDialog3 dialog = new OptionsDialog3(owner, mode);

		// The OK button has already stored the options once; this path reloads the settings and
		// stores them again with asDefaults false.
		if (dialog.showAndGetResult() == 0) {
			final Glyph options = dialog.getOptions();

			AppSettings.getInstance().reload();

			saveOptions(options, false);

			return true;
		} else
			return false;
	}

	/**
	 * Stores the options, then asks each source's canvas to refresh its view so the new settings
	 * show at once.
	 */
	private static void saveOptions(final Glyph unsaved, final boolean asDefaults) {
		final AppSettings config = AppSettings.getInstance();

		config.store(unsaved, asDefaults);

		App.getInstance().getSources().forEach(source -> source.getCanvas().refreshView());
	}

}
