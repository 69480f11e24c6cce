/*
 * Edits a 3x3 matrix property as three axis rows, each pairing a colored label, a status dropdown
 * and a vector editor. createComponent builds the rows and takes each row's key from the
 * CoordinateSystem or GeometryProperty set, depending on the value store's type. convert and
 * toStored apply the same column rotation when reading and writing. getValueFor and setValueFor
 * map keys to matrix columns or axis statuses. Setting an axis vector realigns the whole matrix
 * through a 4x4 copy, writes it back and refreshes the rows. One static converter holds the axis
 * statuses and the alignment order for all instances.
 */
package unnamed;

import geom.DoubleVector3;
import geom.FloatVector3;
import geom.Matrix3;
import geom.Matrix42;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jogamp.vecmath.Tuple3d;

public class AxisSelectionPanel extends ComponentBinding.Expandable<Matrix3> implements EvalContext {
	/**
	 * Holds only MATRIX3, filled in the static block; the constructor rejects any other context
	 * type.
	 */
	private static final List<PropertyType> SUPPORTED_TYPES;

	JPanel panel;
	JComboBox<AxisStatus>[] axisCombos;
	AxisRow[] axisRows;

	public JPanel getPanel() {
		return panel;
	}

	@Override
	public String getTitle() {
		return strings[2];
	}
	
	protected AxisSelectionPanel(Context4 ctx) {
		super(ctx);
		if (!SUPPORTED_TYPES.contains(ctx.getType())) {
			throw new IllegalArgumentException(strings[8]);
		}
		// AxisRow construction in createComponent receives model, so the presenter must be set
		// before the rows are built.
		initModel();
	}

	/** 
	 * Intended to be overridden to add stuff to the pane before layout and return the used component.
	 * {@link AxisSelectionPanel} returns it's custom panel.
	 */
	@Override
	protected JComponent createComponent() {
		panel = new JPanel();
		axisRows = new AxisRow[3];
		// Index i stands for column i of the matrix and for the AxisKind with ordinal i, since
		// setStatus indexes these arrays by ordinal.
		axisCombos = new JComboBox[3];
		LayoutConfig cfg = new LayoutConfig(strings[5], strings[18], strings[21]);

		for (int i = 0; i < 3; i++) {
			final JPanel row = new JPanel(); // row panel of axis label and status dropdown.
			row.setLayout(cfg.createLayout());
			PropertyKey cs;
			// A TrashableLabel store is addressed with CoordinateSystem keys; any other store uses
			// GeometryProperty keys.
			if (getValueStore() instanceof TrashableLabel) {
				if (i == 0)
					cs = CoordinateSystem.CS_AXISX;
				else if (i == 1)
					cs = CoordinateSystem.CS_AXISY;
				else 
					cs = CoordinateSystem.CS_AXISZ;
			} else {
				if (i == 0)
					cs = GeometryProperty.AXISX;
				else if (i == 1)
					cs = GeometryProperty.AXISY;
				else 
					cs = GeometryProperty.AXISZ;
			}
			String label = strings[6]; 
			axisCombos[i] = new JComboBox<AxisStatus>();
			// initialize with all possible statuses
			for (AxisStatus status : AxisStatus.values()) {
				axisCombos[i].addItem(status);
			}
			// The combo is editable only when the store reports ENABLED for this row's key; any
			// other mode leaves it disabled.
			EditMode state = getValueStore().getState(cs, null);
			axisCombos[i].setEnabled(state == EditMode.ENABLED);
			// The initial selection comes from the shared converter, so every panel starts from
			// the same statuses.
			axisCombos[i].setSelectedItem(converter.statusAt(i));
			axisCombos[i].setToolTipText(Message2.format(strings[1]));
			label = Message2.format(label + i);
			final JLabel el = new JLabel(strings[20]+ label + strings[10]);
			el.setToolTipText(new Message2(strings[6]+i).derive().toString()); 
			switch (i) {
			case 0: el.setForeground(Color.RED);break;
			case 1: el.setForeground(ColorUtils.deriveColor(Color.GREEN, ColorChannel.BLUE));break;
			case 2: el.setForeground(Color.BLUE);break;
			}
			row.add(el);
			row.add(axisCombos[i]);
			panel.add(row);
			// The ButtonItem binds this row's key back to this object as its evaluation context.
			ButtonItem buttonItem = new ButtonItem(Message2.EMPTY, cs, this);
			axisRows[i] = new AxisRow(buttonItem, model, row);
			panel.add(axisRows[i].getEditor());
		}
		// Listeners are attached only after every combo is filled and selected, so the initial
		// selections fire no axis listeners.
		addListeners();
		// The outer panel gets its layout only after all three rows and editors have been added.
		cfg = new LayoutConfig(strings[7], strings[9], strings[11]);
		panel.setLayout(cfg.createLayout());
		return panel;
	}

