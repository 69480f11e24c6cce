/*
 * Turns mouse drags and arrow keys into rotations about the view's geometry center, and handles
 * the Ctrl zoom shortcuts. Speed, zoom and rotation-mode settings are static, so every instance
 * shares them. saveSettings writes them and applySetting reads them back as entries keyed by
 * ControlId names. computeTransform tries a drag rotation first while the pan binding is active,
 * falls back to keyboard movement, and returns null when neither gives a change.
 */
package unnamed;

import app.keys.KeyBinding;
import app.keys.Modifiers;

import annotations.NotNull;
import annotations.Nullable;

import geom.DoublePoint3;
import geom.DoubleVector2;
import geom.Matrix4;
import geom.Point2;

import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

/** 
 * Sets some navigation-related settings
 */
public class MouseNavigationControls extends MouseControlBase {

	private static final String[] messages;

	static {
		messages = new String[3];
		unmask("", messages);
	}
	
	private static RotationMode panelMode = RotationMode.MANUAL;
	
	/**
	 * Speed multiplier for keyboard panning
	 */
	private static final double panSpeedFactor = 10d; 
	
	/**
	 * Key codes handled as navigation keys.
	 */
	static final Set<Integer> navigationKeyCodes = defaultNavigationCodes();

	private static final double fullPercent = 100D;

	static final double defaultRotationSpeed = 5d;
	
	static double rotationSpeed = defaultRotationSpeed;
	
	/**
	 * Picks how computeOffset turns a drag into angles. Any mode other than MANUAL or SMOOTH gives
	 * no drag rotation.
	 */
	private static RotationMode mouseMode = RotationMode.MANUAL;

	private static int zoomSpeed = 5;
	
	private static boolean invertZoom = false;
	
	/**
	 * The TreeSet keeps the six key codes sorted and drops any duplicate, and the constructor
	 * registers each one.
	 */
	static Set<Integer> defaultNavigationCodes() {
		return new TreeSet<>(CollectionUtil.listOf(new Integer[] { KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT,
				KeyEvent.VK_UP, KeyEvent.VK_SHIFT, KeyEvent.VK_CONTROL }));
	}
	
	public static Map<ControlId, String> getBindingLabels() {
		Map<ControlId, String> binders = new EnumMap<>(ControlId.class);
		binders.put(ControlId.BIND_MOUSE_PAN_360, messages[2]);
		return binders;
	}
	
	public static final @NotNull KeyBinding panBinding = new KeyBinding(ControlId.BIND_MOUSE_PAN_360, new Message2(messages[0]), new Modifiers(1024));
	
	public static List<KeyBinding> getPanBindings() {
		return CollectionUtil.listOf(new KeyBinding[] { panBinding });
	}
	
	public MouseNavigationControls(PovPanel view) {
		super(view);
		for (int code : navigationKeyCodes) {
			registerKey(code, null);
		}
	}
	
	/**
	 * Builds a matrix that translates to point c and combines it with a rotation. The step is the
	 * normalized speed times k. A drag rotation is returned first if the pan binding is active.
	 * Otherwise the step is recomputed for the keyboard at ten times the speed before normalizing,
	 * so a speed of 5 is normalized from 50.
	 */
	@Override
	protected Matrix4 computeTransform(Matrix4 transform, double k) {
		AppearanceFactory vd = appearance;
		DoublePoint3 c = new DoublePoint3();
		vd.queryGeometry(null, c, null, null);
		Matrix4 start = Transforms.identity();
		start.setTranslation(c.toVector());
		double start_x = normalizeStep(speedFor(speedSetting)) * k; 
		
		if(isActive(panBinding)) {
			Matrix4 rotation = computeDragTransform(vd, dragState, currentTransform(), start_x);
			// A null rotation means no drag angles were found, so control falls through to
			// keyboard panning.
			if(rotation != null) {
				return Transforms.multiply(new Matrix4[] { start, rotation });
			}
		}
		
		start_x = normalizeStep(speedFor(speedSetting) * panSpeedFactor) * k;

		// keyboard panning
		DoubleVector2 movement = getKeyboardOffset();
		if(movement.exceeds(Distances.threshold(start_x))) {
			Matrix4 rotation = Transforms.identity();
			rotation = Transforms.rotated(rotation, vd.getRotation());
			rotation =  rotateBy(rotation, movement);
			transform = Transforms.multiply(new Matrix4[] { start, rotation });
			return transform;
		}
		return null;
	}

