package unnamed;

import static unnamed.ControlId.HEIGHT_HUMAN_METERS;
import static unnamed.ControlId.LINEAR_SPEED_3D;
import static unnamed.ControlId.MOUSE_ROTATION_DIRECTION_SPEED;
import static unnamed.ControlId.MOUSE_ROTATION_DIRECTION_SPEED_IN_3D;
import static unnamed.ControlId.MOUSE_ROTATION_IN_PANEL_MODE;
import static unnamed.ControlId.MOUSE_ZOOM_CONTROL_INVERT;
import static unnamed.ControlId.MOUSE_ZOOM_CONTROL_INVERT_IN_3D;
import static unnamed.ControlId.MOUSE_ZOOM_SPEED;
import static unnamed.ControlId.MOUSE_ZOOM_SPEED_IN_3D;

import annotations.NotNull;
import annotations.Nullable;

import app.keys.KeyBinding;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/** GUI for application settings. */
public class SettingsPanel2 extends JPanel {
	private static final long serialVersionUID = 4624285160587398383L;
	private static final int maxSpeed = 40;
	private static final int minSpeed = 1;
	/** External runnable. */
	protected @Nullable Runnable changeListener;
	private @NotNull List<SettingsSection> sections = new ArrayList<>();
	@NotNull List<RunnablePair> bindings = new ArrayList<>();
	private @NotNull AppContext5 settings;
	private int changeCount;
	JComboBox<NavigationPreset> presetBox;

	/** Text table, decoded once at class load. */
	private static final String[] STRINGS;