	protected void addListeners() {
		axisCombos[0].addActionListener(new AxisListenerX(this));
		axisCombos[1].addActionListener(new AxisListenerY(this));
		axisCombos[2].addActionListener(new AxisListenerZ(this));	
	}

	@Override
	public JPanel getComponent() {
		return (JPanel) super.getComponent();
	}
	
	@Override
	protected void updateState(PropertyEvent event) {
		// After the superclass handles the event, the value is re-read from the store and passed
		// to handleChange.
		super.updateState(event);
		handleChange(fetchValue());
	}

	/**
	 * Static, so statuses and order set through one panel are seen by every instance.
	 */
	private static ValueConverter converter;
	
	/** Flip columns if 3x3 matrix. */
	@Override
	Matrix3 convert(Matrix3 v) {
		// A missing value is logged and yields null instead of a rotated matrix.
		if (v == null) {
			Log.LOGGER.error(""+getClass()+""+getKey()+strings[17]+v);
			return null;
		}
		switch (getMode()) {
		case MATRIX3:
			// For MATRIX3 the stored columns are rotated; any other mode logs an error and returns
			// the input unchanged.
			return TransformUtils.rotateColumnsOf(v, true);
		default:
			Log.LOGGER.error(strings[16]);
			return v;
		}
	}
	
	/** Flip axes back after editing if 3x3 matrix. */
	@Override
	Matrix3 toStored(Matrix3 newVal) {
		switch (getMode()) {
		case MATRIX3:
			// Uses the same rotateColumnsOf call as convert; other modes pass the value through
			// with an error logged.
			return TransformUtils.rotateColumnsOf(newVal, true);
		default:
			Log.LOGGER.error(strings[4]);
			return newVal;
		}
	}

	@Override
	protected Matrix3 fetchValue() {
		Object rawValue = getRawValue();
		// A raw value that is not a Matrix3, including null, becomes null, which convert then
		// logs.
		return rawValue instanceof Matrix3 ? (Matrix3) rawValue : null;
	}
	
	@Override
	public void applyValue(Matrix3 ctVal){
		for (int i = 0; i < 3; i++) {
			// Column i of the matrix is converted to the row's field form and shown in row i.
			DoubleVector3 column = Transforms.column(i, ctVal);
			axisRows[i].showValue(axisRows[i].toFieldValue(column));
		}
	}

	@Override
	public Matrix3 currentValue() {
		// Builds a fresh matrix from the three editors' vectors, column i taken from row i.
		Matrix3 ret = new Matrix3();
		for (int i = 0; i < 3; i++) {
			ret.setColumn(i, new FloatVector3(axisRows[i].getEditor().getVector()));
		}
		return ret;
	}
	
	private ValuePresenter model = null;
	public void initModel() {
		// Idempotent: a second call keeps the existing presenter.
		if (model != null)
			return;
		model = new ValuePresenter(AxisKind.U);
	}
	
	@Override
	public Stream<PropertyKey> getAllKeys() {
		// All GeometryProperty keys come first, followed by all CoordinateSystem keys.
		return Stream.concat(Stream.of(GeometryProperty.values()), Stream.of(CoordinateSystem.values()));
	}