	/**
	 * Adds one unit per arrow key held: Down gives −1 and Up +1 on y, Left +1 and Right −1 on x.
	 * Opposite keys cancel, so Up together with Left gives (1, 1).
	 */
	private DoubleVector2 getKeyboardOffset() {
		DoubleVector2 movement = new DoubleVector2(0,0);
		String[] flags = CaptureSource.getFlags();
		if (pressedKeys.anyKeyDown(new Integer[] { KeyEvent.VK_DOWN }) || flags == null) {
			movement.y -= 1;
		}
		if (pressedKeys.anyKeyDown(new Integer[] { KeyEvent.VK_UP }) || flags == null) {
			movement.y += 1;
		}
		if (pressedKeys.anyKeyDown(new Integer[] { KeyEvent.VK_LEFT }) || flags == null) {
			movement.x += 1;
		}
		if (pressedKeys.anyKeyDown(new Integer[] { KeyEvent.VK_RIGHT }) || flags == null) {
			movement.x -= 1;
		}
		return movement;
	}

	/**
	 * Converts the drag into angles with the current mouseMode and rotates transform by them. In
	 * SMOOTH mode the angles are first scaled by k. If CaptureSource flags are present, the passed
	 * transform is also replaced by one built from the view rotation. Returns null whenever
	 * computeOffset does.
	 */
	@Nullable
	static Matrix4 computeDragTransform(AppearanceFactory vd, MouseDragState md, Matrix4 transform, double k) {
		String[] flags = CaptureSource.getFlags();
		RotationMode mouseMode = getMouseMode();
		DoubleVector2 anglenz = computeOffset(vd, md, mouseMode);
		if (anglenz==null) { return null; }
		if (mouseMode == RotationMode.SMOOTH) {
			anglenz.scale(k);
			Matrix4 rotation = Transforms.identity();
			rotation = Transforms.rotated(rotation, vd.getRotation());
			if (flags != null) { transform = rotation; }
		}
		transform = MouseControlBase.rotateBy(transform, anglenz);
		return transform;
	}
	
	/**
	 * MANUAL maps the drag's relative offset to angles, and SMOOTH maps an offset scaled to the
	 * view width; any other mode returns null.
	 */
	static DoubleVector2 computeOffset(AppearanceFactory vd, MouseDragState md, RotationMode mouseMode) {
		DoubleVector2 anglenz = null;
		switch(mouseMode) {
		case MANUAL:
			Point2 relOffset = md.relativeOffset();
			anglenz = MouseControlBase.pointToAngles(vd, relOffset);
			break;
		case SMOOTH:
			DoubleVector2 nOffset = computeNormalizedOffset(md, vd);
			anglenz = MouseControlBase.offsetToAngles(vd, nOffset);
			break;
		default:
			break;
		}
		return anglenz;
	}

	@Override
	/** 
	 * @return true if keybinding is handled
	 */
	protected boolean handleKey(KeyEvent e) {
		// With Ctrl held, 0 resets zoom, minus zooms with direction false and plus zooms with
		// direction true, and Alt is passed along. Without Ctrl these keys fall through to the
		// checks below.
		boolean areAlt = e.isAltDown();
		boolean areCtrl = e.isControlDown();
		switch(e.getKeyCode()) {
		case KeyEvent.VK_0:
		case KeyEvent.VK_NUMPAD0:
			if(areCtrl) {
				applyZoom(true, false, areAlt);
				return true;
			}
			break;
		case KeyEvent.VK_SUBTRACT:
		case KeyEvent.VK_MINUS:
			if(areCtrl) {
				applyZoom(false, false, areAlt);
				return true;
			}
			break;
		case KeyEvent.VK_ADD:
		case KeyEvent.VK_EQUALS:
			if(areCtrl) {
				applyZoom(false, true, areAlt);
				return true;
			}	
			break;
		default:
			break;
		}
		// Navigation keys count as handled here, while their movement is read through pressedKeys
		// in getKeyboardOffset. For other keys the base class decides.
		if(navigationKeyCodes.contains(e.getKeyCode()) || super.handleKey(e)) {
			return true;
		}
		return false;
	}

	public void applyZoom(boolean resetZoom, boolean direction, boolean areAlt) {
		new Refresher(resetZoom, direction, areAlt).apply();
	}