	static {
		String[] decoded = new String[58];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = '.';
		int key = 37;
		int pos = -1;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask = switch (index % 7) {
				case 0 -> 111;
				case 1 -> 29;
				case 2 -> 107;
				case 3 -> 127;
				case 4 -> 68;
				case 5 -> 43;
				default -> 115;
				};
				chars[index] ^= key ^ mask;
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos < dataLength) {
				// each segment is preceded by its length
				segmentLength = data.charAt(pos);
				continue;
			}
			if (key == 89)
				break;
			// the second block of the table uses another key
			data = "";
			dataLength = data.length();
			segmentLength = '\u000e';
			key = 89;
			pos = -1;
		}
		STRINGS = decoded;
	}

	/** @return back-reference to the settings. */
	@NotNull AppContext5 getSettings() {
		return settings;
	}

	@NotNull AppContext3 getView() {
		return settings.getView();
	}

	SettingsPanel2(AppContext5 settings, @Nullable Runnable runOnChange) {
		this.settings = Objects.requireNonNull(settings);
		this.changeListener = runOnChange;
		setLayout(new MigLayout("", STRINGS[14], STRINGS[41]));
		JScrollPane scrollPane = new JScrollPane();
		add(scrollPane, STRINGS[43]);
		JPanel boxSettings = new JPanel();
		scrollPane.setViewportView(boxSettings);
		boxSettings.setLayout(new MigLayout(STRINGS[36], STRINGS[41], STRINGS[34]));
		bindings.clear();
		boxSettings.add(createProfilePanel());
		addDefaultSections(boxSettings);
		boxSettings.add(createNavigationPanel());
		boxSettings.add(create3dNavigationPanel());
		reload();
	}

	private void addDefaultSections(JPanel boxSettings) {
		sections.clear();
		boxSettings.add(addSection(AbstractKeyMouseNavigation.getBindings(), 	 AbstractKeyMouseNavigation.getDescription().toString()));
		boxSettings.add(addSection(MouseNavigationControls.getPanBindings(),      MouseNavigationControls.createPanHint().toString()));
		boxSettings.add(addSection(KeyboardZoomNavigation.getBindings(),                      KeyboardZoomNavigation.getDescription().toString()));
	}

	private void notifyChanged() {
		if( changeListener != null )
			changeListener.run();
		getChangeCount();
	}

	/**
	 * Count number of changes.
	 * @return number of changes;
	 */
	protected int getChangeCount() {
		changeCount = 0;
		for (SettingsSection section : sections)
			changeCount += section.getChangeCount();
		return changeCount;
	}

	private JPanel createProfilePanel() {
		var panel = new JPanel();
		panel.setLayout(new MigLayout(STRINGS[4], STRINGS[35], STRINGS[11]));
		panel.add(new JLabel(Message2.format(STRINGS[40])), STRINGS[44]);
		panel.setToolTipText(Message2.format(STRINGS[6]));
		List<NavigationPreset> list = new ArrayList<>();
		list.addAll(AppContext.getInstance().getPlugins());
		NavigationPreset[] plugins = list.toArray(new NavigationPreset[list.size()]);
		presetBox = new JComboBox<>(new ItemComboBoxModel(this, plugins));
		panel.add(presetBox);
		return panel;
	}

	/** Registered controls by id. */
	private EnumMap<ControlId, JComponent> controls = new EnumMap<>(ControlId.class);

	/**
	 * Set the value of a control in the UI.
	 * @param controlId control to update
	 * @param value new value as text
	 */
	public void setControlValue(ControlId controlId, String value) {
		final JComponent control = controls.get(controlId);
		if (controlId.getType() != PropertyType.MOUSE_BUTTON && control == null) {
			Log.warn(STRINGS[53], controlId);
			return;
		}
		switch (controlId.getType()) {
		case SCALE, INTEGER ->			{
				JSpinner spinner = (JSpinner) control;
				if (!NumberParser.isNumber(value))
					return;
				if (controlId.getType() == PropertyType.INTEGER)
					spinner.setValue(NumberParser.parseInteger(value));
				else
					spinner.setValue(NumberParser.parseDecimal(value));
			}
		case BOOLEAN ->			{
				JCheckBox checkbox = (JCheckBox) control;
				final Boolean b = NumberParser.parseBoolean((Object) value);
				if (b == null) {
					Log.error(STRINGS[32], value);
					return;
				}
				checkbox.setSelected(b);
			}
		case ENUMERATION ->			{
				updateRotationCheckbox(controlId, value);
			}
		case MOUSE_BUTTON ->			{
				applyToSections(controlId, value);
			}
		default -> Log.error(STRINGS[47], controlId.getType());
		}
	}

	private void updateRotationCheckbox(ControlId controlId, String value) {
		if (controlId != MOUSE_ROTATION_IN_PANEL_MODE)
			return;
		final RotationMode mode = RotationMode.valueOf(value);
		final JCheckBox checkbox = (JCheckBox) controls.get(controlId);
		checkbox.setSelected(mode == RotationMode.SMOOTH);
	}

	private void applyToSections(ControlId controlId, String value) {
		if (controlId == null || controlId.getType() != PropertyType.MOUSE_BUTTON)
			return;
		for (SettingsSection section : sections)
			if (section.setControlValue(controlId, value))
				return;
	}

	/**
	 * @param bindings bindings to show in section
	 * @param hint      hint shown before section
	 * @return new section in settings panel
	 */
	private SettingsSection addSection(
			@NotNull List<KeyBinding> bindings,
			@NotNull String hint) {
		SettingsSection conf = new SettingsSection(bindings, hint, changeListener);
		sections.add(conf);
		return conf;
	}

	/**
	 * Update values in GUI
	 * @return if OK.
	 */
	public boolean refreshAll() {
		for (SettingsSection section : sections) {
			if( !section.refresh() )
				return false;
		}
		for (RunnablePair pair : bindings)
			pair.runFirst();
		return true;
	}

	/**
	 * Apply values.
	 * @return if OK
	 */
	public boolean applyAll() {
		for (SettingsSection section : sections) {
			if( !section.apply() )
				return false;
		}
		for (RunnablePair pair : bindings)
			pair.runSecond();
		return true;
	}

	/**
	 * Check input for errors and commit if correct.
	 * @return if OK
	 */
	public final boolean tryApply() {
		if( hasErrors() ) {
			JOptionPane.showMessageDialog(
					getSettings().getFrame(),
					Message2.format(STRINGS[10]),
					Message2.format(STRINGS[3]),
					JOptionPane.WARNING_MESSAGE);
			return false;
		} else
			return applyAll();
	}

	private boolean hasErrors() {
		final int n = getChangeCount();
		return n > 0 ? true : false;
	}

	/**
	 * @return always true.
	 */
	public final boolean reload() {
		refreshAll();
		return true;
	}

	/** @return panel for navigation settings. */
	public final JPanel createNavigationPanel() {
		var panel = new JPanel();
		panel.setBorder(
				new TitledBorder(
						UIManager.getBorder(STRINGS[20]),
						Message2.format(STRINGS[16]),
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null));
		panel.setLayout(new MigLayout("", STRINGS[31], STRINGS[56]));

		Runnable updateSettingOnChange = () -> notifyChanged();
		final JCheckBox panModeCheckbox = new JCheckBox(Message2.format(STRINGS[5]));
		panModeCheckbox.addActionListener(e -> updateSettingOnChange.run());
		panel.add(panModeCheckbox, STRINGS[54]);
		controls.put(MOUSE_ROTATION_IN_PANEL_MODE, panModeCheckbox);

		panel.add(new JLabel(Message2.format(STRINGS[29])), STRINGS[18]);
		final JSpinner panSpeedSpinner = new JSpinner();
		panSpeedSpinner.setToolTipText(Message2.format(STRINGS[51],minSpeed,maxSpeed));
		panSpeedSpinner.addChangeListener(
				e -> notifyChanged());
		panSpeedSpinner.setModel(new SpinnerNumberModel(5, 1, maxSpeed, 1));
		panel.add(panSpeedSpinner, STRINGS[8]);
		controls.put(MOUSE_ROTATION_DIRECTION_SPEED, panSpeedSpinner);

		final JCheckBox invertPanCheckbox = new JCheckBox(Message2.format(STRINGS[28]));
		invertPanCheckbox.addActionListener(e -> updateSettingOnChange.run());
		panel.add(invertPanCheckbox, STRINGS[25]);

		final JCheckBox invertZoomCountrol = new JCheckBox(Message2.format(STRINGS[49]));
		invertZoomCountrol.setEnabled(true);
		invertZoomCountrol.addActionListener(e -> updateSettingOnChange.run());
		controls.put(MOUSE_ZOOM_CONTROL_INVERT, invertZoomCountrol);
		panel.add(invertZoomCountrol, STRINGS[12]);

		panel.add(new JLabel(Message2.format(STRINGS[23])), STRINGS[37]);
		final JSpinner zoomSpeedSpinner2 = new JSpinner();
		zoomSpeedSpinner2.setEnabled(true);
		zoomSpeedSpinner2.setToolTipText(Message2.format(STRINGS[21],minSpeed,maxSpeed));
		zoomSpeedSpinner2.addChangeListener(
				e -> updateSettingOnChange.run());
		zoomSpeedSpinner2.setModel(new SpinnerNumberModel(5, 1, maxSpeed, 1));
		controls.put(MOUSE_ZOOM_SPEED, zoomSpeedSpinner2);

		bindings.add(new RunnablePair(
				() -> {
					panModeCheckbox.setSelected(MouseNavigationControls.getMouseMode() == RotationMode.SMOOTH);
					final int value = (int) MouseNavigationControls.getRotationSpeed();
					invertPanCheckbox.setSelected(value < 0);
					panSpeedSpinner.setValue(Math.abs(value));
					zoomSpeedSpinner2.setValue(Math.abs(MouseNavigationControls.getZoomSpeed()));
					invertZoomCountrol.setSelected(MouseNavigationControls.isInvertZoom());
				},
				() -> {
					MouseNavigationControls.setMouseMode(panModeCheckbox.isSelected() ? RotationMode.SMOOTH : RotationMode.MANUAL);
					int panRotationSpeed = (int) panSpeedSpinner.getValue();
					if (invertPanCheckbox.isSelected())
						panRotationSpeed = -panRotationSpeed;
					MouseNavigationControls.setRotationSpeed(panRotationSpeed);
					var v = (int) zoomSpeedSpinner2.getValue();
					MouseNavigationControls.setZoomSpeed(v);
					getView().setZoomSpeed(v);
					MouseNavigationControls.setInvertZoom(invertZoomCountrol.isSelected());
					getView().setInvertZoom(invertZoomCountrol.isSelected());
				})
				);
		panel.add(zoomSpeedSpinner2, STRINGS[38]);
		return panel;
	}

	/** @return panel for 3d navigation settings. */
	public final JPanel create3dNavigationPanel() {
		var panel = new JPanel();
		panel.setBorder(
				new TitledBorder(
						UIManager.getBorder(STRINGS[26]),
						Message2.format(STRINGS[30]),
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null));
		panel.setLayout(new MigLayout("", STRINGS[27], STRINGS[55]));

		Runnable updateSettingOnChange = () -> notifyChanged();
		final JCheckBox panMode = new JCheckBox(Message2.format(STRINGS[33]));
		panMode.addActionListener(e -> updateSettingOnChange.run());
		panel.add(panMode, STRINGS[13]);
		controls.put(MOUSE_ZOOM_CONTROL_INVERT_IN_3D, panMode);

		panel.add(new JLabel(Message2.format(STRINGS[9])), STRINGS[15]);
		final JSpinner panSpeedSpinner = new JSpinner();
		panSpeedSpinner.setToolTipText(Message2.format(STRINGS[50],minSpeed,maxSpeed));
		panSpeedSpinner.addChangeListener(
				e -> updateSettingOnChange.run());
		panSpeedSpinner.setModel(new SpinnerNumberModel(5, 1, maxSpeed, 1));
		panel.add(panSpeedSpinner, STRINGS[19]);
		controls.put(MOUSE_ROTATION_DIRECTION_SPEED_IN_3D, panSpeedSpinner);

		final JCheckBox invertZoom = new JCheckBox(Message2.format(STRINGS[0]));
		invertZoom.setEnabled(true);
		invertZoom.addActionListener(e -> updateSettingOnChange.run());
		panel.add(invertZoom, STRINGS[22]);
		controls.put(MOUSE_ZOOM_CONTROL_INVERT_IN_3D, invertZoom);

		panel.add(new JLabel(Message2.format(STRINGS[24])), STRINGS[52]);
		final JSpinner zoomSpeedSpinner = new JSpinner();
		zoomSpeedSpinner.setToolTipText(Message2.format(STRINGS[7],minSpeed,maxSpeed));
		zoomSpeedSpinner.setEnabled(true);
		zoomSpeedSpinner.addChangeListener(
				e -> updateSettingOnChange.run());
		zoomSpeedSpinner.setModel(new SpinnerNumberModel(5, 1, maxSpeed, 1));
		panel.add(zoomSpeedSpinner, STRINGS[45]);
		controls.put(MOUSE_ZOOM_SPEED_IN_3D, zoomSpeedSpinner);

		panel.add(new JLabel(Message2.format(STRINGS[39])), STRINGS[1]);
		final JSpinner speedSpinner = new JSpinner();
		speedSpinner.setToolTipText(Message2.format(STRINGS[46],minSpeed,maxSpeed));
		speedSpinner.setEnabled(true);
		speedSpinner.addChangeListener(
				e -> updateSettingOnChange.run());
		speedSpinner.setModel(new SpinnerNumberModel(
				AbstractKeyMouseNavigation.getSpeed(), 0.001, 40, 1.));
		panel.add(speedSpinner, STRINGS[42]);
		controls.put(LINEAR_SPEED_3D, speedSpinner);

		var heightSpinner = new JSpinner();
		heightSpinner.setModel(new SpinnerNumberModel(AbstractKeyMouseNavigation.getHeightHumanMeters(), 0.1d, 10d, .2d));
		panel.add(new JLabel(Message2.format(STRINGS[17])), STRINGS[57]);
		panel.add(heightSpinner, STRINGS[48]);
		heightSpinner.setToolTipText(Message2.format(STRINGS[2]));
		heightSpinner.addChangeListener(e -> updateSettingOnChange.run());
		controls.put(HEIGHT_HUMAN_METERS, heightSpinner);
		bindings.add(new RunnablePair(
				() -> {
					var value = AbstractKeyMouseNavigation.getRotationDirectionSpeedIn3d();
					panSpeedSpinner.setValue(Math.abs(value));
					panMode.setSelected(value > 0);
					zoomSpeedSpinner.setValue(Math.abs(AbstractKeyMouseNavigation.getZoomSpeedIn3d()));
					invertZoom.setSelected(AbstractKeyMouseNavigation.isZoomControlInvertIn3d());
				},
				() -> {
					int panRotationSpeed = (int) panSpeedSpinner.getValue();
					if (panMode.isSelected()) {
						AbstractKeyMouseNavigation.setRotationDirectionSpeedIn3d(panRotationSpeed);
					} else
						AbstractKeyMouseNavigation.setRotationDirectionSpeedIn3d(-panRotationSpeed);
					AbstractKeyMouseNavigation.setZoomSpeedIn3d((int)zoomSpeedSpinner.getValue());
					getView().setZoomSpeedIn3d((int)zoomSpeedSpinner.getValue());
					AbstractKeyMouseNavigation.setZoomControlInvertIn3d(invertZoom.isSelected());
					getView().setZoomControlInvertIn3d(invertZoom.isSelected());
					AbstractKeyMouseNavigation.setSpeed((double) speedSpinner.getValue());
					AbstractKeyMouseNavigation.setHeightHumanMeters(((Double)heightSpinner.getValue()).floatValue());
				})
				);
		return panel;
	}
}