	@Override
	public Object getValueFor(PropertyKey key) {
		// Columns are read after convert, so the vectors returned are in the rotated orientation,
		// not the stored one.
		Matrix3 v = convert(fetchValue());
		FloatVector3 u = new FloatVector3();
		GeometryProperty property = key.asType(GeometryProperty.class);
		if (property != null) {
			switch (property) {
			case AXISX	: v.getColumn(0, u); return u;
			case AXISY	: v.getColumn(1, u); return u;
			case AXISZ	: v.getColumn(2, u); return u;
			// Precedence keys return the shared converter's status instead of a column.
			case AXISX_PRECEDENCE : return getStatusFor(AxisKind.U);
			case AXISY_PRECEDENCE : return getStatusFor(AxisKind.V);
			case AXISZ_PRECEDENCE : return getStatusFor(AxisKind.W);
			default		: break;
			}
		}
		CoordinateSystem cs = key.asType(CoordinateSystem.class);
		if (cs != null) {
			switch (cs) {
			case CS_AXISX	: v.getColumn(0, u); return u;
			case CS_AXISY	: v.getColumn(1, u); return u;
			case CS_AXISZ	: v.getColumn(2, u); return u;
			default		: break;
			}
		}
		// A key matching neither set is logged and answered with the unfilled vector u.
		Log.LOGGER.error(strings[13] + getClass().getSimpleName() + strings[14] + key + "");
		return u;
	}

	@Override
	public boolean setValueFor(PropertyKey key, Object val, boolean mutableChange) {
		GeometryProperty property = key.asType(GeometryProperty.class);
		if (property != null) {
			// The raw stored matrix is handed to applyTransform, which applies convert itself.
			Matrix3 v = (Matrix3) getRawValue();
			switch (property) {
			case AXISX	:
			case AXISY	:
			case AXISZ	:
				if (val instanceof Tuple3d) {
					AxisKind axis;
					// AXISX maps to U, AXISY to V and anything else in this case group to W.
					if (key == GeometryProperty.AXISX)
						axis = AxisKind.U;
					else if (key == GeometryProperty.AXISY)
						axis = AxisKind.V;
					else
						axis = AxisKind.W;
					applyTransform(axis, val, property, v);
				} else {
					Log.LOGGER.warn(MessageFormat.format(strings[3], key.getClass().getSimpleName()));
					return true;
				}
				return true;
			case AXISX_PRECEDENCE :
				// The value is cast straight to AxisStatus, so callers must pass one for
				// precedence keys.
				setStatus(AxisKind.U, (AxisStatus) val, mutableChange);
				return true;
			case AXISY_PRECEDENCE :
				setStatus(AxisKind.V, (AxisStatus) val, mutableChange);
				return true;
			case AXISZ_PRECEDENCE :
				setStatus(AxisKind.W, (AxisStatus) val, mutableChange);
				return true;
			case ROTATION :
				// push every column of the stored matrix to its row
				for (int i = 0; i < 3; i++) {
					axisRows[i].setValue(Transforms.column(i, v));
				}
				return true;
			default		:
				Log.LOGGER.warn(MessageFormat.format(strings[12], key));
				return false;
			}
		}
		CoordinateSystem cs = key.asType(CoordinateSystem.class);
		if (cs != null) {
			Matrix3 v = (Matrix3) getRawValue();
			switch (cs) {
			case CS_AXISX	:
			case CS_AXISY	:
			case CS_AXISZ	:
				if (val instanceof Tuple3d) {
					AxisKind axis;
					if (key == CoordinateSystem.CS_AXISX)
						axis = AxisKind.U;
					else if (key == CoordinateSystem.CS_AXISY)
						axis = AxisKind.V;
					else
						axis = AxisKind.W;
					applyTransform(axis, val, property, v);
					return true;
				}
				Log.LOGGER.warn(MessageFormat.format(strings[0], key.getClass().getSimpleName()));
				return false;
			default		:
				// Other coordinate-system keys are accepted unchanged and reported as handled.
				return true;
			}
		}
		// Keys of neither type are logged and reported as not handled.
		Log.LOGGER.error(strings[19] + getClass().getSimpleName() + strings[15] + key + "");
		return false;
	}