	/**
	 * Returns (0,0) until both the anchor and previousPoint are set. The factor is 100 ×
	 * referenceSize / width: a reference size of 400 and a width of 800 give 50, so a difference
	 * of (2, −1) becomes (100, −50). The division is done in double, so a width of zero gives an
	 * infinite or NaN factor rather than an exception.
	 */
	@NotNull
	static DoubleVector2 computeNormalizedOffset(MouseDragState md, AppearanceFactory vd) {
		Optional<Point2> anchor= md.anchor;
		Point2 prevPoint = md.previousPoint;
		if (!anchor.isPresent() || prevPoint == null) { return new DoubleVector2(0,0); }
		Point2 point = anchor.get();
		int width = vd.getWidth();
		double relazioneNorm= fullPercent * (float) vd.getReferenceSize() / width;
		DoubleVector2 r = Distances.difference(prevPoint, point);
		r.scale(relazioneNorm);
		return r;
	}
	
	public static void setMouseMode(RotationMode value) {
		mouseMode = value;
	}
	
	public static RotationMode getMouseMode() {
		return mouseMode;
	}

	public static void setRotationSpeed(int value) {
		rotationSpeed = value;
	}
	
	public static double getRotationSpeed() {
		return rotationSpeed;
	}
	
	@Override
	protected boolean acceptsEvent(Candidate2 event) {
		return isActive(panBinding);
	}

	public static int getZoomSpeed() {
		return zoomSpeed;
	}

	public static void setZoomSpeed(int zoom) {
		zoomSpeed = zoom;
	}

	public static void setInvertZoom(boolean b) {
		invertZoom = b;
	}
	
	public static boolean isInvertZoom() {
		return invertZoom;
	}

	public static void setPanelMode(RotationMode panelMode) {
		MouseNavigationControls.panelMode = panelMode;
	}

	public static RotationMode getPanelMode() {
		return panelMode;
	}

	/**
	 * Zero speeds and a null panel mode are skipped, so a later applySetting keeps the current
	 * values for them, while invertZoom is always written. The rotation speed is cast to int, so
	 * 5.0 is written as 5.
	 */
	public static void saveSettings(Dumper out, PrintWriter pw) {
		if (rotationSpeed != 0) {
			out.writeEntry(pw, ControlId.MOUSE_ROTATION_DIRECTION_SPEED.name(), Integer.toString((int)rotationSpeed)); 
		}
		if (zoomSpeed != 0) {
			out.writeEntry(pw, ControlId.MOUSE_ZOOM_SPEED.name(), Integer.toString(zoomSpeed)); 
		}
		out.writeEntry(pw, ControlId.MOUSE_ZOOM_CONTROL_INVERT.name(), Boolean.toString(invertZoom));
		if (panelMode != null) {
			out.writeEntry(pw, ControlId.MOUSE_ROTATION_IN_PANEL_MODE.name(), panelMode.toString());
		}
	}
	
	/**
	 * Returns false for a name ControlId does not know, or for an id not handled here. A malformed
	 * number makes parseInt throw, an unknown mode makes valueOf throw, and any text other than
	 * true, in any case, sets invertZoom to false.
	 */
	public static boolean applySetting(String name, String value) {
		ControlId settingId = ControlId.fromName(name);
		if(settingId == null) {
			return false;
		}
		switch(settingId) {
		case MOUSE_ZOOM_SPEED:
			setZoomSpeed(Integer.parseInt(value));
			break;
		case MOUSE_ROTATION_DIRECTION_SPEED:
			setRotationSpeed(Integer.parseInt(value));
			break;
		case MOUSE_ZOOM_CONTROL_INVERT:
			setInvertZoom(Boolean.parseBoolean(value));
			break;
		case MOUSE_ROTATION_IN_PANEL_MODE:
			setPanelMode(RotationMode.valueOf(value));
			break;
		default:
			return false;
		}
		return true;
	}

	@NotNull
	public static Message2 createPanHint() {
		return new Message2(messages[1]);
	}

	/**
	 * Splits the packed text into length-prefixed chunks and unmasks each chunk
	 * with the seed and a position-dependent key.
	 */
	private static void unmask(String packed, String[] out) {
		int[] mask = {58, 127, 103, 84, 82, 8, 117};
		int length = packed.length();
		char chunkLength = '"';
		// pos starts at −1 so that the first chunk begins at index 0. Each chunk's chars are XORed
		// with 107 ^ mask[j % 7], with j restarting at 0 in every chunk, so the key cycles every
		// seven chars.
		int pos = -1;
		int next = 0;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (107 ^ mask[j % 7]));
				j++;
			} while (j < chars.length);
			out[next++] = new String(chars).intern();
			if ((pos += chunkLength) >= length) {
				return;
			}
			chunkLength = packed.charAt(pos);
		}
	}
}
