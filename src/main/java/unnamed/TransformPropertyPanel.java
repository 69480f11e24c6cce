/*
 * Edits a geometric value (angle, position, direction, displacement or 2-tuple) through a
 * MapPanel. It also offers copy and paste of that value. createComponent builds the editor and
 * wires its listener to applyValue, which writes the value back. updateState rebinds the editor to
 * the value store and refreshes it. The editor field is set in createComponent and is read by
 * updateState and getComponent, so the component must exist before state updates arrive.
 */
package unnamed;

import annotations.Nullable;

import geom.ClickEvent;
import geom.DoublePoint3;
import geom.Vector2;

import java.awt.datatransfer.DataFlavor;
import java.util.List;
import java.util.Observable;

import javax.swing.JComponent;

public class TransformPropertyPanel extends ComponentBinding {
	/**
	 * Types this panel accepts, checked in the constructor.
	 */
	protected static final List<PropertyType> supportedTypes;
	/**
	 * Subset of supported types that isEditable reports as editable.
	 */
	protected static final List<PropertyType> editableTypes;
	MapPanel editor;
	private static final String[] strings5;
	
	// Decodes the obfuscated message table from two packed strings.
	static {
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 25;
		int offset = -1;
		int key = 71;
		boolean lastPart = false;

		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7) {
				case 0:
					mask = 67;
					break;
				case 1:
					mask = 90;
					break;
				case 2:
					mask = 119;
					break;
				case 3:
					mask = 115;
					break;
				case 4:
					mask = 92;
					break;
				case 5:
					mask = 53;
					break;
				default:
					mask = 120;
				}
				chars[index] ^= (char) (key ^ mask);
				index++;
			} while(index < chars.length);
			decoded[count++] = new String(chars).intern();

			offset += chunkLength;
			if(offset < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if(lastPart) {
				break;
			}
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 64;
			offset = -1;
			key = 118;
		}

		strings5 = decoded;
		supportedTypes = CollectionUtil.listOf(new PropertyType[]{PropertyType.ANGLE, PropertyType.POSITION3, PropertyType.ANGLE3, PropertyType.DIRECTION3, PropertyType.POSITION3_INVARIANT, PropertyType.DISPLACEMENT3_INVARIANT, PropertyType.ANGLE3_INVARIANT, PropertyType.DIRECTION3_INVARIANT, PropertyType.DISPLACEMENT3_LITERAL, PropertyType.DISPLACEMENT3, PropertyType.DISPLACEMENT2_LITERAL, PropertyType.TUPLE2_LITERAL, PropertyType.TUPLE2_INT});
		editableTypes = CollectionUtil.listOf(new PropertyType[]{PropertyType.POSITION3, PropertyType.TUPLE2_LITERAL, PropertyType.TUPLE2_INT});
	}
	
	protected TransformPropertyPanel(Context4 c) {
		super(c);
		if(!isSupported(c.getType())) {
			throw new IllegalArgumentException(strings5[4]);
		}
	}
	
	protected static boolean isSupported(@Nullable PropertyType t) {
		return supportedTypes.contains(t);
	}
	
	public static boolean isEditable(@Nullable PropertyType t) {
		return editableTypes.contains(t);
	}
	
	@Override
	protected JComponent createComponent() {
		// The MapPanel starts from the effective value, the context type and the current enabled
		// state.
		this.editor = new MapPanel(this.getEffectiveValue(), true, this.context.getType(), this.getEnabledState(), null);
		// For a LocalizableTarget edited at its CENTER, constraint handles are reversed while the
		// editor is active and restored when it deactivates.
		if(this.context.source instanceof LocalizableTarget && this.context.axis == GeometryProperty.CENTER) {
			this.editor.setActivateHook(() -> {
				ConstraintHandles.getInstance().setReversed(true);
			});
			this.editor.setDeactivateHook(() -> {
				ConstraintHandles.getInstance().setReversed(false);
			});
		}

		this.editor.setPoint((ClickEvent)this.get());
		// Edits in the panel flow back through applyValue, and an EDITED notification sets the
		// store's EDITED flag.
		this.editor.addListener(this::applyValue);
		this.editor.addObserver(EvalContext.EDITED, this::onEditorChanged);
		return this.editor;
	}

	private void onEditorChanged(Observable observable, Object arg) {
		this.getValueStore().set(EvalContext.EDITED, true, true);
	}

	@Override
	public MapPanel getComponent() {
		return (MapPanel)super.getComponent();
	}

	/**
	 * Skips writing while isRunning() is true. For the two direction types, a Vector2 is
	 * normalized in place before it is stored, so a value like (3,4) is written as (0.6,0.8).
	 */
	protected void applyValue(ClickEvent value) {
		if(this.isRunning()) {
			return;
		}

		switch(this.getType()) {
		case DIRECTION3:
		case DIRECTION3_INVARIANT:
			if(value instanceof Vector2) {
				((Vector2) value).normalize();
			}
			break;
		default:
			break;
		}

		this.writeValue(value);
	}

	/**
	 * Calls the superclass first, then points the editor at a fresh binding of this key, repaints
	 * it, and passes the resolved value to handleChange.
	 */
	@Override
	protected void updateState(PropertyEvent event) {
		super.updateState(event);
		this.editor.setSource(this.getValueStore().bind(this.getKey(), this));
		this.editor.refresh();
		this.handleChange(this.fetchValue());
	}

	@Override
	protected ClickEvent fetchValue() {
		return (ClickEvent)CollectionUtil.resolve(this.getRawValue());
	}

	public void setTransform(ClickEvent value) {
		this.getComponent().setPoint(value);
	}

	/**
	 * Converts into the key's representation using the value store's scale.
	 */
	protected ClickEvent toTransform(ClickEvent value) {
		return TransformUtils.convertValue(this.getKey(), value, AppContext4.scaleOf(this.getValueStore()), null);
	}

	/**
	 * A Vec3Copy is wrapped around a copy of itself instead of going through unit conversion by
	 * scale and type.
	 */
	protected ClickEvent copyTransform(ClickEvent value) {
		if(value instanceof Vec3Copy) {
			return new Vec3Copy(value.copy());
		}
		return TransformUtils.convertToUnit(value, AppContext4.scaleOf(this.getValueStore()), this.getType());
	}

	@Override
	public DoublePoint3 currentValue() {
		return this.getComponent().getPoint();
	}

	/**
	 * Always adds a copy action. A paste action, after a separator, appears only when the panel is
	 * enabled and the clipboard holds the format flavor or plain text. For example, a disabled
	 * panel offers copy alone.
	 */
	@Override
	public List<MenuEntry> getValidationErrors() {
		List list = super.getValidationErrors();
		Message2 dg = new Message2(strings5[2], this.getContext().getKey().getName());
		ActionProperty el = new ActionProperty(dg, true, strings5[3], () -> {
			this.copyValue(0);
		});
		list.add(el);
		if(this.getEnabledState() != EditMode.ENABLED) {
			return list;
		} else {
			if(!ClipboardAccess.has(ClipboardAccess.FORMAT_FLAVOR)) {
				if(!ClipboardAccess.has(DataFlavor.stringFlavor)) {
					return list;
				}
			}

			list.add(new SeparatorProperty());
			Message2 dg1 = new Message2(strings5[5], this.getContext().getKey().getName());
			list.add(new ActionProperty(dg1, true, strings5[0], this::pasteValue));
			return list;
		}
	}

	/**
	 * Copies the editor's current point when it is a ClickEvent; otherwise a new default
	 * DoublePoint3 goes to the clipboard.
	 */
	@Override
	protected void copyValue(int index) {
		int[] flags = EditorState.getFlags();
		DoublePoint3 current = this.currentValue();
		ClickEvent v;
		if(current instanceof ClickEvent) {
			v = (ClickEvent)current;
			if(flags == null) {
				ClipboardAccess.write(v);
				return;
			}
		}

		v = new DoublePoint3();
		ClipboardAccess.write(v);
	}

	/**
	 * Prefers the app's own clipboard flavor and falls back to parsing clipboard text with
	 * Numeric.parse. If both give null, it logs an error and returns false; otherwise it sets the
	 * point on the editor.
	 */
	@Override
	protected boolean pasteValue() {
		ClickEvent value = (ClickEvent)ClipboardAccess.read(ClipboardAccess.FORMAT_FLAVOR);
		if(value == null) {
			value = Numeric.parse((String)ClipboardAccess.read(DataFlavor.stringFlavor));
		}

		if(value == null) {
			Log.logger.error(strings5[1]);
			return false;
		}

		this.setTransform(value);
		return true;
	}

	/**
	 * These overrides cast to ClickEvent and delegate to the transform helpers or setTransform.
	 */
	@Override
	protected Object convertToValue(Object object) {
		return this.toTransform((ClickEvent)object);
	}

	@Override
	protected Object copyValue(Object object) {
		return this.copyTransform((ClickEvent)object);
	}

	@Override
	public void setValue(Object object) {
		this.setTransform((ClickEvent)object);
	}
}
