/*
 * Builds a small Swing panel where the user types a length or angle and steps the current
 * selection by it, forward or back, along one of three axes of the handle transform. The
 * constructor nests MigLayout panels holding a step-down button, a shared display toggle, three
 * mutually exclusive axis toggles, a bound value editor, a step-up button and a label. The axis
 * toggles write currentKey, which step() reads to pick the axis. step() multiplies getValue()
 * (metres or radians) by the direction. Unit-model observers rebuild the editor and resync its
 * text when units change. The static suppressed flag is shared by every panel and feeds getValue()
 * and updateLabel().
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.HierarchyEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.EventListenerList;

import geom.DoubleVector3;

import net.miginfocom.swing.MigLayout;

public class MeasurePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JPanel p1;
	/**
	 * Re-entry guard for notifyListeners, so a listener that triggers another notification does
	 * not recurse into the listener loop.
	 */
	private boolean updating = false;

	/**
	 * The three keys step() compares currentKey against to choose the reverse, primary or
	 * secondary axis; they are filled from fixed slots of the string table in the static block.
	 */
	public static final String KEY_NEGATED;
	public static final String KEY_DIRECT;
	public static final String KEY_ALTERNATE;

	/**
	 * Passed by the step-up button as the direction multiplier, so a value of 1 makes the move
	 * equal to the editor value.
	 */
	public static final int STEP_UP = 1;
	public static final int STEP_DOWN = 2;

	/**
	 * Key of the selected axis toggle; the toggle listeners write it, step() reads it, and
	 * updateLabel() shows it with a marker substring removed.
	 */
	private String currentKey = KEY_NEGATED;

	private int precision = 1;

	private AppContext3 context = null;

	private final EventListenerList listenerList = new EventListenerList();
	/**
	 * Replaced by setupEditor each time the units change, so any reference held from outside can
	 * go stale.
	 */
	public PickerEditor valueEditor;

	private JButton jButton2;
	private JButton jButton1;

	private int insetSize = 1;
	private double scale = 1.0;

	private JPanel spinnerHolder1;
	private JToggleButton jToggleButton3;
	private JToggleButton toggle2;
	private JToggleButton jToggleButton30;
	private final ButtonGroup modeGroup = new ButtonGroup();
	private JPanel jPanel3;
	private JLabel jLabel2;

	/**
	 * Fixed at construction; chooses between the length and angle editors and the unit getValue()
	 * converts to.
	 */
	private final TransformMode unitMode;

	/**
	 * Starts from the application-wide panel state and is only read and written through the
	 * accessors below.
	 */
	private PanelState target = AppContext.getPanelState();
	private JToggleButton jToggleButton4;

	/**
	 * Shared by all panels; the display toggle is set from it at construction and again whenever a
	 * panel becomes showing.
	 */
	public static boolean selectedFlag;
	/**
	 * A single action instance listens on the display toggle of every panel.
	 */
	private static Action toggleAction;
	/**
	 * Global switch read by getValue() and isActive().
	 */
	private static boolean suppressed;

	/**
	 * Lookup table of the panel's text, layout constraints and icon names, indexed by fixed
	 * position throughout the class.
	 */
	private static final String[] strings;

	static {
		// The table has 57 slots; data is consumed in length-prefixed chunks, and each chunk
		// becomes one interned entry.
		final String[] decoded = new String[57];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// Resets the shared flag before any panel can read it.
		setSuppressed(false);
		// each chunk is prefixed by its length, the first one has a fixed length
		int chunkLength = 24;
		int pos = -1;
		int key = 40;
		boolean secondPass = false;
		final int[] mask = { 116, 94, 101, 118, 32, 27, 45 };

		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			final char[] chars = data.substring(pos, pos + chunkLength)
					.toCharArray();
			int index = 0;
			do {
				// Each character is combined with the pass key and a mask entry that repeats every
				// seven characters.
				chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				// The character after a chunk gives the length of the next chunk.
				chunkLength = data.charAt(pos);
				continue;
			}
			// Only two passes run; the second starts again with its own data, initial length and
			// key.
			if (secondPass) {
				break;
			}
			secondPass = true;
			data = "";
			dataLength = "".length();
			chunkLength = 17;
			pos = -1;
			key = 46;
		}

		strings = decoded;
		// The public keys must be assigned after the table is complete because they read fixed
		// slots from it.
		KEY_ALTERNATE = strings[28];
		KEY_DIRECT = strings[4];
		KEY_NEGATED = strings[45];
		selectedFlag = false;
		toggleAction = new ToggleDisplayAction(null);
	}

	/*
	 * Event/thread handling
	 */

	/**
	 * Add a listener to the list that is notified when the controls should be
	 * redrawn.
	 * 
	 * @param listener
	 *            The listener to be added
	 */
	public void addRefreshListener(final MeasureRefreshListener listener) {
		listenerList.add(MeasureRefreshListener.class, listener);
	}

	/**
	 * Remove a listener from the list that is notified when the controls should
	 * be redrawn.
	 * 
	 * @param listener
	 *            The listener to be removed
	 */
	public void removeRefreshListener(final MeasureRefreshListener listener) {
		listenerList.remove(MeasureRefreshListener.class, listener);
	}

	/**
	 * @return all of the registered RefreshListeners
	 */
	public MeasureRefreshListener[] getRefreshListeners() {
		// Returns a new array, so notifyListeners iterates a snapshot even if listeners are added
		// or removed during a refresh.
		return listenerList.getListeners(MeasureRefreshListener.class);
	}

	public PanelState getTarget() {
		return target;
	}

	public void setTarget(final PanelState target) {
		this.target = target;
	}

	/**
	 * Construct new MeasurePanel for the given context and transform mode.
	 */
	public MeasurePanel(
			final AppContext3 t, final String label, final int column,
			final int precision,
			final TransformMode unitMode) {

		super();
		setBorder(null);
		this.unitMode = unitMode;
		context = t;
		// Any exception while building the controls is only logged at debug level, and the panel
		// is left partly built.
		try {
			p1 = new JPanel();
			setLayout(new MigLayout(strings[26],
					strings[29],
					strings[52]));
			setPreferredSize(new Dimension(159, 86));
			p1.setLayout(new MigLayout(strings[1],
					strings[14],
					strings[46]));

			this.add(p1, strings[56]);

			jButton1 = new JButton("");
			jButton1.setIcon(IconLoader.getIcon(
					strings[30], strings[32], 16));
			jButton1.setMargin(new Insets(0, insetSize, 0, insetSize));
			// The down button passes -1, so step() moves by the negated editor value.
			jButton1.addActionListener(e -> {
				step(-1);
			});

			spinnerHolder1 = new JPanel();
			p1.add(spinnerHolder1, strings[55]);
			spinnerHolder1.setLayout(new MigLayout(strings[1],
					strings[40],
					strings[31]));

			final String ICON_BASE3 = strings[2];
			final int ICON_SIZE3 = 24;

			jToggleButton4 = new JToggleButton("");
			jToggleButton4.setToolTipText(
					new Message2(strings[23])
							.toString());
			// This state is provisional; it is overwritten from selectedFlag after the shared
			// action is attached.
			jToggleButton4.setSelected(false);
			jToggleButton4.setOpaque(true);
			jToggleButton4.setMargin(new Insets(0, 0, 0, 0));
			jToggleButton4.setContentAreaFilled(true);
			jToggleButton4.setBorderPainted(true);
			jToggleButton4.setIcon(IconLoader.getIcon(
					ICON_BASE3, strings[51], ICON_SIZE3));
			jToggleButton4.setSelectedIcon(IconLoader.getIcon(
					ICON_BASE3, strings[41], ICON_SIZE3));
			spinnerHolder1.add(jToggleButton4, strings[5]);

			jToggleButton4.addActionListener(toggleAction);

			// set initial state
			jToggleButton4.setSelected(selectedFlag);

			jToggleButton3 = new JToggleButton("");
			// The first axis toggle starts selected, and currentKey is set to match so step() has
			// a usable axis before any click.
			jToggleButton3.setSelected(true);
			currentKey = KEY_NEGATED;
			// The button group keeps the three axis toggles mutually exclusive.
			modeGroup.add(jToggleButton3);
			jToggleButton3.setIcon(IconLoader.getIcon(ICON_BASE3,
					strings[49], ICON_SIZE3));
			jToggleButton3.setSelectedIcon(IconLoader.getIcon(ICON_BASE3, strings[12], ICON_SIZE3));
			jToggleButton3.setToolTipText(strings[36]);
			jToggleButton3.setMargin(new Insets(0, 0, 0, 0));
			jToggleButton3.setBorderPainted(false);
			jToggleButton3.setOpaque(true);
			jToggleButton3.setContentAreaFilled(false);
			jToggleButton3.addActionListener(e -> {
				// Assigns a table entry rather than a KEY constant; step() only moves when
				// currentKey equals one of the KEY constants.
				currentKey = strings[21];
				updateLabel();
			});
			spinnerHolder1.add(jToggleButton3, strings[42]);

			toggle2 = new JToggleButton("");
			modeGroup.add(toggle2);
			toggle2.setIcon(IconLoader.getIcon(ICON_BASE3,
					strings[9], ICON_SIZE3));
			toggle2.setSelectedIcon(IconLoader.getIcon(ICON_BASE3, strings[33], ICON_SIZE3));
			toggle2.setToolTipText(strings[43]);
			toggle2.setMargin(new Insets(0, 0, 0, 0));
			toggle2.setBorderPainted(false);
			toggle2.setFocusPainted(true);
			toggle2.setOpaque(true);
			toggle2.setContentAreaFilled(false);
			toggle2.addActionListener(e -> {
				currentKey = strings[35];
				updateLabel();
			});
			spinnerHolder1.add(toggle2, strings[15]);

			jToggleButton30 = new JToggleButton("");
			modeGroup.add(jToggleButton30);
			jToggleButton30.setIcon(IconLoader.getIcon(
					ICON_BASE3, strings[37], ICON_SIZE3));
			jToggleButton30.setSelectedIcon(IconLoader.getIcon(ICON_BASE3, strings[25], ICON_SIZE3));
			jToggleButton30.setToolTipText(strings[44]);
			jToggleButton30.setMargin(new Insets(0, 0, 0, 0));
			jToggleButton30.setBorderPainted(false);
			jToggleButton30.setFocusPainted(true);
			jToggleButton30.setOpaque(true);
			jToggleButton30.setContentAreaFilled(false);
			jToggleButton30.addActionListener(e -> {
				currentKey = strings[16];
				updateLabel();
			});
			spinnerHolder1.add(jToggleButton30, strings[47]);

			p1.add(jButton1, strings[13]);

			Session.getSelection();
			// Must run before updateLabel(), which reads valueEditor; the editor starts at 1.
			setupEditor(1.0F);

			jButton2 = new JButton("");
			jButton2.addActionListener(e -> {
				step(STEP_UP);
			});
			jButton2.setMargin(new Insets(0, insetSize, 0, insetSize));
			jButton2.setIcon(IconLoader.getIcon(strings[24],
					strings[18], 16));
			p1.add(jButton2, strings[27]);

			jPanel3 = new JPanel();
			p1.add(jPanel3, strings[53]);
			jPanel3.setLayout(new MigLayout(strings[1],
					strings[34],
					strings[54]));

			jLabel2 = new JLabel("");
			jPanel3.add(jLabel2, strings[17]);

			// Length or angle unit changes rebuild the editor through onModelChanged.
			UnitSettings.addObserverToUnits((Observer) this::onModelChanged,
					Dimension2.LENGTH.getModel());
			UnitSettings.addObserverToUnits((Observer) this::onModelChanged,
					Dimension2.ANGLE.getModel());

			updateLabel();

			// Resyncs the display toggle from the shared flag each time the panel becomes visible,
			// so changes made elsewhere show up.
			addHierarchyListener(e -> {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0
						&& isShowing()) {
					jToggleButton4.setSelected(selectedFlag);
				}
			});
		} catch (final Exception e1) {
			Log.logger.debug(Log.describe(e1));
		}
	}

	/**
	 * Writes the editor's formatted number into every JTextField directly inside the editor
	 * component.
	 */
	public void syncTextFields(final Observable s, final Object o) {
		for (final Component c : valueEditor.getComponent().getComponents()) {
			if (c instanceof JTextField) {
				final JTextField tf = (JTextField) c;
				final Measurement mor = valueEditor.getEditorValue();
				final NumericFactory n = mor.getNumeric();
				tf.setText(n.format());
			}
		}
	}

	/**
	 * Removes the old editor, rebuilds it with the same number read as a float, and then refreshes
	 * the label with the new unit.
	 */
	public void onModelChanged(final Observable s, final Object o) {
		// remove old
		p1.remove(valueEditor.getEditorComponent());
		// replace with new
		final float v = valueEditor.getEditorValue().getNumeric().floatValue();
		setupEditor(v);
		updateLabel();

	}

	/**
	 * Set up the editor and spinner for display in the panel
	 * 
	 * @param v
	 *            The value to load initially
	 */
	private void setupEditor(final float v) {
		// Only TRANSLATE and ROTATE create an editor; any other mode reuses the previous
		// valueEditor, which is null on the first call.
		if (unitMode == TransformMode.TRANSLATE) {
			valueEditor = SwingHelper.createBoundControl(PropertyType.LENGTH,
					LengthUnit.getCurrent(), v,
					strings[20], null);

			UnitSettings.addObserverToUnits((Observer) this::syncTextFields,
					Dimension2.LENGTH.getModel());
		}

		if (unitMode == TransformMode.ROTATE) {
			valueEditor = SwingHelper.createBoundControl(PropertyType.ANGLE,
					Angle.getCurrent(), v, strings[50], null);

			UnitSettings.addObserverToUnits((Observer) this::syncTextFields,
					Dimension2.ANGLE.getModel());
		}

		// forward change events onward
		((ValueSpinner) valueEditor.getComponent())
				.addChangeListener(new ChangeHandler(this));

		p1.add(valueEditor.getComponent(), strings[38]);
	}

	/**
	 * Update the text displayed in the label and the tool tip of this panel
	 */
	public void updateLabel() {

		final boolean label2 = isActive();
		final ConstraintHandles label = ConstraintHandles.getInstance();

		final String constraintString;
		// The constraint text follows the handle manager's current mode, not this panel's
		// unitMode.
		switch (label.mode) {
		case TRANSLATE:
			constraintString = strings[19];
			break;
		case ROTATE:
			constraintString = strings[7];
			break;
		default:
			constraintString = "";
			break;
		}
		final Measurement<DisplayItem> mor = valueEditor.getEditorValue();

		final String ref = BundledMessage.lookupOrDefault(strings[8]);
		// The template wraps a looked-up reference; format fills in the numeric text first and the
		// cleaned key second.
		final String template = strings[48] + ref + strings[39];
		final String plain = currentKey.replace(strings[10], "");
		final String label3 = String.format(template, (Object) mor
				.getNumeric().format(), (Object) plain);
		jLabel2.setText(label3);
		String UNITS = mor.getUnit().name();
		final String text = new Message2(constraintString, UNITS)
				.toString();
		setToolTipText(text);

		// When the panel is inactive (suppressed), each call flips the Flags4 toggle, so two calls
		// restore it.
		if (!label2) {
			Flags4.setToggled(!Flags4.isToggled());
		}
	}

	/**
	 * Returns null when the spinner has a custom editor; callers must check before use.
	 */
	public JFormattedTextField getSpinnerTextField(final JSpinner spinner) {
		final JComponent editor = spinner.getEditor();
		if (editor instanceof JSpinner.DefaultEditor) {
			return ((JSpinner.DefaultEditor) editor).getTextField();
		} else {
			System.err.println(strings[0] + spinner.getEditor().getClass() + strings[22]);
			return null;
		}
	}

	/**
	 * Moves along the axis chosen by the toggle buttons by the editor value
	 * multiplied by the given direction.
	 * 
	 * @param direction
	 *            1 to step up, -1 to step down
	 */
	public void step(final int direction) {

		// Each missing prerequisite (handle base, angle label, selection, non-DEFAULT mode, axis,
		// applicable selection, value) ends the step silently.
		final HandleBase vm = context.getHandleBase();
		if (vm == null)
			return;

		final AngleLabel cp = AngleLabel.getInstance();
		if (cp == null)
			return;

		final ConstraintHandles hmgr = ConstraintHandles.getInstance();

		final Archive sg = Session.getCurrentSelection();
		if (sg == null)
			return;

		Log.logger.debug(strings[3] + sg.getName());

		Log.logger.debug(strings[6] + ((Session.getSelection() != null) ? Session
				.getSelection().getName() : ""));

		final TransformMode mode = hmgr.mode;
		if (mode == TransformMode.DEFAULT)
			return;

		final Transform m = vm.getTransform();

		DoubleVector3 toUse = null;

		// The negated choice takes the reverse axis and flips its sign.
		if (currentKey.equals(KEY_NEGATED)) {
			toUse = new DoubleVector3(m.getReverseAxis());
			toUse.negate();
		} else if (currentKey.equals(KEY_DIRECT)) {
			toUse = new DoubleVector3(m.getPrimaryAxis());
		} else if (currentKey.equals(KEY_ALTERNATE)) {
			toUse = new DoubleVector3(m.getSecondaryAxis());
		}

		if (toUse == null)
			return;

		final boolean valid = sg.canApply(mode, (SelectionFilter) null);

		if (!valid)
			return;

		// For example, an editor value of 5 cm in translate mode gives 0.05, and the down button
		// applies -0.05.
		final Double value = getValue();

		if (value == null)
			return;

		// prepare must precede apply, and finish commits the selection with the label's state.
		vm.prepare(sg, mode, hmgr.getReference());

		vm.apply(sg, toUse, value.doubleValue() * direction, cp);

		HandleBase.finish(sg, cp.getState(), true);

	}

	/*
	 * Utilities for Notifying listeners
	 */

	/**
	 * Notify RefreshListeners of a change in values, guarded against re-entry
	 */
	private void notifyListeners() {

		try {
			if (!updating) {
				updating = true;

				// One snapshot is created lazily and shared by all listeners, and none is made
				// when there are no listeners.
				ObjectTripleCopy p = null;

				for (final MeasureRefreshListener listener : getRefreshListeners()) {
					if (p == null)
						p = new ObjectTripleCopy(this);
					listener.refresh(p);
				}
				updating = false;
			}
		} catch (final Exception x) {
			Log.logger.error(strings[11] + x.getMessage());
		}
		// Clears the guard again so that an exception thrown inside a refresh cannot leave
		// notifications blocked.
		updating = false;
	}

	public double getScale() {
		return scale;
	}

	/**
	 * Returns the editor value in metres for TRANSLATE and in radians for ROTATE; other modes
	 * return it unconverted.
	 */
	public Double getValue() {
		final boolean suppressed = MeasurePanel.isSuppressed();
		Measurement m2 = valueEditor.getEditorValue();

		switch (unitMode) {
		case TRANSLATE:
			m2 = m2.convertTo(LengthUnit.METRE);
			break;

		case ROTATE:
			m2 = m2.convertTo(Angle.RADIAN);
			if (suppressed) {
				m2 = m2.convertTo(LengthUnit.METRE);
			}
			break;
		default:
			break;
		}

		if (m2 != null)
			return m2.doubleValue();
		else
			return null;
	}

	public static void setSuppressed(final boolean suppressed) {
		MeasurePanel.suppressed = suppressed;
	}

	public static boolean isSuppressed() {
		return MeasurePanel.suppressed;
	}

	/**
	 * True exactly when suppressed is false.
	 */
	public static boolean isActive() {
		if (!MeasurePanel.isSuppressed())
			return true;

		return false;
	}

}