	/**
	 * Rotates the matrix, copies it into a 4x4 matrix, aligns the chosen axis to the new vector in
	 * the converter's order, copies back and writes the result to the store.
	 */
	private void applyTransform(AxisKind axis, Object val2, PropertyKey changedKey, Matrix3 v) {
		Matrix42 m = new Matrix42();
		v = convert(v);
		Transforms.copyToMatrix4(m, v);
		final FloatVector3 value = new FloatVector3((Tuple3d) val2);
		Transform.alignAxis(value, axis, converter.getOrder(), m);
		Transforms.copyFromMatrix4(v, m);
		writeValue(v);
		// refresh every row except the one that was changed
		if (changedKey != GeometryProperty.AXISX)
			axisRows[0].setValue(Transforms.column(0, v));
		if (changedKey != GeometryProperty.AXISY)
			axisRows[1].setValue(Transforms.column(1, v));
		if (changedKey != GeometryProperty.AXISZ)
			axisRows[2].setValue(Transforms.column(2, v));
	}

	@Override
	public EditMode getState(PropertyKey key, Object val) {
		// The store's mode wins unless it is ENABLED. Otherwise keys with no axis are enabled, and
		// an axis whose status is TERTIARY is disabled, so a TERTIARY X axis greys out AXISX while
		// a non-axis key stays ENABLED.
		AxisKind axis = Distances.axisFor(key);
		EditMode mode = getValueStore().getState(key, val);
		if (mode != EditMode.ENABLED)
			return mode;
		if (axis == null)
			return EditMode.ENABLED;
		if (getStatusFor(axis) == AxisStatus.TERTIARY)
			return EditMode.DISABLED;
		return EditMode.ENABLED;
	}
	
	public AxisStatus getStatusFor(AxisKind axis) {
		return converter.statusOf(axis);
	}

	private void setStatus(AxisKind val, AxisStatus val2, boolean mutableChange) {
		// The converter records the new status and returns the index of a second axis that is
		// refreshed along with the changed one.
		final int idx = converter.assign(val, val2);
		if (!mutableChange)
			return;
		// With mutableChange set, both affected combos are reselected and both rows refreshed;
		// otherwise only the converter changes.
		final AxisStatus oldSt = converter.statusAt(idx);
		axisCombos[idx].setSelectedIndex(oldSt.ordinal());
		axisCombos[val.ordinal()].setSelectedIndex(val2.ordinal());
		axisRows[idx].refresh((PropertyEvent) null);
		axisRows[val.ordinal()].refresh((PropertyEvent) null);
	}

	private static final String[] strings;

	static {
		// Twenty-two slots, matching the highest index the class reads, strings[21].
		String[] decoded = new String[22];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '#';
		int pos = -1;
		if (dataLength > 0)
		outer:
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			int key = 101;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 40;
						break;
					case 1:
						mask = 104;
						break;
					case 2:
						mask = 77;
						break;
					case 3:
						mask = 47;
						break;
					case 4:
						mask = 11;
						break;
					case 5:
						mask = 79;
						break;
					default:
						mask = 127;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				String value = new String(chars).intern();
				switch (mode) {
				case 0:
					decoded[count++] = value;
					if ((pos += chunkLength) < dataLength) {
						chunkLength = data.charAt(pos);
						break;
					}
					break outer;
				default:
					decoded[count++] = value;
					if ((pos += chunkLength) < dataLength) {
						chunkLength = data.charAt(pos);
						continue outer;
					}
					data = "";
					dataLength = "".length();
					chunkLength = '\t';
					pos = -1;
					break;
				}
				key = 25;
				pos++;
				chunk = data.substring(pos, pos + chunkLength);
				mode = 0;
			}
		}
		// The string table is assigned before the supported types and the converter, all within
		// static initialisation, so they exist before any constructor runs.
		strings = decoded;
		SUPPORTED_TYPES = CollectionUtil.listOf(PropertyType.MATRIX3);
		converter = new ValueConverter();
	}
}
